package com.solvalio.db.document;

import java.util.Date;

/**
 * Provides metadata of a loaded resource.
 */
public interface DocumentMetadata {

	/**
	 * Provides the host name of the machine that this metadata was created on.
	 */
	String getHostName2();

	/**
	 * Provides the creation date.
	 */
	Date getCreationDate();

	/**
	 * Provides the length.
	 */
	long getLength();

	/**
	 * Provides the name and version of the operating system.
	 */
	String getPlatform();

	/**
	 * Provides the version.
	 */
	String getVersion();

	/**
	 * Provides the name of the source.
	 */
	String getSourceName();
	
}
