package com.solvalio.embed;

import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.IOUtils;
import org.apache.poi.util.LittleEndian;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * this is a fairly straightforward attempt to make sure the
 * CompObject stream is well formed.
 */
class CompObjStream {
	public static final String COMP_OBJ_NAME="\u0001CompObj"; //$NON-NLS-1$
	
	private String className;
	private String userType;
	private String progId;

	public static CompObjStream read(POIFSFileSystem fs) throws IOException {
		DocumentInputStream str=fs.createDocumentInputStream(COMP_OBJ_NAME);
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		IOUtils.copy(str, out);
		byte[] data=out.toByteArray();
		return new CompObjStream(data);
	}

	
	public CompObjStream(byte[] data) {
		if (data.length < 32)
			throw new IllegalArgumentException("not a valid CompObj stream, too short"); //$NON-NLS-1$
		
		PrefixedStringReader sr=new PrefixedStringReader(data, 28);
		className=sr.readString();
		
		//read the User-Type string
		int cfUserType=LittleEndian.getInt(data, 28+sr.getTotalLength());
		int skip=4;
		switch(cfUserType) {
			case 0xffffffff:
				skip+=4;
				break;
			case 0xfffffffe:
				skip+=4;
				break;
			case 0x00000000:
				skip+=0;
				break;
			default:
				int length=cfUserType;
				int userTypeStart=28+sr.getTotalLength()+4;
				if (length < 0 || length > data.length-userTypeStart)
					throw new IllegalArgumentException("not a valid CompObj stream, bad user type length"); //$NON-NLS-1$
				skip+=length;
				byte[] buffer=new byte[length];
				System.arraycopy(data, 28+sr.getTotalLength()+4, buffer, 0, length-1);
				userType=new String(buffer);
		}
		
		int summaryStart=28+sr.getTotalLength()+skip;
		
		int length = LittleEndian.getInt(data, summaryStart);
		if (length !=0 && length <= 40) {
			//assume well formed and read
			sr=new PrefixedStringReader(data, summaryStart);
			int nextptr=summaryStart+sr.getTotalLength();
			progId=sr.readString();
		}	
	}
	
	public String getClassName() {
		return className;
	}
	
	public String getUserType() {
		return userType;
	}
	
	public String getProgId() {
		return progId;
	}
}
