/*
 * Stands for an alpha-blend record: the constructor ignores its bytes and draw paints nothing, so
 * the class only reports the record type.
 */
package com.solvalio.hb.emf;

import com.solvalio.emf.parser.RecordType;

import java.awt.Graphics2D;

public class AlphaBlendRecord extends EmfDrawRecord {

	public AlphaBlendRecord(byte[] data) {

	}

	@Override
	public RecordType getType() {
		return RecordType.ALPHABLEND;
	}

	@Override
	public void draw(Graphics2D g, float width, float height) {

		// Alpha blend records are not drawn.
	}
}
