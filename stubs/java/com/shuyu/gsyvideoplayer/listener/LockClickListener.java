// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), written from the app's calls.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

/** Told when the full-screen lock button is tapped; lock is the new state. */
public interface LockClickListener {
    void onClick(View view, boolean lock);
}
