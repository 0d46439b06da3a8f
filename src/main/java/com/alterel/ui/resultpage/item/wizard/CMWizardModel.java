/*
 * Holds one wizard card read from JSON. ACTION_CREATE parses the text, and fromJson reads each
 * field with the opt getters, so missing keys become 0 or empty strings rather than errors. The
 * image list stays null when there is no imgList array, while the action parameter map is always
 * created, even if it is empty. The getters hand out the stored list and map themselves, so
 * callers share them with the model.
 */
package com.alterel.ui.resultpage.item.wizard;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One wizard (knowledge) card: how it is shown (showType 1..6 of CMWizardeSubItem, texts,
 * images) and what a click does (actionType of CMWizardActionMgr and its parameters).
 */
public class CMWizardModel {
    private long mContentID;
    private int mShowType;
    private int mActionType;
    private String mTitle;
    private String mSection;
    private String mDetail;
    private String mBtnText;
    private ArrayList<String> mImgList;
    private Map<String, String> mActionParamMap;

    /**
     * Builds a model from the JSON a web page hands to the app, e.g.
     * {"actionType":1,"actionParam":{"functionID":"2"}}; null when it can't be read.
     */
    public static CMWizardModel ACTION_CREATE(String json) {
        // Null or empty text gives null before any parsing is tried.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return fromJson(new JSONObject(json));
        } catch (JSONException e) {
            // Only text that is not valid JSON, or whose top level is not an object, gets here;
            // missing fields never do.
            return null;
        }
    }

    private static CMWizardModel fromJson(JSONObject o) {
        CMWizardModel m = new CMWizardModel();
        // optLong and optInt give 0 for absent keys, and optString gives an empty string.
        m.mContentID = o.optLong("contentID");
        m.mShowType = o.optInt("showType");
        m.mActionType = o.optInt("actionType");
        m.mTitle = o.optString("title");
        m.mSection = o.optString("section");
        m.mDetail = o.optString("detail");
        m.mBtnText = o.optString("btnText");
        // Without an array the list stays null, which WizardsItem.canShow counts as zero images.
        JSONArray imgs = o.optJSONArray("imgList");
        if (imgs != null) {
            m.mImgList = new ArrayList<String>();
            for (int i = 0; i < imgs.length(); i++) {
                // Each entry is read as a string, so a number in the array is kept in its text
                // form.
                m.mImgList.add(imgs.optString(i));
            }
        }
        JSONObject params = o.optJSONObject("actionParam");
        // The map is created even without actionParam, so getActionParamMap never returns null for
        // a parsed model.
        m.mActionParamMap = new HashMap<String, String>();
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                // Values are read as strings, so {"functionID":2} and {"functionID":"2"} both
                // store "2".
                m.mActionParamMap.put(k, params.optString(k));
            }
        }
        return m;
    }

    public long getContentID() {
        return mContentID;
    }

    public int getShowType() {
        return mShowType;
    }

    public int getActionType() {
        return mActionType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSection() {
        return mSection;
    }

    public String getDetail() {
        return mDetail;
    }

    public String getBtnText() {
        return mBtnText;
    }

    public ArrayList<String> getImgList() {
        return mImgList;
    }

    public Map<String, String> getActionParamMap() {
        return mActionParamMap;
    }
}
