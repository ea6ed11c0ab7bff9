/*
 * Pairs an integer codec flag with an integer priority, both fixed at construction. The flag
 * constants are distinct single-bit values, the same numbers as in the enable-pair class, so they
 * can be OR-combined. This class has no unknown-codec constant.
 */
package com.ixsarix.uniphone.wrappers;

public class AudioCodecTypeAndPrioPair
{
    public static final     int eAudioCodecTypePCMU8000        = 0x08;
    public static final     int eAudioCodecTypePCMA8000        = 0x10;
    public static final     int eAudioCodecTypeILBC8000        = 0x20;

    public static final     int eAudioCodecTypeG7298000        = 0x80;
    public static final     int eAudioCodecTypeG7228000        = 0x100;
    public static final int eAudioCodecTypeGsm8000         = 0x200;
    public static final int eAudioCodecTypeAMR8000         = 0x2000;
    public static final int eAudioCodecTypeAMR16000        = 0x4000;
    public static final int eAudioCodecTypeSpeex8000       = 0x0400;
    public static final int eAudioCodecTypeSpeex16000      = 0x0800;
    public static final int eAudioCodecTypeOpus48000       = 0x8000;
    private int m_nAudioCodec;
    private int m_nPriority;

    /**
     * Leaves codec and priority at 0; 0 matches none of the flag constants.
     */
    public AudioCodecTypeAndPrioPair()
    {
    }

    /**
     * Neither argument is range-checked.
     */
    public AudioCodecTypeAndPrioPair( int nAudioCodec, int nPriority )
    {
        m_nAudioCodec = nAudioCodec;
        m_nPriority = nPriority;
    }

    public int getAudioCodec()
    {
        return m_nAudioCodec;
    }

    public int getPriority()
    {
        return m_nPriority;
    }
}
