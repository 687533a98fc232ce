/*
 * Wraps a DrawingML character bullet so the renderer can read its character through ValueLookup.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.ValueLookup;
import org.docx4j.dml.CTTextCharBullet;

public class BulletChar implements ValueLookup {

	private CTTextCharBullet bulletChar;

	public BulletChar(CTTextCharBullet bulletChar) {
		this.bulletChar = bulletChar;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	/**
	 * The index is ignored, so every position returns the same bullet character.
	 */
	@Override
	public String getNameAt(int index) {
		return bulletChar.getChar();
	}

}
