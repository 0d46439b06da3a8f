package com.alterel.ui.resultpage.lite;

import android.content.Context;
import android.content.SharedPreferences;

import com.alterel.ui.resultpage.item.BottomItem;
import com.ixvatra.security.MoSecurityApplication;

import java.util.List;

/**
 * Orders the cards of a result page. Each time a page (junk 1, boost 2, process 3) is built, the
 * cards of every group are rotated one step further, so a different card comes to the top on
 * each visit. The step count per page is kept in SharedPreferences.
 */
public class SortAndTop {
    private static final String PREFS = "result_page_carousel";

    public static void itemCarousel(List<ItemGroup> groups, int page) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        SharedPreferences sp = MoSecurityApplication.getInstance()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "page_" + page;
        int step = sp.getInt(key, 0);
        for (ItemGroup group : groups) {
            int n = group.getChildrenCount();
            if (n < 2) {
                continue;
            }
            List<BottomItem> items = group.getAll();
            for (BottomItem item : items) {
                group.remove(item);
            }
            int shift = step % n;
            for (int i = 0; i < n; i++) {
                group.addChild(items.get((i + shift) % n));
            }
        }
        sp.edit().putInt(key, step + 1).apply();
    }
}
