/*
 * Wraps a push-button field whose only data is an optional image. When the matched template node
 * has a ui/imageEdit child, Base64 text from calc and format results is decoded and pushed onto
 * each PushButtonWidget. setImage goes the other way, encoding a BufferedImage as JPEG Base64 into
 * the bound data node. hasImageEdit and setImage read jsDict and jsCalcDict, which onActionHandler
 * fills from the template node found for this field. The FDF and XML export hooks are empty, and
 * the field reports that it always has a value and is never empty.
 */
package com.solvalio.pdf.form.field;

import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.PushButtonWidget;
import com.solvalio.pdf.form.ButtonField2;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.Base64;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.imageio.ImageIO;

public class PushButton extends FormFieldBase implements ButtonField2 {

	public static final String TYPE_NAME = "PushButton";


	public static final int ASPECT_DEFAULT = 0;
	public static final int ASPECT_ACTUAL = 1;
	public static final int ASPECT_NONE = 2;
	
	/**
	 * Holds one of the ASPECT_ constants; it is reset on each onActionHandler call and changed
	 * only by the template's value/image aspect attribute.
	 */
	private int aspectMode;

	protected PushButton(AcroForm form, FormField parnt, PdfDictionary dict, PageResources resources, int pageNum, int pageHeight,
                         NamedDestinations resourceLoader) throws PDFException {
		super(form, parnt, dict, resources, pageNum, pageHeight, resourceLoader);
	}

	@Override
	/**
	 * Nothing to write to FDF.
	 */
	protected void setJsOption(Attributes2 parentNode, boolean annotsOnly) {
	}
	
	@Override
	protected void setJsDict(Attributes2 fieldNode) {
	}
	
	@Override
	protected void loadFieldProps(Attributes2 pbField) {
	}

	@Override
	protected void writeContent(ContentWriter cwOut) {
	}

	@Override
	protected void appendValueXml(StringBuffer form, boolean exportEmptyFields) throws UnsupportedEncodingException {
	}

	@Override
	protected boolean hasValue() {
		return true;
	}

	@Override
	protected String describeType() {
		return null;
	}

	@Override
	protected boolean isRenderable(boolean forPrint) {
		return false;
	}

	@Override
	protected void updateChildDict(FormField field, PdfDictionary fieldDict) {
	}

	/**
	 * value1 carries the Base64 image text and value2 the template node; only templates with
	 * ui/imageEdit touch the widgets, and a blank or undecodable value passes a null image on to
	 * them.
	 */
	@Override
	protected void applyCalcResult(Attributes2 value1, Attributes2 value2) throws PDFException {
		Attributes2 uiObj = value2.getChild("ui"); //$NON-NLS-1$
		if(uiObj != null && uiObj.getChild("imageEdit") != null){
			updateWidgetImages(decodeImage(value1.getValue()));
		}
	}
	
	@Override
	protected void applyFormatResult(Attributes2 value1, Attributes2 value2, String key) throws PDFException {
		Attributes2 uiObj = value2.getChild("ui"); //$NON-NLS-1$
		
		if(uiObj != null && uiObj.getChild("imageEdit") != null){
			// key names the attribute of value1 that holds the Base64 image text.
			updateWidgetImages(decodeImage(value1.getAttribute(key).toString()));
		}
	}

	/**
	 * Widgets of any other type are skipped, and a null or empty widget list leaves nothing to
	 * update.
	 */
	private void updateWidgetImages(BufferedImage image){
		Vector widgets = getWidgets();
		if(widgets != null && widgets.size() > 0){
			for( int i = 0; i < widgets.size(); ++i){
				FieldWidget widget = (FieldWidget)widgets.get(i);
				if(widget instanceof PushButtonWidget){
					((PushButtonWidget)widget).setIconImage(image);
				}
			}
		}	
	}
	
	/**
	 * Sets the caption for the button, for non-image fields.
	 * @param caption
	 */
	public void setImageCaption(String caption){
		// Image buttons keep their icon, so the caption is left alone when the template declares
		// imageEdit.
		if(hasImageEdit()){
			return;
		}
		
		Vector widgets = getWidgets();
		if(widgets != null && widgets.size() > 0){
			for( int i = 0; i < widgets.size(); ++i){
				FieldWidget widget = (FieldWidget)widgets.get(i);
				if(widget instanceof PushButtonWidget){
					((PushButtonWidget)widget).setCaption(caption);
				}
			}
		}	
	}
	
	@Override
	protected void onActionHandler(XfaForm xfaForm) {
		// Resetting first means a template with no recognised aspect ends with ASPECT_DEFAULT, not
		// a value left over from an earlier call.
		aspectMode = PushButton.ASPECT_DEFAULT;

		if (xfaForm != null){
			// When no template node is found, jsDict, jsCalcDict and jsValue keep whatever they
			// already held.
			TemplateNode node = findAction(this, xfaForm);
			if(node != null){
				jsDict = node.getTemplateNode();
				jsCalcDict = node.getBoundNode();
				jsValue = node.getDataPath();
			}
		}
		
		// The aspect is read from value, then image, then the aspect attribute; "actual" and
		// "none" map to constants, and any other text is only printed in dev mode, keeping
		// ASPECT_DEFAULT.
		if (jsDict != null) {
			Attributes2 valueChild = jsDict.getChild("value"); //$NON-NLS-1$
			if (valueChild != null) {
				Attributes2 childImg = valueChild.getChild("image"); //$NON-NLS-1$
				if (childImg != null) {
					Object aspect = childImg.getAttribute("aspect"); //$NON-NLS-1$
					if (aspect != null) {
						if (StringUtil.equalsObject(aspect, "actual")){ //$NON-NLS-1$
							aspectMode = PushButton.ASPECT_ACTUAL;
						} else if(StringUtil.equalsObject(aspect, "none")){
							aspectMode = PushButton.ASPECT_NONE;
						} else {
							if(LicenseValidator.isDevEnabled())
								System.out.println("New Image Aspect: " + aspect); //$NON-NLS-1$
						}
					}
				}
			}
		}
		
	}

	public int getAspectMode(){
		return aspectMode;
	}

	@Override
	public boolean hasImageEdit() {
		// Both the template and its bound data node are required, since setImage writes into
		// jsCalcDict.
		if(jsDict == null || jsCalcDict == null){
			return false;
		}
		
		Attributes2 uiObj = jsDict.getChild("ui"); //$NON-NLS-1$
		if(uiObj != null && uiObj.getChild("imageEdit") != null){
			return true;
		}
		
		return false;
	}

	@Override
	public void setImage(BufferedImage biBackground) throws PDFException {
		if(!hasImageEdit()){
			throw new PDFException("Button field is not an image field.");
		}
		
		try {
			ByteArrayOutputStream boImage = new ByteArrayOutputStream();
			if (!ImageIO.write(biBackground, "JPEG", boImage)) { //$NON-NLS-1$
				// No JPEG writer takes images with alpha; draw onto an RGB image first.
				BufferedImage biRgb = new BufferedImage(biBackground.getWidth(), biBackground.getHeight(), BufferedImage.TYPE_INT_RGB);
				biRgb.createGraphics().drawImage(biBackground, 0, 0, null);
				// Clears any bytes left by the failed first write before writing the RGB copy.
				boImage.reset();
				if (!ImageIO.write(biRgb, "JPEG", boImage)) { //$NON-NLS-1$
					throw new PDFException("No JPEG writer for image.");
				}
			}
			
			String value = Base64.encode(boImage.toByteArray(), true);
			
			boImage = null;
			
			// The data node gets the JPEG text and content type, while the widgets get the
			// original image rather than the re-decoded JPEG.
			jsCalcDict.setValue(value);
			jsCalcDict.setAttribute("xfa:contentType", "image/jpg"); //$NON-NLS-1$ //$NON-NLS-2$
			
			updateWidgetImages(biBackground);
			
		} catch (Exception e) {
			// Every failure here, including the PDFException thrown above, is logged and rethrown
			// with the message prefixed.
			LicenseValidator.logThrowable(e);
			throw new PDFException("Error setting image: " + e.getMessage());
		}
	}
	
	/**
	 * Returns null for null or blank input, for Base64 or read errors, and also when ImageIO.read
	 * finds no reader for the bytes.
	 */
	private BufferedImage decodeImage(String imgValue){
		if(imgValue == null || imgValue.trim().length() == 0){
			return null;
		}
		
		try {
			byte[] decode = Base64.decode(imgValue.getBytes());
			
			ByteArrayInputStream bais = new ByteArrayInputStream(decode);
			return ImageIO.read(bais);
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
			return null;
		}
	}

	@Override
	protected void setJsString(Attributes2 value2, String child) {
	}

	@Override
	protected void refreshValue() throws PDFException {
	}

	@Override
	public String getFieldType() {
		return TYPE_NAME;
	}
	
	@Override
	public boolean isEmpty(){
		return false;
	}

	@Override
	protected void setValue(Object value) throws PDFException {
	}
	
	public int getImageFlags() {
		return 0;
	}

	/**
	 * An existing dictionary is used as given; only a null dict gets a new widget dictionary whose
	 * MK caption is the field name.
	 */
	public static PushButton createPushButton(AcroForm form, FormField parent, PdfDictionary dict, String name, Rectangle2D bbox, double lineWidth, int flags) throws PDFException {
		if (dict == null) {
			dict = new PdfDictionary();

			PdfDictionary mKDict = new PdfDictionary();
			PdfArray bgArray = new PdfArray();
			bgArray.add(new PdfNumber(0.75923));
			mKDict.putEntry("BG", bgArray);
			mKDict.putEntry("CA", new PdfString(name)); //$NON-NLS-1$
			FormField.initWidgetDict(dict, name, "Btn", bbox, lineWidth, mKDict,  //$NON-NLS-1$
					flags, "/HeBo 12 Tf 0 g");  //$NON-NLS-1$ //$NON-NLS-2$

			// Ff is Pushbutton
			dict.putEntry("Ff", new PdfNumber2(65536));
		}
		
		return new PushButton(form, parent, dict, form.getResources(), 0, 0, form.getResourceLoader());
	}
	
}
