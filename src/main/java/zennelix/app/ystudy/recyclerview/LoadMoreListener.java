/*
 * Callback that LoadMoreRecyclerView calls to ask its owner for the next page.
 */
package zennelix.app.ystudy.recyclerview;

/**
 * Told when a LoadMoreRecyclerView has been scrolled to its last row.
 */
public interface LoadMoreListener {
    void loadMore();
}
