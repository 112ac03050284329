package com.renvavio.pos.data.api

/**
 * Element of the dashboard's list of the same name; nothing in the app reads its fields yet.
 */
class DashboardStockWarningItem
