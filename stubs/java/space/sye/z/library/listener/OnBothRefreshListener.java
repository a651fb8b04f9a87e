// Stand-in for RecyclerViewManager (space.sye.z.library), written from the app's calls.
package space.sye.z.library.listener;

/** Told when the list is pulled down at its top and when it is scrolled to its end. */
public interface OnBothRefreshListener {
    void onPullDown();

    void onLoadMore();
}
