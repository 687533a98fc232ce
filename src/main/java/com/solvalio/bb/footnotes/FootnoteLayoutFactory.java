package com.solvalio.bb.footnotes;

import com.solvalio.bb.elements.ElementVisitor;
import com.solvalio.bb.paragraph.OleContext;
import com.solvalio.bb.shape.text.RichText;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.text.layout.TextLayoutSource;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.Footnote;
import com.solvalio.layout2.LayoutContainer;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.office.OfficeException;
import com.solvalio.util.LicenseValidator;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Produces the layout source for a footnote mark: the footnote's id is laid out as rich text in
 * the style's font, shrunk and raised. FootnoteTextLayout finds the id by walking up from the
 * line's page area to the enclosing Footnote container. It then builds a RichText layout source
 * and forwards readNext to it. The done flag and the exhaustion of that delegate together decide
 * isExhausted.
 */
public class FootnoteLayoutFactory  implements ElementVisitor {
	private OleContext style;

	public FootnoteLayoutFactory(OleContext style) {
		this.style = style;
	}
	
	
	@Override
	public TextLayoutSource createLayoutSource() {
		return new FootnoteTextLayout();
	}
	
	private class FootnoteTextLayout implements TextLayoutSource {
		private TextLayoutSource delegate;

		private boolean done = false;
		
		@Override
		public boolean isExhausted() {
			// True once done is set, or once a delegate exists and is exhausted. With no delegate
			// yet and done false, it reports more to come.
			return (!done && (delegate == null || !delegate.isExhausted())) ? false : true;
		}

		@Override
		public List<? extends LayoutItem> readAll(LayoutSettings line) throws LayoutException {
			done = true;
			return null;
		}
		
		private Footnote findFootnoteLayout(LayoutSettings line) {
			LayoutContainer parent = line.getPageArea();
			// Each getPageArea step goes one container outward, and the loop stops at the first
			// Footnote or at null.
			while (parent != null && !(parent instanceof Footnote)) {
				parent = parent.getPageArea();
			}
			if (parent instanceof Footnote)
				return (Footnote)parent;
			else
				LicenseValidator.rethrowIfDev(new RuntimeException("Couldn't find parent FootenoteLayout for FootnoteReference"));
			return null;
		}
		
		
		private TextLayoutSource createDelegate(LayoutSettings line) {
			// The delegate is built only on the first successful call and is reused on later calls
			// and copied by clone.
			if (delegate == null) {
				Footnote reference = findFootnoteLayout(line);
				if (reference == null) {
					return null;
				}
				String text = reference.getId();
				
				try {
					Map<? extends AttributedCharacterIterator.Attribute,?> layoutStyle = style.getProperties(); 
					// The properties are copied into a HashMap so the font can be replaced without
					// touching the map the style returned.
					Map<AttributedCharacterIterator.Attribute,Object> layoutStyle2 = new HashMap<AttributedCharacterIterator.Attribute,Object>(layoutStyle);

					Object o = layoutStyle2.get(TextAttribute.FONT);
					if (o instanceof Font) {
						Font f = (Font) o;
						// shrink to two thirds and raise by a third of the font size
						Font f2 = f.deriveFont(new AffineTransform( 2/3d, 0, 0, 2/3d, 0, -1/3d * f.getSize2D()));
						layoutStyle2.put(TextAttribute.FONT, f2);
					}
					AttributedString as = new AttributedString(text, layoutStyle2);
					
					delegate = new RichText(as).createLayoutSource();
				} catch (OfficeException e) {
					LicenseValidator.rethrowIfDev(new RuntimeException(e));
				}
			}
			return delegate;
		}

		@Override
		public Either<? extends LayoutItem, LayoutElement> readNext(LayoutSettings line) throws OfficeException {
			
			TextLayoutSource layout = createDelegate(line);
			
			if (layout != null)
				return layout.readNext(line);
			// This is reached when no Footnote ancestor was found or building the text failed;
			// done ends the source and an empty Left is returned.
			done = true;
			
			return new Either.Left(null);
		}

		@Override
		public TextLayoutSource clone() {
			FootnoteTextLayout other = new FootnoteTextLayout();
			other.delegate = delegate != null ? delegate.clone() : null;
			other.done  = done;
			return other;
		}
		
	}
	

}
