package com.alterel.ui.widget;

import android.view.View;

/**
 * Click listener of this package's views; it is a View.OnClickListener, so it can be given to
 * any view's setOnClickListener.
 */
public interface OnClickListener extends View.OnClickListener {
}
