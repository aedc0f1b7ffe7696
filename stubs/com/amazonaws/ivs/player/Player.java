// Stand-in for the Amazon IVS player SDK: the player contract, its listener and states.
package com.amazonaws.ivs.player;

import android.net.Uri;
import android.view.Surface;

import java.util.Set;

public interface Player {

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void load(Uri uri);

    void play();

    void pause();

    void release();

    void setSurface(Surface surface);

    Set<Quality> getQualities();

    void setAutoMaxQuality(Quality quality);

    enum State {
        IDLE, READY, BUFFERING, PLAYING, ENDED
    }

    abstract class Listener {

        public void onAnalyticsEvent(String name, String properties) {
        }

        public abstract void onCue(Cue cue);

        public abstract void onDurationChanged(long duration);

        public abstract void onError(PlayerException exception);

        public abstract void onQualityChanged(Quality quality);

        public abstract void onRebuffering();

        public abstract void onSeekCompleted(long position);

        public abstract void onStateChanged(State state);

        public abstract void onVideoSizeChanged(int width, int height);
    }
}
