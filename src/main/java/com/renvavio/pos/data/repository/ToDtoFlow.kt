/*
 * Lifts per-item entity-to-DTO conversion onto a Flow by re-mapping each emitted list through
 * toDto.
 */
package com.renvavio.pos.data.repository

import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.local.ProductEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun PosRepository.toDtoFlow(source: Flow<List<ProductEntity>>): Flow<List<ProductDto>> =
    source.map { entities -> entities.map { toDto(it) } }
