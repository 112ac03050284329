package com.renvavio.pos.data.api

/**
 * Answer of getSaleInvoiceDetail; nothing in the app reads its fields yet.
 */
class SaleInvoiceDetailResponse
