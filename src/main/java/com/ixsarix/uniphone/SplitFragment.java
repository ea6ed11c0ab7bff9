/*
 * Hosts a main and a detail child fragment in one layout and switches between a detail-only mode
 * (1) and a side-by-side mode (3). It forwards every screen callback to both children. Container
 * ids come from arguments or saved state; setupFragments assigns them to the layouts so the child
 * transactions can find their containers. The detail title is stored as a resource id, plural
 * count or plain text, so onSaveInstanceState and setArguments can rebuild it after recreation.
 * Order matters: onCreate sets up the child manager, onCreateView inflates and adds the children,
 * onActivityCreated picks the mode from orientation, and onViewStateRestored restores the child
 * references.
 */
package com.ixsarix.uniphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.tabbar.FragmentHost;
import app.tabbar.ScreenCallbacks;

public class SplitFragment extends Fragment implements FragmentHost {

  /**
   * Stays null until onCreateView; the title setters only store values while it is null.
   */
  @Nullable
  private View rootView = null;

  /**
   * Child fragment manager, set in onCreate. While it is null, setFragment and setMainFragment
   * only record the fragment, and setupFragments adds it later.
   */
  @Nullable
  private FragmentManager fragmentManager = null;

  @Nullable
  private RelativeLayout detailLayout = null;

  @Nullable
  private RelativeLayout mainLayout = null;

  @Nullable
  private RelativeLayout backNavigationBar = null;

  @Nullable
  private Fragment mainFragment = null;

  @Nullable
  private Fragment detailFragment = null;

  /**
   * Starts at 0, which selectTab treats like "no detail": main full width and detail hidden.
   */
  private int splitMode = 0;

  /**
   * Applied as the main column width in mode 3; in landscape, onActivityCreated sets it to half
   * the screen width.
   */
  private int detailWidth = ViewGroup.LayoutParams.MATCH_PARENT;

  /**
   * While true, selectTab forces mode 1. setVisible sets it, and setFragment clears it.
   */
  private boolean splitLock = false;

  // default value of Detail Screen Title
  private int titleResId = 0;
  /**
   * A value of -1 means the title resource is a plain string rather than a plural.
   */
  private int titlePluralCount = -1;
  private String titleText = "";

  /**
   * All default to 0 unless arguments or saved state supply them; they become view ids and also
   * form part of fragment tags and saved-state keys.
   */
  private int fragmentId = 0;
  private int mainFragmentId = 0;
  private int detailFragmentId = 0;

  /**
   * Needs rootView and fragmentManager to be set. It adds every child not yet attached in one
   * transaction and runs it immediately, so the children exist before the view is returned. A
   * commit failure is only logged.
   */
  private void setupFragments() {

    FragmentTransaction transaction = this.fragmentManager.beginTransaction();
    Boolean commitRequest = false;

    // Main
    this.mainLayout = (RelativeLayout) this.rootView.findViewById(ViewIds.fragmentView);
    if (this.mainLayout != null) {
      // The id has to be on the layout before the transaction runs, since add() locates the
      // container by this id.
      this.mainLayout.setId(this.mainFragmentId);

      if (this.mainFragment != null) {
        if (!this.mainFragment.isAdded()) {
          transaction.add(this.mainFragmentId, this.mainFragment, String.valueOf(this.mainFragmentId));
          transaction.show(this.mainFragment);
          commitRequest = true;
        }
      }
    }

    // Detail
    this.detailLayout = (RelativeLayout) this.rootView.findViewById(ViewIds.detailView);
    if (this.detailLayout != null) {

      this.backNavigationBar = (RelativeLayout) this.rootView.findViewById(ViewIds.BackNavigationBar);

      // Get reference to the back button layout
      if (this.backNavigationBar != null) {
        View leftBackButtonLayout = this.rootView.findViewById(ViewIds.backButton);
        if (leftBackButtonLayout != null) {
          // Set the on-click listener
          leftBackButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              UniPhoneMainTabActivity activity = (UniphoneMainTabletActivity) SplitFragment.this.getActivity();
              if (activity != null) {
                activity.onBackPressed();
              }
            }
          });
        }
      }

      // Re-applies the stored mode once the detail views are found, so a mode chosen before
      // inflation takes effect.
      selectTab(this.splitMode);

      this.detailLayout.setId(this.detailFragmentId);
      if (this.detailFragment != null) {
        if(!this.detailFragment.isAdded()) {
          transaction.add(this.detailFragmentId, this.detailFragment, "SplitDetail ID" + this.detailFragmentId);
          transaction.show(this.detailFragment);
          commitRequest = true;
        }
      } else {
        // With no detail fragment, the detail column and its back bar start hidden.
        this.detailLayout.setVisibility(View.GONE);
        this.backNavigationBar.setVisibility(View.GONE);
      }
    }

    if(commitRequest) {
      try {
        transaction.commit();
        // Runs the adds now instead of on a later main-loop pass.
        this.fragmentManager.executePendingTransactions();
      } catch (Exception e) {
        UniPhoneLog.d("SplitFragment", e.getMessage());
      }
    }
  }

  @Override
  public void onScreenStart() {

    if (this.mainFragment instanceof ScreenCallbacks) {
      ((ScreenCallbacks)this.mainFragment).onScreenStart();
    }

    if(this.detailFragment instanceof ScreenCallbacks) {
      ((ScreenCallbacks)this.detailFragment).onScreenStart();
    }
  }


  /**
   * A non-null fragment replaces an existing detail or is added into the empty container. A null
   * fragment removes the current one if it is attached. commitAllowingStateLoss lets this run even
   * after state was saved. The layout is then recalculated for the new detail.
   */
  @Override
  public void setFragment(Fragment fragment) {

    this.splitLock = false;

    // fragmentManager is null until onCreate
    if (this.fragmentManager != null) {
      FragmentTransaction transaction = this.fragmentManager.beginTransaction();

      boolean commitNeeded = false;
      if (fragment != null) {
        if (this.detailFragment != null) {
          transaction.replace(this.detailFragmentId, fragment, "SplitDetail ID" + this.detailFragmentId);
        } else {
          transaction.add(this.detailFragmentId, fragment, "SplitDetail ID" + this.detailFragmentId);
        }
        commitNeeded = true;
      } else {
        if (this.detailFragment != null) {
          if (this.detailFragment.isAdded()) {
            transaction.remove(this.detailFragment);
            commitNeeded = true;
          }
        }
      }

      if (commitNeeded) {
        transaction.commitAllowingStateLoss();
      }
    }
    this.detailFragment = fragment;
    selectTab(this.splitMode);

    if (this.detailLayout != null) {
      if (fragment == null) {
        this.detailLayout.setVisibility(View.GONE);
      } else {
        // True for odd modes, e.g. 3 & 1 = 1, so modes 1 and 3 show the detail; mode 0 leaves the
        // visibility unchanged.
        if ((this.splitMode & 0x1) == 1) {
          this.detailLayout.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  @Override
  public void onPageChanged(int state) {
    if(this.mainFragment instanceof ScreenCallbacks) {
      ((ScreenCallbacks)this.mainFragment).onPageChanged(state);
    }

    if(this.detailFragment instanceof ScreenCallbacks) {
      ((ScreenCallbacks)this.detailFragment).onPageChanged(state);
    }
  }

  /**
   * The detail child gets the back event first, and the main child only when the detail did not
   * consume it. An exception is logged, and whatever result was set before it is returned.
   */
  @Override
  public boolean onScreenBack() {
    boolean result = false;
    try {
      if (this.detailFragment instanceof ScreenCallbacks) {
        result = ((ScreenCallbacks) this.detailFragment).onScreenBack();
      }

      if (!result) {
        if (this.mainFragment instanceof ScreenCallbacks) {
          result = ((ScreenCallbacks) this.mainFragment).onScreenBack();
        }
      }
    } catch (Exception e) {
      UniPhoneLog.e("SplitFragment", e.getMessage());
    }
    return result;
  }

  // mode 1: detail only, mode 3: main and detail side by side
  @Override
  public void selectTab(int value)
  {
    int detailVisibility = View.GONE;
    int mainVisibility = View.VISIBLE;
    int mainWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    if(this.splitLock) {
      value = 1;
    }

    // Stored even when the views do not exist yet, so setupFragments and onViewStateRestored can
    // apply it later.
    this.splitMode = value;

    if (this.detailLayout != null) {
      switch (value) {
        case 1: {
          if (this.detailFragment != null) {
            mainWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            mainVisibility = View.GONE;
            detailVisibility = View.VISIBLE;
          } else {
            mainVisibility = View.VISIBLE;
            detailVisibility = View.GONE;
          }
        }
        break;
        case 3: {
          if (this.detailFragment != null) {
            mainWidth = this.detailWidth;
            detailVisibility = View.VISIBLE;
            mainVisibility = View.VISIBLE;
          }
        }
        break;
      }

      ViewGroup.LayoutParams lp;
      lp = this.mainLayout.getLayoutParams();
      if(lp != null) {
        lp.width = mainWidth;
        this.mainLayout.setLayoutParams(lp);
      }

      lp = this.backNavigationBar.getLayoutParams();
      if(lp!= null) {
        lp.width = mainWidth;
        this.backNavigationBar.setLayoutParams(lp);
      }

      lp = this.detailLayout.getLayoutParams();
      if(lp!= null) {
        lp.width = mainWidth;
        this.detailLayout.setLayoutParams(lp);
      }

      if(this.detailFragment != null) {
        this.mainLayout.setVisibility(mainVisibility);
        this.detailLayout.setVisibility(detailVisibility);
        this.backNavigationBar.setVisibility(detailVisibility);
      } else {
        this.mainLayout.setVisibility(View.VISIBLE);
        this.detailLayout.setVisibility(View.GONE);
        this.backNavigationBar.setVisibility(View.GONE);
      }

    }
  }

  /**
   * Delivers the result to the detail child first, then to the main child.
   */
  @Override
  public void onScreenResult(int requestCode, Bundle resultData)
  {
    if(this.detailFragment != null) {
      if (this.detailFragment instanceof ScreenCallbacks) {
        ((ScreenCallbacks)this.detailFragment).onScreenResult(requestCode, resultData);
      }
    }

    if(this.mainFragment instanceof ScreenCallbacks) {
      ((ScreenCallbacks)this.mainFragment).onScreenResult(requestCode, resultData);
    }
  }


  @Override
  public void onScreenStop() {
    if(this.mainFragment instanceof ScreenCallbacks) {
      ((ScreenCallbacks)this.mainFragment).onScreenStop();
    }

    if(this.detailFragment instanceof ScreenCallbacks) {
      ((ScreenCallbacks)this.detailFragment).onScreenStop();
    }
  }


  /**
   * Returns the detail child, the one setFragment manages.
   */
  @Override
  public Fragment getFragment() {
    return this.detailFragment;
  }


  public Fragment getMainFragment() {
    return this.mainFragment;
  }


  /**
   * Detaches the old main child if it is attached and attaches the new one unless it is already
   * added. It uses commit() rather than the state-loss variant used by setFragment. Then it shows
   * the main column, or hides it for null.
   */
  public void setMainFragment(Fragment fragment) {
    if (this.fragmentManager != null) {
      FragmentTransaction transaction = this.fragmentManager.beginTransaction();
      boolean commitNeeded = false;

      if (this.mainFragment != null) {
        if (this.mainFragment.isAdded()) {
          transaction.remove(this.mainFragment);
          commitNeeded = true;
        }
      }

      if (fragment != null) {
        if (!fragment.isAdded()) {
          transaction.add(this.mainFragmentId, fragment, "SplitMain ID" + this.mainFragmentId);
          commitNeeded = true;
        }
      }

      if (commitNeeded) {
        transaction.commit();
      }
    }
    this.mainFragment = fragment;

    if (this.mainLayout != null) {
      if (fragment == null) {
        this.mainLayout.setVisibility(View.GONE);
      }
      else {
        this.mainLayout.setVisibility(View.VISIBLE);
      }
    }
  }


  /**
   * Stores the resource and count so onSaveInstanceState and onCreateView can rebuild the title.
   * The count serves both as plural selector and as format argument, e.g. quantity 3 picks the
   * plural form and fills in "3". The title view is disabled.
   */
  public void setDetailTitleQuantity(int resId, int quantity) {
    // store to apply by Fragment itself
    this.titleResId = resId;
    this.titlePluralCount = quantity;
    this.titleText = "";

    // check is view already inflated
    if (this.rootView != null) {
      TextView detailTitle;
      detailTitle = this.rootView.findViewById(ViewIds.detailTitle);
      if (detailTitle != null) {
        detailTitle.setText(getResources().getQuantityString(resId, quantity, quantity));
        detailTitle.setEnabled(false);
      }
    }
  }


  /**
   * Only sets the lock; the layout changes on the next selectTab call.
   */
  @Override
  public void setVisible(boolean visible) {
    this.splitLock = visible;
  }


  /**
   * The new width reaches the detail layout at once only in mode 3; otherwise it is just kept for
   * selectTab.
   */
  public void setDetailWidth(int newDetailWidth) {
    this.detailWidth = newDetailWidth;
    if (this.splitMode == 3) {
      if(this.detailLayout != null) {
        this.detailLayout.getLayoutParams().width = this.detailWidth;
      }
    }
  }


  @SuppressWarnings("deprecation")
  @SuppressLint("SwitchIntDef")
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    int orientation = activity.getResources().getConfiguration().orientation;

    switch(orientation) {
      case Configuration.ORIENTATION_UNDEFINED:
      case Configuration.ORIENTATION_PORTRAIT:
        selectTab(1);
        break;
      case Configuration.ORIENTATION_LANDSCAPE:
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        setDetailWidth(metrics.widthPixels / 2);
        selectTab(3);
        break;
    }

  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.fragmentManager = getChildFragmentManager();
    if (savedInstanceState != null) {
      this.fragmentId = savedInstanceState.getInt("fragmentID", 0);
      this.mainFragmentId = savedInstanceState.getInt("mainFragmentID", 0);
      this.detailFragmentId = savedInstanceState.getInt("detailFragmentID", 0);
    }
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(LayoutIds.fragment_split, container, false);
    this.rootView.setId(this.fragmentId);

    setArguments(savedInstanceState);

    if(savedInstanceState != null) {
      TextView detailTitle = this.rootView.findViewById(ViewIds.detailTitle);
      if(detailTitle != null) {
        if(titleResId > 0) {
          Context context = getContext();
          if(context != null) {
            int count = this.titlePluralCount;
            Resources resources = context.getResources();
            String text;
            if(count >= 0) {
              text = resources.getQuantityString(titleResId, titlePluralCount, titlePluralCount);
            } else {
              text = resources.getString(titleResId);
            }
            detailTitle.setText(text);
          }
        } else {
          detailTitle.setText(this.titleText);
        }
      }
    }

    setupFragments();
    return this.rootView;
  }


  @Override
  public void onSaveInstanceState(Bundle outState) {

    outState.putInt("fragmentID", this.fragmentId);
    outState.putInt("mainFragmentID", this.mainFragmentId);
    outState.putInt("detailFragmentID", this.detailFragmentId);
    outState.putBoolean("splitLock", this.splitLock);

    outState.putInt("TitleResId", this.titleResId);
    if(this.titleResId > 0) {
      if(this.titlePluralCount >= 0) {
        outState.putInt("TitlePluralCount", this.titlePluralCount);
      }
    } else {
      outState.putString("TitleText", this.titleText);
    }

    String fragmentName;

    fragmentName = "mainFragment" + this.fragmentId;
    if(this.mainFragment != null) {
      this.fragmentManager.putFragment(outState, fragmentName, this.mainFragment);
    }

    fragmentName = "detailFragment" + this.fragmentId;
    if (this.detailFragment != null) {
      this.fragmentManager.putFragment(outState, fragmentName, this.detailFragment);
    }

    super.onSaveInstanceState(outState);
  }


  @Override
  public void onViewStateRestored(Bundle inState) {
    super.onViewStateRestored(inState);
    if (inState != null) {
      String fragmentName;
      fragmentName = "mainFragment" + this.fragmentId;
      this.mainFragment = this.fragmentManager.getFragment(inState, fragmentName);
      fragmentName = "detailFragment" + this.fragmentId;
      this.detailFragment = this.fragmentManager.getFragment(inState, fragmentName);

      if(this.detailFragment != null) {
        selectTab(this.splitMode);
      }
    }
  }


  /**
   * Resets the plural count to -1 so that restore uses getString rather than a quantity string.
   */
  public void setDetailTitleResId(int resId) {
    // store to apply by Fragment itself
    this.titleResId = resId;
    this.titleText = "";
    this.titlePluralCount = -1;

    // check is view already inflated
    if(this.rootView != null) {
      TextView detailTitle;
      detailTitle = this.rootView.findViewById(ViewIds.detailTitle);
      if(detailTitle != null) {
        detailTitle.setText(getString(resId));
        detailTitle.setEnabled(false);
      }
    }
  }


  /**
   * Clearing titleResId makes restore use titleText. allowChangeTitle decides whether the title
   * view stays enabled.
   */
  public void setDetailTitleText(String title, boolean allowChangeTitle) {
    // store to apply by Fragment itself
    this.titleResId = 0;
    this.titleText = title;

    if(this.rootView != null) {
      TextView detailTitle;
      detailTitle = (TextView) this.rootView.findViewById(ViewIds.detailTitle);
      if (detailTitle != null) {
        detailTitle.setText(title);
        detailTitle.setEnabled(allowChangeTitle);
      }
    }
  }


  @Override
  public void setArguments(Bundle args) {
    super.setArguments(args);
    if (args != null) {

      this.fragmentId = args.getInt("fragmentID", 0);
      this.mainFragmentId = args.getInt("mainFragmentID", 0);
      this.detailFragmentId = args.getInt("detailFragmentID", 0);
      this.splitLock = args.getBoolean("splitLock", false);
      this.titleResId = args.getInt("TitleResId", 0);
      this.titlePluralCount = args.getInt("TitlePluralCount", -1);
      if(this.titleResId <= 0) {
        this.titleText = args.getString("TitleText", "");
      }
    }
  }

  @Override
  public void onScreenViewCreated(View view) {
    if (this.mainFragment instanceof ScreenCallbacks) {
      ((ScreenCallbacks)this.mainFragment).onScreenViewCreated(view);
    }

    if(this.detailFragment instanceof ScreenCallbacks) {
      ((ScreenCallbacks)this.detailFragment).onScreenViewCreated(view);
    }

  }
}
