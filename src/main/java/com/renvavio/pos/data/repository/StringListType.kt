/*
 * Captures List<String> as a Gson TypeToken for generic list conversion.
 */
package com.renvavio.pos.data.repository

import com.google.gson.reflect.TypeToken

internal class StringListType : TypeToken<List<String>>()
