package com.solvalio.jpeg2000;

/**
 * One entry of the JP2 component mapping (cmap) box.
 */
public class PaletteEntryMap
{
	/** Index of the codestream component. */
	short component;
	/** 0 = direct use of the component, 1 = palette mapping. */
	short mappingType;
	/** Palette column used when mapping. */
	short paletteColumn;
}
