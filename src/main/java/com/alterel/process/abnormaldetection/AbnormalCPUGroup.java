package com.alterel.process.abnormaldetection;

import java.util.ArrayList;
import java.util.List;

/** The group of apps that use too much CPU. */
final class AbnormalCPUGroup extends AbnormalBaseGroup {
    public final List<AbnormalCPUWrapper> mList = new ArrayList<AbnormalCPUWrapper>();

    AbnormalCPUGroup() {
        super(Type.CPU);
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
