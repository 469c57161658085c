/*
 * App-facing video events, which DAUVideoController relays from adapter callbacks, passing the
 * reward item string unchanged.
 */
package com.valdarix.jh.listenser;

public interface DAUVideoListener {
    public void onVideoAdLoaded();
    public void onVideoAdFailedToLoad(String error);
    public void onVideoAdClosed();
    public void onVideoStarted();
    public void onVideoCompleted();
    public void onVideoRewarded(String item);
}
