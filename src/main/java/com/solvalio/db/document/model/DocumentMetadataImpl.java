/*
 * Records details of the running environment at construction: the local host name, the current
 * time, the OS name and version, and the value of PlatformUtils.getUserName as the version. Source
 * name and length come from the constructor and setters. The getters return these stored values
 * unchanged.
 */
package com.solvalio.db.document.model;

import com.solvalio.db.document.DocumentMetadata;
import com.solvalio.pdf.io.EnvironmentFlags;
import com.solvalio.pdf.io.PlatformUtils;

import java.net.InetAddress;
import java.util.Date;

public class DocumentMetadataImpl implements DocumentMetadata {

	private String source;
	private Date creationDate;
	private String version;
	private String hostName;
	private String platform;
	private long length;

	public DocumentMetadataImpl(String source) {
		try {
			this.hostName = InetAddress.getLocalHost().getHostName();
		} catch (Throwable e) {
			this.hostName = "<Unknown>";
		}

		this.creationDate = new Date();
		
		// a fixed date is used when this flag is set
		if (EnvironmentFlags.testMode) {
			this.creationDate = new Date(1027483200000L);
		}

		this.platform = System.getProperty("os.name") + " " + System.getProperty("os.version");
		// getVersion therefore returns this user name, not a software version.
		this.version = PlatformUtils.getUserName();

		this.source = source;
	}
	
	/**
	 * Length stays 0 until this is called.
	 */
	public void setLength(long length) {
		this.length = length;
	}

	@Override
	public String getHostName2() {
		return hostName;
	}

	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	public long getLength() {
		return length;
	}

	@Override
	public String getPlatform() {
		return platform;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getSourceName() {
		return source;
	}
	
	public void setSourceName(String aSourceName) {
		source = aSourceName;
	}
}
