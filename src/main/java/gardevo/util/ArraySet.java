package gardevo.util;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * The app's memory-saving set, kept in an android.util.ArraySet (which is final).
 */
public class ArraySet<E> extends AbstractSet<E> {
    private final android.util.ArraySet<E> mSet = new android.util.ArraySet<E>();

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
