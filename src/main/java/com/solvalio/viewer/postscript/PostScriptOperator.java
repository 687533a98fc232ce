/*
 * Base of the PostScript calculator operators. Each subclass pops its operands from a shared
 * java.util.Stack in execute and pushes its results back. A static table maps operator names to a
 * single shared instance of each operator, which lookup returns. Procedure runs a sequence of
 * these operators in order. copyOperand is the shared copy rule for operators that duplicate stack
 * entries.
 */
package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Hashtable;
import java.util.Stack;

public abstract class PostScriptOperator {
	/**
	 * The brace tokens are not in OPERATORS, so lookup returns null for them.
	 */
	public final static String OPEN_BRACE = "{"; //$NON-NLS-1$
	public final static String CLOSE_BRACE = "}"; //$NON-NLS-1$

	public final static String ABS = "abs";  //$NON-NLS-1$
	public final static String ADD = "add";  //$NON-NLS-1$
	public final static String ATAN = "atan";  //$NON-NLS-1$
	public final static String COS = "cos";  //$NON-NLS-1$
	public final static String CEILING = "ceiling";  //$NON-NLS-1$
	public final static String CVI = "cvi";  //$NON-NLS-1$
	public final static String CVR = "cvr";  //$NON-NLS-1$
	public final static String DIV = "div";  //$NON-NLS-1$
	public final static String DUP = "dup";  //$NON-NLS-1$
	public final static String EXCH = "exch";  //$NON-NLS-1$
	public final static String EXP = "exp";  //$NON-NLS-1$
	public final static String FLOOR = "floor";  //$NON-NLS-1$
	public final static String IDIV = "idiv";  //$NON-NLS-1$
	public final static String LN = "ln";  //$NON-NLS-1$
	public final static String LOG = "log";  //$NON-NLS-1$
	public final static String MOD = "mod";  //$NON-NLS-1$
	public final static String MUL = "mul";  //$NON-NLS-1$
	public final static String NEG = "neg";  //$NON-NLS-1$
	public final static String ROUND = "round";  //$NON-NLS-1$
	public final static String SIN = "sin";  //$NON-NLS-1$
	public final static String SQRT = "sqrt";  //$NON-NLS-1$
	public final static String SUB = "sub";  //$NON-NLS-1$
	public final static String TRUNCATE = "truncate";  //$NON-NLS-1$
	public final static String INDEX = "index";  //$NON-NLS-1$
	public final static String ROLL = "roll";  //$NON-NLS-1$
	public final static String POP = "pop";  //$NON-NLS-1$
	public final static String COPY = "copy";  //$NON-NLS-1$
	public final static String GREATER_THAN = "gt";  //$NON-NLS-1$
	public final static String GREATER_OR_EQUAL = "ge";  //$NON-NLS-1$
	public final static String LESS_THAN = "lt";  //$NON-NLS-1$
	public final static String LESS_OR_EQUAL = "le";  //$NON-NLS-1$
	public final static String IF = "if";  //$NON-NLS-1$
	public final static String IF_ELSE = "ifelse";  //$NON-NLS-1$
	public final static String EQUAL = "eq";  //$NON-NLS-1$
	public final static String NOT_EQUAL = "ne";  //$NON-NLS-1$
	

	/**
	 * Filled once when the class loads. Every lookup of a name returns the same instance, so
	 * operators in this table must not keep state between executions.
	 */
	private static Hashtable<String, PostScriptOperator> OPERATORS;

	
	static {
		OPERATORS = new Hashtable<String, PostScriptOperator>();

		OPERATORS.put(ABS, new Abs());
		OPERATORS.put(ADD, new Add());
		OPERATORS.put(ATAN, new ArcTangent());
		OPERATORS.put(COS, new Cosine());
		OPERATORS.put(CEILING, new Ceiling());
		OPERATORS.put(CVI, new ToInteger());
		OPERATORS.put(CVR, new ToReal());
		OPERATORS.put(DIV, new Divide());
		OPERATORS.put(DUP, new Duplicate());
		OPERATORS.put(EXCH, new Exchange());
		OPERATORS.put(EXP, new Power());
		OPERATORS.put(FLOOR, new Floor());
		OPERATORS.put(IDIV, new IntegerDivide());
		OPERATORS.put(LN, new NaturalLog());
		OPERATORS.put(LOG, new Log10());
		OPERATORS.put(MOD, new Modulo());
		OPERATORS.put(MUL, new Multiply());
		OPERATORS.put(NEG, new Negate());
		OPERATORS.put(ROUND, new RoundOperator());
		OPERATORS.put(SIN, new Sine());
		OPERATORS.put(SQRT, new SquareRoot());
		OPERATORS.put(SUB, new Subtract());
		OPERATORS.put(TRUNCATE, new ToIntOperator());
		OPERATORS.put(INDEX, new Index());
		OPERATORS.put(ROLL, new Roll());
		OPERATORS.put(POP, new Pop());
		OPERATORS.put(COPY, new Copy());
		OPERATORS.put(GREATER_THAN, new GreaterThan());
		OPERATORS.put(GREATER_OR_EQUAL, new GreaterOrEqual());
		OPERATORS.put(LESS_THAN, new LessThan());
		OPERATORS.put(LESS_OR_EQUAL, new LessOrEqual());
		OPERATORS.put(IF, new IfProc());
		OPERATORS.put(IF_ELSE, new IfElse());
		OPERATORS.put(EQUAL, new Equal());
		OPERATORS.put(NOT_EQUAL, new NotEqual());
	}

	
	/**
	 * Consumes operands from the top of the stack and leaves its results there. Type errors show
	 * up as casts failing on the popped values.
	 */
	public abstract void execute(Stack<Object> stack) throws PDFException;

	/**
	 * Returns null for names not in the table; a null name makes Hashtable.get throw
	 * NullPointerException.
	 */
	public static PostScriptOperator lookup(String operator) {
		return OPERATORS.get(operator);
	}
	
	/**
	 * Accepts only Integer, Double and Boolean and returns a value of the same kind. Any other
	 * operand, including other Number classes, throws PDFException.
	 */
	protected Object copyOperand(Object value) throws PDFException {
		if (value instanceof Integer)
			return ((Integer) value).intValue();
		else if (value instanceof Double)
			return ((Double) value).doubleValue();
		else if (value instanceof Boolean) {
			return ((Boolean)value).booleanValue();
		} else
			throw new PDFException("Unable to duplicate PS operand: " + value); //$NON-NLS-1$
	}
}
