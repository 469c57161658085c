// Stand-in for the device's SoundPool (the host decodes no sound): a Robolectric shadow whose loads from an asset
// descriptor complete on the main looper, as the platform's do.
package org.cocos2dx.lib;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

/** ShadowSoundPool with loads from an asset descriptor, completed on the main looper as the platform does. */
@Implements(SoundPool.class)
public class ShadowAssetSoundPool extends ShadowSoundPool {
    /**
     * Always status 0; a real SoundPool reports its decoding result.
     */
    @RealObject private SoundPool pool;
    private SoundPool.OnLoadCompleteListener onLoaded;

    @Implementation
    @Override
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        super.setOnLoadCompleteListener(listener);
        onLoaded = listener;
    }

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        int id = load("asset@" + afd.getStartOffset(), priority);
        new Handler(Looper.getMainLooper()).post(() -> onLoaded.onLoadComplete(pool, id, 0));
        return id;
    }
}
