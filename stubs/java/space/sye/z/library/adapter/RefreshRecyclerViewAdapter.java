// Stand-in for RecyclerViewManager (space.sye.z.library), written from the app's calls.
package space.sye.z.library.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the app's adapter: header views come first, then the adapter's items. Item clicks are
 * reported with the position in the app's adapter (headers not counted), and the app adapter's
 * change notifications are passed on shifted by the header count. In a grid, headers take the
 * whole row.
 */
public class RefreshRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongCLick(RecyclerView.ViewHolder viewHolder, int position);
    }

    /** View types of headers: HEADER_TYPE_BASE + index, far away from the app adapter's types. */
    private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE + 1000;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter inner;
    private final List<View> headers = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public RefreshRecyclerViewAdapter(RecyclerView.Adapter<?> inner) {
        this.inner = inner;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + headers.size() + i, toPosition + headers.size() + i);
                }
            }
        });
    }

    public void addHeaderView(View header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public boolean isHeaderPosition(int position) {
        return position < headers.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) return HEADER_TYPE_BASE + position;
        return inner.getItemViewType(position - headers.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int headerIndex = viewType - HEADER_TYPE_BASE;
        if (headerIndex >= 0 && headerIndex < headers.size()) {
            View header = headers.get(headerIndex);
            if (header.getParent() instanceof ViewGroup) ((ViewGroup) header.getParent()).removeView(header);
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(header) { };
        }
        final RecyclerView.ViewHolder holder = inner.onCreateViewHolder(parent, viewType);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                        onItemClickListener.onItemClick(holder, position - headers.size());
                    }
                }
            });
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || onItemLongClickListener == null) return false;
                    return onItemLongClickListener.onItemLongCLick(holder, position - headers.size());
                }
            });
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) return;
        inner.onBindViewHolder(holder, position - headers.size());
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) lm;
            if (!(grid.getSpanSizeLookup() instanceof HeaderSpanSizeLookup)) {
                grid.setSpanSizeLookup(new HeaderSpanSizeLookup(grid, grid.getSpanSizeLookup()));
            }
        }
    }

    /** Headers take the whole row; items keep the span the grid's own lookup gives them. */
    private class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup appLookup;

        HeaderSpanSizeLookup(GridLayoutManager grid, GridLayoutManager.SpanSizeLookup appLookup) {
            this.grid = grid;
            this.appLookup = appLookup;
        }

        @Override
        public int getSpanSize(int position) {
            if (isHeaderPosition(position)) return grid.getSpanCount();
            return appLookup.getSpanSize(position - headers.size());
        }
    }
}
