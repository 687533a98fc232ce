/*
 * Renders the number of the footnote being laid out as superscript text styled like its run. On
 * the first readNext, the cursor finds the enclosing Footnote container through the settings'
 * page-area chain. It then builds a RichText layout source from the footnote's id with a scaled
 * and shifted font and caches it. Every later readNext is forwarded to that source. The cursor is
 * exhausted once it is marked finished or the cached source runs out.
 */
package com.solvalio.word.reader.footnote;

import com.solvalio.bb.d.style.CharacterRunNode;
import com.solvalio.bb.elements.ElementVisitor;
import com.solvalio.bb.shape.text.RichText;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.Footnote;
import com.solvalio.layout2.LayoutContainer;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.text.layout.TextLayoutSource;
import com.solvalio.office.OfficeException;
import com.solvalio.util.LicenseValidator;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator.Attribute;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FootnoteReference implements ElementVisitor {
	/**
	 * Supplies the character attributes the number is drawn with.
	 */
	private CharacterRunNode styleSource;
	private int footnoteId;

	public FootnoteReference(CharacterRunNode runSource, int footnoteId) {
		this.styleSource = runSource;
		this.footnoteId = footnoteId;
	}

	@Override
	public TextLayoutSource createLayoutSource() {
		return new FootnoteReferenceCursor();
	}

	/**
	 * Lays out the number of the enclosing footnote as superscript text.
	 */
	private class FootnoteReferenceCursor implements TextLayoutSource {
		private TextLayoutSource noteLayout;
		private boolean finished = false;

		@Override
		public boolean isExhausted() {
			// Before the first readNext no inner source exists, so the cursor reports itself not
			// exhausted.
			if (!finished && (noteLayout == null || !noteLayout.isExhausted())) {
				return false;
			}
			return true;
		}
		
		@Override
		public List<? extends LayoutItem> readAll(LayoutSettings settings)
				throws LayoutException {
			finished = true;
			return null;
		}
		
		private Footnote findFootnoteRef(LayoutSettings settings) {
			LayoutContainer footnoteContainer = settings.getPageArea();
			// Climbs parents until a Footnote is found, so the reference resolves only when laid
			// out inside footnote content.
			while (footnoteContainer != null && !(footnoteContainer instanceof Footnote)) {
				footnoteContainer = footnoteContainer.getPageArea();
			}
			if (footnoteContainer instanceof Footnote) {
				return (Footnote) footnoteContainer;
			} else {
				LicenseValidator.rethrowIfDev(new RuntimeException("Couldn't find parent FootenoteLayout for FootnoteReference"));
			}
			return null;
		}
		
		private TextLayoutSource buildNoteLayout(LayoutSettings settings) {
			// Built once; later calls return the same source, so reading continues where it
			// stopped.
			if (noteLayout == null) {
				Footnote footnote = findFootnoteRef(settings);
				if (footnote == null) {
					return null;
				}
				// The footnote's id is shown as its number.
				String displayNum = footnote.getId();
				
				// The font change below is written into a HashMap copy of these attributes,
				// leaving the map returned by getProperties untouched.
				Map<? extends Attribute, ?> attributes = styleSource.getProperties();

				// scale the font to two thirds and raise it by a third of its size to
				// superscript the text
				Map<Attribute, Object> immutable = new HashMap<Attribute, Object>(attributes);
				
				Object fontNode = immutable.get(TextAttribute.FONT);
				// Without a Font attribute the number keeps the run's attributes and is not
				// raised.
				if (fontNode instanceof Font) {
					Font font = (Font) fontNode;
					// For a 12-point font this scales glyphs to 8 points and moves them 4 units
					// up, since negative y points up in Java 2D.
					AffineTransform at = new AffineTransform(2d/3d, 0d, 0d, 2d/3d, 0d, -1d/3d * font.getSize2D());
					font = font.deriveFont(at);
					immutable.put(TextAttribute.FONT, font);
				}

				AttributedString as = new AttributedString(displayNum, immutable);

				RichText ls = new RichText(as);

				noteLayout = ls.createLayoutSource();
			}
			return noteLayout;
		}

		@Override
		public Either<? extends LayoutItem, LayoutElement> readNext(LayoutSettings settings)
				throws OfficeException {
			TextLayoutSource buildNoteLayout = buildNoteLayout(settings);
			if (buildNoteLayout != null) {
				return buildNoteLayout.readNext(settings);
			} else {
				// With no enclosing footnote the cursor ends after returning an empty result.
				finished = true;
			}
			return new Either.Left(null);
		}

		@Override
		public TextLayoutSource clone() {
			FootnoteReferenceCursor footnoteReferenceCursor = new FootnoteReferenceCursor();
			// The inner source is cloned too, so the copy and the original advance independently.
			footnoteReferenceCursor.noteLayout = noteLayout != null ? noteLayout.clone() : null;
			footnoteReferenceCursor.finished = finished;
			return footnoteReferenceCursor;
		}
	}
}
