// Stand-in for RecyclerViewManager (space.sye.z.library), written from the app's calls.
package space.sye.z.library.manager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnBothRefreshListener;

/**
 * Collects an adapter, its layout manager, header views, the mode and the listeners through
 * chained calls, and into() puts them on a RefreshRecyclerView.
 */
public class RecyclerViewManager {
    private final RefreshRecyclerViewAdapter adapter;
    private final RecyclerView.LayoutManager layoutManager;
    private RecyclerMode mode = RecyclerMode.BOTH;
    private OnBothRefreshListener onBothRefreshListener;

    private RecyclerViewManager(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
        this.adapter = new RefreshRecyclerViewAdapter(adapter);
        this.layoutManager = layoutManager;
    }

    public static RecyclerViewManager with(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
        return new RecyclerViewManager(adapter, layoutManager);
    }

    public RecyclerViewManager setMode(RecyclerMode mode) {
        this.mode = mode;
        return this;
    }

    /** Adds a view shown above the adapter's items, scrolling with them. */
    public RecyclerViewManager addHeaderView(View header) {
        adapter.addHeaderView(header);
        return this;
    }

    public RecyclerViewManager setOnBothRefreshListener(OnBothRefreshListener listener) {
        this.onBothRefreshListener = listener;
        return this;
    }

    public RecyclerViewManager setOnItemClickListener(RefreshRecyclerViewAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
        return this;
    }

    public RecyclerViewManager setOnItemLongClickListener(RefreshRecyclerViewAdapter.OnItemLongClickListener listener) {
        adapter.setOnItemLongClickListener(listener);
        return this;
    }

    /** Sets the layout manager, the wrapping adapter, mode and listener on the view. */
    public RefreshRecyclerView into(RefreshRecyclerView recyclerView, Context context) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setMode(mode);
        recyclerView.setOnBothRefreshListener(onBothRefreshListener);
        return recyclerView;
    }
}
