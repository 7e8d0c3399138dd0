/*
 * Scans a code from the back camera preview and returns its text to the calling activity. The
 * camera opens only when the activity is resumed and the preview surface exists: onResume opens it
 * at once if hasSurface is set, otherwise surfaceCreated does. Frames arrive in onPreviewFrame on
 * the main thread, where the camera was opened. The decoding flag lets only one frame at a time be
 * posted to the HandlerThread, and its result is posted back to the main thread, which either
 * finishes through handleDecode or clears the flag for the next frame. onPause releases the camera
 * and quits the decode thread, and onResume creates a new one.
 */
package com.jallenex.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.KKeyeSharedPreferences;

import java.util.List;

/**
 * 扫一扫。相机预览的每一帧交给后台线程用 ZXing 解码(一次只解一帧)，解出来后把文字存到
 * KKeyeSharedPreferences 的 "zxing_result_tag"，以 RESULT_OK 返回(SearchFriendActivity 从那里读)。
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {

	private SurfaceView preview_view;
	private ImageView iv_flash_light;
	private Camera camera;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; it tells onResume whether the camera
	 * can be opened right away.
	 */
	private boolean hasSurface = false;
	/**
	 * Torch state for the toggle; it is reset whenever the camera is released, so the first tap
	 * after reopening turns the torch on.
	 */
	private boolean flashOn = false;

	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private Handler mainHandler;
	/**
	 * Used only on the decode thread, and only for one frame at a time.
	 */
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();
	/** 正在解一帧，新来的帧先丢掉 */
	private volatile boolean decoding = false;
	/**
	 * Set once a result is handled; it blocks later frames and a second result that was already
	 * posted to the main thread.
	 */
	private boolean finished = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		findViewById(R.id.iv_back).setOnClickListener(this);
		iv_flash_light = (ImageView) findViewById(R.id.iv_flash_light);
		iv_flash_light.setOnClickListener(this);
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		// A frame that was in flight when the old thread quit never cleared the flag, so it is
		// reset here, or no frame would be decoded again.
		decoding = false;
		SurfaceHolder holder = preview_view.getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			// Otherwise surfaceCreated opens the camera once the surface appears.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// While the surface exists the callback is kept, so surfaceDestroyed can still clear
		// hasSurface.
		if (!hasSurface) {
			preview_view.getHolder().removeCallback(this);
		}
		// quit drops decode posts that are still pending; with decodeHandler null, onPreviewFrame
		// ignores frames until the next onResume.
		decodeThread.quit();
		decodeThread = null;
		decodeHandler = null;
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		// Called from both onResume and surfaceCreated; this check keeps a single open camera.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				throw new RuntimeException("no back camera");
			}
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// 界面是竖屏，预览转 90 度；二维码任何方向都能解，帧本身不用转
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// Releases whatever was opened before the failure, then leaves the screen.
			closeCamera();
			JalleNexToast.makeText(this, "相机打开失败，请检查相机权限", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed before stopping, so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		flashOn = false;
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// Drops frames while one is being decoded, after a result, between onPause and onResume,
		// and when there is no data.
		if (decoding || finished || decodeHandler == null || data == null) {
			return;
		}
		// The size is read for every frame, so decode always gets the current preview dimensions.
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		decoding = true;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (text != null) {
							handleDecode(text);
						} else {
							// No code was found, so the next preview frame may be decoded.
							decoding = false;
						}
					}
				});
			}
		});
	}

	/**
	 * 预览帧是 NV21，前 width*height 个字节就是亮度。解不出来返回 null。
	 */
	private String decode(byte[] data, int width, int height) {
		try {
			// The whole frame is the scan area; false means the image is not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Result result = multiFormatReader.decode(bitmap);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} catch (IllegalArgumentException e) {
			// 帧的大小和预览尺寸对不上
			return null;
		} finally {
			// Runs on every path, so the reader keeps no state from one frame to the next.
			multiFormatReader.reset();
		}
	}

	private void handleDecode(String text) {
		if (finished) {
			return;
		}
		finished = true;
		KKeyeSharedPreferences.getInstance().putString("zxing_result_tag", text);
		// The result Intent carries no data; callers read the text from the stored preference.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.iv_flash_light:
			if (camera != null) {
				Camera.Parameters parameters = camera.getParameters();
				List<String> flashModes = parameters.getSupportedFlashModes();
				// On devices without torch mode the button does nothing.
				if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					break;
				}
				// Toggled before it is applied: the first tap sets TORCH, the next sets OFF.
				flashOn = !flashOn;
				parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH
						: Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
