package com.ixsarix.uniphone.phone.contacts;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Avatar bitmaps, shared by the avatar views. A key (a contact lookup key or a thread id) is
 * linked to a bitmap key, so several keys can share one bitmap; contacts with the same initials
 * share the initials bitmap, which is stored under the initials.
 */
public class AvatarBitmapCache {
	/**
	 * Bitmaps by bitmap key, limited to an eighth of the heap, counted in kilobytes.
	 */
	private static final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// The size unit must match the kilobyte limit above. For example, a 96x96 ARGB_8888
			// bitmap is 36864 bytes and counts as 36.
			return bitmap.getByteCount() / 1024;
		}
	};
	/**
	 * Key to bitmap key.
	 */
	private static final LruCache<String, String> links = new LruCache<>(4000);

	/**
	 * @return The bitmap linked to the key, or null.
	 */
	public static Bitmap getBitmap(String key) {
		String bitmapKey = links.get(key);
		if (bitmapKey == null) {
			return null;
		}
		return bitmaps.get(bitmapKey);
	}

	/**
	 * Stores the bitmap under the bitmap key and links the key to it.
	 */
	public static void putBitmap(String key, String bitmapKey, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// The two caches evict on their own, so a link can outlive its bitmap, and getBitmap then
		// returns null.
		bitmaps.put(bitmapKey, bitmap);
		links.put(key, bitmapKey);
	}

	/**
	 * @return The shared bitmap for these initials, or null.
	 */
	public static Bitmap getInitialsBitmap(String initials) {
		return bitmaps.get(initials);
	}

	/**
	 * Links the key to the shared bitmap of these initials.
	 */
	public static void linkToInitials(String key, String initials) {
		// This only links. The bitmap must already be stored with the initials as its bitmap key,
		// or getBitmap finds nothing.
		links.put(key, initials);
	}

	static void clear() {
		links.evictAll();
		bitmaps.evictAll();
	}
}
