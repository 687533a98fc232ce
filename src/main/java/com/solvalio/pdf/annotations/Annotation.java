package com.solvalio.pdf.annotations;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.ActionEventMap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Interface for the annotation objects
 */
public interface Annotation {

	/**
	 * Shortcut character 'S'.
	 */
	public final static char SHORTCUT_S = 'S';

	/**
	 * Shortcut character 'D'.
	 */
	public final static char SHORTCUT_D = 'D';

	/**
	 * Shortcut character 'B'.
	 */
	public final static char SHORTCUT_B = 'B';

	/**
	 * Shortcut character 'I'.
	 */
	public final static char SHORTCUT_I = 'I';

	/**
	 * Shortcut character 'U'.
	 */
	public final static char SHORTCUT_U = 'U';

	/**
	 * Shortcut character 'C'.
	 */
	public final static char SHORTCUT_C = 'C';

	/**
	 * Visible flag.
	 */
	public static final int FLAG_VISIBLE = 1;

	/**
	 * Hidden flag.
	 */
	public static final int FLAG_HIDDEN = 2;

	/**
	 * Print flag.
	 */
	public static final int FLAG_PRINT = 4;

	/**
	 * No zoom flag.
	 */
	public static final int FLAG_NO_ZOOM = 8;

	/**
	 * No rotate flag.
	 */
	public static final int FLAG_NO_ROTATE = 16;

	/**
	 * No view flag.
	 */
	public static final int FLAG_NO_VIEW = 32;

	/**
	 * Read only flag.
	 */
	public static final int FLAG_READ_ONLY = 64;

	/**
	 * Locked flag.
	 */
	public static final int FLAG_LOCKED = 128;

	/**
	 * Toggle no view flag.
	 */
	public static final int FLAG_TOGGLE_NO_VIEW = 256;

	/**
	 * Paints the annotation on the given graphics.
	 */
	public void paint(Graphics g);

	public default void paintAnnotation(Graphics g) {
		paint(g);
	}
	
	/**
	 * Paints an overlay for the annotation.
	 * @param g
	 */
	public void paintForPrint(Graphics g);

	public default void paintOverlay(Graphics g) {
		paintForPrint(g);
	}

	/**
	 * refreshes the appearance
	 */
	public void recomputeAppearance();

	/**
	 * gets the subtype name
	 * @return
	 */
	public String getPdfSubtype();

	/**
	 * @return the default subject (display name) of this kind of annotation.
	 */
	public String defaultSubject();
	
	/**
	 * is selectable
	 * @return
	 */
	public default boolean isSelectable() {
		return isReplyGroup();
	}

	/**
	 * @return true when this annotation is a reply grouped with the annotation it answers.
	 */
	public boolean isReplyGroup();

	/**
	 * gets the border width
	 * @return the border width
	 */
	public double getBorderLineWidth();

	/**
	 * Set border width of the annotation
	 * @param width
	 */
	public void setBorderLineWidth(double width);

	/**
	 * Get the character representation of the icon 
	 * @return char representation of the icon 
	 */
	public char getLineStyle();

	public default char getIconChar() {
		return getLineStyle();
	}

	/**
	 * Set the icon from a character.
	 * @param c character representation of the icon
	 */
	public void setLineStyle(char c);

	public default void setIconChar(char c) {
		setLineStyle(c);
	}

	/**
	 * Get the list of replies of this annotation.
	 * @return the replies
	 */
	public List<Action2> getActions();

	public default List<Action2> getActionList() {
		return getActions();
	}

	/**
	 * True when the annotation shows no separate note: its contents are its visible text, or it
	 * is no markup annotation.
	 */
	public boolean isNoteHidden();


	/**
	 * Set a list of replies to be added to annotation
	 * @param replies
	 */
	public void setActions(List<? extends Action2> actions);

	public default void setReplies(List<? extends Action2> replies) {
		setActions(replies);
	}

	public void setVisible(boolean visible);

	/**
	 * Locks the annotation
	 * @param isLocked boolean indicating to lock the annotation
	 */
	public void setLocked(boolean isLocked);

	/**
	 * Set annotation flags according to the FLAG_* constants
	 * @param flags the flags to set
	 */
	public void setFlags(int flags);

	/**
	 * Get annotation flags
	 * @return the flags
	 */
	public int getFlags();

	/**
	 * Check if annotation is hidden
	 * @return true if hidden
	 */
	public boolean isInvisible();

	public void setInvisible(boolean invisible);

	public default boolean hasInvisibleFlag() {
		return isInvisible();
	}

	public boolean isHidden();

	/**
	 * Set the hidden status for this annotation
	 * @param hidden
	 */
	public void setHidden(boolean hidden);
	
	/**
	 * Check if annotation is hidden.
	 * @return true if annotation is hidden.
	 */
	public default boolean hasHiddenFlag() {
		return isHidden();
	}

	public boolean isPrint();

	public void setPrint(boolean print);

	/**
	 * Set hidden flag for the annotation.
	 * @param hidden
	 */
	public default void setHiddenFlag(boolean hidden) {
		setHidden(hidden);
	}

	/**
	 * Check the no zoom setting. 
	 * @return true if annotation should not be scaled.
	 */
	public boolean isNoZoom();

	/**
	 * Set the no zoom setting.
	 * @param noZoom
	 */
	public void setNoZoom(boolean noZoom);

	/**
	 * This corresponds to FLAG_NO_ZOOM, 8. The FLAG_* constants are single bits, so combine them
	 * with |. For example, FLAG_PRINT | FLAG_LOCKED is 4 | 128 = 132. The value 256 is
	 * FLAG_TOGGLE_NO_VIEW.
	 */
	public default boolean isZoomLocked() {
		return isNoZoom();
	}

	public boolean isLocked();

	/**
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly);

	/**
	 * This corresponds to FLAG_READ_ONLY, 64. A read-only, printable annotation has flags 64 | 4 =
	 * 68, and testing (flags & FLAG_READ_ONLY) != 0 picks out this bit alone.
	 */
	public boolean isReadOnly();

	/**
	 * Set the noView flag.
	 * @param noView
	 */
	public void setNoView(boolean noView);

	/**
	 * Check noView flag.
	 * @return
	 */
	public boolean isNoView();

	/**
	 * Set the noRotate flag.
	 * @param noRotate
	 */
	public void setNoRotate(boolean noRotate);

	/**
	 * Check the noRotate flag.
	 * @return
	 */
	public boolean isNoRotate();

	/**
	 * Set the toggle no view setting.
	 * @param toggleNoView
	 */
	public default void setToggleNoView(boolean toggleNoView) {
		if (toggleNoView)
			setFlags(getFlags() | FLAG_TOGGLE_NO_VIEW);
		else
			setFlags(getFlags() & ~FLAG_TOGGLE_NO_VIEW);
	}

	/**
	 * @return the toggle no view 
	 */
	public default boolean isToggleNoView() {
		return (getFlags() & FLAG_TOGGLE_NO_VIEW) != 0;
	}

	/**
	 * Set the locked contents setting.
	 * @param lockedContents
	 */
	public void setLockedContents(boolean lockedContents);

	/**
	 * @return the locked content
	 */
	public boolean isLockedContents();

	/**
	 * Set the selection of the annotation
	 * @param selected
	 */
	public void setSelected(boolean selected);

	/**
	 * @return whether the annotation was edited since it was loaded
	 */
	public boolean isModified();

	public default void setSelected3(boolean selected) {
		setSelected(selected);
	}

	public Color getColor();

	public void setColor(Color color);

	/**
	 * This returns an AnnotationWrapper, not an IPDFPage. The page itself is reached through the
	 * wrapper's getPdfPage.
	 */
	public AnnotationWrapper getWrapper();

	public default AnnotationWrapper getAnnotationWrapper() {
		return getWrapper();
	}

	public int getPageIndex();

	public JComponent getComponent();

	public void setComponent(JComponent component);

	/**
	 * Gets the border style of the annotation
	 * @return the border style
	 */
	public ActionEventMap getAdditionalActions();

	public default ActionEventMap getAdditionalActionMap() {
		return getAdditionalActions();
	}

	/**
	 * Sets the border style 
	 * @param newDic the new border style
	 */
	public void setAdditionalActions(ActionEventMap newDic);

	public default void setBorderStyle(ActionEventMap newDic) {
		setAdditionalActions(newDic);
	}

	/**
	 * Translates the bounds by the x and y values given.
	 * @param dX
	 * @param dY
	 */
	public void translate(double dX, double dY);

	/**
	 * translate(dX, dY) shifts these bounds. For example, a box at (5, 5) moved by (3, -2) sits at
	 * (8, 3) with its width and height unchanged.
	 */
	public Rectangle2D getBounds();

	public void setBounds(Rectangle2D bounds);

	public default Rectangle2D getRectangle() {
		return getBounds();
	}

	public default String getAuthor() {
		return getContents();
	}

	public String getTitle();

	/**
	 * Set the title of the annotation
	 * @param title
	 */
	public void setTitle(String title);

	/**
	 * The opacity, written as the CA entry.
	 */
	public float getOpacity();

	public default float getConstantOpacity() {
		return getOpacity();
	}

	public void setOpacity(float opacity);

	public default void setOpacity(double opacity) {
		setOpacity((float) opacity);
	}

	/**
	 * Subtypes add their own date getters, such as getCreationTime, getTextDate and getCircleDate,
	 * next to this one.
	 */
	public Date getModifiedDate();

	/**
	 * @return the time the annotation was created, or null.
	 */
	public Date getCreationTime();

	public default Date getLastModifiedDate() {
		return getModifiedDate();
	}

	/**
	 * Get the content of the annotation
	 * @return string
	 */
	public String getContents();
	
	/**
	 * set the date the annotation was modified.
	 * @param date
	 */
	public void setModifiedDate (Date date);

	/**
	 * Set the content of the annotation
	 * @param contents the string to set the contents to
	 */
	public void setContents(String contents);
	
	/**
	 * sets the layer of the annotation
	 * @param selectedLayer
	 */
	public void setOptionalLayer(Layer selectedLayer);

	public default void setLayer(Layer selectedLayer) {
		setOptionalLayer(selectedLayer);
	}
	
	

	/**
	 * sets the name of the annotation
	 * @param name
	 */
	public void setName(String name);

	public String getName();
	
	
	/**
	 * Get the note text.
	 * @return
	 */
	public String getSubject();

	public void setSubject(String subject);

	public default String getNoteText() {
		return getSubject();
	}
	
	/**
	 * Get the review info list of the annotation.
	 * @return
	 */
	public Vector<AnnotationInfo> getReviews();

	public default Vector<AnnotationInfo> getPathList() {
		return getReviews();
	}
	
	
	/**
	 * 
	 * @return Signature 2
	 */
	public Signature2 getMarkedState();

	public default Signature2 getSignature() {
		return getMarkedState();
	}
	
	/**
	 * 
	 * @return rotation angle
	 */
	public default int getRotationAngle() {
		return getPageIndex();
	}
	
	/**
	 * The copy is typed as Annotation, so callers that need the subtype must cast.
	 */
	public Annotation copy();

	/**
	 * @return the annotation this one replies to, or null.
	 */
	public Annotation getReplyTo();

	public default Annotation copyAnnotation() {
		return copy();
	}

}
