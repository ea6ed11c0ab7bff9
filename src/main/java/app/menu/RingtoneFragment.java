/*
 * Lists the bundled ringtones plus one platform-default entry as a single-choice list, checks the
 * currently stored ringtone, and stores and previews a new choice when a row is tapped. Names and
 * sample URIs come from a string-array resource whose items hold either a bare URI or a URI, a
 * comma and a display name. loadRingtoneList fills both the display array and a name-to-entry map
 * from that resource. indexOfRingtone maps the stored setting back to a row position. playRingtone
 * previews at most one ringtone at a time, and the preview is stopped when the fragment stops.
 */
package app.menu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import app.alert.RingtoneUris;
import app.analytics.VisibilityHandler;
import app.tabbar.StubSupportFragment;

import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ResourceIds2;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.BoolResourceIds;
import com.ixsarix.uniphone.jni.Csettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RingtoneFragment extends StubSupportFragment
{
   /**
    * Row position and sample URI of one list item. For the platform entry the URI has length zero,
    * which playRingtone turns into the system default ringtone.
    */
   private static class RingtoneEntry
   {
      final int index;
      final String uri;

      RingtoneEntry(int index, String uri)
      {
         this.index = index;
         this.uri = uri;
      }
   }
   /**
    * Keyed by display name, so a later resource item with the same name replaces the earlier one
    * in the map.
    */
   private final Map<String, RingtoneEntry> ringtoneMap = new HashMap<>();

   private String[] ringtoneNames;
   private Ringtone ringtone;

   /**
    * Normalizes the stored value before comparing it: an android.resource URI is first cut to its
    * file name, and then the extension is removed from it and from each entry's URI.
    */
   private int indexOfRingtone(String uri)
   {
      if (uri.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE))
         uri = RingtoneUris.getFileName(uri);

      uri = RingtoneUris.stripExtension(uri);

      // For example, with three bundled items plus the platform entry the map holds four entries,
      // so an unmatched value yields index 3, the platform row.
      int defaultIndex = ringtoneMap.size() - 1;
      for (RingtoneEntry e : ringtoneMap.values())
         if (uri.equals(RingtoneUris.stripExtension(e.uri)))
            return e.index;

      return defaultIndex; // Default - last item in list, the platform ringtone
   }


   private void loadRingtoneList()
   {
      int i;

      ringtoneMap.clear();
      List<String> names = new ArrayList<>();
      String[] uris = getResources().getStringArray(ResourceIds2.custom_ringtones);

      // An item such as "bells.ogg, Bells" splits at the first comma into sample "bells.ogg" and
      // the trimmed name "Bells". An item without a comma uses the whole string for both. The loop
      // index becomes the row position, in the same order as names.
      for (i = 0; i < uris.length; i++)
      {
         String name = uris[i];
         String sample = uris[i];
         int comma = name.indexOf(",");
         if (comma != -1)
         {
            sample = name.substring(0, comma);
            name = name.substring(comma + 1).trim();
         }
         names.add(name);
         ringtoneMap.put(name, new RingtoneEntry(i, sample));
      }
      Activity activity = getActivity();
      // The platform entry is appended only when the fragment is attached to an activity. It uses
      // the map size as its index, so it lands after the bundled items.
      if (activity != null)
      {
         Context context = activity.getApplicationContext();
         String defaultRingtone = context.getString(StringResourceIds.menu_more_subringtone_platform);
         names.add(defaultRingtone);
         ringtoneMap.put(defaultRingtone, new RingtoneEntry(ringtoneMap.size(), ""));
      }

      ringtoneNames = names.toArray(new String[0]);
   }

   private void playRingtone(String uriStr)
   {
      // Stops any running preview first, so at most one ringtone plays.
      stopRingtone();

      FragmentActivity activity = getActivity();
      if (activity == null)
         return;

      Uri uri = null;
      if (uriStr.length() > 0)
      {
         String ringtoneUri = RingtoneUris.buildRingtoneUri(activity, uriStr);
         uri = Uri.parse(ringtoneUri);
         // A built URI equal to Uri.EMPTY also falls back to the system default ringtone.
         if (uri.compareTo(Uri.EMPTY) == 0)
            uri = Settings.System.DEFAULT_RINGTONE_URI;
      }
      else
      {
         uri = Settings.System.DEFAULT_RINGTONE_URI;
      }
      ringtone = RingtoneManager.getRingtone(activity, uri);
      // getRingtone returns null when the URI can't be played.
      if (ringtone != null)
         ringtone.play();
   }

   private void stopRingtone()
   {
      if (ringtone != null)
      {
         if (ringtone.isPlaying())
            ringtone.stop();
         ringtone = null;
      }
   }

   public boolean hasActionButtons()
   {
      return false;
   }

   @Override
   public void onListItemClick(ListView l, View v, int position, long id)
   {
      // Looks up the tapped row's name in the map, stores the entry's URI as the current ringtone
      // and previews it. A name missing from the map changes nothing.
      String name = (String) getListView().getItemAtPosition(position);
      RingtoneEntry entry = ringtoneMap.get(name);
      if (entry != null)
      {
         String uri = entry.uri;
         Csettings.setCurrentRingtone(v.getContext(), uri);
         playRingtone(uri);
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);

      // The list must be loaded before the adapter is built, because the adapter wraps the
      // ringtoneNames array.
      loadRingtoneList();
      ArrayAdapter<String> adapter =
         new ArrayAdapter<>(getActivity(), LayoutIds.oneline_radiobutton_screen, android.R.id.text1, ringtoneNames);
      setListAdapter(adapter);

      ListView lv = getListView();
      lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      // Checks the row of the stored ringtone. This relies on entry indexes matching list
      // positions, which holds because names and indexes are added in the same order.
      lv.setItemChecked(indexOfRingtone(Csettings.getCurrentRingtone(getContext())), true);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(LayoutIds.fragment_menumore_ringtones, container, false);

      BaseCallActivity activity = (BaseCallActivity) getActivity();
      if (activity != null)
      {
         activity.showCallError(ViewIds.Tab_More, StringResourceIds.menu_more_ringtone_title);

         Resources resources = activity.getResources();
         View titleView = view.findViewById(ViewIds.PreferenceTitle);
         if (titleView != null)
            if (!resources.getBoolean(BoolResourceIds.IsTablet))
               titleView.setVisibility(View.GONE);

       }
      return view;
   }

   @Override
   public void onPause()
   {
      VisibilityHandler.setVisibilityState(16384, false);
      super.onPause();
   }

   @Override
   public void onResume()
   {
      VisibilityHandler.setVisibilityState(16384, true);
      super.onResume();
   }

   @Override
   public void onStop()
   {
      // Stops the preview when the fragment leaves the screen, so it does not keep playing.
      stopRingtone();
      super.onStop();
   }

}
