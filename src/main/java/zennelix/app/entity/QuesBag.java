/*
 * Bundles what one page of the question pager needs: the question, its WebView, and the favourite,
 * note, discussion and recommendation data loaded for it.
 */
package zennelix.app.entity;

import android.webkit.WebView;

/**
 * One page of a question pager: its WebView and what was loaded for it. Note and discuss hold
 * U+3A6D until loaded.
 */
public class QuesBag {
    public WebView WebObject;
    public String quesId = "";
    public Ques Ques;
    /** Favourite id, "" when not a favourite. */
    public String Favorite = "";
    public String Note = "\u3a6d";
    public String discuss = "\u3a6d";
    /** Number of discussions, as text. */
    public String count = "0";
    public String recommendReport = "";
    public int FontSize;

    public QuesBag() {
    }

    public QuesBag(Ques ques) {
        Ques = ques;
        // quesId stays empty when the question or its QID is missing.
        if (ques != null && ques.QID != null)
            quesId = ques.QID.toString();
    }
}
