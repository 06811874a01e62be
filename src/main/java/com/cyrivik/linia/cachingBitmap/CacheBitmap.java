package com.cyrivik.linia.cachingBitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide singleton, created when the class loads.
 */
public class CacheBitmap {

    private static CacheBitmap instance = new CacheBitmap();
    private LruCache<String, Bitmap> mMemoryCache;

    private CacheBitmap(){

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use half of the available memory for this memory cache.
        final int cacheSize = maxMemory / 2 ;

        // Example: a 256 MB heap limit gives 262144 KB, so the cache holds up to 131072 KB of
        // bitmaps before evicting the least recently used.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static CacheBitmap getInstance(){
        return instance;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // LruCache rejects null values, so a null bitmap removes the entry instead.
        if(bitmap==null){
            mMemoryCache.remove(key);
        }
        else {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        // Returns null on a miss or after eviction.
        return mMemoryCache.get(key);
    }

    public void remove(String key) {
        mMemoryCache.remove(key);
    }
}
