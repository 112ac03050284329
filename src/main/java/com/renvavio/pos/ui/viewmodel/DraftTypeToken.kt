/*
 * Captures the same List<Map<String, Any>> generic type for Gson as DraftDtoTypeToken.
 */
package com.renvavio.pos.ui.viewmodel

import com.google.gson.reflect.TypeToken

class DraftTypeToken : TypeToken<List<Map<String, Any>>>()
