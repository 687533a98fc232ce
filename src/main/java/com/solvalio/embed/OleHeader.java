package com.solvalio.embed;

import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.IOUtils;
import org.apache.poi.util.LittleEndian;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class OleHeader {

	public static final String OLE_STREAM_NAME="\u0001Ole"; //$NON-NLS-1$
	private int streamLength;
	private int dataSize;
	
	public OleHeader(byte[]data) {
		int val=LittleEndian.getInt(data, 0);
		if (val != 0x02000001)
			throw new IllegalArgumentException();
			
		streamLength=LittleEndian.getInt(data, 8);
		
		int zero=LittleEndian.getInt(data, 12);
		if (zero != 0)
			throw new IllegalArgumentException();
		
		dataSize=LittleEndian.getInt(data, 16);		
	}
	
	public int getDataSize() {
		return dataSize;
	}
	
	public int getStreamLength() {
		return streamLength;
	}
	
	public static OleHeader read(POIFSFileSystem fs) throws IOException {
		DocumentInputStream str=fs.createDocumentInputStream(OLE_STREAM_NAME);
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		IOUtils.copy(str, out);
		byte[] data=out.toByteArray();
		return new OleHeader(data);
	}
}
