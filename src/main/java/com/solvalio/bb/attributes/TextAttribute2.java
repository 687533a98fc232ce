/*
 * Defines extra keys for java.text attributed strings, each a shared static instance, plus Boolean
 * and Integer value constants to pair with them. The superclass compares keys by reference, so
 * code must reuse these constants rather than create equal-named ones.
 */
package com.solvalio.bb.attributes;

import java.text.AttributedCharacterIterator;

/**
 * Class used to define supplementary text attributes.
 */
@SuppressWarnings("serial")
public class TextAttribute2 extends AttributedCharacterIterator.Attribute
{
	private static final long serialVersionUID = 1L;

	static public final TextAttribute2 SMALL_CAPS = new TextAttribute2("SmallCapsMSWordTextAttribute"); //$NON-NLS-1$
	static public final Boolean TRUE_FLAG = Boolean.TRUE;

	static public final TextAttribute2 NON_BREAKING = new TextAttribute2("NonBreaking"); //$NON-NLS-1$
	public static final TextAttribute2 SPACING = new TextAttribute2("Spacing"); //$NON-NLS-1$

	public static final TextAttribute2 UNDERLINE = new TextAttribute2("Underline"); //$NON-NLS-1$
	public static final Integer ONE = Integer.valueOf(1);
	public static final Integer TWO = Integer.valueOf(2);
	public static final TextAttribute2 OUTLINE_COLOR = new TextAttribute2("OutlineColor"); //$NON-NLS-1$
	public static final TextAttribute2 OUTLINE_WIDTH = new TextAttribute2("OutlineWidth"); //$NON-NLS-1$
	public static final TextAttribute2 BASELINE_OFFSET = new TextAttribute2("BaselineOffset"); //$NON-NLS-1$

	/**
	 * Protected so only this class or subclasses can create keys; the name goes to the superclass
	 * and appears in its toString.
	 */
	protected TextAttribute2(String inName)
	{
		super(inName);
	}
}
