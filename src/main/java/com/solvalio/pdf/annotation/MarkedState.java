package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotations.Signature2;

import java.util.Date;

/**
 * Marked state of an annotation, read from its last "Marked" review reply: who set it, when, and
 * whether the annotation is marked.
 */
public class MarkedState implements Signature2 {
	private Date date;
	private String author;
	private boolean marked;

	public MarkedState(Date date, String author, boolean marked) {
		this.date = date;
		this.author = author;
		this.marked = marked;
	}

	@Override
	public String getSigner() {
		return author;
	}

	@Override
	public boolean isValid() {
		// Signature2 validity carries the marked flag: true means the annotation is marked.
		return marked;
	}

	@Override
	public Date getSignDate() {
		return date;
	}
}
