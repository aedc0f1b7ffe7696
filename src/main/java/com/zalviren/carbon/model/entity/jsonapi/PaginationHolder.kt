/*
 * Pairs paged data with optional meta and links; @JvmOverloads gives Java shorter constructors.
 */
package com.zalviren.carbon.model.entity.jsonapi

class PaginationHolder<T> @JvmOverloads constructor(
    var paginatedData: T?,
    var metaJsonApi: MetaJsonApi? = null,
    var linkJsonApi: LinkJsonApi? = null
)
