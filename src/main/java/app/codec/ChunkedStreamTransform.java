/*
 * Splits a byte stream into blocks and each block into chunks. transform wraps the source in a
 * PushbackInputStream and calls onStart. It then loops, asking nextBlockSize how long the next
 * block is and passing it to writeChunk in pieces of at most getChunkSize bytes, with onBlockEnd
 * after each block. Every hook gets the same pushback stream and destination. The loop has no exit
 * of its own: it ends only when a hook or writeChunk throws StreamEndException, after which onEnd
 * runs.
 */
package app.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public abstract class ChunkedStreamTransform
{
    protected abstract int getChunkSize();

    protected abstract int getFrameSize();

    protected abstract void writeChunk(PushbackInputStream pushbackInputStream, OutputStream destinationStream, int byteMsgLength);

    protected void onStart(PushbackInputStream pushbackInputStream, OutputStream destinationStream)
    {
        return;
    }

    protected void onEnd(PushbackInputStream pushbackInputStream, OutputStream destinationStream)
    {
        return;
    }

    protected void onBlockEnd(PushbackInputStream pushbackInputStream, OutputStream destinationStream)
    {
        return;
    }

    /**
     * By default every block is one frame long. An override receives both streams, so it can size
     * each block from the data it reads.
     */
    protected int nextBlockSize(PushbackInputStream pushbackInputStream, OutputStream destinationStream)
    {
        return this.getFrameSize();
    }

    public void transform(InputStream sourceStream, OutputStream destinationStream)
    {
        PushbackInputStream pushbackInputStream = new PushbackInputStream(sourceStream);
        this.onStart(pushbackInputStream, destinationStream);
        try
        {
            // makes the catch of StreamEndException below legal
            if (false)
            {
                throw (StreamEndException) null;
            }
            while (true)
            {
                int nextScanSize = nextBlockSize(pushbackInputStream, destinationStream);
                int iterationScanSize = 0;
                // Full chunks are written while one still fits strictly before the block end. For
                // example, block 10 with chunk 4 writes 4 and 4, leaving iterationScanSize at 8.
                while (iterationScanSize + this.getChunkSize() < nextScanSize)
                {
                    writeChunk(pushbackInputStream, destinationStream, this.getChunkSize());
                    // the chunk size is queried once more after each full chunk
                    this.getChunkSize();
                    iterationScanSize += this.getChunkSize();
                }
                // An exact fit ends with one more full chunk (block 8, chunk 4 gives 4 then 4);
                // otherwise the remainder is written (block 10 ends with 2). A block of 0 reaches
                // the else branch and calls writeChunk with length 0.
                if (iterationScanSize + this.getChunkSize() == nextScanSize)
                {
                    writeChunk(pushbackInputStream, destinationStream, this.getChunkSize());
                    this.getChunkSize();
                } else
                {
                    writeChunk(pushbackInputStream, destinationStream, nextScanSize - iterationScanSize);
                }
                this.onBlockEnd(pushbackInputStream, destinationStream);
            }
        }
        catch (StreamEndException ex)
        {
            this.onEnd(pushbackInputStream, destinationStream);
        }
    }

    /**
     * Reads one byte at a time into msg starting at offset. It returns length when the buffer is
     * filled, the count read if the stream ends early, or -1 if it ended before any byte. Any
     * exception, checked ones included, is rethrown unchecked.
     */
    protected int readBlock(InputStream sourceStream, byte[] msg, int offset, int length)
    {
        try
        {
            for (int i = 0; i < length; i++)
            {
                int read = sourceStream.read();
                if (read == -1)
                {
                    if (i == 0)
                        return -1;
                    return i;
                }
                msg[i + offset] = (byte) read;
            }
            return length;
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public byte[] transformString(String msg)
    {
        // The four-argument getBytes keeps only the low eight bits of each char. So there is one
        // byte per char, and chars above 255 lose their high bits.
        byte[] sourceBytes = new byte[msg.length()];
        msg.getBytes(0, msg.length(), sourceBytes, 0);
        ByteArrayInputStream sourceStream = new ByteArrayInputStream(sourceBytes);
        ByteArrayOutputStream destinationStream = new ByteArrayOutputStream();
        this.transform(sourceStream, destinationStream);
        return destinationStream.toByteArray();
    }

    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
