/*
 * start changes the answer on every call but builds the server only once. The early return also
 * keeps URL.setURLStreamHandlerFactory from being called a second time, which would throw an
 * Error. The body always says Status 0, so a failure shows only in the HTTP status, as 503 does in
 * the tests.
 */
package resolve;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the resolve server that DeviceIdProvider.resolveDomain calls: an HTTPS server on
 * localhost answering GET /resolve with {"Status":0,"Answer":<the domain it was given>}. At the
 * first start keytool makes its certificate for localhost, which the JVM then trusts, and every
 * https URL opened afterwards goes to this server on the same path.
 */
public final class ResolveServer {

    private static final String PASSWORD = "resolve";

    private static volatile String domain;
    private static volatile int status;
    private static HttpsServer server;

    /** Starts the server once; each call sets the domain and the status code it answers with. */
    public static synchronized void start(String answer, int code) throws Exception {
        domain = answer;
        status = code;
        if (server != null) {
            return;
        }
        String store = Files.createTempDirectory("resolve").resolve("localhost.p12").toString();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-validity", "1", "-storetype", "PKCS12", "-keystore", store, "-storepass", PASSWORD)
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        System.setProperty("javax.net.ssl.trustStore", store);
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/resolve", exchange -> {
            byte[] body = ("{\"Status\":0,\"Answer\":\"" + domain + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        URL base = new URL("https://localhost:" + server.getAddress().getPort() + "/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL(base, url.getFile()).openConnection();
            }
        });
    }
}
