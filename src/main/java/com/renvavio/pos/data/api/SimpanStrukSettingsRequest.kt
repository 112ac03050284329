package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

// ── Request: Save print settings ─────────────────────────────────────────

data class SimpanStrukSettingsRequest(
    @SerializedName("struk_logo")            val strukLogo: String = "1",
    @SerializedName("struk_nama_toko")       val strukNamaToko: String = "1",
    @SerializedName("struk_slogan")          val strukSlogan: String = "1",
    @SerializedName("struk_alamat_toko")     val strukAlamatToko: String = "1",
    @SerializedName("struk_kota_toko")       val strukKotaToko: String = "1",
    @SerializedName("struk_kontak_toko")     val strukKontakToko: String = "1",
    @SerializedName("struk_nomor")           val strukNomor: String = "1",
    @SerializedName("struk_kode")            val strukKode: String = "1",
    @SerializedName("struk_no_urut")         val strukNoUrut: String = "1",
    @SerializedName("struk_alamat_plg")      val strukAlamatPlg: String = "1",
    @SerializedName("struk_satuan")          val strukSatuan: String = "1",
    @SerializedName("struk_tipe_harga")      val strukTipeHarga: String = "1",
    @SerializedName("struk_total_qty")       val strukTotalQty: String = "1",
    @SerializedName("struk_admin_toko")      val strukAdminToko: String = "1",
    @SerializedName("struk_sembunyi_pajak")  val strukSembunyiPajak: String = "0",
    @SerializedName("struk_stempel")         val strukStempel: String = "1",
    @SerializedName("struk_jatuh_tempo")     val strukJatuhTempo: String = "1",
    @SerializedName("struk_ttd_piutang")     val strukTtdPiutang: String = "1",
    @SerializedName("struk_poin")            val strukPoin: String = "1",
    @SerializedName("struk_otomatis")        val strukOtomatis: String = "0",
    @SerializedName("struk_online_link")     val strukOnlineLink: String = "1",
    @SerializedName("struk_online_qr")       val strukOnlineQr: String = "1",
    @SerializedName("struk_footer_text")     val strukFooterText: String = ""
)
