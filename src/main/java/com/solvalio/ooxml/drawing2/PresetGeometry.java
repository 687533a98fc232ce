/*
 * Maps the integer value of a preset geometry name to one of seven ShapeType values, and every
 * other preset becomes ShapeType.Unknown; getSource returns the result fixed at construction.
 */
package com.solvalio.ooxml.drawing2;

import org.openxmlformats.schemas.drawingml.x2006.main.CTPresetGeometry2D;
import com.solvalio.ooxml.drawing.Resource;
import com.solvalio.word.reader.shape.ShapeType;

public class PresetGeometry implements Resource {
	private ShapeType shapeType;
	public PresetGeometry(CTPresetGeometry2D g) {
		// Only the listed integer codes are recognized, so supporting another preset means adding
		// a case here.
		switch (g.getPrst().intValue()) {
		
		case 1: {
			shapeType = ShapeType.Line;
			break;
		}
		
		case 5: {
			shapeType = ShapeType.Rectangle;
			break;
		}
		
		case 26: {
			shapeType = ShapeType.RoundRectangle;
			break;
		}
		
		case 35: {
			shapeType = ShapeType.Ellipse;
			break;
		}
		
		case 92: {
			shapeType = ShapeType.LeftBrace;
			break;
		}

		case 93: {
			shapeType = ShapeType.RightBrace;
			break;
		}
		
		case 96: {
			shapeType = ShapeType.StraightConnector1;
			break;
		}
		
		default: {
			shapeType = ShapeType.Unknown;
		}
		}
	}
	
	@Override
	public ShapeType getSource() {
		return shapeType;
	}

}
