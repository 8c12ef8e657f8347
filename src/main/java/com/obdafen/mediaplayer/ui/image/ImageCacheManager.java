/*
 * Gives the whole process one Volley ImageLoader, built on the first getInstance call. It has its
 * own request queue, which has no disk cache and is started at once, and decoded bitmaps are kept
 * in an in-memory LruCache measured in bytes. ImageLoader reads this cache before it makes a
 * request and fills it after a decode.
 */
package com.obdafen.mediaplayer.ui.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;

/**
 * Loads the player's images (thumbnails) with Volley and keeps the decoded ones in memory, in an
 * LRU cache of an eighth of the app's memory.
 */
public class ImageCacheManager {
    private static ImageCacheManager instance;
    private final ImageLoader imageLoader;

    private ImageCacheManager() {
        // maxMemory and getByteCount are both in bytes, so the budget is an eighth of the heap
        // limit: a 256 MB limit gives 32 MB. Without sizeOf the LruCache would count entries
        // instead of bytes.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        // Responses are never stored on disk, so a bitmap that leaves the memory cache is
        // downloaded again.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that threads calling it for the first time together build one queue and one
     * cache.
     */
    public static synchronized ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
