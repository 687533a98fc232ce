package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.ActionUtil;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.font3.LayerManager;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.rb.document.NamedDestinations;

import java.awt.Color;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A bookmark of a document, backed by an item of the document's outline tree (or by the outline
 * root). Children are read from the First/Next chain when the node is created; changes are
 * written back to the outline dictionaries at once.
 */
public class BookmarkNode implements Bookmark, MutableTreeNode {

	/**
	 * Null for the outline root.
	 */
	private BookmarkNode parent;
	private final PdfDictionary dict;
	private final PdfDictionary catalog;
	private final NamedDestinations destinations;
	private final LayerManager layers;
	private final boolean enabled;
	private final Vector<Bookmark> children = new Vector<Bookmark>();
	/**
	 * Replaced, not cleared, by setActions, so a vector returned by getActions earlier keeps the
	 * old actions.
	 */
	private Vector<Action2> actions = new Vector<Action2>();

	/**
	 * @param parent
	 *            the parent bookmark, or null for the outline root
	 * @param dict
	 *            the outline item (or the Outlines dictionary for the root)
	 * @param catalog
	 *            the document catalog
	 * @param destinations
	 *            the document's named destinations, used to resolve destinations
	 * @param layers
	 *            the document's layers, used by actions that change them
	 * @param enabled
	 *            whether the bookmarks can be used (their actions are read only when enabled)
	 */
	public BookmarkNode(BookmarkNode parent, PdfDictionary dict, PdfDictionary catalog, NamedDestinations destinations,
			LayerManager layers, boolean enabled) throws PDFException {
		this.parent = parent;
		this.dict = dict;
		this.catalog = catalog;
		this.destinations = destinations;
		this.layers = layers;
		this.enabled = enabled;

		// The outline root has no action of its own; only items read A or Dest.
		if (parent != null) {
			readActions();
		}

		// The chain is followed until it ends or comes back to an item already seen.
		Set<PdfDictionary> seen = Collections.newSetFromMap(new IdentityHashMap<PdfDictionary, Boolean>());
		PdfObject item = dict.getResolved("First");
		while (item instanceof PdfDictionary && seen.add((PdfDictionary) item)) {
			children.add(new BookmarkNode(this, (PdfDictionary) item, catalog, destinations, layers, enabled));
			item = ((PdfDictionary) item).getResolved("Next");
		}
	}

	private void readActions() throws PDFException {
		actions = new Vector<Action2>();
		PdfObject a = dict.getResolved("A");
		// A wins over Dest: Dest is read only when A is not a dictionary.
		if (a instanceof PdfDictionary) {
			ActionUtil.collectActions((PdfDictionary) a, actions, destinations, layers);
		} else {
			PdfObject dest = dict.getResolved("Dest");
			if (dest != null) {
				Action2 action = ActionUtil.parseDestination(dest, destinations);
				// A destination that cannot be resolved adds no action.
				if (action != null) {
					actions.add(action);
				}
			}
		}
	}

	/**
	 * The outline dictionary of this bookmark.
	 */
	public PdfDictionary getDictionary() {
		return dict;
	}

	public boolean isEnabled() {
		return enabled;
	}

	// ---------------------------------------------------------------- actions

	@Override
	public Vector<Action2> getActions() {
		return actions;
	}

	@Override
	public void addAction(Action2 action) throws PDFException {
		// Works on a copy, so the vector from getActions is not changed in place.
		Vector<Action2> all = new Vector<Action2>(actions);
		all.add(action);
		setActions(all);
	}

	/**
	 * Replaces the bookmark's actions: they are written as one action chain in the A entry, and
	 * a Dest entry is removed.
	 */
	@Override
	public void setActions(Vector<Action2> newActions) throws PDFException {
		// Both entries go before anything is written, so an empty or null list leaves the bookmark
		// with no action at all.
		dict.removeExact("Dest");
		dict.removeExact("A");
		actions = new Vector<Action2>();
		if (newActions == null || newActions.isEmpty()) {
			return;
		}
		PdfDictionary first = null;
		PdfDictionary last = null;
		// Page destinations are looked up in the page tree, whose root hangs under the catalog.
		PdfObject pageTree = catalog.getResolved("Pages");
		for (Action2 action : newActions) {
			PdfDictionary actionDict = ActionUtil.toActionDict(action,
					pageTree instanceof PdfDictionary ? (PdfDictionary) pageTree : null);
			if (first == null) {
				first = actionDict;
			} else {
				// Later actions hang on the previous one's Next, so the chain keeps the order of
				// newActions.
				last.putEntry("Next", actionDict);
			}
			last = actionDict;
			actions.add(action);
		}
		dict.putEntry("A", first);
	}

	// ---------------------------------------------------------------- children

	@Override
	public Bookmark addChildBookmark(String title) throws PDFException {
		return insertChildBookmark(title, children.size());
	}

	/**
	 * Creates a bookmark with the title and inserts it among the children at the index; an
	 * index out of range appends it.
	 */
	@Override
	public Bookmark insertChildBookmark(String title, int index) throws PDFException {
		if (index < 0 || index > children.size()) {
			index = children.size();
		}
		PdfDictionary item = new PdfDictionary();
		item.putEntry("Title", new PdfString(title == null ? "" : title));
		// The item becomes an indirect object first, so relink can link it by reference.
		PdfReference itemRef = addObject(item);
		// The outline root may have no reference; then the new item gets no Parent.
		if (dict.getReference() != null) {
			item.putEntry("Parent", dict.getReference());
		}
		// A fresh item has no First, so the new node starts without children.
		BookmarkNode node = new BookmarkNode(this, item, catalog, destinations, layers, enabled);
		children.insertElementAt(node, index);
		relink();
		return node;
	}

	private PdfReference addObject(PdfDictionary item) throws PDFException {
		// Uses the document of this item, else the catalog's.
		DocumentParser parser = dict.getReference() != null ? dict.getReference().getRefTarget() : null;
		if (parser == null && catalog.getReference() != null) {
			parser = catalog.getReference().getRefTarget();
		}
		if (parser == null) {
			throw new PDFException("The outline is not part of a document.");
		}
		return parser.addObject(item);
	}

	@Override
	public void removeChildBookmark(int index) throws PDFException {
		if (index < 0 || index >= children.size()) {
			throw new PDFException("Invalid bookmark index: " + index);
		}
		children.remove(index);
		relink();
	}

	/**
	 * Puts a bookmark (one taken out with remove) among the children at the index and makes this
	 * bookmark its parent; an index out of range appends it.
	 */
	@Override
	public void insert(MutableTreeNode child, int index) {
		if (index < 0 || index > children.size()) {
			index = children.size();
		}
		// Only BookmarkNode children are accepted; any other node fails the cast.
		children.insertElementAt((BookmarkNode) child, index);
		child.setParent(this);
		relink();
	}

	/**
	 * Takes the child bookmark out of this bookmark's children; the node is kept, so insert can
	 * put it back.
	 */
	@Override
	public void remove(MutableTreeNode child) {
		if (children.remove(child)) {
			((BookmarkNode) child).dict.removeExact("Prev");
			((BookmarkNode) child).dict.removeExact("Next");
			child.setParent(null);
			relink();
		}
	}

	@Override
	public void remove(int index) {
		// An index out of range throws from Vector.get.
		remove((MutableTreeNode) children.get(index));
	}

	@Override
	public void removeFromParent() {
		if (parent != null) {
			parent.remove(this);
		}
	}

	/**
	 * Sets the parent bookmark and writes it as the outline item's Parent.
	 */
	@Override
	public void setParent(MutableTreeNode newParent) {
		parent = (BookmarkNode) newParent;
		// When the new parent has no reference, the old Parent entry is left as it was.
		if (parent != null && parent.dict.getReference() != null) {
			dict.putEntry("Parent", parent.dict.getReference());
		}
	}

	/**
	 * Writes the children's order into the outline: First, Last, Prev, Next and Count.
	 */
	private void relink() {
		PdfDictionary prev = null;
		for (int i = 0; i < children.size(); i++) {
			PdfDictionary child = ((BookmarkNode) children.get(i)).dict;
			// Cleared first, so the new first child loses Prev and the new last child loses Next.
			child.removeExact("Prev");
			child.removeExact("Next");
			if (prev != null) {
				prev.putEntry("Next", refOf(child));
				child.putEntry("Prev", refOf(prev));
			}
			prev = child;
		}
		if (children.isEmpty()) {
			dict.removeExact("First");
			dict.removeExact("Last");
			dict.removeExact("Count");
		} else {
			dict.putEntry("First", refOf(((BookmarkNode) children.get(0)).dict));
			dict.putEntry("Last", refOf(((BookmarkNode) children.get(children.size() - 1)).dict));
		}
		// Runs after the links are written, since the counts are read from the children list.
		updateCounts();
	}

	private static PdfObject refOf(PdfDictionary d) {
		return d.getReference() != null ? d.getReference() : d;
	}

	/**
	 * Number of visible descendants: the children, and the descendants of open children.
	 */
	private int visibleDescendants() {
		int count = 0;
		for (Bookmark b : children) {
			count++;
			BookmarkNode child = (BookmarkNode) b;
			// isOpen reads the child's Count entry, so a closed child adds only itself.
			if (child.isOpen()) {
				count += child.visibleDescendants();
			}
		}
		return count;
	}

	/**
	 * Updates the Count entries from this item up to the root. An open item (and the root)
	 * counts its visible descendants; a closed item stores the negative number of its children.
	 */
	private void updateCounts() {
		// Ancestors count this subtree too: under the root, an open item with 2 children gets
		// Count 2 and the root gets 3.
		for (BookmarkNode n = this; n != null; n = n.parent) {
			if (n.children.isEmpty()) {
				n.dict.removeExact("Count");
			} else if (n.parent == null || n.isOpen()) {
				n.dict.putEntry("Count", new PdfNumber2(n.visibleDescendants()));
			} else {
				// A closed item with 3 children gets Count -3.
				n.dict.putEntry("Count", new PdfNumber2(-n.children.size()));
			}
		}
	}

	@Override
	public Vector<Bookmark> getChildren() {
		return children;
	}

	@Override
	public Bookmark getParentBookmark() {
		return parent;
	}

	@Override
	public Bookmark getChildBookmarkAt(int index) {
		return children.get(index);
	}

	@Override
	public int getBookmarkIndex(Bookmark bookmark) {
		return children.indexOf(bookmark);
	}

	// ---------------------------------------------------------------- appearance

	@Override
	public String getTitle() {
		try {
			PdfObject title = dict.getResolved("Title");
			if (title instanceof PdfString) {
				return ((PdfString) title).getText();
			}
		} catch (PDFException e) {
			// an unreadable title shows as empty
		}
		return "";
	}

	@Override
	public void setTitle(String title) {
		dict.putEntry("Title", new PdfString(title == null ? "" : title));
	}

	/**
	 * The tree's in-place editor sets the title.
	 */
	@Override
	public void setUserObject(Object object) {
		// A null object sets an empty title.
		setTitle(object == null ? null : object.toString());
	}

	@Override
	public String toString() {
		return getTitle();
	}

	/**
	 * The colour of the bookmark's text (the C entry); black when none is set.
	 */
	@Override
	public Color getTextColor() {
		try {
			PdfObject c = dict.getResolved("C");
			// Anything other than three components is shown as black; each component is clamped to
			// 0..1.
			if (c instanceof PdfArray && ((PdfArray) c).size() == 3) {
				PdfArray arr = (PdfArray) c;
				float r = clamp(StringUtil.toFloat(arr.getResolved(0)));
				float g = clamp(StringUtil.toFloat(arr.getResolved(1)));
				float b = clamp(StringUtil.toFloat(arr.getResolved(2)));
				return new Color(r, g, b);
			}
		} catch (PDFException e) {
			// an unreadable colour shows as black
		}
		return Color.black;
	}

	private static float clamp(float v) {
		return Math.max(0f, Math.min(1f, v));
	}

	@Override
	public void setTextColor(Color color) {
		if (color == null) {
			dict.removeExact("C");
			return;
		}
		PdfArray c = new PdfArray();
		// Components go from 0..255 to 0..1: 255 gives 1.0, 128 about 0.502.
		c.add(new PdfNumber(color.getRed() / 255.0));
		c.add(new PdfNumber(color.getGreen() / 255.0));
		c.add(new PdfNumber(color.getBlue() / 255.0));
		dict.putEntry("C", c);
	}

	/**
	 * The style of the bookmark's text (the F entry): 1 italic, 2 bold, 3 both.
	 */
	@Override
	public int getTextStyle() {
		try {
			return StringUtil.toInt(dict.getResolved("F"));
		} catch (PDFException e) {
			return 0;
		}
	}

	@Override
	public void setTextStyle(int style) {
		// Style 0 is stored by leaving F out.
		if (style == 0) {
			dict.removeExact("F");
		} else {
			dict.putEntry("F", new PdfNumber2(style));
		}
	}

	/**
	 * An item is open when its Count is positive or missing (a leaf, which opens when it gets
	 * children); the root is always open.
	 */
	@Override
	public boolean isOpen() {
		if (parent == null) {
			return true;
		}
		try {
			PdfObject count = dict.getResolved("Count");
			return count == null || StringUtil.toInt(count) > 0;
		} catch (PDFException e) {
			// An unreadable Count counts as closed.
			return false;
		}
	}

	@Override
	public void setOpen(boolean isOpen) throws PDFException {
		// The root and leaves have no Count to set.
		if (parent == null || children.isEmpty()) {
			return;
		}
		// An open item first gets a positive placeholder so isOpen sees it open; updateCounts then
		// writes the number of visible descendants.
		dict.putEntry("Count", new PdfNumber2(isOpen ? Math.max(1, children.size()) : -children.size()));
		updateCounts();
	}

	// ---------------------------------------------------------------- TreeNode

	@Override
	public TreeNode getChildAt(int childIndex) {
		return children.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return children.size();
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public int getIndex(TreeNode node) {
		return children.indexOf(node);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public boolean isLeaf() {
		return children.isEmpty();
	}

	@Override
	public Enumeration<? extends TreeNode> children() {
		return children.elements();
	}
}
