package com.solvalio.pdf.javascript;

import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.annotations.WidgetAnnotation;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.form.FormData;
import com.solvalio.rb.document.PDFDocumentBase;

import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Runs the JavaScript of one document with Rhino. It builds the script scope once (the standard
 * objects, the script classes of this package, a global "app" and the document as "this"), and
 * runs document scripts and form field events (calculate, validate, keystroke, format, focus and
 * mouse events) with the matching "event" object.
 * <p>
 * The state starts UNKNOWN (no script has run yet), becomes ACTIVE once a script ran, and is
 * INACTIVE when scripts are switched off, either by the caller or because JavaScriptSettings
 * does not enable JavaScript for the document.
 */
public class QJavaScriptHandler {

	/**
	 * Script runs never leave INACTIVE by themselves; only setState does.
	 */
	public enum State {
		UNKNOWN, ACTIVE, INACTIVE
	}

	// Annotation objects are made directly by doc.addAnnot, so that class is not defined here.
	private static final Class<?>[] SCRIPT_CLASSES = { Doc.class, App.class, Field.class, Event.class, Color.class,
			MenuItem.class, ReadStream.class, SignatureInfo.class, OCG.class };

	private final PDFDocumentBase m_Doc;
	private State m_State = State.UNKNOWN;
	/**
	 * Built lazily by getScope and shared by every script of this document.
	 */
	private ScriptableObject m_Scope;
	/**
	 * The "this" object of every script; falls back to the scope itself when Doc cannot be built.
	 */
	private Scriptable m_DocObject;
	/**
	 * Number of execute calls in progress, guarded by this; a script that triggers another script
	 * counts twice.
	 */
	private int m_Running;
	/**
	 * Kept even after the action ran, so hasScripts still reports it.
	 */
	private final Vector<JavaScriptAction> m_AddedActions = new Vector<JavaScriptAction>();

	public QJavaScriptHandler(PDFDocumentBase doc) {
		m_Doc = doc;
	}

	public State getState() {
		return m_State;
	}

	public void setState(State state) {
		m_State = state;
	}

	/** True while a script of this document is running. */
	public synchronized boolean isRunning() {
		return m_Running > 0;
	}

	/**
	 * True when the document has scripts: document-level or open-action scripts, scripts added
	 * through addAction, or fields with JavaScript actions.
	 */
	public boolean hasScripts() {
		if (!m_AddedActions.isEmpty()) {
			return true;
		}
		// getNamedScripts is called twice, so it must give the same answer both times.
		if (m_Doc.getNamedScripts() != null && !m_Doc.getNamedScripts().isEmpty()) {
			return true;
		}
		if (m_Doc.getJavaScriptAction() != null) {
			return true;
		}
		FormData form = m_Doc.getAcroForm();
		if (form != null && form.getFields() != null) {
			Vector<AcroFormField> fields = form.getFields();
			for (int i = 0; i < fields.size(); i++) {
				// Only FormField instances count; other AcroFormField types never make this true.
				if (fields.get(i) instanceof com.solvalio.pdf.form.field.FormField
						&& ((com.solvalio.pdf.form.field.FormField) fields.get(i)).hasJavaScriptActions()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds a document-level script (for example one imported with FDF data) and runs it at once
	 * unless scripts are inactive. A failing script is only logged.
	 */
	public void addAction(JavaScriptAction action) {
		m_AddedActions.add(action);
		// UNKNOWN also runs the script, so the first added script switches the state to ACTIVE.
		if (m_State != State.INACTIVE) {
			try {
				runScript(action);
			} catch (PDFException e) {
				// addAction never throws; a failing script is only logged.
				com.solvalio.util.LicenseValidator.logThrowable(e);
			}
		}
	}

	/** Runs a document-level script (named scripts, open action). */
	public Object runScript(JavaScriptAction action) throws PDFException {
		return execute(action, null);
	}

	/** Runs the script of an action that was triggered directly, such as a button click. */
	public Object runAction(JavaScriptAction action) throws PDFException {
		// A direct action gets a "Mouse Up" event with a null value.
		return execute(action, newEvent("Field", "Mouse Up", null)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The script object of a field; null when it cannot be built. */
	public Field getField(AcroFormField field) {
		return newField(field);
	}

	/** Same as getField: the script object of a field. */
	public Field getFieldObject(AcroFormField field) {
		return newField(field);
	}

	/** The script object of one widget of a field. */
	public Field getWidgetObject(WidgetAnnotation widget) {
		return newField(widget);
	}

	/** Wraps a field created by a script (doc.addField). */
	public Field wrapField(AcroFormField field) {
		return newField(field);
	}

	/**
	 * Runs a calculate script. The event starts with the target's current value; a script sets
	 * event.value to change it.
	 */
	public Event runCalculate(JavaScriptAction action, Field target, Field source, String targetName) throws PDFException {
		// A null target starts the event with a null value.
		Event event = newEvent("Field", "Calculate", target == null ? null : target.jsGet_value()); //$NON-NLS-1$ //$NON-NLS-2$
		event.jsSet_target(target);
		event.jsSet_source(source);
		event.jsSet_targetName(targetName);
		execute(action, event);
		return event;
	}

	/** Runs a validate script for the value about to be committed. */
	public Event runValidate(JavaScriptAction action, Field target, String change, String changeEx, Boolean keyDown,
			Boolean modifier, Boolean shift, String targetName, Object value) throws PDFException {
		Event event = newEvent("Field", "Validate", value); //$NON-NLS-1$ //$NON-NLS-2$
		event.jsSet_target(target);
		event.jsSet_change(change);
		event.jsSet_changeEx(changeEx);
		event.jsSet_keyDown(keyDown);
		event.jsSet_modifier(modifier);
		event.jsSet_shift(shift);
		event.jsSet_targetName(targetName);
		execute(action, event);
		return event;
	}

	/**
	 * Runs a keystroke script: change is the text being inserted (replacing selStart..selEnd of
	 * value); willCommit is true when the whole value is about to be committed.
	 */
	public Event runKeystroke(JavaScriptAction action, Field target, Integer commitKey, String change, String changeEx,
			Boolean fieldFull, Boolean keyDown, Boolean modifier, Integer selStart, Integer selEnd, String targetName,
			Object value, Boolean willCommit) throws PDFException {
		Event event = newEvent("Field", "Keystroke", value); //$NON-NLS-1$ //$NON-NLS-2$
		event.jsSet_target(target);
		event.jsSet_commitKey(commitKey);
		event.jsSet_change(change);
		event.jsSet_changeEx(changeEx);
		event.jsSet_fieldFull(fieldFull);
		event.jsSet_keyDown(keyDown);
		event.jsSet_modifier(modifier);
		event.jsSet_selStart(selStart);
		event.jsSet_selEnd(selEnd);
		event.jsSet_targetName(targetName);
		event.jsSet_willCommit(willCommit);
		execute(action, event);
		return event;
	}

	/**
	 * Runs a keystroke script while the user types: value is the current text, prefix the text
	 * before the change, and change the typed text. The script's event.change is the result.
	 */
	public Event fireKeystroke(JavaScriptAction action, Field target, Integer commitKey, String value, String prefix,
			Boolean fieldFull, Boolean keyDown, Boolean modifier, Integer selStart, Integer selEnd, String targetName,
			String change, Boolean willCommit) throws PDFException {
		// The arguments are reordered for runKeystroke: prefix becomes event.changeEx and value
		// becomes event.value.
		return runKeystroke(action, target, commitKey, change, prefix, fieldFull, keyDown, modifier, selStart, selEnd,
				targetName, value, willCommit);
	}

	/** Runs a format script; event.value holds the formatted text afterwards. */
	public Event runFormatEvent(JavaScriptAction action, Field target, int commitKey, String targetName, Boolean willCommit,
			Object value) throws PDFException {
		Event event = newEvent("Field", "Format", value); //$NON-NLS-1$ //$NON-NLS-2$
		event.jsSet_target(target);
		event.jsSet_commitKey(Integer.valueOf(commitKey));
		event.jsSet_targetName(targetName);
		event.jsSet_willCommit(willCommit);
		execute(action, event);
		return event;
	}

	public Event fireFocus(JavaScriptAction action, Field target, boolean modifier, boolean shift, String targetName) throws PDFException {
		return fireFieldEvent("Focus", action, target, modifier, shift, targetName); //$NON-NLS-1$
	}

	public Event fireBlur(JavaScriptAction action, Field target, boolean modifier, boolean shift, String targetName) throws PDFException {
		return fireFieldEvent("Blur", action, target, modifier, shift, targetName); //$NON-NLS-1$
	}

	public Event fireMouseDown(JavaScriptAction action, Field target, boolean modifier, boolean shift, String targetName) throws PDFException {
		return fireFieldEvent("Mouse Down", action, target, modifier, shift, targetName); //$NON-NLS-1$
	}

	public Event fireMouseUp(JavaScriptAction action, Field target, boolean modifier, boolean shift, String targetName) throws PDFException {
		return fireFieldEvent("Mouse Up", action, target, modifier, shift, targetName); //$NON-NLS-1$
	}

	public Event fireMouseEnter(JavaScriptAction action, Field target, boolean modifier, boolean shift, String targetName) throws PDFException {
		return fireFieldEvent("Mouse Enter", action, target, modifier, shift, targetName); //$NON-NLS-1$
	}

	public Event fireMouseExit(JavaScriptAction action, Field target, boolean modifier, boolean shift, String targetName) throws PDFException {
		return fireFieldEvent("Mouse Exit", action, target, modifier, shift, targetName); //$NON-NLS-1$
	}

	private Event fireFieldEvent(String name, JavaScriptAction action, Field target, boolean modifier, boolean shift,
			String targetName) throws PDFException {
		// Focus and mouse events start with the target's current value, or null without a target.
		Event event = newEvent("Field", name, target == null ? null : target.jsGet_value()); //$NON-NLS-1$
		event.jsSet_target(target);
		event.jsSet_modifier(Boolean.valueOf(modifier));
		event.jsSet_shift(Boolean.valueOf(shift));
		event.jsSet_targetName(targetName);
		execute(action, event);
		return event;
	}

	private Event newEvent(String type, String name, Object value) {
		return new Event(type, name, value);
	}

	private Field newField(Object fieldOrWidget) {
		// Returns null without entering a Context.
		if (fieldOrWidget == null) {
			return null;
		}
		// Context.enter is paired with exit in finally; cx.newObject needs a current Context.
		Context cx = Context.enter();
		try {
			return (Field) cx.newObject(getScope(cx), "Field", new Object[] { fieldOrWidget }); //$NON-NLS-1$
		} catch (RhinoException e) {
			com.solvalio.util.LicenseValidator.logThrowable(e);
			return null;
		} finally {
			Context.exit();
		}
	}

	/**
	 * Builds the scope on first use: the standard objects, the script classes, "app", and the
	 * Doc object of this document, which is "this" for every script.
	 */
	private synchronized ScriptableObject getScope(Context cx) {
		// Synchronized so that concurrent callers build only one scope.
		if (m_Scope == null) {
			ScriptableObject scope = cx.initStandardObjects();
			for (int i = 0; i < SCRIPT_CLASSES.length; i++) {
				try {
					// defineClass requires a Scriptable subclass, hence the cast.
					ScriptableObject.defineClass(scope, (Class<? extends Scriptable>) SCRIPT_CLASSES[i]);
				} catch (Exception e) {
					// A class that cannot be defined leaves only that object unavailable.
					com.solvalio.util.LicenseValidator.logThrowable(e);
				}
			}
			// Set before app and Doc are built: a getScope call made while they are constructed
			// returns this scope instead of building a second one.
			m_Scope = scope;
			try {
				ScriptableObject.putProperty(scope, "app", cx.newObject(scope, "App")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (RhinoException e) {
				com.solvalio.util.LicenseValidator.logThrowable(e);
			}
			try {
				m_DocObject = cx.newObject(scope, "Doc", new Object[] { m_Doc }); //$NON-NLS-1$
				// The parent scope makes names not found on Doc resolve globally (standard
				// objects, app, event).
				m_DocObject.setParentScope(scope);
			} catch (RhinoException e) {
				com.solvalio.util.LicenseValidator.logThrowable(e);
				// Scripts then run with the global scope as "this".
				m_DocObject = scope;
			}
		}
		return m_Scope;
	}

	/**
	 * Runs the action's script with "event" set to the given event (may be null). Scripts do not
	 * run when they are inactive or JavaScript is not enabled for the document; then null is
	 * returned. Script errors become a PDFException.
	 */
	private Object execute(JavaScriptAction action, Event event) throws PDFException {
		if (action == null || m_State == State.INACTIVE) {
			return null;
		}
		// Checked on every run. Once it fails, the state becomes INACTIVE, and later calls return
		// at the first check without asking the settings again.
		if (!JavaScriptSettings.shouldEnableJS(m_Doc)) {
			m_State = State.INACTIVE;
			return null;
		}
		String script = action.getScript();
		// An action without a script returns null and leaves the state unchanged.
		if (script == null) {
			return null;
		}

		Context cx = Context.enter();
		synchronized (this) {
			m_Running++;
		}
		try {
			// Inside try, so m_Running is decremented even when building the scope fails.
			ScriptableObject scope = getScope(cx);
			if (event != null) {
				// Event is built with new rather than through Rhino, so its scope and prototype
				// are set here to give it the Event script members.
				event.setParentScope(scope);
				event.setPrototype(ScriptableObject.getClassPrototype(scope, "Event")); //$NON-NLS-1$
			}
			// Set even when event is null, so a document script never sees the event of an earlier
			// run.
			ScriptableObject.putProperty(scope, "event", event); //$NON-NLS-1$
			Object result = cx.evaluateString(m_DocObject, script, "JavaScript", 1, null); //$NON-NLS-1$
			// Set only after a successful run; a failing script leaves the state unchanged.
			m_State = State.ACTIVE;
			return result;
		} catch (RhinoException e) {
			// Only RhinoException is converted; other runtime exceptions pass through unchanged.
			throw new PDFException(e.getMessage(), e);
		} finally {
			synchronized (this) {
				m_Running--;
			}
			Context.exit();
		}
	}
}
