/*
 * Captures the generic type List<CartItemRequest> as a Gson TypeToken.
 */
package com.renvavio.pos.data.repository

import com.google.gson.reflect.TypeToken
import com.renvavio.pos.data.api.CartItemRequest

private class CartItemListType : TypeToken<List<CartItemRequest>>()
