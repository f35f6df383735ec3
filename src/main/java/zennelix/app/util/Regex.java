package zennelix.app.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则工具（注意 Replace 的参数顺序：输入、替换串、模式）
 */
public class Regex {
    /** SplitEX 中匹配片段的前缀 */
    private static final char MATCH_MARK = '\u3a6d';
    /** Android's regex engine (ICU) treats \w, \d, \s and \b as Unicode classes; the JVM does so only with this flag */
    private static final int UNICODE = unicodeFlag();

    /** The flag where the engine accepts it, otherwise no flag (Android rejects it) */
    private static int unicodeFlag() {
        try {
            Pattern.compile("", Pattern.UNICODE_CHARACTER_CLASS);
            return Pattern.UNICODE_CHARACTER_CLASS;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** 是否包含匹配（find 语义） */
    public static boolean IsMatch(String input, String pattern) {
        return IsMatch(input, pattern, 0);
    }

    /** flags 为 java.util.regex.Pattern 的标志，如 2 = CASE_INSENSITIVE */
    public static boolean IsMatch(String input, String pattern, int flags) {
        if (input == null)
            return false;
        return Pattern.compile(pattern, flags | UNICODE).matcher(input).find();
    }

    /** 未开始查找的 Matcher */
    public static Matcher Match(String input, String pattern) {
        return Pattern.compile(pattern, UNICODE).matcher(input == null ? "" : input);
    }

    /** 替换所有匹配，replacement 中可用 $1 等分组引用 */
    public static String Replace(String input, String replacement, String pattern) {
        if (input == null)
            return "";
        return Pattern.compile(pattern, UNICODE).matcher(input).replaceAll(replacement);
    }

    public static String[] Split(String input, String pattern) {
        if (input == null)
            return new String[0];
        return Pattern.compile(pattern, UNICODE).split(input);
    }

    /**
     * 按模式切分并保留匹配：依次返回未匹配的文本与匹配的文本，匹配片段以 U+3A6D 开头；空片段不返回
     */
    public static List<String> SplitEX(String input, String pattern) {
        List<String> rv = new ArrayList<String>();
        if (input == null)
            return rv;
        Matcher m = Pattern.compile(pattern, UNICODE).matcher(input);
        int last = 0;
        while (m.find()) {
            if (m.start() > last)
                rv.add(input.substring(last, m.start()));
            if (m.end() > m.start())
                rv.add(MATCH_MARK + m.group());
            last = m.end();
        }
        if (last < input.length())
            rv.add(input.substring(last));
        return rv;
    }
}
