package gardevo.util;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * The app's memory-saving set, kept in the support library's ArraySet (which is final), as
 * android.util's exists only from API 23 on.
 */
public class ArraySet<E> extends AbstractSet<E> {
    private final android.support.v4.util.ArraySet<E> mSet = new android.support.v4.util.ArraySet<E>();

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
