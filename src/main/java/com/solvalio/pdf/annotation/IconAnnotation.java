/*
 * Models a PDF Text annotation: a sticky note drawn as a named icon, with an open flag and an
 * optional state and state model. Setters keep the fields and the Open, Name, State and StateModel
 * dictionary entries in step. Changing the icon name drops the cached renderer and resets the
 * bounds to that icon's fixed size. On paint the appearance is generated lazily, and
 * prepareAppearance draws an Icon2 chosen from the icon name and sized to the current bounds. The
 * inherited readProperties fills the fields from the dictionary through parseSpecific.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotations.TextAnnotation;
import com.solvalio.pdf.action.RotatedBoundsView;
import com.solvalio.pdf.icons.BulbIcon;
import com.solvalio.pdf.icons.CheckIcon;
import com.solvalio.pdf.icons.CircleCheckIcon;
import com.solvalio.pdf.icons.CircleIcon;
import com.solvalio.pdf.icons.CloseIcon;
import com.solvalio.pdf.icons.CommentIcon;
import com.solvalio.pdf.icons.DefaultIcon;
import com.solvalio.pdf.icons.Icon2;
import com.solvalio.pdf.icons.IndentIcon;
import com.solvalio.pdf.icons.KeyIcon;
import com.solvalio.pdf.icons.ParagraphIcon;
import com.solvalio.pdf.icons.ProhibitedIcon;
import com.solvalio.pdf.icons.RightArrowIcon;
import com.solvalio.pdf.icons.StarIcon;
import com.solvalio.pdf.icons.TargetIcon;
import com.solvalio.pdf.icons.ThumbsUpIcon;
import com.solvalio.pdf.icons.TriangleIcon;
import com.solvalio.pdf.icons.UpArrowIcon;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;

public class IconAnnotation extends AbstractAnnotation implements TextAnnotation {
	private boolean open;
	private String noteIcon = "Note";
	private String stateModel;
	private String state;

	private Icon2 iconRenderer;

	/**
	 * Shared by all instances and filled once in the static block with the colour and opacity
	 * keys; getPropertyKeys hands out this same vector.
	 */
	private static final Vector<StrokeStyle.PropertyKey> replyTypes = new Vector<StrokeStyle.PropertyKey>();

	/**
	 * Create a new blank annotation with default values
	 *
	 */
	public IconAnnotation(double pageHeight, PageResourceManager resourceManager) {
		// Writes to the dictionary directly, so it relies on the superclass constructor having
		// created it. New notes start yellow, read-only and no-view, with CreationDate set to the
		// current time.
		super(pageHeight, resourceManager);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		setColor(Color.yellow);
		setReadOnly(true);
		setNoView(true);
	}

	/**
	 * Create a new annotation with specific values for contents, open and icon
	 */
	public IconAnnotation(String contents, boolean open, String iconName, PageResourceManager resourceManager){
		// Passes a page height of 0. setNoteIcon runs after the contents and open flag are set,
		// and it also resets the bounds to the icon's fixed size.
		super(0, resourceManager);

		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));

		setPlainContents(contents);
		setNoteOpen(open);
		setNoteIcon(iconName);
		setColor(Color.yellow);
		setReadOnly(true);
		setNoView(true);
	}

	/**
	 * Returns a new note annotation related to this one
	 */
	@Override
	public PdfAnnotation getRelated() {
		// The related note is empty, closed and uses the Note icon; only the title is copied over.
		IconAnnotation ia = new IconAnnotation(null, false, "Note", getResourceManager());
		copyTitleTo(ia);
		return ia;
	}

	@Override
	public PdfAnnotation copy() {
		// Because setBounds is overridden, the cloned bounds keep only their minimum corner and
		// take the fixed size for the copied icon: 18x21 for Note, 24x24 otherwise.
		IconAnnotation ia = (IconAnnotation) super.copy();
		ia.setPlainContents(contents);
		ia.setNoteIcon(noteIcon);
		ia.setState(state);
		ia.setStateModel(stateModel);
		ia.setNoteIcon(noteIcon);
		ia.setBounds((Rectangle2D) (bounds.clone()));
		return ia;
	}

	@Override
	protected void copyStyleTo(PdfAnnotation a) {
		super.copyStyleTo(a);

		((IconAnnotation) a).setNoteOpen(isNoteOpen());
	}

	/**
	 * Returns the sub type name of the annotation
	 */
	@Override
	public String getPdfSubtype(){
		return "Text";
	}

	/**
	 * returns the name of the icon.
	 */
	@Override
	public String getNoteIcon() {
		return noteIcon;
	}

	/**
	 * returns whether or not the note is opened or closed
	 */
	@Override
	public boolean isNoteOpen() {
		return open;
	}

	@Override
	public void setNoteOpen(boolean open) {
		this.open = open;
		if (dictionary != null){
			dictionary.putEntry("Open", new PdfBoolean (open));
		}
	}

	@Override
	public JComponent createComponent(Point2D newPos, ActionVisitor actionVisitor) {
		return new RotatedBoundsView(this, newPos, actionVisitor);
	}

	@Override
	public void paintAppearance(Graphics2D g2) {

		try {

			// The appearance is generated only when none exists yet, for example after
			// invalidateAppearance. A PDFException from either step is logged rather than thrown.
			if (getAppearance() == null)
				generateAppearance();

			drawAppearance(g2);

		} catch (PDFException ex) {
			LicenseValidator.logThrowable(ex);
		}
	}

	@Override
	protected void prepareAppearance(FormXObjectWriter fxow) throws PDFException{

		// A border line width below 1 becomes the opacity of a SRC_OVER composite, so a width of
		// 0.5 draws the icon half transparent.
		if(getBorderLineWidth() < 1.0f){
			fxow.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) getBorderLineWidth()), (float) getBorderLineWidth());
		}
		getIconRenderer().setColor(getColor());
		getIconRenderer().draw(fxow);

	}

	/**
	 * Builds the renderer lazily from the icon name and the current bounds size, then caches it
	 * until invalidateAppearance clears it. Names without a match, such as Note, fall back to
	 * DefaultIcon.
	 */
	private Icon2 getIconRenderer() {
		if (iconRenderer == null) {
			double scaleW = getBounds().getWidth();
			double scaleH = getBounds().getHeight();
			if (StringUtil.isEqual(getNoteIcon(), "Comment")) {
				iconRenderer = new CommentIcon(scaleW, scaleH);
			} else if (StringUtil.isEqual(getNoteIcon(), "Key")) {
				iconRenderer = new KeyIcon(scaleW, scaleH);
			} else if (StringUtil.isEqual(getNoteIcon(), "Help")) {
				iconRenderer = new BulbIcon(scaleW, scaleH);
			} else if (StringUtil.isEqual(getNoteIcon(), "NewParagraph")) {
				iconRenderer = new IndentIcon(scaleW, scaleH);
			} else if (StringUtil.isEqual(getNoteIcon(), "Paragraph")) {
				iconRenderer = new ParagraphIcon(scaleW, scaleH);
			} else if (StringUtil.isEqual(getNoteIcon(), "Insert")) {
				iconRenderer = new TriangleIcon(scaleW, scaleH);
			} else if (StringUtil.isEqual(getNoteIcon(), "Check")) {
				iconRenderer = new CircleCheckIcon(scaleW, scaleH);
			} else if (StringUtil.isEqual(getNoteIcon(), "Checkmark")) {
				iconRenderer = new CheckIcon(scaleW, scaleH);
			} else if (StringUtil.isEqual(getNoteIcon(), "Circle")) {
				iconRenderer = new CircleIcon(scaleW, scaleH);
			} else if (StringUtil.isEqual(getNoteIcon(), "Cross")) {
				iconRenderer = new CloseIcon(scaleW, scaleH);
			} else if (StringUtil.isEqual(getNoteIcon(), "CrossHairs")) {
				iconRenderer = new TargetIcon(scaleW, scaleH);
			} else if (StringUtil.isEqual(getNoteIcon(), "RightArrow")) {
				iconRenderer = new RightArrowIcon(scaleW, scaleH);
			} else if (StringUtil.isEqual(getNoteIcon(), "RightPointer")) {
				iconRenderer = new ThumbsUpIcon(scaleW, scaleH);
			} else if (StringUtil.isEqual(getNoteIcon(), "Star")) {
				iconRenderer = new StarIcon(scaleW, scaleH);
			} else if (StringUtil.isEqual(getNoteIcon(), "UpArrow")) {
				iconRenderer = new UpArrowIcon(scaleW, scaleH);
			} else if (StringUtil.isEqual(getNoteIcon(), "UpLeftArrow")) {
				iconRenderer = new ProhibitedIcon(scaleW, scaleH);
			} else {
				iconRenderer = new DefaultIcon(scaleW, scaleH);
			}
		}
		return iconRenderer;
	}

	/**
	 * returns true to indicate to annotation editor to disable zooming
	 */
	@Override
	public boolean isNoZoom() {
		return false;
	}

	@Override
	public void recomputeAppearance() {
	}

	/**
	 * Sets the name of the icon to use
	 *
	 * @param iconName
	 */
	@Override
	public void setNoteIcon(String iconName) {
		// The renderer is dropped and the bounds reset after the name changes, so the next paint
		// draws the new icon at its fixed size. A null name removes the Name entry.
		noteIcon = iconName;
		if(dictionary != null){
			if (iconName != null) {
				dictionary.putEntry("Name", new PdfName(iconName));
			} else{
				dictionary.removeIgnoreCase("Name");
			}
		}
		invalidateAppearance();
		resetBounds();
	}

	/**
	 * based on the name of the icon currently used, the bounds for the annotation will be set.
	 */
	public void resetBounds() {
		// Keeps the minimum corner and sets the fixed size, so a 24x24 note at (100, 200) that
		// switches to Note becomes 18x21 at (100, 200).
		if (StringUtil.isEqual("Note", noteIcon))
			setBounds(getBounds().getMinX(), getBounds().getMinY(), 18, 21);
		else
			setBounds(getBounds().getMinX(), getBounds().getMinY(), 24, 24);
	}

	/**
	 * sets the bounds for the annotation.  if the icon is Note, the bounds are set to 18x21 regardless of the rect specified
	 * otherwise 24x24
	 *
	 * @param r
	 */
	@Override
	public void setBounds(Rectangle2D r) {
		// The width and height of r are ignored; only its minimum corner is used.
		if (StringUtil.isEqual("Note", noteIcon))
			setBounds(r.getMinX(), r.getMinY(), 18, 21);
		else
			setBounds(r.getMinX(), r.getMinY(), 24, 24);
	}

	@Override
	public void invalidateAppearance() {
		super.invalidateAppearance();
		// The cached renderer depends on the icon name and the bounds, so it is dropped together
		// with the appearance.
		iconRenderer = null;
	}

	@Override
	protected Attributes2 createExportElement() throws PDFException {
		return new Attributes2("text");
	}

	public String getState() {
		return state;
	}

	public String getStateModel() {
		return stateModel;
	}

	public void setState(String state) {
		if(state != null){
			dictionary.putEntry("State", new PdfString(state));
		}else{
			dictionary.removeIgnoreCase("State");
		}
		this.state = state;
	}

	public void setStateModel(String stateModel) {
		if(stateModel != null){
			dictionary.putEntry("StateModel", new PdfString(stateModel));
		}else{
			dictionary.removeIgnoreCase("StateModel");
		}
		this.stateModel = stateModel;
	}

	protected static void addSubtype(Attributes2 atts, PdfDictionary d) {
		d.putEntry("Subtype", new PdfName("Text"));
	}

	public boolean hasStateModel() {
		if(!StringUtil.hasValue((Object) stateModel)){
			return false;
		}else{
			return true;
		}
	}

	@Override
	public String defaultSubject() {
		return Messages.getString("StickyNote"); //$NON-NLS-1$
	}
	
	@Override
	public Vector<StrokeStyle.PropertyKey> getPropertyKeys() {
		return replyTypes;
	}
	
	@Override
	public boolean isSingleton() {
		return true;
	}
	
	@Override
	public Date getCreationTime() {
		return creationDate;
	}
	
	static {
		replyTypes.add(StrokeStyle.colorKey);
		replyTypes.add(StrokeStyle.opacityKey);
	}

	@Override
	protected void parseSpecific(PdfDictionary dict, PageResources res, NamedDestinations pageBookmarks,
			double pageHeight) throws PDFException {
		// Open defaults to false and a missing Name to Note. State and StateModel fields are
		// assigned only when their entries are present.
		open = StringUtil.getBoolean(dict.getResolved("Open"), false);

		//if name is missing, chose note
		String iconName = "Note";
		//if name is there, then read it.
		if(dict.getResolved("Name") != null){
			iconName = dict.getResolved("Name").getText();
		}
		this.noteIcon = iconName;

		PdfObject stateModel = dict.getResolved("StateModel");
		if(stateModel != null)
		this.stateModel = stateModel.getText();

		PdfObject state = dict.getResolved("State");
		if(state != null){
			this.state = state.getText();
		}

		// Bounds are forced to the icon's fixed size only when there is no appearance, so notes
		// that have one keep their existing bounds.
		if(getAppearance() == null){
			resetBounds();
		}
	}
}
