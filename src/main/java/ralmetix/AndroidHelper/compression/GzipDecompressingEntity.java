package ralmetix.AndroidHelper.compression;

import org.apache.http.HttpEntity;

/**
 * Unwraps a gzip-encoded response entity; httpclient's own entity under the name the callers use.
 */
public class GzipDecompressingEntity extends org.apache.http.client.entity.GzipDecompressingEntity {

    public GzipDecompressingEntity(HttpEntity entity) {
        super(entity);
    }
}
