/*
 * Plain holder for a resource name, reference, level and index.
 */
package com.solvalio.jb.graphics;

import com.solvalio.pdf.objects.PdfReference;

public class ResourceEntry {
	public String name;
	public PdfReference reference;
	public int level;
	public int index;
}
