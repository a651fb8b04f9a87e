/*
 * Shows a fixed vertical list of five share-scope choices and reports each tap to a registered
 * listener. The constructor inflates the layout, finds the RecyclerView and gives it a linear
 * layout manager, a thin indented divider and an inner adapter. The adapter stores each row's
 * position as that row view's tag. The click handler reads the tag back to pick an EResShareType
 * and a shareAll flag, so the label order in onBindViewHolder must stay in step with the case
 * order in the click handler.
 */
package com.zc.szoomclass.UI.Course.Share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zc.kmkit.KMRecyclerDivider;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.szoomclass.Enum.EResShareType;
import com.zc.szoomclass.R;

public class CShareTypeView extends LinearLayout {

    private RecyclerView recyclerView;
    private ShareTypeAdapter shareTypeAdapter;

    /**
     * Receives the tapped row view, the share type mapped from its position, and whether that row
     * is the one that sets shareAll.
     */
    public interface OnTypeItemClickListener {
        void onItemClick(View type, EResShareType shareType, boolean shareAll);
    }

    /**
     * Stays null until setOnTypeItemClickListener is called; taps are ignored while it is null.
     */
    private OnTypeItemClickListener listener = null;

    public CShareTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this view as root attaches the layout's children here, which lets
        // findViewById below locate the RecyclerView.
        LayoutInflater.from(context).inflate(R.layout.cshare_type_view, this);

        recyclerView = findViewById(R.id.cshare_type_recyclerview);
        initRecycleView(context);
    }

    private void initRecycleView(Context context) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(false);

        // The divider is 0.5dp thick and starts 10dp from the left edge, with both values
        // converted to pixels for the device's density.
        KMRecyclerDivider divider = new KMRecyclerDivider(LinearLayoutManager.VERTICAL);
        divider.setSize(KMDisplayUtil.dp2px(context, 0.5f));
        divider.setColor(ContextCompat.getColor(context, R.color.colorBarLineGray));
        divider.setPadLeft(KMDisplayUtil.dp2px(context, 10.0f));

        recyclerView.addItemDecoration(divider);

        shareTypeAdapter = new ShareTypeAdapter();
        recyclerView.setAdapter(shareTypeAdapter);
    }

    /**
     * The click handler reads this field when a tap happens, so a replaced listener takes effect
     * on the next tap.
     */
    public void setOnTypeItemClickListener(OnTypeItemClickListener listener) {
        this.listener = listener;
    }

    private class ShareTypeAdapter extends RecyclerView.Adapter<ShareTypeAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cshare_order_list_item, viewGroup, false);
            ViewHolder holder = new ViewHolder(view);

            // One listener is attached per created holder, not per bind, so it depends on the tag
            // that onBindViewHolder sets for the row's current position.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                    {
                        // The tag holds the Integer position set in onBindViewHolder, and the cast
                        // unboxes it.
                        int index = (int)view.getTag();
                        // These are the defaults, so an index outside 0 to 4 would report All with
                        // shareAll false.
                        EResShareType type = EResShareType.All;
                        boolean shareAll = false;
                        switch (index)
                        {
                            case 0:
                                type = EResShareType.All;
                                break;
                            case 1:
                                type = EResShareType.Class;
                                break;
                            case 2:
                                type = EResShareType.Teacher;
                                break;
                            case 3:
                                type = EResShareType.SingleUser;
                                break;
                            // Rows 0 and 4 both map to All, and only the flag tells them apart:
                            // tapping the fifth row sends (All, true), while the first row sends
                            // (All, false).
                            case 4:
                                type = EResShareType.All;
                                shareAll = true;
                                break;
                        }

                        listener.onItemClick(view, type, shareAll);
                    }
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {
            // Recording the position lets the shared click listener know which row was tapped.
            holder.itemView.setTag(i);

            String text = null;
            // The labels read "all", "share to class", "share to teachers", "share to students and
            // between students" and "featured share", and must match the click mapping above.
            switch (i)
            {
                case 0:
                    text = "全部";
                    break;
                case 1:
                    text = "分享到班级";
                    break;
                case 2:
                    text = "分享给教师";
                    break;
                case 3:
                    text = "分享给学生和学生之间分享";
                    break;
                case 4:
                    text = "精品分享";
                    break;
            }
            holder.titleTextView.setText(text);
        }

        @Override
        public int getItemCount() {
            // This count is fixed at five to match the five cases in both switches.
            return 5;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleTextView;

            public ViewHolder(View view) {
                super(view);

                titleTextView = view.findViewById(R.id.cshare_order_list_item_title);
            }
        }
    }
}
