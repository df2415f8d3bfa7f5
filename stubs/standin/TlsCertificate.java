// Stand-in for the HTTPS side of the app's servers: a certificate authority made at run time that issues a certificate for each host asked through the stand-in's CONNECT tunnel.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Certificates are written in DER by hand (X.509 v3, SHA256withRSA): the authority's with
 * basicConstraints CA, each host's with its name as subjectAltName, signed by the authority.
 * Valid 2000-01-01 to 2049-12-31.
 */
class TlsCertificate {
    private static final byte[] SHA256_WITH_RSA = {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x0b};
    private static final byte[] COMMON_NAME = {0x55, 0x04, 0x03};
    private static final byte[] SUBJECT_ALT_NAME = {0x55, 0x1d, 0x11};
    private static final byte[] BASIC_CONSTRAINTS = {0x55, 0x1d, 0x13};
    private static final String CA_NAME = "Server stand-in CA";
    private static final char[] PASSWORD = "standin".toCharArray();

    private final SecureRandom random = new SecureRandom();
    private final KeyPair caKeys, hostKeys;
    private final X509Certificate ca;
    private final Map<String, SSLSocketFactory> factories = new HashMap<>();

    TlsCertificate() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, random);
            caKeys = generator.generateKeyPair();
            // Every host certificate carries this one key pair; only the name and serial differ
            // from host to host.
            hostKeys = generator.generateKeyPair();
            byte[] caConstraints = extension(BASIC_CONSTRAINTS, true, seq(der(0x01, new byte[]{(byte) 0xff})));
            ca = certificate(CA_NAME, caKeys.getPublic(), caConstraints);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String caPem() {
        try {
            return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(ca.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Server-side factory presenting a certificate for host. */
    synchronized SSLSocketFactory serverFactory(String host) throws Exception {
        SSLSocketFactory factory = factories.get(host);
        if (factory == null) {
            byte[] name = host.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") ? der(0x87, ipv4(host)) : der(0x82, host.getBytes("US-ASCII"));
            X509Certificate leaf = certificate(host, hostKeys.getPublic(), extension(SUBJECT_ALT_NAME, false, seq(name)));
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("host", hostKeys.getPrivate(), PASSWORD, new Certificate[]{leaf, ca});
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, random);
            factory = context.getSocketFactory();
            factories.put(host, factory);
        }
        return factory;
    }

    /** Client-side factory trusting only the authority in caPem (every HTTPS host goes through the stand-in). */
    static SSLSocketFactory clientFactory(String caPem) {
        try {
            Certificate caCert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(caPem.getBytes("US-ASCII")));
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("standin-ca", caCert);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trust.getTrustManagers(), null);
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private X509Certificate certificate(String subject, PublicKey key, byte[] extension) throws Exception {
        byte[] algorithm = seq(der(0x06, SHA256_WITH_RSA), der(0x05, new byte[0]));
        byte[] tbs = seq(
                der(0xa0, der(0x02, new byte[]{2})),
                der(0x02, new BigInteger(63, random).add(BigInteger.ONE).toByteArray()),
                algorithm,
                name(CA_NAME),
                seq(der(0x17, "000101000000Z".getBytes("US-ASCII")), der(0x17, "491231235959Z".getBytes("US-ASCII"))),
                name(subject),
                key.getEncoded(),
                der(0xa3, seq(extension)));
        PrivateKey signer = caKeys.getPrivate();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(signer);
        signature.update(tbs);
        byte[] signed = signature.sign();
        byte[] bits = new byte[signed.length + 1];
        System.arraycopy(signed, 0, bits, 1, signed.length);
        byte[] encoded = seq(tbs, algorithm, der(0x03, bits));
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
    }

    private static byte[] name(String commonName) throws IOException {
        return seq(der(0x31, seq(der(0x06, COMMON_NAME), der(0x0c, commonName.getBytes("UTF-8")))));
    }

    private static byte[] extension(byte[] oid, boolean critical, byte[] value) throws IOException {
        return critical ? seq(der(0x06, oid), der(0x01, new byte[]{(byte) 0xff}), der(0x04, value))
                : seq(der(0x06, oid), der(0x04, value));
    }

    private static byte[] ipv4(String host) {
        String[] parts = host.split("\\.");
        byte[] ip = new byte[4];
        for (int i = 0; i < 4; i++) {
            ip[i] = (byte) Integer.parseInt(parts[i]);
        }
        return ip;
    }

    private static byte[] seq(byte[]... parts) throws IOException {
        return der(0x30, parts);
    }

    /** One DER element: tag, length, then the parts one after another. */
    private static byte[] der(int tag, byte[]... parts) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.write(part);
        }
        int n = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n < 0x80) {
            out.write(n);
        } else if (n < 0x100) {
            out.write(0x81);
            out.write(n);
        } else if (n < 0x10000) {
            out.write(0x82);
            out.write(n >> 8);
            out.write(n);
        } else {
            out.write(0x83);
            out.write(n >> 16);
            out.write(n >> 8);
            out.write(n);
        }
        content.writeTo(out);
        return out.toByteArray();
    }
}
