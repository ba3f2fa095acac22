/*
 * Points the ZhiYue login-verify host, which ZhiYueSdkImpl names in a fixed https URL, at the
 * stand-in server on this machine, so that the URL in main code stays as written. Installed by the
 * tests and the start, never by main code: an https URL on that host is opened as http on the
 * stand-in server's port; any other https host is unknown here.
 */
package standin;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

public final class ZhiYueVerifyHost {
    public static final String HOST = "sdk.zyh5games.com";
    private static boolean installed;

    public static synchronized void install() {
        if (installed) {
            return;
        }
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!HOST.equals(url.getHost())) {
                        throw new UnknownHostException(url.getHost());
                    }
                    return new URL("http", "127.0.0.1", StandInServer.PORT, url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set once per JVM: an earlier test class (another class loader) installed it
        }
        installed = true;
    }
}
