/*
 * Extends HTML-to-text conversion with two tag cases. A custom hfz tag becomes a clickable span
 * that carries its href; an img becomes tappable when its source is a network address, and
 * otherwise is decoded inline as Base64 bitmap data. The start offset and href of an open hfz tag
 * are kept in fields between the opening and closing calls, so hfz tags are not expected to nest.
 * Tapping an image opens PhotoScale with the locally cached copy of the file.
 */
package zennelix.app.ystudy.discuss;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;

import zennelix.app.image.cache.AbstractFileCache;
import zennelix.app.image.cache.FileCache;
import zennelix.app.widget.MyClickSpan;
import zennelix.app.ystudy.PhotoScale;

import org.xml.sax.XMLReader;

public class MyTagHandler implements Html.TagHandler {
	private int sIndex;
	private int eIndex;
	/**
	 * The href of the last hfz tag whose attributes were read. It is never reset, so a lookup that
	 * finds nothing leaves the previous value in place.
	 */
	private String href;
	private BitmapFactory.Options options;
	private AbstractFileCache fileCache;
	private Context context;

	public MyTagHandler(Context c) {
		context = c;
		fileCache = new FileCache(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		options = new BitmapFactory.Options();
		// Base64 images are decoded with 230 as the source density and scaled to the screen's
		// densityDpi.
		options.inDensity = 230;
		options.inTargetDensity = dm.densityDpi;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("hfz")) {
			if (opening) {
				sIndex = output.length();
				try {
					// handleTag receives no attributes, so they are read by reflection from the
					// XML reader's current element. Any failure is swallowed and leaves href
					// unchanged.
					java.lang.reflect.Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
					elementField.setAccessible(true);
					Object element = elementField.get(xmlReader);
					java.lang.reflect.Field attsField = element.getClass().getDeclaredField("theAtts");
					attsField.setAccessible(true);
					Object atts = attsField.get(element);

					java.lang.reflect.Field dataField = atts.getClass().getDeclaredField("data");
					dataField.setAccessible(true);
					String[] data = (String[]) dataField.get(atts);

					java.lang.reflect.Field lengthField = atts.getClass().getDeclaredField("length");
					lengthField.setAccessible(true);
					int len = (Integer) lengthField.get(atts);

					// The attribute data holds five strings per attribute: slot 1 is compared with
					// "href" and slot 4 is taken as the value. With two attributes, slots 1 and 6
					// are names and slots 4 and 9 are values.
					for (int i = 0; i < len; i++) {
						if ("href".equals(data[i * 5 + 1])) {
							href = data[i * 5 + 4];
						}
					}
				} catch (Exception e) {
				}
			} else {
				eIndex = output.length();
				// The link covers exactly the text emitted between the opening and closing tags,
				// from sIndex up to the current length.
				output.setSpan(new MyClickSpan(href), sIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else if (tag.toLowerCase().equals("img")) {
			int len = output.length();
			// Relies on the last character of output carrying an ImageSpan for this img; that
			// span's source is the image address.
			String imgURL = output.getSpans(len - 1, len, ImageSpan.class)[0].getSource();
			// Sources containing "wenda" or starting with "http" become tappable. Any other source
			// is treated as Base64 image data and drawn inline when it decodes.
			if (imgURL.indexOf("wenda") >= 0 || imgURL.startsWith("http")) {
				output.setSpan(new ImageClick(context, imgURL), len - 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				try {
					byte[] data = Base64.decode(imgURL, Base64.DEFAULT);
					// If Base64 decoding throws or the bytes are not a decodable image, the
					// character keeps its existing ImageSpan.
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					if (bitmap != null) {
						output.setSpan(new VerticalImageSpan(context, bitmap), len - 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} catch (IllegalArgumentException e) {
				}
			}
		}
	}

	private class ImageClick extends ClickableSpan {
		private Context context;
		private String url;

		public ImageClick(Context context, String url) {
			this.context = context;
			this.url = url;
		}

		@Override
		@Instrumented
		public void onClick(View widget) {
			VdsAgent.onClick(this, widget);
			// Only a file already in the cache opens the viewer; if the image has not been
			// downloaded yet, the tap does nothing.
			File f = fileCache.getFile(url);
			if (f != null && f.exists()) {
				Intent intent = new Intent(context, PhotoScale.class);
				intent.putExtra("path", f.getAbsolutePath());
				context.startActivity(intent);
			}
		}
	}
}
