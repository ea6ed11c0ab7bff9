/*
 * Builds an indexed, read-only list of codec flag and on/off pairs from one account's stored codec
 * map. The constructor fetches the account's settings slot once and turns each map entry into a
 * pair. It maps the name to a flag through CodecPriorities and counts a stored value above zero as
 * enabled. getAudioCodec and getNbrOfAudioCodecs then read only that snapshot, so later settings
 * changes are not seen.
 */
package com.ixsarix.uniphone.wrappers;

import com.ixsarix.uniphone.UniPhoneLog;

import app.codec.CodecPriorities;
import app.settings.AccountSettings;
import app.settings.SettingsStore;

import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AudioCodecContainer
{
    private static final String LOG_TAG = "AudioCodecContainer";

    private final ArrayList<AudioCodecTypeAndEnablePair> m_AudioCodecs;

    public AudioCodecContainer()
    {
        // Delegates to account slot 0.
        this(0);
    }

    public AudioCodecContainer( int nAccountId )
    {
        m_AudioCodecs = new ArrayList<AudioCodecTypeAndEnablePair>();

        AccountSettings accountSettings = SettingsStore.getInstance().getSlotAt( nAccountId );

        // When the slot is absent, the list stays empty and getNbrOfAudioCodecs returns 0.
        if( accountSettings != null )
        {
            final Map<String,Integer> codecsAndEnabledTypes = accountSettings.getAudioCodecs();

            final Set<Entry<String,Integer>> entrySet = codecsAndEnabledTypes.entrySet();

            for( Entry<String,Integer> entry : entrySet )
            {
                // Index order is the map's entry-set iteration order. A stored value of 3 gives
                // enabled true, and 0 or a negative value gives false.
                m_AudioCodecs.add( new AudioCodecTypeAndEnablePair( CodecPriorities.getCodecFlag( entry .getKey() ), entry.getValue() > 0 ) );
            }
        }
    }

    public AudioCodecTypeAndEnablePair getAudioCodec( int nIndex )
    {
        // An index outside 0 to size minus 1 throws IndexOutOfBoundsException before anything is
        // logged.
        AudioCodecTypeAndEnablePair audioCodecPriority = m_AudioCodecs.get( nIndex );

        UniPhoneLog.d( LOG_TAG,  "Audio Codec with index: " + nIndex + ", has type: " + audioCodecPriority.getAudioCodec() + ", enabled: " + audioCodecPriority.isEnabled() );

        return audioCodecPriority;
    }

    public int getNbrOfAudioCodecs()
    {
        return m_AudioCodecs.size();
    }
}
