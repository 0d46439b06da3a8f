package com.alterel.boost.boostengine.junk;

import com.alterel.functionfragment.JunkModel;
import com.drarivik.cleaner.bean.CacheInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Result of the cache task: one JunkModel per app cache group (type 1) and per leftover folder
 * (type 6). Entries whose files are gone, and entries put on the cache ignore list since the
 * scan, are dropped when the result is read.
 */
public class CacheResult {
    final long mTime = System.currentTimeMillis();
    private final List<JunkModel> mData = new ArrayList<JunkModel>();

    public synchronized List<JunkModel> getData() {
        Set<String> ignored = JunkScanner.getCacheIgnoreKeys();
        Iterator<JunkModel> iter = mData.iterator();
        while (iter.hasNext()) {
            JunkModel model = iter.next();
            List<CacheInfo> children = model.getChildList();
            if (children != null) {
                Iterator<CacheInfo> ci = children.iterator();
                while (ci.hasNext()) {
                    CacheInfo info = ci.next();
                    String path = info.getFilePath();
                    if ((path != null && !new File(path).exists()) || ignored.contains(info.getPackageName())
                            || ignored.contains(info.getPackageName() + ":" + path)) {
                        ci.remove();
                    }
                }
                if (children.isEmpty()) {
                    iter.remove();
                }
            } else if (model.getSdcardRubbishResult() != null
                    && (!new File(model.getSdcardRubbishResult().getPath()).exists()
                    || ignored.contains(new File(model.getSdcardRubbishResult().getPath()).getName()))) {
                iter.remove();
            }
        }
        // rows of their own (own entry lists): a screen drops unchecked entries before a clean
        List<JunkModel> rows = new ArrayList<JunkModel>();
        for (JunkModel model : mData) {
            JunkModel row = new JunkModel();
            row.setType(model.getType());
            row.setCategoryType(model.getCategoryType());
            row.setCacheInfo(model.getCacheInfo());
            row.setSdcardRubbishResult(model.getSdcardRubbishResult());
            row.setChildList(model.getChildList() == null ? null : new ArrayList<CacheInfo>(model.getChildList()));
            rows.add(row);
        }
        return rows;
    }

    synchronized void add(JunkModel model) {
        mData.add(model);
    }
}
