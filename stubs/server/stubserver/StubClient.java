// Client-side wiring for the stand-in server (StubServer, which stands in for the app's backend,
// Stripe's token route and Google's geocoding and directions): this JVM trusts its self-signed
// certificate, and the app's API calls, its Google web service calls and Stripe's client go to it.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.Provider;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubClient {

    /**
     * Trusts the server's certificate beside the JVM's own authorities: for HttpsURLConnection
     * (Volley, stripe-java), SSLContext.getDefault, and every default TrustManagerFactory made from
     * now on (OkHttp builds its own from javax.net.ssl.trustStore). Then points the app's API
     * (the daltalio.api.url property), its Google web services (google.api.url) and Stripe at url.
     * Call it before Stripe's classes first send; under Robolectric it may run before or after the
     * sandbox puts Conscrypt first (see tlsProvider).
     */
    public static void use(String url) throws Exception {
        char[] password = StubServer.KEYSTORE_PASSWORD.toCharArray();
        KeyStore own = KeyStore.getInstance("PKCS12"), trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(StubServer.KEYSTORE)) {
            own.load(in, password);
        }
        try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            trust.load(in, null);
        }
        trust.setCertificateEntry("stubserver", own.getCertificate(own.aliases().nextElement()));
        File file = File.createTempFile("stubserver-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, password);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", StubServer.KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        Provider tls = StubServer.tlsProvider();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", tls);
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS", tls);
        context.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        System.setProperty("daltalio.api.url", url);
        System.setProperty("google.api.url", url);
        com.stripe.Stripe.overrideApiBase(url);
    }
}
