package com.solvalio.pdf.form.field;

import com.solvalio.xml.Attributes2;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A node of the template tree. Children are indexed both by tag and by name, and the named
 * descendants of an area are also indexed in this node's name map.
 */
public class TemplateNode {

	/**
	 * Map storing the children of this element by their tag.
	 */
	private Hashtable<String,Vector<TemplateNode>> childrenByTag;

	/**
	 * Map storing the named children of this element, including those nested in areas, by their name.
	 */
	private Hashtable<String,Vector<TemplateNode>> childrenByName;

	/**
	 * Vector of all the children nodes of this template node
	 */
	private Vector<TemplateNode> children;

	private TemplateNode parent;

	private Attributes2 templateNode;

	private FieldNode binding;

	private boolean bindable;

	private String boundPath = null;

	private int matchMode;

	private String refName;

	private static String ATTR_NAME = "name";

	/**
	 * Value of <code>Type</code> attribute for subform elements.
	 */
	public static final String SUBFORM_TAG = "subform";

	private static final String SUBFORMSET_TAG = "subformset";

	/**
	 * Value of <code>Type</code> attribute for field elements.
	 */
	public static final String FIELD_TAG = "field";

	private static final String AREA_TAG = "area";

	private static final String EXCLGROUP_TAG = "exclgroup";

	private static final String PAGESET_TAG = "pageset";

	private static final String PAGEAREA_TAG = "pagearea";

	public static String REF_ATTR = "ref";

	public static String BIND_ATTR = "bind";

	public static String MATCH_ATTR = "match";

	public static int MATCH_NONE = 0;

	public static int MATCH_GLOBAL = 1;

	public static int MATCH_DATA_REF = 2;

	public static int MATCH_DEFAULT = 3;

	private static Set<String> CONTAINER_TAGS;

	static {
		CONTAINER_TAGS = new HashSet<String> ();
		CONTAINER_TAGS.add (SUBFORM_TAG);
		CONTAINER_TAGS.add (SUBFORMSET_TAG);
		CONTAINER_TAGS.add (AREA_TAG);
		CONTAINER_TAGS.add (EXCLGROUP_TAG);
		CONTAINER_TAGS.add (PAGESET_TAG);
		CONTAINER_TAGS.add (PAGEAREA_TAG);
	}

	/**
	 * Creates a new template node
	 *
	 * @param parent
	 * @param templateNode
	 * @param buildChildren
	 */
	public TemplateNode (TemplateNode parent, Attributes2 templateNode, boolean buildChildren) {
		this.templateNode = templateNode;
		this.parent = parent;

		children = new Vector<TemplateNode> ();

		// The match mode must be read before updateBindable, because bindability depends on it.
		readMatchMode (templateNode);
		updateBindable ();
		if (buildChildren) {
			buildChildren ();
		}
	}

	/**
	 * A named subform, exclusion group or field is bindable unless its match mode is NONE
	 */
	private void updateBindable () {

		if (getName () != null) {
			if (((SUBFORM_TAG.equalsIgnoreCase (getType ()) || EXCLGROUP_TAG.equalsIgnoreCase (getType ()))) && (matchMode != MATCH_NONE))
				bindable = true;
			else if (FIELD_TAG.equals (getType ()) && matchMode != MATCH_NONE)
				bindable = true;
		}
	}

	/**
	 * Sets the match mode for this node
	 *
	 * @param templateNode
	 */
	private void readMatchMode (Attributes2 templateNode) {

		Attributes2 bindNode = templateNode.findChild (BIND_ATTR);
		// Defaults to MATCH_DEFAULT when there is no bind child, no match attribute, or an
		// unrecognised match value. The ref name is kept only for dataRef.
		matchMode = MATCH_DEFAULT;
		if (bindNode != null) {
			String matchModeStr = bindNode.getAttribute (MATCH_ATTR);
			if (matchModeStr == null)
				return;
			if (matchModeStr.equalsIgnoreCase ("none"))
				matchMode = MATCH_NONE;
			else if (matchModeStr.equalsIgnoreCase ("global"))
				matchMode = MATCH_GLOBAL;
			else if (matchModeStr.equalsIgnoreCase ("dataRef")) {
				matchMode = MATCH_DATA_REF;
				refName = bindNode.getAttribute (REF_ATTR);
			}
		}
	}

	/**
	 * Creates containing nodes for all subform templates nested in this
	 * subform template.
	 */
	public void buildChildren () {
		for (int i = 0; i < templateNode.getChildCount (); i++) {
			Attributes2 child = templateNode.getChild (i);

			if (child.getTag () != null) {
				// Container tags are compared in lower case. Other child tags are ignored, and
				// only containers get their children built recursively.
				if (CONTAINER_TAGS.contains (child.getTag ().toLowerCase ()))
					addChild (child, true);
				else if (FIELD_TAG.equalsIgnoreCase (child.getTag ()))
					addChild (child, false);
			}
		}
	}

	/**
	 * Creates a new instance of a template item and adds it to the map of
	 * subforms
	 *
	 * @param subform
	 * @param r
	 *            Whether to build the children of the new node
	 * @return The new node
	 */
	public TemplateNode addChild (Attributes2 subform, boolean r) {
		TemplateNode tNode = new TemplateNode (this, subform, r);

		// The "Name" attribute is looked up here, while getName reads "name". Whether those are
		// the same depends on Attributes2.
		String name = subform.getAttribute ("Name");
		if (name != null)
			childrenByName = addToIndex (childrenByName, name, tNode);

		// If this node is an area, add its named descendants to the name map
		if (AREA_TAG.equalsIgnoreCase (subform.getTag ()) && tNode.childrenByName != null) {
			Enumeration<?> keys = tNode.childrenByName.keys ();
			while (keys.hasMoreElements ()) {
				String key = (String) keys.nextElement ();
				Vector<?> tNodes = (Vector<?>) tNode.childrenByName.get (key);
				for (int i = 0; i < tNodes.size (); i++) {
					childrenByName = addToIndex (childrenByName, ((TemplateNode) tNodes.get (i)).getTemplateNode ().getAttribute ("Name"), (TemplateNode) tNodes.get (i));
				}
			}
		}

		childrenByTag = addToIndex (childrenByTag, subform.getTag (), tNode);
		children.add (tNode);
		return tNode;
	}

	/**
	 * Adds a child/descendant to the given index
	 *
	 * @param index
	 *            Map of nodes
	 * @param name
	 *            Name used in the index
	 * @param nodeToAdd
	 *            TemplateNode to be added
	 * @return Index map
	 */
	private Hashtable<String,Vector<TemplateNode>> addToIndex (Hashtable<String,Vector<TemplateNode>> index, String name, TemplateNode nodeToAdd) {
		if (index == null) {
			index = new Hashtable<String,Vector<TemplateNode>> ();
		}
		Vector<TemplateNode> set = index.get (name);
		if (set == null) {
			set = new Vector<TemplateNode> ();
			index.put (name, set);
		}

		set.add (nodeToAdd);

		return index;
	}

	/**
	 * Binds data to this subform
	 *
	 * @param dataNode
	 *            Data
	 */
	public void bindData (FieldNode dataNode) {
		this.binding = dataNode;
		dataNode.setMatched (true);
	}

	/**
	 * Gets a subform instance. The subform must not have a name and instance
	 * will be looked up by tag
	 *
	 * @param tag
	 *            Tag used to query the instance
	 * @param instanceNum
	 *            Instance to query
	 * @return Instance or null
	 */
	public TemplateNode getInstance (String tag, int instanceNum, boolean instantiate) {
		if (childrenByTag == null) {
			return null;
		}

		Vector<TemplateNode> instances = childrenByTag.get (tag);
		if (instances != null) {
			// Past the existing instances: with instantiate, a new one is created from the first
			// instance's template. Without it, the last instance is returned only when this node's
			// occur max is below instanceNum.
			if (instances.size () > instanceNum)
				return instances.get (instanceNum);
			else if (instantiate) {
				return instantiate (tag, instances.get (0).templateNode);
			} else {
				if (maxOccurrences (templateNode) < instanceNum)
					return instances.get (instances.size () - 1);
				else
					return null;
			}
		}
		return null;
	}

	int maxOccurrences (Attributes2 template) {
		Attributes2 occurNode = template.findChild ("occur");
		if (occurNode != null) {
			// With no occur child the max is 1, and -1 means unbounded.
			return occurNode.getIntAttribute ("max", 1);
		} else {
			return 1;
		}
	}

	int countNodeInstances (Attributes2 template) {
		Vector<?> siblings;
		String name = template.getAttribute ("name");
		if (name != null) {
			// countNodeInstances needs the matching index to be non-null, or it throws
			// NullPointerException.
			siblings = (Vector<?>) childrenByName.get (name);
		} else {
			siblings = (Vector<?>) childrenByTag.get (template.getTag ());
		}

		if (siblings != null) {
			return siblings.size ();
		}
		return 0;
	}

	TemplateNode instantiate (String tag, Attributes2 attrs) {

		int maxOccurs = maxOccurrences (attrs);

		int count = countNodeInstances (attrs);

		// If adding an instance would exceed the maximum, return null
		if (maxOccurs != -1 && count >= maxOccurs)
			return null;

		return addChild (attrs, true);
	}

	public TemplateNode findInstance (String name, int instanceIndex, boolean instantiate) {
		if (childrenByName != null) {
			Vector<TemplateNode> nodes = childrenByName.get (name);
			if (nodes != null) {
				int instanceIdx = instanceIndex;
				if (nodes.size () > instanceIdx && instanceIndex > -1) {
					return nodes.get (instanceIdx);
				} else if (instantiate) {
					return instantiate (name, nodes.get (0).templateNode);
				} else {
					// Without instantiating, an index at or beyond this node's occur max gives
					// null, except when the max is unbounded. Otherwise the last existing instance
					// stands in.
					if (maxOccurrences (templateNode) <= instanceIdx && maxOccurrences (templateNode) != -1)
						return null;
					else {
						return nodes.get (nodes.size () - 1);
					}
				}
			}
		}

		if (childrenByTag != null) {
			// When the name is not a direct child, the search recurses into every child.
			// instanceIndex is reduced by the matches each child holds, so the index counts across
			// the whole subtree. Hashtable order decides which tag group is searched first.
			Enumeration<Vector<TemplateNode>> childrenWithSameName = childrenByTag.elements ();
			while (childrenWithSameName.hasMoreElements ()) {
				Vector<TemplateNode> nodes = childrenWithSameName.nextElement ();
				for (int i = 0; i < nodes.size (); i++) {
					TemplateNode node = nodes.get (i);
					TemplateNode found = node.findInstance (name, instanceIndex, instantiate);
					if (found != null) {
						return found;
					} else {
						instanceIndex -= node.countSearchedInstances (name);
					}
				}
			}

			return null;
		}
		return null;
	}

	public int countNamedInstances (String name) {
		if (childrenByName != null) {
			Vector<?> nodes = (Vector<?>) childrenByName.get (name);
			if (nodes != null) {
				return nodes.size ();
			}
		}
		return 0;
	}

	private int countSearchedInstances (String name) {
		int count = countNamedInstances (name);
		if (count > 0) {
			return count;
		}
		for (int i = 0; i < children.size (); i++) {
			count += children.get (i).countSearchedInstances (name);
		}
		return count;
	}

	/**
	 * Gets the underlying XML node for the template
	 * 
	 * @return XML node
	 */
	public Attributes2 getTemplateNode () {
		return templateNode;
	}

	/**
	 * Gets the data binding
	 * 
	 * @return Data binding
	 */
	public FieldNode getBinding () {
		return binding;
	}

	public String getDataPath () {
		return boundPath;
	}

	@Override
	public String toString () {
		StringBuffer str = new StringBuffer ("[Template - ");
		String templateString = templateNode.getAttribute ("Name");
		if (templateString != null)
			str.append (templateString);
		else
			str.append (templateNode.getTag ());
		str.append (", Data - ");
		if (binding == null) {
			str.append ("null");
		} else {
			if (boundPath != null) {
				str.append (binding.getDict ().getAttributeValue (boundPath).toString ());
			} else {
				str.append (binding.getName ());
			}
		}
		str.append ("]");
		return str.toString ();
	}

	/**
	 * Gets a list of selected data nodes using an XFA expression to point to the
	 * data nodes. The expression is separated by '.' and picks a child by its tag
	 * name
	 */
	public Vector<FieldNode> resolveRecords (String path, FieldNode data) {
		// Load all the declared namespaces to be used in
		// selecting data nodes

		Vector<String> prefixes = new Vector<String> ();
		// The empty prefix is added first, and each declared xmlns prefix is inserted at the
		// front, so declared prefixes are tried before the unprefixed name.
		prefixes.add ("");

		Enumeration<?> attrKeys = data.getDict ().getAttributeNames ();
		if (attrKeys != null) {
			while (attrKeys.hasMoreElements ()) {
				String attr = attrKeys.nextElement ().toString ();
				if (attr.startsWith ("xmlns:")) {
					prefixes.add (0, attr.replaceFirst ("xmlns:", "") + ":");
				}
			}
		}
		
		StringTokenizer pathSegments = new StringTokenizer (path, ".");
		Vector<FieldNode> selectedRecords = new Vector<FieldNode> ();
		selectedRecords.add (data);

		while (pathSegments.hasMoreTokens ()) {
			String tag = pathSegments.nextToken ();

			// Record references are skipped
			if (tag.equalsIgnoreCase ("$record") || tag.equalsIgnoreCase ("$")) {
				continue;
			}

			int index = 0;
			boolean allMatch = false;

			// Check if the expression contains an index [index]
			if (tag.endsWith ("]")) {
				// An index of "[*]" selects all matches. Any other unparsable index leaves index
				// at 0.
				String indexStr = tag.substring (tag.lastIndexOf ('[') + 1, tag.lastIndexOf (']'));
				try {
					index = Integer.parseInt (indexStr);
				} catch (Exception e) {
					if (indexStr.equals ("*"))
						allMatch = true;
				}

				tag = tag.substring (0, tag.lastIndexOf ('['));
			}

			Vector<FieldNode> newRecords = new Vector<FieldNode> ();
			for (int r = 0; r < selectedRecords.size (); r++) {
				FieldNode selectedData = selectedRecords.get (r);

				Vector<FieldNode> childNodes = collectRecords (prefixes, selectedData, tag);

				if (childNodes.size () > 0) {
					if (allMatch) {
						newRecords.addAll (childNodes);
					} else {
						if (index < childNodes.size ())
							newRecords.add (childNodes.get (index));
					}
				} else {
					
					// On the last path segment only, an attribute with that name on the current
					// record counts as a match. That sets boundPath, which toString then uses to
					// read the attribute value.
					if (!pathSegments.hasMoreTokens ()) {						
						FieldNode n = matchRecordPath (prefixes, selectedData, tag);
						if (n != null) {
							newRecords.add (n);
						}
					}
				}
			}

			selectedRecords = newRecords;
		}

		return selectedRecords;
	}

	/**
	 * Gets the children of the given node using the provided prefixes. The search
	 * stops at the first prefix that matched any children.
	 */
	private Vector<FieldNode> collectRecords (Vector<String> prefixes, FieldNode selectedData, String tag) {
		Vector<FieldNode> childNodes = new Vector<FieldNode> ();
		for (int p = 0; p < prefixes.size (); p++) {
			childNodes = selectedData.findChildren (prefixes.get (p) + tag);
			if (childNodes.size () > 0) {
				break;
			}
		}
		return childNodes;
	}

	private FieldNode matchRecordPath (Vector<String> prefixes, FieldNode selectedData, String tag) {
		for (int p = 0; p < prefixes.size (); p++) {
			if (selectedData.getDict ().getAttributeValue (prefixes.get (p) + tag) != null) {
				boundPath = prefixes.get (p) + tag;
				return selectedData;
			}
		}
		return null;
	}

	/**
	 * The argument is looked up by tag, not name. It throws NullPointerException when no children
	 * were added.
	 */
	public Vector<TemplateNode> getChildrenByName (String tag) {
		return childrenByTag.get (tag);
	}

	public boolean isSubform () {
		return SUBFORM_TAG.equals (getType ());
	}

	public boolean isField () {
		return FIELD_TAG.equals (getType ());
	}

	public boolean isSubformSet () {
		return SUBFORMSET_TAG.equalsIgnoreCase (getType ());
	}

	public String getName () {
		return templateNode.getAttributeValue (ATTR_NAME);
	}

	public String getType () {
		return templateNode.getTag ();
	}

	public Vector<TemplateNode> getChildren () {
		return children;
	}

	public boolean isBindable () {
		return bindable;
	}

	public boolean isBound () {
		if (binding != null)
			return true;
		else
			return false;
	}

	public String getRefName () {
		return refName;
	}

	public Attributes2 getBoundNode () {
		if (binding != null)
			return binding.getDict ();
		else
			return null;
	}

	public TemplateNode getParent () {
		return parent;
	}

	public int getInstanceIndex () {
		// The parent must exist and must have this node's name indexed. Otherwise a
		// NullPointerException results.
		Vector<TemplateNode> siblings = getParent ().childrenByName.get (getName ());

		// With a ref name, the index counts only earlier siblings that share the same ref name.
		if (getRefName () != null) {
			int matchingRefName = 0;
			for (int i = 0; i < siblings.size (); i++) {
				TemplateNode sibling = siblings.get (i);
				if (this.equals (sibling)) {
					return matchingRefName;
				}

				if (getRefName ().equals (sibling.getRefName ())) {
					matchingRefName++;
				}
			}
		} else {
			return siblings.indexOf (this);
		}

		return 0;
	}

	public boolean isGlobalMatch () {
		if (matchMode == MATCH_GLOBAL)
			return true;
		else
			return false;
	}

	/**
	 * Builds a dotted path from the root. An unnamed node contributes "null", and a ref name is
	 * added in parentheses.
	 */
	public String getFullPath () {
		StringBuffer buf = new StringBuffer ();
		if (getParent () != null)
			buf.append (getParent ().getFullPath () + ".");
		buf.append (getName ());
		if (getRefName () != null)
			buf.append ("(" + getRefName () + ")");

		return buf.toString ();
	}
}
