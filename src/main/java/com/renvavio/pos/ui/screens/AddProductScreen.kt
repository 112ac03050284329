/*
 * Renders a form for adding a product to a point-of-sale master catalogue, as one composable that
 * keeps every field in remembered Compose state. Input flows from the SKU, name, category, price
 * and physical-type fields through the save button's checks, then into a confirmation modal, and
 * only after confirmation into saveNewProduct on a coroutine from the screen's scope. The view
 * model supplies the role, user name and store name through its tokenManager, and a categories
 * flow that fills the category dropdown. A role check sends cashiers straight back out, and after
 * a successful save the user must acknowledge a success alert before the screen navigates back.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddBox
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.components.AlertType
import com.renvavio.pos.ui.components.PriceInputField
import com.renvavio.pos.ui.components.ProfileDropdownAvatar
import com.renvavio.pos.ui.components.SweetAlertModal
import com.renvavio.pos.ui.components.SweetConfirmModal
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch

@Composable
fun AddProductScreen(
    viewModel: PosViewModel,
    onNavigateBack: () -> Unit = {},
    onOpenDrawer: () -> Unit
) {
    // System back presses go to the same callback as the cancel button, so leaving by either route
    // drops the unsaved form state held in remember.
    BackHandler(onBack = onNavigateBack)
    val context = LocalContext.current
    // The scope is bound to this composition, so a save launched from the confirm modal is
    // cancelled if the screen leaves composition before the save finishes.
    val coroutineScope = rememberCoroutineScope()

    // Rupiah Formatter for instant thousands separation on typing
    val rupiahFormatter = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }

    // RBAC Guard: Block Kasir from modifying master database products
    val actualRole = viewModel.tokenManager.userRole.ifBlank { "Owner" }
    val isKasir = actualRole.equals("Kasir", ignoreCase = true)

    // Keyed on isKasir, the effect runs on first composition and again whenever the flag changes;
    // the form is still composed for that frame, and then the toast appears and navigation back is
    // requested.
    LaunchedEffect(isKasir) {
        if (isKasir) {
            Toast.makeText(
                context,
                "Akses Ditolak: Kasir tidak diizinkan menambah produk master.",
                Toast.LENGTH_LONG
            ).show()
            onNavigateBack()
        }
    }

    // User info mapping
    val currentName = viewModel.tokenManager.userName.ifBlank { "Admin" }
    // Initials are recomputed only when the name changes. With two or more space-separated words,
    // the first letters of the first two words are used, so "budi santoso" gives "BS"; a single
    // word keeps its first two characters, so "Admin" gives "AD", and a one-letter name gives just
    // that letter.
    val initials = remember(currentName) {
        val parts = currentName.trim().split(" ")
        if (parts.size >= 2) {
            (parts[0].take(1) + parts[1].take(1)).uppercase()
        } else {
            currentName.take(2).uppercase().ifBlank { "BA" }
        }
    }

    // Default category options followed by the categories from the view model
    val rawCategories by viewModel.categories.collectAsState()
    // The list always starts with the four built-in categories in fixed order, then appends each
    // non-blank category name from the view model in uppercase, skipping any already present. For
    // names "hp", "Voucher" and "voucher", only "VOUCHER" is added, and only once. The list is
    // rebuilt only when the categories flow emits a list that differs from the previous one.
    val combinedCategories = remember(rawCategories) {
        val base = mutableListOf("HP", "AKSESORIS", "TAB", "LAINNYA")
        rawCategories.forEach { dto ->
            if (dto.name.isNotBlank() && !base.contains(dto.name.uppercase())) {
                base.add(dto.name.uppercase())
            }
        }
        base
    }

    // Input state holders
    var skuInput by remember { mutableStateOf("") }
    var nameInput by remember { mutableStateOf("") }
    // Starts on "HP", the first built-in category, so the field is filled unless the user clears
    // it.
    var categoryNameInput by remember { mutableStateOf("HP") }
    // The price is kept as formatted display text, not as a number; every reader strips the
    // separators and parses it again.
    var priceInputText by remember { mutableStateOf("") }
    // Only these two literal strings are ever assigned. The radio cards compare against them, and
    // the save call turns the value into a Boolean that is true for "serialized".
    var physicalType by remember { mutableStateOf("serialized") } // serialized | fungible
    var isCategoryDropdownExpanded by remember { mutableStateOf(false) }

    // Set only after the save button's checks pass; while it is true, the confirmation modal is
    // composed over the form.
    var showConfirmSaveModal by remember { mutableStateOf(false) }
    // Holds a title and message pair; a non-null value shows the success alert, and clearing it is
    // part of leaving the screen.
    var successAlertTitle by remember { mutableStateOf<Pair<String, String>?>(null) }

    // The content lambda hosts the scrolling form first and the two modals after it, so the modals
    // are composed on top of the form.
    Scaffold(
        topBar = {
            Surface(modifier = Modifier.fillMaxWidth(), color = Color.White, shadowElevation = 2.dp) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // This is the left cluster of the top bar, holding the drawer button and then
                    // the screen title with its breadcrumb; SpaceBetween pushes the avatar to the
                    // far end.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Side Drawer burger Menu button
                        Surface(
                            modifier = Modifier.size(40.dp).clickable { onOpenDrawer() },
                            shape = RoundedCornerShape(8.dp),
                            color = Color(0xFF090E1A),
                            content = ComposableSingletonsAddProductScreen.menuIcon
                        )
                        
                        Spacer(modifier = Modifier.width(12.dp))
                        Column {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    imageVector = Icons.Default.AddBox,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = Color(0xFF10B981)
                                )
                                Spacer(modifier = Modifier.width(6.dp))
                                Text(
                                    text = "TAMBAH PRODUK",
                                    color = Color(0xFF0F172A),
                                    fontSize = 14.5.sp,
                                    fontWeight = FontWeight.Black
                                )
                            }
                            Text(
                                text = "Database / Barang atau Jasa / Tambah Baru",
                                color = Color(0xFF64748B),
                                fontSize = 10.5.sp
                            )
                        }
                    }

                    // Logout only calls clearSession on the token manager here, and profile
                    // navigation does nothing on this screen.
                    ProfileDropdownAvatar(
                        userName = currentName,
                        storeName = viewModel.tokenManager.storeName,
                        userRole = actualRole,
                        onNavigateToProfile = {},
                        onLogout = { viewModel.tokenManager.clearSession() },
                        avatarSize = 36.dp
                    )
                }
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color(0xFFF8FAFC))
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // White form card
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 800.dp),
                shape = RoundedCornerShape(16.dp),
                color = Color.White,
                border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
                shadowElevation = 1.dp
            ) {
                // The card's contents follow one fixed order: header, SKU, name, category, price,
                // physical type, note, then the action buttons.
                Column(modifier = Modifier.padding(20.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(imageVector = Icons.Default.AddCircle, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color(0xFF10B981))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(text = "Formulir Input Produk Baru", color = Color(0xFF0F172A), fontSize = 14.sp, fontWeight = FontWeight.Black)
                    }
                    
                    Spacer(modifier = Modifier.height(16.dp))
                    
                    // SKU field
                    Text(text = "KODE PRODUK / SKU *", color = Color(0xFF64748B), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(4.dp))
                    // Every keystroke is uppercased before it is stored, so the SKU is always
                    // uppercase. An empty SKU passes the save checks and gets a generated code
                    // when the confirmation modal opens.
                    OutlinedTextField(
                        value = skuInput,
                        onValueChange = { skuInput = it.uppercase() },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace),
                        placeholder = ComposableSingletonsAddProductScreen.skuPlaceholder,
                        singleLine = true,
                        shape = RoundedCornerShape(8.dp)
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // Nama Produk field
                    Text(text = "NAMA PRODUK *", color = Color(0xFF64748B), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(4.dp))
                    // The name is stored as typed, without trimming; on save, only an all-blank
                    // name is rejected.
                    OutlinedTextField(
                        value = nameInput,
                        onValueChange = { nameInput = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.SemiBold),
                        placeholder = ComposableSingletonsAddProductScreen.namePlaceholder,
                        singleLine = true,
                        shape = RoundedCornerShape(8.dp)
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // Category Selection Dropdown (Combobox)
                    Text(text = "KATEGORI PRODUK", color = Color(0xFF64748B), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(4.dp))
                    Box(modifier = Modifier.fillMaxWidth()) {
                        // The field accepts free text, uppercased on each change, so the user can
                        // enter a category that is not in the list; choosing a dropdown item
                        // replaces whatever was typed.
                        OutlinedTextField(
                            value = categoryNameInput,
                            onValueChange = { categoryNameInput = it.uppercase() },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Bold),
                            placeholder = ComposableSingletonsAddProductScreen.categoryPlaceholder,
                            singleLine = true,
                            shape = RoundedCornerShape(8.dp),
                            trailingIcon = {
                                IconButton(onClick = { isCategoryDropdownExpanded = !isCategoryDropdownExpanded }, content = ComposableSingletonsAddProductScreen.categoryDropdownIcon)
                            }
                        )
                        // The menu is anchored to the enclosing Box, so it opens under the text
                        // field; tapping outside closes it without changing the value.
                        DropdownMenu(
                            expanded = isCategoryDropdownExpanded,
                            onDismissRequest = { isCategoryDropdownExpanded = false },
                            modifier = Modifier
                                .fillMaxWidth(0.85f)
                                .background(Color.White)
                        ) {
                            // Each item sets the field to that exact uppercase name and closes the
                            // menu in the same tap.
                            combinedCategories.forEach { cat ->
                                DropdownMenuItem(
                                    text = { Text(text = cat, fontWeight = FontWeight.Bold, fontSize = 12.5.sp) },
                                    onClick = {
                                        categoryNameInput = cat
                                        isCategoryDropdownExpanded = false
                                    }
                                )
                            }
                        }
                    }
                    // This hint sits outside the Box, so the dropdown menu does not shift it.
                    Text(
                        text = "Pilih dari daftar atau langsung ketik kategori baru.",
                        color = Color(0xFF64748B),
                        fontSize = 10.5.sp,
                        modifier = Modifier.padding(start = 2.dp, top = 4.dp)
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // Harga Jual (Rp)
                    Text(text = "HARGA JUAL (RP) *", color = Color(0xFF64748B), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(4.dp))
                    // The preview is derived fresh from the text on every recomposition by
                    // removing dots and commas before parsing. "1.500.000" becomes 1500000.0, and
                    // empty or unparseable text becomes 0.0.
                    val parsedPricePreview = priceInputText.replace(".", "").replace(",", "").toDoubleOrNull() ?: 0.0
                    PriceInputField(
                        value = parsedPricePreview,
                        onValueChange = { newVal ->
                            priceInputText = if (newVal > 0) rupiahFormatter.format(newVal.toLong()) else ""
                        },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = "0",
                        prefixText = "Rp ",
                        textStyle = TextStyle(color = Color(0xFF10B981), fontSize = 14.sp, fontWeight = FontWeight.Black)
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // Tipe Fisik Produk (Radio Cards)
                    Text(text = "TIPE FISIK PRODUK *", color = Color(0xFF64748B), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(8.dp))

                    // Each option can be selected by tapping either the whole card or its radio
                    // button; both set the same value. The selected card gets the green fill and
                    // the blue border.
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                        // Option 1: Multi IMEI
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { physicalType = "serialized" },
                            shape = RoundedCornerShape(12.dp),
                            color = if (physicalType == "serialized") Color(0xFFF0FDF4) else Color.White,
                            border = BorderStroke(1.5.dp, if (physicalType == "serialized") Color(0xFF0066FF) else Color(0xFFCBD5E1))
                        ) {
                            Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                                RadioButton(
                                    selected = physicalType == "serialized",
                                    onClick = { physicalType = "serialized" },
                                    colors = RadioButtonDefaults.colors(selectedColor = Color(0xFF0066FF))
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Column {
                                    Text(text = "Multi IMEI / Serial Number", color = Color(0xFF0F172A), fontSize = 13.5.sp, fontWeight = FontWeight.Black)
                                    Text(text = "Wajib scan per-unit (HP/Tablet/Laptop)", color = Color(0xFF64748B), fontSize = 11.sp)
                                }
                            }
                        }

                        // Option 2: Standard / Reguler
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { physicalType = "fungible" },
                            shape = RoundedCornerShape(12.dp),
                            color = if (physicalType == "fungible") Color(0xFFF0FDF4) else Color.White,
                            border = BorderStroke(1.5.dp, if (physicalType == "fungible") Color(0xFF0066FF) else Color(0xFFCBD5E1))
                        ) {
                            Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                                RadioButton(
                                    selected = physicalType == "fungible",
                                    onClick = { physicalType = "fungible" },
                                    colors = RadioButtonDefaults.colors(selectedColor = Color(0xFF0066FF))
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Column {
                                    Text(text = "Standar / Reguler", color = Color(0xFF0F172A), fontSize = 13.5.sp, fontWeight = FontWeight.Black)
                                    Text(text = "Stok hanya berupa angka (Aksesoris/Voucher)", color = Color(0xFF64748B), fontSize = 11.sp)
                                }
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // Info note
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(10.dp),
                        color = Color(0xFFEFF6FF),
                        border = BorderStroke(1.dp, Color(0xFFBFDBFE)),
                        content = ComposableSingletonsAddProductScreen.requiredFieldsNote
                    )

                    Spacer(modifier = Modifier.height(20.dp))

                    // Action Buttons: Simpan Produk & Batal
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The checks run in order and stop at the first failure with a short
                        // toast: a blank name first, then a price of zero or less. SKU and
                        // category are not checked here, since blanks in those two are replaced
                        // when saving.
                        Button(
                            onClick = {
                                if (nameInput.isBlank()) {
                                    Toast.makeText(context, "Nama produk wajib diisi!", Toast.LENGTH_SHORT).show()
                                    return@Button
                                }
                                val cleanVal = priceInputText.replace(".", "").replace(",", "").toDoubleOrNull() ?: 0.0
                                if (cleanVal <= 0.0) {
                                    Toast.makeText(context, "Harga jual harus lebih dari 0!", Toast.LENGTH_SHORT).show()
                                    return@Button
                                }
                                showConfirmSaveModal = true
                            },
                            modifier = Modifier.fillMaxWidth().height(46.dp),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981)),
                            content = ComposableSingletonsAddProductScreen.saveButtonContent
                        )

                        // Leaves without saving; nothing typed is kept, because all form state
                        // lives in remember inside this screen.
                        OutlinedButton(
                            onClick = { onNavigateBack() },
                            modifier = Modifier.fillMaxWidth().height(44.dp),
                            shape = RoundedCornerShape(10.dp),
                            border = BorderStroke(1.dp, Color(0xFFCBD5E1)),
                            content = ComposableSingletonsAddProductScreen.cancelButtonContent
                        )
                    }
                }
            }
        }

        // Confirmation Sweet Modal
        if (showConfirmSaveModal) {
            // An empty SKU is replaced by "SKU-" plus the current time in milliseconds modulo
            // 100000, which gives a number from 0 to 99999; a clock reading ending in 7234567
            // gives "SKU-34567". The value is recomputed whenever this block recomposes while the
            // modal is open.
            val finalSku = skuInput.ifBlank { "SKU-" + System.currentTimeMillis() % 100000 }
            // The price is parsed the same way as in the save button's check, so it is the value
            // that passed validation; it feeds both the message and the save call.
            val cleanValPrice = priceInputText.replace(".", "").replace(",", "").toDoubleOrNull() ?: 0.0

            // The message shows the name and the price as whole rupiah, so the user can check both
            // before saving; cancelling only closes the modal and keeps every field.
            SweetConfirmModal(
                type = AlertType.INFO,
                title = "Simpan Produk Baru?",
                message = "Apakah data produk \'$nameInput\' (Harga: Rp ${rupiahFormatter.format(cleanValPrice.toLong())}) sudah benar?",
                confirmText = "Ya, Simpan",
                cancelText = "Periksa Kembali",
                confirmColor = Color(0xFF10B981),
                onConfirm = {
                    showConfirmSaveModal = false
                    val finalCat = categoryNameInput.ifBlank { "UMUM" }
                    coroutineScope.launch {
                        // The modal is closed before the save is launched, so a second confirm tap
                        // cannot start another save. Only a successful result changes state here.
                        // On failure the form stays as it was and the server's reason is shown.
                        saveNewProduct(finalSku, cleanValPrice, finalCat, viewModel, nameInput, physicalType == "serialized") { success, msg ->
                            if (success) {
                                // The success message comes from the save callback. Setting the
                                // pair composes the success alert, whose action clears the pair
                                // and then navigates back.
                                successAlertTitle = Pair("Produk Berhasil Ditambahkan!", msg)
                            } else {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                },
                onCancel = { showConfirmSaveModal = false }
            )
        }

        // Success notification
        successAlertTitle?.let { (title, sub) ->
            SweetAlertModal(
                type = AlertType.SUCCESS,
                title = title,
                message = sub,
                actionText = "OK, Kembali ke Produk",
                onAction = {
                    successAlertTitle = null
                    onNavigateBack()
                }
            )
        }
    }
}
