/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.sample.GPUImageFilterTools, the app's own version of
 * GPUImage's sample helper (in no artifact). It builds real filters of GPUImage 1.4.0 for the
 * filter types the photo screen offers, fed by the app's filter maps: a 512x512 colour lookup
 * (lookup_amatorka_02), and curve maps whose rows at 1/6, 1/2 and 5/6 of the height hold the
 * red, green and blue curves (n1977map, nashvillemap; inkwellmap applies its first row to the
 * luminance).
 */
package jp.co.cyberagent.android.gpuimage.sample;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jallenex.R;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class GPUImageFilterTools {

	public enum FilterType {
		NOFILTER, AMATORKA, N1977, NASHVILLE, INKWELL
	}

	private static final String CURVES_FRAGMENT_SHADER = ""
			+ "varying highp vec2 textureCoordinate;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "uniform sampler2D inputImageTexture2;\n"
			+ "void main() {\n"
			+ "  lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "  lowp vec3 curved = vec3(texture2D(inputImageTexture2, vec2(color.r, 0.16666)).r,\n"
			+ "      texture2D(inputImageTexture2, vec2(color.g, 0.5)).g,\n"
			+ "      texture2D(inputImageTexture2, vec2(color.b, 0.83333)).b);\n"
			+ "  gl_FragColor = vec4(curved, color.a);\n"
			+ "}";

	private static final String LUMINANCE_CURVE_FRAGMENT_SHADER = ""
			+ "varying highp vec2 textureCoordinate;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "uniform sampler2D inputImageTexture2;\n"
			+ "void main() {\n"
			+ "  lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "  lowp float luminance = dot(color.rgb, vec3(0.3, 0.6, 0.1));\n"
			+ "  lowp float curved = texture2D(inputImageTexture2, vec2(luminance, 0.16666)).r;\n"
			+ "  gl_FragColor = vec4(vec3(curved), color.a);\n"
			+ "}";

	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		switch (type) {
		case AMATORKA:
			GPUImageLookupFilter lookup = new GPUImageLookupFilter();
			lookup.setBitmap(readMap(context, R.drawable.lookup_amatorka_02));
			return lookup;
		case N1977:
			return mapFilter(context, CURVES_FRAGMENT_SHADER, R.drawable.n1977map);
		case NASHVILLE:
			return mapFilter(context, CURVES_FRAGMENT_SHADER, R.drawable.nashvillemap);
		case INKWELL:
			return mapFilter(context, LUMINANCE_CURVE_FRAGMENT_SHADER, R.drawable.inkwellmap);
		default:
			return new GPUImageFilter();
		}
	}

	private static GPUImageFilter mapFilter(Context context, String fragmentShader, int mapId) {
		GPUImageTwoInputFilter filter = new GPUImageTwoInputFilter(fragmentShader);
		filter.setBitmap(readMap(context, mapId));
		return filter;
	}

	// Maps are read at their own size: a map scaled to the screen density would no longer line up.
	private static Bitmap readMap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	public static class FilterAdjuster {

		private final GPUImageFilter mFilter;

		public FilterAdjuster(GPUImageFilter filter) {
			mFilter = filter;
		}
	}
}
