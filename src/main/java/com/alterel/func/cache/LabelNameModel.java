package com.alterel.func.cache;

/**
 * An installed package with its label (handed from the service process to the UI).
 */
public class LabelNameModel {
    public String mPkgName;
    public String mLabelName;

    public LabelNameModel(String pkgName, String labelName) {
        mPkgName = pkgName;
        mLabelName = labelName;
    }
}
