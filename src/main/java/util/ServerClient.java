package util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Locates the APK contents in a signed APK: the bytes before the APK Signing Block, which sits
 * right before the ZIP central directory.
 */
public final class ServerClient {

    private static final int EOCD_MAGIC = 0x06054b50;
    private static final String BLOCK_MAGIC = "APK Sig Block 42";

    /** The size of the contents before the signing data; the whole file when there is none. */
    public static long getContentsSize(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        long cdOffset = -1;
        // The end-of-central-directory record is 22 bytes plus a comment of up to 65535 bytes.
        for (long pos = length - 22; pos >= 0 && pos >= length - 22 - 0xffff; pos--) {
            raf.seek(pos);
            if (Integer.reverseBytes(raf.readInt()) == EOCD_MAGIC) {
                raf.seek(pos + 16);
                cdOffset = Integer.toUnsignedLong(Integer.reverseBytes(raf.readInt()));
                break;
            }
        }
        if (cdOffset < 24) {
            return length;
        }
        byte[] magic = new byte[16];
        raf.seek(cdOffset - 16);
        raf.readFully(magic);
        if (!BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
            return length;
        }
        raf.seek(cdOffset - 24);
        long blockSize = Long.reverseBytes(raf.readLong());
        return cdOffset - blockSize - 8;
    }
}
