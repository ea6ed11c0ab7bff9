/*
 * Tablet version of the pager adapter. Tab ids 20, 21, 23, 24 and 25 are wrapped in a
 * SplitFragment that holds the tab's fragment as its main pane. Each gets a split view, main
 * container and detail container id in its arguments. Every other id falls back to the plain
 * fragment from TabFragments, as on phones.
 */
package com.ixsarix.uniphone;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class TabletPagerAdapter extends MainPagerAdapter {

    @Override
    public Fragment createFragment(int position) {
        // Same bounds rule as the base adapter.
        if (position >= fragmentIds.size() || position < 0){
            throw new ArrayIndexOutOfBoundsException();
        }
        int splitViewID = 0;
        int mainFragmentID = 0;
        int detailFragmentID = 0;
        int fragmentId = fragmentIds.get(position).intValue();
        // Tabs with a split view get wrapped in a SplitFragment
        switch (fragmentId){
            // For example, id 21 gives a SplitFragment with the contact split view and containers,
            // whose main fragment is TabFragments.createFragment(21); ids 23 and 25 both use the
            // call log layout.
            case 20:
                splitViewID = ViewIds.SmsSplitView;
                mainFragmentID = ViewIds.SmsContainer;
                detailFragmentID = ViewIds.SmsDetailContainer;
                break;
            case 21:
                splitViewID = ViewIds.ContactSplitView;
                mainFragmentID = ViewIds.ContactContainer;
                detailFragmentID = ViewIds.ContactDetailContainer;
                break;
            case 24:
                splitViewID = ViewIds.MenuMoreSplitView;
                mainFragmentID = ViewIds.MenuMoreContainer;
                detailFragmentID = ViewIds.MenuMoreDetailContainer;
                break;
            case 23:
            case 25:
                splitViewID = ViewIds.CallLogSplitView;
                mainFragmentID = ViewIds.CallLogContainer;
                detailFragmentID = ViewIds.CallLogDetailContainer;
                break;
            default:
                return TabFragments.createFragment(fragmentId);

        }
        Bundle bundle = new Bundle();
        // The three layout ids travel in the fragment's arguments, which Android keeps when the
        // fragment is recreated.
        bundle.putInt("fragmentID",splitViewID);
        bundle.putInt("mainFragmentID",mainFragmentID);
        bundle.putInt("detailFragmentID",detailFragmentID);
        SplitFragment fragment = new SplitFragment();
        fragment.setArguments(bundle);
        fragment.setMainFragment(TabFragments.createFragment(fragmentId));
        return fragment;
    }

    /**
     * The tablet activity is passed to MainPagerAdapter, which takes its fragment manager for
     * findFragment.
     */
    public TabletPagerAdapter(UniphoneMainTabletActivity activity) {
        super(activity);
    }
}
