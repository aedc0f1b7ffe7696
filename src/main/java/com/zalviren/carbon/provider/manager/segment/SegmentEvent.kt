package com.zalviren.carbon.provider.manager.segment

import com.drarerex.frame.provider.manager.telemetry.TelemetryEvent

/**
 * One Segment event: its action key, its name, and what goes with it.
 */
class SegmentEvent(val actionKey: String, val eventName: String) : TelemetryEvent() {

    var properties: Map<String, Any?>? = null
    var category: String? = null
    var integrations: Map<String, Any>? = null
    var contexts: Map<String, Any>? = null

    val key: String
        get() = eventName

    override fun toString(): String = "SegmentEvent(actionKey=$actionKey, eventName=$eventName, properties=$properties)"
}
