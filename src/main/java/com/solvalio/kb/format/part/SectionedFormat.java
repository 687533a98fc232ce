/*
 * Holds one to four format sections, checks their count on construction and fills in default
 * conditions. format then picks the first section whose condition matches. Two numeric sections
 * default to non-negative, then everything else with the sign hidden. Three default to positive,
 * negative with the sign hidden, then any value, and a fourth section must be an EmptySection.
 * When no section applies, format returns null.
 */
package com.solvalio.kb.format.part;

import com.solvalio.format.FormatVisitor.FormatException;
import com.solvalio.kb.format.FormatContext;
import com.solvalio.kb.format.Token;

import java.util.ArrayList;
import java.util.List;

public class SectionedFormat implements Token {

	private List<Section2> sections = new ArrayList<Section2>();

	public SectionedFormat(List<Section2> sections) throws FormatException {
		this.sections.addAll(sections);
		 
		// Any count outside 1 to 4, including an empty list, throws FormatException.
		switch ( this.sections.size() ) {
		case 1:
			validateOneSection();
			break;
		case 2:
			validateTwoSections();
			break;
		case 3:
			validateThreeSections();
			break;
		case 4:
			validateFourSections();
			break;
		default:
			throw new FormatException("invalid number of format sections: " + sections.size() );
		}

	}

	private void validateFourSections() throws FormatException {
		Section2 first = this.sections.get(0);
		Section2 second = this.sections.get(1);
		Section2 third = this.sections.get(2);
		Section2 fourth = this.sections.get(3);

		// Four sections need three numeric sections followed by an empty one; the three-section
		// defaults then apply to the first three.
		if( !(first instanceof FormatSection && second instanceof FormatSection && third instanceof FormatSection && fourth instanceof EmptySection )){
			throw new FormatException("invalid four section format");
		}
		
		validateThreeSections();
	}

	private void validateThreeSections() throws FormatException {
		Section2 first = this.sections.get(0);
		Section2 second = this.sections.get(1);
		Section2 third = this.sections.get(2);

		// Defaults are set only when the first two are numeric sections. A non-numeric third
		// section falls back to the two-section rule.
		if( first instanceof FormatSection && second instanceof FormatSection ){
			if( third instanceof FormatSection ){
				if (first.getCondition() == null) {
					first.setCondition(new GreaterThanCondition(0));
				}
				if (second.getCondition() == null) {
					// The negative section is told not to write the minus sign itself.
					second.setCondition(new LessThanCondition(0));
					((FormatSection)second).suppressSign();
				}
				// A third section may carry only a NotNullCondition; any other explicit condition
				// is rejected.
				if (third.getCondition() != null) {
					if (!(third.getCondition() instanceof NotNullCondition)) {
						throw new FormatException("conditional not allowed on third numeric format section");
					}
				}else {
					third.setCondition(new NotNullCondition());
				}
			}else{
				validateTwoSections();
			}
		}		
	}

	private void validateTwoSections() {
		Section2 first = this.sections.get(0);
		Section2 second = this.sections.get(1);

		if( first instanceof FormatSection && second instanceof FormatSection ){
			// If the second section has its own condition, only the first gets the > 0 test. If
			// the first has a condition, nothing changes.
			if (first.getCondition() == null) {
				if (second.getCondition() == null) {
					first.setCondition(new GreaterEqualCondition(0));
					second.setCondition(new NotNullCondition());
					((FormatSection)second).suppressSign();
				} else {
					first.setCondition(new GreaterThanCondition(0));
				}
			}
		}
	}

	private void validateOneSection() {
		Section2 first = this.sections.get(0);

		if (first instanceof FormatSection) {
			// A single section with its own condition gets an unconditioned GeneralSection
			// appended, so values failing the condition still render.
			if (first.getCondition() != null) {
				this.sections.add( new GeneralSection() );
				return;
			} else {
				first.setCondition(new NotNullCondition());
			}
		}
	}

	@Override
	public String format(FormatContext context) {
		// Sections are tried in list order, and the first with no condition or a matching one
		// wins.
		for (Section2 s : this.sections) {
			Condition c = s.getCondition();
			if (c == null || c.matches(context)) {
				return s.format(context);
			}
		}
		return null;
	}

}
