package com.solvalio.pdf.javascript;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Conversions between JavaScript (Rhino) values and the Java values used by forms.
 */
public final class QJSUtil {

	/** Thrown for a script feature the viewer does not support. */
	public static class JSUnsupportedException extends Exception {
		private static final long serialVersionUID = 1L;

		public JSUnsupportedException(String message) {
			super(message);
		}
	}

	private QJSUtil() {
	}

	/** True for null and the JavaScript undefined value. */
	public static boolean isNullOrUndefined(Object o) {
		// NOT_FOUND is what Rhino returns for a missing property, so results of property lookups
		// can be passed straight in.
		return o == null || o instanceof Undefined || o == Scriptable.NOT_FOUND;
	}

	private static Object unwrap(Object o) {
		return o instanceof Wrapper ? ((Wrapper) o).unwrap() : o;
	}

	/**
	 * The elements of a JavaScript array, a Java array or a list; any other non-null value gives a
	 * one-element array, null or undefined gives null.
	 */
	public static Object[] getArray(Object o) {
		// Unwrapping first lets a Java list or array that went through a script be handled as
		// itself.
		o = unwrap(o);
		if (isNullOrUndefined(o))
			return null;
		if (o instanceof NativeArray) {
			NativeArray array = (NativeArray) o;
			long length = array.getLength();
			Object[] result = new Object[(int) length];
			for (int i = 0; i < length; i++) {
				Object v = array.get(i, array);
				// Holes in a sparse array become null.
				result[i] = v == Scriptable.NOT_FOUND ? null : unwrap(v);
			}
			return result;
		}
		if (o instanceof Object[])
			return (Object[]) o;
		if (o instanceof List)
			return ((List<?>) o).toArray();
		// Primitive arrays are boxed element by element, e.g. int[] {1, 2} gives the Integers 1
		// and 2.
		if (o.getClass().isArray()) {
			int n = java.lang.reflect.Array.getLength(o);
			Object[] result = new Object[n];
			for (int i = 0; i < n; i++)
				result[i] = java.lang.reflect.Array.get(o, i);
			return result;
		}
		// A single value counts as a one-element list, so "a" and ["a"] give the same result.
		return new Object[] { o };
	}

	/** The values of getArray(o) as strings (see toString); null gives an empty vector. */
	public static Vector<String> getVector(Object o) {
		Vector<String> result = new Vector<String>();
		Object[] values = getArray(o);
		if (values != null) {
			for (Object v : values)
				result.add(toString(v));
		}
		return result;
	}

	/**
	 * The JavaScript string form of a value: null and undefined give "", whole numbers have no
	 * fraction ("5" rather than "5.0").
	 */
	public static String toString(Object o) {
		o = unwrap(o);
		if (isNullOrUndefined(o))
			return ""; //$NON-NLS-1$
		if (o instanceof String)
			return (String) o;
		if (o instanceof Number) {
			double d = ((Number) o).doubleValue();
			// Whole numbers below 1e15 print without a fraction: 5.0 gives "5" and -0.0 gives "0".
			// 2.5, 1e20 and Infinity go on to the next step.
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
				return Long.toString((long) d);
		}
		// Numbers reach this line only when fractional, infinite or too large. Context.toString
		// gives their JavaScript form, e.g. "Infinity".
		if (o instanceof Scriptable || o instanceof Boolean || o instanceof Number || o instanceof CharSequence)
			return Context.toString(o);
		return o.toString();
	}

	/** The values joined with commas, as JavaScript's Array.toString does. */
	public static String arrayToString(Object[] values) {
		if (values == null)
			return ""; //$NON-NLS-1$
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(',');
			sb.append(toString(values[i]));
		}
		return sb.toString();
	}

	/**
	 * A field value as seen by scripts: text that is a plain number becomes a number, anything
	 * else stays text; null stays null.
	 */
	public static Object parse(String value) {
		if (value == null)
			return null;
		// Surrounding spaces do not stop " 7 " from parsing as 7; text that is not a number is
		// returned untrimmed.
		String t = value.trim();
		// Only plain decimals such as "12", "-1.5", ".5" and "3e4" become numbers. "Infinity",
		// "NaN" and "0x1p3", which Double.valueOf alone would accept, stay text, as does "1,000".
		if (t.isEmpty() || !t.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) //$NON-NLS-1$
			return value;
		try {
			return Double.valueOf(t);
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/**
	 * Arguments of a script method that takes named parameters: either positional (arguments[i]
	 * is the value for paramNames[i]) or a single object literal holding the parameters by name.
	 * Missing, null and undefined values are left out of the map.
	 */
	public static Hashtable<String, Object> getArgumentsMap(Object[] arguments, String[] paramNames) {
		Hashtable<String, Object> map = new Hashtable<String, Object>();
		if (arguments == null || paramNames == null)
			return map;
		// A single array argument is positional, not a parameter object, so f([1, 2]) passes the
		// array as the first parameter.
		if (arguments.length == 1 && arguments[0] instanceof Scriptable && !(arguments[0] instanceof NativeArray)) {
			Scriptable obj = (Scriptable) arguments[0];
			for (String name : paramNames) {
				Object v = ScriptableObject.getProperty(obj, name);
				// Hashtable cannot hold null values, so an absent key is how a missing parameter
				// shows.
				if (!isNullOrUndefined(v))
					map.put(name, v);
			}
			return map;
		}
		// Arguments beyond paramNames are ignored, and with fewer arguments the later names are
		// absent.
		for (int i = 0; i < arguments.length && i < paramNames.length; i++) {
			if (!isNullOrUndefined(arguments[i]))
				map.put(paramNames[i], arguments[i]);
		}
		return map;
	}
}
