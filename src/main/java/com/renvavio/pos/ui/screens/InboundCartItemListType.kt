package com.renvavio.pos.ui.screens

import com.google.gson.reflect.TypeToken

/** TypeToken untuk deserialisasi daftar InboundCartItem dari JSON */
internal class InboundCartItemListType : TypeToken<List<InboundCartItem>>()
