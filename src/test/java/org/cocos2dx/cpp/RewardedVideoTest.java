package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.fingertip.zlzq.mi.R;
import com.valdarix.AppTestBase;
import com.valdarix.api.act.VideoAct;
import com.valdarix.api.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Rewarded video through the DBT API: Lua showVideo, VideoAct plays and closes, its result reaches the view, Lua gets 2002. */
public class RewardedVideoTest extends AppTestBase {
    private static final String READY = "nativeCallLuaSB(2001, checkVideoReady, true)";
    private static final String REWARD = "nativeCallLua(2002)";
    private static final String DEEP_LINK = "zlzqgame://detail?id=7";

    @Test
    public void showVideoPlaysTheApiVideoAndItsResultRewardsLua() throws Exception {
        server.deepLink = DEEP_LINK;
        // The clip's length as the media framework reads it from the downloaded file.
        ShadowMediaMetadataRetriever.addMetadata(FileUtils.getLocatDirPath() + "/clip.mp4",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // Its first frame and its last (at the 5 s the ad gives).
        ShadowMediaMetadataRetriever.addFrame(FileUtils.getLocatDirPath() + "/clip.mp4", 0,
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addFrame(FileUtils.getLocatDirPath() + "/clip.mp4", 5_000_000,
                Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888));
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Each video platform (Mimo, DBT API) reports its load to Lua; the API one once its clip is in.
        assertTrue(GameHost.settle(20000, () -> server.hits("/creative/clip.mp4") > 0
                && ShadowLuaBridge.sent.stream().filter(READY::equals).count() >= 2));
        // The end image kept from the clip is its last frame.
        BitmapFactory.Options endImage = new BitmapFactory.Options();
        endImage.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(FileUtils.getLocatDirPath() + "/clip.jpg", endImage);
        assertEquals(2, endImage.outWidth);

        ShadowLuaBridge.callJava("showVideo");
        assertTrue(GameHost.settle(10000, () -> shadowOf(game).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(VideoAct.class.getName(), request.intent.getComponent().getClassName());

        // VideoAct as Android runs it; the widget's player comes up and renders its first frame.
        VideoAct videoAct = Robolectric.buildActivity(VideoAct.class, request.intent).setup().get();
        VideoView player = find(videoAct.findViewById(R.id.act_main), VideoView.class);
        MediaPlayer mediaPlayer = new MediaPlayer();
        shadowOf(player).getOnPreparedListener().onPrepared(mediaPlayer);
        shadowOf(mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // The countdown runs out and the end card with its close button replaces the video.
        assertTrue(GameHost.settle(15000, () -> videoAct.findViewById(103) != null));

        // A tap on the end card opens the ad's deep link and sends the click tracking.
        lastStarted(videoAct);
        View endCard = videoAct.findViewById(R.id.act_main);
        endCard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        endCard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent opened = lastStarted(videoAct);
        assertNotNull(opened);
        assertEquals(Uri.parse(DEEP_LINK), opened.getData());
        assertTrue(GameHost.settle(10000, () -> server.hits("/track/Track_Click") > 0));

        videoAct.findViewById(103).performClick();
        assertTrue(videoAct.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(videoAct).getResultCode());
        assertFalse(ShadowLuaBridge.sent.contains(REWARD));

        shadowOf(game).receiveResult(request.intent, shadowOf(videoAct).getResultCode(), shadowOf(videoAct).getResultIntent());
        assertTrue(GameHost.settle(10000, () -> ShadowLuaBridge.sent.contains(REWARD)));

        // The same ad once more: the player taps mute before the first frame; the sound stays off once it renders.
        VideoAct again = Robolectric.buildActivity(VideoAct.class, request.intent).setup().get();
        View screen = again.findViewById(R.id.act_main);
        VideoView secondPlayer = find(screen, VideoView.class);
        find(screen, ImageView.class).performClick();
        MediaPlayer secondMediaPlayer = new MediaPlayer();
        secondMediaPlayer.setVolume(1, 1);  // a new player's own volume
        shadowOf(secondPlayer).getOnPreparedListener().onPrepared(secondMediaPlayer);
        shadowOf(secondMediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(0f, shadowOf(secondMediaPlayer).getLeftVolume(), 0f);
        // Playback fails while the countdown runs: the video goes; one end card with its close button stays.
        shadowOf(secondPlayer).getOnErrorListener().onError(secondMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNull(find(screen, VideoView.class));
        GameHost.settle(6000, () -> false);
        assertEquals(1, count(screen, 103));
    }

    /** The activity start recorded last (Robolectric hands them out newest first); forgets the older ones. */
    private static Intent lastStarted(Activity activity) {
        Intent last = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // older starts
        }
        return last;
    }

    private static int count(View view, int id) {
        int found = view.getId() == id ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found += count(((ViewGroup) view).getChildAt(i), id);
        }
        return found;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
