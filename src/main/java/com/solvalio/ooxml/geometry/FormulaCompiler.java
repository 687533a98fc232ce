package com.solvalio.ooxml.geometry;

import com.solvalio.pdf.PDFException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormulaCompiler {
	private static Map<String, FormulaType> typesByName = new HashMap<String, FormulaType>();
	
	static {
		FormulaType[] values = FormulaType.values();
		for(FormulaType ft : values)
			typesByName.put(ft.getName(), ft);
	}
	
	public static PathRenderer compile(ShapeGuide adjVal) throws PDFException {
		
		String parm1 = adjVal.getName();
		String fmla = adjVal.getFormula().trim();

		String[] elements = fmla.split("\\s+");

		List<FormulaValue> opargs = new ArrayList<FormulaValue>();
		for(int i1 = 1; i1 < elements.length; ++i1) {
			if(elements[i1].matches("-?[0-9]+")) {
				opargs.add(new ConstantFormula(Integer.parseInt(elements[i1])));
			} else if(elements[i1].matches("\\w+")) {
				opargs.add(new FormulaReference(elements[i1]));
			} else {
				// Any token that is neither an optionally signed integer nor a run of word
				// characters, such as "a+b", stops the whole formula.
				throw new PDFException("Can not parse formula");
			}
		}

		String opcode = elements[0].trim().toLowerCase();

		// An opcode with no matching type yields null here rather than an exception, and that null
		// is passed on to the command.
		FormulaType ft = typesByName.get(opcode);

		return new FormulaCommand(parm1, ft, opargs);
	}

}
