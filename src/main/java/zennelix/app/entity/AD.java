/*
 * Parses an XML string or a pull parser into a list of AD items, one for each element named a in
 * any letter case. Each item takes intent, url, pic, device and bag from attributes and its title
 * from the element's trimmed text.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zennelix.app.util.XmlHelper;

import org.xmlpull.v1.XmlPullParser;

public class AD
{

	public String	Title	= "";
	public String	Intent	= "";
	public String	Url		= "";
	public String	Pic		= "";
	public String	Device	= "";
	public String	Bag		= "";

	public static List<AD> CreateFromXML(String xstr, String encod)
	{
		XmlPullParser xml = XmlHelper.XPullFromString(xstr, encod);
		return CreateFromXML(xml, encod);
	}

	public static List<AD> CreateFromXML(XmlPullParser xml, String encod)
	{
		List<AD> rv = new ArrayList<AD>();
		if (xml != null)
		{
			// Any parse error ends the loop and returns the items collected so far, and a null
			// parser gives an empty list.
			try
			{
				for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next())
				{
					switch (event)
					{
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:
						{
							if (xml.getName().toLowerCase(Locale.US).equals("a"))
							{
								AD ad = new AD();
								// getAttributeValue returns null for a missing attribute, which
								// replaces the empty-string default.
								ad.Intent = xml.getAttributeValue(null, "intent");
								ad.Url = xml.getAttributeValue(null, "url");
								ad.Pic = xml.getAttributeValue(null, "pic");
								ad.Device = xml.getAttributeValue(null, "device");
								ad.Bag = xml.getAttributeValue(null, "bag");
								ad.Title = xml.nextText().trim();
								rv.add(ad);
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
		return rv;
	}
}
