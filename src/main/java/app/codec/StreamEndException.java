package app.codec;

import java.io.IOException;

/**
 * Thrown by a ChunkedStreamTransform step when the input has no more data; it ends the transform.
 */
public class StreamEndException extends IOException {
}
