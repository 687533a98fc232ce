/*
 * Holds a navigation target for a PdfViewerPanel: a GotoAction plus page mode, page layout and
 * rotation. A Destination is built either from the viewer's current state or by parsing an "/A"
 * open-parameter string of &-separated name=value pairs. toQueryString writes it back in that same
 * query form. Page modes are kept as PDF names such as UseNone or UseOutlines and mapped to the
 * short names none, bookmarks, thumbs and attachments in both directions.
 */
package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.action.ActionUtil;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.rb.document.PageCoordinates;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;
import java.util.Vector;

public class Destination {
	public static final Object SECONDARY_PROPERTY_KEY = new Object();
	/**
	 * parseAction clears this client property on the viewer before it parses anything.
	 */
	public static final Object CLIENT_PROPERTY_KEY = new Object();

	private String pageMode;
	private String pageLayout;
	private GotoAction destination;
	private int rotation;

	public String getPageMode() {
		return pageMode;
	}

	public void setPageMode(String pageMode) {
		this.pageMode = pageMode;
	}

	public String getPageLayout() {
		return pageLayout;
	}

	private void setPageLayout(String pageLayout) {
		this.pageLayout = pageLayout;
	}

	public GotoAction getDestination() {
		return destination;
	}

	private void setDestination(GotoAction destination) {
		this.destination = destination;
	}

	public int getRotation() {
		return rotation;
	}

	private void setRotation(int rotation) {
		this.rotation = rotation;
	}

	/**
	 * Returns null when the viewer has no document; otherwise it snapshots the current view as a
	 * GotoAction and maps layout, side-panel state and rotation.
	 */
	public static Destination fromViewerState(PdfViewerPanel viewer) {
		if (viewer.getDocument() == null) {
			return null;
		}

		Destination destinationData = new Destination();

		destinationData.setDestination(viewer.captureViewState());

		// Layout codes 1 to 5 map to named layouts; any other value, such as 0 or 6, falls back to
		// OneColumn.
		switch (viewer.getPageLayoutValue()) {
		case 1:
			destinationData.setPageLayout("SinglePage");
			break;
		case 2:
			destinationData.setPageLayout("TwoPageLeft");
			break;
		case 3:
			destinationData.setPageLayout("TwoColumnLeft");
			break;

		case 4:
			destinationData.setPageLayout("TwoPageRight");
			break;
		case 5:
			destinationData.setPageLayout("TwoColumnRight");
			break;
		default:
			destinationData.setPageLayout("OneColumn");
			break;
		}

		// The check order matters: a hidden side panel always gives UseNone, and when both panes
		// show content, attachments win over bookmarks.
		if (!viewer.isSidePanelVisible()) {
			destinationData.setPageMode("UseNone");
		} else if (viewer.getAttachmentsPane() != null && viewer.getAttachmentsPane().isShowingContent()) {
			destinationData.setPageMode("UseAttachments");
		} else if (viewer.getBookmarksPane() != null && viewer.getBookmarksPane().isShowingContent()) {
			destinationData.setPageMode("UseOutlines");
		} else {
			destinationData.setPageMode("UseThumbs");
		}

		destinationData.setRotation(viewer.getPageRotation());

		return destinationData;
	}

	/**
	 * Returns null when parameters is null, when no "/A" entry has a following value, or when any
	 * step throws, for example a non-numeric page or zoom. Example input: "page=3&zoom=150,20,10".
	 */
	public static Destination parseAction(PdfViewerPanel viewer, IPDFDocument document, String[] parameters) {
		try {
			if (parameters == null) {
				return null;
			}

			viewer.putClientProperty(CLIENT_PROPERTY_KEY, null);

			String actionValue = null;
			for (int i = 0; i < parameters.length; ++i) {
				// The "/A" marker must have a following element; the first such pair wins.
				if (parameters[i].equals("/A") && parameters.length > i + 1) { //$NON-NLS-1$
					actionValue = parameters[i + 1];
					break;
				}
			}

			if (StringUtil.isEmpty(actionValue)) {
				return null;
			}

			Destination destinationData = new Destination();

			// Empty tokens, tokens without '=', tokens starting with '=' and unknown names are
			// skipped; a repeated name overrides its earlier value.
			StringTokenizer actionTokens = new StringTokenizer(actionValue, "&"); //$NON-NLS-1$

			String pageValue = null;
			String zoomValue = null;
			String leftValue = null;
			String topValue = null;
			String viewValue = null;
			String commentValue = null;

			while (actionTokens.hasMoreTokens()) {
				String token = actionTokens.nextToken();
				if (StringUtil.isEmpty(token)) {
					continue;
				}

				int equalPos = token.indexOf("="); //$NON-NLS-1$
				if (equalPos > 0) {
					String name = token.substring(0, equalPos);
					String value = token.substring(equalPos + 1);

					if ("page".equals(name)) { //$NON-NLS-1$
						pageValue = value.trim();
						continue;
					}

					// An unrecognized pagemode value leaves the page mode unchanged, which is null
					// if nothing set it before.
					if ("pagemode".equals(name)) { //$NON-NLS-1$
						if ("none".equals(value)) { //$NON-NLS-1$
							destinationData.setPageMode("UseNone"); //$NON-NLS-1$
						} else if ("bookmarks".equals(value)) { //$NON-NLS-1$
							destinationData.setPageMode("UseOutlines"); //$NON-NLS-1$
						} else if ("thumbs".equals(value)) { //$NON-NLS-1$
							destinationData.setPageMode("UseThumbs"); //$NON-NLS-1$
						} else if ("attachments".equals(value)) {
							destinationData.setPageMode("UseAttachments");
						}
						continue;
					}

					// The layout name is stored verbatim without validation.
					if ("pagelayout".equals(name)) { //$NON-NLS-1$
						destinationData.setPageLayout(value);
						continue;
					}

					// Values are read in the order percent, top, left, so "zoom=150,20,10" gives
					// zoom 150, top 20 and left 10.
					if ("zoom".equals(name)) { //$NON-NLS-1$
						StringTokenizer zoomTokens = new StringTokenizer(value, ","); //$NON-NLS-1$

						if (zoomTokens.hasMoreTokens()) {
							zoomValue = StringUtil.toNonNullString(zoomTokens.nextToken()).trim();

							if (zoomTokens.hasMoreTokens()) {
								topValue = StringUtil.toNonNullString(zoomTokens.nextToken()).trim();

								if (zoomTokens.hasMoreTokens()) {
									leftValue = StringUtil.toNonNullString(zoomTokens.nextToken()).trim();
								}
							}
						}

						continue;
					}

					// A second value is kept only for FitH, where it becomes top, or FitV, where
					// it becomes left; any other view ignores it.
					if ("view".equals(name)) { //$NON-NLS-1$
						StringTokenizer viewTokens = new StringTokenizer(value, ","); //$NON-NLS-1$

						if (viewTokens.hasMoreTokens()) {
							viewValue = StringUtil.toNonNullString(viewTokens.nextToken()).trim();
							if (viewTokens.hasMoreTokens()) {
								if ("FitH".equals(viewValue)) { //$NON-NLS-1$
									topValue = StringUtil.toNonNullString(viewTokens.nextToken()).trim();
								} else if ("FitV".equals(viewValue)) { //$NON-NLS-1$
									leftValue = StringUtil.toNonNullString(viewTokens.nextToken()).trim();
								}
							}
						}

						continue;
					}

					// A resolved named destination becomes the result's GotoAction; it survives
					// only if the early return below is taken, since building a page destination
					// replaces it.
					if ("nameddest".equals(name)) { //$NON-NLS-1$
						try {
							PageCoordinates pcoord = ((PDFDocumentBase) document).getNamedDestination(value);
							if (pcoord != null) {
								GotoAction destination = new GotoAction(pcoord.getPage());
								ActionUtil.applyDestinationFit(destination, pcoord);
								destinationData.setDestination(destination);

							}
						} catch (PDFException e) {
							// an unresolvable named destination is ignored
						}
						continue;
					}

					if ("comment".equals(name)) { //$NON-NLS-1$
						commentValue = value.trim();
						continue;
					}

					// A rotate value that fails to parse is logged and rotation keeps its current
					// value, 0 by default.
					if ("rotate".equals(name)) { //$NON-NLS-1$
						try {
							destinationData.setRotation(Integer.parseInt(value.trim()));
						} catch (Throwable t) {
							LicenseValidator.logThrowable(t);
						}
					}
				}
			}

			// With no positioning values given, the result is returned as parsed: "pagemode=none"
			// alone yields a null destination, and a resolved nameddest is returned with any page
			// value ignored.
			if ((destinationData.getDestination() != null || StringUtil.isEmpty(pageValue)) && StringUtil.isEmpty(zoomValue) && StringUtil.isEmpty(leftValue)
					&& StringUtil.isEmpty(topValue) && StringUtil.isEmpty(viewValue) && StringUtil.isEmpty(commentValue)) {
				return destinationData;
			}

			// Pages are 1-based here and clamped into 1..page count, so page=0 becomes 1 and
			// page=99 of a 10-page document becomes 10; getIPage then takes the 0-based index.
			int targetPage = 1;

			if (!StringUtil.isEmpty(pageValue)) {
				targetPage = Integer.parseInt(pageValue);
			}

			if (targetPage < 1) {
				targetPage = 1;
			}

			if (targetPage > document.getPageCount()) {
				targetPage = document.getPageCount();
			}

			GotoAction destination = new GotoAction(document.getIPage(targetPage - 1));

			// Zoom takes precedence over view and sets zoom type 4 with the percent divided by
			// 100, so 150 gives 1.5; Fit, FitH and FitV give types 1, 2 and 3, and with neither
			// present the viewer's fit mode is used.
			if (!StringUtil.isEmpty(zoomValue)) {
				destination.setZoomType(4);
				destination.setZoom(Integer.parseInt(zoomValue) / 100.0d);
			} else if (!StringUtil.isEmpty(viewValue)) {
				if ("Fit".equals(viewValue)) { //$NON-NLS-1$
					destination.setZoomType(1);
				} else if ("FitH".equals(viewValue)) { //$NON-NLS-1$
					destination.setZoomType(2);
				} else if ("FitV".equals(viewValue)) { //$NON-NLS-1$
					destination.setZoomType(3);
				}
			} else {
				destination.setZoomType(viewer.getFitMode());
			}

			// The first annotation whose title equals the comment supplies left and top from its
			// bounds in device space, overriding values from zoom or view; with no match those
			// values stay.
			if (!StringUtil.isEmpty(commentValue)) {
				Vector annotations = destination.getPage().getAnnotations();
				for (int i = 0; i < annotations.size(); i++) {
					if (StringUtil.objectsEqual(commentValue, ((Annotation) annotations.get(i)).getTitle())) {
						Rectangle2D bounds = ((Annotation) annotations.get(i)).getBounds();
						Rectangle rect = ((BasePage) destination.getPage()).getDeviceTransform().createTransformedShape(bounds)
								.getBounds();
						leftValue = Integer.toString(rect.x);
						topValue = Integer.toString(rect.y);
						break;
					}
				}
			}

			// Left and top must be integers; a value like "20.5" throws and the whole parse
			// returns null.
			if (!StringUtil.isEmpty(leftValue)) {
				destination.setLeft(Integer.parseInt(leftValue));
			}

			if (!StringUtil.isEmpty(topValue)) {
				destination.setTop(Integer.parseInt(topValue));
			}

			destinationData.setDestination(destination);

			return destinationData;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Requires a non-null destination. The result starts with '&', for example
	 * "&page=3&pagemode=none&pagelayout=OneColumn&zoom=150,20,10&rotate=0"; parseAction skips the
	 * resulting empty token.
	 */
	public String toQueryString() {
		StringBuffer queryString = new StringBuffer();

		queryString.append("&page="); //$NON-NLS-1$
		queryString.append(getDestination().getPage().getPageIndex() + 1);

		queryString.append("&pagemode="); //$NON-NLS-1$
		// Any page mode other than the three named ones, including null, is written as thumbs.
		if (StringUtil.textEquals(getPageMode(), "UseNone")) { //$NON-NLS-1$
			queryString.append("none"); //$NON-NLS-1$
		} else if (StringUtil.textEquals(getPageMode(), "UseOutlines")) { //$NON-NLS-1$
			queryString.append("bookmarks"); //$NON-NLS-1$
		} else if (StringUtil.textEquals(getPageMode(), "UseAttachments")) {
			queryString.append("attachments");
		} else {
			queryString.append("thumbs"); //$NON-NLS-1$
		}

		queryString.append("&pagelayout="); //$NON-NLS-1$
		queryString.append(getPageLayout());

		// Zoom type 4 writes percent, top and left with the percent truncated, so 1.255 gives 125;
		// type 2 writes FitH with top, type 1 writes Fit, and any other type adds no zoom or view
		// part.
		switch (getDestination().getZoomType()) {
		case 4:
			queryString.append("&zoom="); //$NON-NLS-1$
			queryString.append(Integer.toString((int) (getDestination().getZoom() * 100)) + ","); //$NON-NLS-1$
			queryString.append(Integer.toString(getDestination().getTop()) + ","); //$NON-NLS-1$
			queryString.append(Integer.toString(getDestination().getLeft()));
			break;
		case 2:
			queryString.append("&view=FitH,"); //$NON-NLS-1$
			queryString.append(Integer.toString(getDestination().getTop()));
			break;
		case 1:
			queryString.append("&view=Fit"); //$NON-NLS-1$
			break;
		}

		queryString.append("&rotate=" + Integer.toString(getRotation())); //$NON-NLS-1$

		return queryString.toString();
	}
}
