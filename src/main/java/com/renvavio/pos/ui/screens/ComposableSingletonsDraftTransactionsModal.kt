package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared icon and button contents used by the draft transactions modal.
internal object `ComposableSingletons$DraftTransactionsModalKt` {
    /**
     * This has no RowScope receiver, so it fits content slots that are not row-based. The icon
     * keeps its default size.
     */
    internal val `lambda$-1143502160`: @Composable () -> Unit = {
      Icon(Icons.Default.Close, "Tutup", tint = Color.White)
    }

    /**
     * The RowScope receiver lets this be passed as button-style row content. The 18dp size keeps
     * every action icon the same.
     */
    internal val `lambda$858629465`: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Visibility, "Lihat", Modifier.size(18.dp), Color.White)
    }

    internal val `lambda$-22370174`: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Edit, "Buka", Modifier.size(18.dp), Color.White)
    }

    /**
     * The delete icon takes an explicit ARGB colour value rather than white, so it is tinted
     * differently from the view and edit icons.
     */
    internal val `lambda$-2139778025`: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.DeleteOutline, "Hapus", Modifier.size(18.dp), Color(4293870660L))
    }

    internal val `lambda$682712823`: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Visibility, "Lihat", Modifier.size(18.dp), Color.White)
    }

    internal val `lambda$44516064`: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Edit, "Buka", Modifier.size(18.dp), Color.White)
    }

    internal val `lambda$-383485899`: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.DeleteOutline, "Hapus", Modifier.size(18.dp), Color(4293870660L))
    }

    internal val `lambda$-1566352078`: @Composable () -> Unit = {
      Icon(Icons.Default.Close, "Tutup", tint = Color.White)
    }

    /**
     * The icon has a null description, so accessibility services skip it and read the "WA" text
     * instead. The 6dp spacer keeps the icon and label apart inside the row.
     */
    internal val `lambda$1747245506`: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Share, null, Modifier.size(18.dp))
      Spacer(Modifier.width(6.dp))
      Text("WA", fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Same layout as the WA content, with the "Cetak Struk" text announced in place of the
     * undescribed print icon.
     */
    internal val `lambda$-1415822919`: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Print, null, Modifier.size(18.dp))
      Spacer(Modifier.width(6.dp))
      Text("Cetak Struk", fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
