/*
 * Models a PDF signature form field: it reads the signature value dictionary (V) and the Lock
 * dictionary from the field dictionary, picks a verifier from the SubFilter, and exposes the
 * signer details and validity the verifier reports. updateChildDict must run before most getters
 * return data, because it fills the cached fields and then calls parseSignature. parseSignature
 * needs subFilterName and byteRanges to be set already. applySignature, removeSignature and
 * setLock change the field dictionary and these cached fields together, and writeContent writes
 * the cached values back out as a /V dictionary. embedValidationInfo adds the signer's certificate
 * chain and any OCSP responses to the document's DSS dictionary.
 */
package com.solvalio.pdf.form.field;

import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.crypto.AbstractSignatureVerifier;
import com.solvalio.pdf.crypto.CadesSignatureValidator;
import com.solvalio.pdf.crypto.CryptoSetup;
import com.solvalio.pdf.crypto.DigestNames;
import com.solvalio.pdf.crypto.GenericSignatureCheck;
import com.solvalio.pdf.crypto.InvalidSignatureValidity;
import com.solvalio.pdf.crypto.Pkcs7Verifier;
import com.solvalio.pdf.crypto.SignatureValidator;
import com.solvalio.pdf.crypto.SignatureEntry;
import com.solvalio.pdf.crypto.DocumentTimestampValidator;
import com.solvalio.pdf.crypto.UnavailableSignatureValidator;
import com.solvalio.pdf.crypto.X509RsaVerifier;
import com.solvalio.pdf.form.ButtonField;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.OCSPResp;

/**
 * Represents an signature field on a PDF form.
 * 
 * @see FormField
 */
public class SignatureWidget extends FormField implements ButtonField {

	/**
	 * Filter and SubFilter names read from this field's own V dictionary; they stay null when V
	 * lacks them, and the public getters then fall back to the parent field.
	 */
	private String filterName;
	private String subFilterName;

	/**
	 * Offset/length pairs parsed from /ByteRange; for example, [0 840 960 240] becomes (0,840) and
	 * (960,240).
	 */
	private Vector<SignatureEntry> byteRanges;

	/** The signature itself. */
	private PdfString contents;

	/** Sign date */
	private Date signDate;

	/**
	 * The location of the signer at the time of signing.
	 */
	private String location;

	/**
	 * Taken from the V dictionary's Name entry; getSignerDisplayName prefers the certificate's
	 * common name over it.
	 */
	private String signerName;

	private String reason;

	private String contactInfo;

	/**
	 * Set by updateChildDict when any Reference entry has TransformMethod DocMDP; reset to false
	 * by removeSignature.
	 */
	private boolean certified;

	/**
	 * Cache filled lazily by getCommonName from the first certificate in the chain; it stays null
	 * when no name was found, so the lookup is tried again on later calls.
	 */
	private String commonName;

	/**
	 * Lock settings mirror the field's /Lock dictionary; lockFields is only filled when the action
	 * is not "All".
	 */
	private String lockAction;
	private Vector<String> lockFields;
	private Integer lockPermissions;

	/**
	 * Verifier chosen by parseSignature; it stays null while there are no signature contents, and
	 * isSigned and getValidity depend on it.
	 */
	private SignatureValidator signatureInfo;
	

	public final static String SIG_TYPE = "Sig"; //$NON-NLS-1$
	public final static String SIGNATURE_TYPE = "Signature"; //$NON-NLS-1$

	public final static String FILTER_KEY = "filter"; //$NON-NLS-1$
	public final static String SUB_FILTER_KEY = "subFilter"; //$NON-NLS-1$
	public final static String SIGN_NAME_KEY = "signName"; //$NON-NLS-1$
	public final static String SIGN_DATE_KEY = "signDate"; //$NON-NLS-1$
	public final static String SIGN_LOCATION_KEY = "signLocation"; //$NON-NLS-1$
	public final static String SIGN_REASON_KEY = "signReason"; //$NON-NLS-1$
	public final static String CERT_KEY = "cert"; //$NON-NLS-1$
	public final static String CONTENTS_KEY = "contents"; //$NON-NLS-1$

	/**
	 * SubFilter values that parseSignature compares against to choose a verifier; any other value
	 * gets a GenericSignatureCheck.
	 */
	public final static String ADBE_PKCS7_DETACHED = "adbe.pkcs7.detached"; //$NON-NLS-1$
	public final static String ADBE_PKCS7_SHA1 = "adbe.pkcs7.sha1"; //$NON-NLS-1$
	public final static String ADBE_X509_RSA_SHA1 = "adbe.x509.rsa_sha1"; //$NON-NLS-1$
	public final static String ETSI_CADES_DETACHED = "ETSI.CAdES.detached"; //$NON-NLS-1$
	public final static String ETSI_RFC3161 = "ETSI.RFC3161"; //$NON-NLS-1$

	static {
		// Runs once when the class loads, before any verifier in this class can be constructed.
		CryptoSetup.init();
	}

	/**
	 * SignatureWidget based on a PdfDictionary
	 * 
	 * @param af
	 *            - parent AcroForm
	 * @param parent
	 *            - parent form field
	 * @param dict
	 *            - the field dictionary
	 * @param resLoader
	 * @param oNum
	 *            - dictionary object number
	 * @param gNum
	 *            - dictionary generation number
	 * @throws PDFException
	 */
	protected SignatureWidget(AcroForm af, FormField parent, PdfDictionary dict, PageResources resLoader, int oNum,
			int gNum, NamedDestinations destinations) throws PDFException {
		// Hands the dictionary to FormField; signature data is loaded later through
		// updateChildDict, not here.
		super(af, parent, dict, resLoader, oNum, gNum, destinations);
	}

	/**
	 * Create a signature widget. When no dictionary is given, a new signature
	 * field dictionary is built with the given name and coordinates.
	 */
	public static SignatureWidget create(AcroForm af, FormField parent, PdfDictionary dict, String name,
			Rectangle2D rect, double pageHeight, int rotation) throws PDFException {

		// Builds a minimal signature widget dictionary only when the caller passes none; a passed
		// dictionary is used unchanged and name, rect and rotation are then ignored.
		if (dict == null) {
			dict = new PdfDictionary();
			dict.putEntry("T", new PdfString(name)); //$NON-NLS-1$
			dict.putEntry("FT", new PdfName(SIG_TYPE)); //$NON-NLS-1$
			dict.putEntry("Subtype", new PdfName("Widget")); //$NON-NLS-1$ //$NON-NLS-2$
			dict.putEntry("Type", new PdfName("Annot")); //$NON-NLS-1$ //$NON-NLS-2$
			// An all-zero rectangle is written as is; any other rectangle is flipped against
			// pageHeight into PDF coordinates.
			if (rect.getX() == 0d && rect.getY() == 0d && rect.getWidth() == 0d && rect.getHeight() == 0d) {
				dict.putEntry("Rect", PdfConversions.rectangleToPdfArray(rect)); //$NON-NLS-1$
			} else {
				dict.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(rect, pageHeight)); //$NON-NLS-1$
				// Only a rotation that is not a multiple of 360 is recorded in /MK /R; 90 writes R
				// 90, while 0, 360 and -360 write nothing.
				if (rotation % 360 != 0) {
					PdfDictionary mk = new PdfDictionary();
					mk.putEntry("R", new PdfNumber2(rotation)); //$NON-NLS-1$
					dict.putEntry("MK", mk); //$NON-NLS-1$
				}
			}
			// Annotation flag 4 is the Print flag in the PDF annotation flags; the DA string uses
			// Helvetica with font size 0, which PDF treats as auto size.
			dict.putEntry("F", new PdfNumber2(4)); //$NON-NLS-1$
			dict.putEntry("DA", new PdfString("/Helvetica 0 Tf 0 g")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Object and generation numbers of 0 and no resource loader mark the field as newly
		// created rather than read from a file.
		return new SignatureWidget(af, parent, dict, null, 0, 0, af.getResourceLoader());
	}

	@Override
	public String getFieldType() {
		return SIG_TYPE;
	}

	/**
	 * Return the name of the signature handler from the Filter entry, taken
	 * from the parent field when this field has none.
	 * 
	 * @return null if there is no filter specified.
	 */
	public String getFilter() {
		if (filterName != null)
			return filterName;
		// Walks up the chain of parents recursively while each parent is a SignatureWidget, and
		// stops at the first one that has a filter.
		if (getParent() != null && getParent() instanceof SignatureWidget)
			return ((SignatureWidget) getParent()).getFilter();
		return null;
	}

	/**
	 * Return a string describing the format of the signature, taken from the
	 * parent field when this field has none.
	 * 
	 * @return null if there is no subfilter specified.
	 */
	public String getSubFilter() {
		if (subFilterName != null)
			return subFilterName;
		// Same inherited lookup as getFilter; parseSignature reads subFilterName directly and so
		// does not use this inheritance.
		if (getParent() != null && getParent() instanceof SignatureWidget)
			return ((SignatureWidget) getParent()).getSubFilter();
		return null;
	}

	/** return the Sign Date defined in the signature dictionary */
	@Override
	public Date getSignDate() {
		return signDate;
	}

	public PdfDictionary getSignatureValue(PdfDictionary dict) throws PDFException {
		// Casts whatever V resolves to, so a V that is not a dictionary raises a
		// ClassCastException; a missing V gives null.
		return (PdfDictionary) dict.getResolved("V"); //$NON-NLS-1$
	}

	/** return the location defined in the signature dictionary */
	@Override
	public String getLocation() {
		return location;
	}

	/** return the Contact Information defined in the signature dictionary */
	@Override
	public String getContactInfo() {
		return contactInfo;
	}

	/** return the signer name specified in the signature dictionary */
	@Override
	public String getSignerName() {
		return signerName;
	}

	/** return the reason specified in the signature dictionary */
	@Override
	public String getReason() {
		return reason;
	}

	/**
	 * Returns true if the signature value has a DocMDP transform reference,
	 * meaning the signature was applied in certification mode.
	 */
	@Override
	public boolean isCertified() {
		return certified;
	}

	/**
	 * Return the name reported by the signature handler, or null when none is
	 * available.
	 */
	public String getSignerSubjectName() {
		// Returns whatever getDigestAlgorithmName reports for the two verifier types that provide
		// it; any other validator, or none, gives null.
		SignatureValidator si = getSignatureInfo();
		if (si instanceof AbstractSignatureVerifier)
			return ((AbstractSignatureVerifier) si).getDigestAlgorithmName();
		else if (si instanceof DocumentTimestampValidator)
			return ((DocumentTimestampValidator) si).getDigestAlgorithmName();
		else
			return null;
	}

	@Override
	protected void writeContent(ContentWriter cw) throws PDFException, IOException {
		// Emits an inline /V dictionary built from the cached fields rather than copying the
		// stored one; optional entries are skipped when their values are null.
		if (dict != null) {
			cw.write("/V <<"); //$NON-NLS-1$
			cw.write("\n/Type /" + SIG_TYPE); //$NON-NLS-1$
			if (getSignDate() != null) {
				PdfString str = PdfConversions.toPdfDate(getSignDate());
				cw.write("\n/M (" + str.getValue() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (getFilter() != null) {
				cw.write("\n/Filter /" + getFilter()); //$NON-NLS-1$
			}
			if (getSubFilter() != null) {
				cw.write("\n/SubFilter /" + getSubFilter()); //$NON-NLS-1$
			}
			if (getSignerName() != null) {
				cw.write("\n/Name (" + getSignerName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (getLocation() != null) {
				cw.write("\n/Location (" + getLocation() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (getReason() != null) {
				cw.write("\n/Reason (" + getReason() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// The certificate is taken from the field dictionary itself, not from V; a Cert that
			// is present but not a string stops the export with an exception.
			PdfObject obj = dict.getResolved("Cert"); //$NON-NLS-1$
			if (obj != null) {
				if (!(obj instanceof PdfString)) {
					throw new PDFException("Unable to export certificate chain."); //$NON-NLS-1$
				}
				cw.write("\n/Cert "); //$NON-NLS-1$
				cw.write(((PdfString) obj).toContentString(true));
			}
			if (contents != null) {
				cw.write("\n/Contents "); //$NON-NLS-1$
				cw.write(contents.toContentString(true));
			}

			// Only the first two byte-range pairs are written; with fewer than two pairs the
			// ByteRange entry is left out.
			if (byteRanges != null && byteRanges.size() >= 2) {
				SignatureEntry entry1 = byteRanges.get(0);
				SignatureEntry entry2 = byteRanges.get(1);
				cw.write("\n/ByteRange ["); //$NON-NLS-1$
				cw.write(entry1.getStart() + " " + entry1.getLength() + " " + entry2.getStart() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ entry2.getLength() + "]"); //$NON-NLS-1$
			}
			cw.write("\n>>\n");//$NON-NLS-1$ 
		}
	}

	@Override
	protected void setJsOption(Attributes2 a2, boolean selected) {
		// nothing to do
	}

	@Override
	protected void appendValueXml(StringBuffer sbuf, boolean inDTD) throws UnsupportedEncodingException {
		// nothing to do
	}

	@Override
	protected void setJsDict(Attributes2 a2) {
		// nothing to do
	}

	@Override
	protected void loadFieldProps(Attributes2 fieldAttributes) throws PDFException {
		// nothing to do
	}

	public static byte[] hexToBytes(String p_String) {
		// Takes two hex characters per byte; with an odd length the last character is ignored, so
		// "0aFF7" yields two bytes, 0x0A and (byte) 0xFF, which is -1.
		int length = p_String.length() / 2;
		byte[] byteArray = new byte[length];
		for (int i = 0; i < length; i++) {
			int high = Character.digit(p_String.charAt(i * 2), 16);
			int low = Character.digit(p_String.charAt(i * 2 + 1), 16);
			// The high nibble is shifted into bits 4 to 7 and ORed with the low nibble; for
			// 'F','F' that is 15<<4 | 15 = 255.
			int value = (high << 4) | low;

			byteArray[i] = (byte) value;
		}

		return byteArray;
	}

	@Override
	protected boolean hasValue() {
		// Delegates to StringUtil.isNullOrEmpty on the signature contents.
		return StringUtil.isNullOrEmpty(contents);
	}

	@Override
	protected String describeType() {
		// Joins the signer display name and the sign date, with a single space before the date;
		// either part is omitted when missing, so an unsigned field gives "".
		return (StringUtil.isNullOrEmpty((Object) getSignerDisplayName()) ? "" : getSignerDisplayName())
				+ (getSignDate() == null ? "" : " " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG).format(getSignDate()));
	}

	/**
	 * Return the byte ranges that are protected by this signature.
	 */
	public Vector<SignatureEntry> getByteRanges() {
		return byteRanges;
	}

	/** Return the Lock action from the Signature's Lock dictionary. */
	public String getLockAction() {
		return lockAction;
	}

	public Vector<String> getLockFields() {
		// Returns a fresh empty vector instead of null, so callers can iterate without a null
		// check; a non-null list is returned directly, not copied.
		return lockFields == null ? new Vector<String>() : lockFields;
	}

	/** Return the lock Permissions from the Signature's Lock dictionary. */
	public Integer getLockPermissions() {
		return lockPermissions;
	}

	/**
	 * The cached lock fields are updated first, then the /Lock dictionary is made to match; a null
	 * action removes /Lock completely.
	 */
	public void setLock(String action, Vector<String> fields, Integer lockPerms) {
		lockAction = action;
		lockFields = fields;
		lockPermissions = lockPerms;

		if (lockAction == null) {
			dict.removeIgnoreCase("Lock"); //$NON-NLS-1$
		} else {
			try {
				// An existing Lock dictionary is edited in place; a new one is added as an
				// indirect object.
				PdfDictionary lockDict = (PdfDictionary) dict.getResolved("Lock"); //$NON-NLS-1$
				if (lockDict == null) {
					lockDict = new PdfDictionary();
					dict.addIndirect("Lock", lockDict); //$NON-NLS-1$
				}

				lockDict.putEntry("Action", new PdfName(lockAction)); //$NON-NLS-1$
				// For any action other than "All", lockFields must be non-null because it is
				// iterated here; "All" removes any Fields entry instead.
				if (!StringUtil.isEqual(lockAction, "All")) { //$NON-NLS-1$
					PdfArray lock = new PdfArray();
					for (int k = 0; k < lockFields.size(); ++k) {
						lock.add(new PdfString(lockFields.get(k).toString()));
					}
					lockDict.putEntry("Fields", lock); //$NON-NLS-1$
				} else {
					lockDict.removeExact("Fields"); //$NON-NLS-1$
				}

				if (lockPermissions == null) {
					lockDict.removeIgnoreCase("P"); //$NON-NLS-1$
				} else {
					lockDict.putEntry("P", new PdfNumber2(lockPermissions.intValue())); //$NON-NLS-1$
				}
			} catch (Exception x) {
				// Errors while writing the Lock dictionary are only logged; the cached lock values
				// have already changed by then.
				LicenseValidator.logThrowable(x);
			}
		}
	}
	
	/**
	 * Reads the lock settings and the signature value dictionary from the given
	 * field dictionary.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void updateChildDict(FormField formField, PdfDictionary updatedDict) throws PDFException {
		if (updatedDict != null) {
			// Lock values are read before the signature value, so they are loaded even if V later
			// turns out to be unreadable.
			if (updatedDict.getResolved("Lock") instanceof PdfDictionary) { //$NON-NLS-1$
				PdfDictionary lockDict = (PdfDictionary) updatedDict.getResolved("Lock"); //$NON-NLS-1$
				// The action is taken from the resolved object's toString, and P is kept only when
				// it is a number.
				lockAction = lockDict.getResolved("Action").toString(); //$NON-NLS-1$
				PdfObject lockPerm = lockDict.getResolved("P"); //$NON-NLS-1$
				if (lockPerm instanceof PdfNumber2)
					lockPermissions = ((PdfNumber2) lockPerm).getIntValue();

				if (lockAction != null && !StringUtil.isEqual(lockAction, "All")) { //$NON-NLS-1$
					lockFields = new Vector<String>();
					// Array entries that are not strings are skipped silently.
					if (lockDict.getResolved("Fields") instanceof PdfArray) { //$NON-NLS-1$
						PdfArray lockField = (PdfArray) lockDict.getResolved("Fields"); //$NON-NLS-1$
						for (int i = 0; i < lockField.size(); ++i) {
							if (lockField.get(i) instanceof PdfString) {
								lockFields.add(((PdfString) lockField.get(i)).getValue());
							}
						}
					}
				}
			}

			PdfDictionary sv = null;

			try {
				// A V that cannot be dereferenced is logged and treated like an absent V, so the
				// field loads as unsigned.
				if (updatedDict.getDereferenced("V") instanceof PdfDictionary) { //$NON-NLS-1$
					sv = (PdfDictionary) updatedDict.getDereferenced("V"); //$NON-NLS-1$
				}
			} catch (PDFException x) {
				LicenseValidator.logThrowable(new RuntimeException("Invalid Signature Value dictionary in Signature Field", x)); //$NON-NLS-1$
			}

			if (sv != null) {
				try {
					PdfName filter = sv.getAs("Filter", PdfName.class); //$NON-NLS-1$
					if (filter != null)
						filterName = filter.getName();

					PdfName subFilter = sv.getAs("SubFilter", PdfName.class); //$NON-NLS-1$
					if (subFilter != null)
						subFilterName = subFilter.getName();

					// Byte ranges must be parsed before parseSignature, because the verifiers are
					// built from them.
					PdfArray byteRangeArray = sv.getAs("ByteRange", PdfArray.class); //$NON-NLS-1$
					Vector<SignatureEntry> entries = new Vector<SignatureEntry>();
					if (byteRangeArray != null) {
						// Reads the array two entries at a time as (offset, length) pairs.
						for (int i = 0; i < byteRangeArray.size(); i += 2) {
							PdfNumber2 offsetNum = byteRangeArray.getAs(i, PdfNumber2.class);
							PdfNumber2 lengthNum = byteRangeArray.getAs(i + 1, PdfNumber2.class);
							entries.add(new SignatureEntry(offsetNum.getIntValue(), lengthNum.getIntValue()));
						}
					}
					byteRanges = entries;
				} catch (InvalidPdfObjectException x) {
					LicenseValidator.logThrowable(x);
					signatureInfo = new InvalidSignatureValidity(x);
					return;
				}
				parseSignature(sv);

				PdfString dt = (PdfString) sv.getResolved("M"); //$NON-NLS-1$
				// For RFC 3161 document timestamps the signing time comes from the validator;
				// otherwise it comes from the M string, if there is one.
				if (signatureInfo instanceof DocumentTimestampValidator) {
					// A timestamp signature carries its own signing time, so
					// use that instead of the M entry.
					signDate = ((DocumentTimestampValidator) signatureInfo).getSigningTime();
				} else if (dt != null) {
					signDate = PdfConversions.parsePdfDate(dt.getValue());
				}
				location = sv.getText("Location"); //$NON-NLS-1$
				reason = sv.getText("Reason"); //$NON-NLS-1$
				signerName = sv.getText("Name"); //$NON-NLS-1$
				contactInfo = sv.getText("ContactInfo"); //$NON-NLS-1$
				// Cleared before scanning so that reloading a dictionary without a DocMDP
				// reference does not keep an earlier true.
				certified = false;

				PdfArray references = (PdfArray) sv.getResolved("Reference"); //$NON-NLS-1$

				if (references != null) {
					for (int i = 0; i < references.size(); i++) {
						// Each Reference entry is cast to a dictionary; a null entry is skipped,
						// and the scan stops at the first DocMDP transform.
						PdfDictionary reference = (PdfDictionary) references.get(i);
						if (reference != null) {
							PdfObject transformMethod = reference.getResolved("TransformMethod"); //$NON-NLS-1$
							if (transformMethod != null && transformMethod.isNameEqual("DocMDP")) { //$NON-NLS-1$
								certified = true;
								break;
							}
						}
					}
				}
			}
		}
	}

	private String getCommonName() throws PDFException {
		// Only the first (signer) certificate is examined, and only when it is X.509.
		if (commonName == null && signatureInfo != null) {

			Certificate[] certs = signatureInfo.getCertificateChain();
			if (certs != null && certs.length > 0 && certs[0] instanceof X509Certificate) {
				X509Certificate cert = (X509Certificate) certs[0];
				try {
					JcaX509CertificateHolder subjectHolder = new JcaX509CertificateHolder(cert);
					X500Name subjectX500Name = subjectHolder.getSubject();

					// Subject attributes are tried in order CN, then OU, then O, and the first
					// value found wins; a subject "O=Example Org, OU=Sales" with no CN gives
					// "Sales".
					ASN1ObjectIdentifier[] commonNameRDNs = new ASN1ObjectIdentifier[] { BCStyle.CN, BCStyle.OU, BCStyle.O };

					for (int i = 0; i < commonNameRDNs.length; i++) {
						RDN[] rdns = subjectX500Name.getRDNs(commonNameRDNs[i]);

						if (rdns != null && rdns.length > 0) {
							RDN firstRDN = rdns[0];
							commonName = firstRDN.getFirst().getValue().toString();
							break;
						}
					}

				} catch (CertificateEncodingException e) {
					// An encoding failure is printed and leaves the name null, so
					// getSignerDisplayName falls back to the dictionary name.
					e.printStackTrace();
				}
			}
		}

		return commonName;
	}

	/**
	 * Common name from the signer's certificate or the signer's name from the
	 * field's signing dictionary. This method does not throw exceptions.
	 */
	public String getSignerDisplayName() {
		// Falls back to the V dictionary's Name entry when no certificate name is found or the
		// lookup throws; the result can still be null.
		String name = null;

		try {
			name = getCommonName();
		} catch (PDFException x) {
			x.printStackTrace();
		}

		// If we fail to find a common name in a cert, try the name from the
		// signature dictionary.
		if (name == null) {
			name = getSignerName();
		}

		return name;
	}

	private void parseSignature(PdfDictionary sv) throws PDFException {
		try {
			// A Contents entry of the wrong type marks the signature invalid; contents then keeps
			// its previous value.
			contents = sv.getAs("Contents", PdfString.class); //$NON-NLS-1$
		} catch (InvalidPdfObjectException x) {
			LicenseValidator.logThrowable(x);
			signatureInfo = new InvalidSignatureValidity(x);
		}
		if (contents != null) {
			// Dispatches on this field's own subFilterName; each branch passes the contents bytes
			// and byte ranges to a matching verifier.
			if (StringUtil.areEqual((Object) subFilterName, (Object) ADBE_PKCS7_DETACHED) || StringUtil.areEqual((Object) subFilterName, (Object) ADBE_PKCS7_SHA1)) {
				try {
					signatureInfo = new Pkcs7Verifier(contents.getBytes(), byteRanges, sv.getResolved("M"), getDocumentSecurityStore()); //$NON-NLS-1$
				} catch (Error e) {
					signatureInfo = new UnavailableSignatureValidator();
				} catch (Throwable x) {
					LicenseValidator.logThrowable(x);
					signatureInfo = new InvalidSignatureValidity(x);
				}

			} else if (StringUtil.areEqual((Object) subFilterName, (Object) ADBE_X509_RSA_SHA1)) {
				try {
					signatureInfo = new X509RsaVerifier(sv.getResolved("Cert"), sv.getResolved("M"), contents.getBytes(), byteRanges); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (Error e) {
					signatureInfo = new UnavailableSignatureValidator();
				} catch (Throwable x) {
					LicenseValidator.logThrowable(x);
					signatureInfo = new InvalidSignatureValidity(x);
				}
			} else if (StringUtil.areEqual((Object) subFilterName, (Object) ETSI_CADES_DETACHED)) {
				try {
					signatureInfo = new CadesSignatureValidator(contents.getBytes(), byteRanges, sv.getResolved("M"), getDocumentSecurityStore()); //$NON-NLS-1$
				} catch (Error e) {
					signatureInfo = new UnavailableSignatureValidator();
				} catch (Throwable x) {
					LicenseValidator.logThrowable(x);
					signatureInfo = new InvalidSignatureValidity(x);
				}
			} else if (StringUtil.areEqual((Object) subFilterName, (Object) ETSI_RFC3161)) {
				try {
					signatureInfo = new DocumentTimestampValidator(contents.getBytes(), byteRanges, getDocumentSecurityStore());
				} catch (Error e) {
					signatureInfo = new UnavailableSignatureValidator();
				} catch (Throwable x) {
					LicenseValidator.logThrowable(x);
					signatureInfo = new InvalidSignatureValidity(x);
				}
			} else {
				// An unrecognised or missing SubFilter still gives a non-null validator, so
				// isSigned is true whenever contents were read.
				signatureInfo = new GenericSignatureCheck(filterName, subFilterName);
			}
		}
	}

	private PdfDictionary getDocumentSecurityStore() {
		try {
			// Reads the catalog through the trailer's Root entry and returns its DSS dictionary;
			// the result is null when there is no DSS or when lookup fails, after logging.
			PdfDictionary docCatDict = (PdfDictionary) DocumentUtils.getParser((PDFDocumentBase) getForm().getDocument()).getTrailer()
					.getResolved("Root"); //$NON-NLS-1$
			return (PdfDictionary) docCatDict.getResolved("DSS"); //$NON-NLS-1$
		} catch (PDFException x) {
			LicenseValidator.logThrowable(x);
			return null;
		}
	}

	/**
	 * Removes the signature value from this field.
	 * 
	 * @throws PDFException
	 */
	@Override
	public void resetAll() throws PDFException {
		// The signature value is permanently removed.
		removeSignature();
	}

	@Override
	protected void applyCalcResult(Attributes2 a2, Attributes2 a22) throws PDFException {
		// nothing to do
	}

	@Override
	protected void applyFormatResult(Attributes2 a2, Attributes2 a22, String arg1) throws PDFException {
		// nothing to do
	}

	@Override
	protected void setJsString(Attributes2 a2, String arg1) {
		// nothing to do
	}

	@Override
	protected void refreshValue() throws PDFException {
		// nothing to be done
	}

	@Override
	public String getTypeName() {
		return SIGNATURE_TYPE;
	}

	/** @return the signatureInfo */
	public SignatureValidator getSignatureInfo() {
		return signatureInfo;
	}

	@Override
	public SignatureValidity getValidity() {
		if (signatureInfo != null) {
			return signatureInfo.getValidity();
		}
		return null;
	}

	@Override
	public boolean isSigned() {
		if (contents != null && signatureInfo != null) {
			return true;
		}

		return false;
	}

	/**
	 * dict must already hold the field dictionary and the field must have at least one widget,
	 * since the first widget's component is repainted here.
	 */
	public void applySignature(PdfReference vRef, PdfReference apRef) throws PDFException {
		dict.putEntry("V", vRef); //$NON-NLS-1$
		// parseSignature uses the subFilterName and byteRanges this field already holds; they are
		// not reread from the new value dictionary here.
		parseSignature((PdfDictionary) vRef.resolve());
		JComponent component = ((FieldWidget) getWidgets().get(0)).getComponent();
		if (component != null && component instanceof WidgetComponent)
			((WidgetComponent) component).recomputeAppearanceAndRepaint();

		// A null appearance reference removes the whole AP entry; otherwise only the normal (N)
		// appearance is set, and an AP dictionary is created if needed.
		if (apRef != null) {
			PdfDictionary apDict = (PdfDictionary) dict.getResolved("AP"); //$NON-NLS-1$
			if (apDict == null) {
				apDict = new PdfDictionary();
				dict.putEntry("AP", apDict); //$NON-NLS-1$
			}
			apDict.putEntry("N", apRef); //$NON-NLS-1$
		} else {
			dict.removeIgnoreCase("AP"); //$NON-NLS-1$
		}
	}

	@Override
	public boolean removeSignature() {
		// Does nothing and returns false unless the field is signed, meaning it has both contents
		// and a validator.
		if (contents != null && signatureInfo != null) {
			try {
				// Reads the stored V dictionary before it is removed below, so document-level
				// DocMDP permissions are cleared only for a certifying signature.
				if (hasDocMdpReference()) {
					((PDFDocumentBase) getForm().getDocument()).clearDocMDPPermissions();
				}
			} catch (PDFException x) {
				LicenseValidator.logThrowable(x);
			}

			// Filter, SubFilter, byte ranges and lock settings are kept here; only the signer
			// details and the verifier are dropped.
			contents = null;
			signatureInfo = null;
			signDate = null;
			location = null;
			signerName = null;
			reason = null;
			contactInfo = null;
			certified = false;

			if (dict != null) {
				dict.removeIgnoreCase("AP"); //$NON-NLS-1$
				dict.removeIgnoreCase("V"); //$NON-NLS-1$
			}

			// Form-level updates run after V and AP are gone, so the sig flags are computed from
			// the unsigned state.
			getForm().setSignatureFieldsHidden(this, false);
			getForm().updateSigFlags();
			clearLockIfAll();

			try {
				refreshWidgets();
				// Assumes at least one widget exists; the document model is notified for the first
				// widget's page so that the view refreshes.
				WidgetComponent aw = (WidgetComponent) ((FieldWidget) getWidgets().get(0)).getComponent();
				if (aw != null && aw instanceof AbstractWidget) {
					((AbstractWidget) aw).getDocumentModel().documentChanged(new DocumentEvent(null, 12, ((AbstractWidget) aw).getPageIndex(),
							getWidgets().get(0)));

					if (aw instanceof WidgetComponent)
						aw.recomputeAppearanceAndRepaint();
				}
			} catch (PDFException x) {
				LicenseValidator.logThrowable(x);
			}
			return true;
		}

		return false;
	}

	public void clearLockIfAll() {
		// If we just removed a signature with the "All" action signature lock,
		// then remove the remaining lock fields from the field dictionary.
		if (lockPermissions != null && lockPermissions == 1
				&& (lockAction.equals("All"))) { //$NON-NLS-1$

			setLock(null, null, null);
		}
	}

	// Whether the signature value has a DocMDP transform reference.
	private boolean hasDocMdpReference() throws PDFException {
		// Reads the stored V dictionary directly instead of the cached certified flag; entries in
		// Reference that are not dictionaries are skipped.
		if (dict != null && dict.getResolved("V") != null) { //$NON-NLS-1$
			PdfDictionary sv = (PdfDictionary) dict.getResolved("V"); //$NON-NLS-1$
			PdfArray refArray = (PdfArray) sv.getResolved("Reference"); //$NON-NLS-1$
			if (refArray != null) {
				PdfContainer.ObjectIterator objIt = refArray.iterator();
				while (objIt.hasNext()) {
					PdfObject obj = objIt.next();
					if (obj instanceof PdfDictionary) {
						PdfDictionary pd = (PdfDictionary) obj;
						PdfObject txMethod = pd.getResolved("TransformMethod"); //$NON-NLS-1$
						if (txMethod != null && txMethod.getText().equals("DocMDP")) { //$NON-NLS-1$
							// This reference dictionary is a doc mdp reference.
							return true;
						}
					}
				}

				// no references are for docmdp
				return false;
			}
		}

		// no sig dict so no references.
		return false;
	}

	@Override
	public void setEntry(String key, String value) throws PDFException {
		// Values are stored as PDF strings in the field dictionary, not in V; when dict is null
		// the call does nothing.
		if (dict != null)
			dict.putEntry(key, new PdfString(value));
	}

	@Override
	public String getEntryString(String key) throws PDFException {
		String retVal = null;
		if (dict != null) {
			// Uses an exact, case-sensitive key lookup and returns the text form of the resolved
			// value, or null when the key is missing.
			PdfObject pdfObject = dict.getResolvedExact(key);
			if (pdfObject != null)
				retVal = pdfObject.getText();
		}
		return retVal;
	}

	public boolean isUntrusted() {
		// Untrusted means signed, with a validity whose chain is not trusted; an unsigned field is
		// never reported as untrusted.
		return (isSigned() && getValidity() != null && !getValidity().isTrustedChain());
	}

	public boolean isTimestampUntrusted() {
		// Only checked when hasSignerCertificate holds, so signatures other than PKCS#7 are never
		// reported as having an untrusted timestamp.
		return (isSigned() && getValidity() != null && hasSignerCertificate() && !getValidity().isTSTrustedChain());
	}

	private boolean hasSignerCertificate() {
		// True only for a PKCS#7 verifier that carries a timestamp; every other validator type
		// gives false.
		if (getSignatureInfo() instanceof Pkcs7Verifier) {
			Pkcs7Verifier pkcs7Verifier = (Pkcs7Verifier) getSignatureInfo();
			return pkcs7Verifier.getTimestamp() != null;
		}

		return false;
	}

	@Override
	public boolean hasValueCheck() {
		return hasValue();
	}

	@Override
	protected void setValue(Object newValue) {
		// Nothing to do
	}

	@Override
	public String getDictionaryValue(String keyValue) throws PDFException {
		// Reads a key from the V dictionary and returns its text; null is returned only when there
		// is no V.
		PdfDictionary signValue = getSignatureValue(getDict());
		if (signValue != null) {
			return signValue.getResolved(keyValue).getText();
		} else
			return null;
	}

	@Override
	public boolean embedValidationInfo() throws PDFException, IOException {
		// Runs only when the chain has more than one certificate, since OCSP responses are
		// gathered for issuer/issuee pairs; otherwise nothing is changed and false is returned.
		if (getSignatureInfo() != null && getSignatureInfo().getCertificateChain() != null && getSignatureInfo().getCertificateChain().length > 1) {
			PdfDictionary dss = getDocumentSecurityStore();

			// Creates the DSS as an indirect object in the catalog when the document has none.
			if (dss == null) {
				PdfDictionary docCatDict = (PdfDictionary) DocumentUtils.getParser((PDFDocumentBase) getForm().getDocument()).getTrailer()
						.getResolved("Root"); //$NON-NLS-1$
				dss = new PdfDictionary();
				docCatDict.addIndirect("DSS", dss); //$NON-NLS-1$
			}

			// An existing Certs array is extended in place; a new one is attached below only when
			// it is non-empty.
			PdfArray cRefs = (PdfArray) dss.getResolved("Certs"); //$NON-NLS-1$

			if (cRefs == null)
				cRefs = new PdfArray();

			Certificate[] certs = getSignatureInfo().getCertificateChain();

			for (Certificate c : certs) {
				if (c instanceof X509Certificate) {
					X509Certificate cert = (X509Certificate) c;

					try {
						PdfStream pdfCert = createStreamObject(cert.getEncoded());
						// Duplicates are found by comparing stream data, so a certificate that is
						// already stored is not added twice.
						if (!containsCertificate(cRefs, pdfCert))
							cRefs.addIndirect(pdfCert);
					} catch (CertificateEncodingException x) {
						throw new PDFException("Error adding certificate", x); //$NON-NLS-1$
					}
				}
			}

			if (dss.getResolved("Certs") == null && cRefs.size() > 0) //$NON-NLS-1$
				dss.addIndirect("Certs", cRefs); //$NON-NLS-1$

			PdfArray ocspRefs = (PdfArray) dss.getResolved("OCSPs"); //$NON-NLS-1$

			if (ocspRefs == null)
				ocspRefs = new PdfArray();

			// Iterate over the pairs of issuer and issuee certs in the chain
			// and collect OCSP responses if we can.

			for (int j = 0; j < certs.length - 1; ++j) {
				if (certs[j] instanceof X509Certificate && certs[j + 1] instanceof X509Certificate) {
					X509Certificate issuee = (X509Certificate) certs[j];
					X509Certificate issuer = (X509Certificate) certs[j + 1];

					String ocspUrl = DigestNames.getOcspUrl(issuee);
					if (ocspUrl != null) {
						try {
							// Contacts the responder over the network; any failure, even for one
							// pair, aborts the whole call with a PDFException after earlier
							// additions have been made.
							OCSPResp ocspResponse = DigestNames.fetchOcspResponse(ocspUrl, DigestNames.buildOcspRequest(issuer, issuee));

							if (DigestNames.isValidOcspResponse(ocspResponse, issuer, issuee)) {
								PdfStream pdfOcspResponse = createStreamObject(ocspResponse.getEncoded());
								// Uses the same value comparison as for certificates, and adds a
								// freshly encoded copy of the response.
								if (!containsCertificate(ocspRefs, pdfOcspResponse))
									ocspRefs.addIndirect(createStreamObject(ocspResponse.getEncoded()));
							}

						} catch (Exception x) {
							throw new PDFException("Error adding OCSP response", x); //$NON-NLS-1$
						}
					}
				}
			}

			// Mirrors the Certs handling: a new OCSPs array is attached only when it received
			// responses.
			if ((PdfArray) dss.getResolved("OCSPs") == null && ocspRefs.size() > 0) //$NON-NLS-1$
				dss.addIndirect("OCSPs", ocspRefs); //$NON-NLS-1$

			return true;
		} else
			return false;
	}

	private PdfStream createStreamObject(byte bytes[]) throws PDFException {
		// Wraps the raw bytes in an unfiltered stream; no dictionary entries beyond what setData
		// sets are added.
		PdfStream pdfCert = new PdfStream();
		pdfCert.setData(bytes);

		return pdfCert;
	}

	private boolean containsCertificate(PdfArray array, PdfStream cert) throws PDFException {
		// Linear scan by value; entries that are not streams are ignored, so an empty array always
		// gives false.
		for (int i = 0; i < array.size(); i++) {
			if (array.get(i) instanceof PdfStream) {
				if (cert.equalsValue(array.get(i)))
					return true;
			}
		}

		return false;
	}
}
