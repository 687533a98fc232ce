/*
 * Adapts a docx4j CTTextParagraphProperties to the renderer's ParagraphStyle, reading each
 * attribute on demand from the wrapped object without caching. Absent attributes come back as
 * null, except the level, which defaults to 1, and the bullet charset, which defaults to 0.
 * Lengths in English Metric Units are turned into points, and wrapped values become the package's
 * own model types.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.FillSpec;
import com.solvalio.drawing.model.ValueLookup;
import com.solvalio.bb.text.Alignment;
import org.docx4j.dml.CTColor;
import org.docx4j.dml.CTTextAutonumberBullet;
import org.docx4j.dml.CTTextBulletSizePoint;
import org.docx4j.dml.CTTextCharBullet;
import org.docx4j.dml.CTTextCharacterProperties;
import org.docx4j.dml.TextFont;
import org.docx4j.dml.CTTextParagraphProperties;
import org.docx4j.dml.CTTextSpacing;
import org.docx4j.dml.CTTextSpacingPercent;
import org.docx4j.dml.CTTextSpacingPoint;
import org.docx4j.dml.STTextAlignType;
import com.solvalio.presentation.render.model.ParagraphStyle;
import com.solvalio.presentation.render.model.RunProperties;
import com.solvalio.presentation.render.model.SpacingValue;

/**
 * Models formatting of the content of a paragraph in a <code>TextBody</code>.
 */
public class ParagraphStyleImpl implements ParagraphStyle {
	private CTTextParagraphProperties paragraphProps;
	
	public ParagraphStyleImpl(CTTextParagraphProperties props){
		this.paragraphProps = props;
	}

	
	@Override
	public Alignment getAlignment() {
		STTextAlignType algn = paragraphProps.getAlgn();
		if (algn == null){
			return null;
		}
		
		// JUST and DIST both map to BOTH; any enum value not listed falls back to LEFT.
		switch (algn){
		case JUST:
		case DIST:
			return Alignment.BOTH;
		case CTR:
			return Alignment.CENTER;
		case L:
			return Alignment.LEFT;
		case R:
			return Alignment.RIGHT;
		default:
			return Alignment.LEFT;
		}
	}
	
	@Override
	public RunProperties getRunProperties() {
		// A paragraph without defRPr yields null rather than an empty RunProperties.
		CTTextCharacterProperties props = paragraphProps.getDefRPr();
		if (props == null){
			return null;
		}
		
		return new TextRunProperties(props);
	}
	
	@Override
	public int getLevel() {
		// For example, lvl 0 becomes level 1 and lvl 2 becomes 3; an absent lvl is treated like
		// lvl 0.
		Integer level = paragraphProps.getLvl();
		if (level == null){
			/*
			 * Default is the first level.
			 */
			return 1;
		} else {
			/*
			 * We are using 1-based indexing whereas the
			 * CTTextParagraphProperties uses 0-based indexing.
			 */
			return level+1;
		}
	}
	
	/**
	 * If my paragraph style has a bullet, return the lookup to obtain the description of the bullet itself. 
	 * Return null if my paragraph style has no bullet.
	 * @return
	 */
	@Override
	public ValueLookup getBulletLookup(){
		// The checks run in a fixed order, so buNone wins over buAutoNum, which wins over buChar;
		// null means the paragraph says nothing about bullets, unlike NoBullet, which states there
		// is none.
		if (paragraphProps.getBuNone() != null){
			return new NoBullet();
		}
		
		CTTextAutonumberBullet bullet = paragraphProps.getBuAutoNum();
		if (bullet != null){
			/*
			 * Convert into my own implementation of this feature.
			 */
			return new AutonumberBullet(bullet);
		}
		
		CTTextCharBullet kind = paragraphProps.getBuChar();
		if (kind != null){
			/*
			 * Convert into my own implementation of this feature.
			 */
			return new BulletChar(kind);
		}
		
		return null;
	}
	

	@Override
	public FillSpec getBulletColor() {
		CTColor clr = paragraphProps.getBuClr();
		if (clr != null){
			return new DrawingColor(clr);
		}
		
		return null;
	}
	
	@Override
	public String getBulletFont() {
		TextFont font = paragraphProps.getBuFont();
		if (font != null){
			return font.getTypeface();
		}
		return null;
	}
	
	@Override
	public int getBulletCharset() {
		// 0 stands for both an absent buFont and an explicit charset of 0.
		TextFont font = paragraphProps.getBuFont();
		if (font != null){
			return font.getCharset();
		}
		return 0;
	}

	@Override
	public Integer getBulletSize() {
		// Returns the buSzPts value as given, without unit conversion.
		CTTextBulletSizePoint size = paragraphProps.getBuSzPts();
		if (size != null){
			return size.getVal();
		}
		return null;
	}
	
	@Override
	public Float getMarginLeft() {
		Integer margin = paragraphProps.getMarL();
		if (margin != null){
			// Divides EMU by 12700 to give points, so marL 457200 gives 36.0.
			return new Float(margin/12700F);
		}
		return null;
	}
	
	@Override
	public Float getMarginRight(){
		Integer margin = paragraphProps.getMarR();
		if (margin != null){
			return new Float(margin/12700F);
		}
		return null;
	}
	
	@Override
	public Float getIndent() {
		Integer margin = paragraphProps.getIndent();
		if (margin != null){
			return new Float(margin/12700F);
		}
		return null;
	}
	
	@Override
	public SpacingValue getSpaceBefore() {
		CTTextSpacing space = paragraphProps.getSpcBef();
		if (space != null){
			// spcPts takes priority over spcPct; the point value is in hundredths, so 1200 gives
			// 12.0 points.
			CTTextSpacingPoint pts = space.getSpcPts();
			if (pts != null){
				return new FloatValue(pts.getVal()/100F);
			} 
			
			CTTextSpacingPercent pct = space.getSpcPct();
			if (pct != null){
				// A percentage is passed on to ShapeFontSize as the decimal string of its raw
				// value, without scaling.
				return new ShapeFontSize(String.valueOf(pct.getVal()));
			}
		}
		
		return null;
	}
	
	@Override
	public SpacingValue getSpaceAfter() {
		CTTextSpacing space = paragraphProps.getSpcAft();
		if (space != null){
			// Same rules as getSpaceBefore, applied to spcAft.
			CTTextSpacingPoint pts = space.getSpcPts();
			if (pts != null){
				return new FloatValue(pts.getVal()/100F);
		    } 
			
			CTTextSpacingPercent pct = space.getSpcPct();
			if (pct != null){
				return new ShapeFontSize(String.valueOf(pct.getVal()));
			}
		}
		
		return null;
	}
	
	
	@Override
	public Boolean isRtl() {
		// Returned as a Boolean object, so an absent attribute can come through as null rather
		// than false.
		return paragraphProps.isRtl();
	}
}
