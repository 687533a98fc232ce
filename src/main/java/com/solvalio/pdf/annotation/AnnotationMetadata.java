/*
 * Holds an annotation's creation date, author and subject. The constructor sets them once, and the
 * AnnotationInfo getters return them.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotations.AnnotationInfo;

import java.util.Date;

public class AnnotationMetadata implements AnnotationInfo {
	private Date creationDate;
	private String author;
	private String subject;
	
	/**
	 * Any argument may be null; it is stored and returned exactly as given.
	 */
	public AnnotationMetadata(Date creationDate, String author, String subject){
		this.creationDate = creationDate;
		this.author = author;
		this.subject = subject;
	}


	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public String getSubject() {
		return subject;
	}

}
