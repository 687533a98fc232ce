package com.solvalio.format;

import com.solvalio.format.FormatVisitor.FormatException;
import com.solvalio.kb.format.part.GeneralSection;
import com.solvalio.kb.format.part.GreaterEqualCondition;
import com.solvalio.kb.format.part.GreaterThanCondition;
import com.solvalio.kb.format.part.LessThanCondition;
import com.solvalio.format.number.PrefixFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an entire format code section, having one or more sub-sections
 * with potential logical conditions and selects the first matching section.
 *
 */
public class CompositeFormat implements FormatSelector {
  List<FormatSelector> sections = new ArrayList<FormatSelector>();
  List<FormatCondition> sectionFormats = new ArrayList<FormatCondition>();
  
  public CompositeFormat() {
    //nothing
  }

  /**
   * Each section gets a null condition so that both lists keep the same length and index i of one
   * pairs with index i of the other.
   */
  public void addSection(final FormatSelector section) {
    sections.add(section);
    sectionFormats.add(null);
  }
  
  /**
   * Tries to compile as section, throws FormatException if
   * section count cannot be compiled.
   */
  public void compile() throws FormatException {
    // Four sections take the same path as three, so only the first two get default conditions and
    // any later ones stay unconditioned.
    switch (sections.size()) {
      case 1:
        compileOneSection();
        break;
      case 2:
        compileFallback();
        break;
      case 3:
        compileThreeSections();
        break;
      case 4:
        compileTwoSections();
        break;
      default:
        throw new FormatException("invalid number of format sections: " + sections.size());
    }
  }

  private void compileTwoSections() throws FormatException {
    compileThreeSections();
  }

  /**
   * Only null conditions are filled in: section 0 gets > 0 and section 1 gets < 0. Any condition
   * already set is kept.
   */
  private void compileThreeSections() throws FormatException {
    FormatCondition first = sectionFormats.get(0);
    FormatCondition second = sectionFormats.get(1);
    if (first == null) {
      sectionFormats.set(0, new GreaterThanCondition(0.0));
    }
    if (second == null) {
      sectionFormats.set(1, new LessThanCondition(0.0));
    }
  }

  /**
   * With its own condition, the single section is followed by a General section that takes every
   * other value.
   */
  private void compileOneSection() {
    final FormatCondition first = sectionFormats.get(0);
    if (first != null) {
      sections.add(new GeneralSection());
      sectionFormats.add(null);
    } else {
      sectionFormats.set(0, new GreaterEqualCondition(0.0));
      sections.add(new PrefixFormat("-", sections.get(0)));
      sectionFormats.add(new LessThanCondition(0.0));
    }
  }

  private void compileFallback(){
    // an unconditioned first section takes values >= 0 when the second
    // section has no condition either, otherwise only values > 0
    FormatCondition first = sectionFormats.get(0);
    FormatCondition second = sectionFormats.get(1);
    if (first == null) {
      if (second == null) {
        sectionFormats.set(0, new GreaterEqualCondition(0.0));
      }else{
        sectionFormats.set(0, new GreaterThanCondition(0.0));
      }
    }
  }

  /**
   * Select the first section matching the given value.
   */
  @Override
  public FormatPart selectPart(String value) {
    // The first match wins and a null condition matches anything, so section order matters.
    for (int i = 0; i < sections.size(); i++) {
      FormatCondition condition = sectionFormats.get(i);
      if (condition == null || condition.matches(value) ) {
        return sections.get(i).selectPart(value);
      }
    }
    // Null means no section matched, which can happen when every condition is set and none fits.
    return null;
  }
}
