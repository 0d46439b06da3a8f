package com.alterel.process.abnormaldetection;

import java.util.ArrayList;
import java.util.List;

/** The group of apps that start themselves often. */
final class AbnormalFreqstartGroup extends AbnormalBaseGroup {
    public final List<AbnormalFreqstartWrapper> mList = new ArrayList<AbnormalFreqstartWrapper>();

    AbnormalFreqstartGroup() {
        super(Type.FREQSTART);
    }

    @Override
    public int size() {
        return mList.size();
    }

    @Override
    public Object get(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public boolean remove(Object wrapper) {
        return mList.remove(wrapper);
    }
}
