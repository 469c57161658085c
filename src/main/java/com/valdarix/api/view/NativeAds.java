/*
 * Shows a native feed video ad on BaseView. doVideo starts the controller's load, builds a
 * VideoEvent tracker from the controller's bundle and reports RequestSuccess right away; the load
 * result only sets isLoad, which gates showView. showView copies the controller's fields, then
 * adds a muted, looping VideoView over the whole view and a duration label. A playback error
 * replaces these with an end card built from cached files. Clicks go to the tracker and report
 * ClickAPI. onPause and onResume keep the playback position in mSeekPosition. removeVideo, also
 * run by onDestroy, reports the close, sends the stop track and deletes the cached video after a
 * playback error. doVideo must run before any other method because they all use mVideoTrack or
 * mVideoController.
 */
package com.valdarix.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdarix.api.base.BaseView;
import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.common.DBTLogger;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.video.VideoController;
import com.valdarix.api.video.VideoEvent;
import com.valdarix.common.BaseActivityHelper;
import com.valdarix.common.ct.CtUrlHelper;

import java.io.File;
import java.util.Timer;

public class NativeAds extends BaseView {
    private static final String ADAPTERTYPE="feeds";
    private VideoController mVideoController;
    private android.widget.VideoView mWidgetVideoView;
    /**
     * Tracker built from getBundle in doVideo; it sends the "pbtk" and "stk" events and handles
     * click actions.
     */
    private VideoEvent mVideoTrack;
    private String mVideoPath;
    private int mVideoDura = 0;
    private String mTitle;
    private String mSubTitle;
    private String mCadEndFile;
    private String mIconFile;
    private int mUrlAtt = 0;
    private TextView mTimeText;
    private Timer mTimer;
    /**
     * Playback position saved in onPause. 0 means the video has not been paused at a later
     * position; onResume and the first-frame handler both test for it.
     */
    private int mSeekPosition = 0;
    /**
     * Starts at 15, but addTimerView overwrites it with the video duration before the label is
     * drawn.
     */
    private int mCountDowntime = 15;
    /**
     * Set by the controller's load callback; showView does nothing until this is true.
     */
    private boolean isLoad = false;
    private MediaPlayer mMediaPlayer;
    /**
     * Set on a playback error; it makes removeVideo delete the cached video file.
     */
    private boolean mPlayError = false;

    public NativeAds(Context ctx, int apiID, String appID, String locationID, DBTDelegate listener) {
        super(ctx, ADAPTERTYPE, apiID, appID, locationID, listener);
    }

    public void doVideo() {
        DBTLogger.LogD(this.positionType, "doVideo");
        initVideoController();
        initTrack();
        // Success is reported before load() finishes, so the request looks successful even if the
        // file later fails to load; showView relies on isLoad instead.
        setAdStatus(AdStatus.RequestSuccess);
    }

    private void initVideoController() {
        mVideoController = new VideoController(ctx);

        mVideoController.setVideoData(data);
        mVideoController.setVideoStateListener(new VideoController.VideoStateListener() {
            @Override
            public void LoadSuccess(Boolean bSuccess) {
                isLoad = bSuccess.booleanValue();
            }
        });
        mVideoController.load();
    }

    private void initTrack() {
        mVideoTrack = new VideoEvent(ctx);
        // The bundle is taken right after load() starts, so it holds whatever the controller has
        // at that moment.
        mVideoTrack.setBundle(getBundle());
    }

    /**
     * Same keys as the interstitial's VideoAct extras, plus icon, title, subtitle and text for
     * native display.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", mVideoController.getFilePath());
        bundle.putInt("videoDura", mVideoController.getVideoDura());
        bundle.putSerializable("videoPgtMap", mVideoController.getPgtMap());
        bundle.putSerializable("videoEvtMap", mVideoController.getEvtMap());
        bundle.putString("cadStart", mVideoController.getCadStartFile());
        bundle.putString("cadEnd", mVideoController.getCadEndFile());
        bundle.putString("dpUrl", mVideoController.getDeepLink());
        bundle.putInt("urlAtt", mVideoController.getUrlAtt());
        bundle.putString("urlAtu", mVideoController.getUrlAtu());
        bundle.putInt("clickPosType", mVideoController.getClickPosType());
        bundle.putSerializable("trackMap", mVideoController.getTrackMap());
        bundle.putString("positionType", positionType);
        bundle.putInt("apiId", mApiID);
        bundle.putString("dlpkg", mVideoController.getDlPkg());
        bundle.putInt("keep", mVideoController.getKeepTime());
        bundle.putString("icon", mVideoController.getIconFile());
        bundle.putString("title", mVideoController.getTitle());
        bundle.putString("subtitle", mVideoController.getSubhead());
        bundle.putString("text", mVideoController.getText());
        return bundle;
    }

    public void showView() {
        // When the load has not succeeded, only a log line is written: no views are added and the
        // base showView is not called.
        if (!isLoad) {
            DBTLogger.LogD(positionType, "showView false");
        } else {
            addData();
            addVideoView();
            addTimerView();
            super.showView();
        }
    }

    private void addData() {
        mVideoPath = mVideoController.getFilePath();
        mCadEndFile = mVideoController.getCadEndFile();

        mUrlAtt = mVideoController.getUrlAtt();
        mIconFile = mVideoController.getIconFile();
        mTitle = mVideoController.getTitle();
        mSubTitle = mVideoController.getSubhead();
        mVideoDura = mVideoController.getVideoDura();
    }

    private void addVideoView() {
        mWidgetVideoView = new android.widget.VideoView(ctx);
        // The black background hides the surface until the first frame renders; the info listener
        // clears it at that point.
        mWidgetVideoView.setBackgroundColor(Color.BLACK);
        mWidgetVideoView.setVideoPath(mVideoPath);
        mWidgetVideoView.setOnPreparedListener(mPreparedListener);
        mWidgetVideoView.setOnErrorListener(mOnErrorListener);
        mWidgetVideoView.setOnClickListener(mOnClickListener);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(mWidgetVideoView, params);
    }

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            DBTLogger.LogD(ADAPTERTYPE,"showView onPrepared");
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    DBTLogger.LogD(ADAPTERTYPE,"showView what : " + what);
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            // On the first rendered frame, keeps the player, sets it to loop and
                            // mutes it. The background is cleared only when mSeekPosition is 0, so
                            // after a resume from a later position it stays black.
                            mMediaPlayer = mp;
                            mMediaPlayer.setLooping(true);
                            mMediaPlayer.setVolume(0, 0);
                            DBTLogger.LogD(ADAPTERTYPE,"showView mSeekPosition : " + mSeekPosition);
                            if (mSeekPosition == 0) {
                                mWidgetVideoView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                    }
                    // Returns true for every info event, including those not handled in the
                    // switch.
                    return true;
                }
            });
            mWidgetVideoView.start();
            mVideoTrack.doVideoEvtTrack("pbtk");
        }
    };

    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            DBTLogger.LogD(ADAPTERTYPE, "showView onError");
            // Flags the error so removeVideo deletes the file, then shows the end card. Returning
            // true marks the error as handled, so VideoView skips its own error handling and
            // completion callback.
            mPlayError = true;
            showCadView();
            return true;
        }
    };
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mVideoTrack.onClickAction(ctx, null);
            setAdStatus(AdStatus.ClickAPI);
        }
    };

    /**
     * The label shows the duration once, placed with fixed pixel margins at the top left.
     */
    private void addTimerView() {
        mCountDowntime = mVideoDura;
        mTimeText = new TextView(ctx);
        mTimeText.setText(Integer.toString(mCountDowntime));
        mTimeText.setTextSize(16f);
        RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        text_params.setMargins(40, 30, 0, 0);
        addView(mTimeText, text_params);
    }

    /**
     * Same action as tapping the video, for callers that handle the click themselves.
     */
    public void click() {
        mVideoTrack.onClickAction(ctx, null);
        setAdStatus(AdStatus.ClickAPI);
    }

    /**
     * Builds the end card: a white root with a centered gray square (id 1000) 90% of the screen
     * width on each side. The subtitle and icon are stacked above it by bottom margins of 10dp and
     * 80dp, the title sits beside the icon, and the action button is placed below the square.
     */
    private void showCadView() {
        DBTLogger.LogD(ADAPTERTYPE, "showCadView mSubTitle ： " + mSubTitle + " mTitle ： " + mTitle + " mUrlAtt ： " + mUrlAtt + " mIconFile ： " + mIconFile);
        rootView.setBackgroundColor(Color.WHITE);

        int width = BaseActivityHelper.getScreenWidth(ctx);
        RelativeLayout endCardLayout = new RelativeLayout(ctx);
        endCardLayout.setId(1000);
        endCardLayout.setBackgroundColor(Color.GRAY);
        RelativeLayout.LayoutParams endcard_params = new RelativeLayout.LayoutParams(
                (int) (width * 0.9), (int) (width * 0.9));
        endcard_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rootView.addView(endCardLayout, endcard_params);

        ImageView imageView = new ImageView(ctx);
        // The image is scaled to the full screen width although the square is 90% of it;
        // FILL_PARENT params size the ImageView to the square.
        imageView.setImageBitmap(getImgByPath(mCadEndFile, width));
        RelativeLayout.LayoutParams imageView_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        endCardLayout.addView(imageView, imageView_params);

        TextView tv_txt = new TextView(ctx);
        tv_txt.setId(1002);
        tv_txt.setText(mSubTitle);
        tv_txt.setTextSize(16f);
        tv_txt.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams params_txt = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_txt.addRule(RelativeLayout.ABOVE, endCardLayout.getId());
        params_txt.setMargins((int) (width * 0.05), 0, 0, RequestUtil.changeDensity(ctx, 10));
        rootView.addView(tv_txt, params_txt);

        ImageView iconView = new ImageView(ctx);
        iconView.setId(1003);
        iconView.setImageBitmap(getImgByPath(mIconFile, RequestUtil.changeDensity(ctx, 100)));
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.ABOVE, endCardLayout.getId());
        iconParams.setMargins((int) (width * 0.05), 0, 0, RequestUtil.changeDensity(ctx, 80));
        rootView.addView(iconView, iconParams);

        TextView tv_title = new TextView(ctx);
        tv_title.setId(1004);
        tv_title.setText(mTitle);
        tv_title.setTextSize(24f);
        tv_title.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams params_title = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_title.addRule(RelativeLayout.ABOVE, endCardLayout.getId());
        // Without an icon file the title is centered above the card; otherwise it sits right of
        // the icon, aligned to its top.
        if (TextUtils.isEmpty(mIconFile)) {
            params_title.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params_title.setMargins(0, 0, 0, RequestUtil.changeDensity(ctx, 80));
        } else {
            params_title.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            params_title.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
            params_title.setMargins(RequestUtil.changeDensity(ctx, 10), 0, 0, RequestUtil.changeDensity(ctx, 80));
        }
        rootView.addView(tv_title, params_title);

        // The button drawable is looked up by name; the download action type swaps in the install
        // drawable.
        int id = CtUrlHelper.getIdByName("drawable", "btn_action");
        if (mUrlAtt == Constant.DBTActionType.DOWNLOAD) {
            id = CtUrlHelper.getIdByName("drawable", "install_bn_normal_bg_img");
        }
        ImageView actionButton = new ImageView(ctx);
        actionButton.setBackgroundDrawable(getResources().getDrawable(id));
        RelativeLayout.LayoutParams params_button = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_button.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params_button.addRule(RelativeLayout.BELOW, endCardLayout.getId());
        params_button.setMargins(0, RequestUtil.changeDensity(ctx, 80), 0, 0);
        rootView.addView(actionButton, params_button);
    }

    private Bitmap getImgByPath(String pathName, int scaleWidth) {
        Bitmap subBitmap = null;
        // Files are looked up under FileUtils.getLocatDirPath(); a missing file yields null, which
        // leaves the ImageView empty.
        String imagePath = FileUtils.getLocatDirPath() + File.separator + pathName;
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            subBitmap = BitmapFactory.decodeFile(imageFile.getPath());
            subBitmap = resizeSubImage(subBitmap, scaleWidth);
        }
        return subBitmap;
    }

    private Bitmap resizeSubImage(Bitmap subBitmap, int scaleWidth) {
        if (subBitmap != null) {
            int srcWidth = subBitmap.getWidth();
            int srcHeight = subBitmap.getHeight();
            DBTLogger.LogD(ADAPTERTYPE, "resizeSubImage scaleWidth : " + scaleWidth);
            DBTLogger.LogD(ADAPTERTYPE, "resizeSubImage width : " + srcWidth + " height : " + srcHeight);
            // One factor from the width is used for both axes, keeping the aspect ratio. Example:
            // scaling a 540x300 image to 1080 gives 2.0 and a 1080x600 result.
            float scaleWidthF = ((float) scaleWidth) / srcWidth;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidthF, scaleWidthF);

            subBitmap = Bitmap.createBitmap(subBitmap, 0, 0, srcWidth,
                    srcHeight, matrix, true);
            DBTLogger.LogD(ADAPTERTYPE, "resizeSubImage getWidth : " + subBitmap.getWidth() + " getHeight : " + subBitmap.getHeight());
        }
        return subBitmap;
    }

    /**
     * Reports CloseAPI and sends the "stk" track every time. The cached video is deleted only
     * after a playback error, so a file that played is kept.
     */
    public void removeVideo() {
        setAdStatus(AdStatus.CloseAPI);
        mVideoTrack.doVideoEvtTrack("stk");
        if (mPlayError && mVideoPath != null) {
            File videoPath = new File(mVideoPath);
            VideoController.deleteFile(videoPath);
        }
    }

    public void onResume() {
        DBTLogger.LogD(positionType, "onResume");
        // Restarts only after a pause that saved a nonzero position; a pause at position 0 is not
        // resumed here.
        if (mWidgetVideoView != null && mSeekPosition != 0 && !mWidgetVideoView.isPlaying()) {
            mWidgetVideoView.seekTo(mSeekPosition);
            mWidgetVideoView.start();
        }
    }

    public void onPause() {
        DBTLogger.LogD(positionType, "onPause");
        if (mWidgetVideoView != null && mWidgetVideoView.isPlaying()) {
            mWidgetVideoView.pause();
            // Pauses first and then saves the position that onResume seeks back to.
            mSeekPosition = mWidgetVideoView.getCurrentPosition();
        }
    }

    public void onDestroy() {
        DBTLogger.LogD(this.positionType, "销毁广告:onDestroy");
        // Destroying the view goes through removeVideo, so destruction also reports the close and
        // sends the stop track.
        removeVideo();
    }
}
