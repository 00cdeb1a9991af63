/*
 * Adapts a JSSE SSLContext to Apache HttpClient's SSLSocketFactory, so a client's https scheme
 * opens its sockets with that context's protocols and keys.
 */
package renvanix.plugin.misc;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS socket factory whose sockets come from the given SSLContext.
 */
public class ExSSLSocketFactory extends SSLSocketFactory {

	public ExSSLSocketFactory(SSLContext sslContext) {
		super(sslContext.getSocketFactory());
	}
}
