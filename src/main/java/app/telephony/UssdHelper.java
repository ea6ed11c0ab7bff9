/*
 * Classifies dialed strings as CLIR prefix codes or USSD codes by their leading and trailing
 * characters, and logs each verdict. It also shows a dismissible single-button dialog saying a
 * USSD code is not supported.
 */
package app.telephony;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

public class UssdHelper {
    public static boolean isClirPrefixCode(@NonNull String number)
    {
        // Needs more than the four prefix characters, so "*31#" alone is false and "*31#123" is
        // true.
        boolean b = number.length() > 4 && (number.startsWith("*31#") || number.startsWith("#31#"));
        UniPhoneLog.d("USSD", number + " has Clir/Clip prefix code:" + b);
        return b;
    }

    public static boolean isUssdCode(@NonNull String number)
    {
        // The length rule excludes a lone "#", which would both start and end with "#". For
        // example, "*100#" and "##" are true, and "*100" is false.
        boolean b = number.length() > 1 && (number.startsWith("*") ||
                number.startsWith("#")) && number.endsWith("#");
        UniPhoneLog.d("USSD", "Is number " + number + " a USSD code:" + b);
        return b;
    }

    public static void showUssdNotSupportedDialog(Context activity) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.backgroundColorRes(ColorResources.backgroundColor);
        builder.contentColorRes(ColorResources.backgroundSecondaryContentColor);

        String message = activity.getString(StringResourceIds.phone_res_non_supported_ussd);

        builder.content(message);

        builder.positiveColorRes(ColorResources.DialogButtonColor);
        builder.positiveText(StringResourceIds.action_ok);
        // Cancelable, so back or an outside tap also closes it; the OK button dismisses it
        // explicitly.
        builder.cancelable(true);
        builder.btnSelector(DrawableRes.list_selector);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog inDialog, DialogAction inDialogButton) {
                inDialog.dismiss();
            }
        });
        MaterialDialog msgDialog = builder.build();
        msgDialog.show();
    }
}
