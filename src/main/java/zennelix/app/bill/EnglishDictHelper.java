/*
 * GetEnglishDict reads the asset once under the lock and groups lines by the first letter of their
 * lower-cased word. It stores each group under both letter cases, sorts it by word, then caches
 * the map. splitHalf and GetEnglishInfo both search these sorted lists and compare with the same
 * lower-cased WordOf, so sort order and lookups agree.
 */
package zennelix.app.bill;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zennelix.app.entity.EnglishDict;

/**
 * The offline word list (asset EnglishDict.txt, one EnglishDict.createFromString line per word:
 * word, British and American phonetics, "pos.meaning"...) grouped by first letter, kept sorted so
 * words can be found by halving.
 */
public class EnglishDictHelper {
    public static final String AssetName = "EnglishDict.txt";
    private static EnglishDictHelper instance;
    /**
     * Null until the first load. The lists are shared with callers, and reordering them would
     * break both searches.
     */
    private Map<String, List<String>> dict;

    /**
     * Orders lines by their word alone, ignoring everything after the first tab.
     */
    private static final Comparator<String> ByWord = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            return WordOf(a).compareTo(WordOf(b));
        }
    };

    public static synchronized EnglishDictHelper getInstance() {
        if (instance == null)
            instance = new EnglishDictHelper();
        return instance;
    }

    /**
     * The lines keyed by the word's first letter; both "a" and "A" give the a-list. Read from the
     * assets on the first call.
     */
    public synchronized Map<String, List<String>> GetEnglishDict(Context context) {
        if (dict == null) {
            Map<String, List<String>> map = new HashMap<String, List<String>>();
            BufferedReader reader = null;
            try {
                InputStream in = context.getAssets().open(AssetName);
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    String word = WordOf(line);
                    // A line is skipped when its word is empty or it starts with "#".
                    if (word.length() < 1 || line.startsWith("#"))
                        continue;
                    String key = word.substring(0, 1);
                    List<String> list = map.get(key);
                    if (list == null) {
                        list = new ArrayList<String>();
                        map.put(key, list);
                        // The same list object sits under both keys, so map.values() yields each
                        // list twice; the second sort leaves it unchanged.
                        map.put(key.toUpperCase(Locale.ENGLISH), list);
                    }
                    list.add(line);
                }
            } catch (Exception ex) {
                // After a read failure, whatever was read is still sorted and cached, so later
                // calls do not read the asset again.
                LogHelper.Debug("读取单词库", ex);
            } finally {
                try {
                    if (reader != null)
                        reader.close();
                } catch (Exception e) {
                }
            }
            for (List<String> list : map.values())
                Collections.sort(list, ByWord);
            dict = map;
        }
        return dict;
    }

    /**
     * Appends to `out`, in list order, every line of src[low..high] whose word starts with kw
     * (ignoring case). src must be sorted by word.
     */
    public void splitHalf(List<String> out, List<String> src, String kw, int low, int high) {
        // The prefix is lower-cased to match WordOf, and an empty keyword adds nothing.
        String prefix = kw.trim().toLowerCase(Locale.ENGLISH);
        if (low > high || prefix.length() < 1)
            return;
        // The unsigned shift halves correctly even if low + high overflows int.
        int mid = (low + high) >>> 1;
        String word = WordOf(src.get(mid));
        if (word.startsWith(prefix)) {
            // matches are one run around mid
            int first = mid, last = mid;
            while (first > low && WordOf(src.get(first - 1)).startsWith(prefix))
                first--;
            while (last < high && WordOf(src.get(last + 1)).startsWith(prefix))
                last++;
            out.addAll(src.subList(first, last + 1));
        } else if (word.compareTo(prefix) < 0) {
            splitHalf(out, src, kw, mid + 1, high);
        } else {
            // A larger word without the prefix, such as "art" for "ap", is beyond every match, so
            // the search continues left of mid.
            splitHalf(out, src, kw, low, mid - 1);
        }
    }

    /**
     * The entry for exactly this word (case ignored), or null when the list lacks it.
     */
    public static EnglishDict GetEnglishInfo(Context context, String word) {
        // Null or blank input gives "", which returns null.
        String w = word == null ? "" : word.trim().toLowerCase(Locale.ENGLISH);
        if (w.length() < 1)
            return null;
        // Words whose first letter has no list return null.
        List<String> list = getInstance().GetEnglishDict(context).get(w.substring(0, 1));
        if (list == null)
            return null;
        int low = 0, high = list.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            // Example: looking up "apple" in [an, apple, art] hits index 1 and returns at once.
            int c = WordOf(list.get(mid)).compareTo(w);
            if (c == 0)
                return EnglishDict.createFromString(list.get(mid));
            if (c < 0)
                low = mid + 1;
            else
                high = mid - 1;
        }
        return null;
    }

    private static String WordOf(String line) {
        int tab = line.indexOf('\t');
        // A line without a tab is all word.
        return (tab < 0 ? line : line.substring(0, tab)).trim().toLowerCase(Locale.ENGLISH);
    }
}
