package com.renvavio.pos.ui.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits the cart total, using the custom price when set and the selling price otherwise.
class CartTotalFlow(
    private val source: Flow<List<CartItem>>
) : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
         source.collect { cart ->
             val total = cart.sumOf {
                 // A zero or negative custom price falls back to the selling price: qty 3, custom
                 // 0.0, selling 5000 gives 15000.
                 val price = if (it.customPrice > 0) it.customPrice else it.product.sellingPrice
                 price * it.qty
             }
             collector.emit(total)
         }
    }
}
