package ralmetix.AndroidHelper.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.apache.commons.codec.binary.Hex;

/**
 * One stored answer of the server, found again by its content type and the checksum of the
 * request (parameters) that produced it. Checksum-only entries keep content null and hold the
 * server's checksum in contentChecksum.
 */
@DatabaseTable(tableName = "cacheTable")
public class CacheItem {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String content;

    @DatabaseField
    private Date retrievalDate;

    @DatabaseField
    private int contentType;

    @DatabaseField
    private String contentChecksum;

    @DatabaseField
    private String parameters;

    @DatabaseField
    private String parameterChecksum;

    public CacheItem() {
    }

    /**
     * The item is dated now, and its parameterChecksum is always computed; computeChecksums only
     * decides whether contentChecksum is computed from content.
     */
    public CacheItem(int contentType, String content, String parameters, boolean computeChecksums) {
        this.contentType = contentType;
        this.parameters = parameters;
        this.parameterChecksum = calculateChecksum(parameters);
        this.retrievalDate = new Date();
        setContent(content, computeChecksums);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of value; null for null.
     */
    public static String calculateChecksum(String value) {
        if (value == null)
            return null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return Hex.encodeHexString(md5.digest(value.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content, boolean computeChecksum) {
        this.content = content;
        if (computeChecksum)
            contentChecksum = calculateChecksum(content);
    }

    public String getContentChecksum() {
        return contentChecksum;
    }

    public void setContentChecksum(String contentChecksum) {
        this.contentChecksum = contentChecksum;
    }

    public Date getRetrievalDate() {
        return retrievalDate;
    }

    public void setRetrievalDate(Date retrievalDate) {
        this.retrievalDate = retrievalDate;
    }

    public int getContentType() {
        return contentType;
    }

    public String getParameters() {
        return parameters;
    }

    public String getParameterChecksum() {
        return parameterChecksum;
    }
}
