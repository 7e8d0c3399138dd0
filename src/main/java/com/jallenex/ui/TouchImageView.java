/*
 * fitCenter runs whenever the drawable or size changes, resetting the matrix and curScale, so any
 * zoom is lost. Pinch and double tap go through zoomTo and drags move the matrix directly; both
 * end in fixBounds, which clamps the position and applies the matrix. The GestureDetector sees
 * every event first, to catch double taps, and the switch then handles pinch and drag.
 */
package com.jallenex.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可缩放查看的图片：整张居中显示，双指缩放（1到4倍），放大后单指拖动，双击在1倍和2倍间切换。
 * 没放大时不拦截左右滑动，外层 ViewPager 可以翻页。
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	/** 相对整张居中显示的缩放倍数 */
	private float curScale = 1f;
	private float fitScale = 1f;
	private float lastX, lastY;
	private float startDist;
	/**
	 * curScale when the pinch starts; the new scale is startScale × current spacing / startDist.
	 */
	private float startScale;
	private boolean zooming = false;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Zoomed in at any level goes back to 1; at 1 it goes to 2, centred on the tap
				// point.
				zoomTo(curScale > 1f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	/** 整张图等比缩放放进控件并居中 */
	private void fitCenter() {
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		fitScale = Math.min((float) vw / dw, (float) vh / dh);
		curScale = 1f;
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((vw - dw * fitScale) / 2f, (vh - dh * fitScale) / 2f);
		setImageMatrix(matrix);
	}

	private void zoomTo(float scale, float px, float py) {
		// Clamps to 1–4 and scales by the ratio to the current zoom. Example: going from 2 to 3
		// posts a factor of 1.5; a pinch asking for 5 stops at 4.
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		float factor = scale / curScale;
		curScale = scale;
		matrix.postScale(factor, factor, px, py);
		fixBounds();
	}

	/** 图片比控件小时居中，比控件大时不留空边 */
	private void fixBounds() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		float dx = 0, dy = 0;
		int vw = getWidth();
		int vh = getHeight();
		// Per axis: a smaller image is centred and a larger one loses its edge gap. Example: view
		// 1000 wide, image 1500 wide with left at 100 gives dx = -100.
		if (r.width() <= vw) {
			dx = (vw - r.width()) / 2f - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < vw) {
			dx = vw - r.right;
		}
		if (r.height() <= vh) {
			dy = (vh - r.height()) / 2f - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < vh) {
			dy = vh - r.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return false;
		}
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			zooming = false;
			// At 1× the parent may still intercept, so a surrounding ViewPager can page; once
			// zoomed, this view keeps the drag.
			getParent().requestDisallowInterceptTouchEvent(curScale > 1f);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				startDist = spacing(event);
				startScale = curScale;
				zooming = startDist > 10f;
				// A pinch always claims the gesture from the parent, even at 1×.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() >= 2) {
				float px = (event.getX(0) + event.getX(1)) / 2f;
				float py = (event.getY(0) + event.getY(1)) / 2f;
				zoomTo(startScale * spacing(event) / startDist, px, py);
			} else if (!zooming && curScale > 1f) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				fixBounds();
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			// The remaining finger becomes the drag reference, so lifting one finger of a pinch
			// does not make the image jump.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(keep);
			lastY = event.getY(keep);
			zooming = false;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			zooming = false;
			break;
		default:
			break;
		}
		return true;
	}

	private static float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
