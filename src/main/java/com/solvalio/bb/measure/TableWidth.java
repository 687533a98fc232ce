/*
 * Turns a WordprocessingML table width element into a TableWidth: auto, nil, a fixed twips width
 * or a percentage. The shared factory reads the raw w attribute text itself, so that a value with
 * a percent sign can still be parsed.
 */
package com.solvalio.bb.measure;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;
import com.solvalio.util.LicenseValidator;

import org.apache.xmlbeans.XmlObject;

public interface TableWidth {
	
	public static final TableWidthFactory factory = new TableWidthFactory();
	
	public static class TableWidthFactory {
		public TableWidth create(CTTblWidth width) {
			
			if (width == null) {
				throw new IllegalArgumentException("CTTblWidth param can not be null");
			}
			
			boolean isAutoScaled = false;
			STTblWidth.Enum type = width.getType();
			if (type == null) {
				// A width with no type is treated as a fixed twips width.
				type = STTblWidth.DXA;
			}
			String widthValue = "0";
			int w = 0;
			
			XmlObject ex = width.selectAttribute("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "w");
			if (ex != null) {
				widthValue = ex.newCursor().getTextValue();
				if (widthValue != null && widthValue.contains("%")) {
					
					// Only the text before the first '%' is kept, so '50%' becomes 50 and is
					// marked as a whole percentage.
					widthValue = widthValue.substring(0, widthValue.indexOf('%'));
					isAutoScaled = true;
				}
			}
			
			try {
				w = (int)Math.round(Double.parseDouble(widthValue));
			} catch (NumberFormatException e){
				// An unparsable value is logged and w stays 0; a missing attribute also leaves w
				// at 0.
				LicenseValidator.debugPrint("Error parsing table width: " + width.toString());
			}
			
			switch (type.intValue()){
			case STTblWidth.INT_AUTO:
				return new AutoWidth();
			case STTblWidth.INT_NIL:
				return new ZeroWidth();
			case STTblWidth.INT_DXA:
				return new FixedWidth(w);
			case STTblWidth.INT_PCT:
				//without a '%' sign the value is in fiftieths of a percent.
				return new PercentWidth(isAutoScaled ? w : w/50);
			}
			// Any other width type gives null.
			return null;
		}
		
	}
}
