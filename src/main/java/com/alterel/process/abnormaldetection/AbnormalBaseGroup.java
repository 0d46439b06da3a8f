package com.alterel.process.abnormaldetection;

import java.util.ArrayList;
import java.util.List;

/** A group of the lag detection list: its kind and its rows (wrappers of type W). */
abstract class AbnormalBaseGroup<W> {
    public enum Type {
        FREQSTART, CPU
    }

    public final Type mType;
    public final List<W> mList = new ArrayList<W>();

    protected AbnormalBaseGroup(Type type) {
        mType = type;
    }

    public int size() {
        return mList.size();
    }

    public Object get(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    public boolean remove(Object wrapper) {
        return mList.remove(wrapper);
    }
}
