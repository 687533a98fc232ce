/*
 * Renders page thumbnails in a JList through one reused PageCell that each call to
 * getListCellRendererComponent reconfigures with the thumbnail, label, selection state and a width
 * that splits the visible list width into columns. The cell paints the thumbnail centered with a
 * label box below it and asks the thumbnail to show its marked state, taken from markedPages.
 * setPageMarked and clearMarkedPages maintain that map. Hovering over the label box gives a
 * tooltip with the page position and its size in the current unit, whose default depends on the
 * default locale.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.util.LicenseValidator;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.UnitConverter;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.ViewerActions;
import com.solvalio.rb.document.BasePage;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class PageListCellRenderer implements ListCellRenderer {

	/**
	 * Vertical gap above the thumbnail; paint and the tooltip hit test both depend on it.
	 */
	private static final int TOP_OFFSET = 15;

	/**
	 * Padding on each side of the label box, also subtracted twice from the cell width when
	 * truncating the label.
	 */
	private static final int LABEL_PADDING = 8;

	/**
	 * Holds only pages whose view was enabled; a missing entry means unmarked. Hashtable rejects
	 * null keys.
	 */
	private Hashtable<IPDFPage, Boolean> markedPages = new Hashtable<IPDFPage, Boolean>();

	/**
	 * One instance serves every row, so its fields describe only the most recently configured row.
	 */
	private PageCell cell;
	/**
	 * The list given to the constructor is the one measured for column width and used for tooltip
	 * font metrics.
	 */
	private javax.swing.JList list = null;

	private PdfViewerPanel viewer;

	private String unit;

	private static String unitName;
	static {
		// English default language starts new renderers in inches; any other language starts them
		// in centimeters.
		if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
			unitName = "Inches"; //$NON-NLS-1$
		} else {
			unitName = "Centimeters"; //$NON-NLS-1$
		}
	}

	public PageListCellRenderer(javax.swing.JList list, PdfViewerPanel viewer) {
		cell = new PageCell();
		this.unit = unitName;
		this.list = list;
		this.viewer = viewer;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		PageThumbnail renderThumb = (PageThumbnail) value;

		cell.item = renderThumb;
		cell.selected = isSelected;

		// Selection colors are only refreshed for selected rows; unselected painting does not read
		// them.
		if (isSelected) {
			cell.selectionBackground = list.getSelectionBackground();
			cell.selectionForeground = list.getSelectionForeground();
		}

		cell.foreground = list.getForeground();
		try {
			
			// Any failure, for example a page that is not a BasePage, falls back to the 1-based
			// index: index 4 gives "5".
			cell.label = ((BasePage) renderThumb.getPage()).getPageLabel();
		} catch (Throwable t) {
			LicenseValidator.logThrowable(t);
			cell.label = Integer.toString(index + 1);
		}

		// Columns are floor((visible width − 20) / (thumbnail width × 1.5)), at least 1; width 620
		// and thumbnail width 100 give 600 / 150 = 4 columns of 150 px, unless the thumbnail's
		// preferred width is larger.
		double nColumns = Math.max((int) Math.floor((this.list.getVisibleRect().getWidth() - 20) / (renderThumb.getWidth() * 1.5)), 1);

		// split the visible width evenly among the columns
		double nPrefCellWidth = this.list.getVisibleRect().getWidth() - 20;
		nPrefCellWidth /= nColumns;
		nPrefCellWidth = Math.max(nPrefCellWidth, renderThumb.getPreferredSize().getWidth()); 
		Dimension prefDim = new Dimension((int) nPrefCellWidth, (int) renderThumb.getPreferredSize().getHeight());
		cell.setPreferredSize(prefDim);
		cell.setSize(prefDim);

		return cell;
	}

	public void clearCell() {
		cell.item = null;
	}

	/**
	 * The view's enabled state decides whether its page is added to or removed from the marks.
	 */
	public void setPageMarked(PageView pageView) {
		if (pageView.getEnabled()) {
			markedPages.put(pageView.getShownPage(), Boolean.TRUE);
		} else {
			markedPages.remove(pageView.getShownPage());
		}
	}

	public void clearMarkedPages() {
		markedPages.clear();
	}

	public void setUnit(String aUnit) {
		unit = aUnit;
	}

	public String getUnit() {
		return unit;
	}

	private class PageCell extends JComponent {
		private String label;
		private boolean selected;
		private Color selectionBackground, selectionForeground, foreground;
		private PageThumbnail item;

		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			FontMetrics fm = g.getFontMetrics();

			int nThumbX = (getWidth() - item.getWidth()) / 2;
			String s0 = fitText(fm, label, getWidth() - 1 - 2 * LABEL_PADDING);
			int nLabelWidth = fm.stringWidth(s0);
			int nLabelHeight = fm.getHeight();
			int nLabelX0 = nThumbX + (item.getWidth() - nLabelWidth) / 2;
			int nLabelY0 = TOP_OFFSET + item.getHeight() + 5;
			int dx = LABEL_PADDING;

			// draw highlighted thumbnails translucent
			if (item.isHighlighted()) {
				AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .3f);
				g2.setComposite(composite);
			}

			// Stroke thickness is the inverse of the viewer scale, so a scale of 2 draws 0.5-unit
			// borders.
			float nThickness = 1 / (float) ViewerActions.getScale(viewer);

			if (selected) {
				g2.setColor(selectionBackground);
				g2.setStroke(new BasicStroke(2 * nThickness));

				g2.fillRect(nLabelX0 - dx, nLabelY0 - 1, nLabelWidth + dx * 2 - 1, nLabelHeight + 2);

				g2.draw(new Rectangle2D.Float(nThumbX - 2 * nThickness, TOP_OFFSET - 2 * nThickness, item.getWidth() + 4 * nThickness, item.getHeight() + 4 * nThickness));

				dx++;

				g2.setColor(selectionForeground);
			} else {
				g2.setColor(foreground);
				g2.setStroke(new BasicStroke(nThickness));

				g2.drawRect(nLabelX0 - dx, nLabelY0 - 1, nLabelWidth + dx * 2 - 1, nLabelHeight + 2);

				g2.draw(new Rectangle2D.Float(nThumbX - nThickness, TOP_OFFSET - nThickness, item.getWidth() + 2 * nThickness, item.getHeight() + 2 * nThickness));
			}

			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.drawString(s0, nLabelX0, nLabelY0 + fm.getAscent());
			// A page absent from markedPages is passed as unmarked through the false default.
			item.paintWithHighlight(g2, nThumbX, TOP_OFFSET, Color.lightGray, StringUtil.toBoolean(markedPages.get(item.getPage()), false));

			// Clearing item means the cell must be reconfigured through
			// getListCellRendererComponent before it paints again.
			item = null;

			super.paint(g2);
		}

		/**
		 * Drops one trailing character at a time until the text plus "..." fits or the text runs
		 * out, leaving at worst just "...".
		 */
		private String fitText(FontMetrics fm, String aText, int maxW) {
			if (fm.stringWidth(aText) > maxW) {
				String sRet = aText + "..."; //$NON-NLS-1$

				while ((fm.stringWidth(sRet) > maxW) && aText.length() > 0) {
					aText = aText.substring(0, aText.length() - 1);
					sRet = aText + "..."; //$NON-NLS-1$
				}

				return sRet;
			}

			return aText;
		}

		/**
		 * These no-op overrides drop layout and repaint requests, as the cell is only stamped by
		 * the list and never laid out as a live child.
		 */
		public void validate() {

		}

		public void invalidate() {

		}

		public void repaint() {

		}

		public void revalidate() {

		}

		public void repaint(long tm, int x, int y, int width, int height) {
		}

		public void repaint(Rectangle r) {
		}

		/**
		 * Recomputes the label box with the same geometry as paint, using the list's font metrics,
		 * and returns a tooltip only when the pointer is inside it, otherwise null.
		 */
		public String getToolTipText(MouseEvent event) {

			FontMetrics fm = list.getGraphics().getFontMetrics();

			int nThumbX = (getWidth() - item.getWidth()) / 2;
			int nLabelWidth = fm.stringWidth(fitText(fm, label, getWidth() - 1 - 2 * LABEL_PADDING));
			int nLabelHeight = fm.getHeight();
			int nLabelX0 = nThumbX + (item.getWidth() - nLabelWidth) / 2;
			int nLabelY0 = TOP_OFFSET + item.getHeight() + 5;
			int dx = LABEL_PADDING;

			Rectangle2D rectangle2D = null;
			if (selected) {
				rectangle2D = new Rectangle2D.Double(nLabelX0 - dx, nLabelY0 - 1, nLabelWidth + dx * 2 - 1, nLabelHeight + 2);
			} else {
				rectangle2D = new Rectangle2D.Double(nLabelX0 - dx, nLabelY0 - 1, nLabelWidth + dx * 2 - 1, nLabelHeight + 2);
			}

			if (rectangle2D.contains(event.getPoint())) {
				BasePage basePage = (BasePage) cell.item.getPage();
				int pageIndex = basePage.getPageIndex();
				int pageCount = basePage.getIDocument().getPageCount();

				// A label "iv" on the fourth of 10 pages reads "iv (4 of 10)", with "of"
				// localized.
				String label = this.label + " (" + (pageIndex + 1) + " " + Messages.bundle.getString("of") + " " + pageCount + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

				String sBBoxSize = describePageSize(pageIndex, basePage);
				String lbl = "<html>" + label + "<br>" + sBBoxSize + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				return lbl;
			}

			return null;
		}

		/**
		 * Divides the display size by the unit scale and formats inches with two decimals,
		 * centimeters with one, and millimeters or any other unit with none.
		 */
		private String describePageSize(int pageIndex, IPDFPage p) {
			double dUnitScale = UnitConverter.getUnitScale(unit);
			String sUnitDesc = UnitConverter.getUnitLabel(unit);

			double pageWidth = p.getDisplayWidth() / dUnitScale;
			double pageHeight = p.getDisplayHeight() / dUnitScale;

			// Adjust page width and height if page is rotated
			if (p.getPageRotation() % 180 != 0) {
				double d = pageWidth;
				pageWidth = pageHeight;
				pageHeight = d;
			}

			NumberFormat format = new DecimalFormat("#0"); //$NON-NLS-1$
			if (StringUtil.textEquals(unit, "Inches")) { //$NON-NLS-1$
				format = new DecimalFormat("#0.00"); //$NON-NLS-1$
			} else if (StringUtil.textEquals(unit, "Centimeters")) { //$NON-NLS-1$
				format = new DecimalFormat("#0.0"); //$NON-NLS-1$
			} else if (StringUtil.textEquals(unit, "Millimeters")) { //$NON-NLS-1$
				format = new DecimalFormat("#0"); //$NON-NLS-1$
			}

			return format.format(pageWidth) + " x " + format.format(pageHeight) + " " + sUnitDesc; //$NON-NLS-1$ //$NON-NLS-2$
		}

	}
}
