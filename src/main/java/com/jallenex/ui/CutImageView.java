/*
 * Lets the user pan, pinch-zoom and rotate a picture under a fixed square frame and then export
 * what lies inside it. All transforms live in one Matrix. placeImage fits the image into the frame
 * once, gestures and setRotate post changes onto the matrix, onDraw paints through it, and
 * getBitmap replays it shifted to the frame corner. The frame exists only after the first layout,
 * so placeImage waits until both a bitmap and a size are present.
 */
package com.jallenex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片裁剪：控件中间是一个正方形选取框，图片在框下单指拖动、双指缩放，setRotate() 每次转90度。
 * DR_LINE 画方框和井字线（发图），DR_OVAL 画圆形框（头像）。
 * getBitmap() 返回选取框里的正方形图片，图片没盖住的地方用底色（SetImagePaint(true) 黑色，否则白色）填充。
 */
public class CutImageView extends View {

	/** 方框裁剪 */
	public static final int DR_LINE = 0;
	/** 圆框裁剪 */
	public static final int DR_OVAL = 1;

	private int drType = DR_LINE;
	private boolean blackBackground = false;

	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	/**
	 * Stops placeImage from undoing the user's pan and zoom; it is cleared only when a new bitmap
	 * or view size arrives.
	 */
	private boolean positioned = false;
	private final RectF frame = new RectF();

	private float lastX, lastY;
	/**
	 * These are captured when the second finger lands. Each zoom step scales savedMatrix from that
	 * moment rather than the live matrix, so rounding does not build up.
	 */
	private float startDist;
	private float midX, midY;
	private boolean zooming = false;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint maskPaint = new Paint();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CutImageView(Context context) {
		super(context);
		initPaints();
	}

	public CutImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CutImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		maskPaint.setColor(Color.parseColor("#99000000"));
		maskPaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	/** 裁剪框类型 DR_LINE 或 DR_OVAL */
	public void setDRtype(int type) {
		this.drType = type;
		invalidate();
	}

	/** 底色：true 黑色，false 白色 */
	public void SetImagePaint(boolean black) {
		this.blackBackground = black;
		invalidate();
	}

	public void setImageBitmap(Bitmap bm) {
		this.bitmap = bm;
		positioned = false;
		placeImage();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The frame is the largest centred square; in a 1080 by 1600 view it spans x 0 to 1080 and
		// y 260 to 1340.
		float side = Math.min(w, h);
		frame.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
		positioned = false;
		placeImage();
	}

	/** 图片整张放进选取框并居中 */
	private void placeImage() {
		if (positioned || bitmap == null || frame.width() <= 0) {
			return;
		}
		// The smaller ratio fits the whole image. A 2000 by 1000 image in a 1000 pixel frame gets
		// scale 0.5, becomes 1000 by 500 and is centred with 250 pixels above and below.
		float scale = Math.min(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2f,
				frame.centerY() - bitmap.getHeight() * scale / 2f);
		positioned = true;
	}

	/** 图片绕选取框中心顺时针转90度 */
	public void setRotate() {
		// The rotation is posted after the existing pan and zoom and pivots on the frame centre,
		// so four calls return the image to where it began.
		matrix.postRotate(90, frame.centerX(), frame.centerY());
		invalidate();
	}

	/**
	 * 选取框里的正方形图片，大小与框在屏幕上的像素相同。没有图片时返回 null。
	 */
	public Bitmap getBitmap() {
		if (bitmap == null || bitmap.isRecycled() || frame.width() <= 0) {
			return null;
		}
		int side = (int) frame.width();
		Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(blackBackground ? Color.BLACK : Color.WHITE);
		Matrix m = new Matrix(matrix);
		// Shifting by the frame corner maps it to output pixel (0,0), so the output is exactly the
		// frame's contents; DR_OVAL still yields a square.
		m.postTranslate(-frame.left, -frame.top);
		canvas.drawBitmap(bitmap, m, bitmapPaint);
		return out;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		}
		if (frame.width() <= 0) {
			return;
		}
		// 框外半透明遮罩
		Path mask = new Path();
		// EVEN_ODD leaves the region inside both shapes unfilled, so only the area outside the
		// frame is shaded.
		mask.setFillType(Path.FillType.EVEN_ODD);
		mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		if (drType == DR_OVAL) {
			mask.addCircle(frame.centerX(), frame.centerY(), frame.width() / 2f, Path.Direction.CW);
		} else {
			mask.addRect(frame, Path.Direction.CW);
		}
		canvas.drawPath(mask, maskPaint);

		if (drType == DR_OVAL) {
			canvas.drawCircle(frame.centerX(), frame.centerY(), frame.width() / 2f, linePaint);
		} else {
			canvas.drawRect(frame, linePaint);
			float third = frame.width() / 3f;
			for (int i = 1; i < 3; i++) {
				canvas.drawLine(frame.left + third * i, frame.top, frame.left + third * i, frame.bottom, linePaint);
				canvas.drawLine(frame.left, frame.top + third * i, frame.right, frame.top + third * i, linePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			zooming = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				startDist = spacing(event);
				midX = (event.getX(0) + event.getX(1)) / 2f;
				midY = (event.getY(0) + event.getY(1)) / 2f;
				savedMatrix.set(matrix);
				// Fingers closer than 10 pixels do not start a zoom, which also keeps startDist
				// from being zero in the division below.
				zooming = startDist > 10f;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() >= 2) {
				float scale = spacing(event) / startDist;
				Matrix m = new Matrix(savedMatrix);
				m.postScale(scale, scale, midX, midY);
				// The whole bitmap's scaled bounds are checked first. A step that would shrink the
				// image too far is dropped, so the last accepted matrix stays.
				RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
				m.mapRect(r);
				// 图片不小于选取框的四分之一
				if (Math.max(r.width(), r.height()) >= frame.width() / 4f) {
					matrix.set(m);
					invalidate();
				}
			} else if (!zooming) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			// 剩下的手指接着拖动
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			// When one of two fingers lifts, the remaining finger becomes the drag reference so
			// the picture does not jump on the next move.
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
