/*
 * Checks heading levels in the document's tag tree, choosing one of two walks. A tree counts as
 * strongly structured when it has at least one unnumbered H and no sibling list holds more than
 * one heading; checkStrongHeadings then derives levels from nesting. Otherwise checkHeadingLevels
 * walks every node and flags each unnumbered H and each numbered heading that jumps more than one
 * level. Failures go through reportFailure, inherited from HeadingsCheck, against the page
 * context.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.structure.StructNode;
import com.solvalio.util.LicenseValidator;

import java.util.List;

public class HeadingsCheckpoint extends HeadingsCheck {
	
	private static HeadingsCheckpoint INSTANCE = new HeadingsCheckpoint();
	
	public static HeadingsCheckpoint instance() {
		return INSTANCE;
	}

	@Override
	public void visit(CanvasContext page) throws PDFException, ConformanceException {
		List<StructNode> roots = page.getDocument().getStructTree().getElements();
		// containsHeading looks only for plain H, so a tree whose headings are all H1..Hn takes
		// the weak path.
		if (containsHeading(roots) && hasSingleHeading(roots)) {
			checkStrongHeadings(roots, 0, page);
		} else {
			checkHeadingLevels(roots, 0, page);
		}
	}
	
	
	/*
	 * Test if StructTree is a strong tag tree by checking to see if there
	 * is only a single path across the heading elements.
	 */
	public boolean hasSingleHeading(List<StructNode> roots) throws PDFException {
		// The count spans the whole sibling list, so two headings side by side give false. Each
		// child list is then checked recursively, and an empty list gives true.
		int headingNodes = 0;
		for (StructNode node : roots) {
			String stdType = node.getStandardType();
			if ("H".equals(stdType) || (stdType != null && stdType.matches("H[0-9]+"))) {
				headingNodes += 1;
			}
			
			if (headingNodes > 1) {
				return false;
			}
			
			if (!hasSingleHeading(node.getChildren())) {
				return false;
			}
		}
		return true;
	}

	public boolean containsHeading(List<StructNode> roots) throws PDFException {
		for (StructNode node : roots) {
			if ("H".equals(node.getStandardType())) {
				return true;
			}
			
			if (containsHeading(node.getChildren())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * currentLevel is passed into the children and then on to later siblings, and it is returned,
	 * so it holds the last heading level seen in a depth-first pre-order walk. Example: H1 with a
	 * child H3 reports "from 1 to 3", while H1 followed by H2 reports nothing. Going down, as in
	 * H3 then H1, is never reported.
	 */
	private int checkHeadingLevels(List<StructNode> roots, int currentLevel, CanvasContext structBlock) throws PDFException {
		for(StructNode node : roots) {
			String stdType = node.getStandardType();
			if ("H".equals(stdType)) {
				reportFailure("Unnumbered heading element in weakly structured tag tree", structBlock);
			} else if(stdType != null && stdType.matches("H[0-9]+")) {
				String nbr = stdType.substring(1, stdType.length());
				int level = -1;
				try {
					level = Integer.parseInt(nbr);
				} catch (NumberFormatException e) {
					LicenseValidator.rethrowIfDev(new RuntimeException("Number format exception encoutered but this should not be possible as we already validated the number: " + nbr, e));
				}
				
				if(level > currentLevel + 1) {
					reportFailure("Heading Level increased nonsequentially from " + currentLevel + " to " + level, structBlock);
				}
				currentLevel = level;
			}
			
			currentLevel = checkHeadingLevels(node.getChildren(), currentLevel, structBlock);
		}
		return currentLevel;
	}


	/**
	 * Counts the headings in one sibling list, which the hasSingleHeading precondition keeps at 0
	 * or 1. A plain H adds one to the inherited level. A numbered Hn is checked against the
	 * inherited level and then replaces it. The result is passed to the children of every node in
	 * the list, not to later siblings. Example: an H2 directly under an H at level 1 passes, while
	 * an H4 there reports "from 1 to 4".
	 */
	private void checkStrongHeadings(List<StructNode> roots, int currentLevel, CanvasContext structBlock) throws PDFException {
		int headings = 0;
		int un = 0;
		StructNode headingStructNode = null;
		for (StructNode node : roots) {
			String stdType = node.getStandardType();
			if ("H".equals(stdType)) {
				headings += 1;
				un += 1;
				headingStructNode = node;
			} else if (stdType != null && stdType.matches("H[0-9]+")) {
				headings += 1;
				headingStructNode = node;
			}
		}
		
		if (headings > 1) {
			LicenseValidator.rethrowIfDev(new RuntimeException("Muliple headings found at node: this method should only be called on strongly structured tag trees"));

		} else if (headings == 1) {
			if (un == 0) {
				String stdType = headingStructNode.getStandardType();
				if (stdType != null && stdType.matches("H[0-9]+")) {
					String nbr = stdType.substring(1, stdType.length());
					int level = -1;
					try {
						level = Integer.parseInt(nbr);
					} catch (NumberFormatException e) {
						LicenseValidator.rethrowIfDev(new RuntimeException("Number format exception encoutered but this should not be possible as we already validated the number: " + nbr, e));
					}
					
					if(level > currentLevel + 1) {
						reportFailure("Heading Level increased nonsequentially from " + currentLevel + " to " + level, structBlock);
					}
					currentLevel = level;				
				} else {
					LicenseValidator.rethrowIfDev(new RuntimeException("Error in code checking Heading levels"));
				}
			} else {
				currentLevel += 1;
			}
		}
		for(StructNode node : roots) {
			checkStrongHeadings(node.getChildren(), currentLevel, structBlock);
		}
	}

	

	@Override
	public String getConformanceLevel() {
		return "Checks that Headings levels are used correctly";
	}
	
	@Override
	public String getTitle() {
		return "PDF/UA Headings";
	}
	

}
