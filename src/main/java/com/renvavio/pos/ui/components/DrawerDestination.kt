/*
 * Defines a closed set of singleton navigation targets, each pairing a route string with a drawer
 * label and a Material icon. Because the class is sealed and every case is an object, a `when`
 * over DrawerDestination can be exhaustive without an else branch, and instances compare by
 * identity. The route is the value other code can match on to navigate, while title and icon
 * describe how an entry looks. GridMenuItem in this package holds a DrawerDestination as its
 * target.
 */
package com.renvavio.pos.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.Widgets
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Constructor properties are read-only and fixed for each object. Adding a case means adding
 * another object here, and any exhaustive `when` over this type then fails to compile until it
 * handles the new case.
 */
sealed class DrawerDestination(val route: String, val title: String, val icon: ImageVector) {
    /**
     * Declaration order has no effect on identity or equality. Each object is a single instance,
     * created when it is first accessed.
     */
    object Dashboard : DrawerDestination("dashboard", "Dashboard", Icons.Filled.Dashboard)
    object KotakMasuk : DrawerDestination("notifications_center", "Kotak Masuk", Icons.Filled.Notifications)
    object Kasir : DrawerDestination("pos_catalog", "Kasir POS", Icons.Filled.Computer)
    
    /**
     * Uses the same route as LaporanPenjualanLengkap further down, so code that dispatches on
     * route alone treats the two as one destination, even though their titles and icons differ.
     */
    object Penjualan : DrawerDestination("sales_report", "Penjualan", Icons.AutoMirrored.Filled.ReceiptLong)
    object StockMasuk : DrawerDestination("stock_in", "Stock Masuk", Icons.Filled.Download)
    object AturStok : DrawerDestination("stock_report", "Atur Stok", Icons.Filled.Tune)
    object OrderPo : DrawerDestination("draft_po", "Order (PO)", Icons.AutoMirrored.Filled.Assignment)

    object ProdukJasa : DrawerDestination("products_management", "Produk Jasa", Icons.Filled.LocalOffer)
    object Pelanggan : DrawerDestination("customers", "Pelanggan", Icons.Filled.Group)
    object Supplier : DrawerDestination("suppliers", "Supplier", Icons.Filled.LocalShipping)
    object KasRekening : DrawerDestination("cash_accounts", "Kas & Saldo", Icons.Filled.AccountBalanceWallet)
    object MetodeBayar : DrawerDestination("payment_methods", "Metode Bayar", Icons.Filled.CreditCard)
    object PajakBiaya : DrawerDestination("tax_fees", "Pajak & Biaya", Icons.Filled.Receipt)

    /**
     * Shares the Calculate icon with FormulaHpp. Icons repeat across several destinations here, so
     * they cannot serve as identifiers.
     */
    object HutangPiutang : DrawerDestination("debt_credit", "Hutang", Icons.Filled.Calculate)
    /**
     * LaporanStokImei and LacakImei share the QrCode icon but have distinct routes, so they stay
     * separate navigation targets.
     */
    object LaporanStokImei : DrawerDestination("stok_imei_report", "Stok By IMEI", Icons.Filled.QrCode)
    object LaporanExport : DrawerDestination("export_transaksi", "Export Data", Icons.Filled.FileDownload)
    /**
     * Shares its route and icon with StokGudang. Only the title tells the two entries apart, so a
     * lookup by route string matches both.
     */
    object LaporanStokValuasi : DrawerDestination("stock_valuation_report", "Valuasi Aset", Icons.Filled.Widgets)
    object Keuangan : DrawerDestination("financial_report", "Keuangan", Icons.Filled.AccountBalance)
    object Pengeluaran : DrawerDestination("expenses", "Pengeluaran", Icons.AutoMirrored.Filled.MenuBook)

    object LaporanPenjualanLengkap : DrawerDestination("sales_report", "Data Lengkap", Icons.Filled.Receipt)
    object LaporanLabaRugi : DrawerDestination("profit_loss_report", "Laba Rugi", Icons.AutoMirrored.Filled.TrendingUp)

    object InfoToko : DrawerDestination("store_info", "Sistem Toko", Icons.Filled.Store)
    object Karyawan : DrawerDestination("staff_management", "Karyawan", Icons.Filled.Badge)
object StaffAkses : DrawerDestination("staff_permissions", "Otorisasi Akses", Icons.Filled.Shield)
    object FormulaHpp : DrawerDestination("hpp_formula", "Formula HPP", Icons.Filled.Calculate)
    object PerizinanSistem : DrawerDestination("app_permissions", "Izin Sistem", Icons.Filled.Security)
    object SinkronisasiData : DrawerDestination("sync_data", "Sinkronisasi Data", Icons.Filled.Sync)
    object BluetoothPrinter : DrawerDestination("bluetooth_settings", "Printer", Icons.Filled.Print)
    object StrukLogo : DrawerDestination("receipt_settings", "Struk", Icons.Filled.Receipt)
    object PaymentGateway : DrawerDestination("payment_gateway", "Payment Gateway", Icons.Filled.QrCode2)
    /**
     * Only route, title and icon are carried here, and nothing in this type restricts who may open
     * an entry. GridMenuItem carries allowedRoles alongside its destination.
     */
    object ResetDatabase : DrawerDestination("reset_database", "Reset DB", Icons.Filled.Refresh)

    object ProfilAkun : DrawerDestination("account_profile", "Profil Akun", Icons.Filled.Person)
    object LacakImei : DrawerDestination("imei_tracking", "Lacak IMEI", Icons.Filled.QrCode)
    object TrackingResi : DrawerDestination("tracking_resi", "Lacak Resi", Icons.Filled.LocalShipping)

    object StokGudang : DrawerDestination("stock_valuation_report", "Stok Gudang", Icons.Filled.Widgets)
    /**
     * Route sales_dashboard_report differs from sales_report, so this entry targets a separate
     * destination from Penjualan.
     */
    object LaporanPenjualanHarian : DrawerDestination("sales_dashboard_report", "Harian / Periode", Icons.AutoMirrored.Filled.ReceiptLong)
    object LaporanBarangLaris : DrawerDestination("top_products_report", "Barang Laris", Icons.Filled.Star)
    object LaporanKategoriLaris : DrawerDestination("top_categories_report", "Kategori Laris", Icons.Filled.Category)
    object LaporanOnline : DrawerDestination("online_orders_report", "Online", Icons.Filled.Language)
}
