package com.ixsarix.uniphone;

/**
 * Default style ids of the app's custom views.
 */
public final class StyleResources {

    /**
     * Each field holds the same value as the R.style id of the same name.
     */
    public static final int AtlasSmsComposer = R.style.AtlasSmsComposer;

    public static final int AtlasSmsRecyclerView = R.style.AtlasSmsRecyclerView;
}
