package com.renvavio.pos.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

object ImageUtils {
    /**
     * Decodes inline image data, with or without a "data:image/...;base64," prefix; null when it
     * is not a readable image.
     */
    fun decodeBase64ToBitmap(data: String): Bitmap? = try {
        val bytes = Base64.decode(data.substringAfter("base64,"), Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (e: IllegalArgumentException) {
        null
    }
}
