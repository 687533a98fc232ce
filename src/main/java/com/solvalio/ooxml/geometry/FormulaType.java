/*
 * Each constant is one guide formula operator, carrying the name it is written with and how many
 * arguments it reads. apply evaluates just that many FormulaValue arguments against the shape
 * variables, leaves the rest at 0, hands all three to the constant's compute and stores the result
 * in the variables under the guide name, where later guides can read it. Float division by zero
 * gives infinity or NaN rather than an exception.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.ooxml.geometry.PresetShapeGeometry.ShapeVariables;
import com.solvalio.pdf.PDFException;

import java.util.List;

/**
 * The operators of DrawingML shape guide formulas (the fmla attribute of a gd element). Angles
 * are in 60000ths of a degree.
 */
public enum FormulaType implements FormulaEvaluator {
	MULTIPLY_DIVIDE("*/", 3) {
		@Override
		float compute(float x, float y, float z) {
			return x * y / z;
		}
	},
	ADD_SUBTRACT("+-", 3) {
		@Override
		float compute(float x, float y, float z) {
			return x + y - z;
		}
	},
	ADD_DIVIDE("+/", 3) {
		@Override
		float compute(float x, float y, float z) {
			return (x + y) / z;
		}
	},
	/**
	 * Only a strictly positive x picks y; zero or a negative value picks z.
	 */
	IF_ELSE("?:", 3) {
		@Override
		float compute(float x, float y, float z) {
			return x > 0 ? y : z;
		}
	},
	ABS("abs", 1) {
		@Override
		float compute(float x, float y, float z) {
			return Math.abs(x);
		}
	},
	/**
	 * Arguments are x then y, and the result is degrees times 60000: at2 1 1 gives 45 × 60000 =
	 * 2700000.
	 */
	AT2("at2", 2) {
		@Override
		float compute(float x, float y, float z) {
			return (float) Math.toDegrees(Math.atan2(y, x)) * 60000f;
		}
	},
	CAT2("cat2", 3) {
		@Override
		float compute(float x, float y, float z) {
			return (float) (x * Math.cos(Math.atan2(z, y)));
		}
	},
	/**
	 * The angle y is in 60000ths of a degree: cos 100 5400000 is 100 × cos 90°, about 0.
	 */
	COS("cos", 2) {
		@Override
		float compute(float x, float y, float z) {
			return (float) (x * Math.cos(Math.toRadians(y / 60000f)));
		}
	},
	MAX("max", 2) {
		@Override
		float compute(float x, float y, float z) {
			return Math.max(x, y);
		}
	},
	MIN("min", 2) {
		@Override
		float compute(float x, float y, float z) {
			return Math.min(x, y);
		}
	},
	MOD("mod", 3) {
		@Override
		float compute(float x, float y, float z) {
			return (float) Math.sqrt(x * x + y * y + z * z);
		}
	},
	/**
	 * Clamps y into x..z: pin 0 120000 100000 gives 100000. When x exceeds z, a y below x still
	 * returns x.
	 */
	PIN("pin", 3) {
		@Override
		float compute(float x, float y, float z) {
			return y < x ? x : (y > z ? z : y);
		}
	},
	SAT2("sat2", 3) {
		@Override
		float compute(float x, float y, float z) {
			return (float) (x * Math.sin(Math.atan2(z, y)));
		}
	},
	SIN("sin", 2) {
		@Override
		float compute(float x, float y, float z) {
			return (float) (x * Math.sin(Math.toRadians(y / 60000f)));
		}
	},
	/**
	 * A negative argument yields NaN.
	 */
	SQRT("sqrt", 1) {
		@Override
		float compute(float x, float y, float z) {
			return (float) Math.sqrt(x);
		}
	},
	TAN("tan", 2) {
		@Override
		float compute(float x, float y, float z) {
			return (float) (x * Math.tan(Math.toRadians(y / 60000f)));
		}
	},
	VAL("val", 1) {
		@Override
		float compute(float x, float y, float z) {
			return x;
		}
	};

	private final String name;
	/**
	 * The number of leading params that apply reads; params must hold at least this many entries,
	 * or List.get throws.
	 */
	private final int argumentCount;

	FormulaType(String name, int argumentCount) {
		this.name = name;
		this.argumentCount = argumentCount;
	}

	/**
	 * The operator as written in a formula, such as "*\/" or "pin".
	 */
	public String getName() {
		return name;
	}

	abstract float compute(float x, float y, float z);

	/**
	 * Evaluates the arguments against the variables, computes the operator and stores the result
	 * under name.
	 */
	@Override
	public void apply(ShapeVariables variables, List<FormulaValue> params, String name) throws PDFException {
		// Slots beyond argumentCount stay 0, so a one-argument operator never reads later list
		// entries.
		float x = argumentCount > 0 ? params.get(0).evaluate(variables) : 0;
		float y = argumentCount > 1 ? params.get(1).evaluate(variables) : 0;
		float z = argumentCount > 2 ? params.get(2).evaluate(variables) : 0;
		variables.setValue(name, compute(x, y, z));
	}
}
