package com.alterel.model;

/**
 * A size split for display: the number ("12.3") and its unit ("MB").
 */
public class SizeModel {
    public String sizeStr;
    public String unitStr;
}
