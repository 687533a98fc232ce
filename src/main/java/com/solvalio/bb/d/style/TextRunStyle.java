/*
 * Holds the check-box field content of a Word character run as CheckBoxFieldAdapter markers. The
 * constructor seeds the list from a default run, and applyRun then swaps in an adapter built from
 * another run, so repeated calls replace rather than append. The component list belongs to each
 * instance, while the empty attribute map is static and shared, and every other property is a
 * constant.
 */
package com.solvalio.bb.d.style;

import com.solvalio.bb.d.f.shape.border.CheckBoxFieldAdapter;
import com.solvalio.bb.b.formfield.FieldLabel;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.measure.HalfPointMeasure;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.node.InlineNode;
import com.solvalio.bb.text.node.Marker;
import com.solvalio.bb.text.node.TextNode;
import com.solvalio.bb.word.WordDocument2;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import com.solvalio.bb.d.checkbox.CheckBoxFieldProperties;

import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class TextRunStyle implements TextFrame{
	//TODO: tab stops
		/**
		 * Resolved text lines for this style
		 */
		private List<Marker> components = new ArrayList<Marker>();;
		/**
		 * Shared, always empty attribute map
		 */
		private static final Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();

		public TextRunStyle(WordDocument2 doc, CharacterRun defaults){
			CheckBoxFieldProperties cprop = doc.getCheckBoxFieldProperties(defaults);
			// POI reports run font sizes in half-points, so halving gives points: a run of 24
			// half-points yields an adapter with size 12.0f.
			components.add(new CheckBoxFieldAdapter(cprop, defaults.getFontSize()/2f));
		}

		public void applyRun(WordDocument2 doc, CharacterRun run) {
			//replace the first check box component, or add one if there is none
			for(ListIterator<Marker> it = components.listIterator(); it.hasNext();){
				Marker mcomp = it.next();
				if(!(mcomp instanceof CheckBoxFieldAdapter)){
					continue;
				}
				// Setting through the iterator replaces the element in place and keeps the list
				// size, so a fresh instance goes from holding the defaults adapter to holding the
				// run adapter.
				it.set(new CheckBoxFieldAdapter(doc.getCheckBoxFieldProperties(run), run.getFontSize()/2f));
				// Returning here ends the loop, so any later adapter is left alone and nothing is
				// appended.
				return;
			}
			
			CheckBoxFieldProperties cprop = doc.getCheckBoxFieldProperties(run);
			// Reached only when the list holds no adapter, for example after a caller has cleared
			// the list returned by getLines.
			components.add(new CheckBoxFieldAdapter(cprop, run.getFontSize()/2f));
		}
		
		@Override
		public List<Marker> getLines() {
			return components;
		}

		@Override
		public Map<TextAttribute, Object> getProperties() {
			return attributes;
		}

		/**
		 * Font size of this style
		 */
		@Override
		public Measure getFontSize() {
			return new HalfPointMeasure(20);
		}

		@Override
		public boolean isFieldContent() {
			return true;
		}

		@Override
		public void setMarker(TextMarker node) {
			// Nothing to do
		}

		@Override
		public void setLabel(FieldLabel label) {
			// Nothing to do
		}

		@Override
		public void layout() {
			// Nothing to do
		}

		@Override
		public TextMarker getFont() {
			return null;
		}

		@Override
		public InlineNode getRunBorder() {
			return InlineNode.EMPTY_NODE;
		}

		@Override
		public void setColorModel(TextFrame parent) {
			// Nothing to do
		}

		@Override
		public TextNode getBounds() {
			return null;
		}

		@Override
		public boolean isAllCaps() {
			return false;
		}

		@Override
		public boolean isSuperscript() {
			return false;
		}

		@Override
		public boolean isSubscript() {
			return false;
		}

		@Override
		public boolean isStrikeThrough() {
			return false;
		}

		@Override
		public boolean isRightToLeft() {
			return false;
		}

		@Override
		public boolean isSmallCaps() {
			return false;
		}

		@Override
		public int getVerticalOffset() {
			return 0;
		}
}
