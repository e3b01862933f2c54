// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (unity-classes.jar, not in any registry).
// A plain view holder: it gives its host a view and takes the lifecycle calls, without running any engine.
package com.unity3d.player;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    /** True while the (absent) engine would be paused; read by tests through reflection. */
    private boolean paused = true;

    public UnityPlayer(Context context) {
        super(context);
    }

    public View getView() {
        return this;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void quit() {
        paused = true;
        removeAllViews();
    }

    public void lowMemory() {
    }
}
