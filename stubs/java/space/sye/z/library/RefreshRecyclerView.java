// Stand-in for RecyclerViewManager (space.sye.z.library), written from the app's calls.
package space.sye.z.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;

/**
 * A RecyclerView (real()) with pull-down refresh and load-more. Dragging down while the list is at
 * its top, further than a threshold, calls onPullDown; scrolling to the last item calls
 * onLoadMore. A spinner shows at the top or bottom until onRefreshCompleted()/refreshComplete().
 */
public class RefreshRecyclerView extends FrameLayout {
    private final RecyclerView recyclerView;
    private final ProgressBar headerProgress;
    private final ProgressBar footerProgress;

    private RecyclerMode mode;
    private OnBothRefreshListener onBothRefreshListener;
    private boolean refreshing;
    private boolean loadingMore;

    private final int touchSlop;
    /** How far (px) the list must be pulled down to refresh. */
    private final int pullThreshold;
    private float downY;
    private boolean pulling;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        pullThreshold = (int) (64 * density);
        int spinner = (int) (36 * density);

        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(GONE);
        addView(headerProgress, new LayoutParams(spinner, spinner, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(GONE);
        addView(footerProgress, new LayoutParams(spinner, spinner, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy > 0 || dx > 0) checkLoadMore();
            }
        });
    }

    /** The inner RecyclerView. */
    public RecyclerView real() {
        return recyclerView;
    }

    public void setMode(RecyclerMode mode) {
        this.mode = mode;
    }

    public void setOnBothRefreshListener(OnBothRefreshListener listener) {
        this.onBothRefreshListener = listener;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    /** Starts a refresh as if pulled down: shows the top spinner when showIndicator, calls onPullDown. */
    public void autoRefresh(boolean showIndicator) {
        startRefresh(showIndicator);
    }

    /** Ends the refresh or load-more in progress and hides its spinner. */
    public void onRefreshCompleted() {
        refreshing = false;
        loadingMore = false;
        headerProgress.setVisibility(GONE);
        footerProgress.setVisibility(GONE);
    }

    /** Same as onRefreshCompleted(). */
    public void refreshComplete() {
        onRefreshCompleted();
    }

    private void startRefresh(boolean showIndicator) {
        if (mode == null) return;
        refreshing = true;
        if (showIndicator) headerProgress.setVisibility(VISIBLE);
        if (onBothRefreshListener != null) onBothRefreshListener.onPullDown();
    }

    private void checkLoadMore() {
        if (mode == null || refreshing || loadingMore) return;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(lm instanceof LinearLayoutManager) || adapter == null || adapter.getItemCount() == 0) return;
        if (((LinearLayoutManager) lm).findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
            loadingMore = true;
            footerProgress.setVisibility(VISIBLE);
            if (onBothRefreshListener != null) onBothRefreshListener.onLoadMore();
        }
    }

    private boolean atTop() {
        return !recyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == null || refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && ev.getY() - downY > touchSlop && atTop()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) return super.onTouchEvent(ev);
        float pulled = Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                recyclerView.setTranslationY(Math.min(pulled, pullThreshold * 1.5f));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                recyclerView.animate().translationY(0).setDuration(200).start();
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= pullThreshold) {
                    startRefresh(true);
                }
                return true;
            default:
                return true;
        }
    }
}
