/*
 * Builds a result-page card that holds a gallery of wizard cards. The constructor keeps only
 * models whose show type and image count fit a layout. getView fills the ScreenGallery with an
 * adapter over those sub-items and runs a sub-item's action when it is clicked. Each position the
 * adapter renders goes into a sorted set, which _report later walks, so every shown card is
 * reported once and in position order.
 */
package com.alterel.ui.resultpage.item.wizard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.alterel.ui.resultpage.lite.LiteBaseItem;
import com.alterel.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Result-page card holding a gallery of wizard cards (CMWizardeSubItem), one per model. Cards
 * that have been on screen are reported, with their position, when the page closes.
 */
public class WizardsItem extends LiteBaseItem {
    /** Width of one card in the gallery: the screen less the page margins. */
    public static int galleryItemWidth = DimenUtils.getScreenWidth() - DimenUtils.dp2px(32);

    /**
     * The list is filled once in the constructor, and gallery positions index it directly.
     */
    private final List<CMWizardeSubItem> mSubItems = new ArrayList<CMWizardeSubItem>();
    /**
     * A TreeSet ignores repeats when the gallery renders a card again, and it iterates the
     * positions in ascending order.
     */
    private final Set<Integer> mShown = new TreeSet<Integer>();

    public WizardsItem(Context context, List<CMWizardModel> models) {
        // Null models leave the gallery empty.
        if (models == null) return;
        for (CMWizardModel m : models) {
            if (canShow(m)) {
                mSubItems.add(new CMWizardeSubItem(m, context));
            }
        }
    }

    /** A known show type with as many images as its layout binds. */
    private static boolean canShow(CMWizardModel m) {
        if (m == null) return false;
        int type = m.getShowType();
        int images = m.getImgList() == null ? 0 : m.getImgList().size();
        // Type 5 needs no images and type 4 needs three. Types 1, 2, 3 and 6 need at least one,
        // and any other type is dropped.
        switch (type) {
            case CMWizardeSubItem.SHOW_TYPE_5:
                return true;
            case CMWizardeSubItem.SHOW_TYPE_4:
                return images >= 3;
            case CMWizardeSubItem.SHOW_TYPE_1:
            case CMWizardeSubItem.SHOW_TYPE_2:
            case CMWizardeSubItem.SHOW_TYPE_3:
            case CMWizardeSubItem.SHOW_TYPE_6:
                return images >= 1;
            default:
                return false;
        }
    }

    @Override
    public View getView(final LayoutInflater inflater, View convertView) {
        // The base view and its holder come first, because the gallery is taken from mViewHolder.
        View view = super.getView(inflater, convertView);
        setWizardLayout();
        ScreenGallery gallery = mViewHolder.mWizardGallery;
        if (gallery != null) {
            // A new adapter is set on each getView, so a reused view always shows this item's
            // sub-items.
            gallery.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return mSubItems.size();
                }

                @Override
                public Object getItem(int position) {
                    return mSubItems.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View cv, ViewGroup parent) {
                    CMWizardeSubItem sub = mSubItems.get(position);
                    View v = sub.getView(inflater, cv);
                    // Each page is galleryItemWidth wide, so one card fills the gallery at a time.
                    v.setLayoutParams(new Gallery.LayoutParams(galleryItemWidth,
                            Gallery.LayoutParams.WRAP_CONTENT));
                    // Rendering counts as showing: each time the gallery asks for a view, _show is
                    // called and the position is recorded.
                    sub._show();
                    mShown.add(position);
                    return v;
                }
            });
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The click on the outer card is counted before the sub-item's action runs.
                    click();
                    mSubItems.get(position).doAction();
                }
            });
        }
        return view;
    }

    /** Reports every card that was shown (or clicked), by its position in the gallery. */
    public void _report() {
        // Positions stay valid because mSubItems only changes in the constructor.
        for (int position : mShown) {
            mSubItems.get(position)._report(position);
        }
    }
}
