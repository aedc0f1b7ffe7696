package com.zalviren.carbon.provider.manager.segment

/**
 * Joins the parts of an action key with ".", e.g. "event.map.view".
 */
class ActionKeyBuilder {

    private val parts = ArrayList<String>()

    fun addPart(part: String): ActionKeyBuilder {
        parts.add(part)
        return this
    }

    fun build(): String = parts.joinToString(".")
}
