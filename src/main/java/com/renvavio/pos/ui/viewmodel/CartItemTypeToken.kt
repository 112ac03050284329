/*
 * Captures List<CartItem> as a full generic type for Gson deserialization.
 */
package com.renvavio.pos.ui.viewmodel

import com.google.gson.reflect.TypeToken

class CartItemTypeToken : TypeToken<List<CartItem>>()
