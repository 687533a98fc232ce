/*
 * Checks every key in the structure tree's role map. A key whose mapping chain reaches a role
 * already seen is reported as circular; otherwise the chain is followed to its end. A standard
 * type used as a key is reported as remapped, and a non-standard key whose final role is not
 * standard is reported as well. Each problem adds one failure to the context's options as a
 * RectangleItem under this check's checkpoint name.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.structure.StructTree;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RoleMappingCheck extends Check implements PageHandler, ComplianceCheck {

	private static RoleMappingCheck INSTANCE = new RoleMappingCheck();

	public static RoleMappingCheck getInstance() {
		return INSTANCE;
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean check(DocumentProvider document) {
		return equals(document.getModel());
	}

	@Override
	public String getCheckpointName() {
		return "Matterhorn Checkpoint 02: Role Mapping";
	}

	@Override
	public String toString() {
		return getTitle();
	}

	protected void reportFailure(String failure, CanvasContext node) {
		addFailure(failure, node, false);
	}

	protected void addFailure(String failure, CanvasContext node, boolean element) {
		node.getOptions().addResult(createFailure(failure, node, element));
	}

	protected PageInfo createFailure(String failure, CanvasContext context, boolean element) {
		return new RectangleItem(getCheckpointName(), failure, -1, null, element, this);
	}
	
	@Override
	public String getConformanceLevel() {
		return "All non-standard types must be mapped to standard types. Standard types must not be remapped";
	}

	@Override
	public void visit(CanvasContext context) throws PDFException,
			ConformanceException {
		StructTree tree = context.getDocument().getStructTree();
		Map<String, String> roleMap = tree.getRoleMap();
		for (String key : roleMap.keySet()){
			// The circularity test must come first, because resolveRole never ends on a cycle.
			if (isCircular(key, roleMap)) {
				String mess1 = "Role Map contains circular mapping for: " + key;
				reportFailure(mess1, context);
			} else {
				String finalRole = resolveRole(key, roleMap);
				
				// The standard-key test runs before the final-role test, so a remapped standard
				// type gets only the remap message, even when its target is also non-standard.
				if (tree.isStandardType(key)) {
					String mess2 = "Standard type " + key + " remapped in role map";
					reportFailure(mess2, context);
				} else if (!tree.isStandardType(finalRole)){
					String mess3 = "Type " + key + " is mapped to " + finalRole + ", but " + finalRole + " is not a standard type.";
					reportFailure(mess3, context);
				}
			}
		}
	}

	/**
	 * Follows mappings until a role has no entry, e.g. {A→B, B→P} resolves A to P.
	 */
	private String resolveRole(String key, Map<String, String> roleMap) {
		
		while (roleMap.get(key) != null)
			key = roleMap.get(key);
		
		return key;
	}

	/**
	 * Reports any cycle reachable from key, including one that key is not on: with {A→B, B→C,
	 * C→B}, A is circular though the loop is B and C. A key mapped to itself, as in {A→A}, is
	 * caught on the first step.
	 */
	private boolean isCircular(String key, Map<String, String> roleMap) {
		Set<String> seen = new HashSet<String>();
		seen.add(key);
		String value = roleMap.get(key);
		
		return isCircularFrom(value, seen, roleMap);
	}

	private boolean isCircularFrom(String value, Set<String> seen, Map<String, String> roleMap) {
		if (seen.contains(value))
			return true;
		
		seen.add(value);
		
		String next = roleMap.get(value);
		// Each mapping in the chain adds one recursion frame.
		if (next != null)
			return isCircularFrom(next, seen, roleMap);
		
		return false;
	}

	@Override
	public String getTitle() {
		return "PDF/UA Role Mapping";
	}
}
