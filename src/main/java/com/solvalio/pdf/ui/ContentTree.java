package com.solvalio.pdf.ui;

import com.solvalio.pdf.io.StringUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.RepaintManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree that draws a message when it has no content and prints itself scaled to the page width
 * across as many pages as needed.
 */
public class ContentTree extends JTree implements Printable {

	private String message = "";

	public String getMessage () {
		return message;
	}

	public void setMessage (String message) {
		this.message = message;
	}

	public ContentTree () {
		super ();
		// Only this constructor swaps in an empty model, so the tree reports itself empty. The
		// other constructors keep the data they are given.
		clearModel ();
	}

	public ContentTree (Object[] value) {
		super (value);
	}

	public ContentTree (Vector<?> value) {
		super (value);
	}

	public ContentTree (Hashtable<?, ?> value) {
		super (value);
	}

	public ContentTree (TreeNode root) {
		super (root);
	}

	public ContentTree (TreeModel newModel) {
		super (newModel);
	}

	public ContentTree (TreeNode root, boolean asksAllowsChildren) {
		super (root, asksAllowsChildren);
	}

	/**
	 * Replaces the model with one holding only an empty root node.
	 */
	public void clearModel () {
		this.setModel (new DefaultTreeModel (new DefaultMutableTreeNode ()));
	}

	/**
	 * Expands the path leading to the given node.
	 * 
	 * @param node
	 */
	public void expandToNode (TreeNode node) {
		// Requires a DefaultTreeModel, and the node must belong to it.
		super.expandPath (new TreePath (((DefaultTreeModel) getModel ())
				.getPathToRoot (node)));
	}

	/**
	 * @see java.awt.print.Printable#print(java.awt.Graphics,
	 *      java.awt.print.PageFormat, int)
	 */
	@Override
	public int print (Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		
		// Double buffering is turned off while printing and restored in finally, even if printing
		// throws.
		boolean bufferingEnabled = RepaintManager.currentManager(this).isDoubleBufferingEnabled();
		
		try {
			RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);
			
			Graphics2D g2d = (Graphics2D) graphics;
			g2d.setColor(Color.black); // set default print color to black
	
			// Fit width to page
			Dimension d = getSize ();
			double nHeight = d.height;
			double pageHeight = pageFormat.getImageableHeight ();
			double nWidth = d.width;
			double pageWidth = pageFormat.getImageableWidth ();
			double widthScale = pageWidth / nWidth;
	
			// limit the scale used when fitting to page
			if (widthScale > 0.7)
				widthScale = 0.7;
	
			// Make sure we don't try to print a page that doesn't exist
			int totalNumPages = (int) Math.ceil (nHeight * widthScale
					/ pageHeight);
			// Page count example: a 2000-high tree at scale 0.5 on a 648-high page needs ceil(1000
			// / 648) = 2 pages, so indices 0 and 1 exist.
			if (pageIndex >= totalNumPages)
				return NO_SUCH_PAGE;
			// Shift the graphics to the origin of the page we're printing
			g2d.translate (pageFormat.getImageableX (),
					pageFormat.getImageableY ());
	
			// Shift the graphics origin to start at the top left corner
			// of the section to print
			g2d.translate (0, -pageIndex * pageHeight);
	
			// The translate comes before the scale, so the offset is in page units and each page
			// shows the next pageHeight slice of the scaled tree.
			g2d.scale (widthScale, widthScale);
	
			// Print the component
			print (g2d);
	
		} finally {
			RepaintManager.currentManager(this).setDoubleBufferingEnabled(bufferingEnabled);
		}
		
		return PAGE_EXISTS;
	}

	/**
	 * This method prints this tree
	 * 
	 * @param orientation
	 *            Page Orientation
	 * @param title
	 *            Document Title
	 */
	public void printTree (int orientation, String title) {

		PrinterJob printerJob = PrinterJob.getPrinterJob ();

		printerJob.setJobName (title);

		PageFormat pf = new PageFormat ();
		pf.setOrientation (orientation);
		printerJob.setPrintable (this, pf);

		// Prints only if the user confirms the dialog. Print failures are swallowed.
		if (printerJob.printDialog ()) {
			try {
				printerJob.print ();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * This method return true if the tree model is empty, else it will return
	 * false
	 * 
	 * @return boolean - if the tree is empty or not
	 */
	public boolean isEmpty () {
		// A missing model, a missing root, or a root without children all count as empty.
		if (getRootNode () != null) {
			if (getRootNode ().getChildCount () <= 0)
				return true;
		} else {
			return true;
		}

		return false;
	}

	/**
	 * Collapses every row of the tree.
	 */
	public void collapseAll () {
		// Collapsing from the last row up keeps the indices of the rows not yet visited valid.
		for (int i = getRowCount () - 1; i >= 0; i--) {
			collapseRow (i);
		}
	}

	/**
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	@Override
	public void paint (Graphics g) {
		super.paint (g);

		if (isEmpty ()) {
			g.setColor (StringUtil.MESSAGE_COLOR);
			ThemeSettings.prepareGraphics ((Graphics2D) g);
			String emptyString = message;
			// Drawn over the painted tree at x = 5, one font height down, so the first line is not
			// clipped.
			g.drawString (emptyString, 5, g.getFontMetrics ().getHeight ());
		}
	}

	/**
	 * Expands every row of the tree.
	 */
	public void expandAll () {
		// getRowCount() is re-read on each pass, so rows revealed by an expansion are expanded
		// too. The whole tree ends up open.
		for (int i = 0; i < getRowCount (); i++) {
			expandRow (i);
		}
	}

	/**
	 * getRootNode - This method returns the root node for the tree
	 * 
	 * @return TreeNode - the root node of the tree
	 */
	private TreeNode getRootNode () {
		TreeNode rootNode = null;
		TreeModel model = getModel ();

		if (model != null)
			rootNode = (TreeNode) (model.getRoot ());

		return rootNode;
	}

	/**
	 * Expands the tree so the node is visible (same as expandToNode).
	 */
	public void expandNode (javax.swing.tree.TreeNode node) {
		expandToNode(node);
	}
}
