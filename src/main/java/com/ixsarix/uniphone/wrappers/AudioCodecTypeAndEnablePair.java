/*
 * Pairs an integer codec flag with an enabled state. The listed codec constants are distinct
 * single-bit values, so several can be combined with bitwise OR and tested with AND.
 * eAudioCodecTypeUnknown uses a bit far above all of them. Values are fixed at construction; there
 * are no setters.
 */
package com.ixsarix.uniphone.wrappers;

public class AudioCodecTypeAndEnablePair
{
    public static final int eAudioCodecTypeUnknown    = 0x10000000;

    public static final  int eAudioCodecTypePCMU8000        = 0x08;
    public static final  int eAudioCodecTypePCMA8000        = 0x10;
    public static final  int eAudioCodecTypeILBC8000        = 0x20;

    public static final  int eAudioCodecTypeG7298000        = 0x80;
    public static final  int eAudioCodecTypeG7228000        = 0x100;
    public static final  int eAudioCodecTypeGsm8000         = 0x200;
    public static final  int eAudioCodecTypeAMR8000         = 0x2000;
    public static final  int eAudioCodecTypeAMR16000        = 0x4000;
    public static final  int eAudioCodecTypeSpeex8000       = 0x0400;
    public static final  int eAudioCodecTypeSpeex16000      = 0x0800;
    public static final  int eAudioCodecTypeOpus48000       = 0x8000;

    private int     m_nAudioCodec;
    private boolean m_bEnabled;

    /**
     * Leaves the codec at 0, which matches none of the constants, and enabled false.
     */
    public AudioCodecTypeAndEnablePair()
    {
    }

    /**
     * The flag is stored as given, with no check against the constants.
     */
    public AudioCodecTypeAndEnablePair( int nAudioCodec, boolean bEnabled )
    {
        m_nAudioCodec = nAudioCodec;
        m_bEnabled = bEnabled;
    }

    public int getAudioCodec()
    {
        return m_nAudioCodec;
    }

    public boolean isEnabled()
    {
        return m_bEnabled;
    }
}
