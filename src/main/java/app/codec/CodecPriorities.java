/*
 * Maps eleven audio codecs, named as encoding/clock-rate strings, to default priorities read from
 * Android integer resources, to bit flags and to a fixed display order. putDefaultPriorities fills
 * gaps in a map the caller already has, while loadPriorities builds a complete default map and
 * hands it to the account settings. getCodecFlag and isKnownCodec recognise the same eleven
 * strings, so any name for which isKnownCodec returns true gets its own flag rather than the
 * shared fallback.
 */
package app.codec;

import android.content.Context;
import android.content.res.Resources;

import app.settings.AccountSettings;
import com.ixsarix.uniphone.ConfigIds;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodecPriorities {

    /**
     * Only absent keys are added, so priorities the caller already set survive, and keys outside
     * the eleven codecs are left untouched. A key present with a null value also counts as present
     * and stays null.
     */
    static public void putDefaultPriorities(Context ctx, Map<String, Integer> map) {
        Resources res = ctx.getResources();
        if (!map.containsKey("PCMU/8000"))
            map.put("PCMU/8000", res.getInteger(ConfigIds.settings_audiocodec_priority_pcmu_default));

        if (!map.containsKey("PCMA/8000"))
            map.put("PCMA/8000", res.getInteger(ConfigIds.settings_audiocodec_priority_pcma_default));

        if (!map.containsKey("iLBC/8000"))
            map.put("iLBC/8000", res.getInteger(ConfigIds.settings_audiocodec_priority_ilbc_default));

        if (!map.containsKey("G722/8000"))
            map.put("G722/8000", res.getInteger(ConfigIds.settings_audiocodec_priority_g722_default));

        if (!map.containsKey("GSM/8000"))
            map.put("GSM/8000", res.getInteger(ConfigIds.settings_audiocodec_priority_gsm_default));

        if (!map.containsKey("speex/8000"))
            map.put("speex/8000", res.getInteger(ConfigIds.settings_audiocodec_priority_speex8_default));

        if (!map.containsKey("speex/16000"))
            map.put("speex/16000", res.getInteger(ConfigIds.settings_audiocodec_priority_speex16_default));

        if (!map.containsKey("G729/8000"))
            map.put("G729/8000", res.getInteger(ConfigIds.settings_audiocodec_priority_g729_default));

        if (!map.containsKey("AMR/8000"))
            map.put("AMR/8000", res.getInteger(ConfigIds.settings_audiocodec_priority_amrnb_default));

        if (!map.containsKey("AMR-WB/16000"))
            map.put("AMR-WB/16000", res.getInteger(ConfigIds.settings_audiocodec_priority_amrwb_default));

        if (!map.containsKey("opus/48000/2"))
            map.put("opus/48000/2", res.getInteger(ConfigIds.settings_audiocodec_priority_opus_default));
    }

    /**
     * Returns one bit per codec. Matching is exact and case-sensitive, so "pcmu/8000" falls to the
     * default bit 1 << 28. For example, "G722/8000" gives 1 << 8 = 256. A null name throws
     * NullPointerException, as any switch on a null String does.
     */
    static public int getCodecFlag(String codec) {
        switch (codec) {
            case "PCMU/8000":
                return 1 << 3;
            case "PCMA/8000":
                return 1 << 4;
            case "iLBC/8000":
                return 1 << 5;
            case "G729/8000":
                return 1 << 7;
            case "G722/8000":
                return 1 << 8;
            case "GSM/8000":
                return 1 << 9;
            case "speex/8000":
                return 1 << 10;
            case "speex/16000":
                return 1 << 11;
            case "AMR/8000":
                return 1 << 13;
            case "AMR-WB/16000":
                return 1 << 14;
            case "opus/48000/2":
                return 1 << 15;
            default:
                return 1 << 28;
        }
    }

    /**
     * The list always starts with opus. Each call wraps a new array, and the fixed-size list
     * rejects add and remove with UnsupportedOperationException, while set writes through to that
     * array.
     */
    static public List<String> getCodecNames() {
        String[] names = {
            "opus/48000/2",
            "AMR-WB/16000",
            "AMR/8000",
            "G722/8000",
            "PCMA/8000",
            "PCMU/8000",
            "GSM/8000",
            "iLBC/8000",
            "speex/16000",
            "speex/8000",
            "G729/8000"
        };
        return Arrays.asList(names);
    }

    /**
     * Matches exactly the names that have explicit cases in getCodecFlag; a null name throws
     * NullPointerException, as in any String switch.
     */
    static public boolean isKnownCodec(String codec) {
        switch (codec) {
            case "PCMU/8000":
            case "PCMA/8000":
            case "iLBC/8000":
            case "G729/8000":
            case "G722/8000":
            case "GSM/8000":
            case "speex/8000":
            case "speex/16000":
            case "AMR/8000":
            case "AMR-WB/16000":
            case "opus/48000/2":
                return true;
            default:
                return false;
        }
    }

    /**
     * Unlike putDefaultPriorities, this ignores what the account already has and passes
     * setAudioCodecs a new map holding only the eleven resource defaults, whatever choices were
     * made earlier.
     */
    static public void loadPriorities(Context ctx, AccountSettings settings) {
        Resources res = ctx.getResources();
        Map<String, Integer> priorities = new HashMap<>();
        priorities.put("PCMU/8000", res.getInteger(ConfigIds.settings_audiocodec_priority_pcmu_default));
        priorities.put("PCMA/8000", res.getInteger(ConfigIds.settings_audiocodec_priority_pcma_default));
        priorities.put("iLBC/8000", res.getInteger(ConfigIds.settings_audiocodec_priority_ilbc_default));
        priorities.put("G722/8000", res.getInteger(ConfigIds.settings_audiocodec_priority_g722_default));
        priorities.put("GSM/8000", res.getInteger(ConfigIds.settings_audiocodec_priority_gsm_default));
        priorities.put("speex/8000", res.getInteger(ConfigIds.settings_audiocodec_priority_speex8_default));
        priorities.put("speex/16000", res.getInteger(ConfigIds.settings_audiocodec_priority_speex16_default));
        priorities.put("G729/8000", res.getInteger(ConfigIds.settings_audiocodec_priority_g729_default));
        priorities.put("AMR/8000", res.getInteger(ConfigIds.settings_audiocodec_priority_amrnb_default));
        priorities.put("AMR-WB/16000", res.getInteger(ConfigIds.settings_audiocodec_priority_amrwb_default));
        priorities.put("opus/48000/2", res.getInteger(ConfigIds.settings_audiocodec_priority_opus_default));
        settings.setAudioCodecs(priorities);
    }
}
