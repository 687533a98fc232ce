/*
 * Immutable holder for an orientation and script detection result;
 * TesseractEngine.recognizePageOsd casts the native OSD call's return value to this type.
 */
package com.solvalio.ocr;

public class OsdResult
{
	/**
	 * Integer codes for levels, alignment and orientation; this class itself never checks any of
	 * them.
	 */
	public static final int LEVEL_BLOCK = 0;
	public static final int LEVEL_PARAGRAPH = 1;
	public static final int LEVEL_LINE = 2;
	public static final int LEVEL_WORD = 3;
	
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;
	
	public static final int ORIENTATION_UP = 0;
	public static final int ORIENTATION_RIGHT = 1;
	public static final int ORIENTATION_DOWN = 2;

	private String scriptName;
	private int orientation;
	private int rotation;
	private int scriptIndex;
	private float confidence; 
	
	/**
	 * Get OSD (Orientation and Script Detection) Result 
	 */
	public OsdResult(String scriptName, int orientation, int rotation, int scriptIndex, float confidence){
		this.scriptName = scriptName;
		this.orientation = orientation;
		this.rotation = rotation;
		this.scriptIndex = scriptIndex;
		this.confidence = confidence;
	}
	
	/**
	 * Sets only the script name; orientation, rotation, script index and confidence stay zero, so
	 * orientation reads as ORIENTATION_UP.
	 */
	public OsdResult(String language) {
		this.scriptName = language;
	}

	public String getScriptName() {
		return scriptName;
	}

	public int getOrientation() {
		return orientation;
	}

	public int getRotation() {
		return rotation;
	}

	public int getScriptIndex() {
		return scriptIndex;
	}

	public float getConfidence() {
		return confidence;
	}
}
