/*
 * Shows a list of phone numbers in a RecyclerView, one inflated row per entry with its type label
 * and number. Each row's view carries its PhoneNumber as a tag and sends clicks to one shared
 * listener set with setOnItemClickListener, so that listener can read the tag to find the chosen
 * number.
 */
package com.ixsarix.uniphone.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import java.util.List;

public class ContactNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final int layoutId;
    private OnClickListener clickListener;

	private final List<PhoneNumber>numbers;

    /**
     * Throws InstantiationException when the context offers no layout inflater service. The list
     * is kept by reference, so the item count follows later changes to it.
     */
    public ContactNumberAdapter(Context context, int a_nResourceId, List<PhoneNumber>contactNumbers) throws InstantiationException {
        @Nullable LayoutInflater foundInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (foundInflater == null)
            throw new InstantiationException();

        this.inflater = foundInflater;
        this.layoutId = a_nResourceId;
        numbers = contactNumbers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = inflater.inflate(layoutId, parent, false);
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ContactViewHolder.
        this.bindNumber((ContactViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    public void setOnItemClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    private void bindNumber(ContactViewHolder holder, int position) {
        final PhoneNumber numberItem = numbers.get(position);
        holder.typeView.setText(numberItem.m_sTypeLabel);
        holder.numberView.setText(numberItem.m_sNumber);
        // The tag is what lets the shared click listener know which number the row shows.
        holder.itemView.setTag(numberItem);
    }

    /**
     * Not static, so it can read the adapter's current clickListener.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
        final TextView numberView;
        final TextView typeView;

        ContactViewHolder(View itemView) {
            super(itemView);
            numberView =  itemView.findViewById(ViewIds.contact_number);
            typeView =  itemView.findViewById(ViewIds.contact_number_type);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so one set after rows are bound still works;
            // with none set, clicks are ignored.
            if (clickListener != null)
                clickListener.onClick(v);
        }
    }

}
