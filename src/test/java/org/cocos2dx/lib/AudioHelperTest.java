package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioHelperTest.ShadowAssetSoundPool.class)
public class AudioHelperTest {

    /** ShadowSoundPool with loads from an asset descriptor, completed on the main looper as the platform does. */
    @Implements(SoundPool.class)
    public static class ShadowAssetSoundPool extends ShadowSoundPool {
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

    /** The engine's audio statics on the bundled assets/Sounds files, once AppActivity has set the players up. */
    @Test
    public void musicAndSoundEffectsPlayFromBundledAssets() throws Exception {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Robolectric.buildActivity(AppActivity.class).setup();

        // Music: play right after load starts the track (looping); pause, resume, stop.
        AudioHelper.loadMusic("bgm.wav");
        assertEquals(State.PREPARED, shadowOf(players.get(players.size() - 1)).getState());
        AudioHelper.playMusic("bgm.wav");
        MediaPlayer music = players.get(players.size() - 1);
        assertEquals(State.STARTED, shadowOf(music).getState());
        assertTrue(music.isLooping());
        AudioHelper.pauseMusic();
        assertEquals(State.PAUSED, shadowOf(music).getState());
        AudioHelper.resumeMusic();
        assertEquals(State.STARTED, shadowOf(music).getState());
        AudioHelper.stopMusic();
        assertEquals(State.STOPPED, shadowOf(music).getState());

        // Sound effects: a comma-separated list loads; finished only once every load completed.
        AudioHelper.loadSoundListStr("click.wav,bgm.wav");
        assertFalse(AudioHelper.isAllSoundLoadFinish());
        assertTrue(GameHost.settle(5000, AudioHelper::isAllSoundLoadFinish));
        assertTrue(AudioHelper.playSound("click.wav", 1, 0, 50) > 0);
    }
}
