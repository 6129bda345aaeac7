/*
 * The audio encodings a recording can use. The declaration order is a contract: createCodec
 * switches on the ordinal.
 */
package unnamed;

public enum CodecType {
    AAC_LC,
    AAC_ELD,
    AAC_HE,
    AMR_NB,
    AMR_WB,
    PCM16,
    FLAC,
    WAV,
    OPUS
}
