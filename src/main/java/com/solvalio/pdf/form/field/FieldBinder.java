package com.solvalio.pdf.form.field;

import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.util.LicenseValidator;

import java.util.Vector;

/**
 * This Binder binds xml field data to templates, using the path: "name1.name2.name3..."
 */
public class FieldBinder {
	/**
	 * Template tree built from the XFA template; its children are candidate roots for the data.
	 */
	public TemplateNode root;
	public FieldNode dataRoot;

	public FieldBinder(Attributes2 template, FieldNode data) {
		root = new TemplateNode(null, template, true);
		dataRoot = data;
	}

	public void bindFields() {
		TemplateNode findBoundNode = findBoundNode(dataRoot.getName());

		findBoundNode.bindData(dataRoot);
		bindChildren(findBoundNode, dataRoot);
	}

	/**
	 * Attempt to match the data root to a root set node.
	 * 
	 * @param rootName
	 * @return the matching subform, or the first child of the root
	 */
	private TemplateNode findBoundNode(String rootName) {
		Vector children = root.getChildren();

		for (int i = 0; i < children.size(); ++i) {
			TemplateNode child = (TemplateNode) children.get(i);
			if (child.isSubform() && rootName.equals(child.getName())) {
				return child;
			}
		}

		// With no subform named like the data root, binding starts at the first child; an empty
		// template throws here.
		return (TemplateNode)children.get(0);
	}
	
	private void bindChildren(TemplateNode tNode, FieldNode data) {
		for (int i = 0; i < tNode.getChildren().size(); ++i) {
			bindNode(tNode.getChildren().get(i), data);
		}
	}
	
	private boolean isRepeating(TemplateNode node){
		if(node.maxOccurrences(node.getTemplateNode()) != 1){
			return true;
		} 
		
		return false;
	}

	private void bindNode(TemplateNode tNode, FieldNode parent) {
		// Unbindable or already bound nodes are not matched, but non-field containers still pass
		// the same data down to their children.
		if (!tNode.isBindable() || tNode.isBound()) {
			if(!tNode.isField()){
				bindChildren(tNode, parent);
			}
			
			return;
		}

		FieldNode data = findMatch(tNode, parent);
		
		if (data != null) {
			tNode.bindData(data);

			if (tNode.isSubform()) {
				/*
				 * Bind the children to this data
				 */
				bindChildren(tNode, data);
			}
		} else {
			LicenseValidator.debugPrint("NO MATCH - " + tNode.getFullPath()); //$NON-NLS-1$
		}
	}

	/**
	 * 
	 * @param field
	 *            - The field in the template we're trying to match
	 * @param dataRoot
	 *            - The currently active data used for matching.
	 * @return the matching data node, or null
	 */
	private FieldNode findMatch(TemplateNode field, FieldNode dataRoot) {

		FieldNode data = null;
		/*
		 * Try to match by path first, then by name, then recursively.
		 */

		if ((data = matchByPath(field, dataRoot)) != null) {
			return data;
		} else if ((data = matchByName(field, dataRoot)) != null) {
			return data;
		} else if ((data = matchRecursive(field, dataRoot)) != null) {
			return data;
		}

		return null;
	}

	private FieldNode matchByPath(TemplateNode field, FieldNode parent) {
		String path = field.getDataPath();
		
		if(path != null){
			if (path.startsWith("$record")) { //$NON-NLS-1$
				// A path starting with "$record" resolves from the data root instead of the
				// current parent.
				parent = dataRoot;
			}

			Vector matches = field.resolveRecords(path, parent);
			
			// Create an instance for each matching data node
			for(int i=0; i<matches.size(); i++){
				if (field.getDataPath() != null){
					field.getParent().getParent().findInstance(field.getParent().getName(), i, true);
				} else {
					field.getParent().findInstance(field.getName(), i, true);
				}
			}
			
			int nIndex = field.getDataPath() != null ? field.getParent().getInstanceIndex() : field.getInstanceIndex();
			
			// An instance beyond the number of matches falls back to the first match.
			if(nIndex < matches.size()){
				return (FieldNode)matches.get(nIndex);
			}
			if(matches.size() > 0){
				return (FieldNode)matches.get(0);
			}
			return null;
		}
		
		return null;
	}

	private FieldNode matchByName(TemplateNode field, FieldNode parent) {
		// Cycle through the children of the parent.
		Vector children = parent.getChildren();
		FieldNode fn = null;
		int instanceCnt = 0;
		
		for (int i = 0; i < children.size(); ++i) {
			FieldNode child = (FieldNode) children.get(i);

			if (isMatch(field, child)) {
				++instanceCnt;
				if (fn == null) {
					fn = child;
				} else if(isRepeating(field) && instanceCnt > field.getParent().countNodeInstances(field.getTemplateNode())){
					field.getParent().instantiate(field.getName(), field.getTemplateNode() );
				} else if(field.getParent().isSubformSet() && isRepeating(field.getParent()) && instanceCnt > field.getParent().getParent().countNodeInstances(field.getParent().getTemplateNode())){
					field.getParent().getParent().instantiate(field.getParent().getName(), field.getParent().getTemplateNode() );
				}
			}
		}

		return fn;
	}

	private FieldNode matchRecursive(TemplateNode field, FieldNode data) {
		Vector children = data.getChildren();

		for (int i = 0; i < children.size(); ++i) {
			FieldNode child = (FieldNode) children.get(i);

			if (isMatch(field, child)) {
				return child;
			}

			FieldNode fn = matchRecursive(field, child);

			if (fn != null) {
				return fn;
			}
		}

		return null;
	}

	private boolean isMatch(TemplateNode field, FieldNode data) {
		if (!data.getName().equals(field.getName())) {
			return false;
		}

		boolean isSubForm = field.isSubform();
		boolean isRepeatable = data.isRepeatable();

		// don't allow non-subform elements to match repeating objects

		if (isSubForm && !isRepeatable || !isSubForm && isRepeatable) {
			return false;
		}

		// Globally matched fields may share data nodes already matched by other fields.
		if (field.isGlobalMatch()) {
			return true;
		}

		if (data.isMatched()) {
			return false;
		}

		return true;
	}

	public TemplateNode resolveNode(FormField fieldObj) {
		if (fieldObj.getParent() == null) {
			return resolveNodeByPath(root, fieldObj.getName());
		}
		
		TemplateNode parentTNode = resolveNode(fieldObj.getParent());

		if (parentTNode != null) {
			// A name ending in a backslash names a grouping level, so it maps to the parent's
			// template node.
			if (fieldObj.getName().endsWith("\\")){ //$NON-NLS-1$
				return parentTNode;
			} else {
				return resolveNodeByPath(parentTNode, resolveName(fieldObj.getParent(), fieldObj.getName()));
			}
		}
		
		return null;
	}
	
	/**
	 * Create a new name, with each hierarchic object
	 * 		separated with a '.', instead of '\'
	 * @param fieldObj
	 * @param name
	 * @return the resolved name
	 */
	private String resolveName(FormField fieldObj, String name) {
		if(fieldObj != null && fieldObj.getName().endsWith("\\")){
			// Prepends the parent's name with backslashes turned into dots, e.g. parent "a\" and
			// name "b" become "a.b".
			name = fieldObj.getName().replace('\\', '.') + name;
			return resolveName(fieldObj.getParent(), name);
		} 
		
		return name;
	}

	public TemplateNode findNodeByName(String nodeName){
		return resolveNodeByPath(root, nodeName);
	}
	
	/**
	 * Resolve a template node given the partial or full path
	 * 
	 * @param oPath
	 * @return the resolved node, or null
	 */
	public TemplateNode resolveNodeByPath(TemplateNode node, String oPath) {
		int index = 0;
		int start = oPath.indexOf('[');
		int end = oPath.indexOf(']');
		String path = oPath;

		// A suffix like "name[2]" selects the third occurrence; a non-numeric index returns null.
		if (start != -1 && end != -1 && end > start) {
			String indexString = path.substring(start + 1, end);

			try {
				index = Integer.parseInt(indexString);
			} catch (Throwable t) {
				return null;
			}

			path = path.substring(0, start);
		}
		
		if(path.length() <= 0){
			return null;
		}
		
		// A leading '#' searches by node type rather than by name.
		if (path.charAt(0) == '#') {
			return findNodeByIndex(node, path.substring(1), index);
		} else {
			// More compliant mode, without using the root.
			if(node.getName() == null){
				return (findNodeByIndex(node, path, index));
			} else {
				return node.findInstance(path, index, false);
			}
		}
	}

	private TemplateNode findNodeByIndex(TemplateNode node, String type, int index) {
		TemplateNode start = node;
		
		// Walk up to the nearest named ancestor, or the root.
		while(start.getName() == null && start.getParent() != null){
			start = start.getParent();
		}
		
		int[] matchCnt = new int[]{0};
		
		return searchNode(start, type, matchCnt, index);
	}

	private TemplateNode searchNode(TemplateNode node, String type, int[] matchCnt, int index) {
		Vector children = node.getChildren();
		
		for(Object child: children){
			TemplateNode tNode = (TemplateNode)child;
			
			if(tNode.getName() == null && StringUtil.equalsString(((TemplateNode) child).getType().toLowerCase(), type.toLowerCase())){
				// matchCnt is shared across the recursion so the index counts matches in document
				// order through unnamed containers.
				if( matchCnt[0] == index){
					return tNode;
				} else {
					++matchCnt[0];
				}
			} else if(tNode.getName() != null && StringUtil.equalsString(((TemplateNode) child).getName().toLowerCase(), type.toLowerCase())){
				if( matchCnt[0] == index){
					return tNode;
				} else {
					++matchCnt[0];
				}
			} else if(tNode.getName() != null && StringUtil.equalsString(((TemplateNode) child).getType().toLowerCase(), type.toLowerCase())){
				// Named nodes of the wanted type count toward the index but are never returned by
				// type.
				++matchCnt[0];
			}
			
			if(tNode.getName() == null){
				TemplateNode tnStuff = searchNode(tNode, type, matchCnt, index);
				
				if(tnStuff != null){
					return tnStuff;
				}
			}
		}
		
		return null;
	}
}
