/*
 * Plays a GIF given as bytes: setGifResource decodes it into a Movie, onMeasure sizes the view to
 * the movie, and onDraw scales each frame to fill the view. While playing, each draw picks the
 * frame from the time since the first draw and posts another invalidate, so the animation loops.
 * Before play is called, only frame 0 is drawn.
 */
package com.valdarix.api.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/**
 * 播放gif图片的View，图片按View的大小缩放
 */
@SuppressWarnings("deprecation")
public class GifImageView extends View {
	/**
	 * Loop length in milliseconds, used when the Movie reports no positive duration.
	 */
	private static final int DEFAULT_DURATION = 1000;

	private Movie mMovie;
	private long mMovieStart = 0;
	private boolean mPlaying = false;

	public GifImageView(Context context) {
		super(context);
		// Movie只能在软件绘制时使用
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setGifResource(byte[] gifImage) {
		mMovie = Movie.decodeByteArray(gifImage, 0, gifImage.length);
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	public void play() {
		mPlaying = true;
		mMovieStart = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
				resolveSize(mMovie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skips drawing when nothing is decoded or the movie has zero size, which also keeps the
		// scale below from dividing by zero.
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// A start time of 0 means not started; the first draw after setGifResource or play stamps
		// the start here.
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		if (duration <= 0) {
			duration = DEFAULT_DURATION;
		}
		// Example: a duration of 800 ms and 1900 ms since start gives setTime(1900 % 800 = 300).
		mMovie.setTime(mPlaying ? (int) ((now - mMovieStart) % duration) : 0);

		canvas.save();
		// Example: a movie 100 px wide in a 300 px wide view is scaled by 3.0 horizontally; width
		// and height scale separately, so the aspect ratio can change.
		canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		mMovie.draw(canvas, 0, 0);
		canvas.restore();

		if (mPlaying) {
			postInvalidateOnAnimation();
		}
	}
}
