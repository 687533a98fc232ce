/*
 * Groups an annotation with its replies. Equality is by annotation identity, so two groups are
 * equal only when they wrap the very same annotation object.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.annotation.PdfAnnotation;

import java.util.List;
import java.util.Vector;

public class PageGroup {
	private PdfAnnotation page;

	public PageGroup(PdfAnnotation page) {
		this.page = page;
	}

	public List<PdfAnnotation> getPages() {
		// Builds a new list on each call, with the annotation first and its replies after it, so
		// callers may change the list without affecting the group.
		List<PdfAnnotation> pages = new Vector<PdfAnnotation>();
		pages.add(page);
		pages.addAll(page.getReplies());
		return pages;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PageGroup other = (PageGroup) obj;
		// Reference comparison, not equals; equal groups share one object, so its hashCode agrees
		// with this test.
		return page == other.page;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((page == null) ? 0 : page.hashCode());
		return result;
	}

	public PdfAnnotation getPage() {
		return page;
	}
}
