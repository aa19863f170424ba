package com.aldelix.net.ssl;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 *  The recorder's certificate authority, made once per run, and the
 *  localhost certificate it signs for the recorder's HTTPS server.
 */
public class ServerCertificateManager
  {
  /**
   * Synchronized, so concurrent first calls make one CA. A failed construction leaves _instance
   * null, so the next call tries again with new keys.
   */
  public static synchronized ServerCertificateManager getInstance() throws GeneralSecurityException
    {
    if (_instance == null)
      {
      try
        {
        _instance = new ServerCertificateManager();
        }
      catch (OperatorCreationException | IOException e)
        {
        throw new GeneralSecurityException("Cannot make the recorder's certificates", e);
        }
      }
    return _instance;
    }

  private ServerCertificateManager() throws GeneralSecurityException, OperatorCreationException, IOException
    {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
    // A 256-bit EC key pair; this one generator makes both the CA and the server keys.
    generator.initialize(256);
    KeyPair ca_keys = generator.generateKeyPair();
    X500Name ca_name = new X500Name("CN=Recorder CA");
    // Self-signed: subject and issuer are the same name, so sign makes a CA certificate.
    _ca_certificate = sign(ca_name, ca_keys.getPublic(), ca_name, ca_keys.getPrivate());

    KeyPair server_keys = generator.generateKeyPair();
    X509Certificate server_certificate = sign(new X500Name("CN=localhost"), server_keys.getPublic(), ca_name, ca_keys.getPrivate());
    KeyStore store = KeyStore.getInstance("PKCS12");
    // A KeyStore must be loaded before use; null loads an empty one.
    store.load(null, null);
    // The chain goes leaf first, then the CA that signed it.
    store.setKeyEntry("localhost", server_keys.getPrivate(), KEY_PASSWORD, new Certificate[] { server_certificate, _ca_certificate });
    KeyManagerFactory key_managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    // Must be the password the key entry was stored with, or the key cannot be recovered.
    key_managers.init(store, KEY_PASSWORD);
    _server_ssl_context = SSLContext.getInstance("TLS");
    // Null trust managers and random source take the platform defaults.
    _server_ssl_context.init(key_managers.getKeyManagers(), null, null);
    }

  /**
   *  Signs a certificate for the subject's key with the issuer's key: a CA
   *  certificate when the subject is the issuer, else one for the localhost server.
   */
  private static X509Certificate sign(X500Name subject, PublicKey key, X500Name issuer, PrivateKey issuer_key)
      throws GeneralSecurityException, OperatorCreationException, IOException
    {
    // Any subject equal to the issuer name gets a CA certificate.
    boolean ca = subject.equals(issuer);
    long now = System.currentTimeMillis();
    // The serial is 63 random bits, never negative. Validity starts a day before now, to allow for
    // clock differences, and ends 365 days after now.
    X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(63, new SecureRandom()),
        new Date(now - DAY_MS), new Date(now + 365 * DAY_MS), subject, key);
    builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
    if (ca)
      builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
     else
      {
      // Clients match host names against this entry, so the server certificate names localhost
      // here.
      builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")));
      builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
      }
    // SHA256withECDSA fits the EC issuer key; another key type needs another algorithm.
    return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuer_key)));
    }

  public X509Certificate getCACertificate()
    {
    return _ca_certificate;
    }

  /**
   *  The TLS context of the recorder's HTTPS server: the localhost certificate, then the CA.
   */
  public SSLContext getServerSSLContext()
    {
    return _server_ssl_context;
    }

  private static ServerCertificateManager _instance;
  private static final char[] KEY_PASSWORD = "recorder".toCharArray();
  /**
   * 86,400,000 ms; the long type keeps 365 * DAY_MS from overflowing int.
   */
  private static final long DAY_MS = 24L * 60 * 60 * 1000;
  private final X509Certificate _ca_certificate;
  private final SSLContext _server_ssl_context;
  }
