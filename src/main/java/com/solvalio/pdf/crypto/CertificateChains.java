/*
 * Builds and checks X.509 certificate chains for signature validation. buildChain walks upward
 * from the leaf by issuer name, first through the certificates embedded in the signature and then
 * through the trusted certificates in SignatureSettings. A trusted certificate is used as the
 * issuer only after findTrustedIssuer has run a PKIX check against it. validateChain then takes
 * the leaf-first list and sets expiry, signature, revocation and trust flags on a
 * SignatureValidity. Both methods read the same trusted-certificate table from SignatureSettings.
 */
package com.solvalio.pdf.crypto;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureSettings;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.util.LicenseValidator;

import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CRLEntryHolder;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.util.Store;

public class CertificateChains {
	public static Vector<X509Certificate> buildChain(X509Certificate leaf, Store certStore) throws CertificateException,
			PDFException {

		Vector<X509Certificate> chain = new Vector<X509Certificate>();
		chain.add(leaf);

		X509Certificate cert = leaf;

		// The map is built once, so each step up the chain is a single lookup by issuer name.
		Hashtable<X500Principal, Certificate> certPrincs = collectCertificatesBySubject(certStore);

		while (true) {
			
			X509Certificate parent = null;
			if (cert.getIssuerX500Principal() == null
					|| cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal()))
				break;

			// Embedded certificates take precedence; trusted certificates are searched only when
			// the store has no certificate with that subject.
			parent = (X509Certificate) certPrincs.get(cert.getIssuerX500Principal());
			if (parent == null) {
				try {
					parent = findTrustedIssuer(cert, SignatureSettings.getTrustedCertificates().values());
				} catch (Exception e) {
					// no issuer could be looked up; keep the chain built so far.
					break;
				}
			}
			
			// The contains check stops cycles, such as two certificates naming each other as
			// issuer, which would otherwise loop forever.
			if (parent == null || chain.contains(parent))
				break;

			chain.add(parent);
			cert = parent;
		}

		return chain;
	}

	/**
	 * Indexes every certificate in the store by subject; if two certificates share a subject, the
	 * later one replaces the earlier. A conversion failure throws out to buildChain's caller.
	 */
	private static Hashtable<X500Principal, Certificate> collectCertificatesBySubject(Store certStore) throws CertificateException {
		
		Hashtable<X500Principal, Certificate> certPrincs = new Hashtable<X500Principal, Certificate>();
		
		Collection<?> matches = certStore.getMatches(null);
		
		if(matches != null) {
			for(Iterator<?> xlIt = matches.iterator(); xlIt.hasNext();){
				X509CertificateHolder certHolder = (X509CertificateHolder) xlIt.next();
								
				X509Certificate xcert = new JcaX509CertificateConverter().getCertificate(certHolder);
				
				certPrincs.put(xcert.getSubjectX500Principal(), xcert);
			}

		return certPrincs;
		}
		return certPrincs; 
	}

	/**
	 * The chain must be non-empty and ordered leaf first. The expiry, chain and revocation flags
	 * start true and are cleared by any failing certificate, so one bad certificate fails the
	 * whole flag. The trust flag starts false and is set if any certificate matches a trusted one.
	 */
	public static void validateChain(Vector<X509Certificate> chain, Date sigTime, Store crls,	Vector<CRL> otherCRLs, SignatureValidity ret) {	
		Hashtable trustedCertificates =  SignatureSettings.getTrustedCertificates();
		ret.setValidExpiration(true);
		ret.setValidCertificateChain(true);
		ret.setValidRevocationList(true);
		ret.setTrustedChain(false);
		boolean practicalSelfSigned = false;
		
		for (int i = 0; i < chain.size(); i++) {
			X509Certificate c = chain.get(i);

			// A missing signing time clears the expiry flag, as does a signing time outside any
			// certificate's validity period.
			if (sigTime == null) {
				// Without a signing time, validity at signing cannot be
				// confirmed.
				ret.setValidExpiration(false);
			} else if (sigTime.after(c.getNotAfter()) || sigTime.before(c.getNotBefore())) {
				ret.setValidExpiration(false);
			}

			try {
				// Each certificate is verified with the public key of the next one. The last
				// certificate is verified only when it is self-issued, so a chain that ends below
				// a root clears no flag here.
				if (i + 1 < chain.size())
					c.verify(chain.get(i + 1).getPublicKey());
				// Otherwise, if this is a self-signed certificate, verify it
				// with its own key.
				else if (c.getSubjectX500Principal().equals(c.getIssuerX500Principal())){
					c.verify(c.getPublicKey());
					practicalSelfSigned = true;
				}
			} catch (GeneralSecurityException e) {
				ret.setValidCertificateChain(false);
				ret.setException(e, "Error Verifying Certificate.");
			}

			if (crls != null) {
				Collection<?> matches = crls.getMatches(null);
				// A null issuer name means the reflective lookup failed. In that case any CRL
				// listing the serial number counts as revoking the certificate; otherwise the CRL
				// issuer must also equal the certificate's issuer.
				Object issuerName = getIssuerNameObject(c);
	
				if(matches != null && matches.size() > 0) {
					for(Iterator<?> xlIt = matches.iterator(); xlIt.hasNext();){
						X509CRLHolder crlHolder = (X509CRLHolder) xlIt.next();
						X509CRLEntryHolder crlEntry = crlHolder.getRevokedCertificate(c.getSerialNumber());				
						if (crlEntry != null) {
							LicenseValidator.debugPrint("Certificate is in a CRL revocation list, check results");
							if (issuerName == null || X500Name.getInstance(c.getIssuerX500Principal().getEncoded()).equals(crlHolder.getIssuer())) {
								ret.setValidRevocationList(false);
								// This break ends the CRL scan for the current certificate only;
								// later certificates are still checked.
								break;
							}
						}
					}
				}
			}

			if (otherCRLs != null) {

				for (int j = 0; j < otherCRLs.size(); j++) {
					if (otherCRLs.get(j).isRevoked(c)) {
						ret.setValidRevocationList(false);
						break;
					}
				}
			}

			// The trusted entry is looked up by SignatureSettings' identifier. It counts only if
			// its serial number and signature bytes also match, so a different certificate sharing
			// the identifier is not trusted.
			X509Certificate trustedCert = (X509Certificate) trustedCertificates.get(
					SignatureSettings.getUniqueIdentifier(c));
			if (trustedCert != null && trustedCert.getSerialNumber().equals(c.getSerialNumber())
					&& Arrays.equals(trustedCert.getSignature(), c.getSignature()))
				ret.setTrustedChain(true);
		}
		
		if(!ret.isTrustedChain() && practicalSelfSigned == false){
			// Check the last certificate of the chain against the trusted ones.
			X509Certificate c = chain.get(chain.size() - 1);
			X509Certificate trustedCert = (X509Certificate) trustedCertificates.get(
					SignatureSettings.getUniqueIdentifier(c));
			if (trustedCert != null && trustedCert.getSerialNumber().equals(c.getSerialNumber())
					&& Arrays.equals(trustedCert.getSignature(), c.getSignature()))
				ret.setTrustedChain(true);
		}
	}

	/**
	 * Reads a private field of the principal's class by reflection. Any failure, such as the field
	 * being missing or access being refused, is logged and yields null.
	 */
	private static Object getIssuerNameObject(X509Certificate c) {
		X500Principal iPrinc = c.getIssuerX500Principal();
		try {

			Field f = iPrinc.getClass().getDeclaredField("thisX500Name");
			if (f == null)
				return null;
			f.setAccessible(true);
			return f.get(iPrinc);

		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
			return null;
		}
	}

	/**
	 * Tries each trusted certificate whose subject equals the certificate's issuer, running PKIX
	 * validation on a one-element path with that certificate as the only anchor. It returns the
	 * first candidate that validates, or null if none does. PKIX checks validity at the current
	 * time by default, so an expired trusted issuer is rejected. The method throws if the "BC"
	 * provider is not registered, and buildChain catches that.
	 */
	@SuppressWarnings("unchecked")
	private static X509Certificate findTrustedIssuer(X509Certificate cert, Collection<? extends Certificate> trustedCerts)
			throws NoSuchAlgorithmException, NoSuchProviderException, CertificateException,
			InvalidAlgorithmParameterException {

		Iterator<? extends Certificate> certIt = trustedCerts.iterator();

		CertPathValidator certPathValidator = CertPathValidator.getInstance("PKIX", "BC");
		CertPath p = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(cert));

		while (certIt.hasNext()) {
			X509Certificate c = (X509Certificate) certIt.next();

			if (cert.getIssuerX500Principal().equals(c.getSubjectX500Principal())) {
				try {
					Set<TrustAnchor> trustAnchors = Collections.singleton(new TrustAnchor(c, null));
					PKIXParameters params = new PKIXParameters(trustAnchors);
					// No revocation checks here. This only checks whether
					// this is the next issuer in the chain.
					params.setRevocationEnabled(false);

					/*
					 * Throws CertPathValidatorException if not valid
					 */
					PKIXCertPathValidatorResult ret = (PKIXCertPathValidatorResult) certPathValidator.validate(p,
							params);

					if(ret.getTrustAnchor().getTrustedCert() != null) {
						//Succesfully found a trust anchor creating this certpath.
						return c;
					}
						
					
				} catch (CertPathValidatorException e) {
					// Not a valid trusted issuer.
				} 
			}
		}
		return null;
	}
}
