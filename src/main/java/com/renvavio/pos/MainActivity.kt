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
import com.renvavio.pos.ui.screens.DashboardScreen
import com.renvavio.pos.ui.screens.DetailNotaScreen
import com.renvavio.pos.ui.screens.EditNotaScreen
import com.renvavio.pos.ui.screens.LoginScreen
import com.renvavio.pos.ui.screens.NotifikasiScreen
import com.renvavio.pos.ui.screens.SalesReportScreen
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

class MainActivity : ComponentActivity() {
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
        openScreen.value = intent?.getStringExtra(EXTRA_OPEN_SCREEN)
        setContent {
            RenvavioPOSTheme { PosApp(this, openScreen.value) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openScreen.value = intent.getStringExtra(EXTRA_OPEN_SCREEN)
    }

    companion object {
        const val EXTRA_OPEN_SCREEN = "open_screen"
    }
}

@Composable
private fun PosApp(activity: MainActivity, openScreen: String?) {
    val context = LocalContext.current
    val viewModel = activity.posViewModel
    val navController = rememberNavController()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route

    val missingPermissions = remember { mutableStateOf<List<String>>(emptyList()) }
    val showPermissionDialog = remember { mutableStateOf(false) }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        missingPermissions.value = checkMissingPermissions(context)
        if (missingPermissions.value.isEmpty()) showPermissionDialog.value = false
    }
    LaunchedEffect(Unit) {
        requestMissingPermissions(permissionLauncher, context, missingPermissions, showPermissionDialog)
    }

    val logout: () -> Unit = {
        scope.launch {
            drawerState.close()
            ClearSessionAndNavigateToLogin56(activity, navController)
        }
    }
    val openDrawer: () -> Unit = { scope.launch { openDrawer7(drawerState) } }
    val goBack: () -> Unit = { navController.popBackStack() }
    val openRoute: (String) -> Unit = { navigate(activity, navController, it, scope, drawerState) }
    val openProfile: () -> Unit = { navigate(activity, navController, DrawerDestination.ProfilAkun.route, scope, drawerState) }
    val openDetailNota: (Int) -> Unit = { navController.navigate("detail_nota/$it") }

    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = currentRoute != null && currentRoute != "login",
        drawerContent = {
            // Composed afresh on each navigation, so the header and the lock follow the session.
            key(currentRoute) {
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
        NavHost(navController, startDestination = if (viewModel.tokenManager.isLoggedIn()) "dashboard" else "login") {
            composable("login") {
                LoginScreen(viewModel) {
                    viewModel.loadInitialData()
                    navController.navigate("dashboard") { popUpTo("login") { inclusive = true } }
                }
            }
            composable("dashboard") {
                DashboardScreen(viewModel, onOpenDrawer = openDrawer, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable(DrawerDestination.KotakMasuk.route) {
                NotifikasiScreen(
                    viewModel, onOpenDrawer = openDrawer, onNavigateTo = openRoute,
                    onNavigateBack = { navController.popBackStack("dashboard", inclusive = false) },
                    onNavigateToProfile = openProfile, onLogout = logout
                )
            }
            composable(DrawerDestination.Penjualan.route) {
                SalesReportScreen(viewModel, onOpenDrawer = openDrawer, onNavigateTo = openRoute, onNavigateToProfile = openProfile, onLogout = logout)
            }
            composable("detail_nota/{saleId}") { entry ->
                DetailNotaScreen(viewModel, entry.arguments?.getString("saleId")?.toIntOrNull(), "", goBack, openRoute)
            }
            composable("detail_nota_receipt/{receiptNo}") { entry ->
                DetailNotaScreen(viewModel, null, entry.arguments?.getString("receiptNo").orEmpty(), goBack, openRoute)
            }
            composable("edit_nota/{saleId}") { entry ->
                EditNotaScreen(viewModel, entry.arguments?.getString("saleId")?.toIntOrNull() ?: 0, goBack)
            }
            composable(DrawerDestination.Keuangan.route) {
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
                LacakImeiScreen(viewModel, openDrawer, openRoute, openProfile, logout)
            }
        }
    }

    LaunchedEffect(openScreen) { navigateToOpenScreen(openScreen, activity, navController) }

    if (showPermissionDialog.value) {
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
    if (navController.graph.findNode(route) == null) {
        Toast.makeText(activity, "Menu ini belum tersedia", Toast.LENGTH_SHORT).show()
        return
    }
    scope.launch { CloseDrawerAndNavigate56(drawerState, navController, route) }
}
