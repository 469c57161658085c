/*
 * Video wrapper over the DbtAdSdkManager singleton. The constructor sets up video and then sets
 * the listener, the readiness check and showing forward directly, and activity results pass
 * through for the manager to handle.
 */
package com.valdarix.ad;

import android.content.Context;
import android.content.Intent;

import com.valdarix.ad.listener.DbtVideoListener;
import com.valdarix.ad.manager.DbtAdSdkManager;

public class DbtVideoAd {
	
    public DbtVideoAd() {
        
    }
	
    public DbtVideoAd(Context mActivity , DbtVideoListener dbtVideoListener) {
        DbtAdSdkManager.getInstance().initVideo(mActivity);
        DbtAdSdkManager.getInstance().setVideoListener(dbtVideoListener);
    }
	
    public boolean isVideoReady() {
    	return DbtAdSdkManager.getInstance().isVideoReady();
    }
    
    public void showVideo() {
    	DbtAdSdkManager.getInstance().showVideo();
    }
    
    public void destroy() {
        // Unlike the other wrappers, this makes no teardown call and only clears the listener on
        // the shared manager.
        DbtAdSdkManager.getInstance().setVideoListener(null);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DbtAdSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
