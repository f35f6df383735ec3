/*
 * Wraps android.util.Xml to build a pull parser over XML text already in memory.
 */
package zennelix.app.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

/**
 * XML 工具
 */
public class XmlHelper {

    /** 由 XML 文本建立解析器；文本为 null 或解析器无法建立时返回 null */
    public static XmlPullParser XPullFromString(String xml, String encoding) {
        if (xml == null)
            return null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Without an encoding the text is read as characters; with one it is first encoded to
            // bytes and the parser is told that encoding, so a name the platform rejects makes the
            // method return null.
            if (encoding == null || encoding.length() == 0)
                parser.setInput(new StringReader(xml));
            else
                parser.setInput(new ByteArrayInputStream(xml.getBytes(encoding)), encoding);
            return parser;
        } catch (Exception e) {
            return null;
        }
    }
}
