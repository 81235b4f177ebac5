// Stand-in for StartApp's VideoListener (rewarded video completion).
package com.startapp.android.publish.adsCommon;

public interface VideoListener {
    void onVideoCompleted();
}
