/*
 * Callbacks a video adapter uses to report its load outcome and playback (start, completion,
 * reward, close). DAUVideoController implements it and passes itself to each adapter's
 * constructor.
 */
package com.valdarix.jh.listenser;

import com.valdarix.jh.adapters.DAUVideoAdapter;

public interface DAUVideoCoreListener {
    public void onVideoAdClosed(DAUVideoAdapter adapter);
    public void onVideoStarted(DAUVideoAdapter adapter);
    public void onVideoCompleted(DAUVideoAdapter adapter);
    public void onVideoRewarded(DAUVideoAdapter adapter, String item);
    public void onVideoAdLoaded(DAUVideoAdapter adapter);
    public void onVideoAdFailedToLoad(DAUVideoAdapter adapter, String error);
}
