package com.alterel.functionfragment;

import com.alterel.func.process.ProcessModel;
import com.alterel.model.APKModel;
import com.drarivik.cleaner.bean.CacheInfo;
import com.drarivik.cleaner.bean.JunkInfoBase;
import com.drarivik.cleaner.bean.SDcardRubbishResult;

import java.util.List;

/**
 * One row of the junk list. Type 0 is a category header (category 1 caches, 3 APK files, 9
 * memory); type 1 an app's cache group (header CacheInfo with its entries as children), 6 a
 * leftover folder, 3 an APK file, 9 a running app, 12 the merged memory row of a clean.
 */
public class JunkModel {

    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_CACHE = 1;
    public static final int TYPE_APK = 3;
    public static final int TYPE_RUBBISH = 6;
    public static final int TYPE_PROCESS = 9;
    public static final int CATEGORY_CACHE = 1;
    public static final int CATEGORY_APK = 3;
    public static final int CATEGORY_MEMORY = 9;

    private int mType;
    private int mCategoryType;
    private boolean mHidden;
    private boolean mCategoryHidden;
    private CacheInfo mCacheInfo;
    private List<CacheInfo> mChildList;
    private APKModel mApkModel;
    private ProcessModel mProcessModel;
    private SDcardRubbishResult mRubbish;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getCategoryType() {
        return mCategoryType;
    }

    public void setCategoryType(int category) {
        mCategoryType = category;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public boolean isCategoryHidden() {
        return mCategoryHidden;
    }

    public void setCategoryHidden(boolean hidden) {
        mCategoryHidden = hidden;
    }

    public CacheInfo getCacheInfo() {
        return mCacheInfo;
    }

    public void setCacheInfo(CacheInfo info) {
        mCacheInfo = info;
    }

    public List<CacheInfo> getChildList() {
        return mChildList;
    }

    public void setChildList(List<CacheInfo> list) {
        mChildList = list;
    }

    public CacheInfo getChild(int position) {
        return (mChildList != null && position >= 0 && position < mChildList.size()) ? mChildList.get(position) : null;
    }

    public int getChildSize() {
        return mChildList == null ? 0 : mChildList.size();
    }

    public void removeChild(int position) {
        if (mChildList != null && position >= 0 && position < mChildList.size()) {
            mChildList.remove(position);
        }
    }

    public APKModel getApkModel() {
        return mApkModel;
    }

    public void setApkModel(APKModel model) {
        mApkModel = model;
    }

    public ProcessModel getProcessModel() {
        return mProcessModel;
    }

    public void setProcessModel(ProcessModel model) {
        mProcessModel = model;
    }

    public SDcardRubbishResult getSdcardRubbishResult() {
        return mRubbish;
    }

    public void setSdcardRubbishResult(SDcardRubbishResult rubbish) {
        mRubbish = rubbish;
    }

    /** The single item of a row without children. */
    private JunkInfoBase getItem() {
        if (mApkModel != null) {
            return mApkModel;
        }
        if (mProcessModel != null) {
            return mProcessModel;
        }
        if (mRubbish != null) {
            return mRubbish;
        }
        return mCacheInfo;
    }

    /** Size of the row: its entries' total for a cache group, else the item's size. */
    public long getFileSize() {
        if (mChildList != null) {
            long size = 0;
            for (CacheInfo info : mChildList) {
                size += info.getSize();
            }
            return size;
        }
        JunkInfoBase item = getItem();
        return item == null ? 0 : item.getSize();
    }

    public boolean hasItemChecked() {
        if (mChildList != null) {
            for (CacheInfo info : mChildList) {
                if (info.isCheck()) {
                    return true;
                }
            }
            return false;
        }
        JunkInfoBase item = getItem();
        return item != null && item.isCheck();
    }

    /** True when every item of the row is checked. */
    public boolean isStdGroupCheck() {
        if (mChildList != null) {
            for (CacheInfo info : mChildList) {
                if (!info.isCheck()) {
                    return false;
                }
            }
            return !mChildList.isEmpty();
        }
        JunkInfoBase item = getItem();
        return item != null && item.isCheck();
    }

    /** Toggles the row: checks all when nothing is checked, else unchecks all. */
    public void handleItemCheck() {
        handleItemCheck(!hasItemChecked());
    }

    public void handleItemCheck(boolean checked) {
        if (mCacheInfo != null) {
            mCacheInfo.setCheck(checked);
        }
        if (mChildList != null) {
            for (CacheInfo info : mChildList) {
                info.setCheck(checked);
            }
        }
        JunkInfoBase item = getItem();
        if (item != null) {
            item.setCheck(checked);
        }
        if (mProcessModel != null) {
            mProcessModel.setUserCheck(checked);
        }
    }

    /** Number of items whose check state equals checked. */
    public int getItemNumForCheck(boolean checked) {
        if (mType == TYPE_CATEGORY) {
            return 0;
        }
        if (mChildList != null) {
            int num = 0;
            for (CacheInfo info : mChildList) {
                if (info.isCheck() == checked) {
                    num++;
                }
            }
            return num;
        }
        JunkInfoBase item = getItem();
        return (item != null && item.isCheck() == checked) ? 1 : 0;
    }

    /** Size of the items whose check state equals checked. */
    public long getItemSizeForCheck(boolean checked) {
        if (mType == TYPE_CATEGORY) {
            return 0;
        }
        if (mChildList != null) {
            long size = 0;
            for (CacheInfo info : mChildList) {
                if (info.isCheck() == checked) {
                    size += info.getSize();
                }
            }
            return size;
        }
        JunkInfoBase item = getItem();
        return (item != null && item.isCheck() == checked) ? item.getSize() : 0;
    }

    /**
     * Before a clean: drops the unchecked entries of a cache group and answers whether nothing
     * of the row is left to clean (the row is then removed).
     */
    public boolean isGroupLockandRemoveUnCheckChild() {
        if (mChildList != null) {
            for (int i = mChildList.size() - 1; i >= 0; i--) {
                if (!mChildList.get(i).isCheck()) {
                    mChildList.remove(i);
                }
            }
            return mChildList.isEmpty();
        }
        return !hasItemChecked();
    }

    /** Advice shown under a cache row: the cache's warning, if any. */
    public String getAdviceStr() {
        return mCacheInfo == null ? null : mCacheInfo.getWarning();
    }
}
