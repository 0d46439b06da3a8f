package gardevo.util;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * The app's memory-saving set, kept in an android.util.ArraySet (which is final) where the
 * platform has one (API 23 and later), otherwise in a java.util.HashSet.
 */
public class ArraySet<E> extends AbstractSet<E> {
    private final java.util.Set<E> mSet = android.os.Build.VERSION.SDK_INT >= 23
            ? new android.util.ArraySet<E>() : new java.util.HashSet<E>();

    @Override
    public boolean add(E e) {
        return mSet.add(e);
    }

    @Override
    public boolean remove(Object o) {
        return mSet.remove(o);
    }

    @Override
    public boolean contains(Object o) {
        return mSet.contains(o);
    }

    @Override
    public Iterator<E> iterator() {
        return mSet.iterator();
    }

    @Override
    public int size() {
        return mSet.size();
    }
}
