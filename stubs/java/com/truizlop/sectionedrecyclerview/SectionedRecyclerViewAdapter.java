// Stand-in for SectionedRecyclerView (com.truizlop.sectionedrecyclerview), written from the app's calls.
package com.truizlop.sectionedrecyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter of sections, each laid out as a header, its items and, where hasFooterInSection
 * says so, a footer. Subclasses give the counts and create/bind the three kinds of holders.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    /** Per adapter position: its section, its index inside the section, and its kind. */
    private int[] sectionForPosition = new int[0];
    private int[] indexInSection = new int[0];
    private int[] typeForPosition = new int[0];
    private int count;
    private boolean valid;

    public SectionedRecyclerViewAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                valid = false;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                valid = false;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                valid = false;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                valid = false;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                valid = false;
            }
        });
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);

    private void setupIndices() {
        int sections = getSectionCount();
        int total = 0;
        for (int s = 0; s < sections; s++) {
            total += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        sectionForPosition = new int[total];
        indexInSection = new int[total];
        typeForPosition = new int[total];
        int p = 0;
        for (int s = 0; s < sections; s++) {
            set(p++, s, 0, TYPE_SECTION_HEADER);
            int items = getItemCountForSection(s);
            for (int i = 0; i < items; i++) set(p++, s, i, TYPE_ITEM);
            if (hasFooterInSection(s)) set(p++, s, 0, TYPE_SECTION_FOOTER);
        }
        count = total;
        valid = true;
    }

    private void set(int position, int section, int index, int type) {
        sectionForPosition[position] = section;
        indexInSection[position] = index;
        typeForPosition[position] = type;
    }

    private void ensureIndices() {
        if (!valid) setupIndices();
    }

    @Override
    public int getItemCount() {
        setupIndices();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        ensureIndices();
        // Item positions always get TYPE_ITEM in this stub, and onCreateViewHolder sends every
        // other type to onCreateItemViewHolder. The library instead asks overridable section
        // header, footer and item view-type methods, so a subclass there can give items several
        // view types.
        return typeForPosition[position];
    }

    public boolean isSectionHeaderPosition(int position) {
        ensureIndices();
        return typeForPosition[position] == TYPE_SECTION_HEADER;
    }

    public boolean isSectionFooterPosition(int position) {
        ensureIndices();
        return typeForPosition[position] == TYPE_SECTION_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) return onCreateSectionHeaderViewHolder(parent, viewType);
        if (viewType == TYPE_SECTION_FOOTER) return onCreateSectionFooterViewHolder(parent, viewType);
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ensureIndices();
        int section = sectionForPosition[position];
        switch (typeForPosition[position]) {
            case TYPE_SECTION_HEADER:
                onBindSectionHeaderViewHolder((H) holder, section);
                break;
            case TYPE_SECTION_FOOTER:
                onBindSectionFooterViewHolder((F) holder, section);
                break;
            default:
                onBindItemViewHolder((VH) holder, section, indexInSection[position]);
                break;
        }
    }
}
