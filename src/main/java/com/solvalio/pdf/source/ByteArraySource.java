package com.solvalio.pdf.source;

import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io2.ByteArrayDataSource;

/**
 * A PDF document source based on loading data from a byte array.
 *
 */
public class ByteArraySource implements DocumentSource {
	/** 
	 * Name of this byte array.
	 */
	private String name;
	private String location;

	/**
	 * The data.
	 */
	private byte[] bytes;

	/**
	 * Cached buffer for returning
	 */
	private RandomAccessSource data;

	/**
	 * Constructs a ByteArraySource with a default name.
	 */
	public ByteArraySource(byte[] bytes) {
		this.bytes = bytes;
		// location stays null with this constructor.
		this.name = Messages.Localizer.getString("Untitled");
	}

	/**
	 * Constructs a ByteArraySource 
	 * @param bytes
	 * @param name
	 * @param location 
	 */
	public ByteArraySource(byte[] bytes, String name, String location) {
		this.bytes = bytes;
		this.name = name;
		this.location = location;
	}
	
	@Override
	public boolean isSameAs(DocumentSource source) {
		if (source instanceof ByteArraySource) {
			// Compares array identity, not contents. Equal bytes held in different arrays are
			// different sources.
			return ((ByteArraySource)source).bytes == bytes;  
		} else {
			return false;
		}
	}

	public byte[] getBytes() {
		return bytes;
	}


	@Override
	public RandomAccessSource openData()  {
		// Created once and shared by every later caller.
		if (data == null) {
			data = new ByteArrayDataSource(getBytes());
		}
		return data;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public String getName() {
		return name;
	}

}
