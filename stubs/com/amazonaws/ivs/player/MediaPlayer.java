// Stand-in for the Amazon IVS player SDK: the player, with no media. load(uri) takes a stream
// URI and goes READY, play() goes BUFFERING then PLAYING, pause() goes IDLE; each change reaches
// the listeners on the main thread. It has no renditions, cues or video size to report.
package com.amazonaws.ivs.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaPlayer implements Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private State state = State.IDLE;
    private Uri source;
    private Surface surface;
    private Quality autoMaxQuality;
    private boolean released;

    /**
     * The context is ignored here.
     */
    public MediaPlayer(Context context) {
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void load(Uri uri) {
        if (released) {
            return;
        }
        String scheme = uri == null ? null : uri.getScheme();
        if (scheme == null || uri.getHost() == null && !"file".equals(scheme)) {
            source = null;
            PlayerException exception = new PlayerException(ErrorType.ERROR_INVALID_PARAMETER, "Invalid source: " + uri);
            handler.post(() -> {
                for (Listener listener : listeners) {
                    listener.onError(exception);
                }
            });
            return;
        }
        source = uri;
        moveTo(State.READY);
    }

    @Override
    public void play() {
        if (!released && source != null && state != State.PLAYING) {
            moveTo(State.BUFFERING);
            moveTo(State.PLAYING);
        }
    }

    @Override
    public void pause() {
        if (!released && source != null && state != State.IDLE) {
            moveTo(State.IDLE);
        }
    }

    @Override
    public void release() {
        released = true;
        source = null;
        surface = null;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setSurface(Surface surface) {
        // The surface is only kept; this stub draws no video to it, while the IVS player renders
        // the stream onto it.
        this.surface = surface;
    }

    @Override
    public Set<Quality> getQualities() {
        // Always empty here; the IVS player returns the loaded stream's renditions.
        return Collections.emptySet();
    }

    @Override
    public void setAutoMaxQuality(Quality quality) {
        autoMaxQuality = quality;
    }

    private void moveTo(State next) {
        state = next;
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onStateChanged(next);
            }
        });
    }
}
