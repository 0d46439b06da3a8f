package com.alterel.bitmapcache;

import android.util.LruCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Memory cache of loaded images, keyed by url and bounded by bitmap bytes. It also remembers which
 * owners (view ids, one per Activity) show each image; when an owner goes away its images that
 * no other owner shows are dropped.
 */
public class Cache {
    private static final int DEFAULT_MAX_BYTES = 4 * 1024 * 1024;
    private static LruCache<String, UBitmap> sCache = newCache(DEFAULT_MAX_BYTES);
    private static final Map<String, Set<Integer>> sOwners = new HashMap<String, Set<Integer>>();
    private static final Map<UBitmap, Integer> sSizes = new WeakHashMap<UBitmap, Integer>();

    private static LruCache<String, UBitmap> newCache(int maxBytes) {
        return new LruCache<String, UBitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, UBitmap value) {
                Integer size = sSizes.get(value);
                if (size == null) {
                    size = value.isRecycled() ? 1 : value.getBitmap().getByteCount();
                    sSizes.put(value, size);
                }
                return size;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, UBitmap oldValue, UBitmap newValue) {
                if (newValue == null) {
                    synchronized (sOwners) {
                        sOwners.remove(key);
                    }
                }
            }
        };
    }

    /** Sets the memory budget; entries already held are dropped. */
    public static synchronized void init(int maxBytes) {
        sCache.evictAll();
        sCache = newCache(Math.max(maxBytes, 1024 * 1024));
    }

    public static synchronized UBitmap get(String url) {
        if (url == null) return null;
        UBitmap b = sCache.get(url);
        if (b != null && b.isRecycled()) {
            sCache.remove(url);
            return null;
        }
        return b;
    }

    public static synchronized void put(String url, UBitmap bitmap) {
        if (url != null && bitmap != null && !bitmap.isRecycled()) {
            sCache.put(url, bitmap);
        }
    }

    static void addOwner(String url, int viewId) {
        if (url == null) return;
        synchronized (sOwners) {
            Set<Integer> owners = sOwners.get(url);
            if (owners == null) {
                owners = new HashSet<Integer>();
                sOwners.put(url, owners);
            }
            owners.add(viewId);
        }
    }

    /** The owner viewId is going away: images that only it showed leave the memory cache. */
    public static void notifyObserverWillDeleted(int viewId) {
        Set<String> unused = new HashSet<String>();
        synchronized (sOwners) {
            Iterator<Map.Entry<String, Set<Integer>>> it = sOwners.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Set<Integer>> e = it.next();
                if (e.getValue().remove(viewId) && e.getValue().isEmpty()) {
                    unused.add(e.getKey());
                    it.remove();
                }
            }
        }
        synchronized (Cache.class) {
            for (String url : unused) {
                sCache.remove(url);
            }
        }
    }
}
