// Stand-in for LazyList's MemoryCache (com.fedorvlasov.lazylist, never published): bitmaps kept in memory
// and as files in the app's cache folder, with the static checks the app calls before its page loads.
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    private static final long DISK_LIMIT = 20L * 1024 * 1024;
    private static final int MEMORY_ITEMS = 30;
    private static final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MEMORY_ITEMS;
        }
    };

    public static synchronized Bitmap get(String url) { return cache.get(url); }

    public static synchronized void put(String url, Bitmap bitmap) { cache.put(url, bitmap); }

    static File folder(Context context) {
        File dir = new File(context.getCacheDir(), "lazylist");
        dir.mkdirs();
        return dir;
    }

    /** Empties the cache folder once it has grown past its limit. */
    public static void checkCache(Context context) {
        File[] files = folder(context).listFiles();
        if (files == null) return;
        long size = 0;
        for (File f : files) size += f.length();
        if (size > DISK_LIMIT) ClearCache(context, true);
    }

    /** Drops the bitmaps in memory; with files also the cached files. */
    public static void ClearCache(Context context, boolean files) {
        synchronized (MemoryCache.class) {
            cache.clear();
        }
        if (!files) return;
        File[] list = folder(context).listFiles();
        if (list != null) for (File f : list) f.delete();
    }
}
