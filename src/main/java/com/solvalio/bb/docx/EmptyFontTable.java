/*
 * A ContentResolver that knows no fonts: name, type and path lookups return null, value lists are
 * empty, and resolveResource builds a FontDescriptor from the requested name alone.
 */
package com.solvalio.bb.docx;

import com.solvalio.font2.FontDescriptor;

import java.util.Collections;
import java.util.List;

/**
 * Resolver without any font entries.
 */
public class EmptyFontTable implements ContentResolver {

	/**
	 * The only instance; the constructor is private.
	 */
	public static final EmptyFontTable INSTANCE = new EmptyFontTable();

	private EmptyFontTable() {

	}

	@Override
	public String resolveName(String name) {
		return null;
	}

	@Override
	public String resolveType(String name) {
		return null;
	}

	@Override
	public String resolvePath(String name) {
		return null;
	}

	@Override
	public List<String> listValues(String name) {
		return Collections.emptyList();
	}

	@Override
	public FontDescriptor resolveResource(String name) {
		return new FontDescriptor(name);
	}

}
