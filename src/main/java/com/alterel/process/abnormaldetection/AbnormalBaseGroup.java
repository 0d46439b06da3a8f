package com.alterel.process.abnormaldetection;

/** A group of the lag detection list: its kind and its rows. */
abstract class AbnormalBaseGroup {
    public enum Type {
        FREQSTART, CPU
    }

    public final Type mType;

    protected AbnormalBaseGroup(Type type) {
        mType = type;
    }

    public abstract int size();

    public abstract Object get(int position);

    public abstract boolean remove(Object wrapper);
}
