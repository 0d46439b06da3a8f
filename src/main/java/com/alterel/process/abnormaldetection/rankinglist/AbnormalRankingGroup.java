package com.alterel.process.abnormaldetection.rankinglist;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The ranking list's one group: its apps in rank order and the time span their starts cover. */
public class AbnormalRankingGroup {
    private final List<IAbnormalRankingData> mList = new ArrayList<IAbnormalRankingData>();

    public void addData(IAbnormalRankingData data) {
        if (data != null) {
            mList.add(data);
        }
    }

    public IAbnormalRankingData getData(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    public int size() {
        return mList.size();
    }

    public Iterator<IAbnormalRankingData> iterator() {
        return mList.iterator();
    }

    public void clear() {
        mList.clear();
    }

    /** Earliest recorded start of the group's apps (0 when empty). */
    public long getFirstMillis() {
        long first = 0;
        for (IAbnormalRankingData d : mList) {
            if (d.getFirstMillis() > 0 && (first == 0 || d.getFirstMillis() < first)) {
                first = d.getFirstMillis();
            }
        }
        return first;
    }

    /** Latest recorded start of the group's apps (0 when empty). */
    public long getLastMillis() {
        long last = 0;
        for (IAbnormalRankingData d : mList) {
            last = Math.max(last, d.getLastMillis());
        }
        return last;
    }
}
