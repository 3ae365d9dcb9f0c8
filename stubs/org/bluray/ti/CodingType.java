// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.bluray.ti;

public class CodingType
{
    public static final CodingType DOLBY_AC3_AUDIO = new CodingType();
    public static final CodingType DOLBY_DIGITAL_PLUS_AUDIO = new CodingType();
    public static final CodingType DOLBY_LOSSLESS_AUDIO = new CodingType();
    public static final CodingType DTS_AUDIO = new CodingType();
    public static final CodingType DTS_HD_AUDIO = new CodingType();
    public static final CodingType DTS_HD_AUDIO_EXCEPT_XLL = new CodingType();
    public static final CodingType DTS_HD_AUDIO_LBR = new CodingType();
    public static final CodingType DTS_HD_AUDIO_XLL = new CodingType();
    public static final CodingType LPCM_AUDIO = new CodingType();
    public static final CodingType PRESENTATION_GRAPHICS = new CodingType();

    private CodingType()
    {
    }
}
