package com.ixsarix.uniphone.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsarix.uniphone.UniPhoneLog;

import java.util.ArrayList;
import java.util.List;

import subscriptions.SubscriptionItem;

/**
 * Adapter that renders each subscription's name, and its icon when an icon view id is set.
 */
class SubscriptionListAdapter extends ArrayAdapter<SubscriptionItem> {
    private final LayoutInflater inflater;
    private final int layoutResId;
    private final int iconViewId;
    private final int textViewId;

    /**
     * Create new adapter with specific getView implementation
     * @param context       Context
     * @param resource      The resource ID for a layout file containing a TextView to use when
     *                      instantiating views. If iconViewId is not 0 should contain also an
     *                      ImageView to show subscription icon
     * @param iconViewId    The id of the ImageView within the layout resource, or 0
     * @param textViewId    The id of the TextView within the layout resource to be populated
     * @param subs          The objects to represent in the ListView.
     * @throws InstantiationException   When missing system service.
     * @throws IllegalStateException    When resource id is not TextView
     */
    SubscriptionListAdapter(
            Context context,
            int resource,
            int iconViewId,
            int textViewId,
            List<? extends SubscriptionItem> subs
    ) throws InstantiationException {
        super(context, resource, new ArrayList<SubscriptionItem>(subs));
        // The system can return no inflater; the adapter refuses to construct without one.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            throw  new InstantiationException();
        } else {
            this.inflater = inflater;
        }
        // The same layout is used for every row.
        layoutResId = resource;
        this.iconViewId = iconViewId;
        this.textViewId = textViewId;
    }

    private View bindView(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        // Recycled rows are reused as they are, so every field must be rewritten for each
        // position.
        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        SubscriptionItem subscription = getItem(position);
        TextView textView;
        try {
            //  If no custom field is assigned, assume the whole field is to be customized
            if (iconViewId == 0) {
                textView = (TextView) view;
            } else {
                textView = (TextView) view.findViewById(textViewId);
                // iv is not checked for null; a layout without the given id throws
                // NullPointerException.
                ImageView iv = (ImageView) view.findViewById(iconViewId);
                iv.setImageDrawable(subscription.getIcon());
            }
        } catch (ClassCastException e) {
            UniPhoneLog.e("SubscriptionListAdapter", "You must supply a resource ID for a TextView");

            throw new IllegalStateException("SubscriptionListAdapter requires the resource ID"
                    + " to be a TextView", e);
        }
        textView.setText(subscription.getName());

        // The tag holds the item so click handlers can read it from the row view.
        view.setTag(subscription);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        return bindView(position, convertView, parent, layoutResId);
    }
}
