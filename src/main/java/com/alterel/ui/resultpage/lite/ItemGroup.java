/*
 * Keeps the ordered cards of one result-page group along with its header type, text and icon. Both
 * addChild methods skip nulls, so each stored child is non-null. getAll returns a copy, which lets
 * callers remove children while looping over it, as SortAndTop does.
 */
package com.alterel.ui.resultpage.lite;

import android.graphics.drawable.Drawable;

import com.alterel.ui.resultpage.item.BottomItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of result-page cards with a header: type (layout of the header), text and icon.
 * Null cards (factories return null when there is nothing to show) are not added.
 */
public class ItemGroup {
    private int mType;
    private CharSequence mDes;
    private Drawable mDrawable;
    private final List<BottomItem> mChildren = new ArrayList<BottomItem>();

    public void type(int type) {
        mType = type;
    }

    public int type() {
        return mType;
    }

    public void des(CharSequence des) {
        mDes = des;
    }

    public CharSequence des() {
        return mDes;
    }

    public void drawable(Drawable d) {
        mDrawable = d;
    }

    public Drawable drawable() {
        return mDrawable;
    }

    public void addChild(BottomItem item) {
        if (item != null) mChildren.add(item);
    }

    public void addChild(List<? extends BottomItem> items) {
        if (items == null) return;
        for (BottomItem item : items) addChild(item);
    }

    /**
     * A position out of range gives null instead of throwing.
     */
    public BottomItem getChild(int position) {
        return position >= 0 && position < mChildren.size() ? mChildren.get(position) : null;
    }

    public int getChildrenCount() {
        return mChildren.size();
    }

    public List<BottomItem> getAll() {
        // This is a copy, so changing it leaves the group unchanged.
        return new ArrayList<BottomItem>(mChildren);
    }

    public boolean remove(BottomItem item) {
        // Removes the first equal entry and returns false when the card is absent.
        return mChildren.remove(item);
    }

    public BottomItem getItemByPosid(int posid) {
        for (BottomItem item : mChildren) {
            // When two cards share a posid, the earlier one is returned.
            if (item.posid == posid) return item;
        }
        return null;
    }

    public boolean isEmpty() {
        return mChildren.isEmpty();
    }
}
