package com.solvalio.pdf.ui;

import com.solvalio.pdf.io.Messages;

import javax.print.attribute.EnumSyntax;
import javax.print.attribute.standard.MediaTray;

/**
 * The paper source entry "printer default tray" of the print dialog. It only stands in the paper
 * source list and is never sent to the printer as an attribute.
 */
public class TrayOption extends MediaTray {
	private static final long serialVersionUID = 1L;

	/** The printer's default tray. */
	public static final TrayOption DEFAULT = new TrayOption(0);

	private TrayOption(int value) {
		super(value);
	}

	@Override
	protected String[] getStringTable() {
		// This is the localized name shown in the paper source list. Value 0 selects it.
		return new String[] { Messages.bundle.getString("DefaultTray") }; //$NON-NLS-1$
	}

	@Override
	protected EnumSyntax[] getEnumValueTable() {
		// EnumSyntax's readResolve looks values up in this table, so a deserialized copy resolves
		// to DEFAULT again.
		return new EnumSyntax[] { DEFAULT };
	}
}
