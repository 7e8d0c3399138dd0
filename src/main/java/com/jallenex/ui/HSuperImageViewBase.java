/*
 * Nothing shows until a subclass calls init(), which builds the bitmap with createBitmap() and
 * restores any saved matrix; onSizeChanged centres the image only when nothing was restored. All
 * drawing and hit testing read one shared matrix: onDraw maps the bitmap's corners through it for
 * the frame and buttons, and onTouchEvent changes it. ACTION_DOWN picks a mode from where the
 * finger lands, MOVE events change the matrix, and UP or CANCEL store a copy in the PosterItem.
 * Handle and pinch gestures rebuild the matrix each move from savedMatrix, the snapshot taken when
 * the gesture starts, so rounding errors do not build up.
 */
package com.jallenex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jallenex.struct.PosterItem;

/**
 * 贴图、海报文字的底层控件：铺满贴图区，把子类生成的图片按矩阵画在上面。
 * 单指拖动移动，双指捏合缩放旋转；选中(isPaint)时画虚线框，左上角是删除按钮，
 * 右下角按钮单指拖动可缩放旋转。手指抬起回调 OnKeyUpClickListener，快速点两下调 doubleClick()。
 * 位置矩阵存回 PosterItem，页面重建时按原位置显示。
 */
public abstract class HSuperImageViewBase extends View {

	protected Context mContext;
	protected PosterItem item;

	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	/**
	 * Set once the matrix holds a real position, either restored in init() or chosen on first
	 * layout; it stops onSizeChanged from recentring over that position.
	 */
	private boolean positioned = false;
	private boolean isPaint = false;

	private OnDeleteClickListener onDeleteClickListener;
	private OnKeyUpClickListener onKeyUpClickListener;

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	private static final int MODE_HANDLE = 3;
	private static final int MODE_DELETE = 4;
	/**
	 * Chosen on ACTION_DOWN, switched to MODE_ZOOM by a second finger, and set back to MODE_NONE
	 * on up, on cancel, or when a pinch loses a finger.
	 */
	private int mode = MODE_NONE;

	private float lastX, lastY;
	private float downX, downY;
	private boolean moved;
	private long lastTapTime = 0;
	/**
	 * Measured in MODE_HANDLE from the image centre to the finger, and in MODE_ZOOM between the
	 * two fingers; later distances are divided by startDist to give the scale, and startAngle is
	 * subtracted from later angles to give the rotation.
	 */
	private float startDist, startAngle;
	private float startMidX, startMidY;

	/**
	 * Both are 12dp and 20dp in pixels; button hit tests use 1.5 × handleRadius, so the touch area
	 * has an 18dp radius.
	 */
	private final float handleRadius;
	private final float minSize;
	private final int touchSlop;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Does not call init(), so bitmap stays null and onDraw and onTouchEvent return early until
	 * the subclass calls it.
	 */
	public HSuperImageViewBase(Context context, PosterItem item) {
		super(context);
		this.mContext = context;
		this.item = item;
		float density = context.getResources().getDisplayMetrics().density;
		handleRadius = 12 * density;
		minSize = 20 * density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		initPaints(density);
	}

	public HSuperImageViewBase(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflated views get an empty PosterItem, so init() finds no saved matrix and first layout
	 * centres the image.
	 */
	public HSuperImageViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.item = new PosterItem();
		float density = context.getResources().getDisplayMetrics().density;
		handleRadius = 12 * density;
		minSize = 20 * density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		initPaints(density);
	}

	private void initPaints(float density) {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(density);
		borderPaint.setPathEffect(new DashPathEffect(new float[] { 6 * density, 4 * density }, 0));
		handlePaint.setStyle(Paint.Style.FILL);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setColor(Color.WHITE);
		markPaint.setStrokeWidth(2 * density);
	}

	/**
	 * 子类设置好 item 后调用：生成图片，有保存的位置就用保存的位置。
	 */
	protected void init() {
		// If createBitmap returns null, the view draws nothing and passes all touches on.
		bitmap = createBitmap();
		Matrix saved = item.getMatrix();
		// The saved matrix is copied into the live one, so later gestures do not change the item's
		// matrix until savePosition stores a new copy.
		if (saved != null) {
			matrix.set(saved);
			positioned = true;
		}
	}

	/** 子类生成要显示的图片 */
	protected abstract Bitmap createBitmap();

	/** 快速点两下，子类需要时覆盖 */
	protected void doubleClick() {
	}

	public PosterItem getPosterItem() {
		return item;
	}

	public boolean isPaint() {
		return isPaint;
	}

	public void setIsPaint(boolean isPaint) {
		this.isPaint = isPaint;
	}

	public void setOnDeleteClickListener(OnDeleteClickListener l) {
		onDeleteClickListener = l;
	}

	public void setOnKeyUpClickListener(OnKeyUpClickListener l) {
		onKeyUpClickListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs only before any position is known. Example: area 1080×1920 and bitmap 800×400 give
		// min(1, 540/800, 960/400) = 0.675, so the image is 540×270 at (270, 825). The cap of 1
		// means a small bitmap is never enlarged.
		if (!positioned && bitmap != null && w > 0 && h > 0) {
			// 第一次显示：放在中间，宽或高超过区域一半时缩小到一半
			float scale = Math.min(1f, Math.min(w / 2f / bitmap.getWidth(), h / 2f / bitmap.getHeight()));
			matrix.reset();
			matrix.postScale(scale, scale);
			matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
			positioned = true;
			// Stored right away, so the item has a position even if the user never touches the
			// image.
			savePosition();
		}
	}

	private void savePosition() {
		// Stores a copy, so later gestures on the live matrix do not change the stored position.
		item.setMatrix(new Matrix(matrix));
	}

	/** 图片四个角在控件上的坐标：左上、右上、右下、左下 */
	private float[] corners() {
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		// Order is top-left, top-right, bottom-right, bottom-left. Indexes 0–1 are the delete
		// button and 4–5 are the handle. After rotation these are the turned corners, not a
		// bounding box.
		float[] pts = { 0, 0, w, 0, w, h, 0, h };
		matrix.mapPoints(pts);
		return pts;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		if (isPaint) {
			// The mapped corners follow rotation, so the dashed frame is a turned quadrilateral
			// rather than an axis-aligned rectangle.
			float[] p = corners();
			Path path = new Path();
			path.moveTo(p[0], p[1]);
			path.lineTo(p[2], p[3]);
			path.lineTo(p[4], p[5]);
			path.lineTo(p[6], p[7]);
			path.close();
			canvas.drawPath(path, borderPaint);

			// 左上角删除按钮：红底白叉
			handlePaint.setColor(Color.parseColor("#e5007f"));
			canvas.drawCircle(p[0], p[1], handleRadius, handlePaint);
			float d = handleRadius / 2.5f;
			canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, markPaint);
			canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, markPaint);

			// 右下角缩放旋转按钮：绿底白圈
			handlePaint.setColor(Color.parseColor("#83bc0d"));
			canvas.drawCircle(p[4], p[5], handleRadius, handlePaint);
			canvas.drawCircle(p[4], p[5], handleRadius / 2f, markPaint);
		}
	}

	/**
	 * Maps the touch back into bitmap coordinates, so the test also works when the image is
	 * rotated. If the matrix cannot be inverted (zero scale), nothing counts as a hit.
	 */
	private boolean isInBitmap(float x, float y) {
		Matrix inverse = new Matrix();
		if (!matrix.invert(inverse)) {
			return false;
		}
		float[] pt = { x, y };
		inverse.mapPoints(pt);
		return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] <= bitmap.getHeight();
	}

	/**
	 * Compares squared lengths, which avoids a square root.
	 */
	private static boolean near(float x, float y, float px, float py, float r) {
		return (x - px) * (x - px) + (y - py) * (y - py) <= r * r;
	}

	private static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	/**
	 * Returns degrees from -180 to 180, which postRotate also takes. Where the difference jumps by
	 * 360 across that boundary, the resulting rotation is the same.
	 */
	private static float angle(float x1, float y1, float x2, float y2) {
		return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
	}

	/** 缩放后图片的最短边不能小于 minSize */
	private boolean tooSmall() {
		// Checks the top edge and the right edge on screen after scaling, so the limit holds
		// whatever the rotation.
		float[] p = corners();
		return distance(p[0], p[1], p[2], p[3]) < minSize || distance(p[2], p[3], p[4], p[5]) < minSize;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false before init() lets touches reach the views underneath.
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			float[] p = corners();
			// The delete corner is tested first, so if both touch areas cover the finger on a
			// small image, delete wins.
			if (isPaint && near(x, y, p[0], p[1], handleRadius * 1.5f)) {
				mode = MODE_DELETE;
			} else if (isPaint && near(x, y, p[4], p[5], handleRadius * 1.5f)) {
				mode = MODE_HANDLE;
				// The midpoint of two opposite corners is the image centre, even when the image is
				// rotated. It is the fixed pivot for handle scaling and rotation.
				startMidX = (p[0] + p[4]) / 2f;
				startMidY = (p[1] + p[5]) / 2f;
				startDist = distance(startMidX, startMidY, x, y);
				startAngle = angle(startMidX, startMidY, x, y);
				savedMatrix.set(matrix);
			} else if (isInBitmap(x, y)) {
				mode = MODE_DRAG;
			} else {
				// 没点中图片，交给下面的控件
				mode = MODE_NONE;
				// False on DOWN means no later events of this gesture come here, so a view below
				// can take it.
				return false;
			}
			// downX/downY stay fixed for the tap-slop test; lastX/lastY move with each event for
			// step-by-step dragging.
			lastX = downX = x;
			lastY = downY = y;
			moved = false;
			return true;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			// A second finger starts a pinch only if the first finger landed on the image or the
			// handle; during a delete press it is ignored. Setting moved means a pinch never
			// counts as a tap.
			if (event.getPointerCount() >= 2 && (mode == MODE_DRAG || mode == MODE_HANDLE)) {
				float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
				startDist = distance(x0, y0, x1, y1);
				startAngle = angle(x0, y0, x1, y1);
				startMidX = (x0 + x1) / 2f;
				startMidY = (y0 + y1) / 2f;
				savedMatrix.set(matrix);
				mode = MODE_ZOOM;
				moved = true;
			}
			return true;
		}
		case MotionEvent.ACTION_MOVE: {
			// Each axis is checked against touchSlop on its own, measured from the down point
			// rather than the last event.
			if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
				moved = true;
			}
			if (mode == MODE_DRAG) {
				matrix.postTranslate(x - lastX, y - lastY);
				invalidate();
			} else if (mode == MODE_HANDLE && startDist > 0) {
				float scale = distance(startMidX, startMidY, x, y) / startDist;
				float rotate = angle(startMidX, startMidY, x, y) - startAngle;
				applyTransform(scale, rotate, startMidX, startMidY, 0, 0);
			} else if (mode == MODE_ZOOM && event.getPointerCount() >= 2 && startDist > 0) {
				float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
				float scale = distance(x0, y0, x1, y1) / startDist;
				float rotate = angle(x0, y0, x1, y1) - startAngle;
				applyTransform(scale, rotate, startMidX, startMidY, (x0 + x1) / 2f - startMidX,
						(y0 + y1) / 2f - startMidY);
			}
			lastX = x;
			lastY = y;
			return true;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			if (mode == MODE_ZOOM) {
				// 剩一个手指时不再拖动，避免跳动
				mode = MODE_NONE;
			}
			return true;
		}
		case MotionEvent.ACTION_UP: {
			// The mode is saved before it is reset, because the branches below depend on which
			// gesture is ending.
			int lastMode = mode;
			mode = MODE_NONE;
			// The delete callback fires only if the finger is still on the delete corner when
			// lifted, so sliding off cancels it. This path neither saves the position nor calls
			// the key-up listener.
			if (lastMode == MODE_DELETE) {
				float[] p = corners();
				if (near(x, y, p[0], p[1], handleRadius * 1.5f) && onDeleteClickListener != null) {
					onDeleteClickListener.onDeleteClick(this);
				}
				return true;
			}
			// Saves after every non-delete release, including a plain tap.
			savePosition();
			if (!moved) {
				// Only taps that did not move count. A second tap within the double-tap timeout
				// calls doubleClick and clears lastTapTime, so a third tap starts a new pair
				// instead of firing again.
				long now = System.currentTimeMillis();
				if (now - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
					lastTapTime = 0;
					doubleClick();
				} else {
					lastTapTime = now;
				}
			}
			// Called after every non-delete release, including taps and double taps.
			if (onKeyUpClickListener != null) {
				onKeyUpClickListener.onKeyUp(this);
			}
			return true;
		}
		case MotionEvent.ACTION_CANCEL: {
			// A cancelled gesture keeps whatever position it reached but fires no callbacks.
			mode = MODE_NONE;
			savePosition();
			return true;
		}
		default:
			return true;
		}
	}

	/**
	 * Rebuilds the transform from savedMatrix: scale, then rotate about (px, py), then shift. If
	 * the result fails tooSmall, the matrix goes back to its state before this move, not to
	 * savedMatrix, so the image stops at the last size that was allowed.
	 */
	private void applyTransform(float scale, float rotate, float px, float py, float dx, float dy) {
		Matrix before = new Matrix(matrix);
		matrix.set(savedMatrix);
		matrix.postScale(scale, scale, px, py);
		matrix.postRotate(rotate, px, py);
		matrix.postTranslate(dx, dy);
		if (tooSmall()) {
			matrix.set(before);
		}
		invalidate();
	}

	/** 删除按钮回调 */
	public interface OnDeleteClickListener {
		void onDeleteClick(HSuperImageViewBase view);
	}

	/** 手指抬起回调 */
	public interface OnKeyUpClickListener {
		void onKeyUp(HSuperImageViewBase view);
	}
}
