/*
 * Builds a small certificate chain in memory with Bouncy Castle and checks the OCSP helpers of
 * DigestNames against it. A self-signed CA issues two signer certificates that share one key pair,
 * serials 42 and 43, and only serial 42 carries an OCSP responder URL. The answer helpers build
 * signed OCSP responses about either certificate, signed by the CA key or by an unrelated key,
 * optionally with responder certificates. These responses feed isValidOcspResponse, which must
 * accept only a good status about the asked certificate, signed by the issuer or by a delegated
 * responder that the issuer certified for OCSP signing.
 */
package com.solvalio.pdf.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The OCSP helpers used when validation data is embedded for a signature: the responder URL of a
 * certificate, the request for a certificate's status, and the check of the responder's answer.
 */
class DigestNamesOcspTest {

	/**
	 * Set once in makeCertificates and shared by every test; otherKeys is never certified by the
	 * CA except through the responder certificate.
	 */
	private static KeyPair caKeys;
	private static KeyPair otherKeys;
	private static X509Certificate ca;
	private static X509Certificate leaf;
	private static X509Certificate leafWithoutAia;

	/**
	 * Returns a certificate valid from one day before now to one day after, signed with the
	 * issuer's private key, and adds an Authority Information Access extension only when ocspUrl
	 * is given.
	 */
	private static X509Certificate issue(X500Name subject, KeyPair subjectKeys, X500Name issuer, PrivateKey issuerKey,
			long serial, String ocspUrl) throws Exception {
		Date now = new Date();
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(serial),
				new Date(now.getTime() - 86400000L), new Date(now.getTime() + 86400000L), subject, subjectKeys.getPublic());
		if (ocspUrl != null) {
			// The access method id-ad-ocsp with a URI name is where getOcspUrl looks for the
			// responder.
			b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
					new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, ocspUrl))));
		}
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	@BeforeAll
	static void makeCertificates() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		caKeys = gen.generateKeyPair();
		otherKeys = gen.generateKeyPair();
		KeyPair leafKeys = gen.generateKeyPair();
		X500Name caName = new X500Name("CN=Test CA");
		// The CA is self-signed: its subject and issuer are the same name, and it is signed with
		// its own key.
		ca = issue(caName, caKeys, caName, caKeys.getPrivate(), 1, null);
		leaf = issue(new X500Name("CN=Signer"), leafKeys, caName, caKeys.getPrivate(), 42, "http://ocsp.example.test/check");
		// Same key pair and issuer as leaf, but with serial 43 and no AIA, so an answer about it
		// names a different certificate.
		leafWithoutAia = issue(new X500Name("CN=Signer 2"), leafKeys, caName, caKeys.getPrivate(), 43, null);
	}

	/**
	 * Builds an answer without responder certificates.
	 */
	private static OCSPResp answer(X509Certificate about, CertificateStatus status, KeyPair signer) throws Exception {
		return answer(about, status, signer, null);
	}

	private static OCSPResp answer(X509Certificate about, CertificateStatus status, KeyPair signer,
			X509CertificateHolder[] responderCerts) throws Exception {
		// The certificate ID hashes the CA's name and key with SHA-1 and carries the serial of the
		// certificate the answer is about, so only an answer about serial 42 matches a request for
		// leaf.
		CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
				new X509CertificateHolder(ca.getEncoded()), about.getSerialNumber());
		// The responder ID is derived from the signer's public key, which differs from the CA's
		// key when otherKeys signs.
		BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(SubjectPublicKeyInfo.getInstance(signer.getPublic().getEncoded()),
				new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1));
		b.addResponse(id, status);
		// responderCerts are embedded in the basic response; null embeds none.
		BasicOCSPResp basic = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate()), responderCerts, new Date());
		// The outer response reports success, so rejection must come from the checks on the basic
		// response.
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic);
	}

	@Test
	void readsTheResponderUrlFromTheCertificate() {
		assertEquals("http://ocsp.example.test/check", DigestNames.getOcspUrl(leaf));
		assertNull(DigestNames.getOcspUrl(leafWithoutAia));
	}

	@Test
	void requestAsksForTheIssueesSerialNumber() throws Exception {
		OCSPReq req = DigestNames.buildOcspRequest(ca, leaf);
		assertEquals(1, req.getRequestList().length);
		// The single request carries the leaf's serial, 42.
		assertEquals(BigInteger.valueOf(42), req.getRequestList()[0].getCertID().getSerialNumber());
	}

	@Test
	void acceptsOnlyAGoodAnswerSignedByTheIssuerForThatCertificate() throws Exception {
		assertTrue(DigestNames.isValidOcspResponse(answer(leaf, CertificateStatus.GOOD, caKeys), ca, leaf));
		// revoked
		assertFalse(DigestNames.isValidOcspResponse(answer(leaf, new RevokedStatus(new Date(), 0), caKeys), ca, leaf));
		// signed by a key the issuer did not certify
		assertFalse(DigestNames.isValidOcspResponse(answer(leaf, CertificateStatus.GOOD, otherKeys), ca, leaf));
		// an answer about another certificate
		assertFalse(DigestNames.isValidOcspResponse(answer(leafWithoutAia, CertificateStatus.GOOD, caKeys), ca, leaf));
		// A missing response yields false.
		assertFalse(DigestNames.isValidOcspResponse(null, ca, leaf));
	}

	/**
	 * Builds a certificate for otherKeys that is issued and signed by the CA, serial 7, and adds
	 * the OCSPSigning extended key usage only when asked.
	 */
	private static X509CertificateHolder responder(boolean ocspSigning) throws Exception {
		Date now = new Date();
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA"), BigInteger.valueOf(7),
				new Date(now.getTime() - 86400000L), new Date(now.getTime() + 86400000L), new X500Name("CN=Responder"), otherKeys.getPublic());
		if (ocspSigning) {
			b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_OCSPSigning));
		}
		return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate()));
	}

	@Test
	void acceptsADelegatedResponderOnlyWithTheOcspSigningUsage() throws Exception {
		// A response signed by otherKeys passes only because the embedded responder certificate
		// links that key to the CA.
		assertTrue(DigestNames.isValidOcspResponse(
				answer(leaf, CertificateStatus.GOOD, otherKeys, new X509CertificateHolder[] { responder(true) }), ca, leaf));
		// an ordinary certificate of the same issuer is no OCSP responder (RFC 6960, 4.2.2.2)
		assertFalse(DigestNames.isValidOcspResponse(
				answer(leaf, CertificateStatus.GOOD, otherKeys, new X509CertificateHolder[] { responder(false) }), ca, leaf));
	}
}
