/*
 * Part of the workforce server stand-in: TLS for answering over https, which the app demands for
 * feature-token calls (border crossings). The certificate is made for 127.0.0.1 when first needed,
 * with the JDK's keytool, into a temporary key store that also serves the app's side as trust store
 * (trustIt points the JVM's javax.net.ssl.trustStore settings at it).
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Tls {

    private static final String PASSWORD = "stubserver";
    private static File keyStore;

    private Tls() {
    }

    /** The key store with the stand-in's certificate, made on first use. */
    static synchronized File keyStore() throws IOException {
        if (keyStore == null) {
            File dir = Files.createTempDirectory("stubserver-tls").toFile();
            File file = new File(dir, "stubserver.p12");
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "7", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            try {
                p.getInputStream().readAllBytes();
                if (p.waitFor() != 0 || !file.exists()) {
                    throw new IOException("keytool could not make the stand-in's certificate");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            file.deleteOnExit();
            dir.deleteOnExit();
            keyStore = file;
        }
        return keyStore;
    }

    static SSLContext context() throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore())) {
                ks.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Lets this JVM's TLS clients (the app under a test) trust the stand-in. */
    static void trustIt() throws IOException {
        System.setProperty("javax.net.ssl.trustStore", keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}
