package gardevo.util;

/**
 * The app's memory-saving map: the support library's ArrayMap (android.util's is final).
 */
public class ArrayMap<K, V> extends android.support.v4.util.ArrayMap<K, V> {
}
