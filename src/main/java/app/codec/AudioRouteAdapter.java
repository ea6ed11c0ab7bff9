package app.codec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the in-call audio route menu: the handset (or the wired headset when one is plugged
 * in), the loudspeaker and, when a headset is available, Bluetooth. Each row view is tagged with
 * its route as an Integer, which the item click listener reads.
 */
public class AudioRouteAdapter extends RecyclerView.Adapter<AudioRouteAdapter.RouteHolder> {

    private final Context context;
    private final int rowLayout;
    private final AudioController audioController;
    private final List<Integer> routes = new ArrayList<>();
    /**
     * Null until setItemClickListener is called; rows bound before then get no click listener.
     */
    private View.OnClickListener itemClickListener;

    static class RouteHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        RouteHolder(View row) {
            super(row);
            icon = row.findViewById(ViewIds.icon);
            name = row.findViewById(ViewIds.name);
        }
    }

    /**
     * @throws InstantiationException when no audio controller is given, so there is nothing to
     * list.
     */
    public AudioRouteAdapter(Context context, int rowLayout, AudioController audioController) throws InstantiationException {
        if (audioController == null) {
            throw new InstantiationException("No audio controller");
        }
        this.context = context;
        this.rowLayout = rowLayout;
        this.audioController = audioController;
        // The route list is built once here. A headset plugged in or a Bluetooth device becoming
        // available later does not show until a new adapter is made.
        routes.add(audioController.hasWiredHeadset() ? AudioRouteManager.AUDIO_ROUTE_WIRED_HEADSET : AudioRouteManager.AUDIO_ROUTE_DEFAULT);
        routes.add(AudioRouteManager.AUDIO_ROUTE_SPEAKER);
        if (audioController.isBluetoothHeadsetAvailable()) {
            routes.add(AudioRouteManager.AUDIO_ROUTE_BLUETOOTH);
        }
    }

    /**
     * Rows already bound keep the old listener until they are bound again; nothing is notified
     * here.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * @param small true for the 24dp icon, false for the 48dp one.
     */
    public static int getRouteIcon(int route, boolean small) {
        // The wired headset and any unknown route share the in-talk icon.
        switch (route) {
            case AudioRouteManager.AUDIO_ROUTE_SPEAKER:
                return small ? DrawableRes.ic_phone_loud_speaker_24dp : DrawableRes.ic_phone_loud_speaker_48dp;
            case AudioRouteManager.AUDIO_ROUTE_BLUETOOTH:
                return small ? DrawableRes.ic_phone_bluetooth_speaker_24dp : DrawableRes.ic_phone_bluetooth_speaker_48dp;
            default:
                return small ? DrawableRes.ic_phone_in_talk_24dp : DrawableRes.ic_phone_in_talk_48dp;
        }
    }

    private CharSequence getRouteName(int route) {
        switch (route) {
            case AudioRouteManager.AUDIO_ROUTE_SPEAKER:
                return context.getString(StringResourceIds.phone_audio_list_speaker_label);
            case AudioRouteManager.AUDIO_ROUTE_BLUETOOTH:
                // A null or empty device name falls back to the generic Bluetooth label.
                String deviceName = audioController.getBluetoothDeviceName();
                return (deviceName != null && !deviceName.isEmpty()) ? deviceName
                        : context.getString(StringResourceIds.phone_audio_list_bluetooth_label);
            case AudioRouteManager.AUDIO_ROUTE_WIRED_HEADSET:
                return context.getString(StringResourceIds.phone_audio_list_wired_headset_label);
            default:
                return context.getString(StringResourceIds.phone_audio_list_phone_label);
        }
    }

    @NonNull
    @Override
    public RouteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View row = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new RouteHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RouteHolder holder, int position) {
        int route = routes.get(position);
        // The tag is the autoboxed route, so the click listener must read it back as an Integer.
        holder.itemView.setTag(route);
        // Compared with the live route on every bind, so rebinding after a route change moves the
        // highlight.
        holder.itemView.setSelected(route == audioController.getAudioRoute());
        // The row layout may lack an icon or name view; findViewById then gives null and that part
        // is skipped.
        if (holder.icon != null) {
            holder.icon.setImageResource(getRouteIcon(route, true));
        }
        if (holder.name != null) {
            holder.name.setText(getRouteName(route));
        }
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }
}
