/*
 * Sends log messages to UserApp's logger under fixed tags. When test mode is on, it also copies
 * them into an overlay panel drawn on top of the screen. setLogView must run first with an
 * Activity: it stores that Activity, builds a 700-pixel-high text area and a column of buttons,
 * and adds them over the Activity's content. Each button sets the shared static type filter, and
 * setTextView then shows only the messages whose text matches it. All state is static, so a later
 * setLogView call replaces the stored Activity and text view.
 */
package com.valdarix.jh.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdarix.common.UserApp;

public class DAULogger {
    static final String TAG = "DAU";
    static final String DEBUGTAG = "DAU-DEBUG";
    static final String CONFIGTAG = "DAU-CONFIG";
    static final String TESTTAG = "DAU-TEST";
    /**
     * When true, LogDForTest emits its messages and LogDByDebug also copies messages onto the
     * overlay panel.
     */
    public static   boolean IFTEST=false;
    private static Context mContext;
    private static TextView mTextView;
    /**
     * Current panel filter: splash, banner, inters, video, native or close. It starts as splash
     * and is changed by the buttons and by setTextView itself.
     */
    private static String type="splash";
    public  static void LogE(String string)
    {
        UserApp.LogE(TAG, string);

    }
    public  static void LogD(String string)
    {
        LogDByDebug(string);
    }
    /**
     * Always logs under the debug tag. The panel update is posted with runOnUiThread because
     * callers such as NumUtil's timer log from a background thread, and the TextView must be
     * touched on the UI thread. The cast means mContext must be an Activity.
     */
    public  static void LogDByDebug(final String string)
    {
        UserApp.LogD(DEBUGTAG, string);
        if (IFTEST&&mContext!=null&&!((Activity)mContext).isFinishing()){
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTextView(string);
                }
            });

        }
    }
    public  static void LogDForTest(String string)
    {
        if (IFTEST) {
            UserApp.LogD(TESTTAG, string);
        }
    }
    /**
     * Unlike LogDForTest, this writes whether or not IFTEST is set.
     */
    public  static void LogDForConfig(String string)
    {
            UserApp.LogD(CONFIGTAG, string);
    }

    /**
     * Appends a message only if it matches the current filter. In close mode any message replaces
     * the whole text, which clears the panel, and the filter then switches to banner. The
     * follow-up LogDByDebug call posts a second update whose text contains banner, so it is
     * appended under the new filter.
     */
    private static  void  setTextView(String s){
        if (s!=null&&containType(s,type)){
            if (mTextView!=null) {
                if (type.equals("close")) {
                    mTextView.setText(s);
                    type = "banner";
                    LogDByDebug("开始显示banner日志");
                } else {
                    mTextView.setText(mTextView.getText() + "\n" + s);
                }
                // Keeps the last line visible: 30 lines of 40 pixels give an offset of 1200, and
                // in a 700-pixel-high view the text scrolls to 500.
                int offset = mTextView.getLineCount() * mTextView.getLineHeight();
                if (offset > mTextView.getHeight()) {
                    mTextView.scrollTo(0, offset - mTextView.getHeight());
                }
            }
        }
    }
    /**
     * Matches the filter word in lower case or with a capital first letter, so under the video
     * filter both "video load" and "Video load" pass. The close filter accepts every message, and
     * an unknown filter accepts none.
     */
    private  static    boolean  containType(String s,String type){
        boolean contain=false;
        if (type.equals("banner")){
            if (s.contains(type)||s.contains("Banner")){
                contain=true;
            }
        }else if (type.equals("inters")){
            if (s.contains(type)||s.contains("Inters")){
                contain=true;
            }
        }
        else if (type.equals("video")){
            if (s.contains(type)||s.contains("Video")){
                contain=true;
            }
        }
        else if (type.equals("close")){
            contain=true;
        }
        else if (type.equals("splash")){
            if (s.contains(type)||s.contains("Splash")){
                contain=true;
            }
        }
        else if (type.equals("native")){
            if (s.contains(type)||s.contains("Native")){
                contain=true;
            }
        }

        return contain;
    }
    /**
     * The context must be an Activity because of the cast when the panel is added. Each call adds
     * another panel rather than replacing one.
     */
    public  static    void   setLogView(Context context) {
        UserApp.LogD(DEBUGTAG, "setLogView");
        mContext=context;
        RelativeLayout rl = new RelativeLayout(context);
        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 700);
        mTextView = new TextView(context);
        mTextView.setText("右侧按钮切换其他日志");
        mTextView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,700);
        rl.addView(mTextView,param1);
        Button splash = new Button(context);
        splash.setText("splash");
        // Ids 1 to 5 are used by the next button's BELOW rule, which stacks the buttons at the
        // right edge. The 300-pixel right margin moves only this top button left.
        splash.setId(1);
        splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type="splash";
                LogDByDebug("开始显示splash日志");
            }
        });

        RelativeLayout.LayoutParams splashparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        splashparam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        splashparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        splashparam.setMargins(0,0,300,0);
        rl.addView(splash,splashparam);

        Button banner = new Button(context);
        banner.setText("banner");
        banner.setId(2);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type="banner";
                LogDByDebug("开始显示banner日志");
            }
        });
        RelativeLayout.LayoutParams bannerparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerparam.addRule(RelativeLayout.BELOW, 1);
        bannerparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rl.addView(banner,bannerparam);

        Button inters= new Button(context);
        inters.setText("inters");
        inters.setId(3);
        inters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type="inters";
                LogDByDebug("开始显示inters日志");
            }
        });
        RelativeLayout.LayoutParams intersparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        intersparam.addRule(RelativeLayout.BELOW, 2);
        intersparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rl.addView(inters,intersparam);

        Button video= new Button(context);
        video.setText("video");
        video.setId(4);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type="video";
                LogDByDebug("开始显示video日志");
            }
        });
        RelativeLayout.LayoutParams videoparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoparam.addRule(RelativeLayout.BELOW, 3);
        videoparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rl.addView(video,videoparam);

        Button nativ= new Button(context);
        nativ.setText("native");
        nativ.setId(5);
        nativ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type="native";
                LogDByDebug("开始显示native日志");
            }
        });
        RelativeLayout.LayoutParams nativparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nativparam.addRule(RelativeLayout.BELOW, 4);
        nativparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rl.addView(nativ,nativparam);
        Button close= new Button(context);
        close.setText("关闭log");
        // The close button needs no id because no other button is placed relative to it.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type="close";
                LogDByDebug("清空日志");
            }
        });
        RelativeLayout.LayoutParams closeparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeparam.addRule(RelativeLayout.BELOW, 5);
        closeparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rl.addView(close,closeparam);
        // An alpha of 0x55 over black gives a see-through backdrop, so the Activity behind stays
        // visible.
        rl.setBackgroundColor(0x55000000);
        ((Activity)context).addContentView(rl, relLayoutParams);
    }

}
