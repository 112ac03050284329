package com.renvavio.pos.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import com.renvavio.pos.data.local.TokenManager
import com.renvavio.pos.utils.ImageUtils

/**
 * Shows an image from a full URL, a server-relative path or inline base64 data.
 * Falls back to [placeholder] when there is nothing to show or the data can't be decoded.
 */
@Composable
fun RenvavioImageView(
    model: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    placeholder: @Composable () -> Unit = ComposableSingletonsRenvavioImageView.emptyPlaceholder
) {
    val context = LocalContext.current
    val rawSrc = model?.trim() ?: ""
    if (rawSrc.isBlank() || rawSrc.equals("null", ignoreCase = true)) {
        placeholder()
        return
    }

    // Short values that aren't URLs or data URIs are treated as paths relative to the backend.
    val src = remember(rawSrc) {
        if (!rawSrc.startsWith("http://") &&
            !rawSrc.startsWith("https://") &&
            !rawSrc.startsWith("data:image") &&
            rawSrc.length <= 100
        ) {
            "${TokenManager(context).baseUrl.trimEnd('/')}/${rawSrc.trimStart('/')}"
        } else {
            rawSrc
        }
    }

    if (!src.startsWith("data:image") &&
        (src.startsWith("http://") || src.startsWith("https://") || src.length <= 100)
    ) {
        Box(modifier = modifier, contentAlignment = Alignment.Center) {
            AsyncImage(
                model = src,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                contentScale = contentScale
            )
        }
    } else {
        val bitmap = remember(src) { ImageUtils.decodeBase64ToBitmap(src) }
        if (bitmap != null) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = contentDescription,
                modifier = modifier,
                contentScale = contentScale
            )
        } else {
            placeholder()
        }
    }
}
