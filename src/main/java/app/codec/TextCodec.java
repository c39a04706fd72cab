package app.codec;

import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * Base64 text decoding: lines of up to 72 characters, read in 4-character groups that each give
 * up to 3 bytes. Line breaks and other whitespace are skipped.
 */
public class TextCodec extends ChunkedStreamTransform {

    public byte[] decode(String text) {
        return transformString(text);
    }

    @Override
    protected int getChunkSize() {
        return 4;
    }

    @Override
    protected int getFrameSize() {
        return 72;
    }

    @Override
    protected void writeChunk(PushbackInputStream in, OutputStream out, int length) {
        try {
            byte[] group = new byte[length];
            int n = 0;
            // Reads one byte at a time until length characters above ' ' are gathered or a read
            // fails. Whitespace and control bytes are overwritten by the next read.
            while (n < length && readBlock(in, group, n, 1) == 1) {
                if (group[n] > ' ') {
                    n++;
                }
            }
            // No characters left means the input is exhausted, and that ends the transform.
            if (n == 0) {
                throw new StreamEndException();
            }
            // 4 characters give 3 bytes, or fewer with '=' padding. A shorter last group is
            // decoded as it is.
            out.write(Base64.decode(group, 0, n, Base64.DEFAULT));
        } catch (IOException e) {
            // The IOException is rethrown unwrapped.
            throw TextCodec.<RuntimeException>sneakyThrow(e);
        }
    }

    // throws a checked exception from a step that does not declare it; transform catches it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
