package com.solvalio.pdf.layout;

import java.util.StringTokenizer;
import java.util.Vector;

public class TextUtils {

    public static final String DELIMITERS = " ,/;\n><():?&.@*\t";

    private static final char[] OPENING_QUOTES = { '"', '\u201C', '\u2018', '\u201A' };
    private static final char[] CLOSING_QUOTES = { '"', '\u201D', '\u2019', '\u201B' };
    
    private final static String PERIOD = ".";

    public static final String LINE_SEPARATOR = lineSeparator();

    /**
     * Falls back to "\n" if reading the property throws or gives null.
     */
    private static String lineSeparator() {
    	 String lineSep = null;
         try
         {
        	 lineSep = System.getProperty("line.separator");
         }
         catch (Exception e)
         {
             lineSep = "\n";
         }

         if ( lineSep == null ) {
        	 lineSep = "\n";
         }
         
         return lineSep;
    }
    
    /**
     * Split a sequence of words into a vector of individual words, stripping off
     * trailing periods.
     * 
     * Also all opening quotation marks at the beginning and all closing quotation
     * marks at the end of each word are stripped.
     */
    public static Vector<String> splitWords(CharSequence value) {
        Vector<String> words = new Vector<String>();
        // Delimiters are dropped, and runs of delimiters give no empty tokens.
        StringTokenizer st = new StringTokenizer (value.toString(), DELIMITERS, false);
        while (st.hasMoreElements ()) {
            String word = st.nextElement ().toString ();
            while (word.length () > 0 && word.endsWith (PERIOD))
                word = word.substring (0, word.length () - 1);
            // The straight double quote is in both lists, so it is stripped at both ends. Example:
            // “‘ok’” becomes ok. A token made only of quotes is dropped.
            while (word.length () > 0 && containsChar (OPENING_QUOTES, word.charAt (0)))
                word = word.substring (1);
            while (word.length () > 0 && containsChar (CLOSING_QUOTES, word.charAt (word.length () - 1)))
                word = word.substring (0, word.length () - 1);
            if (word.length () >= 1)
                words.add (word);
        }
        
        return words;
    }
    
    /**
     * Splits text into its lines; "\r\n", "\r" and "\n" all end a line, and the line breaks
     * are not kept. An empty last line after a final line break is not added. Null gives null.
     */
    public static Vector<String> splitLines(String text) {
        if (text == null)
            return null;
        Vector<String> lines = new Vector<String>();
        int start = 0;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c == '\r' || c == '\n') {
                lines.add(text.substring(start, i));
                // "\r\n" is consumed as one break. Example: "a\r\nb" gives a and b, while "a\n\nb"
                // gives a, an empty line and b.
                if (c == '\r' && i + 1 < len && text.charAt(i + 1) == '\n')
                    i++;
                start = i + 1;
            }
        }
        // An empty string gives an empty vector.
        if (start < len)
            lines.add(text.substring(start));
        return lines;
    }

    /**
	 * Check if the given char value exists in the given char array.
	 * 
	 * @param chars
	 *            . The given char array that to be checked against the char.
	 * @param ch
	 *            . The given char that to be checked against the char array.
	 * @return Return <code>true</code> if the given char can be found in
	 *         the char array regardless of the appearance position, otherwise
	 *         return <code>false</code>.
	 */
	private static boolean containsChar(char[] chars, char ch) {
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == ch)
				return true;
		}
		return false;
	}

}
