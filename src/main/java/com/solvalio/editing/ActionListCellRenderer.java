/*
 * Shows each list row as a translated event name followed by " - " and the row's value, taking the
 * event name from a keys list that runs in parallel with the values list. The caller supplies both
 * lists, and insertEntry, setEntry and remove change both at the same index so that key i keeps
 * describing row i. When either list is null, those edits do nothing and rows keep their default
 * text.
 */
package com.solvalio.editing;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ActionListCellRenderer extends DefaultListCellRenderer {
	/**
	 * Event-name keys aligned by index with values; keys.get(i) labels the row at index i.
	 */
	private List keys = null;
	private List values = null;
	
	public ActionListCellRenderer (List aValues, List aKeys) {
		values = aValues;
		keys = aKeys;
	}
	
	public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
	
		// The superclass sets colours, border and default text from value; the key-based text
		// below then replaces that text.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		
		if (values != null && keys != null) {
			// Rows with no matching key keep the default text; with two keys, row 3 shows only
			// value's string.
			if (index >= 0 && index < keys.size())
				setText (translateAction (StringUtil.asString (keys.get(index))) + " - " + value);
		}
		return this;
	}
	
	/**
	 * Both lists shift later entries up by one, so a row and its key stay paired; an index above
	 * size throws from List.add before keys is touched.
	 */
	public void insertEntry (Object aNewEntry, String key, int index) {
		if (values != null && keys != null) {
			values.add (index, aNewEntry);
			keys.add (index, key);
		}
	}
	
	public void setEntry (Object aNewEntry, String key, int index) {
		if (values != null && keys != null) {
			values.set (index, aNewEntry);
			keys.set (index, key);
		}
		
	}
	
	public void remove (int index) {
		if (values != null && keys != null) {
			values.remove(index);
			keys.remove (index);
		}
	}
	
	/**
	 * Maps known event constants to localized labels: PAGE_OPEN and the literal "OpenAction" both
	 * give "Open", PAGE_CLOSE and WILL_CLOSE both give "Close", and any other string is returned
	 * unchanged.
	 */
	private String translateAction (String action) {
		if (StringUtil.isEqual(action, ActionEventMap.MOUSE_DOWN))
			return NoteLabels.translator.getString("MouseDown");
		else if (StringUtil.isEqual(action, ActionEventMap.MOUSE_ENTER))
			return NoteLabels.translator.getString("MouseEntered");
		else if (StringUtil.isEqual(action, ActionEventMap.MOUSE_EXIT))
			return NoteLabels.translator.getString("MouseExited");
		else if (StringUtil.isEqual(action, ActionEventMap.ON_BLUR))
			return NoteLabels.translator.getString("MouseBlur");
		else if (StringUtil.isEqual(action, ActionEventMap.ON_FOCUS))
			return NoteLabels.translator.getString("MouseFocus");
		else if (StringUtil.isEqual(action, ActionEventMap.MOUSE_UP))
			return NoteLabels.translator.getString("MouseUp");
		else if (StringUtil.isEqual(action, ActionEventMap.PAGE_OPEN) || StringUtil.isEqual(action, "OpenAction"))
			return Messages.translator.getString("Open");
		else if (StringUtil.isEqual(action, ActionEventMap.PAGE_CLOSE) || StringUtil.isEqual(action, ActionEventMap.WILL_CLOSE))
			return Messages.translator.getString("Close");
		else if (StringUtil.isEqual(action, ActionEventMap.WILL_SAVE))
			return NoteLabels.translator.getString("BeforeSave");
		else if (StringUtil.isEqual(action, ActionEventMap.DID_SAVE))
			return NoteLabels.translator.getString("AfterSave");
		else if (StringUtil.isEqual(action, ActionEventMap.WILL_PRINT))
			return NoteLabels.translator.getString("BeforePrint");
		else if (StringUtil.isEqual(action, ActionEventMap.DID_PRINT))
			return NoteLabels.translator.getString("AfterPrint");
		else
			return action;
	}
	
}
