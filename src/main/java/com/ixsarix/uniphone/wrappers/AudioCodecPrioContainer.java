/*
 * Builds an indexed, read-only list of codec flag and priority pairs from one account's stored
 * codec map. It reads the same getAudioCodecs map as the enable-flag container, but keeps each
 * stored integer unchanged as the priority instead of testing it against zero. Callers size a loop
 * with getNbrOfAudioCodecsPrio and fetch entries with getAudioCodecPrio; both read the snapshot
 * taken in the constructor.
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

public class AudioCodecPrioContainer
{
    private static final String LOG_TAG = "AudioCodecPrioContainer";

    private final ArrayList<AudioCodecTypeAndPrioPair> m_AudioCodecs;

    public AudioCodecPrioContainer()
    {
        // Delegates to account slot 0.
        this(0);
    }

    public AudioCodecPrioContainer( int nAccountId )
    {
        m_AudioCodecs = new ArrayList<AudioCodecTypeAndPrioPair>();

        AccountSettings accountSettings = SettingsStore.getInstance().getSlotAt( nAccountId );

        // A missing slot leaves the list empty, so the count is 0.
        if( accountSettings != null )
        {
            final Map<String,Integer> codecsAndPriorities = accountSettings.getAudioCodecs();

            final Set<Entry<String,Integer>> entrySet = codecsAndPriorities.entrySet();

            for( Entry<String,Integer> entry : entrySet )
            {
                // The stored value passes through unchanged: an entry valued 5 yields priority 5.
                // Positions follow the map's iteration order, not priority order.
                m_AudioCodecs.add( new AudioCodecTypeAndPrioPair( CodecPriorities.getCodecFlag( entry.getKey() ), entry.getValue() ) );
            }
        }
    }

    public AudioCodecTypeAndPrioPair getAudioCodecPrio( int nIndex )
    {
        // Throws IndexOutOfBoundsException for an index outside the list.
        AudioCodecTypeAndPrioPair audioCodecPriority = m_AudioCodecs.get( nIndex );

        UniPhoneLog.d( LOG_TAG, "Audio Codec with index: " + nIndex + ", has type: " + audioCodecPriority.getAudioCodec() + ", priority: " + audioCodecPriority.getPriority() );

        return audioCodecPriority;
    }

    public int getNbrOfAudioCodecsPrio()
    {
        return m_AudioCodecs.size();
    }
}
