package ralmetix.AndroidHelper.compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * gzip for request bodies (sent with Content-Encoding: gzip) and for gzip payloads read from tags.
 */
public class CompressionHelper {

    /**
     * gzip of the UTF-8 bytes of text.
     */
    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(text.getBytes("UTF-8"));
        gzip.close();
        return bytes.toByteArray();
    }

    public static byte[] decompressGzip(byte[] compressed) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed));
        try {
            return IOUtils.toByteArray(gzip);
        } finally {
            gzip.close();
        }
    }
}
