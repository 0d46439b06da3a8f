package com.alterel.ui.widget;

/**
 * Marks the views and layouts that take part in the junk page's recommendation area.
 */
public interface PublicParam {
}
