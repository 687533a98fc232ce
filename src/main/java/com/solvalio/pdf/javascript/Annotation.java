/*
 * Exposes one viewer annotation to Rhino scripts as a scriptable object, mapping script property
 * reads and writes onto the wrapped annotation. Each jsGet_/jsSet_ pair converts between script
 * values and the annotation's own accessors: arrays of Doubles for points, tagged colour arrays,
 * and type name strings. Colours go through the Color class's array conversions in both
 * directions, so a colour read here can be written back unchanged.
 */
package com.solvalio.pdf.javascript;

import com.solvalio.pdf.annotations.CircleAnnotation;
import com.solvalio.pdf.annotations.CaretAnnotation;
import com.solvalio.pdf.annotations.EditableComment;
import com.solvalio.pdf.annotations.Editable;
import com.solvalio.pdf.annotations.FileAttachmentAnnotation;
import com.solvalio.pdf.annotations.FileComment;
import com.solvalio.pdf.annotations.FreeTextAnnotation;
import com.solvalio.pdf.annotations.PolyLineAnnotation;
import com.solvalio.pdf.annotations.SoundAnnotation;
import com.solvalio.pdf.annotations.SquareAnnotation;
import com.solvalio.pdf.annotations.StampAnnotation;
import com.solvalio.pdf.annotations.TextAnnotation;
import com.solvalio.pdf.annotations.TextMarkupAnnotation;

import javax.swing.text.Highlighter;

import org.mozilla.javascript.ScriptableObject;

public class Annotation extends ScriptableObject {
	/**
	 * The wrapped annotation that every property reads from and writes to; it is set once by the
	 * constructor and never replaced.
	 */
	private com.solvalio.pdf.annotations.Annotation m_Annot;

	public Annotation(com.solvalio.pdf.annotations.Annotation annot){
		m_Annot = annot;
	}

	public void jsConstructor() {
	}

	public String getClassName() {
		return null;
	}

	/**
	 * @return the author
	 */
	public String jsGet_author() {
		// The script's author property is backed by the annotation title, so reading and writing
		// author changes the title.
		return m_Annot.getTitle();
	}

	/**
	 * @param author the author to set
	 */
	public void jsSet_author(String author) {
		m_Annot.setTitle(author);
	}

	/**
	 * @return the page, always 0
	 */
	public Integer jsGet_page() {
		return 0;
	}

	/**
	 * Setting the page has no effect.
	 */
	public void jsSet_page() {
	}

	/**
	 * @return the points
	 */
	public Object[] jsGet_points() {
		if (m_Annot instanceof EditableComment){
			// Returns the start point and then the end point, so a line from (10,20) to (30,40)
			// reads as [[10,20],[30,40]]; annotations that are not EditableComment yield null.
			return new Object[][]{ 
					{ (Double)((EditableComment) m_Annot).getStartX(), 
					  (Double)((EditableComment) m_Annot).getStartY() },
					{ (Double)((EditableComment) m_Annot).getEndX(), 
					  (Double)((EditableComment) m_Annot).getEndY() }
			};
		}
		
		return null;
	}

	/**
	 * @param points the points to set
	 */
	public void jsSet_points(Object points) {
		
		// Writes are ignored unless the value is a two-dimensional array; it needs at least two
		// rows of two entries, and each entry must be a Double or the casts throw
		// ClassCastException.
		if (m_Annot instanceof EditableComment && points instanceof Object[][]){
			((EditableComment) m_Annot).setStartX(
					((Double)((Object[][])points)[0][0]).doubleValue());
			((EditableComment) m_Annot).setStartY(
					((Double)((Object[][])points)[0][1]).doubleValue());
			((EditableComment) m_Annot).setEndX(
					((Double)((Object[][])points)[1][0]).doubleValue());
			((EditableComment) m_Annot).setEndY(
					((Double)((Object[][])points)[1][1]).doubleValue()); 
		}
	}

	/**
	 * @return the strokeColor
	 */
	public Object[] jsGet_strokeColor() {
		// Converted into the tagged array form built by Color, for example ["RGB", 1.0, 0.0, 0.0]
		// for red, or ["T"] when the annotation has no colour.
		return Color.getColorArray(m_Annot.getColor());
	}

	/**
	 * @param strokeColor the strokeColor to set
	 */
	public void jsSet_strokeColor(Object strokeColor) {
		if (strokeColor instanceof Object[]){
			// Values that are not arrays are ignored; a ["T"] array becomes a null colour through
			// getJavaColor.
			m_Annot.setColor(Color.getJavaColor((Object[]) strokeColor));
		}
	}

	/**
	 * @return the type
	 */
	public String jsGet_type() {
		// The first matching instanceof test decides the name, so a subclass has to be tested
		// before any supertype that appears later in this chain.
		if (m_Annot instanceof TextAnnotation) {
			return "Text";
		} else if (m_Annot instanceof FreeTextAnnotation) {
			return "FreeText";
		} else if (m_Annot instanceof EditableComment) {
			return "Line";
		} else if (m_Annot instanceof SquareAnnotation) {
			return "Square";
		} else if (m_Annot instanceof CircleAnnotation) {
			return "Circle";
		} else if (m_Annot instanceof FileComment) {
			return "Polygon";
		} else if (m_Annot instanceof PolyLineAnnotation) {
			return "PolyLine";
		} else if (m_Annot instanceof TextMarkupAnnotation
				&& "Highlight".equals(((TextMarkupAnnotation) m_Annot).getPdfSubtype())) {
			return "Highlight";
		} else if (m_Annot instanceof TextMarkupAnnotation) {
			// Text markup subtypes other than the four named fall through to the final return and
			// give null, as do annotation types matched by no test.
			if (((TextMarkupAnnotation) m_Annot).getPdfSubtype().equals("Underline")){
				return "Underline";
			} else if (((TextMarkupAnnotation) m_Annot).getPdfSubtype().equals("Squiggly")){
				return "Squiggly";
			} else if (((TextMarkupAnnotation) m_Annot).getPdfSubtype().equals("StrikeOut")){
				return "StrikeOut";
			}
		} else if (m_Annot instanceof StampAnnotation) {
			return "Stamp";
		} else if (m_Annot instanceof CaretAnnotation) {
			return "Caret";
		} else if (m_Annot instanceof Editable) {
			return "Ink";
		} else if (m_Annot instanceof FileAttachmentAnnotation){
			return "FileAttachment";
		}else if (m_Annot instanceof SoundAnnotation){
			return "Sound";
		}
		
		return null;
	}

	/**
	 * @return the width
	 */
	public double jsGet_width() {
		return m_Annot.getOpacity();
	}

	/**
	 * @param width the width to set
	 */
	public void jsSet_width(double width) {
		m_Annot.setOpacity(width);
	}
}
