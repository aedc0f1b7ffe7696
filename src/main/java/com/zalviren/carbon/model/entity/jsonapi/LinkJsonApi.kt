/*
 * Plain mutable holder for a raw links buffer and five optional link strings.
 */
package com.zalviren.carbon.model.entity.jsonapi

import moe.banana.jsonapi2.JsonBuffer

class LinkJsonApi {
    var links: JsonBuffer<*>? = null
    var first: String? = null
    var last: String? = null
    var prev: String? = null
    var next: String? = null
    var self: String? = null
}
