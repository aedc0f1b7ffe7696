// Stand-in for Segment's Intercom integration (com.segment.analytics.android.integrations:intercom): the
// factory that Segment asks for when its settings name "Intercom"; see LoggingIntegration.
package com.segment.analytics.android.integrations.intercom;

import com.segment.analytics.android.integrations.LoggingIntegration;
import com.segment.analytics.integrations.Integration;

public final class IntercomIntegration {

    public static final Integration.Factory FACTORY = LoggingIntegration.factory("Intercom");

    private IntercomIntegration() {
    }
}
