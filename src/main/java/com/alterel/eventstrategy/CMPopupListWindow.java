package com.alterel.eventstrategy;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alterel.ui.dialog.DialogBuilder;
import com.alterel.ui.dialog.WindowBuilder;

/**
 * Small list windows opened by a long press on a list row: a title and one or two actions.
 * Choosing an action closes the window and runs the action's listener.
 */
public class CMPopupListWindow {

    /** Window with the item's name and one action (add to / remove from the ignore list). */
    public static WindowBuilder showAddIngoreListWindow(Activity activity, String title, String pkgName,
            String btnLabel, View.OnClickListener listener) {
        return popupListWindow2Items(activity, title, btnLabel, listener, null, null);
    }

    public static WindowBuilder popupListWindow2Items(Activity activity, CharSequence title,
            String item1, View.OnClickListener l1, String item2, View.OnClickListener l2) {
        if (activity == null || activity.isFinishing()) return null;
        final DialogBuilder db = new DialogBuilder(activity);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        db.appendView(titleView);
        addItem(activity, db, item1, l1);
        addItem(activity, db, item2, l2);
        db.show();
        return db;
    }

    private static void addItem(Activity activity, final WindowBuilder db, String text, final View.OnClickListener l) {
        if (text == null) return;
        TextView item = new TextView(activity);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                activity.getResources().getDisplayMetrics());
        item.setPadding(0, pad, 0, pad);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.close();
                if (l != null) l.onClick(v);
            }
        });
        db.appendView(item);
    }
}
