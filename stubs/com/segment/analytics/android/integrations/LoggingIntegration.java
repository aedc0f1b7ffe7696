// Shared body of the Segment integration stand-ins (Amplitude, Intercom): with no service behind
// them, the integration takes the events that Segment hands it and logs them through Segment's logger.
package com.segment.analytics.android.integrations;

import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.segment.analytics.integrations.IdentifyPayload;
import com.segment.analytics.integrations.Integration;
import com.segment.analytics.integrations.Logger;
import com.segment.analytics.integrations.ScreenPayload;
import com.segment.analytics.integrations.TrackPayload;

public class LoggingIntegration extends Integration<Void> {

    public static Factory factory(final String key) {
        return new Factory() {
            @Override
            public Integration<?> create(ValueMap settings, Analytics analytics) {
                // The settings Segment passes, which the real integrations read for their keys and
                // options, are ignored here.
                return new LoggingIntegration(analytics.logger(key));
            }

            @Override
            public String key() {
                return key;
            }
        };
    }

    private final Logger logger;

    private LoggingIntegration(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void identify(IdentifyPayload identify) {
        logger.verbose("identify %s", identify.userId());
    }

    @Override
    public void track(TrackPayload track) {
        logger.verbose("track %s %s", track.event(), track.properties());
    }

    @Override
    public void screen(ScreenPayload screen) {
        logger.verbose("screen %s", screen.name());
    }

    @Override
    public void reset() {
        logger.verbose("reset");
    }
}
