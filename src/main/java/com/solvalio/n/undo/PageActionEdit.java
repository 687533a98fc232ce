package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.graphics.PdfPage;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.util.LicenseValidator;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

/**
 * Represents an edit to a page's open or close actions.
 */
public class PageActionEdit extends AbstractCommand{
	public static final String PAGE_OPEN_KEY = "PageOpen"; //$NON-NLS-1$
	public static final String PAGE_CLOSE_KEY = "PageClose"; //$NON-NLS-1$
	protected NotesViewer document = null;
	protected int pageIndex = 0;
	protected HashMap actions = null;	
	
	/**
	 * Constructor
	 * @param document The viewer document
	 * @param pageIndex The affected page index
	 * @param actions The HashMap mapping open and close actions for the page
	 */
	public PageActionEdit(NotesViewer document, int pageIndex, HashMap actions) {
		this.document = document;
		this.pageIndex = pageIndex;		
		this.actions = actions;		
	}
	
	@Override
	public String getName() {		
		return MessageFormat.format(NoteLabels.translator.getString("ChangeAnnotation"), NoteLabels.translator.getString("PageProperties")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void execute() {
		applyActions();
	}

	@Override
	public void undo() {
		applyActions();		
	}
	
	/**
	 * Swaps the stored open and close actions with those of the page.
	 */
	protected void applyActions() {
		// Each call swaps the stored actions with the page's, so undo and redo share this method.
		// A key present with a null value removes the page's actions and stores them; a key with a
		// vector puts it on the page and stores the old actions. Missing keys leave that event
		// untouched.
		PdfPage iPage = (PdfPage) document.getDocument().getIPage(pageIndex);
		if (actions.containsKey(PAGE_OPEN_KEY)) {
			if (actions.get(PAGE_OPEN_KEY) == null) {
				actions.put(PAGE_OPEN_KEY, iPage.getActionMap().remove(ActionEventMap.PAGE_OPEN));
			} else {
				iPage.getActionMap().put(ActionEventMap.PAGE_OPEN, (Vector) actions.put(PAGE_OPEN_KEY, iPage.getActionMap().getPageOpenActions()));
			}
		}
		if (actions.containsKey(PAGE_CLOSE_KEY)) {
			if (actions.get(PAGE_CLOSE_KEY) == null) {
				actions.put(PAGE_CLOSE_KEY, iPage.getActionMap().remove(ActionEventMap.PAGE_CLOSE));
			} else {
				iPage.getActionMap().put(ActionEventMap.PAGE_CLOSE, (Vector) actions.put(PAGE_CLOSE_KEY, iPage.getActionMap().getPageCloseActions()));
			}
		}
		
		// Rebuilding runs only if some key was present; its failure is reported only when dev mode
		// is on and the edit proceeds.
		if (actions.containsKey(PAGE_OPEN_KEY) || actions.containsKey(PAGE_CLOSE_KEY)) {
			try {
				iPage.rebuildActions();
			} catch (Exception e) {
				if (LicenseValidator.isDevEnabled()) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Maps an ActionEventMap event name to the matching key here; any other name gives "Actions".
	 */
	public static String actionKeyName(String key) {
		String actionName = "Actions"; //$NON-NLS-1$
		if (ActionEventMap.PAGE_OPEN.equals(key))
			actionName = PAGE_OPEN_KEY;
		else if (ActionEventMap.PAGE_CLOSE.equals(key))
			actionName = PAGE_CLOSE_KEY;
		return actionName;
	}
}
