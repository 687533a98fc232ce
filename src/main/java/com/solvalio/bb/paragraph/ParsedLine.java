/*
 * Holds one parsed line of a paragraph: its content runs, the paragraph style, and an optional
 * pilcrow run that ends it. isContinuous and isBreak read the pilcrow's fixed and wrapping flags,
 * and both give false when there is no pilcrow. isFirst and isLast add the requirement that at
 * least one run reports content. getLayout builds a new FontContext over this line on every call.
 */
package com.solvalio.bb.paragraph;

import com.solvalio.ib.layout.FontContext;
import com.solvalio.ib.layout4.ParagraphLayout;
import com.solvalio.bb.shape.text.run.PilcrowRun;
import com.solvalio.bb.b.e.paragraph.LayerList;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.text.TextRunSource;
import com.solvalio.bb.text.TextSection;

import java.util.ArrayList;
import java.util.List;

public class ParsedLine implements TextSection {
	
	/**
	 * Stays null with the two-argument constructor, which makes isContinuous, isBreak, isFirst and
	 * isLast all false.
	 */
	PilcrowRun paragraph = null;
	List<ParagraphContent> runs;
	ParagraphStyle context;

	/**
	 * Filled only by addLeading, which appends each call's items in order and keeps duplicates.
	 */
	private List<NamedMarker> leadingItems = new ArrayList<NamedMarker>();

	private List<NamedMarker> trailingItems = new ArrayList<NamedMarker>();

	
	public ParsedLine(List<ParagraphContent> runs, PilcrowRun paragraph, ParagraphStyle context) {
		this(runs, context);
		this.paragraph = paragraph;
	}
	
	
	public ParsedLine( List<ParagraphContent> runs, ParagraphStyle context) {

		this.runs = runs;
		this.context = context;
	}

	@Override
	public List<? extends TextRunSource> getParagraphs() {
		return runs;
	}

	@Override
	public boolean isContinuous() {
		if ( paragraph == null )
			return false;
		
		return paragraph.isFixed();
	}

	public LayerList getDocumentStyle() {
		return context.getFont();
	}

	@Override
	public ParagraphStyle getParagraphStyle() {
		return context;
	}

	@Override
	public FontContext getLayout( ParagraphLayout par ) {
		return new FontContext( this, par );
	}

	public void addLeading(List<NamedMarker> leading) {
		leadingItems.addAll( leading );
	}

	public void addTrailing(List<NamedMarker> trailing) {
		trailingItems.addAll(trailing);
	}

	@Override
	public boolean isFirst() {
		if (isContinuous() && !allRunsHidden() )
			return true;
		
		return false;
	}
	
	@Override
	public boolean isBreak() {
		if ( paragraph == null)
			return false;
		
		return paragraph.isWrapping();
	}
	
	@Override
	public boolean isLast() {
		if ( isBreak() &&! allRunsHidden())
			return true;
		
		return false;
	}
	
	/**
	 * Returns true as soon as any run reports content, and false when no run does or the list is
	 * empty; isFirst and isLast therefore need at least one run with content.
	 */
	private boolean allRunsHidden() {
		boolean foundRun = false;
		for ( ParagraphContent i : runs ) {									
			foundRun = i.hasContent();
			if ( foundRun )
				return true;
		}
		
		return foundRun;
	}


	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder();
		// Concatenates each run's toString in list order with no separator, so an empty line gives
		// an empty string.
		for ( ParagraphContent i : runs ) {
			buff.append( i.toString() );
		}

		return buff.toString();
	}
}
