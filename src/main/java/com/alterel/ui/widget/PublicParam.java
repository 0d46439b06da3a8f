package com.alterel.ui.widget;

/**
 * Marks the views and layouts that take part in the junk page's recommendation area.
 */
import android.widget.RelativeLayout;

public interface PublicParam {
    void onDestroy();

    RelativeLayout.LayoutParams getParams();
}
