/*
 * Exposes a ParagraphStyle through the ParagraphProperties2 interface by forwarding each getter to
 * a source getter, several of them under different names. For example, getSpaceBefore returns the
 * source's left margin and getLineSpacing its right margin. Bullet settings are packaged as an
 * anonymous TextProperties, created anew on every getParaProps call.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.FillSpec;
import com.solvalio.drawing.model.LabeledCount;
import com.solvalio.drawing.model.ParagraphProperties2;
import com.solvalio.drawing.model.TextProperties;
import com.solvalio.drawing.model.ValueLookup;
import com.solvalio.bb.text.Alignment;
import com.solvalio.presentation.render.model.BulletStyle;
import com.solvalio.presentation.render.model.ParagraphStyle;
import com.solvalio.presentation.render.model.SpacingValue;
import com.solvalio.sheet.FontStyle.UnderlineType;

public class TextFormat implements ParagraphProperties2 {

	private ParagraphStyle source;
	
	public TextFormat(ParagraphStyle source) {
		this.source = source;
	}

	@Override
	public SpacingValue getBorderLeft() {
		return source.getSpaceBefore();
	}

	@Override
	public Alignment getFormat() {
		return source.getAlignment();
	}

	@Override
	public TextProperties getCharProps() {
		return source.getRunProperties();
	}

	@Override
	public ValueLookup getLookup() {
		return source.getBulletLookup();
	}

	@Override
	public int getIndent() {
		return source.getLevel();
	}

	@Override
	public TextProperties getParaProps() {
		// The returned object reads the source on each call rather than copying it. Bold, italic,
		// underline and decoration are left null.
		return new TextProperties() {
			
			@Override
			public LabeledCount getLabeled() {
				// The label carries the bullet font and the count carries the bullet charset.
				return new LabeledCount() {
					
					@Override
					public String getLabel() {
						return source.getBulletFont();
					}
					
					@Override
					public int getCount() {
						return source.getBulletCharset();
					}
				};
			}
			
			@Override
			public Integer getIndex() {
				return source.getBulletSize();
			}
			
			@Override
			public Boolean isBold() {
				return null;
			}
			
			@Override
			public Boolean isItalic() {
				return null;
			}
			
			@Override
			public FillSpec getFontFace() {
				return source.getBulletColor();
			}
			
			@Override
			public UnderlineType getFontSpec() {
				return null;
			}
			
			@Override
			public BulletStyle getDecoration() {
				return null;
			}
		};
	}

	@Override
	public Float getSpaceAfter() {
		return source.getIndent();
	}

	@Override
	public Boolean isKeepTogether() {
		return source.isRtl();
	}

	@Override
	public SpacingValue getBorderRight() {
		return source.getSpaceAfter();
	}

	@Override
	public Float getSpaceBefore() {
		return source.getMarginLeft();
	}

	@Override
	public Float getLineSpacing() {
		return source.getMarginRight();
	}

}
