/*
 * Mutable holder pairing a raw meta buffer with optional error fields and pagination.
 */
package com.zalviren.carbon.model.entity.jsonapi

import moe.banana.jsonapi2.JsonBuffer

class MetaJsonApi {
    var meta: JsonBuffer<*>? = null
    var title: String? = null
    var detail: String? = null
    var status: Int? = null
    var code: String? = null
    var pagination: PaginationJsonApi? = null
}
