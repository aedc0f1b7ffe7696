// Stand-in for the Amazon IVS player SDK's ViewUtil: sizes the video view to the video's aspect
// ratio inside its parent.
package com.amazonaws.ivs.player;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtil {

    private ViewUtil() {
    }

    public static void setLayoutParams(SurfaceView view, int videoWidth, int videoHeight) {
        View parent = (View) view.getParent();
        if (parent == null || videoWidth <= 0 || videoHeight <= 0 || parent.getWidth() == 0 || parent.getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) parent.getWidth() / videoWidth, (float) parent.getHeight() / videoHeight);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = Math.round(videoWidth * scale);
        params.height = Math.round(videoHeight * scale);
        view.setLayoutParams(params);
    }
}
