// Stand-in for FlipShare (me.wangyuwei.flipshare), written from the app's calls.
package me.wangyuwei.flipshare;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of items that opens right under a given view, over the whole activity. Tapping an
 * item reports its index to the OnFlipClickListener and closes the popup; tapping elsewhere just
 * closes it. Each close is reported with dismiss().
 */
public class FlipShareView extends FrameLayout {

    public interface OnFlipClickListener {
        void onItemClick(int position);

        void dismiss();
    }

    private final Activity activity;
    private final View anchor;
    private final List<ShareItem> items;
    private final int itemDuration;
    private final int separateLineColor;
    private final LinearLayout itemLayout;
    private OnFlipClickListener onFlipClickListener;

    private FlipShareView(Builder b) {
        super(b.activity);
        this.activity = b.activity;
        this.anchor = b.anchor;
        this.items = b.items;
        this.itemDuration = b.itemDuration;
        this.separateLineColor = b.separateLineColor;
        setBackgroundColor(b.backgroundColor);
        setClickable(true);

        itemLayout = new LinearLayout(activity);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemLayout, new LayoutParams(anchor.getWidth() > 0 ? anchor.getWidth() : LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        buildItems(activity);
    }

    private void buildItems(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int itemHeight = (int) (48 * density);
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(separateLineColor);
                itemLayout.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
            }
            ShareItem item = items.get(i);
            TextView tv = new TextView(context);
            tv.setText(item.title);
            tv.setTextColor(item.titleColor);
            tv.setBackgroundColor(item.bgColor);
            tv.setGravity(Gravity.CENTER);
            int pad = (int) (16 * density);
            tv.setPadding(pad, 0, pad, 0);
            final int position = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFlipClickListener != null) onFlipClickListener.onItemClick(position);
                    dismiss();
                }
            });
            itemLayout.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        }
    }

    private void show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int[] anchorLoc = new int[2];
        int[] decorLoc = new int[2];
        anchor.getLocationInWindow(anchorLoc);
        decor.getLocationInWindow(decorLoc);
        itemLayout.setX(anchorLoc[0] - decorLoc[0]);
        itemLayout.setY(anchorLoc[1] - decorLoc[1] + anchor.getHeight());
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // items unfold one after another, itemDuration ms each
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            View child = itemLayout.getChildAt(i);
            child.setAlpha(0f);
            child.setRotationX(-90f);
            child.animate().alpha(1f).rotationX(0f).setDuration(itemDuration).setStartDelay((long) i / 2 * itemDuration).start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a tap outside the items closes the popup
        if (event.getActionMasked() == MotionEvent.ACTION_UP) dismiss();
        return true;
    }

    public void setOnFlipClickListener(OnFlipClickListener listener) {
        this.onFlipClickListener = listener;
    }

    /** Closes the popup and tells the listener. */
    public void dismiss() {
        if (getParent() == null) return;
        ((ViewGroup) getParent()).removeView(this);
        if (onFlipClickListener != null) onFlipClickListener.dismiss();
    }

    public static class Builder {
        private final Activity activity;
        private final View anchor;
        private final List<ShareItem> items = new ArrayList<>();
        private int backgroundColor;
        private int itemDuration = 300;
        private int separateLineColor;

        /** The popup opens under anchor, inside activity's window. */
        public Builder(Activity activity, View anchor) {
            this.activity = activity;
            this.anchor = anchor;
        }

        public Builder addItem(ShareItem item) {
            items.add(item);
            return this;
        }

        /** Colour of the area around the items. */
        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /** Milliseconds each item takes to unfold. */
        public Builder setItemDuration(int duration) {
            this.itemDuration = duration;
            return this;
        }

        public Builder setSeparateLineColor(int color) {
            this.separateLineColor = color;
            return this;
        }

        /** Only one animation (items unfold downwards) exists here, so the type is not used. */
        public Builder setAnimType(int type) {
            return this;
        }

        /** Builds the popup and shows it. */
        public FlipShareView create() {
            FlipShareView view = new FlipShareView(this);
            view.show();
            return view;
        }
    }
}
