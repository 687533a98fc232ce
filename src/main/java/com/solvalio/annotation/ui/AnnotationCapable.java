package com.solvalio.annotation.ui;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.Point2D;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;

/**
 * Drawing behavior shared by annotation views: dialog, type, default size, moving, and gesture
 * handling.
 */
public interface AnnotationCapable {
	/**
	 * ACTION_PRESS and ACTION_IDLE share 0, so a handler cannot tell them apart.
	 */
	final int ACTION_PRESS = 0;
	final int ACTION_NONE = -1;
	final int ACTION_IDLE = 0;
	final int ACTION_DRAG = 1;
	final int ACTION_RELEASE = 2;
	final int ACTION_CANCEL = 3;
	final int ACTION_UNDO = 4;

	final String CONTROLLER_NAME = "DimensionController";

	/**
	 * Shows the annotation dialog.
	 * @param owner parent window for the dialog
	 * @param bModal whether the dialog is modal
	 * @return the dialog result
	 */
	int showDialog(Window owner, boolean bModal);

	/**
	 * Returns the annotation type
	 */
	int getType();

	/**
	 * Returns the default size for the annotation
	 */
	Dimension getDefaultSize();

	/**
	 * dx and dy are view offsets. Implementations move the view and the annotation's points
	 * together.
	 */
	void movePoints(int dx, int dy);

	void scrollToShow(ZoomableComponent zc);

	/**
	 * Handles mouse gestures
	 * @param state is one of ACTION_PRESS, ACTION_DRAG etc.
	 * @param start point of the initial mouse down
	 * @param prevPt previous point
	 * @param currentPt point from the last drag
	 *
	 * @return false if the gesture was ignored
	 */
	boolean handleDrag(int state, Point2D start, Point2D prevPt, Point2D currentPt);

	AnnotationCapable copyFor(NotesViewer viewer, PageView pageView2);
}
