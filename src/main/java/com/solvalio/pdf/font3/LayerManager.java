/*
 * Reads the optional content (layer) setup from a PDF catalog into OptionalGroup objects, and can
 * redirect or strip references to chosen layers across the page tree. readLayers fills two shared
 * structures: a map from each group dictionary to its layer, which holds every group parsed, and
 * an ordered list holding only groups named in the default configuration's Order array. Visibility
 * and lock state come from fields built earlier in the same readLayers call, so parseLayer gives
 * the configured result only after those fields are set. replaceLayers edits the document, then
 * calls readLayers again and carries each listed layer's visibility over by reference.
 */
package com.solvalio.pdf.font3;

import com.solvalio.rb.document.PageInfo;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.OptionalGroup;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class LayerManager {
	/**
	 * Keyed by the group dictionary itself; a later parse of the same dictionary overwrites the
	 * earlier entry, so the map holds the last OptionalGroup built for it.
	 */
	private Hashtable<PdfDictionary, Layer> layersByRef = new Hashtable<PdfDictionary, Layer>();
	/**
	 * Display order, filled only from Order entries; readLayers returns this field itself, so
	 * callers see later changes to it.
	 */
	private Vector<Layer> layerList = new Vector<Layer>();
	// 1 = visible, 0 = hidden
	private int defaultVisible = 1;
	/**
	 * Each inner vector is one radio-button set, and every member is handed that same vector
	 * through setRadioGroup.
	 */
	private Vector<Vector<OptionalGroup>> rbGroups;
	/**
	 * ON and OFF arrays of the default configuration, rebuilt on each readLayers call that finds a
	 * D dictionary; membership is tested with the group dictionary.
	 */
	private Set<PdfObject> onSet = new HashSet<PdfObject>();
	private Set<PdfObject> offSet = new HashSet<PdfObject>();
	/**
	 * Maps a group dictionary to the state string parseUsage returns for its Usage dictionary,
	 * taken only from AS entries whose Event is View.
	 */
	private Map<PdfObject, String> usageStates = new HashMap<PdfObject, String>();
	/**
	 * Filled from the configuration's locked array and read by parseLayer to set each group's lock
	 * flag.
	 */
	private Set<PdfObject> lockedSet = new HashSet<PdfObject>();

	/**
	 * Returns an empty list when the catalog has no OCProperties entry. The ON, OFF, AS and locked
	 * data must be in place before the second OCG pass and the Order pass, because parseLayer
	 * reads them when it builds each group.
	 */
	public Vector<Layer> readLayers(PdfDictionary docCatDict) throws PDFException {
		layersByRef.clear();
		layerList.clear();
		PdfDictionary ocProps = (PdfDictionary) docCatDict.getResolvedExact("OCProperties");

		if (ocProps != null) {
			// first parse OCGs
			PdfArray ocArray = (PdfArray) ocProps.getResolvedExact("OCGs");
			if (ocArray != null) {

				for (int i = 0; i < ocArray.size(); i++) {
					PdfObject obj = ocArray.get(i);
					if (obj != null && obj instanceof PdfDictionary) {
						// OCGs are parsed before the default configuration; they are parsed
						// again below once it is known, and groups listed in Order then replace
						// these entries.
						parseLayer((PdfDictionary) obj, false);
					}
				}
			}

			// next grab default configuration information
			PdfDictionary defaultConfig = (PdfDictionary) ocProps.getResolvedExact("D");

			if (defaultConfig != null) {
				// start by parsing the Base State
				PdfObject baseState = defaultConfig.getResolvedExact("BaseState");
				// Only an OFF base state changes the default; any other value leaves
				// defaultVisible as it was.
				if (baseState != null && StringUtil.isEqual(baseState.getText(), "OFF")) {
					defaultVisible = 0;
				}

				// Check whether entries specify the visibility of OCGs
				onSet = new HashSet<PdfObject>();

				PdfArray onArray = (PdfArray) defaultConfig.getResolvedExact("ON");
				if (onArray != null) {
					for (int i = 0; i < onArray.size(); i++) {
						onSet.add(onArray.get(i));
					}
				}

				offSet = new HashSet<PdfObject>();
				PdfArray offArray = (PdfArray) defaultConfig.getResolvedExact("OFF");
				if (offArray != null) {
					for (int i = 0; i < offArray.size(); i++) {
						offSet.add(offArray.get(i));
					}
				}

				// Parse the view usage application dictionaries here.
				usageStates = new HashMap<PdfObject, String>();
				PdfArray statArray = (PdfArray) defaultConfig.getResolvedExact("AS");
				if (statArray != null) {
					for (int i = 0; i < statArray.size(); i++) {
						PdfObject obj = statArray.get(i);
						if (obj != null && obj instanceof PdfDictionary) {
							// Usage under other events is ignored, so only View settings can
							// override visibility.
							PdfObject event = ((PdfDictionary) obj).getResolvedExact("Event");
							if (event != null && event instanceof PdfName && event.isNameEqual("View")) {
								PdfArray as = (PdfArray) ((PdfDictionary) obj).getResolvedExact("OCGs");

								if (as != null) {
									for (int j = 0; j < as.size(); j++) {
										PdfObject ref = as.get(j);
										if (ref != null && ref instanceof PdfDictionary) {
											PdfObject usage = ((PdfDictionary) ref).getResolvedExact("Usage");
											if (usage != null && usage instanceof PdfDictionary) {
												usageStates.put(ref,
														OptionalGroup.parseUsage((PdfDictionary) usage));
											}
										}
									}
								}
							}
						}
					}
				}

				// collect the locked layers
				PdfObject orderObj = defaultConfig.getResolved("locked");

				if (orderObj instanceof PdfArray) {
					PdfArray lockedArray = (PdfArray) orderObj;
					for (int i = 0; i < lockedArray.size(); i++) {
						lockedSet.add(lockedArray.get(i));
					}
				}

				// parse the OCGs again now that the default visibility is known
				for (int i = 0; ocArray != null && i < ocArray.size(); i++) {
					PdfObject obj = ocArray.get(i);
					if (obj instanceof PdfDictionary) {
						parseLayer((PdfDictionary) obj, false);
					}
				}

				// to parse layer information contained in D, parse the Order
				// entry
				PdfArray orderArray = (PdfArray) defaultConfig.getResolvedExact("Order");
				// Order entries are group dictionaries or arrays; only one level of nesting is
				// walked, so dictionaries inside deeper arrays are not listed.
				for (int i = 0; orderArray != null && i < orderArray.size(); i++) {
					orderObj = orderArray.get(i);
					// Nested arrays: every dictionary entry is a layer.
					if (orderObj instanceof PdfDictionary) {
						// Passing true appends the group to layerList, and the new object replaces
						// this dictionary's map entry from the OCG pass.
						parseLayer((PdfDictionary) orderObj, true);
					} else if (orderObj instanceof PdfArray) {
						PdfArray subArray = (PdfArray) orderObj;
						// A leading label string is skipped by the dictionary check below.
						for (int j = 0; j < subArray.size(); j++) {
							PdfObject refed = subArray.get(j);
							if (refed instanceof PdfDictionary) {
								parseLayer((PdfDictionary) refed, true);
							}
						}
					}
				}

				// Cycle through the groups and create the radio button groups
				orderArray = (PdfArray) defaultConfig.getResolved("rbgroups");
				rbGroups = new Vector<Vector<OptionalGroup>>();
				if (orderArray != null) {
					for (int i = 0; i < orderArray.size(); i++) {
						// Each rbgroups element is cast to an array and its members to
						// dictionaries; getLayer reuses the group already parsed, or parses it
						// without listing it.
						PdfArray rbGroup = (PdfArray) orderArray.get(i);
						Vector<OptionalGroup> layers = new Vector<OptionalGroup>();
						for (int j = 0; j < rbGroup.size(); j++) {
							PdfDictionary mumble = (PdfDictionary) rbGroup.get(j);
							OptionalGroup op = getLayer(mumble);
							layers.add(op);
							// All members share one vector, so each also sees members added after
							// it.
							op.setRadioGroup(layers);
						}
						rbGroups.add(layers);
					}
				}
			}
		}

		return layerList;
	}

	/**
	 * Visibility is decided in three steps, each overriding the last: base state, then ON/OFF
	 * membership, then View usage. Example: BaseState OFF gives 0, listing in ON makes it 1, and a
	 * View usage of OFF sets it back to 0.
	 */
	private OptionalGroup parseLayer(PdfDictionary layerDict, boolean addToLayerList) throws PDFException {
		String name = "nullName";

		// Groups without a Name entry get the placeholder nullName.
		if ((PdfString) layerDict.getResolvedExact("Name") != null)
			name = ((PdfString) layerDict.getResolvedExact("Name")).getValue();

		int visible = defaultVisible;

		// first check and see if layer is explicitly on or off
		if (onSet.contains(layerDict))
			visible = 1;
		else if (offSet.contains(layerDict))
			visible = 0;

		// overwrite initial setting if there is a view usage application
		// dictionary
		// that does so.
		String usage = usageStates.get(layerDict);
		// A null or any other usage string keeps the value from the steps above.
		if (StringUtil.isEqual(usage, "ON")) {
			visible = 1;
		} else if (StringUtil.isEqual(usage, "OFF")) {
			visible = 0;
		}

		boolean lock = lockedSet.contains(layerDict);

		OptionalGroup group = new OptionalGroup(layerDict.getReference(), name, visible, lock);

		layersByRef.put(layerDict, group);
		if (addToLayerList) {
			layerList.add(group);
		}

		return group;

	}

	/**
	 * Returns the cached group, or parses one without adding it to the ordered list. Layers stored
	 * through addLayer must be OptionalGroup for this cast to succeed.
	 */
	public OptionalGroup getLayer(PdfDictionary layerDict) throws PDFException {
		OptionalGroup group = (OptionalGroup) layersByRef.get(layerDict);

		if (group == null) {
			group = parseLayer(layerDict, false);
		}

		return group;
	}

	/**
	 * Add a layer to the layers map.
	 */
	public void addLayer(PdfDictionary layerDict, Layer layer, boolean addToLayerList) {
		// Replaces any layer already stored for this dictionary.
		layersByRef.put(layerDict, layer);

		if (addToLayerList) {
			layerList.add(layer);
		}
	}

	/**
	 * Return the number of layers.
	 */
	public int layerCount() {
		return layerList.size();
	}

	/**
	 * Return the layer at the given index.
	 */
	public Layer layerAt(int index) {
		// Throws when index is outside 0 to layerCount() - 1.
		return layerList.get(index);
	}

	/**
	 * Returns the collection of all layers.
	 */
	public Collection<Layer> allLayers() {
		// Includes groups that are parsed but absent from Order, such as those from the OCG pass
		// or from getLayer, and is a live view of the map.
		return layersByRef.values();
	}

	/**
	 * Replace all the layers with the specified replacement layer.
	 */
	public void replaceLayers(PdfDictionary finalCatalogDict, List<? extends Layer> layers, final OptionalGroup replacement)
			throws PDFException {
		// Every element of layers must be an OptionalGroup. A null replacement removes each
		// reference to a layer; otherwise each reference is pointed at the replacement's
		// reference. The whole page tree is visited once per layer.
		PdfDictionary rootDict = finalCatalogDict;

		if (rootDict != null) {

			for (Layer lyr : layers) {

				final PdfReference reference = ((OptionalGroup) lyr).getReference();
				PageInfo.PageVisitor pageVisitor = new PageInfo.PageVisitor() {

					@Override
					public void visit(PdfDictionary pageDict) throws PDFException {

						replaceReferences(pageDict, reference, replacement);

						// Also need to erase reference from Annotations.
						PdfObject obj = pageDict.getResolved("Annots");
						if (obj instanceof PdfArray) {
							PdfArray array = (PdfArray) obj;
							for (int i = 0; i < array.size(); i++) {
								obj = array.get(i);
								if (obj instanceof PdfDictionary) {
									PdfObject oc = ((PdfDictionary) obj).getRaw("OC");
									// Only an OC entry stored as an indirect reference equal to
									// the layer's is matched; an inline dictionary is left as is.
									if (oc instanceof PdfReference && ((PdfReference) oc).equals(reference)) {
										if (replacement != null) {
											((PdfDictionary) obj).putEntry("OC", replacement.getReference());
										} else {
											((PdfDictionary) obj).remove("OC");
										}
									}
								}
							}

						}

					}

				};
				PageInfo.forEachPage((PdfDictionary) rootDict.getResolved("Pages"), pageVisitor);
			}

			PdfObject obj = rootDict.getResolved("OCProperties");
			if (obj instanceof PdfDictionary) {
				obj = ((PdfDictionary) obj).getResolved("D");
				if (obj instanceof PdfDictionary) {
					// Remove reference from layer Order.
					PdfArray orderArray = (PdfArray) ((PdfDictionary) obj).getResolved("Order");
					if (orderArray != null) {
						for (Layer lyr : layers) {
							// indexOf finds only the first occurrence, so one entry per layer is
							// removed at each level.
							int index = orderArray.indexOf(((OptionalGroup) lyr).getReference());
							if (index != -1) {
								orderArray.removeAt(index);
							}
						}
						// Arrays one level down are cleaned the same way; deeper arrays are not
						// searched.
						for (int i = 0; i < orderArray.size(); i++) {
							obj = orderArray.get(i);
							if (obj instanceof PdfArray) {
								for (Layer lyr : layers) {
									int index = ((PdfArray) obj).indexOf(((OptionalGroup) lyr).getReference());
									if (index != -1) {
										((PdfArray) obj).removeAt(index);
									}
								}
							}
						}
					}
				}
			}

			// Reread the document's layers, keeping their visibility.
			Map<PdfReference, Boolean> visHash = new HashMap<PdfReference, Boolean>();
			// Visibility is saved by reference before readLayers discards the current
			// OptionalGroup objects, then copied onto the new ones; layers that were not listed
			// before keep their parsed visibility.
			for (int i = 0; i < layerCount(); i++) {
				visHash.put(((OptionalGroup) layerAt(i)).getReference(), layerAt(i).isVisible());
			}

			readLayers(rootDict);

			for (int i = 0; i < layerCount(); i++) {
				Boolean value = visHash.get(((OptionalGroup) layerAt(i)).getReference());
				if (value != null) {
					layerAt(i).setVisible(value);
				}
			}
		}

	}

	/**
	 * This method searches through Object tree of document. Subdocuments such
	 * as Form xobjects must be traversed in order to reset the reference OC
	 * entries.
	 */
	private void replaceReferences(PdfDictionary root, PdfReference reference, OptionalGroup replacement)
			throws PDFException {

		// Only entries under Resources are examined: Properties values that are indirect
		// references, and the OC entry of each XObject.
		PdfObject resources = root.getResolved("Resources");
		if (resources instanceof PdfDictionary) {

			// Property lists that refer to the layer.
			PdfObject obj = ((PdfDictionary) resources).getResolved("Properties");
			if (obj instanceof PdfDictionary) {
				Enumeration<?> enumer = ((PdfDictionary) obj).getKeys();
				while (enumer.hasMoreElements()) {
					String key = (String) enumer.nextElement();
					PdfObject ref = ((PdfDictionary) obj).getRaw(key);
					if (ref instanceof PdfReference && ((PdfReference) ref).equals(reference)) {
						if (replacement != null) {
							((PdfDictionary) obj).putEntry(key, replacement.getReference());
						} else {
							((PdfDictionary) obj).remove(key);
						}
					}
				}
			}

			obj = ((PdfDictionary) resources).getResolved("XObject");
			if (obj instanceof PdfDictionary) {
				Enumeration<?> enumer = ((PdfDictionary) obj).getKeys();
				while (enumer.hasMoreElements()) {
					String key = (String) enumer.nextElement();
					PdfObject subObj = ((PdfDictionary) obj).getResolved(key);
					if (subObj instanceof PdfDictionary) {
						PdfObject ref = ((PdfDictionary) subObj).getRaw("OC");
						if (ref instanceof PdfReference && ((PdfReference) ref).equals(reference)) {
							if (replacement != null) {
								((PdfDictionary) subObj).putEntry("OC", replacement.getReference());
							} else {
								((PdfDictionary) subObj).remove("OC");
							}
						}
						// Recursing into every XObject dictionary reaches the Resources of nested
						// forms; the call does nothing for an object without a Resources
						// dictionary.
						replaceReferences((PdfDictionary) subObj, reference, replacement);
					}
				}
			}
		}
	}

	/**
	 * OCProperties is removed first, so replaceLayers finds no Order to edit and its reread yields
	 * no layers. With a null replacement, page references to the layers in layerList are removed.
	 */
	public void clearOptionalContent(PdfDictionary rootDict) throws PDFException {

		if (rootDict != null) {

			rootDict.remove("OCProperties"); // Erasing master OC.

			// layerList is passed as the layer source; its loops finish before readLayers clears
			// it.
			replaceLayers(rootDict, layerList, null); // Remove references to the layers.

			layersByRef.clear();
			layerList.clear();

		}

	}
}
