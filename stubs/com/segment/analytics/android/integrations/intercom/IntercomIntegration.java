// Stand-in for Segment's Intercom integration (com.segment.analytics.android.integrations:intercom):
// the factory that Segment's real Integration.Factory contract asks for when its settings name
// "Intercom". With no Intercom service here, the integration takes the events and logs them through
// Segment's logger.
package com.segment.analytics.android.integrations.intercom;

import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.segment.analytics.integrations.IdentifyPayload;
import com.segment.analytics.integrations.Integration;
import com.segment.analytics.integrations.Logger;
import com.segment.analytics.integrations.ScreenPayload;
import com.segment.analytics.integrations.TrackPayload;

public class IntercomIntegration extends Integration<Void> {

    public static final Factory FACTORY = new Factory() {
        @Override
        public Integration<?> create(ValueMap settings, Analytics analytics) {
            return new IntercomIntegration(analytics.logger(key()));
        }

        @Override
        public String key() {
            return "Intercom";
        }
    };

    private final Logger logger;

    private IntercomIntegration(Logger logger) {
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
