/*
 * All paths sit under getRootDir, which uses external storage when it is mounted and the app root
 * path otherwise. Directory getters create folders on demand, and file names are unique from time
 * plus a counter. Decode helpers subsample by powers of two. Rotate and crop recycle the input
 * bitmap when they return a new one, so callers must use only the returned bitmap.
 */
package com.jallenex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.View;

import com.google.gson.Gson;
import com.jallenex.MainApplication;
import com.jallenex.struct.PushSunItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Image files of the app: temp pictures (getDir, cleared when the app starts), the app's own
 * pictures and queued posts (getSelfDir), and bitmap helpers.
 */
public class ImageUtil {
	// 网络图片缩略图宽度(像素)：列表/搜索图、小头像
	public static final int SEARCH_IMG = 240;
	public static final int TXSMALL_IMG = 100;

	/**
	 * Counts every name made in this process, so two names created in the same millisecond still
	 * differ; newName is synchronized for the same reason.
	 */
	private static int seq = 0;

	private static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static String getRootDir() {
		if (hasSdcard()) {
			// The storage state is checked on every call, so paths switch if storage is mounted or
			// removed between calls.
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/jallenex";
		}
		return MainApplication.getInstance().getRootPath() + "/jallenex";
	}

	private static String makeDir(String path) {
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		return path;
	}

	private static synchronized String newName() {
		seq++;
		return System.currentTimeMillis() + "_" + seq;
	}

	// 临时图片目录
	public static String getDir() {
		return makeDir(getRootDir() + "/temp");
	}

	// 自己的图片和待发布的秀
	public static String getSelfDir() {
		return makeDir(getRootDir() + "/self");
	}

	// 保存到相册的目录(以/结尾)，没有扩展存储时返回""
	public static String getImageSaveDir() {
		if (!hasSdcard()) {
			return "";
		}
		// Unlike the other directory getters, this one does not create the folder.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
				+ "/jallenex/";
	}

	public static String getfilename() {
		return getDir() + "/" + newName() + ".jpg";
	}

	public static String getselffilename() {
		return getSelfDir() + "/" + newName() + ".jpg";
	}

	// 拍照发秀的图片文件名
	public static String getShowUppicname() {
		return getSelfDir() + "/IMG_" + newName() + ".jpg";
	}

	// 待发布秀的文件名，每个秀一个文件，放在自己目录下的push目录
	public static String getSelfPushSun() {
		// Creates the push folder if needed; each call returns a new file name.
		return makeDir(getSelfDir() + "/push") + "/" + newName() + ".push";
	}

	// 把待发布的秀写成JSON文件，成功返回0，失败返回-1
	public static int WritePushInfo(String filename, PushSunItem item) {
		Writer w = null;
		try {
			w = new OutputStreamWriter(new FileOutputStream(filename), "UTF-8");
			w.write(new Gson().toJson(item));
			return 0;
		} catch (Exception e) {
			return -1;
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (Exception e) {
				}
			}
		}
	}

	// 读取待发布的秀，读不出时返回null
	public static PushSunItem ReadPushInfo(String filename) {
		Reader r = null;
		try {
			r = new InputStreamReader(new FileInputStream(filename), "UTF-8");
			// Empty files also give null, since Gson returns null at end of input.
			return new Gson().fromJson(r, PushSunItem.class);
		} catch (Exception e) {
			return null;
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (Exception e) {
				}
			}
		}
	}

	// 网络图片按尺寸取缩略图地址，本地路径不变
	public static String getImagePath(String url, int size) {
		if (!StringUtils.isUrl(url)) {
			return url;
		}
		// Example: size 240 turns "img.jpg?id=3" into "img.jpg?id=3&size=240"; without a query it
		// adds "?size=240".
		return url + (url.contains("?") ? "&" : "?") + "size=" + size;
	}

	public static boolean fileExists(String path) {
		// A null path counts as missing.
		return path != null && new File(path).exists();
	}

	public static void deleteFile(String path) {
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
	}

	// 删除目录下所有文件，目录本身保留
	public static void delAllFile(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Subfolders are emptied first, because a folder that still has files in it cannot
				// be deleted.
				delAllFile(f.getAbsolutePath());
			}
			f.delete();
		}
	}

	// 图片的Exif旋转角度
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as normal, and any other orientation or read error also gives 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	// 旋转图片
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the source itself when nothing changes, for example at 0°, so
		// the source is recycled only when a new bitmap was made.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	public static Bitmap myBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	private static Bitmap decodeScaled(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while both halved sides still meet the target. Example: a 4000×3000
		// file with 720×1280 stops at 2 (1000×750 would be too short), giving 2000×1500.
		// Unreadable files give -1 sizes, so the loop is skipped and the decode returns null.
		while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	// 压缩读取
	public static Bitmap myScaleBitmap(String path) {
		return decodeScaled(path, 720, 1280);
	}

	public static Bitmap getSmallBitmap(String path) {
		return decodeScaled(path, 480, 800);
	}

	// 压缩读取并按Exif方向转正
	public static Bitmap loadScaleBitmapForExif(String path) {
		Bitmap bmp = myScaleBitmap(path);
		int degree = readPictureDegree(path);
		if (bmp != null && degree != 0) {
			// The unrotated bitmap is recycled inside the rotation helper, so the result replaces
			// it.
			bmp = rotaingImageView(degree, bmp);
		}
		return bmp;
	}

	// 居中裁成正方形
	public static Bitmap loadBitmapSquare(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int size = Math.min(w, h);
		// Example: 800×600 gives a 600×600 crop starting at (100, 0).
		Bitmap square = Bitmap.createBitmap(bitmap, (w - size) / 2, (h - size) / 2, size, size);
		if (square != bitmap) {
			bitmap.recycle();
		}
		return square;
	}

	// 把View画成图片
	public static Bitmap loadBitmapFromView(View v) {
		if (v == null || v.getWidth() <= 0 || v.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Draws at the view's current size, so the view must already be laid out; otherwise the
		// method returns null.
		v.draw(canvas);
		return bitmap;
	}

	// 把前景图铺满画在背景图上
	public static Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
		if (background == null) {
			return null;
		}
		int w = background.getWidth();
		int h = background.getHeight();
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(background, 0, 0, null);
		if (foreground != null) {
			// A null source rect means the whole foreground is stretched to fill the background's
			// size.
			canvas.drawBitmap(foreground, null, new Rect(0, 0, w, h), null);
		}
		return result;
	}

	public static Bitmap readResourceBitmap(Context context, int resId) {
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId));
	}

	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		saveBitmapToFile(bitmap, path, 100);
	}

	public static void saveBitmapToFile(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || path == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			File f = new File(path);
			// Missing parent folders are created first, so any path under the app folders can be
			// written.
			if (f.getParentFile() != null && !f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			out = new FileOutputStream(f);
			// JPEG drops alpha; quality runs from 0 to 100, and any error is logged and swallowed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (Exception e) {
			LogDebugUtil.e("ImageUtil", e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
