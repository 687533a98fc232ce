/*
 * Turns the inherited notes viewer into a reduced viewer for thumbnails. The constructor restyles
 * the top and navigation toolbar buttons and empties the document and tool popup menus. It also
 * cuts the file menu down to its print item and detaches the top, annotation and object toolbars
 * from their containers. Pages are then built as NonEditableStampPage views, and each annotation
 * placed through placeAnnotation gets no mouse listeners.
 */
package com.solvalio.n.thumbnail;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ToolbarButton;
import com.solvalio.rb.icons.FolderIcon3;
import com.solvalio.rb.icons.FolderDocIcon;
import com.solvalio.widgets.icons.SelectToolIcon;

import javax.swing.JMenuItem;

public class ThumbnailPanel extends NotesViewer
{
	public ThumbnailPanel()
	{
		super();
		setBorder(null);
		configureToolbarIcons();
		// Starts with no note selected and no text being edited; refreshState only forwards this
		// when the inherited spellChecker exists.
		refreshState(false, false);

		enableToolbar(1);
		enableMenu(1);

		ThumbnailPanel.this.getMenuBar().setMenuMode(2);
		ThumbnailPanel.this.getEditToolbar().getDocumentModel().getPopupMenu().removeAll();
		ThumbnailPanel.this.getEditToolbar().getToolModel().getPopupMenu().removeAll();

		//Keep this item
		JMenuItem printItem = ThumbnailPanel.this.getMenuBar().getFileMenu().getPrintItem();

		//Remove every item
		ThumbnailPanel.this.getMenuBar().getFileMenu().getPopupMenu().removeAll();

		//Add the kept item back
		ThumbnailPanel.this.getMenuBar().getFileMenu().getPopupMenu().add(printItem);

		// Each of these toolbars must still have a parent here, otherwise getParent returns null
		// and remove throws; the top toolbar's buttons were configured above, before it is
		// detached.
		getTopToolbar().getParent().remove(getTopToolbar());
		getAnnotationToolbar().getParent().remove(getAnnotationToolbar());

		getObjectTools().getParent().remove(getObjectTools());
	}
	
	/**
	 * create pages using the ThumbnailPageView
	 */
	@Override
	public PageView createPageView(IPDFPage page) {
		return new NonEditableStampPage(page, this, getPageOptions(), pageRenderer);
	} 

	/**
	 * Changes the icons of the toolbar buttons and clears their captions.
	 */
	private void configureToolbarIcons(){
		ToolbarButton openButton = getTopToolbar().getOpenButton();
		openButton.setIcon(new FolderDocIcon(16));
		openButton.setCaption(null);

    	ToolbarButton explorerButton = (getTopToolbar()).getExplorerButton();
		explorerButton.setIcon(new FolderIcon3(16));
		explorerButton.setCaption(null);

		ToolbarButton selectToolButton = getTopToolbar().getSelectToolButton();
		selectToolButton.setIcon(new SelectToolIcon(16));
		selectToolButton.setCaption(null);		
		getNavigationToolbar().getPreviousButton().setCaption(null);
		getNavigationToolbar().getNextButton().setCaption(null);
	}

	@Override
	public void placeAnnotation(Annotation annot, boolean allowMove, boolean addMouseListeners)
	{
		// The caller's addMouseListeners is replaced by false, while allowMove is passed through
		// unchanged.
		super.placeAnnotation(annot, allowMove, false);
	}

	public void refreshState( boolean noteSelected,
            boolean isEditingText ) {
		if (spellChecker != null) {
			spellChecker.updateState(noteSelected, isEditingText);
		}
	}
}
