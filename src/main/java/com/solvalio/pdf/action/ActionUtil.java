/*
 * Translates PDF action dictionaries into Action2 objects and back, and edits stored action trees
 * in place. Reading starts in collectActions or parseActionMap, which pass each dictionary to
 * createAction; that method picks a branch from the S entry to build one typed action and links
 * any dictionary Next through setNext. toActionDict goes the other way, writing S, Next and each
 * type's own entries, with putDestination and its coordinate helpers building GoTo arrays against
 * the document root. The prune and update methods recurse through Next entries and arrays to
 * remove GoTo actions aimed at given pages, moving their followers into the freed place.
 * filterByNames, toNameList and toPdfArray convert the field name lists that form actions use.
 */
package com.solvalio.pdf.action;

import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.rb.document.PageCoordinates;
import com.solvalio.rb.document.PageInfo;
import com.solvalio.pdf.ui.BookmarkNode;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.actions.HideFieldsAction;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.actions.LaunchAction;
import com.solvalio.pdf.actions.NamedAction;
import com.solvalio.pdf.actions.NullAction;
import com.solvalio.pdf.actions.RemoteGotoAction;
import com.solvalio.pdf.actions.ResetFormAction;
import com.solvalio.pdf.actions.SetLayerStateAction;
import com.solvalio.pdf.actions.SubmitFormAction;
import com.solvalio.pdf.actions.UriAction;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.OptionalGroup;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.font3.LayerManager;
import com.solvalio.util.LicenseValidator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Holds only static methods and constant keys, so the methods share no state beyond the
 * dictionaries passed to them.
 */
public class ActionUtil {
	/**
	 * These entry keys are used both when reading GoToR and Launch actions and when writing them
	 * in toActionDict, so the two directions stay in step.
	 */
	public static final String destKey = "D";
	public static final String fileKey = "F";
	public static final String newWindowKey = "NewWindow";

	/**
	 * Adds the action and its following actions to the list.
	 * Returns true if any of them is a JavaScript action.
	 */
	public static boolean collectActions(PdfDictionary action, Vector<? super Action2> actions, NamedDestinations nd, LayerManager layers) throws PDFException {
		// Each top-level call gets a fresh identity set that tracks the dictionaries on the
		// current Next path.
		return collectActions(action, actions, nd, layers, newDictionarySet());
	}

	private static Set<PdfDictionary> newDictionarySet() {
		// Uses identity rather than equals, so two distinct dictionaries with equal contents are
		// both followed and only the very same object counts as revisited.
		return Collections.newSetFromMap(new IdentityHashMap<PdfDictionary, Boolean>());
	}

	private static boolean collectActions(PdfDictionary action, Vector<? super Action2> actions, NamedDestinations nd, LayerManager layers, Set<PdfDictionary> path) throws PDFException {
		// A dictionary already on the current path means the Next links loop back, so returning
		// false stops the recursion and adds nothing.
		if (!path.add(action)) {
			return false;
		}
		try {
			return collectActionChain(action, actions, nd, layers, path);
		} finally {
			// Removing the dictionary in finally keeps the set to the active path only. A
			// dictionary shared by two separate branches is therefore collected once per branch,
			// and only a loop back into the current chain is cut.
			path.remove(action);
		}
	}

	private static boolean collectActionChain(PdfDictionary action, Vector<? super Action2> actions, NamedDestinations nd, LayerManager layers, Set<PdfDictionary> path) throws PDFException {
		boolean bAddedJavaScriptAction = false;
		// createAction also links dictionary Next entries onto the returned object, while the walk
		// below adds each Next action to the list as its own entry.
		Action2 action2 = createAction(action, nd, layers);
		if (action2 instanceof JavaScriptAction) {
			bAddedJavaScriptAction = true;
		}
		actions.add(action2);
		PdfObject nextaction = action.getResolvedExact("Next");
		if (nextaction != null) {
			// Next may be a single dictionary or an array of them. Array members are walked in
			// order so the list keeps the file's execution order, and the result is true if this
			// action or any follower is JavaScript.
			if (nextaction instanceof PdfDictionary) {
				if (collectActions((PdfDictionary)nextaction, actions, nd, layers, path)) {
					bAddedJavaScriptAction = true;
				}
			} else if (nextaction instanceof PdfArray) {
				PdfArray nextacts = (PdfArray)nextaction;
				for (int i = 0; i < nextacts.size(); i++) { //go through the list of actions
					if (collectActions((PdfDictionary)nextacts.get(i), actions, nd, layers, path)) {
						bAddedJavaScriptAction = true;
					}
				}
			}
		}
		return bAddedJavaScriptAction;
	}

	public static Action2 parseDestination(PdfObject action, NamedDestinations nd) throws PDFException {
		// Without named destinations nothing is resolved and a NullAction is returned.
		if (nd != null) {
			// A name or string is kept as a named destination rather than resolved to a page here.
			if (action instanceof PdfName || action instanceof PdfString) {
				return new GotoAction(action.getText());
			}
			PageCoordinates pco = nd.parseDestination(action);
			if (pco != null) {
				GotoAction gAction = new GotoAction(pco.getPage());
				applyDestinationFit(gAction, pco);
				return gAction;
			}
		}
		return new NullAction();

	}

	/**
	 * Starts a separate cycle guard for the setNext links; it already holds the head, so a Next
	 * pointing straight back at it is not followed.
	 */
	private static Action2 createAction(PdfDictionary Action, NamedDestinations nd, LayerManager layers) throws PDFException {
		Set<PdfDictionary> chain = newDictionarySet();
		chain.add(Action);
		return createAction(Action, nd, layers, chain);
	}

	private static Action2 createAction(PdfDictionary Action, NamedDestinations nd, LayerManager layers, Set<PdfDictionary> chain) throws PDFException {
		Action2 action2 = null;

		// S selects the branch; a missing or unrecognised S yields a NullAction.
		PdfObject S = Action.getResolvedExact("S");

		if (S == null) {

			action2 = new NullAction();

		} else if (S.isNameEqual("GoTo")) {
			PdfObject destobj = Action.getResolvedExact("D");
			action2 = parseDestination(destobj, nd);
		} else if (S.isNameEqual("GoToR")) {

			PdfObject dest = Action.getResolvedExact(destKey);

			if (dest instanceof PdfArray) { //* The destination within the remote file is a position in the page hierarchy

				PdfArray remoteDest = (PdfArray)dest;

				// The remote file's pages are addressed by number, so the first array element is
				// read as an int; toActionDict subtracts the added 1 when writing back, e.g. a
				// stored 1 becomes 0.
				int pageNum = StringUtil.getInt(remoteDest.get(0));

				String pathName = getFileName(Action.getResolvedExact(fileKey));

				action2 = new RemoteGotoAction(pathName, pageNum + 1); // convert to index base 1
				((RemoteGotoAction)action2).setNewWindow(getNewWindowFlag(Action.getResolvedExact(newWindowKey)));

			} else if (dest instanceof PdfString || dest instanceof PdfName) {

				// A string or name is a named destination inside the remote file.
				action2 = new RemoteGotoAction(getFileName(Action.getResolvedExact(fileKey)), dest.getText());

			} else {

				action2 = new NullAction();

			}

		} else if (S.isNameEqual("URI")) {

			PdfObject uri = Action.getResolvedExact("URI");
			// A non-string or absent URI still produces a UriAction, holding null.
			if (uri instanceof PdfString) {
				action2 = new UriAction(((PdfString)uri).getString());
			} else {
				action2 = new UriAction(null);
			}

		} else if (S.isNameEqual("Launch")) {

			String pathName = getFileName(Action.getResolved(fileKey));

			action2 = new LaunchAction(pathName);
			((LaunchAction)action2).setOpenFlag(getNewWindowFlag(Action.getResolvedExact(newWindowKey)));

		} else if (S.isNameEqual("Hide")) {

			Vector<String> fieldNames = new Vector<String>();

			// T may be one field name or an array of them; array members that are not strings are
			// skipped.
			if (Action.getResolved("T") instanceof PdfString) {
				fieldNames.add(((PdfString)Action.getResolved("T")).getString());
			}else if (Action.getResolved("T") instanceof PdfArray) {
				PdfArray targets = (PdfArray)Action.getResolved("T");
				for(int j = 0; j < targets.size(); j++) {
					if (targets.get(j) instanceof PdfString) {
						fieldNames.add(((PdfString)targets.get(j)).getString());
					}
				}
			}

			// Fields are hidden by default; only a boolean H can change that, and an H of any
			// other type is ignored.
			boolean hide = true;
			if (Action.getResolved("H") != null) {
				if (Action.getResolved("H") instanceof PdfBoolean) {
					hide = ((PdfBoolean)Action.getResolved("H")).getValue();
				}
			}

			action2 = new HideFieldsAction(fieldNames, hide);

		} else if (S.isNameEqual("ResetForm")) {

			action2 = new ResetFormAction();

			((ResetFormAction) action2).setFlags(StringUtil.getInt(Action.getResolved("Flags")));

			// Fields is optional; when it is absent no name list is set on the action.
			PdfObject resetfields = Action.getResolved("Fields");

			if (resetfields != null) {
				((ResetFormAction) action2).setFieldNames(toNameList((PdfArray)resetfields));
			}

		} else if (S.isNameEqual("SetOCGState")) {
			// State is a flat sequence of a state name followed by the layer dictionaries it
			// applies to, repeated. For example OFF d1 d2 ON d3 yields two entries: OFF with d1
			// and d2, then ON with d3.
			PdfArray state = (PdfArray)Action.getResolved("State");
			int index = 0;
			Vector<SetLayerStateAction.LayerState> states = new Vector<SetLayerStateAction.LayerState>();
			while (index < state.size()) {
				PdfName on = (PdfName)state.get(index);
				int on_off;
				if (on.isNameEqual("Toggle")) {
					on_off = SetLayerStateAction.STATE_TOGGLE;
				} else if (on.isNameEqual("OFF")) {
					on_off = SetLayerStateAction.STATE_OFF;
				} else {
					// Any name other than Toggle or OFF is treated as ON.
					on_off = SetLayerStateAction.STATE_ON;
				}
				index++;
				Vector<Layer> layerstate = new Vector<Layer>();
				// The inner loop stops at the next name without consuming it, so the outer loop
				// reads that name as the next state; entries that are neither names nor
				// dictionaries are skipped.
				while (index < state.size()) {
					PdfObject obj = state.get(index);
					if (obj instanceof PdfName) {
						break;
					} else if (obj instanceof PdfDictionary){
						layerstate.add(layers.getLayer((PdfDictionary)obj));
					}
					index++;
				}
				states.add(new SetLayerStateAction.LayerState(on_off, layerstate));
			}
			action2 = new SetLayerStateAction(states);
		} else if (S.isNameEqual("Named")) {

			PdfObject name = Action.getResolved("N");
			// N may be a name or a string; anything else gives a NamedAction with a null name.
			if (name instanceof PdfName) {
				action2 = new NamedAction(((PdfName) name).getName());
			} else if (name instanceof PdfString) {
				action2 = new NamedAction(((PdfString) name).getString());
			} else {
				action2 = new NamedAction((String)null);
			}

		} else if (S.isNameEqual("JavaScript")) {
			PdfObject action = Action.getResolved("JS");
			if (action != null) {
				// A stream holds the script in encoded form, so its decoded text is used; any
				// other object is used through its text.
				if (action instanceof PdfStream) {
					action2 = new JavaScriptAction(((PdfStream)action).getDecodedText());
				} else {
					action2 = new JavaScriptAction(action.getText());
				}
			} else {
				action2 = new NullAction();
			}
		} else if (S.isNameEqual("SubmitForm")) {

			// F may be the URL string itself or a file specification dictionary whose own F holds
			// it. urlstr starts as the outer object's text and is replaced by the inner F when
			// that exists.
			PdfObject object = Action.getResolved("F");
			String urlstr = "";
			if (object != null) {
				urlstr = object.getText();
				if (object instanceof PdfDictionary) {
					PdfDictionary dict = (PdfDictionary)object;
					object = dict.getResolved("F");
					if (object != null) {
						urlstr = object.getText();
					}
				}
			}
			if (!StringUtil.isEmpty((Object) urlstr)) {
				// The text is first parsed as it is; if that throws, it is parsed again with an
				// http prefix.
				try {
					URL url = new URL(urlstr);
					action2 = new SubmitFormAction(url, StringUtil.getInt(Action.getResolved("Flags")));
				} catch (MalformedURLException e) {
					try {
						URL url = new URL("http://" + urlstr);
						action2 = new SubmitFormAction(url, StringUtil.getInt(Action.getResolved("Flags")));
					} catch (MalformedURLException e1) {
					}
				}
			}
			// Reached when the text is empty or both parses failed; the raw text plus a localized
			// marker is kept so the entry can still be written back.
			if (action2 == null) {
				action2 = new SubmitFormAction(urlstr + "-" + Messages.bundle.getString("InvalidURL"), StringUtil.getInt(Action.getResolved("Flags")));//Invalid URL
			}


			PdfObject fields = Action.getResolved("Fields");

			if (fields != null) {
				((SubmitFormAction) action2).setFieldNames(toNameList((PdfArray)fields));

			}

		} else {

			// Unhandled action types are reported only when debug output is on.
			if (LicenseValidator.isDebugEnabled()) {
				System.out.println("Unusupported Action in pdfViewer.annots.ActionUtil.createAction: " + S.getText());
			}

			action2 = new NullAction();
		}

		//* get next action

		PdfObject
		obj = Action.getResolved("Next");
		// Only a dictionary Next is linked here. Because chain is never emptied, a Next already
		// seen in this chain is left unlinked, which ends loops.
		if (obj != null) {
			if (obj instanceof PdfDictionary) {
				PdfDictionary nextDict = (PdfDictionary)obj;
				if (chain.add(nextDict)) {
					Action2 nextAction = createAction(nextDict, nd, layers, chain);
					action2.setNext(nextAction);
				}
			}
		}

		return action2;
	}

	/**
	 * Returns 2 when no NewWindow entry is present, 0 when it is false and 1 otherwise.
	 */
	private static int getNewWindowFlag(PdfObject obj) {
		int result;

		if (obj == null) {
			// The value 2 keeps the absent case distinct, so toActionDict can leave the entry out
			// again instead of writing a boolean.
			result = 2;
		} else if (obj instanceof PdfBoolean && !((PdfBoolean)obj).getValue()) {
			result = 0;
		} else {
			result = 1;
		}

		return result;
	}


	/**
	 * Maps the code from pco.getX() onto a GotoAction fit type that putDestination writes back: 0
	 * becomes type 4 (XYZ with left, top and zoom), 1 Fit, 2 FitH with a top and 3 FitV with a
	 * top. Left is taken from pco.getY() and top from pco.getRotatedY(). Code 7 sets left and top
	 * but keeps the current fit type, and other codes change nothing.
	 */
	public static void applyDestinationFit(GotoAction action2, PageCoordinates pco) {
		if ((int) pco.getX() == 0) { //"XYZ"
			action2.setFitType(4);
			action2.setLeft(pco.getY());
			action2.setTop(pco.getRotatedY());
			action2.setZoom(pco.getZoom());
		} else if ((int) pco.getX() == 1) {
			action2.setFitType(1);
		} else if ((int) pco.getX() == 2) {
			action2.setFitType(2);
			action2.setTop(pco.getRotatedY());
		} else if ((int) pco.getX() == 3) {
			action2.setFitType(3);
			action2.setTop(pco.getRotatedY());
		} else if ((int) pco.getX() == 7) {
			action2.setLeft(pco.getY());
			action2.setTop(pco.getRotatedY());
		}
	}

	/**
	 * Accepts a plain string path or a file specification dictionary, taking F before UF; any
	 * other object, or a dictionary with neither key, gives null.
	 */
	private static String getFileName(PdfObject fileobj) throws PDFException {
		if (fileobj instanceof PdfString) {
			return ((PdfString) fileobj).getString();
		} else if (fileobj instanceof PdfDictionary) {
			PdfDictionary fileSpec = (PdfDictionary)fileobj;
			PdfString pathname = (PdfString)fileSpec.getResolvedExact("F");
			if (pathname != null) {
				return pathname.getString();
			}
			PdfObject unicodePathname = fileSpec.getResolvedExact("UF");
			if (unicodePathname != null) {
				return unicodePathname.getText();
			}
		}

		return null;
	}

	/**
	 * Builds a new dictionary on each call; a non-null doc lets GoTo destinations point at page
	 * objects rather than page numbers.
	 */
	public static PdfDictionary toActionDict(Action2 action, PdfDictionary doc) throws PDFException {
		PdfDictionary ActionDict = new PdfDictionary();
		ActionDict.putEntry("Type", new PdfName("Action"));
		ActionDict.putEntry("S", new PdfName(action.getType()));
		Action2 nextAction = action.getNext();

		// The Next chain is written recursively before the type's own entries, so a chain of
		// actions becomes nested dictionaries.
		if (nextAction != null) {
			ActionDict.putEntry("Next", toActionDict(nextAction, doc));
		}
		if (action instanceof GotoAction) {
			putDestination((GotoAction)action, ActionDict, doc);
		} else if (action instanceof RemoteGotoAction) {
			RemoteGotoAction remoteGotoAction = (RemoteGotoAction)action;
			ActionDict.putEntry(fileKey, new PdfString(remoteGotoAction.getFileName()));
			// NewWindow values 1 and 0 become true and false; any other value, such as 2 for an
			// entry that was absent when read, writes nothing.
			if (remoteGotoAction.getNewWindow() == 1) {
				ActionDict.putEntry(newWindowKey, new PdfBoolean(true));
			} else if (remoteGotoAction.getNewWindow() == 0) {
				ActionDict.putEntry(newWindowKey, new PdfBoolean(false));
			}

			if (!StringUtil.isEmpty((Object) remoteGotoAction.getDestination())) {
				ActionDict.putEntry(destKey, new PdfString(remoteGotoAction.getDestination()));
			} else {
				// Without a named destination an array is built from the 1-based page index minus
				// one, e.g. index 3 gives page 2.
				PdfArray destination = new PdfArray();
				destination.add(new PdfNumber2(remoteGotoAction.getPageIndex() - 1));
				// Fit type 0 writes XYZ with three nulls, which under the PDF rules leaves
				// position and zoom unchanged; type 2 writes FitH with top 0, and other types
				// write Fit.
				if (remoteGotoAction.getFitType() == 0) {
					destination.add(new PdfName("XYZ"));
					destination.add(new PdfNull());
					destination.add(new PdfNull());
					destination.add(new PdfNull());
				} else if (remoteGotoAction.getFitType() == 2) {
					destination.add(new PdfName("FitH"));
					destination.add(new PdfNumber2(0));
				} else if (remoteGotoAction.getFitType() == 2) {
					destination.add(new PdfName("FitV"));
					destination.add(new PdfNumber2(0));
				} else {
					destination.add(new PdfName("Fit"));
				}
				ActionDict.putEntry(destKey, destination);
			}

		} else if (action instanceof LaunchAction) {
			LaunchAction launchAction = (LaunchAction)action;
			ActionDict.putEntry(fileKey, new PdfString(launchAction.getFileName()));
			if (launchAction.getOpenFlag() == 1) {
				ActionDict.putEntry(newWindowKey, new PdfBoolean(true));
			} else if (launchAction.getOpenFlag() == 0) {
				ActionDict.putEntry(newWindowKey, new PdfBoolean(false));
			}
		} else if (action instanceof NullAction) {

		} else if (action instanceof UriAction) {
			UriAction uriAction = (UriAction)action;
			ActionDict.putEntry("URI", new PdfString(uriAction.getUri()));
		} else if (action instanceof HideFieldsAction) {
			// A single name is written as a plain string; zero or several names are written as an
			// array.
			if (((HideFieldsAction)action).getFieldNames().size() != 1) {
				PdfArray targets = new PdfArray();
				for (int i = 0; i < ((HideFieldsAction)action).getFieldNames().size(); i++) {
					targets.add(new PdfString(((HideFieldsAction)action).getFieldNames().get(i).toString()));
				}
				ActionDict.putEntry("T", targets);
			} else {
				ActionDict.putEntry("T", new PdfString(((HideFieldsAction)action).getFieldNames().get(0).toString()));
			}
			ActionDict.putEntry("H", new PdfBoolean(((HideFieldsAction)action).isHide()));

		} else if (action instanceof ResetFormAction) {
			// Fields and Flags are written only when the name list is non-empty, so a reset of all
			// fields produces just Type and S.
			if (((ResetFormAction)action).getFieldNames() != null) {
				if (((ResetFormAction)action).getFieldNames().size() > 0) {
					ActionDict.putEntry("Fields", toPdfArray(((ResetFormAction)action).getFieldNames()));
					ActionDict.putEntry("Flags", new PdfNumber2(((ResetFormAction)action).getFlags()));
				}
			}
		} else if (action instanceof NamedAction) {
			ActionDict.putEntry("N", new PdfName(((NamedAction)action).getName()));
		} else if (action instanceof JavaScriptAction) {
			// S is set to JavaScript only when a script exists; otherwise the type from getType
			// stays.
			if (((JavaScriptAction)action).getScript() != null) {
				ActionDict.putEntry("JS", new PdfString(((JavaScriptAction)action).getScript()));
				ActionDict.putEntry("S", new PdfName("JavaScript"));
			}
		} else if (action instanceof SubmitFormAction) {
			// The parsed URL is used when present; when parsing failed on read, the stored raw
			// string with its invalid marker is written instead.
			ActionDict.putEntry("F", new PdfString(((SubmitFormAction)action).getUrl() != null ? ((SubmitFormAction)action).getUrl().toString() : ((SubmitFormAction)action).getUrlString()));
			ActionDict.putEntry("Flags", new PdfNumber2(((SubmitFormAction)action).getFlags()));
			if (((SubmitFormAction)action).getFieldNames() != null) {
				ActionDict.putEntry("Fields", toPdfArray(((SubmitFormAction)action).getFieldNames()));
			}

		} else if (action instanceof SetLayerStateAction) {
			// Each layer state is written as its state name followed by its layers' dictionaries,
			// the same flat layout createAction reads.
			Vector<SetLayerStateAction.LayerState> states = ((SetLayerStateAction)action).getLayerStates();
			PdfArray statesObj = new PdfArray();
			for (int i = 0; i < states.size(); i++) {
				SetLayerStateAction.LayerState state = states.get(i);
				int on_off = state.getState();
				PdfName on;
				if (on_off == SetLayerStateAction.STATE_TOGGLE) {
					on = new PdfName("Toggle");
				} else if (on_off == SetLayerStateAction.STATE_OFF) {
					on = new PdfName("OFF");
				} else {
					on = new PdfName("ON");
				}
				statesObj.add(on);
				Vector<Layer> layers = state.getLayers();
				for (int j = 0; j < layers.size(); j++) {
					statesObj.add(layers.get(j).getDictionary());
				}
			}
			ActionDict.putEntry("State", statesObj);
		} else {
			if (LicenseValidator.isDebugEnabled()) System.out.println("ActionUtil.getActionDict Unsupported Action Type: " + action.getType());
		}
		return ActionDict;
	}

	/**
	 * A non-empty destination name is written as a string D; otherwise an explicit destination
	 * array is built.
	 */
	private static void putDestination(GotoAction gotoAction, PdfDictionary actionDict, PdfDictionary docRoot) throws PDFException {
		if (!StringUtil.isEmpty((Object) gotoAction.getDestinationName())) {
			actionDict.putEntry(destKey, new PdfString(gotoAction.getDestinationName()));
		} else {

			PdfArray destArr = new PdfArray();
			// With no document root the page is written as its index number; with one, PageInfo
			// looks up the page object for that index.
			if (docRoot == null) {
				destArr.add(new PdfNumber2(gotoAction.getPage().getPageIndex()));
			} else {
				destArr.add(PageInfo.getPage(docRoot, gotoAction.getPage().getPageIndex()));
			}

			// Fit types follow the mapping set by applyDestinationFit: 1 Fit, 2 FitH with top, 3
			// FitV with left, 4 XYZ with left, top and zoom; any other value is written as XYZ
			// with a null zoom.
			switch (gotoAction.getFitType()) {
			case 1:
				destArr.add(new PdfName("Fit"));
				break;
			case 2:
				destArr.add(new PdfName("FitH"));
				addTopCoordinate(destArr, gotoAction);
				break;
			case 3:
				destArr.add(new PdfName("FitV"));
				addLeftCoordinate(destArr, gotoAction.getLeft());
				break;
			case 4:
				destArr.add(new PdfName("XYZ"));
				addLeftCoordinate(destArr, gotoAction.getLeft());
				addTopCoordinate(destArr, gotoAction);
				// A zoom of zero or less writes null, which under the PDF rules keeps the current
				// zoom.
				if (gotoAction.getZoom() <= 0) {
					destArr.add(new PdfNull());
				} else {
					destArr.add(new PdfNumber(gotoAction.getZoom()));
				}
				break;
			default:
				destArr.add(new PdfName("XYZ"));
				addLeftCoordinate(destArr, gotoAction.getLeft());
				addTopCoordinate(destArr, gotoAction);
				destArr.add(new PdfNull());
				break;
			}

			actionDict.putEntry(destKey, destArr);
		}

	}

	/**
	 * Turns the action's top back into a crop box coordinate that depends on page rotation, then
	 * truncates it to an int.
	 */
	private static void addTopCoordinate(PdfArray destArr, GotoAction gotoAction) {
		int angle = gotoAction.getPage().getPageRotation();
		double mediaHeight = gotoAction.getPage().getCropBox().getMaxY();


		// Negative rotations are brought into range first, e.g. -90 becomes 270.
		while (angle < 0) {
			angle += 360;
		}

		// The checks go from 360 down because 270 and 180 are also multiples of 90, so testing 90
		// first would catch them. For rotation 0, a crop box max Y of 792 and a top of 100 give
		// 692. A rotation that is not a multiple of 90 keeps the crop box max Y.
		if ((angle % 360) == 0) {
			mediaHeight = gotoAction.getPage().getCropBox().getMaxY() - gotoAction.getTop();
		} else if ((angle % 270) == 0) {
			mediaHeight = gotoAction.getPage().getCropBox().getMaxX() - gotoAction.getTop();
		} else if ((angle % 180) == 0) {
			mediaHeight = gotoAction.getTop() + gotoAction.getPage().getCropBox().getMinY();
		} else if ((angle % 90) == 0) {
			mediaHeight = gotoAction.getTop() + gotoAction.getPage().getCropBox().getMinX();
		}

		destArr.add(new PdfNumber2((int) mediaHeight));
	}
	/**
	 * A negative left means no value and is written as null.
	 */
	private static void addLeftCoordinate(PdfArray destArr, int value) {
		if (value >= 0) {
			destArr.add(new PdfNumber2(value));
		} else {
			destArr.add(new PdfNull());
		}

	}

	/**
	 * Matches on the unresolved first destination element, so pset must hold page references as
	 * stored rather than resolved page dictionaries.
	 */
	private static PdfArray findGoToDestInSet(PdfDictionary action, Set<PdfReference> pset) throws PDFException {
		PdfName destType = (PdfName)action.getResolvedExact("S");
		if (destType != null && destType.isNameEqual("GoTo")) {
			PdfObject destination = action.getResolved("D");
			if (destination != null && destination instanceof PdfArray) {
				PdfArray dest = (PdfArray)destination;
				if (pset.contains(dest.getUnresolved(0))) {
					return dest;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the GoTo destination of the action when it points at the given page dictionary.
	 */
	private static PdfArray findGoToDestFor(PdfDictionary action, PdfDictionary dict) throws PDFException {
		PdfName destType = (PdfName)action.getResolvedExact("S");
		if (destType != null && destType.isNameEqual("GoTo")) {
			PdfObject destination = action.getResolved("D");
			if (destination != null && destination instanceof PdfArray) {
				PdfArray dest = (PdfArray)destination;
				// Compares the resolved page by identity, so only the very dictionary instance
				// passed as dict matches.
				if (dest.get(0) == dict) {
					return dest;
				}
			}
		}
		return null;
	}

	/**
	 * Removes GoTo actions that target pages in the set from the action's Next entry.
	 */
	private static PdfObject pruneNextInSet(PdfDictionary action, Set<PdfReference> pset) throws PDFException {
		// Returns what remains in Next after pruning. A dictionary Next is removed by
		// updateNextInSet when it targets the set, and an array Next is filtered and dropped from
		// the action once empty.
		PdfObject next = action.getResolvedExact("Next");
		if (next instanceof PdfDictionary) {
			updateNextInSet(action, "Next", (PdfDictionary)next, pset);
			return action.getResolvedExact("Next");
		} else if (next instanceof PdfArray) {
			PdfArray array = (PdfArray)next;
			pruneEmptyDestsInSet(array, pset);
			if (array.size() == 0) {
				action.removeIgnoreCase("Next");
				next = null;
			}
		}
		return next;
	}

	/**
	 * Does the same as pruneNextInSet but matches a single page dictionary instead of a set of
	 * references.
	 */
	private static PdfObject pruneNextFor(PdfDictionary action, PdfDictionary dict) throws PDFException {
		PdfObject next = action.getResolvedExact("Next");
		if (next instanceof PdfDictionary) {
			updateNextFor(action, "Next", (PdfDictionary)next, dict);
			return action.getResolvedExact("Next");
		} else if (next instanceof PdfArray) {
			PdfArray array = (PdfArray)next;
			pruneEmptyDests(array, dict);
			if (array.size() == 0) {
				action.removeIgnoreCase("Next");
				next = null;
			}
		}
		return next;
	}


	/**
	 * Walks backward so removing or replacing an entry does not shift the entries still to be
	 * visited. Nested arrays are pruned recursively and dropped once empty.
	 */
	public static void pruneEmptyDestsInSet(PdfArray ActionArr, Set<PdfReference> pset) throws PDFException {
		for (int t = ActionArr.size() - 1; t >= 0; t--) {
			PdfObject pobj = ActionArr.get(t);
			if (pobj instanceof PdfArray) {
				PdfArray childDest = (PdfArray)pobj;
				pruneEmptyDestsInSet(childDest, pset);
				if (childDest.size() == 0) {
					ActionArr.remove(t);
				}
			} else if (pobj instanceof PdfDictionary) {
				PdfDictionary oDest = (PdfDictionary)pobj;

				// The entry's own Next chain is pruned first, so if the entry itself targets the
				// set, its place goes to the already pruned followers; e.g. an array [A], where A
				// goes to a set page and A's Next is B, becomes [B].
				PdfObject next = pruneNextInSet(oDest, pset);

				if (findGoToDestInSet(oDest, pset) != null) {
					if (next != null) {
						ActionArr.set(t, next);
					} else {
						ActionArr.remove(t); //*No more in the list
					}
				}
			}
		}
	}

	/**
	 * Works as pruneEmptyDestsInSet does, but for one target page dictionary.
	 */
	public static void pruneEmptyDests(PdfArray ActionArr, PdfDictionary dict) throws PDFException {
		for (int t = ActionArr.size() - 1; t >= 0; t--) {
			PdfObject pobj = ActionArr.get(t);
			if (pobj instanceof PdfArray) {
				PdfArray childDest = (PdfArray)pobj;
				pruneEmptyDests(childDest, dict);
				if (childDest.size() == 0) {
					ActionArr.remove(t);
				}
			} else if (pobj instanceof PdfDictionary) {
				PdfDictionary oDest = (PdfDictionary)pobj;

				PdfObject next = pruneNextFor(oDest, dict);

				if (findGoToDestFor(oDest, dict) != null) {
					if (next != null) {
						ActionArr.set(t, next);
					} else {
						ActionArr.remove(t); //*No more in the list
					}
				}
			}
		}
	}

	/**
	 * Prunes next's own chain first; then, if next itself targets the set, replaces it under key
	 * with what follows it or removes the key. Recursion through pruneNextInSet covers the whole
	 * chain.
	 */
	public static void updateNextInSet(PdfDictionary action, String key, PdfDictionary next, Set<PdfReference> pset) throws PDFException {
		PdfObject obj = pruneNextInSet(next, pset);

		if (findGoToDestInSet(next, pset) != null) {
			if (obj != null) {
				action.putEntry(key, obj);
			} else {
				action.removeIgnoreCase(key);
			}
		}

	}

	/**
	 * Works as updateNextInSet does, but matches the single page dictionary dict.
	 */
	public static void updateNextFor(PdfDictionary action, String key, PdfDictionary next, PdfDictionary dict) throws PDFException {
		PdfObject obj = pruneNextFor(next, dict);

		if (findGoToDestFor(next, dict) != null) {
			if (obj != null) {
				action.putEntry(key, obj);
			} else {
				action.removeIgnoreCase(key);
			}
		}

	}

	/**
	 * 	Filter the fields by the list of names.
	 */
	public static Vector<AcroFormField> filterByNames(boolean clip, PdfArray names, Vector<AcroFormField> fields) throws PDFException {
		// With clip true, fields whose names match are removed; with false, only matching fields
		// are kept. A null names array returns the same vector unchanged.
		if (names == null) {
			return fields;
		}
		Vector<AcroFormField> filtered = new Vector<AcroFormField>();
		List<String> fieldnames = toNameList(names);
		for (int i = 0; i < fields.size(); i++) {
			if (clip && !matchesName(fieldnames, fields.get(i).getFullName()) || !clip && matchesName(fieldnames, fields.get(i).getFullName())) {
				filtered.add(fields.get(i));
			}
		}
		return filtered;
	}

	private static boolean matchesName(List<String> fieldnames, String name) {
		for (int n = 0; n < fieldnames.size(); n++) {
			String fName = fieldnames.get(n);
			// A name matches itself and any descendant, e.g. addr matches addr and addr.city but
			// not address, because the dot is required.
			if (fName.equals(name) || name.startsWith(fName + ".")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Strings are taken as names, field dictionaries are turned into qualified names, and other
	 * entries are skipped.
	 */
	private static List<String> toNameList(PdfArray names) throws PDFException {
		List<String> fieldNames = new Vector<String>();
		for (int n = 0; n < names.size(); n++) {
			PdfObject nameobj = names.get(n);
			if (nameobj instanceof PdfString) {
				fieldNames.add(((PdfString)nameobj).getString());
			} else if (nameobj instanceof PdfDictionary) {
				fieldNames.add(FormField.getQualifiedName((PdfDictionary)nameobj));
			}
		}
		return fieldNames;
	}

	/**
	 * Each key of the additional-actions dictionary becomes an event entry holding that action and
	 * its followers. An entry that resolves to null still gets an empty list, and a null aaDict
	 * returns null.
	 */
	public static ActionEventMap parseActionMap(PdfDictionary aaDict, PDFDocumentBase doc, NamedDestinations nd, LayerManager layers) throws PDFException {
		ActionEventMap aaMap = null;
		if (aaDict != null) {

			aaMap = new ActionEventMap();

			for(Enumeration<String> e = aaDict.getKeys(); e.hasMoreElements() ; ) {
				String actionType = (e.nextElement());
				PdfDictionary action = (PdfDictionary)aaDict.getResolved(actionType);
				Vector<Action2> actions = new Vector<Action2>();
				if (action != null) {
					ActionUtil.collectActions(action, actions, nd, layers);
				}
				aaMap.put(actionType, actions);
			}
			// The map is marked unmodified after filling so it reflects the file as read.
			aaMap.setModified(false);
		}
		return aaMap;
	}

	public static PdfArray toPdfArray(List<String> fieldNames) throws PDFException {
		// A null list returns null rather than an empty array.
		if (fieldNames == null) {
			return null;
		}
		PdfArray fields = new PdfArray();
		for (int i = 0; i < fieldNames.size(); i++) {
			fields.add(new PdfString(fieldNames.get(i)));
		}
		return fields;
	}


	/**
	 * Recursively searches the node to determine if it, or one of its descendants, represents a node to be marked.
	 */
	public static boolean containsMarkedNode(BookmarkNode node) {
		if (node == null) {
			return false;
		}
		if (node.isFlagged()) {
			return true;
		}
		// Stops at the first flagged node found depth-first; a flagged parent returns without
		// visiting its children.
		for (Enumeration<?> subnodes = node.children(); subnodes.hasMoreElements();) {
			if (containsMarkedNode((BookmarkNode)subnodes.nextElement())) {
				return true;
			}
		}
		return false;
	}

}
