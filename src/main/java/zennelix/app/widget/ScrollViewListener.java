/*
 * Callback for ObservableScrollView, given the view and its new and old scroll offsets.
 */
package zennelix.app.widget;

/**
 * Told every scroll change of an ObservableScrollView.
 */
public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
