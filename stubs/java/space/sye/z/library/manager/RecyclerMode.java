// Stand-in for RecyclerViewManager (space.sye.z.library), written from the app's calls.
package space.sye.z.library.manager;

/** What a RefreshRecyclerView reacts to. */
public enum RecyclerMode {
    /** Pull-down refresh and load-more at the end. */
    BOTH
}
