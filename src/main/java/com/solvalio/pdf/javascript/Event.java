package com.solvalio.pdf.javascript;

import org.mozilla.javascript.ScriptableObject;

/**
 * The JavaScript "event" object passed to form scripts (keystroke, validate, calculate, format
 * and mouse events). Scripts read and change its properties; after the script has run the
 * caller reads {@link #jsGet_rc()} (false rejects the change) and {@link #jsGet_value()}.
 */
public class Event extends ScriptableObject {
	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private Object value;
	private Object initialValue;
	private boolean valueModified;
	/**
	 * rc starts true, so a script that never sets it accepts the change.
	 */
	private Boolean rc = Boolean.TRUE;
	private String change = ""; //$NON-NLS-1$
	private String changeEx = ""; //$NON-NLS-1$
	private Integer commitKey = Integer.valueOf(0);
	private Boolean fieldFull = Boolean.FALSE;
	private Boolean keyDown = Boolean.FALSE;
	private Boolean modifier = Boolean.FALSE;
	private Boolean shift = Boolean.FALSE;
	private Integer selStart = Integer.valueOf(0);
	private Integer selEnd = Integer.valueOf(0);
	private Object source;
	private Object target;
	private String targetName;
	private Boolean willCommit = Boolean.FALSE;

	/**
	 * Rhino's defineClass needs a public no-argument constructor; the fields then keep their
	 * defaults.
	 */
	public Event() {
	}

	/**
	 * @param type  "Field", "Doc", "Page", ...
	 * @param name  "Keystroke", "Validate", "Calculate", "Format", "Mouse Up", ...
	 * @param value the value the event starts with
	 */
	public Event(String type, String name, Object value) {
		this.type = type;
		this.name = name;
		this.value = value;
		// Kept so that a real change can be told apart from a script writing the same value back.
		this.initialValue = value;
	}

	@Override
	public String getClassName() {
		return "Event"; //$NON-NLS-1$
	}

	/** True when a script assigned event.value a value different from the initial one. */
	public boolean isValueModified() {
		if (!valueModified)
			return false;
		// Writing the starting value back does not count: "5" over "5" gives false. The values are
		// compared with equals, so the Double 5.0 and the String "5" differ.
		return initialValue == null ? value != null : !initialValue.equals(value);
	}

	/**
	 * Rhino exposes each jsGet_x/jsSet_x pair as the script property x, so renaming a method
	 * renames the property that scripts see.
	 */
	public String jsGet_name() { return name; }
	public void jsSet_name(String name) { this.name = name; }

	public String jsGet_type() { return type; }
	public void jsSet_type(String type) { this.type = type; }

	public Object jsGet_value() { return value; }
	public void jsSet_value(Object value) {
		this.value = value;
		// This is set on every assignment, even of an equal value; isValueModified does the
		// comparison.
		this.valueModified = true;
	}

	public Boolean jsGet_rc() { return rc; }
	/**
	 * A null rc counts as true, so only an explicit false rejects the change.
	 */
	public void jsSet_rc(Boolean rc) { this.rc = rc == null ? Boolean.TRUE : rc; }

	public String jsGet_change() { return change; }
	/**
	 * change and changeEx never become null, so callers can use them without null checks.
	 */
	public void jsSet_change(String change) { this.change = change == null ? "" : change; } //$NON-NLS-1$

	public String jsGet_changeEx() { return changeEx; }
	public void jsSet_changeEx(String changeEx) { this.changeEx = changeEx == null ? "" : changeEx; } //$NON-NLS-1$

	public Integer jsGet_commitKey() { return commitKey; }
	public void jsSet_commitKey(Integer commitKey) { this.commitKey = commitKey; }

	public Boolean jsGet_fieldFull() { return fieldFull; }
	public void jsSet_fieldFull(Boolean fieldFull) { this.fieldFull = fieldFull; }

	public Boolean jsGet_keyDown() { return keyDown; }
	public void jsSet_keyDown(Boolean keyDown) { this.keyDown = keyDown; }

	public Boolean jsGet_modifier() { return modifier; }
	public void jsSet_modifier(Boolean modifier) { this.modifier = modifier; }

	public Boolean jsGet_shift() { return shift; }
	public void jsSet_shift(Boolean shift) { this.shift = shift; }

	public Integer jsGet_selStart() { return selStart; }
	public void jsSet_selStart(Integer selStart) { this.selStart = selStart; }

	public Integer jsGet_selEnd() { return selEnd; }
	public void jsSet_selEnd(Integer selEnd) { this.selEnd = selEnd; }

	public Object jsGet_source() { return source; }
	public void jsSet_source(Object source) { this.source = source; }

	public Object jsGet_target() { return target; }
	public void jsSet_target(Object target) { this.target = target; }

	public String jsGet_targetName() { return targetName; }
	public void jsSet_targetName(String targetName) { this.targetName = targetName; }

	public Boolean jsGet_willCommit() { return willCommit; }
	public void jsSet_willCommit(Boolean willCommit) { this.willCommit = willCommit; }
}
