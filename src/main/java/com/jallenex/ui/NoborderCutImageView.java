/*
 * The image matrix is the crop position: fillCenter chooses it while hasMatrix is false, and
 * gestures replace it afterwards. Once a matrix has been set from outside or by a gesture, later
 * drawable or size changes keep it rather than refit. Touch handling copies getImageMatrix() or
 * the pinch snapshot, changes the copy, and applies it with moveMatrix, which sets hasMatrix.
 */
package com.jallenex.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 无边框的裁剪图：控件本身就是裁剪区。解锁时单指拖动、双指缩放调整图片在区域里的位置，
 * 锁定时不处理触摸。位置就是 getImageMatrix()；没有设置过矩阵时图片铺满区域居中显示。
 */
public class NoborderCutImageView extends ImageView {

	private boolean locked = false;
	/** 是否用过外部设置或手指调整过的矩阵 */
	private boolean hasMatrix = false;

	private final Matrix savedMatrix = new Matrix();
	private float lastX, lastY;
	private float startDist;
	private float midX, midY;
	private boolean zooming = false;

	public NoborderCutImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public NoborderCutImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public NoborderCutImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public void setImageMatrix(Matrix matrix) {
		// Passing null clears hasMatrix and refits the image, which is how a caller goes back to
		// the default fill.
		hasMatrix = matrix != null;
		super.setImageMatrix(matrix);
		if (!hasMatrix) {
			fillCenter();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (!hasMatrix) {
			fillCenter();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!hasMatrix) {
			fillCenter();
		}
	}

	/** 图片等比缩放铺满控件并居中 */
	private void fillCenter() {
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Taking the larger ratio makes the image cover the view. Example: a 400×400 view and an
		// 800×600 image give max(0.5, 0.667) = 0.667, so the image is 533×400, shifted by -66.7 in
		// x, and cut on both sides.
		float scale = Math.max((float) vw / dw, (float) vh / dh);
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		m.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
		// Calls super directly, so fitting does not set hasMatrix and a later drawable or size
		// change fits again.
		super.setImageMatrix(m);
	}

	private void moveMatrix(Matrix m) {
		hasMatrix = true;
		super.setImageMatrix(m);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when locked lets the parent handle the touch.
		if (locked || getDrawable() == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			zooming = false;
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				startDist = spacing(event);
				midX = (event.getX(0) + event.getX(1)) / 2f;
				midY = (event.getY(0) + event.getY(1)) / 2f;
				savedMatrix.set(getImageMatrix());
				// Fingers closer than 10px do not start a zoom; the gesture stays a drag that
				// follows pointer 0.
				zooming = startDist > 10f;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() >= 2) {
				float scale = spacing(event) / startDist;
				Matrix m = new Matrix(savedMatrix);
				m.postScale(scale, scale, midX, midY);
				// The scale is relative to the image at pinch start. Zooming out stops once the
				// image would be narrower than a quarter of the view; there is no upper limit.
				if (mappedWidth(m) >= getWidth() / 4f) {
					moveMatrix(m);
				}
			} else if (!zooming) {
				Matrix m = new Matrix(getImageMatrix());
				// Moves by the change since the last event, measured on pointer 0.
				m.postTranslate(event.getX() - lastX, event.getY() - lastY);
				moveMatrix(m);
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			// 剩下的手指接着拖动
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

	/**
	 * Width of the bounding box of the whole drawable after mapping, which includes any scaling.
	 */
	private float mappedWidth(Matrix m) {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(r);
		return r.width();
	}

	private static float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
