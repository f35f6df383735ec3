/*
 * Supplies drawables for HTML images shown in a TextView, using an on-disk file cache. getDrawable
 * returns a LevelListDrawable at once. If a cached file decodes, the bitmap is added straight
 * away; otherwise a LoadImage task downloads the source into the cache file, decodes it and fills
 * the same drawable later. Both paths shrink images to fit the screen size read in the
 * constructor, and the task sets the TextView text again so the layout picks up the new size.
 */
package zennelix.app.ystudy.discuss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.HttpInstrumentation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import zennelix.app.image.cache.AbstractFileCache;
import zennelix.app.image.cache.FileCache;
import zennelix.app.image.cache.ImageLoader;

public class NetworkImageGetter implements Html.ImageGetter {
	private Context context;
	private TextView textView;
	/**
	 * Screen width and height in pixels, read once at construction; they limit both the decoded
	 * size and the drawable bounds.
	 */
	private int wWidth;
	private int wHeight;
	private BitmapFactory.Options options;
	private AbstractFileCache fileCache;
	private DisplayMetrics dm;

	public NetworkImageGetter(TextView textView, Context context, ImageLoader loader) {
		this.textView = textView;
		this.context = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wWidth = wm.getDefaultDisplay().getWidth();
		wHeight = wm.getDefaultDisplay().getHeight();
		fileCache = new FileCache(context);
		dm = context.getResources().getDisplayMetrics();
		options = new BitmapFactory.Options();
		options.inDensity = 230;
		options.inTargetDensity = dm.densityDpi;
	}

	@Override
	public Drawable getDrawable(String source) {
		LevelListDrawable drawable = new LevelListDrawable();
		Bitmap bitmap = null;
		// A source that neither contains "wenda" nor starts with "http" gets an empty drawable
		// with no bounds set.
		if (source.indexOf("wenda") >= 0 || source.startsWith("http")) {
			File f = fileCache.getFile(source);
			if (f != null && f.exists()) {
				bitmap = createBitmap(f.getAbsolutePath(), wWidth, wHeight);
			}
			if (bitmap == null) {
				// The drawable object itself goes to the task, so the later bitmap lands in the
				// drawable the TextView already holds.
				new LoadImage().execute(source, drawable);
			}
		}
		if (bitmap != null) {
			drawable.addLevel(1, 1, new BitmapDrawable(bitmap));
			// Oversized images shrink by a whole-number factor. For example, 2000x1000 on a
			// 1080x1920 screen gives wScale 1.85 and hScale 0.52; scale is round(2.35) = 2, so the
			// bounds are 1000x500.
			if (bitmap.getWidth() <= wWidth && bitmap.getHeight() <= wHeight) {
				drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			} else {
				float wScale = (float) bitmap.getWidth() / wWidth;
				float hScale = (float) bitmap.getHeight() / wHeight;
				if (wScale > hScale) {
					hScale = wScale;
				}
				int scale = Math.round(0.5f + hScale);
				drawable.setBounds(0, 0, bitmap.getWidth() / scale, bitmap.getHeight() / scale);
			}
			// Level 1 selects the bitmap added above; until then the drawable has no level to
			// draw.
			drawable.setLevel(1);
		}
		return drawable;
	}

	@Instrumented
	private final class LoadImage extends AsyncTask<Object, Void, Bitmap> {
		private String source;
		private LevelListDrawable drawable;

		@Override
		protected Bitmap doInBackground(Object... params) {
			// Stored in fields so that onPostExecute, which runs after this on the main thread,
			// can use them.
			source = (String) params[0];
			drawable = (LevelListDrawable) params[1];

			try {
				URL url = new URL(source);
				InputStream is = HttpInstrumentation.openStream(url);
				File f = fileCache.getFile(source);
				// The download is written into the cache file, so later getDrawable calls and
				// image taps find it there.
				OutputStream os = new FileOutputStream(f);
				CopyStream(is, os);
				os.close();
				return createBitmap(f.getAbsolutePath(), wWidth, wHeight);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				BitmapDrawable d = new BitmapDrawable(bitmap);
				drawable.addLevel(1, 1, d);
				if (bitmap.getWidth() <= wWidth && bitmap.getHeight() <= wHeight) {
					drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				} else {
					float wScale = (float) bitmap.getWidth() / wWidth;
					float hScale = (float) bitmap.getHeight() / wHeight;
					if (wScale > hScale) {
						hScale = wScale;
					}
					int scale = Math.round(0.5f + hScale);
					drawable.setBounds(0, 0, bitmap.getWidth() / scale, bitmap.getHeight() / scale);
				}
				drawable.setLevel(1);
				// Setting the same text again makes the TextView lay out anew with the new
				// drawable bounds.
				CharSequence t = textView.getText();
				textView.setText(t);
			}
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy quietly and
	 * keeps what was already written. Neither stream is closed here; doInBackground closes the
	 * output stream itself.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			while (true) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					return;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Decodes the file at path with a sample size meant to fit it within w by h. Returns null on
	 * any exception or out-of-memory error.
	 */
	public Bitmap createBitmap(String path, int w, int h) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// This first pass only fills outWidth and outHeight and allocates no pixels.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opt);
			// 获取分辨率
			int bitmapWidth = opt.outWidth;
			int bitmapHeight = opt.outHeight;
			int destWidth = 0;
			int destHeight = 0;
			double be = 0.0;
			if (bitmapWidth > w || bitmapHeight > h) {
				double be1 = (double) bitmapWidth / w;
				double be2 = (double) bitmapHeight / h;
				if (be1 > be2) {
					be = be1;
				} else {
					be = be2;
				}
				destWidth = (int) (bitmapWidth / be);
				destHeight = (int) (bitmapHeight / be);
			} else {
				destWidth = bitmapWidth;
				destHeight = bitmapHeight;
			}

			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// For example, a 3000x2000 image with a 1080x1920 limit gives be1 2.78 and be2 1.04,
			// so be is 2.78 and inSampleSize is 3. An image that already fits leaves be at 0 and
			// decodes at full size with inSampleSize 1.
			newOpts.inSampleSize = (int) be + 1;
			newOpts.inJustDecodeBounds = false;
			newOpts.outHeight = destHeight;
			newOpts.outWidth = destWidth;
			bitmap = BitmapFactory.decodeFile(path, newOpts);
		} catch (Exception | java.lang.OutOfMemoryError e) {
		}
		return bitmap;
	}
}
