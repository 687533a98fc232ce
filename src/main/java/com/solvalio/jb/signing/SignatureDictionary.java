/*
 * Builds the signature dictionary of a PDF digital signature and draws its visible appearance. The
 * constructor fills the entries from the SigningInformation and from the subject of the signer
 * certificate. writeEncrypted then writes every entry except Contents and ByteRange, adds a
 * zero-filled hex Contents placeholder sized from a signature length estimate, adds a fixed-width
 * ByteRange placeholder, and records where both start. writeSignature must run after the whole
 * file is written: it overwrites the ByteRange with real offsets, has the signature or timestamp
 * computed over the bytes outside Contents, and writes it hex-encoded into the placeholder.
 * createAppearance separately draws the widget's background, border, image and auto-sized text
 * onto a form XObject or a given page.
 */
package com.solvalio.jb.signing;

import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfGraphics2D;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.jb.graphics.FormXObject;
import com.solvalio.rb.document.PdfDocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureAppearance;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.form.field.SignatureWidget;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.source.RandomAccessSource;
import com.solvalio.pdf.font3.AppearanceState;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.version.ProductVersionPrinter6;
import com.solvalio.util.LicenseValidator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.AttributedString;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

public class SignatureDictionary extends PdfDictionary {
	/**
	 * Shared formatter for the date line of the visible appearance; the pattern ends with the time
	 * zone name.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");

	private SigningInformation signingInfo;
	private String keyPassword;
	/**
	 * Writer positions recorded by writeEncrypted; writeSignature adds the object's start offset
	 * to them to find the placeholders in the output file.
	 */
	private long contentsOffset = 0;
	private long byteRangeOffset = 0;
	/**
	 * Smallest number of signature bytes the Contents placeholder reserves, whatever the estimate
	 * says.
	 */
	private final int MIN_CONTENTS_LENGTH;
	/**
	 * Reserved signature size in bytes; the placeholder holds twice this many hex digits. It is
	 * recomputed on each writeEncrypted, so writeSignature uses the value from the last write.
	 */
	private int contentsLength;
	/**
	 * Extra bytes added on top of the estimate so a signature slightly longer than estimated still
	 * fits.
	 */
	private final int CONTENTS_PADDING = 64;

	private String signerName;

	private String commonName;
	private String orgUnit;
	private String orgName;
	private String locality;
	private String state;
	private String country;
	private String email;

	/**
	 * Exactly 30 characters wide; writeSignature pads the real byte range with spaces to this
	 * width so no bytes after it shift.
	 */
	private static String BYTE_RANGE_PLACEHOLDER = "[0 00000000 00000000 00000000]";

	/**
	 * Written once per reserved byte, giving a placeholder of contentsLength pairs of zero digits.
	 */
	private static final byte[] ZERO_HEX = new byte[] { '0', '0' };

	/**
	 * Lower-case digits indexed by a 4-bit value, used to hex-encode the finished signature.
	 */
	private static final byte[] HEX_DIGITS = new byte[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/*
	 * Cached reference to the ICC based RGB colorspace
	 */
	private PdfReference rgbColorSpace;

	/**
	 * Builds all entries except Contents and ByteRange, which exist only in the written output.
	 */
	public SignatureDictionary(SigningInformation signingInfo, String keyPassword) {
		MIN_CONTENTS_LENGTH = 1248;
		contentsLength = MIN_CONTENTS_LENGTH;
		rgbColorSpace = null;
		this.signingInfo = signingInfo;
		this.keyPassword = keyPassword;
		// Custom properties are added before the standard entries below.
		Map<String, String> customProperties = signingInfo.getCustomProperties();
		if (customProperties != null) {
			for (String key : customProperties.keySet()) {
				putEntry(key, new PdfString(customProperties.get(key)));
			}
		}

		putEntry("Type", new PdfName("Sig"));
		putEntry("Filter", new PdfName("Adobe.PPKLite"));
		// Each known signature format maps to its SubFilter; a format matching none of the three
		// gets no SubFilter entry.
		if (signingInfo.getSignatureFormat() == SigningInformation.FORMAT_PKCS7) {
			putEntry("SubFilter", new PdfName("adbe.pkcs7.detached"));
		} else if (signingInfo.getSignatureFormat() == SigningInformation.FORMAT_PADES) {
			putEntry("SubFilter", new PdfName("ETSI.CAdES.detached"));
		} else if (signingInfo.getSignatureFormat() == SigningInformation.FORMAT_DOCUMENT_TIMESTAMP) {
			putEntry("SubFilter", new PdfName("ETSI.RFC3161"));
		}
		
		// Must run before the Name entry, because it sets signerName from the certificate's common
		// names; signerName stays null when there is no certificate or no CN.
		extractSubjectNames();
		putEntry("Name", new PdfString(signerName));
		// Signing time is taken when the dictionary is constructed, not when the signature is
		// written.
		putEntry("M", PdfConversions.toPdfDate(new Date()));
		if (!StringUtil.isEmpty(signingInfo.getLocation())) {
			putEntry("Location", new PdfString(signingInfo.getLocation()));
		}
		if (!StringUtil.isEmpty(signingInfo.getReason())) {
			putEntry("Reason", new PdfString(signingInfo.getReason()));
		}
		if (!StringUtil.isEmpty(signingInfo.getContactInformation())) {
			putEntry("ContactInfo", new PdfString(signingInfo.getContactInformation()));
		}

		putEntry("Prop_AuthType", new PdfName("Password"));

		// Build properties: a filter dictionary with a fixed name, date and revision 1 plus the
		// running OS name from the os.name system property, and an application dictionary carrying
		// the product version string.
		PdfDictionary filter = new PdfDictionary();
		filter.putEntry("Name", new PdfName("Acme.PPK"));
		filter.putEntry("Date", new PdfString("July 10th, 2007"));
		filter.putEntry("R", new PdfNumber(1));
		filter.putEntry("OS", new PdfString(System.getProperty("os.name")));

		PdfDictionary app = new PdfDictionary();
		app.putEntry("REx", new PdfString(ProductVersionPrinter6.FULL_VERSION));
		app.putEntry("Name", new PdfName("Acme PDF SDK"));

		PdfDictionary prop_build = new PdfDictionary();
		prop_build.putEntry("App", app);
		prop_build.putEntry("Filter", filter);

		putEntry("Prop_Build", prop_build);

		// Only a certifying signature gets a DocMDP reference, which carries the permission level
		// for later changes.
		if (this.signingInfo.isCertifyingSignature()) {
			putEntry("Reference", buildReference());
		}
	}

	/**
	 * Returns a one-element array holding a SigRef dictionary with the DocMDP transform, the
	 * permission value P from the signing information, and transform version 1.2.
	 */
	private PdfArray buildReference() {
		PdfArray reference = new PdfArray();

		PdfDictionary sigRef = new PdfDictionary();
		sigRef.putEntry("Type", new PdfName("SigRef"));
		sigRef.putEntry("TransformMethod", new PdfName("DocMDP"));

		PdfDictionary transformParams = new PdfDictionary();
		transformParams.putEntry("Type", new PdfName("TransformParams"));
		transformParams.putEntry("P", new PdfNumber(signingInfo.getPermissions()));
		transformParams.putEntry("V", new PdfName("1.2"));

		sigRef.putEntry("TransformParams", transformParams);
		reference.add(sigRef);

		return reference;
	}

	/**
	 * Copies the common name, organisational unit, organisation, locality, state, country and
	 * email of the certificate subject into fields used by the appearance text. A field stays null
	 * when its attribute is absent. An encoding failure is printed and leaves every field not yet
	 * set as null.
	 */
	private void extractSubjectNames() {
		try {
			X509Certificate signCert = (X509Certificate) signingInfo.getSignerCertificate();
			if (signCert == null)
				return;
			
			JcaX509CertificateHolder certHolder = new JcaX509CertificateHolder(signCert);

			X500Name subject = certHolder.getSubject();

			/*
			 * Get common name(s)
			 */
			RDN[] rdns = subject.getRDNs(BCStyle.CN);
			// The common name also becomes signerName, which feeds the Name entry and the default
			// appearance text.
			if (rdns != null && rdns.length > 0) {
				signerName = extractRdnValue(rdns, BCStyle.CN);
				commonName = signerName;
				
			}

			/*
			 * Get organizational unit(s)
			 */
			rdns = subject.getRDNs(BCStyle.OU);
			if (rdns != null && rdns.length > 0) {
				orgUnit = extractRdnValue(rdns, BCStyle.OU);
			}

			/*
			 * Get organizational name(s)
			 */
			rdns = subject.getRDNs(BCStyle.O);
			if (rdns != null && rdns.length > 0) {
				orgName = extractRdnValue(rdns, BCStyle.O);
			}

			/*
			 * Get locality
			 */
			rdns = subject.getRDNs(BCStyle.L);
			if (rdns != null && rdns.length > 0) {
				locality = extractRdnValue(rdns, BCStyle.L);
			}

			/*
			 * Get state
			 */
			rdns = subject.getRDNs(BCStyle.ST);
			if (rdns != null && rdns.length > 0) {
				state = extractRdnValue(rdns, BCStyle.ST);
			}

			/*
			 * Get Country
			 */
			rdns = subject.getRDNs(BCStyle.C);
			if (rdns != null && rdns.length > 0) {
				country = extractRdnValue(rdns, BCStyle.C);
			}

			/*
			 * Get Email
			 */
			rdns = subject.getRDNs(BCStyle.E);
			if (rdns != null && rdns.length > 0) {
				email = extractRdnValue(rdns, BCStyle.E);
			}
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins every value of the given attribute type found in the RDNs, multi-valued RDNs included,
	 * with ", ". For example, two OU RDNs holding Sales and East give "Sales, East". ASN.1 strings
	 * use their text form, and other values use the IETF string form. Returns null when nothing
	 * matches, so callers can test for absence.
	 */
	private String extractRdnValue(RDN[] rdns, ASN1ObjectIdentifier stringValue) {
		StringBuffer subjectName = new StringBuffer();
		for (int j = 0; j < rdns.length; j++) {
			AttributeTypeAndValue atavs[] = rdns[j].getTypesAndValues();
			if (atavs != null) {
				for (int i = 0; i < atavs.length; i++) {
					if (stringValue.equals(atavs[i].getType())) {
						ASN1Encodable value = atavs[i].getValue();
						if (value instanceof ASN1String) {
							subjectName.append(((subjectName.length() > 0) ? ", " : "") + value.toString());
						} else {
							subjectName.append(((subjectName.length() > 0) ? ", " : "") + IETFUtils.valueToString(atavs[i].getValue()));
						}
					}
				}
			}
		}

		if (subjectName.length() > 0) {
			return subjectName.toString();
		}
		return null;
	}

	/**
	 * Writes the dictionary itself instead of the inherited form so the two placeholders can be
	 * placed and their positions recorded.
	 */
	@Override
	public void writeEncrypted(ContentWriter cw, StandardSecurityHandler sh, int objectNumber, int objGeneration) throws IOException, PDFException {
		cw.writeText("<<\n");

		// Contents and ByteRange are skipped whatever their case, because they are written as
		// placeholders at the end.
		for (Enumeration<String> e = entries.keys(); e.hasMoreElements();) {
			String key = e.nextElement();
			if ("Contents".equalsIgnoreCase(key) || "ByteRange".equalsIgnoreCase(key)) {
				continue;
			}
			PdfObject val = entries.get(key);

			PdfName.writeEscaped(cw, key);
			cw.write(' ');
			val.writeEncrypted(cw, sh, objectNumber, objGeneration);

			cw.writeText("\n");
		}

		// The estimate depends on the format: a PKCS7 signed length, the timestamp server's own
		// estimate, or otherwise a CMS length.
		int bufLength = 0;
		if (signingInfo.getSignatureFormat() == SigningInformation.FORMAT_PKCS7) {
			bufLength = CmsSignatureBuilder.estimateSignedLength(signingInfo, keyPassword);
		} else if (signingInfo.getSignatureFormat() == SigningInformation.FORMAT_DOCUMENT_TIMESTAMP) {
			bufLength = signingInfo.getTimestampServer().getLengthEstimate();
		} else {
			bufLength = CmsSignatureBuilder.estimateCmsLength(signingInfo, keyPassword);
		}
		// For example, an estimate of 3000 gives max(1248, 3000) + 64 = 3064 bytes, which is 6128
		// zero digits. An estimate of 500 gives 1248 + 64 = 1312 bytes.
		contentsLength = Math.max(MIN_CONTENTS_LENGTH, bufLength) + CONTENTS_PADDING;
		
		PdfName.writeEscaped(cw, "Contents");
		cw.write(' ');

		// Position of the '<' that opens the hex string; writeSignature computes both ends of the
		// excluded range from it.
		contentsOffset = cw.getPosition();

		cw.write('<');
		for (int i = 0; i < contentsLength; i++) {
			cw.write(ZERO_HEX);
		}
		cw.write('>');
		cw.write('\n');

		PdfName.writeEscaped(cw, "ByteRange");

		// Taken right after the name, so this is where the placeholder starts; no separating space
		// is needed because '[' delimits the name.
		byteRangeOffset = cw.getPosition();

		cw.writeText(BYTE_RANGE_PLACEHOLDER);

		cw.writeText("\n>>");
	}

	/**
	 * Returns the appearance form dictionary when it drew onto its own form XObject. It returns
	 * null when the caller supplied a page, and an empty form when the widget rectangle has zero
	 * width or height.
	 */
	public PdfDictionary createAppearance(final ProcessDocument doc, SignatureWidget wdgt, SignatureAppearance sa, PdfPage pPage) throws PDFException {
		int imageWidth = 0;
		int imageHeight = 0;

		Rectangle2D rect = PdfConversions.toRectangle((PdfArray) wdgt.getDict().getResolved("Rect"));
		if (rect != null) {
			// Sizes come from the integer bounds of the widget Rect.
			imageWidth = rect.getBounds().width;
			imageHeight = rect.getBounds().height;
		}

		if (imageWidth == 0 || imageHeight == 0)
			return new FormXObject(doc, null, new Rectangle2D.Double(), false).getFormDictionary();

		Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, imageWidth, imageHeight);

		// Without a target page, drawing goes to a new form XObject of the widget size, whose
		// setRotation applies the rotation to the form.
		if (pPage == null)
			pPage = new FormXObject(doc, null, bounds, false) {

				@Override
				public void setRotation(int iRotation) throws PDFException {
					applyRotation(iRotation);
				}

			};

		PdfDictionary mk = (PdfDictionary) wdgt.getDict().getResolvedExact("MK");
		if (mk != null) {
			PdfNumber rotation = (PdfNumber) mk.getResolved("R");
			if (rotation != null) {
				// A rotation of 90 or 270 swaps width and height so the content is laid out in the
				// rotated frame; 0 or 180 keeps them.
				if (rotation.getIntValue() % 180 != 0) {
					int iTemp = imageWidth;
					imageWidth = imageHeight;
					imageHeight = iTemp;

					double dTemp = bounds.width;
					bounds.width = bounds.height;
					bounds.height = dTemp;
				}
				pPage.setRotation(rotation.getIntValue());
			}
		}

		// Colours and border style come from the first widget, so the field must have at least
		// one.
		FieldWidget style = (FieldWidget) wdgt.getWidgets().get(0);

		if (style.getFillColor() != null)
			pPage.fillShape(bounds, style.getFillColor(), 0, 0, null);

		if (style.getBorderWidth() > 0) {
			if (style.getBorderStyle() == 'B' || style.getBorderStyle() == 'I') {
				boolean bIsRaised = (style.getBorderStyle() == 'B');
				// draw the bevel

				Color upperColor;
				Color lowerColor;

				if (bIsRaised) {
					upperColor = Color.white;
					lowerColor = style.getFillColor() == null ? Color.gray.brighter() : style.getFillColor().darker();
				} else {
					upperColor = Color.gray;
					lowerColor = Color.gray.brighter();
				}

				// upper-left bevel
				GeneralPath gp = new GeneralPath();
				// Each bevel is a closed L-shaped band, one border width thick, lying just inside
				// the outer border.
				gp.moveTo((float) style.getBorderWidth(), (float) (bounds.getHeight() - style.getBorderWidth()));
				gp.lineTo((float) style.getBorderWidth(), (float) style.getBorderWidth());
				gp.lineTo((float) (bounds.getWidth() - style.getBorderWidth()), (float) (style.getBorderWidth()));
				gp.lineTo((float) (bounds.getWidth() - 2.0 * style.getBorderWidth()), (float) (style.getBorderWidth() * 2));
				gp.lineTo((float) (style.getBorderWidth() * 2), (float) (style.getBorderWidth() * 2));
				gp.lineTo((float) (style.getBorderWidth() * 2), (float) (bounds.getHeight() - 2.0 * style.getBorderWidth()));
				gp.closePath();

				// lower-right bevel
				GeneralPath lr = new GeneralPath();
				lr.moveTo((float) (bounds.getWidth() - style.getBorderWidth()), (float) (style.getBorderWidth()));
				lr.lineTo((float) (bounds.getWidth() - style.getBorderWidth()), (float) (bounds.getHeight() - style.getBorderWidth()));
				lr.lineTo((float) (style.getBorderWidth()), (float) (bounds.getHeight() - style.getBorderWidth()));
				lr.lineTo((float) (style.getBorderWidth() * 2), (float) (bounds.getHeight() - 2.0 * style.getBorderWidth()));
				lr.lineTo((float) (bounds.getWidth() - 2.0 * style.getBorderWidth()), (float) (bounds.getHeight() - 2.0 * style.getBorderWidth()));
				lr.lineTo((float) (bounds.getWidth() - 2.0 * style.getBorderWidth()), (float) (style.getBorderWidth() * 2));
				lr.closePath();

				pPage.fillShape(gp, upperColor, 0, 0, null);
				pPage.fillShape(lr, lowerColor, 0, 0, null);
			}

			if (style.getBorderColor() != null) {
				double borderWidth = style.getBorderWidth();
				float[] dim = null;

				if (style.getBorderStyle() == 'D' && style.getDashPattern() == null) {
					dim = new float[1];
					dim[0] = 3;
				}

				GeneralPath gpBorder = null;
				// Style U strokes only a line half a border width from the edge; other styles
				// stroke a rectangle inset by half the width so the whole stroke stays inside.
				// Width 2 on 100x40 gives the rectangle (1, 1, 98, 38).
				if (style.getBorderStyle() == 'U') {
					gpBorder = new GeneralPath(new Line2D.Double(0, borderWidth / 2.0, bounds.width, borderWidth / 2.0));
				} else {
					gpBorder = new GeneralPath(new Rectangle2D.Double(borderWidth / 2.0, borderWidth / 2.0, bounds.width - borderWidth, bounds.height - borderWidth));
				}
				pPage.strokeShape(gpBorder, style.getBorderColor(), 0, 0, null);
			}

		}

		Rectangle rImage;
		Rectangle rText;
		// A wide box splits into two side-by-side halves, and a tall or square one into two halves
		// one above the other. rImage always takes the first half.
		if (imageWidth > imageHeight) {
			rImage = new Rectangle((int) bounds.getWidth() / 2, (int) bounds.getHeight());
			rText = new Rectangle((int) bounds.getWidth() / 2, 0, (int) bounds.getWidth() / 2, (int) bounds.getHeight());
		} else {
			rImage = new Rectangle((int) bounds.getWidth(), (int) bounds.getHeight() / 2);
			rText = new Rectangle(0, (int) bounds.getHeight() / 2, (int) bounds.getWidth(), (int) bounds.getHeight() / 2);
		}

		Rectangle rSignatgure;
		// Image position 2 or 10 puts the picture in the image half, 4 or 11 in the text half, and
		// any other value over the whole widget area.
		if (sa.getImagePosition() == 2 || sa.getImagePosition() == 10) {
			rSignatgure = rImage;
		} else if (sa.getImagePosition() == 4 || sa.getImagePosition() == 11) {
			rSignatgure = rText;
		} else {
			rSignatgure = new Rectangle(0, 0, imageWidth, imageHeight);
		}

		try {
			BufferedImage bImage = sa.getImage();
			if (bImage != null)
				drawImageFitted(pPage, bImage, rSignatgure, sa.getImageOpacity());
		} catch (IOException | OutOfMemoryError | NegativeArraySizeException ex) {
			throw new PDFException("Error reading the SignatureAppearance image from the file.", ex);
		}

		// Only for a document with an output profile and no RGB output intent in the catalog:
		// DefaultRGB is mapped to an ICC sRGB colour space in the page resources.
		if (doc.getDocumentInfo() instanceof PdfDocumentInfo && ((PdfDocumentInfo) doc.getDocumentInfo()).getOutputProfile() != null) {
			// Check if the document catalog already contains an OutputIntent profile of the same type
			if (!hasOutputIntentProfile(ICC_ColorSpace.TYPE_RGB, DocumentUtils.getNamedDestinations(doc))) {
				addDefaultRgb(ImagePlacer.getResources(pPage), doc);
			}
		}

		/*
		 * Should we show the name?
		 */
		String[] leftText = new String[1];
		leftText[0] = sa.getTextLeft();
		// Explicit left text wins; otherwise it falls back to the signer name only when the name
		// is visible, and null means nothing is drawn.
		if (StringUtil.isEmpty(leftText[0])) {
			if (sa.isVisibleName()) {
				leftText[0] = signerName;
			} else {
				leftText = null;
			}
		}

		String[] rightText = new String[1];
		rightText[0] = sa.getTextRight();
		if (StringUtil.isEmpty(rightText[0])) {
			List<String> rightTextArray = new ArrayList<String>();

			/*
			 * Should we show the name?
			 */
			if (sa.isVisibleDigitallySigned()) {
				// Falls back to the email address when the certificate has no common name.
				rightTextArray.add(Messages.DEFAULT.getString("DigitallySignedBy") + " " + ((signerName != null)?signerName:email));
			}

			String distText = buildDistinguishedText(sa);
			if (!StringUtil.isEmpty(distText)) {
				rightTextArray.add(distText);
			}

			/*
			 * Should we show the date?
			 */
			if (sa.isVisibleDate()) {
				// Uses the time of drawing, which can differ from the M entry set in the
				// constructor.
				rightTextArray.add(Messages.DEFAULT.getString("Date") + ": " + DATE_FORMAT.format(new Date(System.currentTimeMillis())));
			}

			/*
			 * Should we show the reason?
			 */
			if (sa.isVisibleReason() && signingInfo.getReason() != null) {
				rightTextArray.add(Messages.DEFAULT.getString("Reason") + ": " + signingInfo.getReason());
			}

			if (rightTextArray.size() > 0) {
				rightText = new String[rightTextArray.size()];
				for (int i = 0; i < rightTextArray.size(); i++) {
					rightText[i] = rightTextArray.get(i);
				}
			} else {
				rightText = null;
			}
		}

		/*
		 * For these text orientations, swap the left and right text.
		 */
		if (sa.getTextOrientation() == 4 || sa.getTextOrientation() == 11) {
			String[] tempText = rightText;
			rightText = leftText;
			leftText = tempText;
		}

		/*
		 * If the document has an output profile, use an embedded WinAnsi font.
		 */
		Font eFont = null;
		// The same output-profile test as above; this time it selects an embedded WinAnsi font, or
		// null when creating the font fails.
		if (doc.getDocumentInfo() instanceof PdfDocumentInfo && ((PdfDocumentInfo) doc.getDocumentInfo()).getOutputProfile() != null) {
			eFont = createWinAnsiFont(doc);
		}

		/*
		 * Render it
		 */
		if (leftText != null && leftText.length > 0 && leftText[0] != null) {
			// 20 and 8 are only starting sizes; drawTextFitted grows or shrinks them to fill each
			// half.
			drawTextFitted(leftText, pPage, rImage, 20, 0, wdgt, eFont);
		}
		if (rightText != null && rightText.length > 0 && rightText[0] != null) {
			drawTextFitted(rightText, pPage, rText, 8, 0, wdgt, eFont);
		}

		// A caller-supplied page that is not a form gets null here, because its content already
		// holds the drawing.
		if (pPage instanceof FormXObject) {
			return ((FormXObject) pPage).getFormDictionary();
		}

		return null;
	}

	/**
	 * Scales the image to fit the box with its aspect ratio kept, and centres it. Opacity is
	 * applied by first redrawing the image into a premultiplied ARGB copy with an alpha composite.
	 */
	private void drawImageFitted(PdfPage pPage, BufferedImage image, Rectangle bounds, float opacity) throws PDFException {
		/*
		 * First draw the image with alpha.
		 */
		BufferedImage bimage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);

		Graphics2D g2d = bimage.createGraphics();
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		g2d.drawImage(image, 0, 0, null, null);

		/*
		 * Determine width and height
		 */
		int width;
		int height;
		// Width is fitted only for a landscape image wider in ratio than the box; otherwise height
		// is fitted. For example, 200x100 into a 100x100 box gives 100x50, drawn at y offset (100
		// - 50) / 2 = 25.
		if (image.getWidth() >= image.getHeight() && (float) image.getWidth() / (float) image.getHeight() > (float) bounds.width / (float) bounds.height) {
			width = bounds.width;
			height = (int) (image.getHeight() * bounds.width * 1.0 / image.getWidth());
		} else {
			height = bounds.height;
			width = (int) (image.getWidth() * bounds.height * 1.0 / image.getHeight());
		}

		pPage.drawImage(bimage, bounds.x + (bounds.width - width) / 2, bounds.y + (bounds.height - height) / 2, width, height, null, null, null);
	}

	/**
	 * Maps DefaultRGB in the given resources to the cached ICC colour space, so device RGB drawing
	 * is read as sRGB.
	 */
	public void addDefaultRgb(PageResources resources, ProcessDocument doc) throws PDFException {
		PdfReference iccRef = getIccColorSpace(doc);
		resources.getColorSpaces().addResource("DefaultRGB", iccRef, resources.getOrCreateResources(true));
	}

	/**
	 * Creates the sRGB ICCBased colour space once per dictionary and returns the same reference
	 * after that. The array is registered with the document before it is filled, and the profile
	 * stream is added indirectly so it can be referenced more than once. A failure there is
	 * logged, not thrown.
	 */
	private PdfReference getIccColorSpace(ProcessDocument doc) {
		if (rgbColorSpace == null) {
			ICC_Profile profile = ICC_Profile.getInstance(ICC_ColorSpace.CS_sRGB);
			PdfStream iccStream = new PdfStream();
			iccStream.setData(profile.getData());
			iccStream.putEntry("N", new PdfNumber(3));
			PdfArray colordef = new PdfArray();

			/*
			 * Put the ICC profile colorspace in an indirect reference so it can be reused on the same page.
			 */
			rgbColorSpace = doc.getLayerContext().getDocument().addObject(colordef);
			colordef.add(new PdfName("ICCBased"));
			try {
				// Indirect (this is so we can reference it multiple times
				// on a page.)
				colordef.addIndirect(iccStream);
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}
		return rgbColorSpace;
	}

	/**
	 * True when any output intent's DestOutputProfile stream parses as an ICC profile of the given
	 * colour space type. A missing array, a cast failure or an unreadable profile all give false.
	 */
	private boolean hasOutputIntentProfile(int colorSpaceId, PdfDictionary catalog) {
		try {
			PdfArray outputIntents = (PdfArray) catalog.getResolved("OutputIntents");
			if (outputIntents == null) {
				return false;
			}
			for (int i = 0; i < outputIntents.size(); i++) {
				PdfDictionary oi = (PdfDictionary) outputIntents.get(i);
				PdfObject profileStream = oi.getResolved("DestOutputProfile");
				if (profileStream != null && profileStream instanceof PdfStream) {
					ICC_Profile profile = ICC_Profile.getInstance(((PdfStream) profileStream).getData());
					if (profile.getColorSpaceType() == colorSpaceId) {
						return true;
					}
				}
			}
		} catch (Exception ex) {

		}

		return false;
	}

	/**
	 * Joins the visible, non-empty subject fields with "key= value, " and then drops the trailing
	 * separator. For example, a visible common name Signer and country DE give "cn=Signer, c= DE".
	 * With nothing visible the result is empty.
	 */
	private String buildDistinguishedText(SignatureAppearance sa) {
		StringBuffer distinguishedText = new StringBuffer();

		if (sa.isVisibleCommonName() && !StringUtil.isEmpty(commonName)) {
			distinguishedText.append("cn=").append(commonName).append(", ");
		}
		if (sa.isVisibleOrgUnit() && !StringUtil.isEmpty(orgUnit)) {
			distinguishedText.append("ou= ").append(orgUnit).append(", ");
		}
		if (sa.isVisibleOrgName() && !StringUtil.isEmpty(orgName)) {
			distinguishedText.append("o= ").append(orgName).append(", ");
		}
		if (sa.isVisibleLocal() && !StringUtil.isEmpty(locality)) {
			distinguishedText.append("l= ").append(locality).append(", ");
		}
		if (sa.isVisibleState() && !StringUtil.isEmpty(state)) {
			distinguishedText.append("st= ").append(state).append(", ");
		}
		if (sa.isVisibleCountry() && !StringUtil.isEmpty(country)) {
			distinguishedText.append("c= ").append(country).append(", ");
		}
		if (sa.isVisibleEmail() && !StringUtil.isEmpty(email)) {
			distinguishedText.append("email= ").append(email).append(", ");
		}

		if (distinguishedText.length() > 2) {
			distinguishedText.delete(distinguishedText.length() - 2, distinguishedText.length());
		}

		return distinguishedText.toString();
	}

	/**
	 * Draws the given lines of text into the rectangle. The font size is first increased until the text no longer fits
	 * and then decreased until it fits again, so the text is as big as possible in the space given.
	 */
	private void drawTextFitted(String[] text, PdfPage pPage, Rectangle r, float fontSize, int textFormat, SignatureWidget wdgt, Font eFont) throws PDFException {
		// Wrapping runs against the width minus a margin of half a digit's width on each side.
		FontRenderContext frc = new FontRenderContext(null, true, true);

		Vector<LineBreakMeasurer> vLines = new Vector<LineBreakMeasurer>();
		// An embedded font keeps its own size as the first try; otherwise the default italic font
		// is derived at fontSize.
		Font font = eFont == null ? PdfGraphics2D.ITALIC_FONT.deriveFont(fontSize) : eFont;
		Color txtColor = ((FieldWidget) wdgt.getWidgets().get(0)).getTextColor();

		layoutLines(vLines, text, frc, font);
		boolean bTextExceeds = false;
		float fTextHeight;
		float fLineHeight;
		float ascent;
		float vMargin;
		int digitallySignedByLine;

		do {
			// Line height and ascent come from the first line only and are used for every line.
			fLineHeight = font.getLineMetrics(text[0], frc).getHeight();
			ascent = font.getLineMetrics(text[0], frc).getAscent();
			vMargin = font.getStringBounds("1", frc).getBounds().width / 2;

			fTextHeight = 0;
			digitallySignedByLine = 0;

			for (int i = 0; i < vLines.size(); i++) {
				LineBreakMeasurer lines = vLines.get(i);
				int start = lines.getPosition();

				while (start < text[i].length()) {
					int end = 0;
					try {
						// A width too narrow for even one character throws here; the text then
						// counts as taller than the box, so the size shrinks.
						end = lines.nextOffset(r.width - (2 * vMargin));
					} catch (Exception x) {
						// If the width is too small to fit one character,
						// this exception throws.
						fTextHeight = r.height + 1;
						bTextExceeds = true;
						break;
					}

					fTextHeight += fLineHeight;
					lines.setPosition(end);
					start = end;

					// Counts wrapped segments of the first line that end past the "digitally
					// signed by" prefix, to detect a signer name that wraps.
					if (i == 0 && text[0].indexOf(Messages.DEFAULT.getString("DigitallySignedBy")) >= 0 && start > Messages.DEFAULT.getString("DigitallySignedBy").length()) {
						digitallySignedByLine++;
					}
				}
			}

			// Sizes go up one point at a time while the text fits. After the first overflow they
			// go down until it fits again, or stop at zero. For example, starting at 8 with text
			// that fits up to 11 gives 8, 9, 10, 11, then 12 overflows and 11 is kept.
			if (fTextHeight < r.height) {
				/*
				 * Once the font has been decreased and the text fits, stop.
				 */
				if (bTextExceeds) {
					break;
				}
				/*
				 * If we haven't exceeded the height, then increase fontsize and try again.
				 */
				fontSize += 1;
				font = font.deriveFont(fontSize);
				layoutLines(vLines, text, frc, font);
			} else {
				bTextExceeds = true;
				/*
				 * If we have exceeded the height, then decrease fontsize and try again.
				 */
				fontSize -= 1;
				if (fontSize <= 0) {
					break;
				}
				font = font.deriveFont(fontSize);
				layoutLines(vLines, text, frc, font);
			}
		} while (true);

		// When the name wraps more than once, the prefix gets its own line and the call repeats at
		// the current size. In that call the first line is exactly the prefix, so no further split
		// happens.
		if (digitallySignedByLine > 1) {
			String strBy = Messages.DEFAULT.getString("DigitallySignedBy");
			String[] newLines = new String[text.length + 1];
			newLines[0] = strBy;
			// The + 1 skips the space between the prefix and the name.
			newLines[1] = text[0].substring(newLines[0].length() + 1);
			for (int k = 1; k < text.length; k++) {
				newLines[k + 1] = text[k];
			}
			drawTextFitted(newLines, pPage, r, fontSize, textFormat, wdgt, font);
			return;
		}

		// Measurers were left at the end of their text by the sizing loop and must be rewound
		// before drawing.
		for (int i = 0; i < vLines.size(); i++) {
			vLines.get(i).setPosition(0);
		}

		/*
		 * Draw the lines
		 */
		float y = (r.height - fTextHeight) / 2.0f + ascent;

		for (int i = 0; i < vLines.size(); i++) {

			int start = 0;
			LineBreakMeasurer lines = vLines.get(i);

			while (start < text[i].length()) {
				int end = lines.nextOffset(r.width - (2 * vMargin));

				pPage.drawText(text[i].substring(start, end), font, txtColor, r.x + vMargin, r.y + y, null);

				start = end;
				y += fLineHeight;
				lines.setPosition(start);
			}
		}
	}

	/**
	 * Rebuilds one measurer per non-null string carrying the given font; it must be called after
	 * each font change, because the measurers hold the font they were built with.
	 */
	private void layoutLines(Vector<LineBreakMeasurer> vLines, String[] text, FontRenderContext frc, Font font) {
		vLines.clear();

		/*
		 * Initialize the lines
		 */
		for (int i = 0; i < text.length; i++) {
			if (text[i] == null) {
				continue;
			}

			AttributedString sTxt = new AttributedString(text[i]);
			sTxt.addAttribute(TextAttribute.FONT, font);
			vLines.add(new LineBreakMeasurer(sTxt.getIterator(), frc));
		}
	}

	/**
	 * Fills both placeholders after the file is complete. dStartOffset turns the recorded writer
	 * positions into file positions. The byte range is [0, start of '<', end after '>', rest of
	 * file], and the signature is computed over those two ranges and hex-encoded into the zeros.
	 */
	public void writeSignature(long dStartOffset, RandomAccessSource fDest, int format) throws PDFException {
		try {
			long iHexStart = contentsOffset + dStartOffset;
			// Covers the '<', the hex digits and the '>': 1312 reserved bytes give 2624 digits, so
			// the end lies 2626 past the start.
			long iHexEnd = iHexStart + (contentsLength * 2) + 2;
			long dPosition = byteRangeOffset + dStartOffset;

			StringBuffer sb = new StringBuffer("[0 ");

			sb.append(iHexStart);
			sb.append(' ');
			sb.append(iHexEnd);
			sb.append(' ');
			sb.append(fDest.length() - iHexEnd);
			sb.append(" ]");

			// Padding brings the byte range text to the placeholder width so it covers exactly the
			// same bytes.
			int iPaddingLength = BYTE_RANGE_PLACEHOLDER.length() - sb.length();
			for (int i = 0; i < iPaddingLength; i++) {
				sb.append(' ');
			}

			fDest.writeBytes(sb.toString().getBytes(), dPosition);

			PdfRangeContent dsSource = new PdfRangeContent(fDest, iHexStart, iHexEnd);
			byte[] hashCode;
			if (format == SigningInformation.FORMAT_PKCS7) {
				hashCode = CmsSignatureBuilder.createCmsSignature(signingInfo, dsSource, keyPassword);
			} else if (format == SigningInformation.FORMAT_DOCUMENT_TIMESTAMP) {
				hashCode = CmsSignatureBuilder.createTimestampToken(signingInfo, dsSource, keyPassword);
			} else {
				hashCode = CmsSignatureBuilder.createCmsSignatureWithCertAttribute(signingInfo, dsSource, keyPassword);
			}

			/*
			 * If it won't fit in the allotted space, fail.
			 */
			if (hashCode.length > contentsLength) {
				String message = "Signature hash (" + hashCode.length + " bytes) will not fit in allotted space (" + contentsLength + " bytes).";
				if (signingInfo.getTimestampServer() != null) {
					message += "Increase timestamp server length estimate.";
				}
				throw new PDFException(message);
			}

			byte[] hexValue = new byte[hashCode.length * 2];
			// Each byte becomes two digits, with a leading zero below 0x10: 0x05 gives "05" and
			// 0xa7 gives "a7". Zeros beyond the signature's length stay as padding.
			for (int i = 0; i < hashCode.length; i++) {
				int b = 0xff & hashCode[i];
				int j = b >> 4;

				if (b < 0x10) {
					hexValue[i * 2] = '0';
				} else {
					hexValue[i * 2] = HEX_DIGITS[j];
					b = b & 0xf;
				}
				hexValue[i * 2 + 1] = HEX_DIGITS[b];
			}

			// + 1 skips the opening '<'.
			fDest.writeBytes(hexValue, iHexStart + 1);
		} catch (IOException ex) {
			LicenseValidator.logThrowable(ex);
			throw new PDFException(ex.getMessage());
		}
	}

	/**
	 * The copy is rebuilt from the same signing information and password, so its entries, signing
	 * time, offsets and reserved length start fresh rather than being copied.
	 */
	private SignatureDictionary(SignatureDictionary orig) {
		this(orig.signingInfo, orig.keyPassword);
	}

	@Override
	public PdfContainer copyWithChildren() {
		return new SignatureDictionary(this);
	}

	/**
	 * Creates the standard font selected by 4 with WinAnsi encoding and registers it in the
	 * document font map under its family name. It returns a 12 point AWT font for drawing, or null
	 * on failure so the default italic font is used instead.
	 */
	private Font createWinAnsiFont(ProcessDocument doc) {
		Font eFont = null;
		try {
			AppearanceState apState = new AppearanceState();
			apState.setLabel("WinAnsiEncoding");
			PdfFontResource fr = doc.getLayerContext().getPageSet().createStd14Font(4, apState, null);
			DocumentUtils.getFontMap(doc).put(fr.getFamilyName(), fr.getObject());
			eFont = fr.getSizedFont(12);
		} catch (Exception x) {
			// Fall back to the default font.
			LicenseValidator.logThrowable(x);
		}
		return eFont;
	}
}
