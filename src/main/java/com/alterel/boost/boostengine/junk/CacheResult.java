package com.alterel.boost.boostengine.junk;

import com.alterel.functionfragment.JunkModel;
import com.drarivik.cleaner.bean.CacheInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Result of the cache task: one JunkModel per app cache group (type 1) and per leftover folder
 * (type 6). Entries whose files are gone are dropped when the result is read.
 */
public class CacheResult {
    final long mTime = System.currentTimeMillis();
    private final List<JunkModel> mData = new ArrayList<JunkModel>();

    public synchronized List<JunkModel> getData() {
        Iterator<JunkModel> iter = mData.iterator();
        while (iter.hasNext()) {
            JunkModel model = iter.next();
            List<CacheInfo> children = model.getChildList();
            if (children != null) {
                Iterator<CacheInfo> ci = children.iterator();
                while (ci.hasNext()) {
                    String path = ci.next().getFilePath();
                    if (path != null && !new File(path).exists()) {
                        ci.remove();
                    }
                }
                if (children.isEmpty()) {
                    iter.remove();
                }
            } else if (model.getSdcardRubbishResult() != null
                    && !new File(model.getSdcardRubbishResult().getPath()).exists()) {
                iter.remove();
            }
        }
        return new ArrayList<JunkModel>(mData);
    }

    synchronized void add(JunkModel model) {
        mData.add(model);
    }
}
