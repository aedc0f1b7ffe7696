// Stand-in for Segment's Amplitude integration (com.segment.analytics.android.integrations:amplitude): the
// factory that Segment asks for when its settings name "Amplitude"; see LoggingIntegration.
package com.segment.analytics.android.integrations.amplitude;

import com.segment.analytics.android.integrations.LoggingIntegration;
import com.segment.analytics.integrations.Integration;

public final class AmplitudeIntegration {

    public static final Integration.Factory FACTORY = LoggingIntegration.factory("Amplitude");

    private AmplitudeIntegration() {
    }
}
