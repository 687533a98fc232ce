package com.solvalio.notes.icons;

/**
 * Stacking order icon for "send to back": the sheet in the main colour lies behind the two others.
 */
public class SendToBackIcon extends LayerIcon {

	public SendToBackIcon(int size) {
		super(size);
	}

	@Override
	protected int colouredPosition() {
		// Back position: the coloured sheet is painted first and covered by the other two.
		return 0;
	}
}
