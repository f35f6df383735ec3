/*
 * The constructor splits the raw answer on ';' and keeps only the resultStatus value; memo and
 * result are not kept. getResultStatus returns "" when the answer is empty or the part is missing
 * or malformed.
 */
package zennelix.app.buy;

import android.text.TextUtils;

/**
 * Alipay's answer, "resultStatus={9000};memo={...};result={...}", split into its parts.
 */
public class PayResult {
    private String resultStatus = "";

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult))
            return;
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus"))
                resultStatus = valueOf(part, "resultStatus");
        }
    }

    // "key={value}" -> "value"
    private String valueOf(String content, String key) {
        String prefix = key + "={";
        int end = content.lastIndexOf("}");
        // Example: "resultStatus={9000}" has the prefix "resultStatus={" of length 14 and its last
        // '}' at index 18, giving "9000"; with no '}', end is -1 and the result is "".
        if (!content.startsWith(prefix) || end < prefix.length())
            return "";
        return content.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
