package com.solvalio.pdf;

import com.solvalio.pdf.io.StringUtil;
import com.solvalio.xml.Attributes2;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Represents the general appearance of a signature. 
 * 
 *
 */
public class SignatureAppearance {

	// Root tag
	private static final String ROOT_TAG = "SignatureAppearance"; //$NON-NLS-1$
	
	// Keys
	private static final String KEY_ID = "ID"; //$NON-NLS-1$
	/**
	 * These names are the XML attribute names. Renaming one means XML saved earlier no longer
	 * restores that field.
	 */
	private static final String KEY_DISPLAY_NAME = "DisplayName"; //$NON-NLS-1$
	private static final String KEY_NAME = "Name"; //$NON-NLS-1$
	private static final String KEY_COMMON_NAME = "CommonName"; //$NON-NLS-1$
	private static final String KEY_ORG_UNIT = "OrgUnit"; //$NON-NLS-1$
	private static final String KEY_ORG_NAME = "OrgName"; //$NON-NLS-1$
	private static final String KEY_LOCAL = "Local"; //$NON-NLS-1$
	private static final String KEY_STATE = "State"; //$NON-NLS-1$
	private static final String KEY_COUNTRY = "Country"; //$NON-NLS-1$
	private static final String KEY_EMAIL = "Email"; //$NON-NLS-1$
	private static final String KEY_DIGITALLY_SIGNED = "DigitallySigned"; //$NON-NLS-1$
	private static final String KEY_DATE = "Date"; //$NON-NLS-1$
	private static final String KEY_IMAGE = "Image"; //$NON-NLS-1$
	private static final String KEY_TRANSPARENCY = "Transparency"; //$NON-NLS-1$
	private static final String KEY_IMAGE_POSITION = "ImagePosition"; //$NON-NLS-1$
	private static final String KEY_TEXT_LEFT = "TextLeft"; //$NON-NLS-1$
	private static final String KEY_TEXT_RIGHT = "TextRight"; //$NON-NLS-1$
	private static final String KEY_TEXT_ORIENTATION = "TextOrientation"; //$NON-NLS-1$
	private static final String KEY_REASON = "Reason"; //$NON-NLS-1$
	
	/**
	 * Specifies whether the name of the person signing the document should be displayed.
	 */
	private boolean visibleName = true;
	/**
	 * All visibility flags start true. The XML constructor uses these values as the defaults for
	 * missing attributes.
	 */
	private boolean visibleDigitallySigned = true;
	private boolean visibleCommonName = true;
	private boolean visibleOrgUnit = true;
	private boolean visibleOrgName = true;
	private boolean visibleLocal = true;
	private boolean visibleState = true;
	private boolean visibleCountry = true;
	private boolean visibleEmail = true;
	private boolean visibleDate = true;
	private boolean visibleReason = true; // Reason for signing the document
	
	/**
	 * Location of the image used as an appearance for the signature.
	 */
	private String imageFile;
	private BufferedImage image;
	
	/**
	 * Indicates the opacity of the signature's image.
	 */
	private float imageOpacity = 1;
	
	/**
	 * Location of image relative to text
	 */
	private int imagePosition = 0; 
	
	/** The two subfields of the text to be displayed. */
	private String textLeft, textRight;
	
	/**
	 * The orientation for displaying text in a signature.
	 */
	private int textOrientation = 10;
	
	/**
	 * Name associated with this signature, used for display purposes only
	 */
	private String displayName;
	
	/**
	 * Unique ID associated with this SignatureAppearance
	 */
	private long id = 0;
	
	/**
	 * Used to create unique SignatureAppearances
	 */
	private static int idCounter = 0;
	
	/**
	 * Adding the counter keeps ids apart within one millisecond, e.g. at time 1000 the first two
	 * objects get 1000 and 1001.
	 */
	public SignatureAppearance(){
		id = System.currentTimeMillis() + idCounter++;
	}
	
	/**
	 * @param propertiesXML XML representing a SignatureAppearance. Must be in the same
	 * format as the String returned by @see com.solvalio.pdf.SignatureAppearance#toXMLString()
	 */
	public SignatureAppearance(String propertiesXML) {
		// This calls Object's constructor, not this(). The id is set from the XML below, and field
		// initializers supply defaults for absent keys.
		super();
		
		Attributes2 attrs = new Attributes2();
		attrs.parse( propertiesXML );
		
		// ID
		String strID = attrs.getAttributeOrDefault(KEY_ID, Long.toString(System.currentTimeMillis() + idCounter++));
		// The default argument is evaluated even when an ID is present, so idCounter advances on
		// every parse. A non-numeric ID throws NumberFormatException.
		id = Long.parseLong(strID);
		
		// Name, Common name, etc
		visibleName 				= attrs.getBooleanAttribute(KEY_NAME, "true", "false", visibleName);
		visibleCommonName 			= attrs.getBooleanAttribute(KEY_COMMON_NAME, "true", "false", visibleCommonName);
		visibleOrgUnit 				= attrs.getBooleanAttribute(KEY_ORG_UNIT, "true", "false", visibleOrgUnit);
		visibleOrgName 				= attrs.getBooleanAttribute(KEY_ORG_NAME, "true", "false", visibleOrgName);
		visibleLocal 				= attrs.getBooleanAttribute(KEY_LOCAL, "true", "false", visibleLocal);
		visibleState 				= attrs.getBooleanAttribute(KEY_STATE, "true", "false", visibleState);
		visibleCountry 				= attrs.getBooleanAttribute(KEY_COUNTRY, "true", "false", visibleCountry);
		visibleEmail 				= attrs.getBooleanAttribute(KEY_EMAIL, "true", "false", visibleEmail);
		visibleDigitallySigned		= attrs.getBooleanAttribute(KEY_DIGITALLY_SIGNED, "true", "false", visibleDigitallySigned);
		visibleDate					= attrs.getBooleanAttribute(KEY_DATE, "true", "false", visibleDate);
		visibleReason			    = attrs.getBooleanAttribute(KEY_REASON, "true", "false", visibleReason);
		
		// ImageFile
		imageFile = attrs.getAttribute(KEY_IMAGE);
		
		// Image Transparency
		String imagetransparency = attrs.getAttributeOrDefault(KEY_TRANSPARENCY, "1");
		// A missing value gives full opacity. Text that is not a number throws
		// NumberFormatException.
		imageOpacity = Float.parseFloat(imagetransparency);
		
		// ImagePosition
		imagePosition = attrs.getIntAttribute(KEY_IMAGE_POSITION, imagePosition);
		
		// textLeft and textRight
		textLeft = attrs.getAttribute(KEY_TEXT_LEFT);
		// Absent text attributes leave these fields null.
		textRight = attrs.getAttribute(KEY_TEXT_RIGHT);
		
		// textOrientation
		textOrientation = attrs.getIntAttribute(KEY_TEXT_ORIENTATION, textOrientation);
		
		// Display Name
		displayName = attrs.getAttribute(KEY_DISPLAY_NAME);
	}
	
	/**
	 * Specifies whether the segments of the certificate's distinguished name other
	 * than the name should be displayed.
	 * 
	 * @param showDN
	 */
	public void showCertificateDN(boolean showDN) {
		// Only the distinguished-name parts change. Name, "Digitally signed", date and reason keep
		// their settings.
		visibleCommonName = visibleOrgUnit = visibleOrgName = visibleLocal = visibleState = visibleCountry = visibleEmail = showDN;
	}
	
	/**
	 * Specifies whether the person's name should be displayed.
	 * By default this is true.
	 * @return
	 */
	public boolean isVisibleName() {
		return visibleName;
	}
	
	public void setVisibleName(boolean showName) {
		this.visibleName = showName;
	}
	
	/**
	 * Specifies whether the text "Digitally signed by" should be displayed. By default this is true.
	 * @return
	 */
	public boolean isVisibleDigitallySigned() {
		return visibleDigitallySigned;
	}
	
	public void setVisibleDigitallySigned(boolean showDigitallySigned) {
		this.visibleDigitallySigned = showDigitallySigned;
	}
	
	/**
	 * Specifies whether common name should be displayed. By default this is true.
	 * @return
	 */
	public boolean isVisibleCommonName() {
		return visibleCommonName;
	}
	public void setVisibleCommonName(boolean showCommonName) {
		this.visibleCommonName = showCommonName;
	}
	
	/**
	 * Specifies whether organizational unit should be displayed. By default this is true.
	 * @return
	 */
	public boolean isVisibleOrgUnit() {
		return visibleOrgUnit;
	}
	public void setVisibleOrgUnit(boolean showOrgUnit) {
		this.visibleOrgUnit = showOrgUnit;
	}
	
	/**
	 * Specifies whether the organization name should be displayed. By default this is true.
	 * @return
	 */
	public boolean isVisibleOrgName() {
		return visibleOrgName;
	}
	public void setVisibleOrgName(boolean showOrgName) {
		this.visibleOrgName = showOrgName;
	}
	
	/**
	 * Specifies whether the locality should be displayed. By default this is true.
	 * @return
	 */
	public boolean isVisibleLocal() {
		return visibleLocal;
	}
	public void setVisibleLocal(boolean showLocal) {
		this.visibleLocal = showLocal;
	}
	
	/**
	 * Specifies whether the state should be displayed. By default this is true.
	 * @return
	 */
	public boolean isVisibleState() {
		return visibleState;
	}
	public void setVisibleState(boolean showState) {
		this.visibleState = showState;
	}
	
	/**
	 * Specifies whether the country should be displayed. By default this is true.
	 * @return
	 */
	public boolean isVisibleCountry() {
		return visibleCountry;
	}
	public void setVisibleCountry(boolean showCountry) {
		this.visibleCountry = showCountry;
	}
	
	/**
	 * Specifies whether the email should be displayed. By default this is true.
	 * @return
	 */
	public boolean isVisibleEmail() {
		return visibleEmail;
	}
	public void setVisibleEmail(boolean showEmail) {
		this.visibleEmail = showEmail;
	}
	
	/**
	 * Specifies whether the date should be displayed. By default this is true.
	 * @return
	 */
	public boolean isVisibleDate() {
		return visibleDate;
	}
	
	public void setVisibleDate(boolean showDate) {
		this.visibleDate = showDate;
	}
	
	/**
	 * Specifies whether the reason should be displayed.
	 * By default this is true.
	 * @return
	 */
	public boolean isVisibleReason() {
		return visibleReason;
	}
	
	public void setVisibleReason(boolean showReason) {
		this.visibleReason = showReason;
	}

	/**
	 * Returns the image used as the signature's appearance, or null if one wasn't assigned.
	 * @return
	 */
	public BufferedImage getImage() throws IOException {
		// See if a BufferedImage was provided
		if (image != null)
			return image;
		
		// An image set with setImage takes priority over the file. The file is read again on every
		// call, and its IOException propagates.
		if (imageFile != null)
			return ImageIO.read(new File(imageFile));
		
		// Reached only when neither an image nor a file is set, so this returns null.
		return image;
	}
	
	public void setImage(BufferedImage image) {
		this.image = image;
	}
	
	/**
	 * Returns the opacity of the signature
	 * @return
	 */
	public float getImageOpacity() {
		return imageOpacity;
	}
	
	public void setImageOpacity(float alpha) {
		// The bounds are inclusive: 0.0 and 1.0 are accepted, while 1.01 throws.
		if (alpha < 0.0f || alpha > 1.0f) {
			throw new IllegalArgumentException("alpha value must be between 0.0 and 1.0, inclusive"); //$NON-NLS-1$
		}
		this.imageOpacity = alpha;
	}
	
	/**
	 * Returns the signature's image location relative to text
	 * @return
	 */
	public int getImagePosition() {
		return imagePosition;
	}
	
	/**
	 * The image location relative to text
	 * @param pos
	 */
	public void setImagePosition(int pos) {
		imagePosition = pos;
	}
	
	public String getTextLeft() {
		return textLeft;
	}
	
	public void setTextLeft(String textLeft) {
		this.textLeft = textLeft;
	}
	
	public String getTextRight() {
		return textRight;
	}
	
	public void setTextRight(String textRight) {
		this.textRight = textRight;
	}
	
	/**
	 * Set signature text orientation
	 * @param textOrientation
	 */
	public void setTextOrientation(int textOrientation) {
		this.textOrientation = textOrientation;
	}
	
	/**
	 * Gets the orientation of the signature's text
	 * @return
	 */
	public int getTextOrientation() {
		return textOrientation;
	}
	
	public void setImageFile(String fileName) {
		imageFile = fileName;
	}
	
	/**
	 * Gets the file specified by setImageFile()
	 * @return
	 */
	public String getImageFile() {
		return imageFile;
	}
	
	public long getID() {
		return id;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		// A null or empty display name falls back to Object's class-and-hash text.
		if(!StringUtil.isEmpty((Object) displayName))
			return displayName;
		
		return super.toString();
	}
	
	/**
	 * Exports the layout of this SignatureAppearance to an XML string
	 * NOTE: This method does not record the actual signature image in the XML property, but rather
	 * just the location of the file containing the image. Moving or erasing elements of the file system
	 * may cause a broken reference.
	 */
	public String toXMLString(){
		Attributes2 attrs = new Attributes2(ROOT_TAG);
		// The id is written so that reading the XML back keeps the same identity.
		attrs.setAttribute(KEY_ID, Long.toString(id));
		
		// Save all visibility flags
		attrs.setAttribute(KEY_NAME, visibleName);
		attrs.setAttribute(KEY_DIGITALLY_SIGNED, visibleDigitallySigned);
		attrs.setAttribute(KEY_COMMON_NAME, visibleCommonName);
		attrs.setAttribute(KEY_ORG_UNIT, visibleOrgUnit);
		attrs.setAttribute(KEY_ORG_NAME, visibleOrgName);
		attrs.setAttribute(KEY_LOCAL, visibleLocal);
		attrs.setAttribute(KEY_STATE, visibleState);
		attrs.setAttribute(KEY_COUNTRY, visibleCountry);
		attrs.setAttribute(KEY_EMAIL, visibleEmail);
		attrs.setAttribute(KEY_DATE, visibleDate);
		attrs.setAttribute(KEY_REASON, visibleReason);
		
		// Save file name (if one specified)
		if (!StringUtil.isEmpty((Object) imageFile)){
			attrs.setAttribute(KEY_IMAGE, imageFile);
			attrs.setAttribute(KEY_TRANSPARENCY, Float.toString(imageOpacity));
			attrs.setAttribute(KEY_IMAGE_POSITION, Integer.toString(imagePosition));
		}
		
		// Save texts (if specified)
		if (!StringUtil.isEmpty((Object) textLeft)){
			attrs.setAttribute(KEY_TEXT_LEFT, textLeft);
		}
		if (!StringUtil.isEmpty((Object) textRight)){
			attrs.setAttribute(KEY_TEXT_RIGHT, textRight);
		}
		
		// Save orientation
		attrs.setAttribute(KEY_TEXT_ORIENTATION, Integer.toString(textOrientation));
		
		// Display Name (if it exists)
		if (!StringUtil.isEmpty((Object) displayName))
			attrs.setAttribute(KEY_DISPLAY_NAME, displayName);
		
		return attrs.toString();
	}
}
