package com.solvalio.pdf.font;

import com.solvalio.pdf.PDFException;

import java.io.InputStream;
import java.lang.reflect.Method;

class QsfntlyFontRewriter implements FontRewriter {
	private static Class<?> qsfntlyClass = null;
	
	/**
	 * Loads the qsfntly class through reflection, once.
	 * 
	 * @throws PDFException if the qsfntly classes are not in the classpath
	 */
	private static synchronized void loadQsfntly() throws PDFException {
		if (qsfntlyClass == null) {
			try {
				// Resolved by name so the library compiles and loads without qsfntly; the class is
				// looked up once and cached for all instances.
				qsfntlyClass = Class.forName("com.solvalio.sfntly.QSfntly"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new PDFException(
						"ERROR - Requires qsfntly.jar file in class path or build with qsfntly classes."); //$NON-NLS-1$
			}
		}
	}
	
	
	/**
	 * Rewrites a font through qsfntly's rewriteFontWithSingleCmap.
	 * 
	 * @param fs an InputStream to the font file
	 * @param start passed on to qsfntly
	 * @param end passed on to qsfntly
	 * @return the rewritten font file
	 * @throws PDFException if either qsfntly is not in the classpath or an exception
	 * occurs while invoking qsfntly
	 */
	@Override
	public byte[] rewriteFont(InputStream fs, int start, int end) throws PDFException {
		loadQsfntly();
		
		try {
			// Any reflection failure, including an exception thrown inside qsfntly, is wrapped in
			// a PDFException.
			Method rewriteFont = qsfntlyClass
					.getMethod("rewriteFontWithSingleCmap", InputStream.class, Integer.class, Integer.class); //$NON-NLS-1$

			// The int arguments are autoboxed to Integer to match the looked-up signature; the
			// method is static, so the receiver argument is not used.
			return (byte[]) rewriteFont.invoke(qsfntlyClass, fs, start, end);
		} catch (Exception e) {
			throw new PDFException(
					"Exception occurred invoking qsfntly", e); //$NON-NLS-1$
		}
	}
}
