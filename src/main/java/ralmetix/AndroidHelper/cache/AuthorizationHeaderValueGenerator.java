package ralmetix.AndroidHelper.cache;

import android.os.Bundle;

import org.apache.http.Header;

/**
 * Builds the Authorization header sent with a request.
 */
public abstract class AuthorizationHeaderValueGenerator {

    public abstract Header getAuthorizationHeader(Bundle params);
}
