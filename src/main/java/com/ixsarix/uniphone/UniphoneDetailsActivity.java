/*
 * Hosts one detail fragment, chosen by the "DetailView" extra, beside a SmartPhoneTabBar presenter
 * and a title that shows call status. showDetail replaces the fragment in ViewIds.detView, runs
 * the transaction at once, then hands the new fragment to the presenter. onStateChanged tracks the
 * inherited callState, forwards changes to the fragment and finishes the activity in state 1.
 * onNumberChanged opens another instance of this activity for a single number.
 */
package com.ixsarix.uniphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsarix.uniphone.jni.Cphone;

import java.util.ArrayList;

import app.tabbar.SmartPhoneTabBar;
import app.tabbar.TabBarHost;

public class UniphoneDetailsActivity extends BaseCallActivity
        implements View.OnClickListener {

    /**
     * The fragment currently in ViewIds.detView; replaced on every showDetail.
     */
    private Fragment fragment = null;
    /**
     * Null when the layout lacks the view; the show methods below then do nothing.
     */
    private TextView titleView = null;

    private SmartPhoneTabBar presenter = null;

    private void showDetail(Intent intent) {
        Bundle bundle = intent.getParcelableExtra("Bundle");
        int viewID = intent.getIntExtra("DetailView", 0);

        // Called with the current state, so only the state 1 finish check and header update take
        // effect.
        onStateChanged(callState);

        fragment = TabFragments.createFragment(viewID);
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mgr.beginTransaction();

        // The fragment tag is the view id as text, e.g. 10 becomes "10".
        fragmentTransaction.replace(ViewIds.detView, fragment, String.valueOf(viewID));
        fragmentTransaction.commit();

        try {
            // Runs the commit now so the fragment is attached before the presenter receives it.
            mgr.executePendingTransactions();

            if(null == presenter)
                presenter = new SmartPhoneTabBar(this);

            presenter.setFragment(fragment);
        } catch (Exception e) {
            UniPhoneLog.e("DetailActivity", e.getMessage());
        }
    }

    @Override
    public TabBarHost getPresenter() {
        return presenter;
    }

    @Override
    public void showCallStatus(int viewID, int id, int code) {
        if (titleView != null) {
            // code both picks the plural form and fills the format argument; e.g. code 3 uses the
            // form for 3 and shows 3.
            String message =
                    UniphoneDetailsActivity.this.getResources()
                            .getQuantityString(id, code, code);

            titleView.setText(message);
            titleView.setVisibility(View.VISIBLE);
            // Status and error titles are disabled so they take no clicks; notices enable the
            // title only when redirect is true, letting onClick forward it to the presenter.
            titleView.setEnabled(false);
        }
    }

    @Override
    public void showCallError(int viewID, int id) {
        if (titleView != null) {
            titleView.setText(getString(id));
            titleView.setVisibility(View.VISIBLE);
            titleView.setEnabled(false);
        }
    }

    @Override
    public void showCallNotice(int viewID, String text, boolean redirect) {
        if (titleView != null) {
            titleView.setText(text);
            titleView.setVisibility(View.VISIBLE);
            titleView.setEnabled(redirect);
        }
    }

    @Override
    public void onNumberChanged(String number) {
        ArrayList<String> list = new ArrayList<>();
        list.add(number);

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("Addresses", list);

        // Start the base details activity
        Intent detailIntent = new Intent(UniphoneDetailsActivity.this, UniphoneDetailsActivity.class);
        detailIntent.putExtra("DetailView", 10);
        detailIntent.putExtra("Bundle", bundle);
        detailIntent.putExtra("Icon", 10);
        // Opens a new instance of this activity on detail view 10 for the one number, with request
        // code 4.
        startActivityForResult(detailIntent, 4);
    }

    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void onStateChanged(int state) {
        // Only a real change updates callState and notifies the fragment; the check below runs
        // even when the state repeats.
        if (callState != state) {
            if (callState == 2) {
                // Leaving state 2 turns call transfer off
                Cphone.setCallTransfer(false);
            }
            callState = state;
            if (fragment != null) {
                try {
                    ((PageChangeListener) fragment).onPageChanged(state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (callState == 1) {
            finish();
        }
        updateCallHeader(callState);
    }

    @Override
    public void onBackPressed() {
        // The presenter can consume back first; otherwise default back handling runs.
        if ((null == presenter) || !presenter.onBackPressed())
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == ViewIds.backButton) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            onBackPressed();
        } else if (viewId == ViewIds.callHeader) {
            // State 1 calls finish() through onStateChanged; super.onBackPressed then skips the
            // presenter.
            onStateChanged(1);

            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            super.onBackPressed();
        } else if (null != presenter) {
            if (viewId == ViewIds.Title) {
                presenter.onClick(v);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UniPhoneLog.d("DetailActivity", "onCreate");

        setContentView(LayoutIds.uniphone_details_activity);

        // Created before showDetail so it can take the first fragment.
        presenter = new SmartPhoneTabBar(this);

        bindCallHeader(this);

        findViewById(ViewIds.backButton).setOnClickListener(this);

        titleView = (TextView) findViewById(ViewIds.Title);

        showDetail(getIntent());

        UniPhoneLog.d("DetailActivity", "onCreate - end");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // On a re-delivered intent the existing presenter is told its tabs are shown, then the new
        // detail replaces the old fragment.
        if(null == presenter)
            presenter = new SmartPhoneTabBar(this);
        else
            presenter.onTabsShown();

        showDetail(intent);
    }
}
