/*
 * Stand-in for GPUImage's renderer under Robolectric, the app's host, which has no OpenGL: GPUImage
 * 1.4.0 would wait for its GLSurfaceView's GL thread to draw and render through EGL, which never
 * happens here. getBitmapWithFilterApplied() (which hands this method GPUImage's current picture)
 * gives back a copy of the picture, unfiltered. Registered in src/test/resources/robolectric.properties.
 */
package host;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@Implements(GPUImage.class)
public class ShadowGPUImage {

	@Implementation
	protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
		return bitmap.copy(bitmap.getConfig(), true);
	}
}
