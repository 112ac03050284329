/*
 * Hosts the whole POS app in one activity. MainActivity holds the shared PosViewModel and the
 * screen name carried by its launching intent. PosApp builds a modal drawer around a NavHost, and
 * each route there binds one screen to that view model and to a common set of callbacks. Drawer
 * entries and screen links go through navigate(), which checks the route against the graph and
 * then closes the drawer before moving. Logout closes the drawer, clears the stored session and
 * resets the back stack to login. On first composition requestMissingPermissions gets the launcher
 * and both permission states, and a dialog lists whatever is still missing while it is shown.
 */
package com.renvavio.pos

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelLazy
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.renvavio.pos.ui.components.AppDrawer
import com.renvavio.pos.ui.components.DrawerDestination
import com.renvavio.pos.ui.screens.BarcodeScannerScreen
import com.renvavio.pos.ui.screens.BluetoothSettingsScreen
import com.renvavio.pos.ui.screens.DashboardScreen
import com.renvavio.pos.ui.screens.DetailNotaScreen
import com.renvavio.pos.ui.screens.EditNotaScreen
import com.renvavio.pos.ui.screens.ExpenseScreen
import com.renvavio.pos.ui.screens.KasRekeningScreen
import com.renvavio.pos.ui.screens.DraftPoScreen
import com.renvavio.pos.ui.screens.CustomerScreen
import com.renvavio.pos.ui.screens.HutangPiutangScreen
import com.renvavio.pos.ui.screens.LoginScreen
import com.renvavio.pos.ui.screens.MetodeBayarScreen
import com.renvavio.pos.ui.screens.NotifikasiScreen
import com.renvavio.pos.ui.screens.PajakBiayaScreen
import com.renvavio.pos.ui.screens.SalesReportScreen
import com.renvavio.pos.ui.screens.POSCatalogScreen
import com.renvavio.pos.ui.screens.AddProductScreen
import com.renvavio.pos.ui.screens.ExportLabelScreen
import com.renvavio.pos.ui.screens.ImportProductScreen
import com.renvavio.pos.ui.screens.ProductsManagementScreen
import com.renvavio.pos.ui.screens.TransaksiOnlineScreen
import com.renvavio.pos.ui.screens.StockInScreen
import com.renvavio.pos.ui.screens.StockReportScreen
import com.renvavio.pos.ui.screens.TrackingResiScreen
import com.renvavio.pos.ui.screens.SupplierScreen
import com.renvavio.pos.ui.screens.PermissionsScreen
import com.renvavio.pos.ui.screens.SyncDataScreen
import com.renvavio.pos.ui.screens.AccountProfileScreen
import com.renvavio.pos.ui.screens.FormulaHppScreen
import com.renvavio.pos.ui.screens.PaymentGatewayScreen
import com.renvavio.pos.ui.screens.ResetDatabaseScreen
import com.renvavio.pos.ui.screens.StaffAksesScreen
import com.renvavio.pos.ui.screens.StaffListScreen
import com.renvavio.pos.ui.screens.StoreSettingsScreen
import com.renvavio.pos.ui.screens.StrukSettingsScreen
import com.renvavio.pos.ui.screens.WebModuleScreen
import com.renvavio.pos.ui.screens.ExportTransaksiScreen
import com.renvavio.pos.ui.screens.LacakImeiScreen
import com.renvavio.pos.ui.screens.LaporanBarangLarisScreen
import com.renvavio.pos.ui.screens.LaporanKategoriLarisScreen
import com.renvavio.pos.ui.screens.LaporanKeuanganScreen
import com.renvavio.pos.ui.screens.LaporanLabaRugiScreen
import com.renvavio.pos.ui.screens.LaporanTransaksiScreen
import com.renvavio.pos.ui.screens.StokImeiReportScreen
import com.renvavio.pos.ui.screens.StokValuasiScreen
import com.renvavio.pos.ui.theme.RenvavioPOSTheme
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.launch

/**
 * Besides the view model, the activity keeps one piece of state, the requested screen name, which
 * it refreshes from every intent it receives.
 */
class MainActivity : ComponentActivity() {
    /**
     * ViewModelLazy creates the model on the first read of posViewModel, from the store, factory
     * and extras that the three providers supply, and then returns the same instance. PosApp, the
     * logout helper and every screen share it.
     */
    val posViewModel: PosViewModel by ViewModelLazy(
        PosViewModel::class,
        MainActivityViewModelStoreProvider(this),
        MainActivityDefaultViewModelFactory(this),
        MainActivityCreationExtrasProvider(null, this)
    )

    // The screen asked for by the intent (a notification, a shortcut); read by the navigation.
    private val openScreen = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before setContent, so the very first composition already sees the requested screen.
        // With no intent or no extra it stays null.
        openScreen.value = intent?.getStringExtra(EXTRA_OPEN_SCREEN)
        setContent {
            // Reading openScreen.value inside the content makes it recompose when onNewIntent
            // stores a new name, which hands the new value to PosApp.
            RenvavioPOSTheme { PosApp(this, openScreen.value) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent without the extra sets null. An intent carrying the same name as before leaves
        // the state unchanged, so nothing downstream reruns.
        openScreen.value = intent.getStringExtra(EXTRA_OPEN_SCREEN)
    }

    companion object {
        /**
         * Key of the string extra read in onCreate and onNewIntent.
         */
        const val EXTRA_OPEN_SCREEN = "open_screen"
    }
}

/**
 * Owns the navigation controller, drawer state and permission state for the session and builds
 * every callback once here. The screens receive only lambdas and never touch navController or
 * drawerState directly.
 */
@Composable
private fun PosApp(activity: MainActivity, openScreen: String?) {
    val context = LocalContext.current
    val viewModel = activity.posViewModel
    val navController = rememberNavController()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // Tied to this composition, so drawer animations and navigations launched through it are
    // cancelled if PosApp leaves composition.
    val scope = rememberCoroutineScope()
    // A State that changes on every navigation, so currentRoute recomposes the drawer's gesture
    // flag and its keyed content. It is null until the NavHost has its first entry.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route

    // Plain remember, not rememberSaveable, so both values start over when the activity is
    // recreated.
    val missingPermissions = remember { mutableStateOf<List<String>>(emptyList()) }
    val showPermissionDialog = remember { mutableStateOf(false) }
    // The callback ignores the grant map it receives and asks the system again. This way a
    // permission granted elsewhere in the meantime also counts.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        missingPermissions.value = checkMissingPermissions(context)
        // The dialog is only closed here when nothing is missing. If some permissions are still
        // refused, the dialog keeps whatever state it had and now lists only those.
        if (missingPermissions.value.isEmpty()) showPermissionDialog.value = false
    }
    // Keyed on Unit, so it runs once each time PosApp enters composition, and again after a
    // recreation.
    LaunchedEffect(Unit) {
        requestMissingPermissions(permissionLauncher, context, missingPermissions, showPermissionDialog)
    }

    // Both steps run in one coroutine. The drawer's close is awaited before the session is cleared
    // and the back stack reset, so login never appears under a half-open drawer.
    val logout: () -> Unit = {
        scope.launch {
            drawerState.close()
            clearSessionAndNavigateToLogin(activity, navController)
        }
    }
    val openDrawer: () -> Unit = { scope.launch { openDrawer(drawerState) } }
    // The Boolean from popBackStack is dropped. With nothing to pop, Back does nothing here.
    val goBack: () -> Unit = { navController.popBackStack() }
    // Unlike a plain navController.navigate, this passes through navigate(), so it gets the graph
    // check and the drawer close.
    val openRoute: (String) -> Unit = { navigate(activity, navController, it, scope, drawerState) }
    val openProfile: () -> Unit = { navigate(activity, navController, DrawerDestination.ProfilAkun.route, scope, drawerState) }
    // An id of 42 becomes "detail_nota/42", which matches the "detail_nota/{saleId}" route below.
    val openDetailNota: (Int) -> Unit = { navController.navigate("detail_nota/$it") }

    // Swiping is off on login and before the first destination exists, while currentRoute is still
    // null.
    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = currentRoute != null && currentRoute != "login",
        drawerContent = {
            // Composed afresh on each navigation, so the header and the lock follow the session.
            key(currentRoute) {
                // A drawer entry is resolved by its route string, so an entry without a matching
                // composable ends in the toast inside navigate().
                AppDrawer(
                    viewModel = viewModel,
                    currentRoute = currentRoute,
                    onNavigate = { navigate(activity, navController, it.route, scope, drawerState) },
                    onNavigateToProfile = openProfile,
                    onLogout = logout
                )
            }
        }
    ) {
        // Chosen from whether a non-blank token is stored. Logout's clearSession empties it, so
        // the next fresh start opens login.
        NavHost(navController, startDestination = if (viewModel.tokenManager.isLoggedIn()) "dashboard" else "login") {
            composable("login") {
                LoginScreen(viewModel) {
                    viewModel.loadInitialData()
                    // Login is popped inclusively, so Back from the dashboard leaves the app
                    // instead of returning to the login form.
                    navController.navigate("dashboard") { popUpTo("login") { inclusive = true } }
                }
            }
            composable("dashboard") {
                DashboardScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.KotakMasuk.route) {
                // Pops everything above the dashboard and keeps it. If the dashboard is not on the
                // stack, the call pops nothing.
                NotifikasiScreen(
                    viewModel, onOpenDrawer = openDrawer, onNavigateTo = openRoute,
                    onNavigateBack = { navController.popBackStack("dashboard", inclusive = false) },
                    onNavigateToProfile = openProfile, onLogout = logout
                )
            }
            composable(DrawerDestination.Penjualan.route) {
                SalesReportScreen(viewModel, onOpenDrawer = openDrawer, onNavigateTo = openRoute, onNavigateToProfile = openProfile, onLogout = logout)
            }
            // The argument comes in as text. Something like "detail_nota/abc" gives a null saleId,
            // and the empty receipt number marks this as the by-id variant.
            composable("detail_nota/{saleId}") { entry ->
                DetailNotaScreen(viewModel, entry.arguments?.getString("saleId")?.toIntOrNull(), "", goBack, openRoute)
            }
            // The receipt variant passes a null id, and a missing argument becomes an empty
            // receipt number.
            composable("detail_nota_receipt/{receiptNo}") { entry ->
                DetailNotaScreen(viewModel, null, entry.arguments?.getString("receiptNo").orEmpty(), goBack, openRoute)
            }
            // A missing or non-numeric id falls back to 0.
            composable("edit_nota/{saleId}") { entry ->
                EditNotaScreen(viewModel, entry.arguments?.getString("saleId")?.toIntOrNull() ?: 0, goBack)
            }
            // The scanner writes into this entry's saved state. The StateFlow then emits the code,
            // and the catalog recomposes with scannedBarcode set.
            composable("pos_catalog") { entry ->
                val scanned by entry.savedStateHandle.getStateFlow<String?>("scanned_barcode", null).collectAsState()
                POSCatalogScreen(
                    viewModel,
                    onOpenDrawer = openDrawer,
                    onOpenScanner = { navController.navigate("barcode_scanner") },
                    scannedBarcode = scanned,
                    onBarcodeConsumed = { entry.processScannedBarcode(scanned) },
                    onNavigateToProfile = openProfile,
                    onLogout = logout
                )
            }
            composable("barcode_scanner") {
                // The value is written before popping. After popBackStack, previousBackStackEntry
                // would point one entry further down, not at the screen that opened the scanner.
                BarcodeScannerScreen(
                    onScanned = { code ->
                        navController.previousBackStackEntry?.savedStateHandle?.set("scanned_barcode", code)
                        navController.popBackStack()
                    },
                    onNavigateBack = { navController.popBackStack() }
                )
            }
            // This screen navigates directly, skipping the graph check and drawer close that
            // openRoute performs.
            composable("products_management") {
                ProductsManagementScreen(
                    viewModel, onOpenDrawer = openDrawer, onNavigateTo = { navController.navigate(it) },
                    onNavigateToProfile = openProfile, onLogout = logout
                )
            }
            composable("add_product") {
                AddProductScreen(viewModel, onNavigateBack = { navController.popBackStack() }, onOpenDrawer = openDrawer)
            }
            composable("import_products") {
                ImportProductScreen(viewModel, onOpenDrawer = openDrawer, onNavigateBack = { navController.popBackStack() })
            }
            composable("export_label") {
                ExportLabelScreen(viewModel, onOpenDrawer = openDrawer, onNavigateBack = { navController.popBackStack() })
            }
            composable(DrawerDestination.LaporanOnline.route) {
                TransaksiOnlineScreen(viewModel, onOpenDrawer = openDrawer, onNavigateTo = openRoute, onNavigateToProfile = openProfile, onLogout = logout)
            }
            // The following routes take their paths from DrawerDestination. A path changed there
            // moves the route here too, keeping it in step with the drawer entries and the
            // findNode check.
            composable(DrawerDestination.StockMasuk.route) {
                StockInScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.KasRekening.route) {
                KasRekeningScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            // The expense screen gets only the drawer callback, with no profile or logout actions.
            composable(DrawerDestination.Pengeluaran.route) {
                ExpenseScreen(viewModel, onOpenDrawer = openDrawer)
            }
            composable(DrawerDestination.MetodeBayar.route) {
                MetodeBayarScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.PajakBiaya.route) {
                PajakBiayaScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.OrderPo.route) {
                DraftPoScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.Pelanggan.route) {
                CustomerScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.Supplier.route) {
                SupplierScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.HutangPiutang.route) {
                HutangPiutangScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.PerizinanSistem.route) {
                PermissionsScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.SinkronisasiData.route) {
                SyncDataScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.BluetoothPrinter.route) {
                BluetoothSettingsScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.InfoToko.route) {
                StoreSettingsScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.Karyawan.route) {
                StaffListScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.StaffAkses.route) {
                StaffAksesScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.FormulaHpp.route) {
                FormulaHppScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.StrukLogo.route) {
                StrukSettingsScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.PaymentGateway.route) {
                PaymentGatewayScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.ResetDatabase.route) {
                ResetDatabaseScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.ProfilAkun.route) {
                AccountProfileScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            // A server-side page for the signed-in store; its bridge opens the drawer and logs out here.
            composable("web_module/{page}") { entry ->
                WebModuleScreen(
                    targetUrl = entry.arguments?.getString("page").orEmpty(),
                    subdomain = viewModel.tokenManager.getSubdomain().orEmpty(),
                    token = viewModel.tokenManager.getToken().orEmpty(),
                    userName = viewModel.tokenManager.getUserName(),
                    userRole = viewModel.tokenManager.getUserRole(),
                    onOpenDrawer = openDrawer, onLogout = logout, onBack = goBack
                )
            }
            composable(DrawerDestination.Keuangan.route) {
                // These report screens take their callbacks positionally, in the order drawer,
                // detail note, profile, logout. Swapping two lambdas of the same type would still
                // compile.
                LaporanKeuanganScreen(viewModel, openDrawer, openDetailNota, openProfile, logout)
            }
            composable(DrawerDestination.LaporanLabaRugi.route) {
                LaporanLabaRugiScreen(viewModel, openDrawer, openDetailNota, openProfile, logout)
            }
            composable(DrawerDestination.LaporanStokValuasi.route) {
                StokValuasiScreen(viewModel, openDrawer, openProfile, logout)
            }
            composable(DrawerDestination.LaporanStokImei.route) {
                StokImeiReportScreen(viewModel, openDrawer, openProfile, logout)
            }
            composable(DrawerDestination.LaporanExport.route) {
                ExportTransaksiScreen(viewModel, openDrawer, openProfile, logout)
            }
            composable(DrawerDestination.LaporanPenjualanHarian.route) {
                LaporanTransaksiScreen(viewModel, openDrawer, openDetailNota, openProfile, logout)
            }
            composable(DrawerDestination.LaporanBarangLaris.route) {
                LaporanBarangLarisScreen(viewModel, openDrawer, openDetailNota, openProfile, logout)
            }
            composable(DrawerDestination.LaporanKategoriLaris.route) {
                LaporanKategoriLarisScreen(viewModel, openDrawer, openProfile, logout)
            }
            composable(DrawerDestination.LacakImei.route) {
                // Receives openRoute, so its links to other screens get the graph check and the
                // drawer close.
                LacakImeiScreen(viewModel, openDrawer, openRoute, openProfile, logout)
            }
            composable(DrawerDestination.TrackingResi.route) {
                TrackingResiScreen(
                    viewModel, onOpenDrawer = openDrawer, onNavigateBack = { navController.popBackStack("dashboard", inclusive = false) },
                    onNavigateToProfile = openProfile, onLogout = logout
                )
            }
            composable(DrawerDestination.AturStok.route) {
                StockReportScreen(viewModel, onOpenDrawer = openDrawer, onNavigateTo = openRoute, onNavigateToProfile = openProfile, onLogout = logout)
            }
        }
    }

    // Placed after the NavHost, and effects start only after the composition is applied, so the
    // graph already exists when it runs. It reruns only when openScreen changes value.
    LaunchedEffect(openScreen) { navigateToOpenScreen(openScreen, activity, navController) }

    if (showPermissionDialog.value) {
        // Dismissing and confirming both just hide the dialog; neither asks for the permissions
        // again.
        AlertDialog(
            onDismissRequest = { showPermissionDialog.value = false },
            title = { Text("Izin Aplikasi") },
            text = {
                Text(
                    "Izinkan akses berikut agar printer Bluetooth, notifikasi, kamera dan panggilan berjalan:\n" +
                        missingPermissions.value.joinToString("\n") { "• " + it.substringAfterLast('.') }
                )
            },
            confirmButton = { TextButton(onClick = { showPermissionDialog.value = false }) { Text("Mengerti") } }
        )
    }
}

/** A menu entry whose screen is not in this build yet says so instead of failing. */
private fun navigate(
    activity: MainActivity,
    navController: androidx.navigation.NavHostController,
    route: String,
    scope: kotlinx.coroutines.CoroutineScope,
    drawerState: androidx.compose.material3.DrawerState
) {
    // Looks the route up in the graph the NavHost built. When the lookup fails, the drawer is left
    // as it is and no navigation starts.
    if (navController.graph.findNode(route) == null) {
        Toast.makeText(activity, "Menu ini belum tersedia", Toast.LENGTH_SHORT).show()
        return
    }
    // Launched on the composition scope because closing the drawer suspends until its animation
    // ends.
    scope.launch { closeDrawerAndNavigate(drawerState, navController, route) }
}
