/*
 * Moshi maps the total_count and total_pages JSON keys onto these nullable counters.
 */
package com.zalviren.carbon.model.entity.jsonapi

import com.squareup.moshi.Json

class PaginationJsonApi {

    @Json(name = "total_count")
    var totalCount: Long? = null

    @Json(name = "total_pages")
    var totalPages: Int? = null
}
