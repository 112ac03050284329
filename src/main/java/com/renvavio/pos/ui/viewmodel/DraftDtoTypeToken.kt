/*
 * Captures List<Map<String, Any>> as a full generic type for Gson parsing.
 */
package com.renvavio.pos.ui.viewmodel

import com.google.gson.reflect.TypeToken

class DraftDtoTypeToken : TypeToken<List<Map<String, Any>>>()
