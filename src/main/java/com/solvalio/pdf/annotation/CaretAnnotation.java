/*
 * Models a caret markup annotation whose one integer, caretSize, sets the scaled PathIcon shape
 * and the bounds, and also serves as attachment size and border thickness. The constructors stamp
 * a creation date into the dictionary and store the subject as the "IT" name. Painting builds an
 * appearance only when none exists and then draws it; prepareAppearance writes the icon, with
 * alpha compositing when opacity is below 1. Changing the size through setAttachmentSize or
 * setBorderThickness resizes the bounds to the new icon and refreshes an AbstractWidget's offsets.
 * Reply support depends on the wrapped flag or on a single reply that itself supports replies.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.MarkupWidget;
import com.solvalio.pdf.action.PathIcon;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.model.BorderedAnnotation;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;

public class CaretAnnotation extends AbstractAnnotation implements com.solvalio.pdf.annotations.CaretAnnotation, BorderedAnnotation  {

	private String text = "";//$NON-NLS-1$
	/**
	 * Starts at 10 and is replaced by the symbol argument in both constructors, and by the bounds
	 * width when parsing.
	 */
	protected int caretSize = 10;
	/**
	 * When true, supportsReply returns true whatever the replies are.
	 */
	private boolean wrapped = false;
	/**
	 * Shared by every caret and returned as-is by getPropertyKeys; it holds only color and
	 * opacity.
	 */
	private static final Vector<StrokeStyle.PropertyKey> propertyKeys = new Vector<StrokeStyle.PropertyKey>();
	static {
		propertyKeys.add(StrokeStyle.colorKey);
		propertyKeys.add(StrokeStyle.opacityKey);
	}
	
	/**
	 * Passes a page height of 0 to super; the title becomes the plain contents, and the subject is
	 * stored only if it is non-empty.
	 */
	public CaretAnnotation(String title, String subject, int symbol, PageResourceManager resourceManager) {
		super(0, resourceManager);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate)); //$NON-NLS-1$
		caretSize = symbol;
		setBorderLineWidth(1.0);
		setPlainContents(title);
		setText(subject);
	}

	/**
	 * Unlike the other constructor, it leaves the plain contents unset.
	 */
	public CaretAnnotation(double pageHeight, String subject, int symbol, PageResourceManager resourceManager) {
		super(pageHeight, resourceManager);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate)); //$NON-NLS-1$
		caretSize = symbol;
		setBorderLineWidth(1.0);
		setText(subject);
	}

	@Override
	public JComponent createComponent(Point2D loc, ActionVisitor actionVisitor) {
		return new MarkupWidget(this, loc, actionVisitor);
	}

	@Override
	public String getAttachmentName() {
		return text;
	}

	@Override
	public void recomputeAppearance() {
		// do nothing
	}

	@Override
	public String getPdfSubtype() {
		return "Caret"; //$NON-NLS-1$
	}
	
	private PathIcon getCaretShape() {
		// Builds a fresh icon on each call, so its width and height always follow the current
		// caretSize.
		return PathIcon.scaled(caretSize);
	}

	@Override
	protected Attributes2 createExportElement() throws PDFException {
		return new Attributes2("caret"); //$NON-NLS-1$
	}
	
	@Override
	public void paintAppearance(Graphics2D g2) {
		try {
			if (getAppearance() == null) {
				generateAppearance();
			}
			drawAppearance(g2);
		} catch (PDFException x) {
			LicenseValidator.logThrowable(x);
		}
	}	
	
	@Override
	protected void prepareAppearance(FormXObjectWriter writer) throws PDFException {
		if (getOpacity() < 1) {
			writer.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()), getOpacity());
		}
		getCaretShape().writeContent(writer, color, new BasicStroke(0), getBounds());
	}
		
	
	@Override
	public void setBounds(Rectangle2D newBounds) {
		PathIcon icon = getCaretShape();
		// Only the origin of newBounds is kept; width and height come from the icon. For example,
		// size 10 with a 50x50 request gives icon-sized bounds at the same corner.
		super.setBounds(newBounds.getMinX(), newBounds.getMinY(), icon.getWidth(), icon.getHeight());
	}
	
	public void setText(String newText) {
		// A null or empty text, or a missing dictionary, leaves both the IT entry and the stored
		// text unchanged.
		if (dictionary != null && !StringUtil.isEmpty((Object) newText)) {
			dictionary.putEntry("IT", new PdfName(newText)); //$NON-NLS-1$
			this.text = newText;
		}
	}
	
	protected static void populateDictionary(Attributes2 caretNode, PdfDictionary caretDictionary) {
		caretDictionary.putEntry("Subtype", new PdfName("Caret")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public PdfAnnotation copy() {
		CaretAnnotation copy = (CaretAnnotation) super.copy();
		// The copy's plain contents become this annotation's author.
		copy.setPlainContents(getAuthor());
		return copy;
	}
	

	@Override
	public void setAttachmentSize(int size) {
		this.caretSize = size;
		
		// Reapplies the current bounds so that setBounds shrinks or grows them to the new icon
		// size.
		setBounds(bounds);
		
		JComponent comp = getComponent();
		// Lets a widget component move its offsets to match the resized caret.
		if (comp instanceof AbstractWidget) {
			((AbstractWidget)comp).updateOffsets();
		}
	}

	@Override
	public int getAttachmentSize() {
		return caretSize;
	}

	@Override
	public int getBorderThickness() {
		// Border thickness is the caret size, so setting a thickness resizes the caret.
		return caretSize;
	}

	@Override
	public void setBorderThickness(int thickness) {
		setAttachmentSize(thickness);
	}
	
	@Override
	public PdfAnnotation getRelated() {
		// The empty subject means setText leaves IT unset on the new caret; the author and size
		// are carried over.
		CaretAnnotation caretAnnotation = new CaretAnnotation(getAuthor(), "", getAttachmentSize(), resourceManager); //$NON-NLS-1$
		copyTitleTo(caretAnnotation);
		return caretAnnotation;
	}

	@Override
	public String defaultSubject() {
		return Messages.localizer.getString("InsertText"); //$NON-NLS-1$
	}
	
	public void setWrapped(boolean newWrapped) {
		this.wrapped = newWrapped;
	}
	
	@Override
	public boolean hasReplies() {
		// True only when super reports replies and this caret does not itself support replies.
		if (super.hasReplies() && !supportsReply()) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean supportsReply() {
		boolean supportsReply = wrapped;
		
		// A single reply that itself supports replies makes this annotation support them too.
		if (!wrapped && getReplies() != null && getReplies().size() == 1) {
			PdfAnnotation reply = getReplies().get(0);
			if (reply instanceof CommentItem && ((CommentItem)reply).supportsReply()) {
				supportsReply = true;
			}
		}
		return supportsReply;
	}
	
	public PdfAnnotation getInnerAnnotation() {
		if (supportsReply()) {
			// Whenever supportsReply is true through a single reply, that reply is the inner
			// annotation.
			return getReplies().get(0);
		}
		return null;
	}

	@Override
	public Vector<StrokeStyle.PropertyKey> getPropertyKeys() {
		return propertyKeys;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}
	
	@Override
	public Date getCreationTime() {
		return creationDate;
	}

	@Override
	protected void parseSpecific(PdfDictionary pd, PageResources resources, NamedDestinations nd,
			double pageHeight) throws PDFException {
		// Recovers the size from the stored bounds, truncating it; a width of 12.8 gives 12.
		caretSize = (int)bounds.getWidth();
		if (getAppearance() == null) {
			PathIcon icon = getCaretShape();
			// Without an appearance stream, the bounds are replaced by the icon size plus 2 in
			// each direction.
			super.setBounds(bounds.getX(), bounds.getY(), icon.getWidth() + 2, icon.getHeight() + 2);
		}
	}
}
