package com.alterel.boost.boostengine.junk;

import com.alterel.model.APKModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Result of the APK task: the .apk files found on external storage.
 */
public class ApkResult {
    final long mTime = System.currentTimeMillis();
    private final List<APKModel> mData = new ArrayList<APKModel>();

    public synchronized List<APKModel> getData() {
        return new ArrayList<APKModel>(mData);
    }

    public synchronized void add(APKModel model) {
        mData.add(model);
    }

    public synchronized void remove(APKModel model) {
        mData.remove(model);
    }

    /** Drops every APK under the folder path (the folder was put on the ignore list). */
    public synchronized void removeData(String folderPath) {
        if (folderPath == null) {
            return;
        }
        Iterator<APKModel> iter = mData.iterator();
        while (iter.hasNext()) {
            String path = iter.next().getPath();
            if (path != null && path.startsWith(folderPath)) {
                iter.remove();
            }
        }
    }
}
