/*
 * Models a PDF push-button form widget. The widget keeps normal, rollover and down captions and
 * icons, mirrors them into the widget's MK dictionary, and turns them into up to three appearance
 * streams. Setters store a value, write the matching MK entry, and then invalidate or rebuild the
 * appearance. A rebuild asks hasNormalAppearance, hasRolloverAppearance and hasDownAppearance
 * which streams are needed, builds box operators, and adds icon and caption operators through
 * layoutContent. writeNormalDownRolloverStreams then stores the lists as AP entries N, D and R,
 * and applyContentLists copies them into the cached appearance. readProperties loads captions,
 * layout and icons back from MK, and initAfterLoadActions turns submit entries of the field's
 * event description into SubmitFormAction objects.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.actions.SubmitFormAction;
import com.solvalio.pdf.io.AffineTransformHolder;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlacedImage;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.form.field.PushButton;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.form.WidgetComponentFactory;
import com.solvalio.pdf.action.AnnotationMaps;
import com.solvalio.pdf.action.ImageTool;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.operator.BeginTextOperator;
import com.solvalio.pdf.content.operator.ConcatMatrixOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.EndTextOperator;
import com.solvalio.pdf.content.operator.FontOperator;
import com.solvalio.pdf.content.operator.MoveTextOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.pdf.content.operator.ColorOperator3;
import com.solvalio.pdf.content.operator.TextShowOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.font3.FontBase2;
import com.solvalio.util.Debug;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Extends the check box widget, but its appearances are single streams rather than state
 * dictionaries. The Swing component shown on screen comes from createComponent.
 */
public class PushButtonWidget extends CheckBoxWidget implements WidgetComponentFactory {
	/**
	 * Icons shown in the normal, rollover and down streams. Each setter mirrors its icon into MK
	 * entry I, RI or IX, and readProperties fills the fields back from those entries.
	 */
	private FormXObject normalIcon = null;
	private FormXObject rolloverIcon = null;
	private FormXObject alternateIcon = null;
	
	/**
	 * One of the LAYOUT_ constants, mirrored in MK entry TP. layoutContent reads it through
	 * getLayout to place the icon and caption, and a missing TP means caption only.
	 */
	private int layout = LAYOUT_CAPTION_ONLY;
	/**
	 * The rollover caption comes from MK RC and the down caption from MK AC; both are empty by
	 * default. When the down caption is empty and there is also no down icon, the down stream
	 * reuses the normal caption and icon.
	 */
	private String rolloverCaption = "";
	private String alternateCaption = "";

	/**
	 * XObject resource key used when an icon dictionary has no Name entry. layoutContent and
	 * writeNormalDownRolloverStreams both fall back to it, so the Do operator and the Resources
	 * key agree.
	 */
	private static final String DEFAULT_NAME = "Frm"; //$NON-NLS-1$
	
	/**
	 * Values stored in MK TP. getIconScaleMode reuses LAYOUT_ICON_ONLY and LAYOUT_ICON_TOP as
	 * scale codes, and layoutContent compares the mode with LAYOUT_CAPTION_ONLY, so changing these
	 * numbers changes how fit-to-bounds icons scale.
	 */
	public static final int LAYOUT_CAPTION_ONLY = 0;
	public static final int LAYOUT_ICON_ONLY = 1;
	public static final int LAYOUT_ICON_TOP = 2;
	public static final int LAYOUT_ICON_BOTTOM = 3;
	public static final int LAYOUT_ICON_LEFT = 4;
	public static final int LAYOUT_ICON_RIGHT = 5;
	public static final int LAYOUT_ICON_OVERLAID = 6;
	
	/**
	 * Construct a pushbutton widget
	 * @param pageHeight
	 * @param field
	 * @param resources
	 */
	public PushButtonWidget(double pageHeight, FormField field, PageResourceManager resources) {
		super(pageHeight, field, resources);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JComponent createComponent(Point2D anchorLocation, ActionVisitor linkActionListener) {
		// Hands this widget, the anchor point and the action listener to an ImageTool, which
		// serves as the button's Swing component.
		return new ImageTool(this, anchorLocation, linkActionListener);
	}

	/**
	 * An empty override, so the superclass's post-load step does not run for push buttons.
	 */
	@Override
	public void initAfterLoad() {
	}

	/**
	 * Sets the icon image for this button to the given image
	 * @param image
	 */
	public void setIconImage (BufferedImage image) {
		// Nothing to do when there is neither an existing icon nor a new image.
		if (normalIcon == null && image == null) {
			return;
		}
		try {
			PlacedImage placedImage = new PlacedImage(image, null);
			
			// Converts inches to PDF points at 72 per inch, so a 2 by 1 inch image gives a 144 by
			// 72 box.
			double width = placedImage.getWidthInches() * 72.0;
			double height = placedImage.getHeightInches() * 72.0;
			Rectangle2D.Double bbox = new Rectangle2D.Double(0, 0, width,
					height);
			FormXObjectWriter writer = new FormXObjectWriter(bbox, getResourceManager());
			// An image XObject paints into the unit square, so scaling by width and height makes
			// it fill the 144 by 72 box of the example.
			writer.transform(AffineTransform.getScaleInstance(width, height));
			writer.drawImageXObject(placedImage);
			FormXObject form = new FormXObject(writer.getContentStream(), null, getResourceManager());
			// The matrix [1 0 0 1 -w/2 -h/2] moves the form's centre to its origin; for 144 by 72
			// it translates by -72 and -36. layoutContent then only has to translate to where the
			// icon's centre should go.
			PdfArray matrixArray = new PdfArray();
			matrixArray.add(new PdfNumber(1.0));
			matrixArray.add(new PdfNumber(0.0));
			matrixArray.add(new PdfNumber(0.0));
			matrixArray.add(new PdfNumber(1.0));
			matrixArray.add(new PdfNumber(-width/2));
			matrixArray.add(new PdfNumber(-height/2));
			form.getDictionary().putEntry("Matrix", matrixArray);
			// The icon is stored and written to MK before the streams are rebuilt, because
			// recomputeAppearance reads normalIcon.
			setNormalIcon(form);
			recomputeAppearance();

		} catch(Exception e) {
			// Any failure, including one inside setNormalIcon or the rebuild, is only logged, and
			// the caller gets no exception.
			Debug.log(e);
		}
	}
	
	/**
	 * Set the background color for this Widget
	 * @param color
	 */
	@Override
	public void setBackgroundColor(Color color) {
		// Invalidates the cached appearance so the new fill is drawn on the next rebuild, then
		// repaints the component.
		super.setBackgroundColor(color);
		invalidateAppearance();
		repaintWidget();
	}
	
	/**
	 * Sets the caption drawn in this button's own appearance stream
	 * @param caption
	 */
	@Override
	public void setCaption(String caption) {
		super.setCaption(caption);
		invalidateAppearance();
		
		//	Make sure the CA entry presents the new caption. Otherwise, the button may
		//	show the original caption.
		setMKEntry("CA", (caption != null) ? new PdfString(caption) : null);
		// Rebuilds the streams at once instead of only invalidating, so the AP entries carry the
		// new caption immediately.
		recomputeAppearance();
		repaintWidget();
	}
	
	/**
	 * Assigns a new line style to this button
	 * @param lineStyle
	 */
	@Override
	public void setLineStyle(char lineStyle) {
		// Only repaints; this method neither invalidates nor rebuilds the appearance.
		// setOutlineWidth below follows the same pattern.
		super.setLineStyle(lineStyle);
		repaintWidget();
	}
	
	/**
	 * Sets the border width for this object
	 * @param width
	 */
	@Override
	public void setOutlineWidth(double width) {
		super.setOutlineWidth(width);
		repaintWidget();
	}
	
	/**
	 * Sets the internal color of this button and invalidates the button's appearance
	 * @param bkColor
	 */
	@Override
	public void setInternalColor(Color bkColor) {
		super.setInternalColor(bkColor);
		invalidateAppearance();
		repaintWidget();
	}

	/**
	 * Sets the text color for this form field and invalidates this button's appearance
	 * @param textColor
	 */
	@Override
	public void setTextColor(Color textColor) {
		super.setTextColor(textColor);
		invalidateAppearance();
		repaintWidget();
	}

	@Override
	public void paintAppearance(Graphics2D g2d) {
		// Nothing is painted until an appearance exists, so the superclass painter is never
		// reached with a missing appearance.
		if (getAppearance() != null) {
			super.paintAppearance(g2d);
		}
	}
	
	/**
	 * Rasterises an icon form into an ARGB image the size of its transformed BBox, and returns
	 * null for a null icon. The size is cut to whole pixels, so a box 99.7 wide gives an image 99
	 * pixels wide.
	 */
	private BufferedImage renderIcon(FormXObject iconForm) {
		if (iconForm == null) {
			return null;
		}
		Rectangle2D box = iconForm.getTransformedBBox();
		BufferedImage image = new BufferedImage((int)box.getWidth(), (int)box.getHeight(), BufferedImage.TYPE_INT_ARGB);
			
		Graphics2D graphics = image.createGraphics();
		graphics.setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		graphics.setRenderingHint (RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		
		//	Render
		ContentProcessor processor = new ContentProcessor(graphics);
		// Paints the form into the full image box through a content processor bound to the image's
		// graphics.
		iconForm.paintInRect(processor, box);
		
		return image;
	}

	/**
	 * Indicates whether this widget has a normal appearance, that is caption, icon
	 * or other visible content.
	 * @return
	 */
	public boolean hasNormalAppearance() {
		// True when a caption, a normal icon, a fill colour or a visible border would put
		// something into the normal stream. When it is false, no N list is built and
		// writeNormalDownRolloverStreams removes N.
		if (!StringUtil.isEmpty(caption) || normalIcon != null || hasContent()) {
			return true;
		} 
		return false;
	}
	
	public boolean hasRolloverAppearance() {
		// A rollover stream exists only when getHighlightMode() returns 3 and there is a rollover
		// caption or icon. Any other highlight value never gets an R entry.
		if (getHighlightMode() == 3) {
			if (!StringUtil.isEmpty(rolloverCaption) || rolloverIcon != null) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasDownAppearance() {
		if (getHighlightMode() == 3) {
			// Also requires highlight mode 3. Beveled ('B') and inset ('I') borders get a down
			// stream even without an alternate caption or icon; that stream then shows the normal
			// caption and icon inside the pressed box.
			if (!StringUtil.isEmpty(alternateCaption) || alternateIcon != null || getBorderStyle() == 'B' || getBorderStyle() == 'I') {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Indicates whether this form field widget has content showing besides
	 * caption and icon: a fill color, or a border of positive width that is
	 * beveled, inset or colored.
	 * @return
	 */
	private boolean hasContent() {
		if (getFillColor() != null) {
			return true;
		}
		if (borderWidth > 0.0 && (getBorderStyle() == 'B' || getBorderStyle() == 'I' || getBorderColor() != null)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Indicate whether the normal icon form stream is non-null.
	 * @return
	 */
	public boolean hasNormalIcon() {
		if (normalIcon != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Maps the MK icon fit dictionary onto the layout constants. SW /N (never scale, in PDF)
	 * yields LAYOUT_ICON_ONLY, which layoutContent treats as no scaling. S /A (anamorphic) yields
	 * LAYOUT_ICON_TOP, meaning separate x and y scales. A missing MK or IF, any other value, or a
	 * PDFException falls back to the field's aspect mode.
	 */
	private int getIconScaleMode() {
		try {
			PdfDictionary mk = (PdfDictionary) getDictionary().getResolved("MK");
			if (mk != null) {
				PdfDictionary iconFit = (PdfDictionary) mk.getResolved("IF");
				if (iconFit != null) {
					//	Check when to scale, then how to scale
					PdfName sw = (PdfName) iconFit.getResolved("SW");
					if (sw != null && sw.getName().equals("N")) {
						return PushButtonWidget.LAYOUT_ICON_ONLY;
					}
					PdfName s = (PdfName) iconFit.getResolved("S");
					if (s != null && s.getName().equals("A")) {
						return PushButtonWidget.LAYOUT_ICON_TOP;
					}
				}
			}
		} catch (PDFException e) {
		}
		// getField() must be a PushButton here, or the cast fails.
		return  ((PushButton)getField()).getAspectMode();
	}

	/**
	 * True when the MK icon fit dictionary (IF) asks to fit the icon to the bounds (FB true).
	 */
	private boolean isFitToBounds() {
		// A missing MK or IF, an FB that is not a boolean, or a PDFException all give false, and
		// layoutContent then centres the icon instead.
		try {
			PdfDictionary mk = (PdfDictionary) getDictionary().getResolved("MK");
			if (mk != null) {
				PdfDictionary iconFit = (PdfDictionary) mk.getResolved("IF");
				if (iconFit != null && iconFit.getResolved("FB") instanceof PdfBoolean) {
					return ((PdfBoolean) iconFit.getResolved("FB")).getValue();
				}
			}
		} catch (PDFException e) {
		}
		return false;
	}

	public void repaintWidget() {
		// Does nothing until a component has been created.
		if (getComponent() != null) {
			getComponent().repaint();
		}
	}

	@Override
	protected void readProperties(PdfDictionary widgetDict,
			PageResources cascadingResources,
			NamedDestinations namedDestinations, double rotation) throws PDFException {
		
		//	Read the normal/down appearance streams
		super.readProperties(widgetDict, cascadingResources, namedDestinations,
				rotation);
		//	Read the MK Entries
		PdfDictionary appCharacteristics = (PdfDictionary) widgetDict.getResolved("MK");
		// Each MK key is optional, and an absent key keeps the current value; a dictionary without
		// TP therefore stays caption only. RC and AC must be strings and TP an integer, or the
		// casts fail.
		if (appCharacteristics != null) {
			if (appCharacteristics.getResolved("RC") != null) {
				rolloverCaption= ((PdfString)appCharacteristics.getResolved("RC")).getText();
			}
			if (appCharacteristics.getResolved("AC") != null) {
				alternateCaption = ((PdfString)appCharacteristics.getResolved("AC")).getText();
			}
			if (appCharacteristics.getResolved("TP") != null) {
				layout = ((PdfInteger)appCharacteristics.getResolved("TP")).intValue();
			}
			PdfObject iconObj = appCharacteristics.getResolved("I");
			// Icons are built only from stream objects, so any other I, RI or IX value is ignored.
			// All three icons use the same cascading resources.
			if (iconObj != null && iconObj instanceof PdfStream) {
				normalIcon = new FormXObject((PdfStream)iconObj, cascadingResources, getResourceManager());
			}
			iconObj = appCharacteristics.getResolved("RI");
			if (iconObj != null && iconObj instanceof PdfStream) {
				rolloverIcon = new FormXObject((PdfStream)iconObj, cascadingResources, getResourceManager());
			}
			iconObj = appCharacteristics.getResolved("IX");
			if (iconObj != null && iconObj instanceof PdfStream) {
				alternateIcon = new FormXObject((PdfStream)iconObj, cascadingResources, getResourceManager());
			}
		}
		// Calls the superclass reader a second time, now with the MK captions, layout and icons
		// already set on this widget.
		super.readProperties(widgetDict, cascadingResources, namedDestinations,
				rotation);
	}

	/**
	 * Builds the same three operator lists as recomputeAppearance and writes them into this
	 * widget's dictionary field. Unlike recomputeAppearance, it does not copy them into the cached
	 * appearance.
	 */
	@Override
	protected void buildAppearanceStreams(PdfDictionary widgetAnnotDict) throws PDFException {
		// iat.size supplies each stream's width and height, which are taken as absolute values
		// below. iat.transform is not used here, but writeNormalDownRolloverStreams computes it
		// again for each stream's Matrix.
		AffineTransformHolder iat = StringUtil.computeRotatedBounds(Math.toRadians(getStrokeWidth()), getBounds()); 
		
		//  Build three appearance streams here: normal, down and rollover
		Vector<ContentOperator> downOperators = null;
		Vector<ContentOperator> rlvrOperators = null;
		Vector<ContentOperator> nrmlOperators = null;
		
		// The down stream is the only one that passes true to buildBoxOperators. With no alternate
		// caption and no alternate icon it falls back to the normal caption and icon; for example,
		// a beveled button without AC or IX shows its normal caption in the pressed box.
		if (hasDownAppearance()) {
			downOperators = buildBoxOperators(Math.abs(iat.size.getX()), Math.abs(iat.size.getY()), true);
			if (StringUtil.isEmpty(alternateCaption) && alternateIcon == null) {
				layoutContent(downOperators, Math.abs(iat.size.getX()), Math.abs(iat.size.getY()),
						caption, normalIcon);
			} else {
				layoutContent(downOperators, Math.abs(iat.size.getX()), Math.abs(iat.size.getY()),
					alternateCaption, alternateIcon);
			}
		}
		if (hasRolloverAppearance()) {
			rlvrOperators = buildBoxOperators(Math.abs(iat.size.getX()),
					Math.abs(iat.size.getY()), false);
			layoutContent(rlvrOperators, Math.abs(iat.size.getX()), Math.abs(iat.size.getY()),
					rolloverCaption, rolloverIcon);
		}
		if (hasNormalAppearance()) {
			nrmlOperators = buildBoxOperators(Math.abs(iat.size.getX()),
					Math.abs(iat.size.getY()), false);
			layoutContent(nrmlOperators, Math.abs(iat.size.getX()), Math.abs(iat.size.getY()),
					caption, normalIcon);
		}
		
		// Lists left null for appearances that were not needed make the writer remove N, D or R.
		writeNormalDownRolloverStreams(dictionary, nrmlOperators, downOperators, rlvrOperators);
	}
	
	
	protected void initAfterLoadActions() {
		// Without a JS description there is nothing to turn into actions.
		if (field.getJsDict() == null) {
			return;
		}
		Attributes2 jsActions = field.getJsDict().getChild("event"); //$NON-NLS-1$
		if (jsActions != null) {
			//  Process submit actions.
			//  Format options handled are:
			//	xfd, urlencoded, formdata, pdf and xml
			for (int i = 0; i < jsActions.getChildren().size(); ++i) {
				// Every child of the event element is checked; only children named submit produce
				// an action, and the rest are skipped.
				Attributes2 action = jsActions.getChild(i);

				if (StringUtil.areEqual(action.getName(), "submit")) { //$NON-NLS-1$
					//	The form is a submit form,
					Object url = action.getAttribute("target"); //$NON-NLS-1$
					Object exportformat = action.getAttribute("format"); //$NON-NLS-1$

					//	Build up the flags: flags set based on the export format and
					//	a flag for the type of submit action
					int flags = 0;
					
					//	Export format flags
					flags |= StringUtil.areEqual(exportformat, "xfd") ? 32 :  0; //$NON-NLS-1$
					// The flags combine by OR: format xfd adds 32, urlencoded or formdata adds 4,
					// pdf adds 256, and 2 is always added. So pdf yields 258 and xfd yields 34.
					// Format xml adds no flag but passes true as the last constructor argument.
					flags |= StringUtil.areEqual(exportformat, "urlencoded") || StringUtil.areEqual(exportformat, "formdata") ? 4 : 0; //$NON-NLS-1$ //$NON-NLS-2$
					flags |= StringUtil.areEqual(exportformat, "pdf") ? 256 : 0; //$NON-NLS-1$
					
					//	Type of submit action
					flags |= 2;

					//	Create the submit action
					SubmitFormAction submitAction = null;
					try {
						// A malformed target is logged and leaves submitAction null, so this
						// submit child adds no action.
						submitAction = new SubmitFormAction(new URL(StringUtil.asString(url)), flags, StringUtil.areEqual(exportformat, "xml"));//$NON-NLS-1$
					} catch (MalformedURLException e) {
						Debug.log(e);
					}

					if (submitAction != null) {
						//  Get the activity from the event.
						// 		It can be mouseUp, mouseDown,
						//		mouseEnter, mouseExit,
						//		enter, exit, click
						Object activity = jsActions.getAttribute("activity");
						
						// The activity is read from the event element, not from the submit child,
						// so every submit under one event uses the same trigger. The action map is
						// created and attached on first use.
						ActionEventMap jsActionContainer = getAdditionalActions();
						if (jsActionContainer == null) {
							jsActionContainer = new ActionEventMap();
							setAdditionalActions(jsActionContainer);
						}
						
						// click and mouseUp share the mouse-up list, enter maps to focus and exit
						// to blur. Each list is created on demand and appended to, so several
						// submits keep their order. An unrecognised activity drops the action,
						// although the map may already have been attached.
						if (StringUtil.areEqual(activity, "click") 
								|| StringUtil.areEqual(activity, "mouseUp")) {
							Vector v = jsActionContainer.getMouseUpActions();
							if (v == null) {
								v = new Vector<>();
								jsActionContainer.put(ActionEventMap.MOUSE_UP, v);
							}
							v.add(submitAction);
						} else if (StringUtil.areEqual(activity, "mouseDown")) {
							Vector v = jsActionContainer.getMouseDownActions();
							if (v == null) {
								v = new Vector<>();
								jsActionContainer.put(ActionEventMap.MOUSE_DOWN, v);
							}
							v.add(submitAction);
						} else if (StringUtil.areEqual(activity, "mouseEnter")) {
							Vector v = jsActionContainer.getMouseEnterActions();
							if (v == null) {
								v = new Vector<>();
								jsActionContainer.put(ActionEventMap.MOUSE_ENTER, v);
							}
							v.add(submitAction);
						} else if (StringUtil.areEqual(activity, "mouseExit")) {
							Vector v = jsActionContainer.getMouseExitActions();
							if (v == null) {
								v = new Vector<>();
								jsActionContainer.put(ActionEventMap.MOUSE_EXIT, v);
							}
							v.add(submitAction);
						} else if (StringUtil.areEqual(activity, "enter")) {
							Vector v = jsActionContainer.getFocusActions();
							if (v == null) {
								v = new Vector<>();
								jsActionContainer.put(ActionEventMap.ON_FOCUS, v);
							}
							v.add(submitAction);
						} else if (StringUtil.areEqual(activity, "exit")) {
							Vector v = jsActionContainer.getBlurActions();
							if (v == null) {
								v = new Vector<>();
								jsActionContainer.put(ActionEventMap.ON_BLUR, v);
							}
							v.add(submitAction);
						}
					}
				}
			}
		}
	}

	public int getLayout() {
		return layout;
	}
	
	public void setLayout(int layout) {
		this.layout = layout;
		// Caption only is stored by removing TP, which matches readProperties keeping the
		// caption-only default when TP is absent. The appearance is only invalidated, not rebuilt.
		if (this.layout == LAYOUT_CAPTION_ONLY) {
			setMKEntry("TP", (PdfObject) null);
		} else {
			setMKEntry("TP", new PdfInteger(this.layout));
		}
		invalidateAppearance();
	}
	
	public String getRolloverCaption() {
		return rolloverCaption;
	}
	
	public String getAlternateCaption() {
		return alternateCaption;
	}
	
	public void setRolloverCaption(String rolloverCaption) {
		this.rolloverCaption = rolloverCaption;
		// A null caption removes RC. In either case the appearance is invalidated, not rebuilt.
		// setAlternateCaption handles AC the same way.
		setMKEntry("RC", (rolloverCaption != null) ? new PdfString(rolloverCaption) : null);
		invalidateAppearance();
	}
	
	public void setAlternateCaption(String alternateCaption) {
		this.alternateCaption = alternateCaption;
		setMKEntry("AC", (alternateCaption != null) ? new PdfString(alternateCaption) : null);
		invalidateAppearance();
	}
	
	public FormXObject getNormalIcon() {
		return normalIcon;
	}
	
	public FormXObject getRolloverIcon() {
		return rolloverIcon;
	}
	
	public FormXObject getAlternateIcon() {
		return alternateIcon;
	}
	
	/**
	 * Stores the icon, adds its dictionary to the document, and puts the value returned by
	 * addObject into MK I; null removes I. A failure in that step is printed, but the field still
	 * holds the new icon. setRolloverIcon and setAlternateIcon follow the same pattern with RI and
	 * IX.
	 */
	public void setNormalIcon(FormXObject formXObject) {
		normalIcon = formXObject;
		try {
			//	Write to the MK dictionary
			setMKEntry("I", (formXObject != null) ? getDictionary().getDocument().addObject(formXObject.getDictionary()) : null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		invalidateAppearance();
	}
	
	public void setRolloverIcon(FormXObject formXObject) {
		rolloverIcon = formXObject;
		try {
			//	Write to the MK dictionary
			setMKEntry("RI", (formXObject != null) ? getDictionary().getDocument().addObject(formXObject.getDictionary()) : null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		invalidateAppearance();
	}
	
	public void setAlternateIcon(FormXObject formXObject) {
		alternateIcon = formXObject;
		try {
			//	Write to the MK dictionary
			setMKEntry("IX", (formXObject != null) ? getDictionary().getDocument().addObject(formXObject.getDictionary()) : null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		invalidateAppearance();
	}

	@Override
	protected String defaultOnState() {
		// Returns null, so this widget supplies no on-state name.
		return null;
	}

	/**
	 * A push button's appearances are single streams, not the check box's state dictionaries.
	 */
	@Override
	public void rebuildAppearance() {
		recomputeAppearance();
	}
	
	@Override
	public void recomputeAppearance() {
		// Uses the same construction as buildAppearanceStreams, then runs applyContentLists. Any
		// exception is printed only when debugging is enabled and is otherwise dropped.
		try {
			AffineTransformHolder iat = StringUtil.computeRotatedBounds(Math.toRadians(getStrokeWidth()), getBounds()); 
			
			//  Build three appearance streams here: normal, down and rollover
			Vector<ContentOperator> downOperators = null;
			Vector<ContentOperator> rlvrOperators = null;
			Vector<ContentOperator> nrmlOperators = null;
			
			if (hasDownAppearance()) {
				downOperators = buildBoxOperators(Math.abs(iat.size.getX()), Math.abs(iat.size.getY()), true);
				if (StringUtil.isEmpty(alternateCaption) && alternateIcon == null) {
					layoutContent(downOperators, Math.abs(iat.size.getX()), Math.abs(iat.size.getY()),
							caption, normalIcon);
				} else {
					layoutContent(downOperators, Math.abs(iat.size.getX()), Math.abs(iat.size.getY()),
						alternateCaption, alternateIcon);
				}
			}
			if (hasRolloverAppearance()) {
				rlvrOperators = buildBoxOperators(Math.abs(iat.size.getX()),
						Math.abs(iat.size.getY()), false);
				layoutContent(rlvrOperators, Math.abs(iat.size.getX()), Math.abs(iat.size.getY()),
						rolloverCaption, rolloverIcon);
			}
			if (hasNormalAppearance()) {
				nrmlOperators = buildBoxOperators(Math.abs(iat.size.getX()),
						Math.abs(iat.size.getY()), false);
				layoutContent(nrmlOperators, Math.abs(iat.size.getX()), Math.abs(iat.size.getY()),
						caption, normalIcon);
			}
			
			writeNormalDownRolloverStreams(dictionary, nrmlOperators, downOperators, rlvrOperators);
			// Copies the same operator lists into the cached appearance forms, so on-screen
			// painting matches the streams just written to AP.
			applyContentLists (nrmlOperators, downOperators, rlvrOperators);
		} catch (Exception e) {
			 if (Debug.isEnabled()) {
				e.printStackTrace();
			 }
		}
	}

	protected void layoutContent(Vector<ContentOperator> operators, double width, double height, String caption, FormXObject icon) throws PDFException {
		
		//	Determine the margin used based on the border style.
		//	Get the font size for the caption, then determine where the caption goes and where the icon goes
		//	and build those operations
		
		double margin = 4;
		// Without a positive outline width, or with any other border style, the margin stays 4.
		if (getOutlineWidth() > 0.0 && (getBorderStyle() == 'D' || getBorderStyle() == 'S' || getBorderStyle() == 'U')) {
			// Plain, dashed or underlined borders use four times the width, e.g. width 2 gives a
			// margin of 8.
			margin = 4.0 * getOutlineWidth();
		}
		if (getOutlineWidth() > 0.0 && (getBorderStyle() == 'B' || getBorderStyle() == 'I')) {
			// Beveled and inset borders draw an extra inner edge, so they take eight times the
			// width, e.g. width 2 gives 16.
			margin = 8 * getOutlineWidth();
		}
		// The current text font. When the field's font size is 0, it is replaced below by a font
		// of derived size.
		FontBase2 font = getTextFormat();
		
		// A font size of 0 means auto size. With an icon above or below, only a third of the
		// height minus half the margin is left for text; with an icon beside, a third of the
		// width. For example, caption only in a 120 by 30 box with margin 4 leaves 26 high and 116
		// wide.
		if (getFieldAppearance().getFontSize() == 0.0f) {
			
			double availableHeight = (icon != null && (getLayout() == LAYOUT_ICON_TOP || getLayout() == LAYOUT_ICON_BOTTOM))? 
					(height / 3.0) - (margin / 2.0) :
					height - margin;
			double availableWidth = (icon != null && (getLayout() == LAYOUT_ICON_RIGHT || getLayout() == LAYOUT_ICON_LEFT))?
					(width / 3.0) - (margin / 2.0):
					width - margin;
			
			// The size is 62 percent of the tighter dimension, capped at 144; for 26 by 116 this
			// gives min(16.12, 71.92) = 16.12.
			float fontSize = (float) Math.min(144, Math.min((availableHeight * .62), 0.62 * availableWidth));
			//	If there is a caption to be drawn, then make sure that the font size is small enough
			//	for the caption to fit the available width
			if (!StringUtil.isEmpty(caption)) {
				// The ratio of available width to the caption's width at the current size,
				// multiplied by that size, gives the size that just fills the width. It is floored
				// at 4 and can only shrink the size: a caption 200 wide at size 10 in 116 of space
				// gives 5.8.
				float reductionFactor = (float) (availableWidth / font.measureGlyphs(caption.toCharArray(), new GraphicsParams()));
				fontSize = Math.min(fontSize, Math.max(4f, reductionFactor * font.getSize()));
			}
			font = font.deriveFont(fontSize);
			// Stores the derived font, so the caption operators below and later calls read it
			// through getTextFormat.
			setTextFormat(font);
		}
		
		double stringWidth = 0.0;
		if (!StringUtil.isEmpty(caption)) {
			// Measured with the derived font, so the icon offsets and caption position use the
			// final size.
			stringWidth = font.measureGlyphs(caption.toCharArray(), new GraphicsParams());
		}
		
		//	Draw the icon
		if (icon != null && getLayout() != LAYOUT_CAPTION_ONLY) {
			// The icon's space is the box minus the margin, less the caption width when the
			// caption is beside it, or one line height when the caption is above or below. No icon
			// is drawn in caption-only layout, even when one is set.
			double availableWidth = width - margin;
			double availableHeight = height - margin;
			
			if (!StringUtil.isEmpty(caption) && (getLayout() == LAYOUT_ICON_RIGHT || getLayout() == LAYOUT_ICON_LEFT)) {
				availableWidth -= stringWidth;
			}
			if (getLayout() == LAYOUT_ICON_TOP || getLayout() == LAYOUT_ICON_BOTTOM) {
				availableHeight -= font.getLineHeight();
			}

			//	Determine the scale
			Rectangle2D iconBox = icon.getTransformedBBox();
			int iconWidth = (int) iconBox.getWidth();
			int iconHeight = (int) iconBox.getHeight();
			// Using the smaller ratio keeps the icon's aspect. For 116 by 26 available and a 50 by
			// 50 icon, wScale 2.32 and hScale 0.52 give 0.52.
			double wScale = availableWidth / iconWidth;
			double hScale = availableHeight / iconHeight;
			double scale = Math.min(wScale, hScale);
			//  Determine the translate
			double transX = width / 2.0;
			if (!StringUtil.isEmpty(caption) && getLayout() == LAYOUT_ICON_RIGHT) {
				transX +=stringWidth / 2.0;
			} else if (!StringUtil.isEmpty(caption) && getLayout() == LAYOUT_ICON_LEFT) {
				transX -= stringWidth / 2.0;
			}
			double transY = height / 2.0;
			// An icon on top moves up by half a line height and an icon at the bottom moves down,
			// leaving one line for the caption.
			if ( getLayout() == LAYOUT_ICON_TOP) {
				transY += font.getLineHeight() / 2.0;
			} else if (getLayout() == LAYOUT_ICON_BOTTOM) {
				transY -= font.getLineHeight() / 2.0;
			}
			
			//  Write operators
			
			operators.add(new SaveStateOperator()); //q
			AffineTransform transform = new AffineTransform();
			
			// With fit to bounds, the translation uses the icon's own half size against the top
			// edge; iconWidth/2 is integer division, so 51 gives 25. Scale mode LAYOUT_ICON_TOP
			// stretches each axis separately, LAYOUT_CAPTION_ONLY scales uniformly, and any other
			// mode leaves the icon unscaled.
			if (isFitToBounds()) {
				transform.translate(iconWidth/2, height - iconHeight/2);
				int scaleMode = getIconScaleMode();
				if (scaleMode == PushButtonWidget.LAYOUT_ICON_TOP) {
					transform.scale(wScale, hScale);
				} else if (scaleMode == PushButtonWidget.LAYOUT_CAPTION_ONLY) {
					transform.scale(scale, scale);
				}	
			} else {
				transform.translate(transX, transY);
				transform.scale(scale, scale);
			}
			
			operators.add(new ConcatMatrixOperator(transform)); //cm
			
			// The resource name here must equal the XObject key written in
			// writeNormalDownRolloverStreams, or the Do operator would name a missing resource.
			String iconResName = null;
			if (icon.getDictionary().getResolved("Name") != null) {
				
				iconResName = icon.getDictionary().getResolved("Name").getStringValue();			
			} else {
				iconResName = DEFAULT_NAME;
			}

			operators.add(new XObjectOperator(icon, iconResName, null));
			
			operators.add(new RestoreStateOperator()); //Q
		} 
		
		// The caption is written in every layout except icon only. It is centred by default: width
		// 120 and caption 60 give x 30. With the icon right it sits at margin/2, which is 2 for
		// margin 4; with the icon left it sits at 120 - 60 - 2 = 58.
		if (!StringUtil.isEmpty(caption) && getLayout() != LAYOUT_ICON_ONLY) {
			//	Determine the position of the caption within the bounding box of the annotation.
			//	The x, y position is the bottom left of the text. (0, 0) is the bottom left of the box.
			double xPos = (width - stringWidth) / 2.0;
			if (icon != null && (getLayout() == LAYOUT_ICON_RIGHT)) {
				xPos = margin / 2.0;
			} else if (icon != null && (getLayout() == LAYOUT_ICON_LEFT)) {
				xPos = width - stringWidth - (margin / 2.0);
			}
			
			// Centres the text using ascent and descent: height 30, ascent 12 and descent 3 give
			// (30 - 12 + 3) / 2 = 10.5. An icon at the bottom puts the caption at the top edge,
			// and an icon on top puts it at the bottom.
			double yPos = ((height - font.getAscent()) + font.getDescent())/ 2.0;
			if (icon != null && (getLayout() == LAYOUT_ICON_BOTTOM)) {
				yPos = height - font.getAscent() - (margin / 2.0);
			} else if (icon != null && (getLayout() == LAYOUT_ICON_TOP)) {
				yPos = font.getDescent() + (margin/2.0);
			}

			operators.add(new BeginTextOperator());
			operators.add(new FontOperator(getTextFormat(), getFieldAppearance().getFontName()));
			operators.add(new ColorOperator3(getFieldAppearance().getColorValues(), getFieldAppearance().getColorSpace(), false));
			// The caption is encoded for the current font. If that yields nothing, BT, the font,
			// the colour, Td and ET are still written, but no Tj.
			char[] characterArray = encodeText(caption, getTextFormat());
			operators.add(new MoveTextOperator(xPos, yPos));
			if (characterArray != null && characterArray.length > 0) {
				operators.add(new TextShowOperator(characterArray, null)); // Tj
			}
			operators.add(new EndTextOperator());
		}
	}
	
	private void writeNormalDownRolloverStreams(PdfDictionary widgetAnnotDict,
			Vector<ContentOperator> normalOperators,
			Vector<ContentOperator> downOperators,
			Vector<ContentOperator> rollOperators) throws PDFException {
		
		// Nothing is written without a target dictionary.
		if (widgetAnnotDict == null) {
			return;
		}
		restoreAppearanceString();
		
		// AP is created when absent, so the N, D and R entries below always have a home.
		PdfDictionary apObject = (PdfDictionary) widgetAnnotDict.getResolved("AP");
		if (apObject == null) {
			apObject = new PdfDictionary();
			widgetAnnotDict.putEntry("AP", apObject);
		}
		
		// All streams share one BBox of [0 0 width height] and a Matrix taken from iat.transform
		// in PDF order a b c d e f (scaleX, shearY, shearX, scaleY, translateX, translateY).
		AffineTransformHolder iat = StringUtil.computeRotatedBounds(Math.toRadians(getStrokeWidth()), getBounds()); 
		PdfArray bbox = new PdfArray();
		bbox.add(new PdfNumber(0));
		bbox.add(new PdfNumber(0));
		bbox.add(new PdfNumber(Math.abs(iat.size.getX())));
		bbox.add(new PdfNumber(Math.abs(iat.size.getY())));
		PdfArray matrixArray = new PdfArray();
		matrixArray.add(new PdfNumber(iat.transform.getScaleX()));
		matrixArray.add(new PdfNumber(iat.transform.getShearY()));
		matrixArray.add(new PdfNumber(iat.transform.getShearX()));
		matrixArray.add(new PdfNumber(iat.transform.getScaleY()));
		matrixArray.add(new PdfNumber(iat.transform.getTranslateX()));
		matrixArray.add(new PdfNumber(iat.transform.getTranslateY()));
		
		ContentStreamWriter contentStreamWriter;
		
		// An empty or null list removes N, so a state that is no longer needed leaves no stale
		// stream. Each stream gets its own duplicate() of the BBox and Matrix arrays.
		if (normalOperators != null && normalOperators.size() != 0) {
			PdfStream appearanceStream = createFormXObject();
			apObject.putIndirect("N", appearanceStream);
			
			//	Fill in the BBox
			appearanceStream.putEntry("BBox", bbox.duplicate());
			//	Set the matrix
			appearanceStream.putEntry("Matrix", matrixArray.duplicate());
			
			//	If an icon is provided then add it to the resources dictionary
			//	of the normal appearance stream
			if (normalIcon != null) {
				// The XObject dictionary is new each time and replaces any existing one. Its key
				// is the icon's Name or DEFAULT_NAME, the same name layoutContent gave the Do
				// operator, and its value is the icon dictionary's reference.
				PdfDictionary resourcesDict = (PdfDictionary) appearanceStream.getResolved("Resources");
				//	If the appearance stream does not have a resources dictionary, then
				//	create one and add it.
				if (resourcesDict == null) {
					resourcesDict = new PdfDictionary();
					appearanceStream.putEntry("Resources", resourcesDict);
				}
				PdfDictionary xObjectDict = new PdfDictionary();
				xObjectDict.putEntry(normalIcon.getDictionary().getResolved("Name") != null ? 
								normalIcon.getDictionary().getResolved("Name").getStringValue() : DEFAULT_NAME, 
								normalIcon.getDictionary().getReference());

				resourcesDict.putEntry("XObject", xObjectDict);
			}
			// Operators are serialised into the stream data in list order.
			contentStreamWriter = new ContentStreamWriter();
			for (int i = 0; i < normalOperators.size(); ++i) {
				normalOperators.get(i).writeTo(contentStreamWriter);
			}
			appearanceStream.setStreamData(contentStreamWriter.getRawBytes());
			
			// A Font resource is added when a caption is drawn and none exists. It is removed when
			// the layout is icon only or the caption is empty, so the resources follow the
			// content.
			PdfDictionary resources = (PdfDictionary) appearanceStream.getResolved("Resources");
			if ((resources == null || resources.getResolved("Font") == null) 
					&& getLayout() != LAYOUT_ICON_ONLY && !StringUtil.isEmpty(getCaption()) ) {
				addDefaultFont(appearanceStream);
			} else {
				if (resources != null && resources.getResolved("Font") != null
						&& (getLayout() == LAYOUT_ICON_ONLY || StringUtil.isEmpty(getCaption()))) {
					resources.removeIgnoreCase("Font");
				}
			}
			
		} else {
			apObject.removeIgnoreCase("N");
		}
		
		// Add down appearance stream
		if (downOperators != null && downOperators.size() != 0) {
			PdfStream appearanceStream = createFormXObject();
			apObject.putIndirect("D", appearanceStream);
			
			//	Fill in the BBox
			appearanceStream.putEntry("BBox", bbox.duplicate());
			//	Set the matrix
			appearanceStream.putEntry("Matrix", matrixArray.duplicate());
			
			//	If an icon is provided then add it to the resources dictionary
			//	of the down appearance stream
			if (alternateIcon != null || StringUtil.isEmpty(alternateCaption) && normalIcon != null) {
				// && binds tighter than ||, so the icon is the alternate icon if set; otherwise it
				// is the normal icon, but only when there is no alternate caption. This mirrors
				// the down-stream fallback in recomputeAppearance.
				FormXObject aFormXObject = alternateIcon != null ? alternateIcon : normalIcon; 
				PdfDictionary resourcesDict = (PdfDictionary) appearanceStream.getResolved("Resources");
				//	If the appearance stream does not have a resources dictionary, then
				//	create one and add it.
				if (resourcesDict == null) {
					resourcesDict = new PdfDictionary();
					appearanceStream.putEntry("Resources", resourcesDict);
				}
				PdfDictionary xObjectDict = new PdfDictionary();
				xObjectDict.putEntry(aFormXObject.getDictionary().getResolved("Name") != null ? 
						aFormXObject.getDictionary().getResolved("Name").getStringValue() : DEFAULT_NAME, 
						aFormXObject.getDictionary().getReference());

				resourcesDict.putEntry("XObject", xObjectDict);
			}
			contentStreamWriter = new ContentStreamWriter();
			for (int i = 0; i < downOperators.size(); ++i) {
				downOperators.get(i).writeTo(contentStreamWriter);
			}
			appearanceStream.setStreamData(contentStreamWriter.getRawBytes());
			
			PdfDictionary resources = (PdfDictionary) appearanceStream.getResolved("Resources");
			// Picks the caption actually drawn in the down stream, using the same fallback, so the
			// font decision matches the content.
			String downCaption = (StringUtil.isEmpty(alternateCaption) && alternateIcon == null) ? getCaption() : getAlternateCaption();
			if ((resources == null || resources.getResolved("Font") == null) 
					&& getLayout() != LAYOUT_ICON_ONLY && !StringUtil.isEmpty(downCaption) ) {
				addDefaultFont(appearanceStream);
			} else {
				if (resources != null && resources.getResolved("Font") != null
						&& (getLayout() == LAYOUT_ICON_ONLY || StringUtil.isEmpty(downCaption))) {
					resources.removeIgnoreCase("Font");
				}
			}
			
		} else {
			apObject.removeIgnoreCase("D");
		}
		
		//	Add rollover appearance stream.
		if (rollOperators != null && rollOperators.size() != 0) {
			PdfStream appearanceStream = createFormXObject();
			apObject.putIndirect("R", appearanceStream);
			
			//	Fill in the BBox
			appearanceStream.putEntry("BBox", bbox.duplicate());
			//	Set the matrix
			appearanceStream.putEntry("Matrix", matrixArray.duplicate());
			
			//	If an icon is provided then add it to the resources dictionary
			//	of the rollover appearance stream
			if (rolloverIcon != null) {
				// The rollover stream uses only the rollover icon and never falls back to the
				// normal icon.
				PdfDictionary resourcesDict = (PdfDictionary) appearanceStream.getResolved("Resources");
				//	If the appearance stream does not have a resources dictionary, then
				//	create one and add it.
				if (resourcesDict == null) {
					resourcesDict = new PdfDictionary();
					appearanceStream.putEntry("Resources", resourcesDict);
				}
				PdfDictionary xObjectDict = new PdfDictionary();
				xObjectDict.putEntry(rolloverIcon.getDictionary().getResolved("Name") != null ? 
						rolloverIcon.getDictionary().getResolved("Name").getStringValue() : DEFAULT_NAME, 
								rolloverIcon.getDictionary().getReference());

				resourcesDict.putEntry("XObject", xObjectDict);
			}
			contentStreamWriter = new ContentStreamWriter();
			for (int i = 0; i < rollOperators.size(); ++i) {
				rollOperators.get(i).writeTo(contentStreamWriter);
			}
			appearanceStream.setStreamData(contentStreamWriter.getRawBytes());
			
			PdfDictionary resources = (PdfDictionary) appearanceStream.getResolved("Resources");
			if ((resources == null || resources.getResolved("Font") == null) 
					&& getLayout() != LAYOUT_ICON_ONLY && !StringUtil.isEmpty(getRolloverCaption()) ) {
				addDefaultFont(appearanceStream);
			} else {
				if (resources != null && resources.getResolved("Font") != null
						&& (getLayout() == LAYOUT_ICON_ONLY || StringUtil.isEmpty(getRolloverCaption()))) {
					resources.removeIgnoreCase("Font");
				}
			}
			
		} else {
			apObject.removeIgnoreCase("R");
		}

	}

	private void applyContentLists(Vector<ContentOperator> normalOperators,
			Vector<ContentOperator> downOperators,
			Vector<ContentOperator> rollOperators) {
		
		//	If appearances are present, replace their operator lists;
		//	otherwise build a new appearance.
		AnnotationMaps am = getAppearance();
		// With a cached appearance, each form's operator list is emptied and refilled from the new
		// lists. Down and rollover are skipped when they are the same object as the normal form,
		// so the normal content is not overwritten.
		if (am != null) {
			FormXObject fxo = (FormXObject) am.getNormal();
			byte[] normalContent = null;
			if (fxo != null) {
				List<ContentOperator> cnt = fxo.getOperators();
				if (cnt == null){
					cnt = new Vector<ContentOperator>();
				}
				cnt.clear();
				StringUtil.copyInto(cnt, normalOperators, 0);
			}
			
			fxo = (FormXObject) am.getDown();
			if (fxo != null && fxo != am.getNormal()) {
				List<ContentOperator> cnt = fxo.getOperators();
				if (cnt == null){
					cnt = new Vector<ContentOperator>();
				}
				cnt.clear();
				StringUtil.copyInto(cnt, downOperators, 0);
			}
			
			fxo = (FormXObject) am.getRollover();
			if (fxo != null && fxo != am.getNormal()) {
				List<ContentOperator> cnt = fxo.getOperators();
				if (cnt == null){
					cnt = new Vector<ContentOperator>();
				}
				cnt.clear();
				StringUtil.copyInto(cnt, rollOperators, 0);
			}
		} else {
			try {
				//	Create a new appearance for the push button
				setAppearance(CommentExport.buildAppearance(getAppearanceDictionary(), getResourceManager(), null));
				setNeedsAppearance(false);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void refreshAppearance() {
		try {
			// Makes sure AP exists, then adds the default font to each of N, D and R that is a
			// stream; other values are left alone. Exceptions are printed.
			PdfDictionary apObject = (PdfDictionary) getDictionary().getResolved("AP");
			if (apObject == null) {
				apObject = new PdfDictionary();
				getDictionary().putEntry("AP", apObject);
			}
			
			PdfObject normalObj = apObject.getResolved("N");
			if (normalObj != null && normalObj instanceof PdfStream) {
				PdfStream msStream = (PdfStream)normalObj;
				if (normalObj != null && normalObj instanceof PdfStream) {
					addDefaultFont(msStream);
				}
			}
			
			normalObj = apObject.getResolved("D");
			if (normalObj != null && normalObj instanceof PdfStream) {
				PdfStream msStream = (PdfStream)normalObj;
				if (normalObj != null && normalObj instanceof PdfStream) {
					addDefaultFont(msStream);
				}
			}
			
			normalObj = apObject.getResolved("R");
			if (normalObj != null && normalObj instanceof PdfStream) {
				PdfStream msStream = (PdfStream)normalObj;
				if (normalObj != null && normalObj instanceof PdfStream) {
					addDefaultFont(msStream);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String defaultSubject() {
		// Returns the localised subject text stored under the key PushButton in the Messages
		// bundle.
		return Messages.bundle.getString("PushButton");
	}
	
	/**
	 * Describes this widget, adding the push button type to the
	 * description of the base widget.
	 */
	@Override
	public Attributes2 describe() throws PDFException{
		Attributes2 jsInfo = super.describe();
		jsInfo.put("type", "pushbutton");	//$NON-NLS-1$
		return jsInfo;
	}
}
