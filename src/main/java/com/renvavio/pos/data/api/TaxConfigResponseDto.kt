/*
 * Wraps TaxConfigDto under tax_config; a missing key leaves a default TaxConfigDto.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class TaxConfigResponseDto(
    @SerializedName("tax_config") val taxConfig: TaxConfigDto = TaxConfigDto()
)
