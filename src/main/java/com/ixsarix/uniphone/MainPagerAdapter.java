/*
 * ViewPager2 adapter whose pages are a list of tab ids, with each id also serving as the page's
 * stable item id. getItemId and containsItem let FragmentStateAdapter keep or drop fragments as
 * the list changes, and createFragment builds each page through TabFragments. Every change to the
 * list calls notifyDataSetChanged.
 */
package com.ixsarix.uniphone;

import android.annotation.SuppressLint;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentStateAdapter {
    /**
     * Ids should be distinct, because FragmentStateAdapter keys its fragments by item id.
     */
    final List<Long> fragmentIds = new ArrayList<>();

    final FragmentManager fragmentManager;

    @Override
    public boolean containsItem(long itemId)
    {
        return fragmentIds.contains(itemId);
    }

    @Override
    public Fragment createFragment(int position) {
        // Out-of-range positions throw rather than creating a fragment.
        if (position >= fragmentIds.size() || position < 0){
            throw new ArrayIndexOutOfBoundsException();
        }
        int fragmentId = fragmentIds.get(position).intValue();
        return TabFragments.createFragment(fragmentId);
    }
    @SuppressLint("NotifyDataSetChanged")
    public void addItem(Integer fragmentId) {
        fragmentIds.add(fragmentId.longValue());
        notifyDataSetChanged();
    }
    @SuppressLint("NotifyDataSetChanged")
    public void clearItems() {
        fragmentIds.clear();
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItem(Integer fragmentId, int position) {
        fragmentIds.set(position, fragmentId.longValue());
        notifyDataSetChanged();
    }
    public Fragment findFragment(int position){
        if ( position < fragmentIds.size() && position >= 0){
            // FragmentStateAdapter tags its fragments "f" plus the item id, so tab id 21 is found
            // under "f21". Returns null until that page has been added.
            String tag = "f" + fragmentIds.get(position);
            return fragmentManager.findFragmentByTag(tag);
        }
        return null;
    }
    public Long getItemIdAt(int position){
        // Returns 0 for a position out of range instead of throwing.
        return (position < fragmentIds.size() && position >= 0) ? fragmentIds.get(position) : 0L;
    }

    @Override
    public int getItemCount() {
        return fragmentIds.size();
    }

    @Override
    public long getItemId(int position) {
        // No bounds check, unlike getItemIdAt, so a bad position throws.
        return fragmentIds.get(position);
    }

    MainPagerAdapter(UniPhoneMainTabActivity activity){
        super(activity);
        fragmentManager = activity.getSupportFragmentManager();
    }

}
