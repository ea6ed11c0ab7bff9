/*
 * Shows the stored phone book entries of the More tab's gate-phone page as a list and opens an
 * edit dialog for them. Each resume starts a background task that reads all entries from the phone
 * book database and builds the list adapter off the main thread. It then installs the adapter and
 * hides the progress bar it showed at the start. The activity's presenter receives one add action
 * for the More tab, and tapping that action opens the edit dialog empty, while tapping a row opens
 * it for the entry stored in the row's tag. Resume and pause also report visibility state 1048576.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.prirefen.PrireFenAdapter;
import app.prirefen.PrireFenEditDialog;
import app.prirefen.PhoneBookEntry;
import app.phonebook.PhoneBookDatabase;
import app.tabbar.ActionButtonFactory;
import app.tabbar.ActionItem;
import app.tabbar.StubSupportFragment;
import app.tabbar.TabBarHost;
import app.analytics.VisibilityHandler;

import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.BoolResourceIds;
import com.ixsarix.uniphone.UniPhoneService;

import java.util.List;

public class PrireFenFragment extends StubSupportFragment
{
   private ActionItem prireFenItem = null;
   /**
    * Found and tinted in onCreateView. The load task shows it before reading and hides it after
    * the adapter is set.
    */
   private ProgressBar progressBar;

   private void addPrireFenMenu()
   {
      BaseCallActivity activity = (BaseCallActivity) getActivity();
      if (activity == null)
         return;

      TabBarHost presenter = activity.getPresenter();
      // The null check on prireFenItem keeps the add action from being created and added to the
      // More tab a second time when onActivityCreated runs again on the same instance.
      if (prireFenItem == null && presenter != null)
      {
         prireFenItem = ActionButtonFactory.create(getActivity(), presenter, ViewIds.Action_AddPrireFen);
         presenter.onTabAdded(prireFenItem, ViewIds.Tab_More, true);
         presenter.setItemVisibility(prireFenItem.getId(), View.VISIBLE);
      }
      activity.showCallError(ViewIds.Tab_More, StringResourceIds.menu_more_gate_phone_title);
   }

   /**
    * onPreExecute and onPostExecute run on the main thread and touch views. Only doInBackground
    * runs on a worker thread, where it reads the database and builds the adapter.
    */
   private class PrireFenLoadTask extends AsyncTask<Void, Void, PrireFenAdapter>
   {
      @Override
      protected void onPreExecute()
      {
         progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      protected PrireFenAdapter doInBackground(Void... params)
      {
         Service service = UniPhoneService.getInstance();
         if (service != null)
         {
            // Reads every entry in one call. With no running service the database is not read and
            // the task yields null.
            List<PhoneBookEntry> contacts = PhoneBookDatabase.dao.getAll();
            try
            {
               return new PrireFenAdapter(service.getBaseContext(), LayoutIds.list_item, contacts);
            }
            catch (java.lang.InstantiationException ignored)
            {
            }
         }
         // A null result, whether from a missing service or a failed adapter construction, is
         // still passed to setListAdapter, and the progress bar is still hidden.
         return null;
      }

      @Override
      protected void onPostExecute(PrireFenAdapter result)
      {
         setListAdapter(result);
         progressBar.setVisibility(View.GONE);
      }
   }

   @Override
   public void onListItemClick(ListView l, View v, int position, long id)
   {
      // The adapter keeps the entry as the row view's tag. A row without one opens nothing.
      PhoneBookEntry prireFen = (PhoneBookEntry) v.getTag();
      if (prireFen != null)
      {
         PrireFenEditDialog dialog = new PrireFenEditDialog();
         dialog.setPrireFen(prireFen);
         dialog.setCancelable(true);
         // The fragment itself is handed to the dialog as its dismiss callback, both here and for
         // the add action.
         dialog.setDismissCallback(this);
         dialog.show(getParentFragmentManager(), "EditPrireFen");
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);
      addPrireFenMenu();
   }

   @SuppressLint("NewApi")
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View v = inflater.inflate(LayoutIds.fragment_menumore_settings, container, false);
      FragmentActivity activity = getActivity();
      if (activity != null)
      {
         Resources resources = getActivity().getResources();

         View titleView = v.findViewById(ViewIds.PreferenceTitle);
         if (titleView != null)
            if (!resources.getBoolean(BoolResourceIds.IsTablet))
               titleView.setVisibility(View.GONE);

         progressBar = v.findViewById(ViewIds.progressBar1);
         if (progressBar != null)
         {
            // BlendModeColorFilter exists only from API level Q, so older versions use the
            // PorterDuff overload with the same color and SRC_ATOP mode. The NewApi suppression
            // covers this guarded branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
               BlendModeColorFilter filter = new BlendModeColorFilter(ContextCompat.getColor(activity, ColorResources.primaryRippleColor), BlendMode.SRC_ATOP);
               progressBar.getIndeterminateDrawable().setColorFilter(filter);
            }
            else
            {
               progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(activity, ColorResources.primaryRippleColor), PorterDuff.Mode.SRC_ATOP);
            }
         }
      }
      return v;
   }

   @Override
   public void onPause()
   {
      VisibilityHandler.setVisibilityState(1048576, false);
      super.onPause();
   }

   @Override
   public void onResume()
   {
      VisibilityHandler.setVisibilityState(1048576, true);
      super.onResume();
      // Reloads the list on every resume, after the visibility report and the base resume have
      // run.
      loadGatePhones();
   }

   public void loadGatePhones()
   {
      // A new task is created on each call because an AsyncTask instance can be executed only
      // once.
      PrireFenLoadTask prireFenLoadTask = new PrireFenLoadTask();
      prireFenLoadTask.execute();
   }

   @Override
   public void onScreenViewCreated(View view)
   {
      int id = view.getId();
      // Only the add-action view id opens a dialog, and here no entry is set on it, unlike the
      // row-click path.
      if (id == ViewIds.Action_AddPrireFen)
      {
         PrireFenEditDialog dialog = new PrireFenEditDialog();
         dialog.setCancelable(true);
         dialog.setDismissCallback(this);
         dialog.show(getParentFragmentManager(), "EditPrireFen");
      }
   }
}
