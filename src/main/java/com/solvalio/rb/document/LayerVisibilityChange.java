/*
 * Decides whether content tied to one or more optional-content layers should be drawn, viewed,
 * printed or exported. A constructor gathers the layers, either a single given layer or the
 * members of a membership dictionary resolved through the layer manager, plus a combination policy
 * read from that dictionary. isVisible combines the layers' visibility under that policy, while
 * the usage checks require every layer to allow the action. Listeners are forwarded to each layer,
 * and toPdfObject rebuilds a PDF value from the layers' dictionaries.
 */
package com.solvalio.rb.document;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.LayerListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.OptionalGroup;
import com.solvalio.pdf.io.OptionalGroup.UsageState;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font3.LayerManager;

import java.util.Vector;

public class LayerVisibilityChange {
	/**
	 * Layers in the order they were found; every query below walks this list, and an empty list
	 * counts as visible, viewable, printable and exportable.
	 */
	private Vector<Layer> layers;
	/**
	 * Policy codes, compared only for equality inside this class.
	 */
	private static final int ALL_ON = 1;
	private static final int ANY_ON = 2;
	private static final int ANY_OFF = 3;
	private static final int ALL_OFF = 4;
	
	/**
	 * Both constructors set ANY_ON again before reading anything else.
	 */
	private int policy = ANY_ON;
	/**
	 * A single layer under ANY_ON, so getSingleLayer returns it.
	 */
	public LayerVisibilityChange(Layer layer) {
		layers = new Vector<Layer>();
		policy = ANY_ON;
		layers.add(layer);
	}
	public LayerVisibilityChange(PdfDictionary dict, LayerManager layerManager) throws PDFException {
		layers = new Vector<Layer>();
		policy = ANY_ON;
		PdfName type = (PdfName) dict.getResolved("Type");
		// Only a dictionary whose Type is OCMD is read as a membership dictionary; anything else
		// is looked up directly as one layer.
		if(type != null && type.isNameEqual("OCMD")) {
			PdfObject ocgs = dict.getResolved("ocgs");
			if(ocgs != null) {
				// Array members the manager cannot map are skipped, so the list may end up shorter
				// than the array, or empty.
				if(ocgs instanceof PdfArray) {
					PdfArray array = (PdfArray) ocgs;
					for(int y = 0; y < array.size(); y++) {
						PdfDictionary opt = (PdfDictionary) array.getResolved(y);
						Layer layer = layerManager.getLayer(opt);
						if(layer != null) {
							layers.add(layer);
						}
					}
				} else if(ocgs instanceof PdfDictionary) {
					PdfDictionary opt = (PdfDictionary) ocgs;
					Layer layer = layerManager.getLayer(opt);
					layers.add(layer);
				}
			}
			
			// An absent or unrecognised name leaves the policy at ANY_ON.
			PdfName p = (PdfName) dict.getResolved("p");
			if(p != null) {
				if(p.isNameEqual("AnyOn")) {
					policy = ANY_ON;
				} else if(p.isNameEqual("AnyOff")) {
					policy = ANY_OFF;
				} else if(p.isNameEqual("AllOff")) {
					policy = ALL_OFF;
				} else if(p.isNameEqual("AllOn")) {
					policy = ALL_ON;
				}
			}
			
		} else {
			Layer layer = layerManager.getLayer(dict);
			layers.add(layer);
		}
	}
	
	/**
	 * Each loop stops at the first layer that settles the answer. Example with A visible and B
	 * hidden: ALL_ON gives false, ANY_ON true, ANY_OFF true, ALL_OFF false.
	 */
	public boolean isVisible() {
		if(layers.size() == 0) {
			return true;
		}
		
		if(policy == ALL_ON) {
			for(int y = 0; y < layers.size(); y++) {
				Layer l = layers.get(y);
				if(!l.isVisible()) {
					return false;
				}
			}
			return true;
		}
		
		if(policy == ALL_OFF) {
			for(int y = 0; y < layers.size(); y++) { 
				Layer l = layers.get(y);
				if(l.isVisible()) {
					return false;
				}
			}
			return true;
		}
		
		if(policy == ANY_ON) {
			for(int y = 0; y < layers.size(); y++) {
				Layer l = layers.get(y);
				if(l.isVisible()) {
					return true;
				}
			}
			return false;
		}
		
		if(policy == ANY_OFF) {
			for(int y = 0; y < layers.size(); y++) {
				Layer l = layers.get(y);
				if(!l.isVisible()) {
					return true;
				}
			}
			return false;
		}
		// This shouldn't happen.
		return true;
	}
	
	/**
	 * Each layer must allow viewing: NEVER rejects outright, WHEN_VISIBLE rejects only while the
	 * layer is hidden, and any other state passes.
	 */
	public boolean isViewable() {
		for(Layer l : layers) {
			OptionalGroup og = (OptionalGroup) l; 
			UsageState state = og.getViewUsage();
			if(state == UsageState.NEVER) {
				return false;
			}
			if(state == UsageState.WHEN_VISIBLE && !og.isVisible()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same rule as isViewable, applied to print usage.
	 */
	public boolean isPrintable() {
		for(Layer l : layers) {
			OptionalGroup og = (OptionalGroup) l; 
			UsageState state = og.getPrintUsage();
			if(state == UsageState.NEVER) {
				return false;
			}
			if(state == UsageState.WHEN_VISIBLE && !og.isVisible()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same rule as isViewable, applied to export usage.
	 */
	public boolean isExportable() {
		for(Layer l : layers) {
			OptionalGroup og = (OptionalGroup) l; 
			UsageState state = og.getExportUsage();
			if(state == UsageState.NEVER) {
				return false;
			}
			if(state == UsageState.WHEN_VISIBLE && !og.isVisible()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The same listener is registered on every layer, so it hears from each one separately;
	 * removeListener undoes this layer by layer.
	 */
	public void addListener(LayerListener listener) {
		for(int y = 0; y < layers.size(); y++) {
			layers.get(y).addLayerListener(listener);
		}
	}
	
	public void removeListener(LayerListener listener) {
		for(int y = 0; y < layers.size(); y++) {
			layers.get(y).removeLayerListener(listener);
		}
	}
	/**
	 * Returns a PdfObject that represents this object and all the layers it uses.
	 * It may be a single layer's object, a PdfArray of them, or null
	 * if there are no layers associated with this change.
	 */
	public PdfObject toPdfObject() {
		if(layers.size() < 1) {
			return null;
		}
		
		if(layers.size() == 1) {
			return ((OptionalGroup) layers.get(0)).getDictionary();
		}
		
		// With two or more layers, the array keeps list order and holds each group's own
		// dictionary.
		PdfArray array = new PdfArray();
		for(int y = 0; y < layers.size(); y++) {
			array.add(((OptionalGroup) layers.get(y)).getDictionary());
		}
		
		return array;
	}
	
	/**
	 * Matches by equality of the group dictionaries, not by identity of the layer objects.
	 */
	public boolean containsLayer(OptionalGroup layer) {
		for(int y = 0; y < layers.size(); y++) {
			if(layer.getDictionary().equals(((OptionalGroup) layers.get(y)).getDictionary())) {
				return true;
			}
		}
		return false;
	}
	
	public Layer getSingleLayer() {
		// Returns the layer only for one layer under ANY_ON, where isVisible equals that layer's
		// own visibility; any other count or policy gives null.
		if(layers.size() == 1 && policy == ANY_ON) {
			return layers.get(0);
		}
		
		return null;
	}
}
