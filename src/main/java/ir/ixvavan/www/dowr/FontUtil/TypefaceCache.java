/*
 * Loads typefaces from app assets and keeps them in a map keyed by asset path, so each font file
 * is read once per cache instance. A single shared instance is created lazily from the application
 * context's assets, or explicitly through init. A lookup tries the path as given, then retries
 * with a .ttf extension added, and returns null if both fail.
 */
package ir.ixvavan.www.dowr.FontUtil;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import ir.ixvavan.www.dowr.Application.ApplicationClass;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {

    private static TypefaceCache instance;

    private AssetManager assets;
    private Map<String, Typeface> cache;

    private TypefaceCache(AssetManager assets) {
        this.assets = assets;
        this.cache = new HashMap<>();
    }

    public static TypefaceCache getInstance() {
        if (instance == null) {
            init(ApplicationClass.getAppContext().getAssets());
        }
        return instance;
    }

    /**
     * Replaces any existing instance, which drops every typeface cached so far.
     */
    public static void init(AssetManager assets) {
        instance = new TypefaceCache(assets);
    }

    /**
     * Appends .ttf unless the path already ends in .ttf or .ttc; null or empty paths come back
     * unchanged. Example: fonts/iran becomes fonts/iran.ttf, while fonts/iran.ttc is left as is.
     */
    private String withTtfExtension(String typefacePath) {
        if (TextUtils.isEmpty(typefacePath)) {
            return typefacePath;
        }
        if (!(typefacePath.endsWith(".ttf") || typefacePath.endsWith(".ttc"))) {
            typefacePath = String.format("%s.ttf", typefacePath);
        }

        return typefacePath;
    }

    public Typeface getTypeface(String typefaceAssetPath) {

        Typeface typeface = null;

        // A hit returns the stored typeface at once. If createFromAsset throws, put is never
        // reached, so the map stays unchanged and typeface remains null for the retry below.
        if (cache.containsKey(typefaceAssetPath)) {
            return cache.get(typefaceAssetPath);
        } else {
            try {
                typeface = Typeface.createFromAsset(assets, typefaceAssetPath);
                cache.put(typefaceAssetPath, typeface);
            } catch (Exception e) {
            }
        }

        // The retry stores its result under both the requested and the extended path, so later
        // lookups by either one hit the cache. If both attempts fail, null is returned and nothing
        // is cached.
        if (typeface == null) {
            try {
                String ttfPath = withTtfExtension(typefaceAssetPath);
                typeface = Typeface.createFromAsset(assets, ttfPath);
                cache.put(typefaceAssetPath, typeface);
                cache.put(ttfPath, typeface);
            } catch (Exception e) {
            }
        }

        return typeface;
    }
}
