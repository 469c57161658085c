/*
 * Plays a locally stored video ad full screen, then replaces it with an end card whose close
 * button returns a result to the caller. onCreate reads the launch extras, builds the tracker,
 * inflates the root layout and adds the video, countdown and mute views, in that order, because
 * later steps read fields set by earlier ones. Once the first frame renders, a one-second timer
 * counts down. The timer can reveal a skip button and, at zero, stops the video and builds the end
 * card. Skip and playback errors end the video the same way. A null mWidgetVideoView marks the
 * end-card phase for touch handling, pause and resume.
 */
package com.valdarix.api.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.common.DBTLogger;
import com.valdarix.api.utils.Position;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.video.VideoController;
import com.valdarix.api.video.VideoEvent;
import com.valdarix.common.BaseActivityHelper;
import com.valdarix.common.ct.CtUrlHelper;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoAct extends Activity{
	
	/**
	 * Replaced by the "positionType" extra in initBundle. It serves as the log tag and is returned
	 * as "position_type" in the result intent.
	 */
	private String ADAPTERTYPE = "video";
	/**
	 * Stays null until the first frame renders, so the mute toggle and volume restore must check
	 * it.
	 */
	private MediaPlayer mMediaPlayer;
	private VideoView mWidgetVideoView;
	private String mVideoPath;
	private boolean mPlayError;
	/**
	 * Position saved on pause. A nonzero value tells onResume and the first-frame handler that
	 * playback is resuming rather than starting.
	 */
	private int mSeekPosition = 0;
	private VideoEvent mVideoTrack;
	private String mCadStartFile;
	private String mCadEndFile;
	private int mClickPosType;		// 点击区域, 0 广告位区域， 1 全屏
	private int mUrlAtt;
	private int mApiID;
	private RelativeLayout rootView;
	private boolean mMoreEndCar;
	private TextView mTimeText;
	/**
	 * Seconds left on the countdown. addTimerView resets it to mVideoDura, so the initial 15 is
	 * never shown.
	 */
	private int mCountDowntime = 15;
	/**
	 * Bundle.getInt returns 0 for an absent key, so initBundle replaces this 5 with 0 when the
	 * "keep" extra is missing.
	 */
	private int mKeep = 5;		//出现关闭的时长
	private Button mSkipView;
	private ImageView mMuteView;
	private Drawable mDrawableMute;
	private Drawable mDrawableUnmute;
	private Timer mTimer;
	private int mVideoDura;
	private String mIconFile;
	private String mTitle;
	private String mSubTitle;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBundle();
		initTrack();
		initLayout();
		initView();
	}
	
	/**
	 * Copies the launch extras into fields. Every later init step and the end card read these
	 * fields, so this must run first.
	 */
	private void initBundle(){
		Bundle bundle = getIntent().getExtras();
		ADAPTERTYPE = bundle.getString("positionType");
		mVideoPath = bundle.getString("videoPath");
		mCadStartFile = bundle.getString("cadStart");
		mCadEndFile = bundle.getString("cadEnd");
		mClickPosType = bundle.getInt("clickPosType");
		mUrlAtt = bundle.getInt("urlAtt");
		mApiID = bundle.getInt("apiId");
		mVideoDura = bundle.getInt("videoDura");
		mKeep = bundle.getInt("keep");
		mIconFile = bundle.getString("icon");
		mTitle = bundle.getString("title");
		mSubTitle = bundle.getString("subtitle");
	}
	
	/**
	 * The tracker receives the same extras bundle and uses it for the event and click reports sent
	 * throughout the activity.
	 */
	private void initTrack(){
		mVideoTrack = new VideoEvent(this);
		mVideoTrack.setBundle(getIntent().getExtras());
	}
	
	private void initLayout(){
		// Layout and view ids are looked up by resource name at runtime rather than through
		// generated R constants.
		setContentView(CtUrlHelper.getIdByName("layout", "video_act_main"));
		rootView = (RelativeLayout)findViewById(CtUrlHelper.getIdByName("id", "act_main"));
		
		// The root listener decides per phase whether a touch becomes a click report; see
		// onTouchListener.
		rootView.setOnTouchListener(onTouchListener);
	}
	
	private void initView(){
    	this.addVideoView();
    	this.addTimerView();
    	this.addMuteView();
	}
	
	private void addVideoView(){
    	/*
    	 * Set the path for variable video
    	 */
    	mWidgetVideoView = new VideoView(this);
    	// The black background covers the video area until the first frame renders, when the info
    	// listener clears it.
    	mWidgetVideoView.setBackgroundColor(Color.BLACK);
    	mWidgetVideoView.setVideoPath(mVideoPath);
    	mWidgetVideoView.setOnPreparedListener(mPreparedListener);
    	mWidgetVideoView.setOnErrorListener(mOnErrorListener);
    	
    	
    	// Video fills the root and is added first, so the countdown and mute views added
    	// afterwards sit on top of it.
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
    	params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    	rootView.addView(mWidgetVideoView, params);
	}
	
	/**
	 * 添加视频倒计时
	 */
	private void addTimerView(){
		
		// The countdown starts from the ad's declared duration in seconds, e.g. a "videoDura" of
		// 15 shows 15, then 14 one second after the first frame.
		mCountDowntime = mVideoDura;
		mTimeText = new TextView(this);
		mTimeText.setText(Integer.toString(mCountDowntime));
		mTimeText.setTextSize(16);
		mTimeText.setTextColor(Color.WHITE);	
		
		RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Top-left corner, 40 px in and 30 px down (raw pixels, not dp).
		text_params.setMargins(40, 30, 0, 0);
		rootView.addView(mTimeText, text_params);
	}
	
	/** 添加静音键 */
	private void addMuteView(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.setMargins(40, 0,  0, 30);
		// The two drawables are kept in fields because the toggle and the volume restore compare
		// backgrounds by identity against them.
		mDrawableMute = getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "ic_video_mute"));
		mDrawableUnmute = getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "ic_video_unmute"));
		
		mMuteView = new ImageView(this);
		mMuteView.setBackgroundDrawable(mDrawableMute);
		mMuteView.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The drawable shown is the state toggle. The mute icon means sound is on, so
				// clicking it silences and swaps to the unmute icon. Before the first frame there is
				// no player yet; it takes the icon's state when it is kept.
				if (v.getBackground() == mDrawableMute) {
					v.setBackgroundDrawable(mDrawableUnmute);
					if (mMediaPlayer != null)
						mMediaPlayer.setVolume(0, 0);
					mVideoTrack.doVideoEvtTrack("mtk");
				}else{
					v.setBackgroundDrawable(mDrawableMute);
					if (mMediaPlayer != null)
						mMediaPlayer.setVolume(1, 1);
					mVideoTrack.doVideoEvtTrack("umtk");
				}
			}
		});
		// With api id 25 the mute button is built but never added to the layout, so sound stays at
		// the player default.
		if(mApiID != 25){
			rootView.addView(mMuteView, params);
		}
	}
	
	/**
	 * Each call creates a new Timer; onPause cancels it, and onResume and the first-frame handler
	 * start it again, so only one runs at a time. Ticks start after 1 s and repeat every 1 s on a
	 * background thread.
	 */
	private void startTimer(){
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Skips the tick once the activity is finishing, so no UI update is posted after
				// close.
				if(!isFinishing()){
					// Views may only be changed on the UI thread, so the decrement and every check
					// happen there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mCountDowntime--;
							String countDowntime = String.valueOf(mCountDowntime);
							mTimeText.setText(countDowntime);
							mVideoTrack.doVideoTimeTrack(countDowntime);
							// At zero the ad ends: report, tear down the video, show the end card.
							// stopVideo cancels this timer, so no later tick runs.
							if (mCountDowntime == 0){
								doTrackClose();
								stopVideo();
								showCadView();
								
							}else if (mCountDowntime == mVideoDura - mKeep){
								showSkipBtn();
							}
						}
					});
					
				}
		 	}},1000,1000);
	}
	
	private void cancelTimer(){
		if (mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Called once on each way out of the video: countdown end, skip, or error. The end-of-play
	 * event is sent only when the countdown actually reached zero.
	 */
	private void doTrackClose(){
		if (mCountDowntime == 0) {
			mVideoTrack.doVideoEvtTrack("petk");
		}
		// Reports the seconds remaining and also overwrites mVideoDura with that value.
		mVideoTrack.doVideoEvtTrack("pbktk", mVideoDura = mCountDowntime);
	}
	
	private void stopVideo(){
		// The timer is cancelled but not nulled here, unlike in cancelTimer.
		if (mTimer != null){
			mTimer.cancel();
		}
		
		if (mTimeText != null){
			mTimeText.setVisibility(View.GONE);
		}
		
		if (mWidgetVideoView != null) {
			mWidgetVideoView.stopPlayback();
			mWidgetVideoView.setVisibility(View.GONE);
			// Nulling the video view switches the activity into the end-card phase: onTouch,
			// onResume and onPause all test it for null.
			rootView.removeView(mWidgetVideoView);
			mWidgetVideoView = null;
		}
	}
	
	private void showCadView(){
		
		// Builds the end card on the same root: the close button, a square card image, and the
		// subtitle, icon and title above it, with an action button below.
		DBTLogger.LogD(ADAPTERTYPE, "showCadView mSubTitle ： " + mSubTitle + " mTitle ： " + mTitle + " mUrlAtt ： " + mUrlAtt + " mIconFile ： " + mIconFile);
		if (mSkipView != null)
			rootView.removeView(mSkipView);
		if (mMuteView != null)
			rootView.removeView(mMuteView);
		
		addCloseButton(rootView);
		
		// The show event is sent only for api id 23, or for api id 22 when the action is not a
		// download.
		if (mApiID == 23 || (mApiID == 22 && mUrlAtt != Constant.DBTActionType.DOWNLOAD)) {
			DBTLogger.LogD(ADAPTERTYPE, "showCadView track show");
			mVideoTrack.doVideoShowTrack("Track_Show", null);
		}
		
		// 背景白色
		rootView.setBackgroundColor(Color.WHITE);
		
		int width = BaseActivityHelper.getScreenWidth(this);
		// add end card
		RelativeLayout endCardLayout = new RelativeLayout(this);
		// Fixed id so the text, icon and action button can be placed ABOVE or BELOW the card with
		// RelativeLayout rules.
		endCardLayout.setId(1000);
		endCardLayout.setBackgroundColor(0xff888888);
		
		// Square card 90% of screen width, centered. On a 1080 px wide screen it is 972 px per
		// side, leaving a 54 px gutter on each side.
		RelativeLayout.LayoutParams endcard_params = new RelativeLayout.LayoutParams((int)(width * 0.9), (int)(width * 0.9));
		endcard_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rootView.addView(endCardLayout, endcard_params);

		
		ImageView imageView = new ImageView(this);
		// Scaled to the full screen width with aspect kept. A null result (missing file) leaves
		// the ImageView empty.
		Bitmap btm = getImgByPath(mCadEndFile, width);
		imageView.setImageBitmap(btm);
		RelativeLayout.LayoutParams imageView_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		endCardLayout.addView(imageView, imageView_params);
		
		TextView tv_txt = new TextView(this);
		tv_txt.setId(1002);
		tv_txt.setText(mSubTitle);
		tv_txt.setTextSize(16);
		tv_txt.setTextColor(0xff000000);
		
		RelativeLayout.LayoutParams params_txt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_txt.addRule(RelativeLayout.ABOVE, endCardLayout.getId());
		// A left margin of 5% of the width lines the subtitle up with the card's left edge, e.g.
		// 54 px on a 1080 px screen.
		params_txt.setMargins((int)(width * 0.05), 0, 0, RequestUtil.changeDensity(this, 10));
		rootView.addView(tv_txt, params_txt);
		
		int iconWidth = RequestUtil.changeDensity(this, 100);
		ImageView iconView = new ImageView(this);
		iconView.setId(1003);
		Bitmap iconBtm = getImgByPath(mIconFile, iconWidth);
		iconView.setImageBitmap(iconBtm);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		iconParams.addRule(RelativeLayout.ABOVE, endCardLayout.getId());
		// The icon sits 80 dp above the card, higher than the subtitle's 10 dp, so the two do not
		// overlap.
		iconParams.setMargins((int)(width * 0.05), 0, 0, RequestUtil.changeDensity(this, 80));
		rootView.addView(iconView, iconParams);
		
		TextView tv_title = new TextView(this);
		tv_title.setId(1004);
		tv_title.setText(mTitle);
		tv_title.setTextSize(24);
		tv_title.setTextColor(0xff000000);
		
		RelativeLayout.LayoutParams params_title = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_title.addRule(RelativeLayout.ABOVE, endCardLayout.getId());
		
		// Without an icon the title is centered horizontally. With one, it sits to the icon's
		// right, aligned to its top.
		if(TextUtils.isEmpty(mIconFile)){
			params_title.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			params_title.setMargins(0, 0, 0, RequestUtil.changeDensity(this, 80));
		}else{
			params_title.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
			params_title.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
			params_title.setMargins(RequestUtil.changeDensity(this, 10), 0, 0, RequestUtil.changeDensity(this, 80));
		}
		rootView.addView(tv_title, params_title);
		
		int actionId = CtUrlHelper.getIdByName("drawable", "btn_action");
		// Download actions get their own button artwork; every other action uses the generic
		// button drawable.
		if(mUrlAtt == Constant.DBTActionType.DOWNLOAD) {
			actionId = CtUrlHelper.getIdByName("drawable", "install_bn_normal_bg_img");
		}
		
		ImageView actionButton = new ImageView(this);
		actionButton.setBackgroundDrawable(getResources().getDrawable(actionId));
		RelativeLayout.LayoutParams params_button = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_button.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params_button.addRule(RelativeLayout.BELOW, endCardLayout.getId());
		params_button.setMargins(0, RequestUtil.changeDensity(this, 80), 0, 0);
		rootView.addView(actionButton, params_button);
	}
	
	private void addCloseButton(RelativeLayout parentView){
		Drawable drawable = getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "ic_ad_close"));
		ImageView btnClose = new ImageView(this);
		btnClose.setBackgroundDrawable(drawable);
		btnClose.setPadding(0, 0, 0, 0);
		btnClose.setId(Constant.VIEEWID_CLOSE_IN_VIEW);
		btnClose.setOnClickListener(new View.OnClickListener(){	
			@Override
			public void onClick(View v){
				DBTLogger.LogD(ADAPTERTYPE, "CloseButton onClick");
				
				mVideoTrack.doVideoEvtTrack("lpcltk");
				
				// Reuses the launching intent, so its original extras go back to the caller along
				// with the keys added here.
				Intent intent = getIntent();
				intent.putExtra("api_id", mApiID);
				intent.putExtra("position_type", ADAPTERTYPE);
				// After a playback error, the cached video file is deleted and the ad is reported
				// as incomplete.
				if (mPlayError) {
					if(mVideoPath != null){
						File videoPath = new File(mVideoPath);
						VideoController.deleteFile(videoPath);
					}
					
					intent.putExtra("video_complete", false);
				}else{
					intent.putExtra("video_complete", true);
				}
				
				if (mVideoTrack.hasClicked()){
					intent.putExtra("video_click", true);
				}
				
				// Result must be set before finish() for the caller to receive it.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.setMargins(0, 30, 40, 0);
		rootView.addView(btnClose, params);
	}
	
	/**
	 * Resolves the name against the local download directory. It returns null when no file exists
	 * there or when decoding fails, and otherwise returns the bitmap scaled to scaleWidth.
	 */
	private Bitmap getImgByPath(String pathName, int scaleWidth){
		Bitmap bitmap = null;
		String strImagePath = FileUtils.getLocatDirPath() + File.separator + pathName;
		File file = new File(strImagePath);
		if(file.exists()){
			bitmap = BitmapFactory.decodeFile(file.getPath());
		}else{
			return null;
		}
		
		return resizeSubImage(bitmap, scaleWidth);
	}
	
	private Bitmap resizeSubImage(Bitmap bitmap, int width){
		if (bitmap == null)
			return null;
		
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();
		
		DBTLogger.LogD(ADAPTERTYPE, "resizeSubImage scaleWidth : " + width);
		DBTLogger.LogD(ADAPTERTYPE, "resizeSubImage width : "+ oldWidth + " height : " + oldHeight);
		// Both axes use the same factor to keep the aspect ratio. A 540x300 image scaled to 1080
		// wide uses factor 2.0 and becomes 1080x600.
		float scaleWidth = ((float)width) / oldWidth;
		float scaleHeight = scaleWidth;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
		
		DBTLogger.LogD(ADAPTERTYPE, "resizeSubImage getWidth : "+ bitmap.getWidth()+ " getHeight : " + bitmap.getHeight());
		return bitmap;
	}
	
	
	// 显示跳过按钮
	private void showSkipBtn(){
		Drawable drawable = getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "ic_video_close"));
		mSkipView = new Button(this);
		mSkipView.setBackgroundDrawable(drawable);
		mSkipView.setPadding(0, 0, 0, 0);
		mSkipView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				DBTLogger.LogD(ADAPTERTYPE, "SkipBtn onClick");
				mVideoTrack.doVideoEvtTrack("stk");
				// Same teardown as the countdown reaching zero, but without the end-of-play event,
				// because the count is not zero.
				doTrackClose();
				stopVideo();		
				showCadView();
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.setMargins(0, 30, 40, 0);
		if (TextUtils.equals("itst", ADAPTERTYPE)) {
			rootView.addView(mSkipView, params);
		}
	}
	
	private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			DBTLogger.LogD(ADAPTERTYPE, "showView onError");
			// Flag read by the close button to delete the file and report the ad as incomplete.
			mPlayError = true;

			doTrackClose();
			stopVideo();
			showCadView();
			// Returning true marks the error handled, so VideoView shows no error dialog of its
			// own; the end card is shown instead.
			return true;
		}
		
	};
	
	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {	
		@Override
		public void onPrepared(MediaPlayer mp) {
			DBTLogger.LogD(ADAPTERTYPE, "showView onPrepared");
			mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					DBTLogger.LogD(ADAPTERTYPE, "showView what : " + what);
					if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
						// The player is kept only once the first frame renders; the mute state
						// chosen before that is put on it below.
						mMediaPlayer = mp;
						DBTLogger.LogD(ADAPTERTYPE, "showView mSeekPosition : " + mSeekPosition);
						// 首帧渲染: 显示视频并开始倒计时
						if (mSeekPosition == 0){
							mWidgetVideoView.setBackgroundColor(Color.TRANSPARENT);
							mVideoTrack.doVideoEvtTrack("fstk");
							startTimer();
						}
						
						// 首帧或回到前台, 保持之前的mute状态
						if (mMuteView != null) {
							if (mMuteView.getBackground() == mDrawableUnmute) {
								mMediaPlayer.setVolume(0, 0);
							}else{
								mMediaPlayer.setVolume(1, 1);
							}
						}
					}
					return true;
				}
			});
			mWidgetVideoView.start();
			// Playback start is reported right after start(), before the first frame has rendered.
			mVideoTrack.doVideoEvtTrack("pbtk");
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home key presses are consumed, so the close button on the end card is the way
		// out.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// 按下与抬起之间共用, 保留按下坐标
		Position pos = new Position();

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			DBTLogger.LogD(ADAPTERTYPE, "onTouch ");
			// While the video plays, touches are ignored for api id 23, and for all other api ids
			// unless the action is a download. After the video ends, all touches are reported.
			if (mApiID == 23 && mWidgetVideoView != null) {
				return true;
			}
			DBTLogger.LogD(ADAPTERTYPE, "onTouch 1");
			if (mWidgetVideoView != null && mUrlAtt != Constant.DBTActionType.DOWNLOAD) {
				return true;
			}
			DBTLogger.LogD(ADAPTERTYPE, "onTouch 2");
			int[] myLocation = new int[2];
			v.getLocationOnScreen(myLocation);
			int[] myWidthHeight = new int[2];
			myWidthHeight[0] = v.getWidth();
			myWidthHeight[1] = v.getHeight();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// In full-screen mode coordinates are made absolute by adding the view's screen
				// offset. Otherwise they stay view-local, plus a per-mille ratio: x 540 on a 1080
				// px wide view gives 500.
				if (mClickPosType == 1) {
					pos.down_x = (int) (myLocation[0] + event.getX());
					pos.down_y = (int) (myLocation[1] + event.getY());
				} else {
					pos.down_x = (int) event.getX();
					pos.down_y = (int) event.getY();
					pos.down_r_x = (int) (event.getX() / myWidthHeight[0] * 1000.0F);
					pos.down_r_y = (int) (event.getY() / myWidthHeight[1] * 1000.0F);
				}
				
				break;
			case MotionEvent.ACTION_UP:
				if (mClickPosType == 1) {
					pos.up_x = (int) (myLocation[0] + event.getX());
					pos.up_y = (int) (myLocation[1] + event.getY());
				} else {
					pos.up_x = (int) event.getX();
					pos.up_y = (int) event.getY();
					pos.up_r_x = (int) (event.getX() / myWidthHeight[0] * 1000.0F);
					pos.up_r_y = (int) (event.getY() / myWidthHeight[1] * 1000.0F);
				}
				// Reported on release only, using the down coordinates stored by the preceding
				// ACTION_DOWN.
				mVideoTrack.onClickAction(VideoAct.this, pos);
				break;
			}
			return true;
		}

	};
	
	@Override
	protected void onResume() {
		// Acts only when a pause saved a position. On the first resume mSeekPosition is 0 and
		// playback starts from onPrepared instead.
		if (mWidgetVideoView != null && mSeekPosition != 0 && !mWidgetVideoView.isPlaying()) {
			mWidgetVideoView.seekTo(mSeekPosition);
			mWidgetVideoView.start();
			mVideoTrack.doVideoEvtTrack("rstk");
			// The countdown continues from the seconds left, since mCountDowntime was not reset.
			startTimer();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Only a playing video is paused. In the end-card phase, or before playback starts,
		// nothing is saved.
		if (mWidgetVideoView != null && mWidgetVideoView.isPlaying()) {
			mWidgetVideoView.pause();
			// A position of 0 here would look like "never paused" to onResume, so playback would
			// not resume there.
			mSeekPosition = mWidgetVideoView.getCurrentPosition();
			mVideoTrack.doVideoEvtTrack("ptk");
			cancelTimer();
		}
		super.onPause();
	}

}
