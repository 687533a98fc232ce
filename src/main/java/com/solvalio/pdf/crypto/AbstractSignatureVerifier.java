package com.solvalio.pdf.crypto;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.util.LicenseValidator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.Attributes;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.tsp.TSPValidationException;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.util.Store;

/**
 * Base class for digital signature verifiers specific to Bouncycastle.
 */
public abstract class AbstractSignatureVerifier implements SignatureValidator {
	protected CMSSignedData signedData;
	protected Vector<SignatureEntry> ranges;
	protected int signedLength = 0;
	protected Date signingTime;

	private MessageDigest digest;
	private Signature signature;
    private byte[] signedContent;
    private SignerInformation signerInfo;
    private byte[] expectedDigest;
    private PdfDictionary sigDictionary;
    private String vriKey;

	SignatureValidity result = new SignatureValidity();

	/**
	 * Construct a DSS verifier for the signature bytes.
	 * 
	 * @param sigArray The <code>Contents</code> of the signature dictionary.
	 * @param ranges Byte ranges to verify.
	 * @param signingTimeObj The signing time from the signature object.
	 * @param sigDictionary Dictionary holding the VRI entries and certificate and CRL arrays.
	 * @throws PDFException 
	 */
	public AbstractSignatureVerifier(byte[] sigArray, Vector<SignatureEntry> ranges, PdfObject signingTimeObj, PdfDictionary sigDictionary) throws PDFException {
        try {
            // The VRI key is the upper-level hex SHA-1 of the whole signature Contents, used to
            // look up this signature's entry in the VRI dictionary. If hashing fails, the key
            // stays null and no VRI entry is found.
            this.vriKey = computeDigest(sigArray);
        } catch (CertificateEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            this.sigDictionary = sigDictionary;
            
			signedData = new CMSSignedData(sigArray);
			this.ranges = ranges;
			
			// signedLength is the largest end of any byte range. Any byte read past it counts as
			// content appended after signing.
			for (int i = 0; i < this.ranges.size(); i++) {
				SignatureEntry e = this.ranges.get(i);
				signedLength = Math.max(signedLength,  e.getEnd());
			}
			
			if (signingTimeObj != null) {
				signingTime = PdfConversions.parsePdfDate(signingTimeObj.getText());
			}
		} catch (CMSException e) {
			LicenseValidator.logThrowable(e);
			throw new PDFException("Error reading Signature: " + e.getMessage());
		}
	}

	/**
	 * @return Returns the result.
	 */
	@Override
	public SignatureValidity getValidity() {
		return result;
	}

	/**
	 * Digest part of the document as it is read from the input stream.
	 * 
	 * @param bytes Contiguous bytes from the document.
	 * @param offset The start offset of bytes.
	 * @param length Number of bytes read.
	 * @return <code>SignatureValidity</code> object.
	 */
	@Override
	public SignatureValidity update(byte[] bytes, int offset, int length) {
		// This is called once per chunk as the file is read, so each range is cut down to the part
		// inside this chunk. For a chunk at offset 1000 of length 500 and a range covering
		// 1200..1800, bytes 1200..1500 are hashed, starting at index 200 of the chunk.
		try {
			for (int i = 0; i < ranges.size(); i++) {
				SignatureEntry range = ranges.get(i);
				SignatureEntry entry = intersectRange(offset, length, range);
				if (entry != null) {
					// A digest exists only when verify() found encapsulated content or a
					// messageDigest attribute. Otherwise the document bytes are fed straight into
					// the signature.
					if (digest != null) {
						digest.update(bytes, entry.getStart() - offset, entry.getLength());
					} else {
						signature.update(bytes, entry.getStart() - offset, entry.getLength());
					}
				}
			}
			// Check for content appended to signature.
			if (offset + length > signedLength) {
				result.setContentAppended(true);
			}
		} catch (SignatureException e) {
			result.setValidSignatureHash(false);
			result.setException(e, "Error Calculating Signature Hash.");
		} catch (Throwable e) {
			result.setValidSignatureHash(false);
			result.setException(e, "Error Calculating Signature Hash.");
		}
		
		return result;
	}
	
	private SignatureEntry intersectRange(int offset, int length, SignatureEntry range) {
		int end = offset + length;

		// Ranges that only touch the chunk edge give a zero-length entry, which adds nothing to
		// the hash.
		if (range.getStart() > end || range.getEnd() < offset)
			return null;

		int start = Math.max(offset, range.getStart());
		int stop = Math.min(end, range.getEnd());

		return new SignatureEntry(start, stop - start);
	}
	
	/**
	 * Validate signed data against collected signature hash.
	 * 
	 * @return <code>SignatureValidity</code> object.
	 */
	@Override
	public SignatureValidity verifySignature() {
		try {
			// With signed attributes present, the signature covers their DER encoding. The
			// document bytes are checked only through the messageDigest attribute compared below.
			byte[] encodedSignedAttrs = signerInfo.getEncodedSignedAttributes();
			if (encodedSignedAttrs != null) {
				signature.update(encodedSignedAttrs);
				if (signedContent != null) {
					digest.update(digest.digest());
				}

				// digest() also resets the MessageDigest, so it must be called here exactly once
				// for the comparison.
				boolean hashValid = Arrays.equals(digest.digest(), expectedDigest);
				boolean signatureValid = signature.verify(signerInfo.getSignature());
				
				// Reordering is tried only when the document hash matched. A bad hash fails
				// whatever the attribute order.
				if (!signatureValid && hashValid) {
					// Signature failed validation.  Try other orderings
					// of the signed attributes.
					LicenseValidator.debugPrint("Verification failed, try reordering signed attributes.");
					signatureValid = verifyReordered();
				}
				
				result.setValidSignatureHash(hashValid && signatureValid);
			} else {
				if (signedContent != null) {
					signature.update(digest.digest());
				}

				result.setValidSignatureHash(signature.verify(signerInfo.getSignature()));
			}
		} catch (IOException e) {
			e.printStackTrace();
			result.setValidSignatureObject(false);
			result.setException(e, "Bad Signature Object. " + e.getMessage());
		} catch (SignatureException e) {
			e.printStackTrace();
			result.setValidSignatureHash(false);
			result.setException(e, "Error Calculating Signature Hash. " + e.getMessage());
		} catch (Throwable e) {
			e.printStackTrace();
			result.setValidSignatureHash(false);
			result.setException(e, "Error Calculating Signature Hash.  " + e.getMessage());
		} finally {
			// State is cleared whatever the outcome, so verify() must run again before another
			// verifySignature() call.
			signedContent = null;
			signerInfo = null;
			expectedDigest = null;
			digest = null;
			signature = null;
		}
		
		return result;
	}
	
	/**
	 * Every ordering of the signed attributes is tried. n attributes cost up to n! verifications,
	 * for example 120 for 5.
	 */
	private boolean verifyReordered() throws IOException, SignatureException {
		Attribute[] oArray = new Attribute[0];
		Hashtable<ASN1ObjectIdentifier, Attribute> hashTable = this.signerInfo.getSignedAttributes().toHashtable();
		Attribute [] attributes = hashTable.values().toArray(oArray);

		return verifyPermutations(new Attribute[0], attributes);
	}
	
	private boolean verifyPermutations(Attribute[] chosen, Attribute[] attributes) throws IOException, SignatureException {
		int n = attributes.length;
		// All attributes are placed, so encode this ordering and test it. Signature.verify resets
		// the Signature object, so each ordering starts from a fresh state.
		if (n == 0) {
			ASN1EncodableVector attr = new ASN1EncodableVector();
			for (int i = 0; i < chosen.length; i++) {
				attr.add(chosen[i]);
			}
			byte [] attrEncoding = new Attributes(attr).getEncoded();
			
			signature.update(attrEncoding, 0, attrEncoding.length);
			boolean verified = signature.verify(this.signerInfo.getSignature());
			if (verified) {
				return true;
			} else {
				return false;
			}
		} else {
			for (int i = 0; i < n; i++) {
				// Append attributes[i] to the ordering built so far.
				Attribute[] chosenClone = Arrays.copyOf(chosen, chosen.length + 1);
				chosenClone[chosenClone.length - 1] = attributes[i];
				
				// Build the remaining attributes without element i by shifting the later ones
				// down. For {A,B,C} and i=1 this gives {A,C}.
				Attribute[] subset = Arrays.copyOf(attributes, attributes.length - 1);
				
				for (int j = i; j < attributes.length - 1; j++) {
					subset[j] = attributes[j + 1];
				}
				
				boolean subverified = this.verifyPermutations(chosenClone, subset);
				if (subverified) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Get the certificates that were used to timestamp the signed document.
	 * 
	 * @return Array of ordered X509 certificates that represent the chain of trust
	 *         for a timestamp.  Should start with the signer's certificate.
	 */
	public Certificate[] getTimestampCertificates() {
		ArrayList<X509Certificate> certChain = new ArrayList<X509Certificate>();
		SignerInformation previousSignerInfo = signerInfo;

		try {
			// The signer is cached in signerInfo. The finally block below puts back the value
			// found on entry, so verify() state survives for verifySignature().
			if (getSignerInfo() == null) {
				return null;
			}
			TimeStampToken ts = getTimeStampToken(getSignerInfo());
			if (ts == null) {
				return null;
			}

			Store certs = ts.getCertificates();
			X509Certificate primaryCert = findSignerCertificate(certs, ts.getSID());

			Vector<X509Certificate> chain = CertificateChains.buildChain(primaryCert, certs);
			return chain.toArray(new X509Certificate[chain.size()]);
		} catch (Throwable x) {
			// Not much info from TimeStampToken errors
			LicenseValidator.logThrowable(x);
		} finally {
			this.signerInfo = previousSignerInfo;
		}

		return null;
	}
	
	/**
	 * Get the first SignerInformation object associated with the signature data.
	 * 
	 * @return <code>SignerInformation</code> object or <code>null</code> if signature
	 *         content is invalid.
	 */
	protected SignerInformation getSignerInfo() {
		if (signerInfo != null) {
			return signerInfo;
		}
		
		// SignerInformationStore may have multiple signers within it, but we only deal 
		// with a single signer.
		SignerInformationStore signerInfoStore = signedData.getSignerInfos();
		// Only the first signer in the store is used. Any further signers are ignored.
		for (SignerInformation signer : signerInfoStore.getSigners()) {
			signerInfo = signer;
			break;
		}

		return signerInfo;
	}

	/**
	 * Get the <code>TimeStampToken</code> object that represents a timestamp.  It is read
	 * from the unsigned attributes of the signer.
	 * 
	 * @param signer A <code>SignerInformation</code> object associated with the signature.
	 * @return <code>TimeStampToken</code> contained within the signed data.
	 * @throws Exception If there is trouble parsing timestamp.
	 */
	protected TimeStampToken getTimeStampToken(SignerInformation signer) throws Exception {
		AttributeTable unsignedAttributes = signer.getUnsignedAttributes();
		if (unsignedAttributes == null) {
			return null;
		}

		Attribute tsAttr = unsignedAttributes.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
		if (tsAttr == null) {
			return null;
		}

		// Only the first value of the timestamp attribute is read.
		ASN1Encodable encodedTimeStamp = tsAttr.getAttrValues().getObjectAt(0);
		CMSSignedData tsData = new CMSSignedData(encodedTimeStamp.toASN1Primitive().getEncoded());
		return new TimeStampToken(tsData);
	}

	/**
	 * Verify the signer information object.  Validates signature bytes against associated certificate.  Will
	 * also validate timestamp information if available.
	 * 
	 * @return <code>SignatureValidity</code> object.
	 */
	@Override
	public SignatureValidity verify() {
		try {
			result.setTested(true);
			// Content is present only for encapsulated signatures. For detached ones the document
			// bytes arrive through hashRanges().
			if (signedData.getSignedContent() != null) {
				signedContent = (byte[])signedData.getSignedContent().getContent();
			}
			
			Vector<CRL> crls = null;
			
			if (getSignerInfo() == null) {
				throw new PDFException("No Signers in Signature.");
			}

			// Signing-time precedence, from lowest to highest: the dictionary time, then the
			// signed signingTime attribute, then the timestamp's generation time.
			Date sigDate = signingTime;

			AttributeTable authenticatedAttributes = signerInfo.getSignedAttributes();
			if (authenticatedAttributes != null) {
				Attribute md = authenticatedAttributes.get(CMSAttributes.messageDigest);
				if (md == null) {
					throw new PDFException("Invalid Signature.");
				}

				// The messageDigest value must be an octet string. Anything else fails the cast
				// and marks the signature object invalid.
				expectedDigest = ((DEROctetString) md.getAttrValues().getObjectAt(0)).getOctets();

				// CRLs embedded in the signature are read from the signed attribute with this
				// identifier.
				Attribute crlAttr = authenticatedAttributes.get(new ASN1ObjectIdentifier("1.2.840.113583.1.1.8"));
				crls = parseCrls(crlAttr);

				Attribute a = authenticatedAttributes.get(CMSAttributes.signingTime);
				if (a != null) {
					sigDate = parseSigningTime(a);
				}
			}

			// Get timestamp if it exists.
			TimeStampToken ts = getTimeStampToken(signerInfo);
			if (ts != null) {
				result.setValidTimestamp(true);  // Parsed without error
				sigDate = ts.getTimeStampInfo().getGenTime();
			}

			// Verify certificate chain of trust.
			Store certs = findCertificates(signerInfo.getSID());
			X509Certificate primaryCert = findSignerCertificate(certs, signerInfo.getSID());
			this.verifyChain(primaryCert, sigDate, certs, getCrlStore(), crls, result);

			boolean [] keyUsage = primaryCert.getKeyUsage();
			// Under X.509 bits 0 and 1 are digitalSignature and nonRepudiation. A key usage with
			// neither bit set is flagged. A certificate with no key usage extension passes.
			if (keyUsage != null && !(keyUsage[0] || keyUsage[1])) {
				result.setValidKeyUsage(false);
			}

			if (ts != null) {
				verifyTimeStamp(ts, crls);
			}

			String digestName = DigestNames.digestName(signerInfo.getDigestAlgOID());
			String encryptionName = DigestNames.encryptionName(signerInfo.getEncryptionAlgOID());

			// The JCA name is built as digest + "with" + encryption, for example "SHA256withRSA".
			signature = Signature.getInstance(digestName + "with" + encryptionName);

            signature.initVerify(primaryCert.getPublicKey());

			// A separate digest is needed only when there is content to hash or a messageDigest to
			// compare against.
			if (signedContent != null || expectedDigest != null) {
				digest = MessageDigest.getInstance(digestName);
			}
		} catch (NoSuchAlgorithmException x) {
			result.setValidSignatureObject(false);
			result.setException(x, "Unable to verify signature algorithm.");
		} catch (InvalidKeyException x) {
			result.setValidSignatureObject(false);
			result.setException(x, "Invalid Signature Key.");
		} catch (Throwable x) {
			LicenseValidator.logThrowable(x);
			result.setValidSignatureObject(false);
			result.setException(x, "Error reading Signature.");
		}
		
		return result;
	}

	/**
	 * Find the signer's certificate.  Should be first matching certificate
	 * given unique combination of certificate issuer and serial number.
	 * 
	 * @param certs Stored certificates.
	 * @param signerID Identifier of the signer to match.
	 * @return X509Certificate used to sign this data.
	 */
	private X509Certificate findSignerCertificate(Store certs, SignerId signerID) {
		Collection<X509CertificateHolder> matches = certs.getMatches(signerID);
		Iterator<X509CertificateHolder> iter = matches.iterator();
		try {
			// If no certificate matches, next() throws NoSuchElementException. Callers catch
			// Throwable, so this does not escape verify().
            return new JcaX509CertificateConverter().getCertificate(iter.next());
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parse list of certificate revocation lists from attribute.
	 * 
	 * @param crlAttr Attribute containing DER-encoded crls.
	 * @return Vector of <code>CRL</code> objects.
	 * @throws CertificateException
	 * @throws CRLException
	 * @throws IOException
	 */
	private Vector<CRL> parseCrls(Attribute crlAttr) throws CertificateException, CRLException, IOException {
		Vector<CRL> crls = null;
		if (crlAttr != null) {
			ASN1Set attrs = crlAttr.getAttrValues();
			if (attrs.size() > 0) {
				ASN1Sequence seq = (ASN1Sequence) attrs.getObjectAt(0);
				for (int i = 0; i < seq.size(); i++) {
					ASN1Encodable obj = seq.getObjectAt(i);
					
					int oType = -1;
					ASN1Primitive ent = null;
					// Both tagged-object encodings are accepted. Untagged entries keep type -1 and
					// are skipped.
					if (obj instanceof DERTaggedObject) {
						DERTaggedObject mapping = (DERTaggedObject) seq.getObjectAt(i);
						oType = mapping.getTagNo();
						ent = mapping.getExplicitBaseObject().toASN1Primitive();
					} else if (obj instanceof DLTaggedObject) {
						DLTaggedObject mapping = (DLTaggedObject) seq.getObjectAt(i);
						oType = mapping.getTagNo();
						ent = mapping.getExplicitBaseObject().toASN1Primitive();
					}
					
					// Only tag 0 entries hold CRLs. A later tag 0 entry replaces the list built
					// from an earlier one.
					if (oType == 0) {
						CertificateFactory factory = CertificateFactory.getInstance("X.509");
						crls = new Vector<CRL>();
						ASN1Sequence crlSeq = (ASN1Sequence) ent; // A sequence of CRLs
						for (int x = 0; x < crlSeq.size(); x++) {
							ASN1Object o = (ASN1Object) crlSeq.getObjectAt(x); // Get the nth CRL object
							crls.add(factory.generateCRL(new ByteArrayInputStream(o.getEncoded())));
						}
					}
				}
			}
		}
		
		return crls;
	}

	/**
	 * Parse signing time from attribute table.
	 * 
	 * @param a Attributes from signature.
	 * @return The signing time in UTC.
	 */
	private Date parseSigningTime(Attribute a) {
		Date sigDate = null;
		
		Enumeration<?> times = a.getAttrValues().getObjects();
		while (times.hasMoreElements()) {
			Object timeObj = times.nextElement();
			try {
				// A value may be wrapped in a sequence, in which case its first element is taken
				// as the time.
				if (timeObj instanceof DERSequence) {
					timeObj = ((DERSequence)timeObj).getObjectAt(0);
				}
				if (timeObj instanceof ASN1UTCTime) {
					sigDate = ((ASN1UTCTime) timeObj).getDate();
					break;
				} else if (timeObj instanceof DERUTCTime) {
					sigDate = ((DERUTCTime) timeObj).getDate();
					break;
				}
			} catch (ParseException e) {
			}
		}
		
		return sigDate;
	}

	/**
	 * Construct and verify certificate chain.
	 * 
	 * @param primaryCert The signer's certificate.
	 * @param sigDate Signature signed date.  May also be timestamp date.
	 * @param certStore Store containing certificates.
	 * @param crlStore Store containing document CRLs.
	 * @param crls CRLs extracted from signature.  MAY BE NULL.
	 * @param result <code>SignatureValidity</code> object.
	 */
	private void verifyChain(X509Certificate primaryCert, Date sigDate, Store certStore, Store crlStore, Vector<CRL> crls, SignatureValidity result) {
		try {
			Vector<X509Certificate> certList = CertificateChains.buildChain(primaryCert, certStore);
			CertificateChains.validateChain(certList, sigDate, crlStore, crls, result);
		} catch (CertificateException e) {
			result.setValidCertificateChain(false);
			result.setException(e, "Invalid Certificates.");
		} catch (PDFException e) {
			result.setValidCertificateChain(false);
			result.setException(e, "Error Verifying Certificate Chain.");
		} catch (Throwable t) {
			result.setValidCertificateChain(false);
			result.setException(t, "Error Verifying Certificate Chain.");
		}
	}

	/**
	 * Verify timestamp, both signature hash and certificate chain.
	 * 
	 * @param ts <code>TimeStampToken</code> containing timestamp.
	 * @param crls CRLs extracted from signature.  MAY BE NULL.
	 * @throws Exception If there is trouble during verification.
	 */
	private void verifyTimeStamp(TimeStampToken ts, Vector<CRL> crls) throws Exception {
		// Verify the signature hash
		byte[] timestampHash = ts.getTimeStampInfo().getMessageImprintDigest();
		// The timestamp's message imprint must equal the digest of the signer's signature value,
		// computed with the imprint's algorithm.
		byte[] sigDigest = MessageDigest.getInstance(ts.getTimeStampInfo().getMessageImprintAlgOID().toString()).digest(signerInfo.getSignature());
		
		boolean tshash = Arrays.equals(timestampHash, sigDigest);
		result.setTSValid(tshash);
		
		// Retrieve the signer's certificate from the list of stored certificates.
		// Verify the certificate chain of trust. 
		BigInteger serialNumber = ts.getSID().getSerialNumber();
		Store certs = ts.getCertificates();
		Collection<X509CertificateHolder> coll = certs.getMatches(null);
		Iterator<X509CertificateHolder> it = coll.iterator();
		while (it.hasNext()) {
			X509Certificate primaryCert = new JcaX509CertificateConverter().getCertificate(it.next());
			
			// The timestamp signer's certificate is matched by serial number only. Every
			// certificate with that serial is checked, and the last one sets the results.
			if (primaryCert.getSerialNumber().equals(serialNumber)) {
				// Verify the certificate -- bouncycastle uses a signature verifier
				SignerInformationVerifier verifier = new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(primaryCert);
				try {
					ts.validate(verifier);
					result.setTSValidCertificate(true);
				} catch (TSPValidationException e) {
					result.setTSValidCertificate(false);
				}	
				
				// Get a chain of trust
				SignatureValidity tsResult = new SignatureValidity();
				verifyChain(primaryCert, ts.getTimeStampInfo().getGenTime(), certs, ts.getCRLs(), crls, tsResult);
				
				result.setTSTrustedChain(tsResult.isTrustedChain());
			}
		}
	}
	
	/**
	 * Return an array of certificates representing
	 * the document signer.
	 */
	@Override
	public Certificate[] getCertificateChain() {
		SignerInformation previousSignerInfo = signerInfo;
		try {
			Store certs = findCertificates(getSignerInfo().getSID());
			Vector<X509Certificate> chain = CertificateChains.buildChain(findSignerCertificate(certs, getSignerInfo().getSID()), certs);
			return chain.toArray(new X509Certificate[chain.size()]);
		} catch (Throwable x) {
			LicenseValidator.logThrowable(x);
		} finally {
			this.signerInfo = previousSignerInfo;
		}

		return null;
	}

	/**
	 * Retrieve certificates associated with the PDF signature, from the VRI dictionary,
	 * the signature dictionary or the signed data.
	 */
	public Store findCertificates(SignerId sid) {
		try {
			// Lookup order is the VRI "Cert" array, then the dictionary "Certs" array, then the
			// certificates inside the signed data. A store is used only if it contains the
			// signer's certificate.
			PdfDictionary VRIDict = getVriDictionary();
			if (VRIDict != null) {
				PdfObject certsObj = VRIDict.getResolved("Cert");
				if (certsObj instanceof PdfArray && ((PdfArray)certsObj).size() > 0) {
					Store certStore = buildCertStore((PdfArray)certsObj);
					Collection<X509CertificateHolder> matches = certStore.getMatches(sid);
					if (matches.size() > 0) {
						return certStore;
					}
				}
			}
			
			if (sigDictionary != null) {
				// A non-array value fails this cast. The exception is printed and the lookup falls
				// back to the signed data.
				PdfArray certsArray = (PdfArray) sigDictionary.getResolved("Certs");
				if (certsArray instanceof PdfArray && certsArray.size() > 0) {
					Store certStore = buildCertStore(certsArray);
					Collection<X509CertificateHolder> matches = certStore.getMatches(sid);
					if (matches.size() > 0) {
						return certStore;
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return signedData.getCertificates();
	}
	
	/**
	 * Same lookup order as for certificates, except a non-empty CRL array is used without any
	 * matching check.
	 */
	private Store getCrlStore() {
		try {
			PdfDictionary dict = getVriDictionary();
			if (dict != null) {
				PdfObject crlObj = dict.getResolved("CRL");
				if (crlObj instanceof PdfArray && ((PdfArray)crlObj).size() > 0) {
					return buildCrlStore((PdfArray)crlObj);
				}
			}
			
			if (sigDictionary != null) {
				PdfArray crlsArray = (PdfArray) sigDictionary.getResolved("CRLs");
				if (crlsArray instanceof PdfArray && crlsArray.size() > 0) {
					return buildCrlStore(crlsArray);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return signedData.getCRLs();
	}
	
	private Store buildCertStore(PdfArray array) throws PDFException, CertificateException, IOException {
		List<X509CertificateHolder> certs = new ArrayList<X509CertificateHolder>();
		for (int i = 0; i < array.size(); i++) {
			PdfObject obj = array.get(i);
			// Entries that are not streams are skipped. A stream that is not a valid certificate
			// throws, and the caller falls back.
			if (obj instanceof PdfStream) {
				certs.add(new X509CertificateHolder(((PdfStream)obj).getBytes()));
			}
		}
		Store certStore = new CollectionStore(certs);	
		return certStore;
	}
	
	private Store buildCrlStore(PdfArray crlsArray) throws PDFException, CertificateException, IOException {		
		List<X509CRLHolder> crls = new ArrayList<X509CRLHolder>();
		for (int i = 0; i < crlsArray.size(); i++) {
			PdfObject obj = crlsArray.get(i);
			if (obj instanceof PdfStream) {
				crls.add(new X509CRLHolder(((PdfStream)obj).getBytes()));
			}
		}
		Store crlStore = new CollectionStore(crls);	
		return crlStore;
	}

	/**
	 * Return the dict corresponding to this signature's vriKey.
	 * @throws IOException 
	 * @throws CertificateEncodingException 
	 * @throws PDFException 
	 */
	private PdfDictionary getVriDictionary() throws PDFException, CertificateEncodingException, IOException {
		if (sigDictionary != null) {
			PdfDictionary dss = (PdfDictionary) sigDictionary.getResolved("VRI");
			if (dss != null) {
				// When vriKey is null or has no entry, this returns null.
				return (PdfDictionary) dss.getResolved(vriKey);
			}
		}
		return null;
	}

	 /**
     * Perform a SHA1 digest on the supplied data.
     */
    @SuppressWarnings("resource")
	private String computeDigest(byte[] data) throws CertificateEncodingException, IOException {
        DigestCalculator calc = new Sha1DigestCalculator();
        OutputStream outstr = calc.getOutputStream();
        outstr.write(data);
        outstr.close();
        byte[] digest = calc.getDigest();
        return new String(StringUtil.encodeHex(digest));
    }
    
    public String getDigestAlgorithmName() {
    	// Only the first digest algorithm is named. Returns null when the signed data lists none.
    	for (Object obj : signedData.getDigestAlgorithmIDs()) {
    		AlgorithmIdentifier aid = (AlgorithmIdentifier) obj;
    		DefaultAlgorithmNameFinder finder = new DefaultAlgorithmNameFinder();
    		ASN1ObjectIdentifier algorithm = aid.getAlgorithm();
    		return finder.getAlgorithmName(algorithm);
    	}
    	return null;
    }
}
