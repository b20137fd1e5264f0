package ralmetix.AndroidHelper.cache;

import com.google.gson.reflect.TypeToken;

import ralmetix.AndroidHelper.lang.TimeDuration;

import java.lang.reflect.Type;

/**
 * How the answers of one content type are cached. The constructor decides the mode:
 * (name) and (name, contentType) give NoCache; (name, numberOfItemsToKeep) and the checksum2
 * form (name, numberOfItemsToKeep, deserializeTo, serializeFrom, contentType) give Cached; the
 * checksum2 form with a trailing validityPeriod (days) gives CacheOnly; (name, expirationTime)
 * gives TimedCache.
 */
public class CacheParameter {

    private String checksumMethodName;
    private CachedWebServiceClient.CachingMode cacheMode;
    private String contentType;
    private int numberOfItemsToKeep;
    private int validityPeriod;
    private TimeDuration expirationTime;
    private Type deserializeToType;
    private Type serializeFromType;

    public CacheParameter(String checksumMethodName) {
        this.checksumMethodName = checksumMethodName;
        this.cacheMode = CachedWebServiceClient.CachingMode.NoCache;
    }

    public CacheParameter(String checksumMethodName, String contentType) {
        this(checksumMethodName);
        this.contentType = contentType;
    }

    public CacheParameter(String checksumMethodName, int numberOfItemsToKeep) {
        this.checksumMethodName = checksumMethodName;
        this.cacheMode = CachedWebServiceClient.CachingMode.Cached;
        this.numberOfItemsToKeep = numberOfItemsToKeep;
    }

    public CacheParameter(String checksumMethodName, TimeDuration expirationTime) {
        this.checksumMethodName = checksumMethodName;
        this.cacheMode = CachedWebServiceClient.CachingMode.TimedCache;
        this.expirationTime = expirationTime;
    }

    /**
     * For the checksum2 exchange: the ArrayChecksum body is written as serializeFrom and the
     * answer read as deserializeTo (an OperationResult of a Checksum2Result).
     */
    public CacheParameter(String checksumMethodName, int numberOfItemsToKeep, TypeToken<?> deserializeTo,
            Type serializeFrom, String contentType) {
        this(checksumMethodName, numberOfItemsToKeep);
        this.deserializeToType = deserializeTo.getType();
        this.serializeFromType = serializeFrom;
        this.contentType = contentType;
    }

    public CacheParameter(String checksumMethodName, int numberOfItemsToKeep, TypeToken<?> deserializeTo,
            Type serializeFrom, String contentType, int validityPeriod) {
        this(checksumMethodName, numberOfItemsToKeep, deserializeTo, serializeFrom, contentType);
        this.cacheMode = CachedWebServiceClient.CachingMode.CacheOnly;
        this.validityPeriod = validityPeriod;
    }

    public CacheParameter setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public String getChecksumMethodName() {
        return checksumMethodName;
    }

    public CachedWebServiceClient.CachingMode getCacheMode() {
        return cacheMode;
    }

    public String getContentType() {
        return contentType;
    }

    public int getNumberOfItemsToKeep() {
        return numberOfItemsToKeep;
    }

    /**
     * Days a stored CacheOnly item stays valid without asking the server.
     */
    public int getValidityPeriod() {
        return validityPeriod;
    }

    public TimeDuration getExpirationTime() {
        return expirationTime;
    }

    public Type getDeserializeToType() {
        return deserializeToType;
    }

    public Type getSerializeFromType() {
        return serializeFromType;
    }
}
