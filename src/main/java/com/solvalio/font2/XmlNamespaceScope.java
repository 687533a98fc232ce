/*
 * Models the xmlns prefix declarations of one XML element and links each scope to its parent, so
 * the prefixes in force at a node can be worked out. buildDeclarations writes the element name
 * with only the declarations it inherits and does not redeclare itself.
 */
package com.solvalio.font2;

import com.solvalio.xml.Attributes2;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class XmlNamespaceScope {
    public final Attributes2 node;
    private XmlNamespaceScope parent;
    private Map<String, String> namespaces = new HashMap<String, String>();
    
	public XmlNamespaceScope(Attributes2 node) {
		this.node = node;
		
		Enumeration e = node.getAttributeNames();
		while (e.hasMoreElements()) {
			String attr = (String) e.nextElement();
			
			// Only prefixed declarations count; a default xmlns attribute, a bare "xmlns:" and
			// non-string values are skipped.
			if (attr.startsWith("xmlns:") && attr.length() > 6) {
				Object value = node.getAttribute(attr);
				
				if (value instanceof String) {
					namespaces.put(attr.substring(6), value.toString());
				}
			}
		}
	}
	
	public Map<String, String> collectInheritedNamespaces() {
		if (parent == null) return new HashMap<String, String>();
		
		// Farther ancestors are added first, so a prefix redeclared closer to this node wins; the
		// root scope contributes an empty map.
		Map<String, String> map = parent.collectInheritedNamespaces();
		map.putAll(parent.namespaces);
		
		return map;
	}
	
	public Map<String, String> getAllNamespaces() {
		Map<String, String> map = collectInheritedNamespaces();
		map.putAll(namespaces);
		
		return map;
	}
	
	public Map<String, String> getInheritedOnlyNamespaces() {
		Map<String, String> map = collectInheritedNamespaces();
		
		for (String nsPrefix : namespaces.keySet()) {
			map.remove(nsPrefix);
		}
			
		return map;
	}

	public XmlNamespaceScope(Attributes2 node, XmlNamespaceScope parent) {
		this (node);
		this.parent = parent;
		
	}
	
	public String buildDeclarations() {
		Attributes2 attr = new Attributes2();
		attr.setName(node.getName());
		
		Map<String, String> inheritedNsScopes = getInheritedOnlyNamespaces();
		
		for (String nsPrefix : inheritedNsScopes.keySet()) {
			attr.setAttribute("xmlns:" + nsPrefix, inheritedNsScopes.get(nsPrefix));
		}
		
		return attr.toString();
	}
}
