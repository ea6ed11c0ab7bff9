/*
 * Static UI helpers: the call timer text, alert dialogs built from a DialogParams object, and
 * toasts with a custom layout.
 */
package com.ixsarix.uniphone;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.Locale;

public class UiUtilities {

  /**
   * chronometerBase is in uptime milliseconds, and offsetTime is in seconds that are added on.
   * Example: 3,725,000 ms elapsed gives hours 1, minutes 2, seconds 5, so "01:02:05"; 125,000 ms
   * gives "02:05".
   */
  public static String formatElapsedTime(long chronometerBase, long offsetTime)
  {
    long elapsedMillis = SystemClock.uptimeMillis() - chronometerBase + (offsetTime * 1000);

    // Builds a two-digit zero-padded number format ("%02d")
    String templateMmSs = "%%0%dd";

    String minutesSecondsTemplate = String.format(Locale.getDefault(), templateMmSs, 2);
    String seconds = String.format(minutesSecondsTemplate, (elapsedMillis / 1000) % 60);
    String minutes = String.format(minutesSecondsTemplate, (elapsedMillis / 60000) % 60);

    String elapsedTimeString;
    long hours = elapsedMillis / 3600000;
    // Under one hour the hours field is dropped entirely.
    if (hours == 0) {
      @SuppressWarnings("SameParameterValue")
      String noHoursTemplate = "%s:%s";

      elapsedTimeString = String.format(noHoursTemplate, minutes, seconds);
    } else {
      @SuppressWarnings("SameParameterValue")
      String withHoursTemplate = "%s:%s:%s";

      // Hours do not wrap at 24 or 100, so 100 hours prints as "100".
      String hoursSecondsTemplate = String.format(Locale.getDefault(), templateMmSs, 2);
      String hours2digit = String.format(hoursSecondsTemplate, hours);
      elapsedTimeString = String.format(withHoursTemplate, hours2digit, minutes, seconds);
    }
    return elapsedTimeString;
  }

  /**
   * An icon id of -1 means no icon. Each of the three buttons is added independently when its flag
   * is true, so the dialog can have anywhere from none to all three. Labels come from fixed string
   * resources, and listeners come from the params.
   */
  public static void showDialog(DialogParams p) {

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(p.getContext());

    if (p.getIconId() != -1) {
      alertDialogBuilder.setIcon(p.getIconId());
    }

    // Title and message are set from their own getters.
    alertDialogBuilder.setTitle(p.getTitle());

    alertDialogBuilder.setMessage(p.getMessage());

    if (p.isCancelable()) {
      alertDialogBuilder.setNegativeButton(StringResourceIds.dialog_negative_button,
              p.getNegativeButtonListener());
    }

    if (p.isCancelOnTouchOutside()) {
      alertDialogBuilder.setNeutralButton(StringResourceIds.dialog_neutral_button,
              p.getNeutralButtonListener());
    }

    if (p.isShowIcon()) {
      alertDialogBuilder.setPositiveButton(StringResourceIds.dialog_positive_button,
              p.getPositiveButtonListener());
    }

    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  public static void showToast(Context context, @StringRes int messageRes) {
    showToastWithArg(context, messageRes, null);
  }

  /**
   * A null arg shows the resource text as is; otherwise arg fills the resource's format argument.
   * The bottom offset is applied only below API level S.
   */
  public static void showToastWithArg(Context context, @StringRes int messageRes, @Nullable String arg) {

    View view;
    try {
      view = LayoutInflater.from(context).inflate(LayoutIds.toast, null);
      TextView textView = view.findViewById(ViewIds.text);

      if (arg == null) {
        textView.setText(messageRes);
      } else {
        textView.setText(context.getString(messageRes, arg));
      }

      Toast toast = new Toast(context);
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
        toast.setGravity(Gravity.BOTTOM, 0,
                (int) context.getResources().getDimension(Dimen.TextVerticalMargin));
      }
      toast.setDuration(Toast.LENGTH_LONG);
      toast.setView(view);
      toast.show();

    } catch (Exception e) {
      // Error String intended for developers
      String errStr = "Failed to make a Toast: " + context.getString(messageRes);
      // Any failure, such as a layout without the text view, is logged with the resolved message;
      // no toast is shown and the caller is not told.
      UniPhoneLog.e("UiUtilities:popUpStringFromResources", errStr);
    }
  }

  /**
   * Same as showToastWithArg but takes literal text and applies the bottom gravity on every API
   * level.
   */
  public static void showToastText(Context context,@NonNull String message) {
    View view;
    try {
      view = LayoutInflater.from(context).inflate(LayoutIds.toast, null);

      TextView textView = view.findViewById(ViewIds.text);
      textView.setText(message);

      Toast toast = new Toast(context);
      toast.setGravity(Gravity.BOTTOM, 0,
              (int) context.getResources().getDimension(Dimen.TextVerticalMargin));
      toast.setDuration(Toast.LENGTH_LONG);
      toast.setView(view);
      toast.show();
    } catch (Exception e) {
      // Error String intended for developers
      String errStr = "Failed to make a Toast: " + message;
      UniPhoneLog.e("UiUtilities:popUpStringFromResources", errStr);
    }
  }

}
