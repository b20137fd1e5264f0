package ralmetix.AndroidHelper.webservices;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The org.apache.http SSLSocketFactory built on the caller's SSLContext. The constructor used is
 * the one the class has on this build's class path (android-all's org.apache.http.conn.ssl comes
 * before httpclient's there, and also wins under Robolectric).
 */
@SuppressWarnings("deprecation")
public class ExSSLSocketFactory extends SSLSocketFactory {

    public ExSSLSocketFactory(SSLContext sslContext) {
        super(sslContext.getSocketFactory());
    }
}
