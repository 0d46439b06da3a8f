/*
 * Lays out list positions in order, section by section: the optional header first, then that
 * section's rows. Each position lookup walks the sections from the start. Rows all use view type
 * 0, and header view types are shifted up by one, so getViewTypeCount is the header type count
 * plus one. Subclasses supply the sections, rows and header views.
 */
package com.alterel.ui.process;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter made of sections, each with an optional header row followed by its rows.
 * Subclasses give the sections and rows; this class maps list positions to them.
 */
public abstract class ProcessSectionAdapter extends BaseAdapter {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract Object getRowItem(int section, int row);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    public int getSectionHeaderItemViewType(int section) {
        return 0;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int s = 0; s < numberOfSections(); s++) {
            // Example: section 0 with a header and 3 rows, section 1 with 2 rows and no header
            // gives 4 + 2 = 6 positions.
            count += numberOfRows(s) + (hasSectionHeaderView(s) ? 1 : 0);
        }
        return count;
    }

    /** {section, row}; row is -1 for a section header. */
    public int[] getSectionAndRow(int position) {
        int start = 0;
        for (int s = 0; s < numberOfSections(); s++) {
            boolean header = hasSectionHeaderView(s);
            int size = numberOfRows(s) + (header ? 1 : 0);
            // With the example above, position 0 gives {0, -1}, position 3 gives {0, 2}, and
            // position 4 (start 4) gives {1, 0}; position 6 matches no section and yields {-1,
            // -1}.
            if (position < start + size) {
                int index = position - start;
                return new int[]{s, header ? index - 1 : index};
            }
            start += size;
        }
        return new int[]{-1, -1};
    }

    public int getSection(int position) {
        return getSectionAndRow(position)[0];
    }

    public boolean isSectionHeader(int position) {
        int[] sr = getSectionAndRow(position);
        // The section check is needed because an out-of-range position also has row -1.
        return sr[0] >= 0 && sr[1] < 0;
    }

    @Override
    public Object getItem(int position) {
        int[] sr = getSectionAndRow(position);
        // Headers and out-of-range positions have no item.
        return sr[0] < 0 || sr[1] < 0 ? null : getRowItem(sr[0], sr[1]);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same row gets a new id whenever rows before it are added or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return getSectionHeaderViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int[] sr = getSectionAndRow(position);
        // getSectionHeaderItemViewType must return 0 to getSectionHeaderViewTypeCount() - 1, so
        // that the shifted value stays below getViewTypeCount().
        return sr[1] < 0 ? getSectionHeaderItemViewType(sr[0]) + 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return !isSectionHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] sr = getSectionAndRow(position);
        if (sr[1] < 0) {
            // The view-type split means convertView here was recycled from a header of the same
            // header type.
            return getSectionHeaderView(sr[0], convertView, parent);
        }
        return getRowView(sr[0], sr[1], convertView, parent);
    }
}
