package com.renvavio.pos.data.api

/**
 * Element of ResetDatabaseResultDto.logs; nothing in the app reads its fields yet.
 */
class ResetLogItemDto
