/*
 * Re-exports the launcher icon drawable id from R as a constant.
 */
package com.ixsarix.uniphone;

@SuppressWarnings("all")
/**
 * Drawable resource ids
 */
public final class DrawableIds {

	public static final int ic_launcher = R.drawable.ic_launcher;

}
