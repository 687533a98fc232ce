package com.solvalio.pdf.font3;

import com.solvalio.font3.FontDescriptor;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.util.LicenseValidator;

/**
 * Information about the actual font file embedded in the PDF (if any)
 * 
 * FontFile: The Type 1 font program
 * FontFile2: The TrueType font program
 * FontFile3: Other Type font program
 *
 */
public class FontFileInfo {
	private boolean embedded = false;
	/**
	 * Stays -1 for a FontFile3 with a missing or unrecognised Subtype, even though embedded is
	 * true.
	 */
	private int fileType = -1; // 0 truetype, 1 type1
	
	/**
	 * Private constructor
	 */
	private FontFileInfo() {
	}
	
	/**
	 * Is a file embedded?
	 * @return boolean
	 */
	public boolean isEmbedded() {
		return embedded;
	}
	
	/**
	 * Get the file type
	 * @return -1 if not embedded or unknown, 0 TrueType, 1 Type1
	 */
	public int getFileType() {
		return fileType;
	}
	
	/**
	 * Factory method to create a new font file info
	 * @param fd PDF font descriptor
	 * @return FontFileInfo
	 */
	public static FontFileInfo forDescriptor(FontDescriptor fd) {
		// FontFile, FontFile2 and FontFile3 are checked in that order, and the first one present
		// decides.
		FontFileInfo info = new FontFileInfo();
		
		if (fd.getFontFile() != null) {
			info.embedded = true;
			info.fileType = 1;
		} else if (fd.getFontFile2() != null) {
			info.embedded = true;
			info.fileType = 0;
		} else if (fd.getFontFile3() != null) {
			info.embedded = true;
			PdfName stype = null;
			
			try {
				// A missing Subtype leaves stype null. A Subtype that is not a PdfName throws
				// ClassCastException, which is not caught here.
				stype = (PdfName)fd.getFontFile3().getResolved("Subtype");
			} catch (PDFException e) {
			}
			
			if (stype != null) {
				String s = stype.getName();
				
				// CFF-based programs (Type1C, CIDFontType0C) count as Type1, and OpenType counts
				// as TrueType.
				if ("Type1C".equals(s)) {
					info.fileType = 1;
				} else if ("CIDFontType0C".equals(s)) {
					info.fileType = 1;
				} else if ("OpenType".equals(s)) {
					info.fileType = 0;
				}
			} else {
				// This is printed only when dev mode is enabled; otherwise the missing Subtype
				// passes silently.
				if (LicenseValidator.isDevEnabled()) {
					System.out.println("Bad FontFile3 - missing SubType");
				}
			}
		}		
		
		return info;
	}
}
