package com.solvalio.annotation.tool;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.AnnotationDefaults;
import com.solvalio.annotation.defaults.PlacementMode;
import com.solvalio.annotation.defaults.ToggleMode;
import com.solvalio.n.thumbnail.ThumbnailPanel;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.AddAnnotationsCommand;
import com.solvalio.annotation.ui.Refreshable;
import com.solvalio.annotation.ui.DrawingDefaults;
import com.solvalio.annotation.ui.PencilController;
import com.solvalio.annotation.ui.AnnotationCapable;
import com.solvalio.annotation.ui.DrawingDefaults2;
import com.solvalio.n.defaults.InkDefaults;
import com.solvalio.annotation.ui.FreeTextDefaults;
import com.solvalio.annotation.ui.TextBoxAnnotationEditor;
import com.solvalio.annotation.ui.SelectionController;
import com.solvalio.annotation.ui.TransparencyStyle;
import com.solvalio.annotation.ui.ShapeAnnotationView;
import com.solvalio.annotation.ui.ShapeAnnotation2;
import com.solvalio.annotation.ui.LinkAnnotationView;
import com.solvalio.annotation.ui.DialogOpener;
import com.solvalio.util.ExceptionLogger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ActionDialog;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.annotations.FreeTextAnnotation;
import com.solvalio.pdf.annotation.CircleAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.annotations.Editable;
import com.solvalio.pdf.annots.IStampAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.ThreeDAnnotation;
import com.solvalio.pdf.annot.impl.ToggleAnnotation;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.javascript.QJavaScriptHandler;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.ui.BaseViewTool;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ViewTool;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.pdf.ui.OverlayPanel;
import com.solvalio.pdf.ui.DrawingTool;
import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.ViewerActions;
import com.solvalio.rb.icons.PenPlusIcon;
import com.solvalio.rb.document.PageInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Viewer tool that places one annotation from a mouse press/drag/release; when persist is set it
 * hands over to a fresh copy of itself after each placement so the user can keep adding.
 */
public class AddAnnotationTool extends BaseViewTool implements ViewTool {
	
	protected NotesViewer view;
	protected AnnotationCapable tool;
	
	protected Point startPoint;
	/** last point where the annotation was dragged to */
	protected Point lastPoint;
	protected int pageIndex;
	protected boolean persist;
	protected boolean locked = false;
	protected boolean applying = false;
	/**
	 * When true, applyStyle reapplies the annotation's own color (or text color for free text)
	 * after the defaults style overwrote it.
	 */
	private boolean useColor = false; // keeps the annotation's own colors when a style is applied
	/**
	 * Commands added while applying a style; shared by every persisted copy of this tool and only
	 * selected in the sidebar on cancel.
	 */
	private ArrayList<AddAnnotationsCommand> pendingAnnotations;
	
	/** a label containing an image that will follow the mouse cursor */
	protected JLabel preview;
	
	private ProcessDocument scriptHandler = null;
	
	/**
	 * Creates a new tool that can be used to add annotations.
	 * @param tool tool used to creating this annotation
	 * @param persist if true, will keep creating new annotations of this type until the ESC
	 * key is pressed.
	 */
	public AddAnnotationTool(AnnotationCapable tool, boolean persist) {
		this.persist = persist;
		this.tool = tool;
	}

	/**
	 * Creates a new tool that can be used to add annotations.
	 * @param tool tool used to creating this annotation
	 * @param persist if true, will keep creating new annotations of this type until the ESC
	 * key is pressed.
	 * @param _useColor if true, the annotation keeps its own colors when a style is applied
	 */
	public AddAnnotationTool(AnnotationCapable tool, boolean persist, boolean _useColor) {
		this.persist = persist;
		this.tool = tool;
		useColor = _useColor;
	}
	
	@Override
	public void applyStyle() {
		// From here on createAnnotation runs the command directly instead of through the undo
		// manager and collects it in pendingAnnotations.
		applying=true;
		if (pendingAnnotations==null)
			pendingAnnotations = new ArrayList<AddAnnotationsCommand>();

		PdfAnnotation annot = ((AbstractWidget)tool).getAnnotation();
		// Captured before the style is applied, because the style may replace the color.
		Color big = useColor?annot.getColor():null;	
		if (annot instanceof CircleAnnotation) {
			DrawingDefaults.applyStyle((CircleAnnotation)annot);
			persist = DrawingDefaults.isEnabled();
		}
		else if (annot instanceof SquareAnnotation) {
			DrawingDefaults2.applyStyle((SquareAnnotation)annot);
			persist = DrawingDefaults2.isSupported();
		}
		else if (annot instanceof Editable) {
			InkDefaults.apply((Editable)annot);
			persist = InkDefaults.isSmoothed();
		}
		else if (annot instanceof IStampAnnotation) {
			TransparencyStyle.applyTransparency((StampAnnotation)annot);
			((StampAnnotation)annot).setColorSpace(TransparencyStyle.getStyle());
			
			persist = true;
		}
		// Free text is checked apart from the chain above, so an annotation matched there can
		// still get the text-color handling here instead of the plain color reset.
		if (annot instanceof FreeTextAnnotation) {
			Color txtClr = useColor? ((AbstractWidget)tool).getAnnotation().getTextColor(): null;
			FreeTextDefaults.applyDefaults((FreeTextAnnotation)((AbstractWidget)tool).getAnnotation());
			persist = FreeTextDefaults.isAvailable();
			((AbstractWidget) tool).getAnnotation().setTextColor(txtClr==null?annot.getTextColor(): txtClr);
		}
		else annot.setColor(big==null?annot.getColor():big);
		if (tool instanceof Refreshable)
			((Refreshable)tool).onChanged(applying);
	}
	
	@Override
	public boolean isApplied() {
		return applying;
	}
	
	@Override
	public void activate(PdfViewerPanel _view, OverlayPanel _overlay) {
		activate(_view, _overlay, false);
	}

	public void activate(PdfViewerPanel _view, OverlayPanel _overlay, boolean dialog) {
		super.activate(_view, _overlay);
		
		// Throws ClassCastException if the panel is not a NotesViewer.
		view = (NotesViewer)_view;
		view.getEditToolbar().getDocumentModel().clearSelection();
		
		// if using a shape annotation, show a preview of the annotation when the mouse enters the overlay.
		if (tool instanceof ShapeAnnotationView) {
			ShapeAnnotationView sa = (ShapeAnnotationView) tool;
			StampAnnotation sadata = (StampAnnotation) sa.getAnnotation();
			double zoom = sa.getZoom();
			Image img;
			// Scales the stamp down so it fits within 90% of the last page before the preview is
			// rendered.
			sadata.setScale(computeZoom(sadata));
			// Stamps without an appearance are previewed at 60% opacity; the original alpha is
			// restored so the placed stamp is unchanged.
			if (sadata.getAppearance()==null) {
				float a = sadata.getOpacity();
				sadata.setOpacity(0.6f);
				img = sadata.renderImage(zoom*sadata.getScale(),0,0);
				sadata.setOpacity(a);
			}
			else
				img = sadata.renderImage(zoom*sadata.getScale(),0,0);
			// No preview image means the stamp cannot be shown, so the tool gives up right away.
			if (img==null) {
				cancel();
				return;
			}
			preview = new JLabel(new ImageIcon(img));
			preview.setSize(img.getWidth(null), img.getHeight(null));
			preview.setVisible(false);
			_overlay.add(preview);
			// A null layout keeps the preview at the location set by moveLabel.
			_overlay.setLayout(null);
			
			// an empty image as cursor, so only the preview follows the mouse
			Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
			Image empty = defaultToolkit.createImage("");
			_overlay.setCursor(defaultToolkit.createCustomCursor(empty, new Point(0,0), ""));
		} else if (tool instanceof PencilController) {
			_overlay.setCursor(IconSizes.createCursor(new PenPlusIcon(IconSizes.scaledSize(16, view), ((PencilController)tool).getAnnotation().getColor(), false), cursorHotspot()));
		}
		else _overlay.setCursor(OverlayPanel.CROSSHAIR_CURSOR);

		_overlay.setTool(this);
		_overlay.setVisible(true);
		_overlay.grabFocus();
	}
	
	protected Point cursorHotspot() {
		// for the pen tool the pressed location should be at the bottom tip of the pen.
		return new Point(0, (int)(15 * IconSizes.scaledSize(16, view) / 16.0));
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		
		// Shape stamps are placed with a single click; dragging does not resize them.
		if (tool instanceof ShapeAnnotationView) return;
				
		// don't do anything if the user hasn't yet started to draw
		if (startPoint==null) return;
		
		// cursor coordinates in view coordinate space
		Point p = e.getPoint();
		
		// forces the shape to have 1:1 aspect ratio (constrained proportions)
		if (e.isShiftDown() && (tool instanceof com.solvalio.annotation.ui.CircleAnnotation || tool instanceof ShapeAnnotation2
				|| tool instanceof TextBoxAnnotationEditor || tool instanceof LinkAnnotationView)) constrainToAxis(p);
		
		// Bounds are read before the dispatch so the repaint below covers both the old and the new
		// extent of the shape.
		Rectangle oldBounds = ((AbstractWidget)tool).getBounds();
		// Copy taken before clamping so autoscroll follows the real cursor even beyond the page
		// edge.
		Point lastPointInOverlayCoords = new Point(p);
		
		// if the mouse is outside the page boundaries, set it to the border of
		// the page.
		clampToPage(p);
			
		// sends a drag event to the tool to continue drawing.
		tool.handleDrag(1, startPoint, lastPoint, p);
		
		lastPoint.x = p.x;
		lastPoint.y = p.y;
		
		// computes the smallest rectangle that contains the old one and the new annotation.
		Rectangle bounds = oldBounds.union(((AbstractWidget)tool).getBounds());
		// Grows the area by one pixel so the right and bottom edge strokes are repainted too.
		bounds.width++;
		bounds.height++;
		overlay.paintImmediately(bounds.intersection(view.getScrollPane().getViewport().getViewRect()));
		overlay.scrollRectToVisible(new Rectangle(lastPointInOverlayCoords.x, lastPointInOverlayCoords.y, 1, 1));
	}

	private void clampToPage(Point p) {
		// pageIndex is -1 when no page was hit; then the point is left as it is.
		if (pageIndex == -1) return;
		
		// getPageView is 1-based while pageIndex is 0-based.
		Rectangle pageBounds = view.getPageView(pageIndex+1).getBounds();
		if (!pageBounds.contains(p)) {
			if (p.x<pageBounds.getMinX()) p.x = (int)pageBounds.getMinX();
			else if (p.x>pageBounds.getMaxX()) p.x = (int)pageBounds.getMaxX();
			if (p.y<pageBounds.getMinY()) p.y = (int)pageBounds.getMinY();
			else if (p.y>pageBounds.getMaxY()) p.y = (int)pageBounds.getMaxY();
		}
	}

	/**
	 * Example: start (10,10), cursor (30,15) gives (15,15), the smaller offset on both axes with
	 * each sign kept.
	 */
	private void constrainToAxis(Point p) {
		// Moves the point onto the nearest diagonal through the start point,
		// so that width and height of the drawn shape stay equal.
		int vx = p.x-startPoint.x;
		int vy = p.y-startPoint.y;
		if (vx>=0) {
			if (vy>=0)
				p.setLocation(startPoint.x + Math.min(vx,vy), startPoint.y + Math.min(vx,vy));
			else
				p.setLocation(startPoint.x + Math.min(vx,-vy), startPoint.y - Math.min(vx,-vy));
		}
		else {
			if (vy>=0)
				p.setLocation(startPoint.x - Math.min(-vx,vy), startPoint.y + Math.min(-vx,vy));
			else
				p.setLocation(startPoint.x - Math.min(-vx,-vy), startPoint.y - Math.min(-vx,-vy));
		}
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		
		if (e.isPopupTrigger()) {
			if (componentAt(e.getX(), e.getY()) instanceof AbstractWidget) {
				view.getSidebar().select((AnnotationWrapper)componentAt(e.getX(), e.getY()));
				view.getCommentsPanel().getViewerModel().getPopupMenu().show(overlay, e.getX(), e.getY());
			} else {
				view.getEditToolbar().getDocumentModel().getPopupMenu().show(overlay, e.getX(), e.getY());
			}
		} else if (e.getButton() == MouseEvent.BUTTON1) {
			// pageAt returns a negative value off the pages; then no drawing starts.
			pageIndex = view.pageIndexAt(e.getX(), e.getY());
			if (pageIndex < 0) return;
			
			if (tool instanceof LinkAnnotationView)
				((LinkAnnotationView) tool).activate();
			
			startPoint = new Point(e.getPoint());
			lastPoint = new Point(startPoint);
			
			// A shape stamp is dropped centered under the cursor, where the preview label was
			// shown, so the start point is moved by half the preview size.
			if (tool instanceof ShapeAnnotationView && preview!=null)
				startPoint = new Point((int)startPoint.getX()-preview.getWidth()/2, (int)startPoint.getY()-preview.getHeight()/2);
			
			if (preview!=null) {
				overlay.remove(preview);
				preview = null;
			}
			
			((AbstractWidget) tool).setScale(view.getZoomPercent()/100.0);
			// Dispatch 0 starts the drawing at the pressed point.
			tool.handleDrag(0, startPoint, null, startPoint);
			overlay.paintImmediately(((AbstractWidget) tool).getBounds());
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		
		if (e.isPopupTrigger()) {
			if (componentAt(e.getX(), e.getY()) instanceof AbstractWidget) {
				view.getSidebar().select((AnnotationWrapper)componentAt(e.getX(), e.getY()));
				view.getCommentsPanel().getViewerModel().getPopupMenu().show(overlay, e.getX(), e.getY());
			} else {
				view.getEditToolbar().getDocumentModel().getPopupMenu().show(overlay, e.getX(), e.getY());
			}
		} else if (e.getButton() == MouseEvent.BUTTON1) {
			// A release that closes the toolbar popup menu must not create an annotation.
			if (view.getEditToolbar().getDocumentModel().getPopupMenu().isShowing()) return;
			
			// nothing to create if the user hasn't started to draw
			if (startPoint == null) return;
			
			if (tool instanceof LinkAnnotationView)
				((LinkAnnotationView) tool).deactivate();
			
			createAnnotation();
		}
			
	}
	
	protected DrawingTool createAnnotation() {
		AbstractWidget t = (AbstractWidget)tool;
		Rectangle b = t.getBounds();
		
		double threshold = t.getDragThreshold();
		// if the annotation is smaller than the drag threshold the user only clicked
		// and didn't move the mouse. In this case we create a standard annotation size.
		if (b != null && (b.getWidth()<threshold || b.getHeight()<threshold)) {
			// center the annotation in the clicked point.
			Dimension _defSize = tool.getDefaultSize();
			Dimension defSize = new Dimension( (int) (_defSize.getWidth() * PlatformUtils.getUiScale()), (int)(_defSize.getHeight()*PlatformUtils.getUiScale()));
			
			// While applying a style a text box is placed above the click point instead of
			// centered; both cases are kept from starting left of or above the page.
			if (applying && t instanceof TextBoxAnnotationEditor) {
				JComponent c = (JComponent)view.getPageView(pageIndex+1);
				b.setLocation(Math.max(c.getX(), b.x), Math.max(c.getY(), b.y - (int)defSize.getHeight()));
			}
			else {
				JComponent c = (JComponent)view.getPageView(pageIndex+1);
				b.setLocation(Math.max(c.getX(), b.x - (int)(defSize.getWidth()/2)), Math.max(c.getY(), b.y - (int)(defSize.getHeight()/2)));
			}

			b.setSize((int)defSize.getWidth(), (int)defSize.getHeight());
			t.setBoundsWithScale(b.x, b.y, b.width, b.height, view.getZoomPercent()/100.0);
		}
		
		try {
			int mode = applying?getMode():tool.getType();
			// A placement dialog is shown only in MODE_ON and never inside a thumbnail panel; a
			// nonzero result means it was dismissed and nothing is added.
			int result = mode == PlacementMode.MODE_ON && !(view instanceof ThumbnailPanel) ?
					((DialogOpener)tool).open(SwingUtilities.windowForComponent(view), false, applying) : 0;		
			
			if (result != 0) {
				if (persist) {
					overlay.repaint();
				}
				return null;
			}
				
			JComponent c = (JComponent)view.getPageView(pageIndex+1);
			if (c==null)
				return null;
			
			tool.scrollToShow((ZoomableComponent) c);
			IPDFPage page = view.getDocument().getIPage(pageIndex);
			PdfAnnotation annotation = t.getAnnotation();
	
			// moves the annotation by the display offset of the page
			annotation.translate(page.getDisplayX(), page.getDisplayY());
	
			Vector annots = new Vector<>();
			annots.add(annotation);
			AddAnnotationsCommand addCommand = new AddAnnotationsCommand(annots,
					view, pageIndex, true, !applying);
			addCommand.setName(MessageFormat.format(
					NoteLabels.translator.translate("AddAnnotation"),
					annotation.defaultSubject()));
			
			// While applying, the command is run without the undo manager so it stays off the undo
			// stack until commitAnnotations.
			if (applying)
				addCommand.execute();
			else
				view.getUndoManager().execute(addCommand);
			
			if (annotation instanceof StampAnnotation) {
				runActions((StampAnnotation)annotation);
				annotation.getComponent().repaint();
			}
			
			if (annotation instanceof ThreeDAnnotation)
				((AnnotationCapable) annotation.getComponent()).handleDrag(3, startPoint, null, startPoint);
			
			// link annotations created in the toggle mode start out checked
			if (annotation instanceof LinkAnnotation &&
					tool.getType() == ToggleMode.MODE_ON) {
				((ToggleAnnotation) annotation.getComponent()).setChecked(true);
				// its dialog wrote the actions before the link was on a page (page numbers instead of
				// page references): they are set again, so they are written now with the page tree
				annotation.setActions(annotation.getActions());
				annotation.updateActions(PageInfo.findRootNode((PdfDictionary) 
						annotation.getDictionary().getResolved("P")));
			}
			
			// trigger the mouse clicked event on the annotation view to show the
			// annotation editing capabilities
			
			if (annotation instanceof FreeTextAnnotation) {
				try {
				// Deferred so the new component exists and is laid out before it gets the click
				// dispatch that opens its editing.
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						// The component may be gone by the time this runs, for example after an
						// undo.
						if (annotation == null || 
							annotation.getComponent() == null) return;
						
						((AnnotationCapable)annotation.getComponent()).handleDrag(3, startPoint, null, startPoint);
					}
				});
				} catch (Throwable t2) { ExceptionLogger.logThrowable(t2);}
			}
			
			if (applying) {
				pendingAnnotations.add(addCommand);
				SwingUtilities.invokeLater(()->{ 
					if (annotation.getComponent() instanceof Refreshable)
						((Refreshable)annotation.getComponent()).onChanged(applying); 
				});
			}
			// show the annotation's popup once its component has been laid out
			else if (tool.getType()==PlacementMode.MODE_DEFAULT){
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						Rectangle b = annotation.getComponent().getBounds();
						((AbstractWidget) annotation.getComponent()).showPopupAt((int)b.getWidth(),(int)b.getHeight());
					}
				});
			}
		} catch (PDFException ex) {
			MessageDialog2.showErrorWithException(view, 
					MessageFormat.format(NoteLabels.translator.translate("AddAnnotation"), t.getAnnotation().defaultSubject()),
					ex.getMessage(), ex);
		} finally {
			// The finally block runs on every path, including a dismissed dialog or PDFException,
			// so a persistent tool is always replaced or cleaned up.
			if (persist) {
				// Applying a style to a shape stamp places only one; the overlay is hidden instead
				// of creating a copy.
				if (applying && tool instanceof ShapeAnnotationView) {
					if (preview!=null) {
						overlay.remove(preview);
						preview = null;
					}
					overlay.setVisibleInternal(false,tool instanceof AnnotationComponent);
					return null;
				}
				AnnotationCapable copy = tool.copyFor(view, view.getPageView(pageIndex+1));
				if (copy!=null) {
					// Each placement gets a new tool for the next annotation; lock, apply state,
					// shared pending list and color choice are carried over.
					AddAnnotationTool nt = copyFor(copy);
					if (nt!=null) {
						if (locked) nt.lock();
						nt.applying = applying;
						nt.pendingAnnotations = pendingAnnotations;
						nt.useColor = useColor;
						nt.activate(view, overlay, false);
						if (nt.applying) nt.applyStyle();
						return nt;
					}
				}
				else cleanUp();
			}
			else
				cleanUp();
		}
		
		return null;
	}

	private int getMode() {
		// Modes come from the same defaults class that applyStyle used for each annotation type.
		return tool instanceof com.solvalio.annotation.ui.CircleAnnotation ? DrawingDefaults.getMode() :
			   tool instanceof ShapeAnnotation2 ? DrawingDefaults2.getBlendMode() : 
				   tool instanceof PencilController ? InkDefaults.getMode() :
					   TransparencyStyle.getCurrentMode();
	}

	/**
	 * Subclasses override this so persistence keeps creating their own tool type.
	 */
	protected AddAnnotationTool copyFor(AnnotationCapable copy) {
		return new AddAnnotationTool(copy, persist);
	}

	private void cleanUp() {
		if (preview!=null) {
			overlay.remove(preview);
			preview = null;
		}
		overlay.setVisibleInternal(false,tool instanceof AnnotationComponent);
		overlay.setTool((DrawingTool)null);
		ViewerActions.refresh(view);
	}

	@Override
	public void paintTool(Graphics2D g) {
		if (startPoint!=null) {
			AbstractWidget t = (AbstractWidget)tool;
			g.setClip(t.getBounds().intersection(view.getScrollPane().getViewport().getViewRect()));
			// translate the graphics to the tool location before painting it
			g.translate(t.getX(), t.getY());
			t.paint(g);
		}
	}
	
	@Override
	public void cancel() {
		if (preview!=null) {
			overlay.remove(preview);
			preview = null;
		}
		overlay.setVisible(false);
		overlay.setTool((DrawingTool)null);
		ViewerActions.refresh(view);	
		scriptHandler = null;
		// Runs last, after the overlay is hidden, so the sidebar selection is not disturbed by the
		// tool.
		commitAnnotations();
	}
	
	private void commitAnnotations() {
		
		// Only style-applying sessions collect pending commands; others already went through the
		// undo manager.
		if (!applying || pendingAnnotations==null || pendingAnnotations.isEmpty())
			return;

		view.commitPendingEdits();
		SelectionController sel = view.getSidebar();
		for (AddAnnotationsCommand cmd : pendingAnnotations) {
			sel.refresh();
			Collection targets = cmd.getAnnotationLists();
			// Only commands that added exactly one annotation to one target are selected in the
			// sidebar.
			if (targets.size()==1) {
				for (Vector v : (Collection<Vector>) targets) {
					if (v.size()==1) {
						AnnotationWrapper wrapper = ((Annotation)v.get(0)).getWrapper();
						if (wrapper!=null) {
							sel.select(wrapper);
							view.getUndoManager().record(cmd);
						}
					}
				}
			}
		}
		view.getSidebar().refresh();

		ActionDialog vc = ClientProperties.getConfigL(view);

		if (vc != null)
			vc.updateState(view);
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		// A locked tool ignores ESC and stays active.
		if (!locked && e.getKeyCode()==KeyEvent.VK_ESCAPE) {
			cancel();
			e.consume();
		}
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		//nothing to do
	}
	
    public void lock() {
		this.locked = true;
		// Locking also forces persistence, so the tool keeps replacing itself after every
		// placement.
		persist = true;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    	if (preview !=null) {
			moveLabel(e);
			preview.setVisible(true);
    	}
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
    	//non-action required
    }
    
	@Override
	public void mouseEntered(MouseEvent e) {
    	if (preview !=null) {
			moveLabel(e);
			preview.setVisible(true);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (preview!=null) 
			preview.setVisible(false);
	}
    
    public AnnotationCapable getTool() {
    	return tool;
    }
    
    /**
     * Moves the ShapeAnnotationView preview to the UI coordinates specified by the
     * MouseEvent. The new location is computed so as to keep the cursor travelling in
     * the middle of the ShapeAnnotationView JLabel.
     * @param e
     */
    private void moveLabel(MouseEvent e) {
    	preview.setLocation(e.getX()-preview.getWidth()/2, e.getY()-preview.getHeight()/2);
    }
    
	private double computeZoom(StampAnnotation ssa) {
		// The last page is used as the reference size for every stamp.
		IPDFPage p = view.getDocument().getIPage(view.getPageCount()-1);
		double height,h;
		if (p== null)
			return 1;
		
		height = p.getDisplayWidth();
		h = p.getDisplayHeight();
		// On a 90 or 270 degree rotation the page's width and height are swapped.
		if (p.getPageRotation()%180!=0){
			height = p.getDisplayHeight();
			h = p.getDisplayWidth();
		}

		// Keeps a 10% margin: a 600 wide page allows at most 540.
		height = height - height/10;
		h = h - h/10;
		
		double ssaHeight = ssa.getBounds().getWidth()*ssa.getScale();
		double ssaWidth = ssa.getBounds().getHeight()*ssa.getScale();
		
		// Shrinks only when the stamp is larger than the limit; example: stamp 1080 wide against
		// 540 gives half the current scale.
		return ((ssaHeight > height || ssaWidth > h))? Math.min(height/ssaHeight, h/ssaWidth) * ssa.getScale(): ssa.getScale();
	}

	@Override
	public boolean canEdit() {
		if (tool instanceof ShapeAnnotationView) {
			StampAnnotation s = (StampAnnotation) ((ShapeAnnotationView)tool).getAnnotation();
			if (s.isFastSignature())
				return false;
		}
		// Editing is allowed while applying a style, or when overlapping drawing is disabled.
		return applying || !AnnotationDefaults.isDrawOverlappingEnabled() ? true : false;
	}

	@Override
	public boolean hitTest(int x, int y) {
		// Points outside the overlay never hit; over an existing annotation the event goes to that
		// annotation instead.
		if (x < 0 || x >= overlay.getWidth() || y < 0 || y >= overlay.getHeight())
			return false;
		
		return acceptsTool(componentAt(x, y))?false:overlay.isPointOverOverlay(x, y);
	}
	
	public String getDescription() {
		return NoteLabels.translator.translate("AddAnnotation");
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.ui.ViewTool#isInProgress()
	 */
	@Override
	public boolean isInProgress() {
		return locked || startPoint!=null;
	}
	
	private ProcessDocument getScriptContext() throws PDFException {
		if (scriptHandler == null) {
			scriptHandler = new ProcessDocument();
			DocumentUtils.attachScripting(scriptHandler, false);
		}
	
		return scriptHandler;
	}
	
	/**
	 * Moves the stamp to a copy of its page in a separate script context (only when
	 * persisting) and reactivates the scripts of its original page.
	 */
	private void runActions(StampAnnotation stamp) throws PDFException {
		
		if (stamp.getStampPage() == null)
			return;
		
		PdfPage p = null;
		
		// Only persisted stamps are copied to the separate script context; scripts are paused
		// during the copy so they don't run during it.
		if (persist) {
			if (stamp.getStampPage() != null) {
				getScriptContext().getJavaScriptHandler().setState(QJavaScriptHandler.State.INACTIVE);
				p = getScriptContext().addPage((PdfPage) stamp.getStampPage());
				getScriptContext().getJavaScriptHandler().setState(QJavaScriptHandler.State.ACTIVE);
			}
		}
		
		((PdfPage) stamp.getStampPage()).getDocument().getJavaScriptHandler().setState(QJavaScriptHandler.State.ACTIVE);
		((PdfPage) stamp.getStampPage()).setDirty(false);
		// When not persisting p is still null here, so the stamp is left with no page.
		stamp.resetPage();
		stamp.setPage((IPDFPage) p);
	}
}
