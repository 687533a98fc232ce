package com.solvalio.pdf.javascript;

import com.solvalio.pdf.Layer;
import com.solvalio.rb.document.PDFDocumentBase;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The JavaScript OCG object (doc.getOCGs()): one optional content group (layer) of the document,
 * with its name, its current state (shown or hidden), its state when the document opens, and
 * whether the user may change it.
 */
public class OCG extends ScriptableObject {
	private static final long serialVersionUID = 1L;

	private Layer m_Layer;
	private PDFDocumentBase m_Doc;

	/**
	 * Rhino's defineClass needs a public no-argument constructor. An OCG built this way has no
	 * layer, so its getters give null or false and its setters do nothing.
	 */
	public OCG() {
	}

	/**
	 * Builds the script object for a layer in the scope of the given object, so it gets the OCG
	 * prototype when that class is defined there.
	 */
	public static OCG createLayer(Layer layer, PDFDocumentBase doc, Scriptable scope) {
		OCG ocg = new OCG();
		ocg.m_Layer = layer;
		ocg.m_Doc = doc;
		if (scope != null) {
			// Parent and prototype come from the top-level scope, where Rhino keeps class
			// prototypes. With a null scope the object gets neither.
			Scriptable top = ScriptableObject.getTopLevelScope(scope);
			ocg.setParentScope(top);
			Scriptable proto = ScriptableObject.getClassPrototype(top, "OCG"); //$NON-NLS-1$
			// getClassPrototype gives null when OCG is not defined in that scope, and the
			// prototype is then left unset.
			if (proto != null) {
				ocg.setPrototype(proto);
			}
		}
		return ocg;
	}

	@Override
	public String getClassName() {
		return "OCG"; //$NON-NLS-1$
	}

	public Layer getLayer() {
		return m_Layer;
	}

	public PDFDocumentBase getDoc() {
		return m_Doc;
	}

	public String jsGet_name() {
		return m_Layer == null ? null : m_Layer.getName();
	}

	public void jsSet_name(String name) {
		if (m_Layer != null) {
			m_Layer.setName(name);
		}
	}

	/** True when the layer's content is shown. */
	public Boolean jsGet_state() {
		return m_Layer != null && m_Layer.isVisible() ? Boolean.TRUE : Boolean.FALSE;
	}

	public void jsSet_state(Boolean state) {
		// A null state leaves the layer unchanged.
		if (m_Layer != null && state != null) {
			m_Layer.setVisible(state.booleanValue());
		}
	}

	/** True when the layer is on when the document opens. */
	public Boolean jsGet_initState() {
		// Only a default state of 1 reads as on; any other value reads false.
		return m_Layer != null && m_Layer.getDefaultState() == 1 ? Boolean.TRUE : Boolean.FALSE;
	}

	public void jsSet_initState(Boolean state) {
		if (m_Layer != null && state != null) {
			// Writes 1 for on and 0 for off, the values jsGet_initState reads back.
			m_Layer.setDefaultState(state.booleanValue() ? 1 : 0);
		}
	}

	public Boolean jsGet_locked() {
		return m_Layer != null && m_Layer.isLocked() ? Boolean.TRUE : Boolean.FALSE;
	}

	public void jsSet_locked(Boolean locked) {
		if (m_Layer != null && locked != null) {
			m_Layer.setLocked(locked.booleanValue());
		}
	}
}
