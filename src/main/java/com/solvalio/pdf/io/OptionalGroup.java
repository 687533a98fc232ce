package com.solvalio.pdf.io;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.LayerListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.util.LicenseValidator;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class OptionalGroup extends Layer {

	private PdfReference reference;
	/* visible = on */
	private boolean visible;
	private boolean defaultVisible;
	/* The name as set in the layer dictionary */
	private String name;
	private Vector<OptionalGroup> radioGroup;
	private boolean locked = false;
	private HashSet<LayerListener> listeners;
	
	/**
	 * Constructor. Sets the name, the initial and default visibility and the lock state.
	 */
	public OptionalGroup(PdfReference reference, String name, int initState, boolean locked) {
		this.name = name;
		// Only an initState of 1 means on; 0, 2 or any other value starts the layer hidden.
		this.defaultVisible = initState == 1;
		this.visible = initState == 1;
		this.reference = reference;
		this.locked = locked;
	}
	
	public PdfReference getDictionary() {
		return reference;
	}

	/** Other name of getDictionary: the reference to the group's dictionary. */
	public PdfReference getReference() {
		return getDictionary();
	}

	public String getName() {
		return name;
	}
	
	public String toString() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// The local name changes even if the dictionary write fails. The failure is only logged,
		// and listeners are still notified.
		try {
			PdfObject obj = reference.resolve();

			if (obj instanceof PdfDictionary) {
				// Update the name entry in the layer dictionary
				((PdfDictionary) obj).putEntry("Name", new PdfString(name));
			}
		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
		}
		notifyPropertyChanged();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		// Nothing happens, and no listener hears of it, when the state is unchanged.
		if (this.visible != visible) {
			this.visible = visible;
			
			// Turning one radio group member on turns every other member off by writing their
			// field directly, so their listeners get no stateChanged call. Turning a member off
			// leaves the others as they are.
			if (visible && radioGroup != null) {
				for (int i = 0; i < radioGroup.size(); i++) {
					if (radioGroup.get(i) != this) {
						radioGroup.get(i).visible = false;
					}
				}
			}
			
			final boolean show = visible;
			notifyListeners(new ListenerCallback() {
				@Override
				public void notifyListener(LayerListener lay) {
					lay.stateChanged(OptionalGroup.this, show);
				}
			});
		}
	}
	
	public void setRadioGroup(Vector<OptionalGroup> radioGroup) {
		this.radioGroup = radioGroup;
	}
	
	@Override
	public void addLayerListener(LayerListener lsnr) {
		// Created on first add; a listener added twice is held once.
		if (listeners == null) {
			listeners = new HashSet<LayerListener>();
		}
		listeners.add(lsnr);
	}
	
	@Override
	public void removeLayerListener(LayerListener lsnr) {
		if (listeners != null) {
			listeners.remove(lsnr);
		}
	}	
	
	public static enum UsageState {ALWAYS, NEVER, WHEN_VISIBLE};
	
	/**
	 * Enum that determines when a viewer application should decide whether or not to
	 * show the optional content.
	 */
	public UsageState getViewUsage() {
		return readUsage("View");		
	}

	/**
	 * Enum that determines when a print application should decide whether to print
	 * the content.
	 */
	public UsageState getPrintUsage() {
		return readUsage("Print");		
	}
	
	/**
	 * Enum that determines when an export application should export the optional
	 * content.
	 */
	public UsageState getExportUsage() {
		return readUsage("Export");
	}
	
	/**
	 * The view state of a group's Usage dictionary: "ON" or "OFF" from View/ViewState, or null when
	 * it gives none.
	 */
	public static String parseUsage(PdfDictionary usage) {
		try {
			PdfObject view = usage == null ? null : usage.getResolved("View");
			if (view instanceof PdfDictionary) {
				PdfObject state = ((PdfDictionary) view).getResolved("ViewState");
				if (state instanceof PdfName && (state.isNameEqual("ON") || state.isNameEqual("OFF"))) {
					return state.isNameEqual("ON") ? "ON" : "OFF";
				}
			}
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
		return null;
	}

	/**
	 * Retrieve the Usage state for the given key.
	 */
	private UsageState readUsage (String key) {
		// A missing level, a non-dictionary value, a State name other than ON or OFF, or a
		// PDFException all fall through to WHEN_VISIBLE. Example: Usage, then Print, then
		// PrintState /OFF gives NEVER.
		try {
			PdfObject obj = reference.resolve();
			if (obj instanceof PdfDictionary) {
				obj = ((PdfDictionary)obj).getResolved("Usage");
				if (obj instanceof PdfDictionary) {
					obj = ((PdfDictionary)obj).getResolved(key);
					if (obj instanceof PdfDictionary) {
						obj = ((PdfDictionary)obj).getResolved(key+"State");
						if (obj instanceof PdfName) {
							if (obj.isNameEqual("ON")) {
								return UsageState.ALWAYS;
							} else if (obj.isNameEqual("OFF")) {
								return UsageState.NEVER;
							}
						}
					}
				}
			}
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
		
		return UsageState.WHEN_VISIBLE;
	}

	/**
	 * Sets how a viewer application should decide whether to show the optional content.
	 * 
	 * @param state
	 * @throws PDFException 
	 */
	public void setViewUsage (UsageState state) throws PDFException {
		writeUsage(state, "View");
	}

	/**
	 * Sets how a print application should decide whether to print the content.
	 * 
	 * @param state
	 * @throws PDFException 
	 */
	public void setPrintUsage (UsageState state) throws PDFException {
		writeUsage(state, "Print");
	}
	
	/**
	 * Sets how an export application should export the optional content.
	 * 
	 * @param state
	 * @throws PDFException
	 */
	public void setExportUsage (UsageState state) throws PDFException {
		writeUsage(state, "Export");
	}
	
	/**
	 * The given state gets written with the given key.
	 * 
	 * @param state
	 * @param key
	 * @throws PDFException
	 */
	private void writeUsage (UsageState state, String key) throws PDFException {
		PdfObject obj = reference.resolve();
		// If the reference does not resolve to a dictionary, nothing is written and no exception
		// is thrown.
		if (obj instanceof PdfDictionary) {
			// An existing Usage entry must resolve to a dictionary, or this cast throws
			// ClassCastException.
			PdfDictionary usage = (PdfDictionary)((PdfDictionary)obj).getResolved("Usage");
			// create the Usage dictionary if it doesn't already exist.
			if (usage == null) {
				usage = new PdfDictionary();
			} else {
				// The object returned by copy() is what gets stored back as Usage below, so the
				// edits that follow go into it.
				usage = (PdfDictionary)usage.copy();
				usage.replaceReferences(new Hashtable<PdfObject, PdfReference>());
			}
			((PdfDictionary)obj).putEntry("Usage", usage);
			if (state == UsageState.ALWAYS) {
				PdfDictionary viewDict = new PdfDictionary();
				viewDict.putEntry(key+"State", new PdfName("ON"));
				usage.putEntry(key, viewDict);
			} else if (state == UsageState.NEVER) {
				PdfDictionary viewDict = new PdfDictionary();
				viewDict.putEntry(key+"State", new PdfName("OFF"));
				usage.putEntry(key, viewDict);
			} else {
				// WHEN_VISIBLE is stored by removing the key, which readUsage reads back as
				// WHEN_VISIBLE.
				usage.remove(key);
			}
		}		
	}
	
	/**
	 * Gets the view state from the layer dictionary.
	 * @param ocdict
	 * @return the view state
	 * @throws PDFException Layer dictionary could not be resolved.
	 */
	public static String viewStateOf(PdfDictionary ocdict) throws PDFException {
		String viewState = null;
		
		// View is looked up directly in the given dictionary. The result is null when View is
		// absent or not a dictionary, or when ViewState is not the name ON or OFF.
		PdfObject obj = ocdict.getResolvedExact("View");
		if (obj instanceof PdfDictionary) {
			obj = ((PdfDictionary)obj).getResolvedExact("ViewState");
			if (obj instanceof PdfName) {
				if (obj.isNameEqual("ON")) {
					viewState = "ON";
				} else if (obj.isNameEqual("OFF")) {
					viewState = "OFF";
				} else {
					// If it's something else, we want null.
					viewState = null;
				}
			} else {
				// If it's something else, we want null.
				viewState = null;
			}
		}
		
		return viewState;
	}

	@Override
	public void setDefaultState(int state) {
		// Same rule as the constructor. getDefaultState only returns 0 or 1, so setting 2 reads
		// back as 0.
		defaultVisible = state == 1;
		notifyPropertyChanged();
	}

	@Override
	public int getDefaultState() {
		return defaultVisible ? 1 : 0;
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	@Override
	public void setLocked(boolean locked) {
		this.locked = locked;
		notifyPropertyChanged();
	}
	
	interface ListenerCallback {
		void notifyListener(LayerListener lsnr);
	}
	
	private void notifyListeners(ListenerCallback lc) {
		if (listeners != null) {
			// The order of calls follows the HashSet and is not defined. A callback must not add
			// or remove listeners, since the set is iterated directly.
			for (LayerListener lsnr:listeners) {
				lc.notifyListener(lsnr);
			}
		}
	}
	
	private void notifyPropertyChanged() {
		notifyListeners(new ListenerCallback() {
			
			@Override
			public void notifyListener(LayerListener lsnr) {
				lsnr.propertyChanged(OptionalGroup.this);				
			}
		});
	}
	

}
