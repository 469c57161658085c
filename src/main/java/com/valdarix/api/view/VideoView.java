/*
 * Runs a video ad through a VideoController and plays it in a separate activity. doVideo creates
 * the controller, gives it the ad data and starts loading. The load result is reported as
 * RequestSuccess or RequestFail. showView needs doVideo to have run first, since mVideoController
 * is assigned only there. It copies the controller's files, tracking maps and click settings into
 * a Bundle and starts VideoAct for a result. onActivityResult accepts only an OK result whose
 * api_id and position_type match this view. It then reports a click and/or completion and closes
 * the view.
 */
package com.valdarix.api.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valdarix.api.act.VideoAct;
import com.valdarix.api.base.BaseView;
import com.valdarix.api.utils.ClassUtil;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.common.DBTLogger;
import com.valdarix.api.video.VideoController;

public class VideoView extends BaseView
{
    private static final String ADAPTERTYPE = "video";

    public VideoView(Context ctx, int apiID, String appID,String locationID, DBTDelegate listener)
    {
        super(ctx, ADAPTERTYPE, apiID, appID, locationID, listener);
    }

    @Override
    protected void addRootView(RelativeLayout mv)
    {
        DBTLogger.LogD(ADAPTERTYPE, "addRootView");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Opaque black, unlike the translucent splash background.
        rootView.setBackgroundColor(0xFF000000);
        // Returning true consumes every touch, so taps on the black layer never reach views
        // beneath it.
        rootView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        addView(rootView, params);
    }

    @Override
    protected RelativeLayout.LayoutParams getHtmlLayoutParams()
    {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        lp.setMargins(0, 0, 0, 0);
        return lp;
    }

    /**
     * Null until doVideo runs; showView reads it without a check.
     */
    private VideoController mVideoController;

    @Override
    public void doVideo()
    {
        mVideoController = new VideoController(ctx);
        mVideoController.setVideoData(data);

        // Set before load() so the load outcome reaches this listener.
        mVideoController.setVideoStateListener(new VideoController.VideoStateListener()
        {
            @Override
            public void LoadSuccess(Boolean success)
            {
                // Maps the Boolean load result onto the two request statuses.
                setAdStatus(success ? AdStatus.RequestSuccess : AdStatus.RequestFail);
            }
        });

        mVideoController.load();
    }

    @Override
    public void showView()
    {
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
        // mApiID is also the value onActivityResult compares with the returned api_id.
        bundle.putString("positionType", positionType);
        bundle.putInt("apiId", mApiID);

        bundle.putString("dlpkg", mVideoController.getDlPkg());
        bundle.putInt("keep", mVideoController.getKeepTime());
        bundle.putString("icon", mVideoController.getIconFile());
        bundle.putString("title", mVideoController.getTitle());
        bundle.putString("subtitle", mVideoController.getSubhead());
        bundle.putString("text", mVideoController.getText());

        // The base showView runs only after the activity launch has been requested.
        ClassUtil.startActivityForResult(ctx, VideoAct.class, false, bundle);
        super.showView();

    }

    @Override
    public void removeVideo()
    {
        DBTLogger.LogD(ADAPTERTYPE, "removeVideo");

        super.removeVideo();
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DBTLogger.LogD(ADAPTERTYPE, "onActivityResult  requestCode : " + requestCode + "  resultCode : " + resultCode + "  data : " + data);

        // A result with no Intent carries no click or completion flags, so nothing is reported and
        // the view stays open.
        if (data == null)
        {
            return;
        }

        int apid=data.getIntExtra("api_id", -1);
        String ptype = data.getStringExtra("position_type");
        // Filters out results that belong to another activity or ad: the result must be OK, its
        // api_id must equal mApiID, and its position_type must be "video".
        if (resultCode == Activity.RESULT_OK
                && this.mApiID == apid
                && TextUtils.equals(ptype, ADAPTERTYPE))
        {
            // Click and completion are checked separately, so one result can report both, click
            // first.
            Boolean click = data.getBooleanExtra("video_click", false);
            if (click)
            {
                setAdStatus(AdStatus.ClickAPI, "");
            }

            Boolean close = data.getBooleanExtra("video_complete", false);
            if (close)
            {
                setAdStatus(AdStatus.Complete);
            }

            // Closes the view for every matching result, even when neither flag is set.
            close();
        }
    }
}
