/*
 * Builds the information menu of the More tab from a preference resource and routes taps on its
 * entries. The screen is rebuilt on every start: onStart clears the screen from the previous build
 * and calls refreshMenu, which inflates the resource again and attaches one shared click listener
 * to each top-level entry. A tap on help or terms either opens an external browser or asks the tab
 * host to show an internal page. A tap on about asks the host for its own action, and the host
 * reference is taken from the activity in onActivityCreated. Resume and pause report visibility
 * state 8192 as on or off.
 */
package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.PermissionHelper;
import app.analytics.VisibilityHandler;
import app.tabbar.StubPreferenceFragment;
import app.tabbar.TabBarHost;

import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.HelpFragment;
import com.ixsarix.uniphone.ResourceIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.UniPhoneLog;

public class InfoMenuFragment extends StubPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{

   /**
    * Tab host taken from the activity's presenter in onActivityCreated. The click paths use it to
    * switch pages, so it stays null until then.
    */
   private TabBarHost navigator;
   /**
    * Root of the last inflated resource. onStart empties it before refreshMenu fills it again.
    */
   private PreferenceScreen preferenceScreen;
   private final int tabId = ViewIds.Tab_More;


   private Preference.OnPreferenceClickListener createPreferenceClickListener()
   {
      return new Preference.OnPreferenceClickListener()
      {
         // Asks the host to show the internal help page: the page code goes into the bundle under
         // "internalwebpage", action 6 is sent for this tab, and then the tab change is reported.
         private void showHelpPage()
         {
            Bundle args = new Bundle();
            args.putInt("internalwebpage", HelpFragment.HelpPage.HELP.getCode());
            navigator.onTabAction(tabId, 6, args);
            navigator.onTabChanged(1, tabId);
         }

         private void showTermsPage()
         {
            Bundle args = new Bundle();
            args.putInt("internalwebpage", HelpFragment.HelpPage.TERMS.getCode());
            navigator.onTabAction(tabId, 9, args);
            navigator.onTabChanged(1, tabId);
         }

         @Override
         public boolean onPreferenceClick(Preference preference)
         {
            UniPhoneLog.d("MenuMoreInfoFragment", "onPreferenceClick " + preference.getTitle());
            // Keys are matched by prefix, so any key starting with help, terms or about takes that
            // branch. Other keys do nothing but still count as handled, since true is returned.
            if (preference.getKey().startsWith("help"))
            {
               if (!PermissionHelper.isOpenLinksInBrowser())
                  showHelpPage();
               else
               {
                  Activity activity = getActivity();
                  Intent intent = new Intent(Intent.ACTION_VIEW, PermissionHelper.getHelpUri());
                  // Falls back to the internal page when the fragment has no activity or no
                  // installed app resolves the view intent, so the tap still shows the page.
                  if ((activity == null) || (intent.resolveActivityInfo(activity.getPackageManager(), 0) == null))
                  {
                     showHelpPage();
                  }
                  else
                     startActivity(intent);
               }
            }
            else if (preference.getKey().startsWith("terms"))
            {
               if (!PermissionHelper.isOpenLinksInBrowser())
                  showTermsPage();
               else
               {
                  Activity activity = getActivity();
                  Intent intent = new Intent(Intent.ACTION_VIEW, PermissionHelper.getTermsUri());
                  if ((activity == null) || (intent.resolveActivityInfo(activity.getPackageManager(), 0) == null))
                  {
                     showTermsPage();
                  }
                  else
                     startActivity(intent);
               }
            }
            else if (preference.getKey().startsWith("about"))
               navigator.onTabAction(tabId, 14, null);

            return true;
         }
      };
   }


   private void refreshMenu()
   {
      BaseCallActivity activity = (BaseCallActivity) getActivity();
      if (activity != null)
         activity.showCallError(ViewIds.Tab_More, StringResourceIds.menu_more_info_title);
      // addPreferencesFromResource adds to the existing screen, which is why onStart clears it
      // first; without that, each start would append another copy of every entry.
      addPreferencesFromResource(ResourceIds.menu_more_info);
      preferenceScreen = (PreferenceScreen) findPreference("root");
      if (preferenceScreen != null)
      {
         Preference.OnPreferenceClickListener listener = createPreferenceClickListener();
         PreferenceGroup group = preferenceScreen;
         int mSize = group.getPreferenceCount();
         // Only direct children of root get the listener. Entries nested inside a category or
         // sub-screen are not visited.
         for (int i = 0; i < mSize; i++)
            group.getPreference(i).setOnPreferenceClickListener(listener);
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);
      FragmentActivity activity = getActivity();
      if (activity == null)
         return;
      BaseCallActivity baseCallActivity = (BaseCallActivity) activity;
      navigator = baseCallActivity.getPresenter();

      RecyclerView listView = this.getListView();
      listView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
   }

   @Override
   public void onPause()
   {
      VisibilityHandler.setVisibilityState(8192, false);
      super.onPause();
   }

   @Override
   public void onResume()
   {
      VisibilityHandler.setVisibilityState(8192, true);
      super.onResume();
   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
   {
   }

   @Override
   public void onStart()
   {
      super.onStart();
      // onCreatePreferences has already built the screen once, so the first start clears that
      // build and inflates it again.
      PreferenceScreen screen = this.preferenceScreen;
      if (screen != null)
         screen.removeAll();
      refreshMenu();
   }

   @Override
   public void onCreatePreferences(Bundle bundle, String s)
   {
      refreshMenu();
   }

}
