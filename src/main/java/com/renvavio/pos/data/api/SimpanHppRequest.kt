/*
 * Request body that sends the chosen HPP method to the server under the key metode_hpp.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class SimpanHppRequest(
    @SerializedName("metode_hpp") val metodeHpp: String
)
