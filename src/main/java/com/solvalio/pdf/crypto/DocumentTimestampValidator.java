/*
 * Validates a PDF document timestamp. The constructor parses the signature bytes as a timestamp
 * token, records the byte ranges it covers, and derives the key for its VRI entry. verify() must
 * run first: it picks the signer, checks the signer's chain and the timestamp certificate, and
 * prepares a Signature and, when needed, a MessageDigest. update() then feeds document buffers
 * into them, limited to the covered ranges. verifySignature() compares digests, verifies the
 * signature and clears the per-run state. Every step writes to and returns the same
 * SignatureValidity.
 */
package com.solvalio.pdf.crypto;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;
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
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.Attributes;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TSPValidationException;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.util.Store;

public class DocumentTimestampValidator implements SignatureValidator {
	/**
	 * Created in verify() only when the CMS holds embedded content or a messageDigest attribute;
	 * while null, update() feeds bytes straight into signature instead.
	 */
	private MessageDigest digest;
	/**
	 * Built in verify() from the signer's algorithm names; e.g. digest name "SHA256" and
	 * encryption name "RSA" give "SHA256withRSA".
	 */
	private Signature signature;
	//for grouping ranges of signature content
	private Vector<SignatureEntry> contentRanges;
	/**
	 * Largest end offset among the covered ranges; any buffer reaching past it flags appended
	 * content.
	 */
	private int contentEnd = 0;
	private byte[] signedContent;
	/**
	 * Octets of the messageDigest signed attribute; here it only decides whether digest is
	 * created.
	 */
	private byte[] messageDigestValue;
	private SignatureValidity validity = new SignatureValidity();
	private TimeStampToken timeStampToken;
	private PdfDictionary documentDictionary;
	/**
	 * Key looked up under the document's VRI dictionary; it stays null if computing it failed in
	 * the constructor.
	 */
	private String vriKey;
	/**
	 * Cached first signer; set by verify() and cleared by verifySignature(), so each
	 * verifySignature() call needs a fresh verify() before it.
	 */
	private org.bouncycastle.cms.SignerInformation signerInfo;

	/**
	 * patchSignature is the encoded CMS timestamp and sc lists the document byte ranges it covers;
	 * parse failures are rethrown as PDFException.
	 */
	public DocumentTimestampValidator(byte[] patchSignature, Vector<SignatureEntry> sc, PdfDictionary docDict) throws PDFException {
		//compute VRI dictionary key
		try {
			// The key is derived from the whole signature blob, not from the document bytes.
			vriKey = computeDocumentDigest(patchSignature);
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			documentDictionary = docDict;
			
			// Decode the bytes of the Content.
			timeStampToken = new org.bouncycastle.tsp.TimeStampToken(new org.bouncycastle.cms.CMSSignedData(patchSignature));
			// The range vector is kept as given, not copied, and update() reads it on every call.
			contentRanges = sc;
			//Save the end offset to make sure someone hasn't appended a new revision
			for(int i = 0; i < contentRanges.size(); i++) {
				SignatureEntry entry = contentRanges.get(i);
				// E.g. ranges ending at 1000 and 9000 leave contentEnd at 9000.
				contentEnd = Math.max(contentEnd, entry.getEnd());
			}
		} catch (CMSException e) {
			LicenseValidator.logThrowable(e);
			throw new PDFException("Error reading Signature: " + e.getMessage());
		} catch (TSPException e) {
			LicenseValidator.logThrowable(e);
			throw new PDFException("Error reading Timestamp: " + e.getMessage());
		} catch (IOException e) {
			LicenseValidator.logThrowable(e);
			throw new PDFException("Error reading Timestamp: " + e.getMessage());
		}
	}
	
	@Override
	public SignatureValidity getValidity() {
		return validity;
	}

	/**
	 * Update the content needed for the Timestamp signatures by passing
	 * buffers of the document.
	 * @param b buffer
	 * @param off offset
	 * @param len length
	 */
	@Override
	public SignatureValidity update(byte[] b, int off, int len) {
		try {
			//we might be checking only parts of the b array if the content for
			//signing isn't contiguous
			for(int i = 0; i < contentRanges.size(); i++) {
				// Clips each range to this buffer; e.g. off=4096, len=4096 and a range 5000–9000
				// give start 5000, length 3192, read from b at index 904.
				SignatureEntry se = getOverlap(off, len, contentRanges.get(i));
				if(se != null) {
					// If verify() failed before creating either object, the NullPointerException
					// is caught below and the hash is marked invalid.
					if (digest != null)
						digest.update(b, se.getStart() - off, se.getLength());
					else
						signature.update(b, se.getStart() - off, se.getLength());
				}
			}
			
			//check for appended file
			if (off + len > contentEnd)
				validity.setContentAppended(true);
		} catch (SignatureException e) {
			// Any hashing failure marks the hash invalid but still returns the validity, so the
			// caller can keep streaming.
			validity.setValidSignatureHash(false);
			validity.setException(e, "Error Calculating Signature Hash.");
		} catch (Throwable e) {
			validity.setValidSignatureHash(false);
			validity.setException(e, "Error Calculating Signature Hash.");
		}
		

		return validity;
	}
	
	/**
	 * Both bounds are inclusive, so a range only touching the window yields a zero-length entry;
	 * e.g. off=0, len=100 and a range starting at 100 give length 0, which adds no bytes.
	 */
	private SignatureEntry getOverlap(int off, int len, SignatureEntry se) {
		int end = off + len;
		if(se.getStart() <= end && se.getEnd() >= off) {
			int start = Math.max(off, se.getStart());
			end = Math.min(end, se.getEnd());
			return new SignatureEntry(start, end - start);
		} else
			return null;
	}

	@Override
	public SignatureValidity verifySignature() {
		try {
			// With signed attributes, the document hash must match the token's message imprint,
			// and the signature covers the encoded attributes rather than the content.
			byte encodedSignedAttributes[] = signerInfo.getEncodedSignedAttributes();
			if(encodedSignedAttributes != null) {
				signature.update(encodedSignedAttributes);
				// digest.digest() finishes and resets the digest, so it is read only once here.
				boolean messageDigestValid = Arrays.equals(digest.digest(), timeStampToken.getTimeStampInfo().getMessageImprintDigest());
				boolean validSignature = signature.verify(signerInfo.getSignature());
				
				// The permutation search runs only when the imprint already matches, so a wrong
				// document hash never triggers it.
				if(!validSignature && messageDigestValid) {
					LicenseValidator.debugPrint("Verification failed, try reordering signed attributes.");
					validSignature = verifyWithReorderedAttributes();
				}
				// TS validity reflects only the imprint match; the hash flag also needs a verified
				// signature.
				validity.setTSValid(messageDigestValid);
				validity.setValidSignatureHash(messageDigestValid && validSignature);
			} else {
				//when the content is embedded, its digest is what was signed
				if(signedContent != null)
					signature.update(digest.digest());
				// Without signed attributes the signature is checked directly, over the content
				// digest when content is embedded.
				validity.setValidSignatureHash(signature.verify(signerInfo.getSignature()));
			}
		} catch (IOException e) {
			e.printStackTrace();
			validity.setValidSignatureObject(false);
			validity.setException(e, "Bad Signature Object. " + e.getMessage());
		} catch (SignatureException e) {
			e.printStackTrace();
			validity.setValidSignatureHash(false);
			validity.setException(e, "Error Calculating Signature Hash. " + e.getMessage());
		} catch (Throwable e) {
			e.printStackTrace();
			validity.setValidSignatureHash(false);
			validity.setException(e, "Error Calculating Signature Hash.  " + e.getMessage());
		} finally {
			//clean up
			signedContent = null;
			signerInfo = null;
			messageDigestValue = null;
			digest = null;
			signature = null;
		}
		return validity;
	}

	/**
	 * Tries every order of the signed attributes until one of them verifies.
	 * This is run only when the regular verification fails.
	 */
	private boolean verifyWithReorderedAttributes() throws IOException, SignatureException {
		Attribute signedAttributes[] = new Attribute[0];
		// The attributes come from hashtable values, whose order need not match the encoded order,
		// so every order is tried.
		Attribute reorderedAttributes[] = (Attribute[]) signerInfo.getSignedAttributes().toHashtable().values().toArray(signedAttributes);
		
		return permuteAndVerify(new Attribute[0], reorderedAttributes);
	}
	
	/**
	 * Recursively builds every order of toPrepend after the fixed prefix and verifies each full
	 * order; n attributes mean up to n! checks, e.g. 6 for 3. Signature.verify resets the object,
	 * so each check starts from a clean state.
	 */
	private boolean permuteAndVerify(Attribute prepend[], Attribute toPrepend[]) throws IOException, SignatureException {
		int len = toPrepend.length;
		if (len == 0) {
			ASN1EncodableVector atts = new ASN1EncodableVector();
			for (int i = 0; i < prepend.length; i++)
				atts.add(prepend[i]);

			// The attributes are encoded in exactly the order held in prepend.
			byte signedAttribs[] = new Attributes(atts).getEncoded();
			signature.update(signedAttribs, 0, signedAttribs.length);
			if (signature.verify(signerInfo.getSignature())) {
				return true;
			} else {
				return false;
			}
		} else {
			for (int i = 0; i < len; i++) {
				Attribute newPrepend[] = Arrays.copyOf(prepend, prepend.length + 1);
				newPrepend[newPrepend.length - 1] = toPrepend[i];
				// Drops element i by shifting; e.g. [A,B,C] with i=1 becomes [A,C].
				Attribute newPrependRemaining[] = Arrays.copyOf(toPrepend, toPrepend.length - 1);
				for (int j = i; j < toPrepend.length - 1; j++)
					newPrependRemaining[j] = toPrepend[j+1];
				
				if (permuteAndVerify(newPrepend, newPrependRemaining))
					return true;
			}
		}
		return false;
	}

	/**
	 * Only the first signer is used; later signers are ignored.
	 */
	protected SignerInformation getSignerInfo() {
		if (signerInfo == null) {
			Collection<?> it = getCmsSignedData().getSignerInfos().getSigners();
			for (Iterator<?> j = it.iterator(); j.hasNext();) {
				signerInfo = (SignerInformation) j.next();
				break;
			}
		}
		return signerInfo;
	}

	@Override
	public SignatureValidity verify() {
		try {
			// Marked tested before anything can fail, so callers see an attempted check even on
			// error.
			validity.setTested(true);
			validity.setDocumentTimestamp(true);

			if (getCmsSignedData().getSignedContent() != null)
				signedContent = (byte[]) getCmsSignedData().getSignedContent().getContent();
			
			Vector<CRL> timeStampCrls = null;
			signerInfo = getSignerInfo();
			
			if (signerInfo != null) {
				AttributeTable tbl = signerInfo.getSignedAttributes();
				if(tbl != null) {
					Attribute md = tbl.get(CMSAttributes.messageDigest);
					if (md == null)
						throw new PDFException("Invalid Signature.");
					// Takes the first attribute value and assumes it is an octet string; any other
					// type throws and is caught as a bad signature object.
					messageDigestValue = ((DEROctetString)md.getAttrValues().getObjectAt(0)).getOctets();
					
					//CMS Revocation values
					Attribute rev = tbl.get(new ASN1ObjectIdentifier("1.2.840.113583.1.1.8"));
					// The attribute under this OID is optional; when it is absent, timeStampCrls
					// stays null.
					timeStampCrls = parseCrls(rev);
				}
			} else
				throw new PDFException("No Signers in Signature.");
			
			// Set once a signer is found; later failures go into the other flags.
			validity.setValidTimestamp(true);

			// Certificates come from the VRI entry, else the document Certs array, else the CMS
			// data.
			Store certStore = getCertificateStore();
			// The signer certificate itself always comes from the CMS certificates, matched by
			// signer ID.
			X509Certificate signer = getSignerCertificate();
			
			//revocation info is looked up in the VRI dictionary first and,
			//if not found there, in the document dictionary.
			Store crlStore = getCrlStore();
			
			validateChain(signer, getSigningTime(), certStore, crlStore, timeStampCrls, validity);
			
			//only the digital signature and non repudiation key usages are checked here
			boolean[] keyUsage = signer.getKeyUsage();
			// Null means no key usage extension, so nothing is checked; index 0 is
			// digitalSignature and index 1 is nonRepudiation, and lacking both fails.
			if (keyUsage != null) {
				if (!keyUsage[0] && !keyUsage[1])
					validity.setValidKeyUsage(false);
			}
			
			// Exceptions thrown here fall to the Throwable catch and mark the signature object
			// invalid.
			validateTimestampCertificate(timeStampToken, timeStampCrls);
			
			String digestName = DigestNames.getDigestName(signerInfo.getDigestAlgOID());
			String enc = DigestNames.getEncryptionName(signerInfo.getEncryptionAlgOID());
			signature = Signature.getInstance(digestName + "with" + enc);
			signature.initVerify(signer.getPublicKey());
			
			// The digest algorithm follows the token's message imprint, not the signer's digest
			// algorithm.
			if (signedContent != null || messageDigestValue != null)
				digest = MessageDigest.getInstance(getDigestAlgorithmName());
		} catch (NoSuchAlgorithmException e) {
			validity.setValidSignatureObject(false);
			validity.setException(e, "Unable to verify signature algorithm.");
		} catch (InvalidKeyException e) {
			validity.setValidSignatureObject(false);
			validity.setException(e, "Invalid Signature Key.");
		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
			validity.setValidSignatureObject(false);
			validity.setException(e, "Error reading Signature.");
		}
		
		return validity;
	}
	
	public Date getSigningTime() {
		return timeStampToken.getTimeStampInfo().getGenTime();
	}
	
	private X509Certificate getSignerCertificate() {
		// Takes the first matching certificate; with no match, next() throws, which is not caught
		// here and reaches the caller's handler.
		Collection<?> signerCollection = getCmsSignedData().getCertificates().getMatches(signerInfo.getSID());
		Iterator<?> j = signerCollection.iterator();
		try {
			return new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) j.next());
		} catch (CertificateException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reads the first attribute value as a sequence of tagged objects; each tag-0 entry holds a
	 * sequence of CRLs, each re-encoded and parsed as X.509. Returns null when the attribute is
	 * absent or empty, or when no tag 0 is present, and a later tag-0 entry replaces CRLs from an
	 * earlier one.
	 */
	private Vector<CRL> parseCrls(Attribute timeStampCrl) throws CertificateException, CRLException, IOException {
		Vector<CRL> crls = null;
		if(timeStampCrl != null) {
			ASN1Set whatTheHell = timeStampCrl.getAttrValues();
			if(whatTheHell.size() > 0) {
				ASN1Sequence seq = (ASN1Sequence) whatTheHell.getObjectAt(0);
				for(int i = 0; i < seq.size(); i++) {
					ASN1TaggedObject obj = (ASN1TaggedObject) seq.getObjectAt(i);
					if (obj.getTagNo() == 0) {
						CertificateFactory cf = CertificateFactory.getInstance("X.509");
						
						crls = new Vector<CRL>();
						ASN1Sequence revocationInfoSequence = (ASN1Sequence) obj.getExplicitBaseObject().toASN1Primitive();
						for (int j = 0; j < revocationInfoSequence.size(); j++) {
							ASN1Object derObj = (ASN1Object) revocationInfoSequence.getObjectAt(j);
							crls.add(cf.generateCRL(new ByteArrayInputStream(derObj.getEncoded())));
						}
					} else
						if (obj.getTagNo() == 1) {

						} else {

						}
				}
			}
		}
		return crls;
	}
	
	/**
	 * Returns the first UTC time among the attribute values, unwrapping a sequence if present;
	 * values that fail to parse are skipped, and the result is null when none match.
	 */
	private Date getSigningTimeFromAttribute(Attribute signingTimeAttribute) {
		for(Enumeration<?> e = signingTimeAttribute.getAttrValues().getObjects(); e.hasMoreElements();) {
			Object timeObject = e.nextElement();
			try {
				if(timeObject instanceof DERSequence)
					timeObject = ((DERSequence)timeObject).getObjectAt(0);
				
				if(timeObject instanceof ASN1UTCTime)
					return ((ASN1UTCTime)timeObject).getDate();
				else if(timeObject instanceof DERUTCTime)
					return ((DERUTCTime)timeObject).getDate();
			} catch (ParseException e1) {

			}
		}
		
		return null;
	}
	
	/**
	 * builds the certificate chain that leads to the signing certificate
	 * and validates it, recording the outcome in the given validity
	 * @param signer the signing certificate
	 * @param certStore a list of available certificates
	 */
	private void validateChain(X509Certificate signer, Date signTime, Store certStore, Store crlStore, Vector<CRL> timeStampCrls, SignatureValidity validity) {
		// Chain building and validation failures of any kind mark the chain invalid and record the
		// exception in the given validity.
		try {
			Vector<X509Certificate> cp = CertificateChains.buildChain(signer, certStore);
			CertificateChains.validateChain(cp, signTime, crlStore, timeStampCrls, validity);
		} catch (CertificateException e) {
			validity.setValidCertificateChain(false);
			validity.setException(e, "Invalid Certificates.");
		} catch (PDFException e) {
			validity.setValidCertificateChain(false);
			validity.setException(e, "Error Verifying Certificate Chain.");
		} catch (Throwable e) {
			validity.setValidCertificateChain(false);
			validity.setException(e, "Error Verifying Certificate Chain.");
		}
	}
	
	/**
	 * validate the timestamp token with the certificate whose serial number matches
	 * the token's signer, then check that certificate's chain for validity
	 */
	private void validateTimestampCertificate(TimeStampToken timeStampToken, Vector<CRL> timeStampCrls) throws Exception {
		// Certificates are matched by serial number alone, and each one that matches is validated.
		BigInteger serialNumber = timeStampToken.getSID().getSerialNumber();
		Store certStore = timeStampToken.getCertificates();
		// A null selector makes the store return all of its certificates.
		Collection<?> signerCollection = certStore.getMatches(null);
		for (Iterator<?> j = signerCollection.iterator(); j.hasNext();) {
			X509Certificate signer = new JcaX509CertificateConverter().getCertificate(( X509CertificateHolder )j.next() );
			if(signer.getSerialNumber().equals(serialNumber)) {
				SignerInformationVerifier verifier = new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(signer);
				
				try {
					timeStampToken.validate(verifier);
					validity.setTSValidCertificate(true);
				} catch (TSPValidationException e) {
					validity.setTSValidCertificate(false);
				}
				
				// A separate validity keeps the timestamp chain results from overwriting the
				// document's flags; only the trusted-chain result is copied.
				SignatureValidity sv = new SignatureValidity();
				validateChain(signer, timeStampToken.getTimeStampInfo().getGenTime(), certStore, timeStampToken.getCRLs(), timeStampCrls, sv);
				validity.setTSTrustedChain(sv.isTrustedChain());
			}
		}
	}
	
	@Override
	public Certificate[] getCertificateChain() {
		// getSignerInfo() may set signerInfo, so the previous value is put back afterwards.
		SignerInformation previousSignerInfo = signerInfo;
		try {
			Store certStore = getCertificateStore();
			signerInfo = getSignerInfo();
			Vector<X509Certificate> chain = CertificateChains.buildChain(getSignerCertificate(), certStore);
			X509Certificate x[] = new X509Certificate[chain.size()];
			chain.toArray(x);
			return x;
		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
			return null;
		} finally {
			// Restoring signerInfo keeps any state left by verify() for verifySignature().
			signerInfo = previousSignerInfo;
		}
	}

	/**
	 * Empty arrays are skipped and lookup exceptions are printed, so any problem falls back to the
	 * CMS certificates.
	 */
	public Store getCertificateStore() {
		try {
			PdfDictionary vriDictionary = getVriDictionary();
			if (vriDictionary != null) {
				PdfObject obj = vriDictionary.getResolved("Cert");
				if (obj instanceof PdfArray) {
					if (((PdfArray)obj).size() > 0) {
						return buildCertificateStore((PdfArray)obj);
					}
				}
			}
			
			//try the documents certs collection...
			if (documentDictionary != null) {
				// A Certs value that is not an array throws on the cast and falls back through the
				// catch.
				PdfArray certsArray = (PdfArray) documentDictionary.getResolved("Certs");
				if (certsArray instanceof PdfArray)
					if (certsArray.size() > 0)
						return buildCertificateStore(certsArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return getCmsSignedData().getCertificates();
	}
	
	/**
	 * Same lookup order as getCertificateStore, using the CRL and CRLs keys.
	 */
	private Store getCrlStore() {
		try {
			PdfDictionary vriDictionary = getVriDictionary();
			if (vriDictionary != null) {
				PdfObject obj = vriDictionary.getResolved("CRL");
				if (obj instanceof PdfArray) {
					if (((PdfArray)obj).size() > 0) {
						return buildCrlStore((PdfArray)obj);
					}
				}
			}
			
			//try the documents CRLs collection...
			if (documentDictionary != null) {
				PdfArray certsArray = (PdfArray) documentDictionary.getResolved("CRLs");
				if (certsArray instanceof PdfArray)
					if (certsArray.size() > 0)
						return buildCrlStore(certsArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return getCmsSignedData().getCRLs();
	}

	/**
	 * Entries that are not streams are skipped; each stream's decoded data is parsed as one
	 * encoded certificate.
	 */
	private Store buildCertificateStore(PdfArray array) throws PDFException, CertificateException, IOException {
		List<X509CertificateHolder> certs = new ArrayList<X509CertificateHolder>();
		for (int i = 0; i < array.size(); i++) {
			PdfObject obj = array.getResolved(i);
			if (obj instanceof PdfStream)
				certs.add(new X509CertificateHolder(((PdfStream)obj).getDecodedData()));
		}
		return new CollectionStore(certs);
	}
	
	private Store buildCrlStore(PdfArray array) throws PDFException, CertificateException, IOException {
		List<X509CRLHolder> crls = new ArrayList<X509CRLHolder>();
		for (int i = 0; i < array.size(); i++) {
			PdfObject obj = array.getResolved(i);
			if (obj instanceof PdfStream)
				crls.add(new X509CRLHolder(((PdfStream)obj).getDecodedData()));
		}
		return new CollectionStore(crls);
	}
	
	/**
	 * Returns the VRI entry stored under vriKey, or null when the document has no VRI dictionary.
	 */
	private PdfDictionary getVriDictionary() throws PDFException, CertificateEncodingException, IOException {
		if (documentDictionary != null) {
			PdfDictionary vridict = (PdfDictionary) documentDictionary.getResolved("VRI");
			if (vridict != null) {
				return (PdfDictionary) vridict.getResolved(vriKey);
			}
		}
		return null;
	}
	
	/**
	 * The stream must be closed before getDigest() so that all written bytes are counted.
	 */
	private String computeDocumentDigest(byte patchSignature[]) throws CertificateEncodingException, IOException {
		DigestCalculator dc = new Sha1DigestCalculator();
		
		OutputStream os = dc.getOutputStream();
		os.write(patchSignature);
		os.close();
		
		byte[] digest = dc.getDigest();
		byte hex[] = StringUtil.encode(digest);
		return new String(hex);
	}
	
	public String getDigestAlgorithmName() {
		ASN1ObjectIdentifier oid = timeStampToken.getTimeStampInfo().getMessageImprintAlgOID();
		// Maps the imprint OID to a name usable with MessageDigest.getInstance.
		return new DefaultAlgorithmNameFinder().getAlgorithmName(oid);
	}
	
	private CMSSignedData getCmsSignedData() {
		// The token is converted again on every call, and callers here call this several times.
		return timeStampToken.toCMSSignedData();
	}
}
