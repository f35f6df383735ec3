/*
 * Lazy singleton around one ICU transliterator. getSelling walks the input one char at a time,
 * transliterating Han characters and appending everything else as it is.
 */
package zennelix.app.ystudy.user.userinfo;

import android.icu.text.Transliterator;

/**
 * Turns Chinese text into its pinyin spelling, syllables run together and in lower case
 * ("北京四中" gives "beijingsizhong"). Other characters pass through unchanged.
 */
public class CharacterParser {
    private static CharacterParser instance;
    private final Transliterator transliterator;

    private CharacterParser() {
        // The chain turns Han into pinyin, reduces accented Latin to plain ASCII (dropping tone
        // marks) and lowercases the result.
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    public String getSelling(String chs) {
        // Null and empty input both give an empty string.
        if (chs == null || chs.length() == 0) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            // Only CJK ideographs are spelled; the transliterator also adds a space between syllables.
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                buffer.append(transliterator.transliterate(String.valueOf(c)).trim());
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
