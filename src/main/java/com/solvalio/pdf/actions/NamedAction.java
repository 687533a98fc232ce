package com.solvalio.pdf.actions;

import com.solvalio.pdf.io.Messages;

import java.util.Vector;

/**
 * 
 * Named actions define actions performed by the document viewer
 * application.
 * 
 */
public class NamedAction extends Action2 {
	private String actionName;
	
	//Page navigation
	public static final String NEXT_PAGE = "NextPage";
	public static final String PREV_PAGE = "PrevPage";
	public static final String FIRST_PAGE = "FirstPage";
	public static final String LAST_PAGE = "LastPage";
	
	//Viewer commands
	public static final String PRINT = "Print";
	public static final String SAVE = "Save";
	public static final String OPEN = "Open";
	public static final String SAVE_AS = "SaveAs";
	
	/**
	 * Read once when the class loads, so later changes to the messages do not affect it.
	 */
	public static String DESCRIPTION = Messages.INSTANCE.getString("NamedActionDesc"); //$NON-NLS-1$
	
	/**
	 * Creates a new named action with given name
	 * @param actionName
	 */
	public NamedAction(String actionName) {
		this.actionName = actionName;
	}
	
	/**
	 * Returns the string representing the action type
	 */
	@Override
	public String getType() {
		return "Named"; //$NON-NLS-1$
	}
	
	/**
	 * Returns description of the Named Action
	 */
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}
	
	/**
	 * Returns the name of the action
	 * @return actionName
	 */
	public String getActionName() {
		return actionName;
	}
	
	/**
	 * Returns the names of all supported actions
	 */
	public static Vector<String> getNamedActions() {
		// A new vector is built on every call, so callers may change it freely; the order is
		// fixed, with SAVE_AS placed before OPEN.
		Vector<String> actions = new Vector<String>();
		
		actions.add(NEXT_PAGE);
		actions.add(PREV_PAGE);
		actions.add(FIRST_PAGE);
		actions.add(LAST_PAGE);
		actions.add(PRINT);
		actions.add(SAVE);
		actions.add(SAVE_AS);
		actions.add(OPEN);
		
		return actions;
	}
	
	/**
	 * Returns the description of the action
	 */
	@Override
	public String toString() {
		return DESCRIPTION + ": " + actionName; //$NON-NLS-1$
	}

	/** Same as getActionName(). */
	public String getName() {
		return getActionName();
	}
}
