/*
 * Counts the bytes of the request body as they are written and passes the running total to an
 * UploadListener after each write.
 */
package ralmetix.AndroidHelper.webservices;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

/**
 * A streamed request body that reports the number of bytes written so far, for upload progress.
 */
public class CountingInputStreamEntity extends InputStreamEntity {

    public interface UploadListener {
        void onBytesWritten(long bytesWritten);
    }

    /**
     * Called on every write, on the thread that writes the request.
     */
    private final UploadListener listener;

    public CountingInputStreamEntity(InputStream instream, long length, UploadListener listener) {
        super(instream, length);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // super.writeTo copies the input stream into this wrapper, so every chunk passes through
        // the counter before it reaches the connection.
        super.writeTo(new FilterOutputStream(outstream) {
            private long written = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Writes to out directly instead of calling super.write: FilterOutputStream's
                // array write goes byte by byte through write(int), which would count each byte
                // twice.
                out.write(b, off, len);
                written += len;
                // The total is cumulative: chunks of 4096 and 1000 bytes report 4096 and then
                // 5096.
                listener.onBytesWritten(written);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                written++;
                listener.onBytesWritten(written);
            }
        });
    }
}
