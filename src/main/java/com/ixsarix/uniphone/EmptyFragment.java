/*
 * Inflates a fixed empty layout as a tab-bar stub fragment's view; TabFragments.createFragment
 * falls back to it for unlisted feature ids.
 */
package com.ixsarix.uniphone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tabbar.StubFragment;

/**
 * Placeholder fragment showing an empty layout
 */
public class EmptyFragment extends StubFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With attachToRoot false, container only supplies layout params.
        return inflater.inflate(LayoutIds.empty_fragment, container, false);
    }
}
