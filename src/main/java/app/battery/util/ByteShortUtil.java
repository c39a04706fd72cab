package app.battery.util;

/**
 * The bytes of a short, and a short from two bytes.
 */
public class ByteShortUtil {

    public static byte lowByte(short value) {
        return (byte) (value & 0xff);
    }

    public static byte highByte(short value) {
        return (byte) ((value >> 8) & 0xff);
    }

    public static short combineToShort(byte high, byte low) {
        // Masking stops a negative low byte from setting the high bits: 0x12 and 0xFF give 0x12FF.
        return (short) (((high & 0xff) << 8) | (low & 0xff));
    }
}
