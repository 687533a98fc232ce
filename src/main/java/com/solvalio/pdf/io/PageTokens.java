package com.solvalio.pdf.io;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Defines constants for page tokens such as $pagelabel, $page and others, and expands
 * these tokens in text.
 *
 */
public class PageTokens {
	
	/**
	 * These shared DateFormat instances take the default locale when the class loads, and every
	 * expansion reuses them.
	 */
	public static final DateFormat SHORT_DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT);
	public static final DateFormat LONG_DATE_FORMAT = DateFormat.getDateInstance(DateFormat.LONG);
	public static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance();
	public static final DecimalFormat TWO_DIGIT_FORMAT = new DecimalFormat("00");
	

	/**
	 * Prints the page label passed in the options hashtable.
	 */
	public static final String PAGE_LABEL_TOKEN = "$pagelabel";
	
	/**
	 * Prints the bookmark passed in the options hashtable.
	 */
	public static final String BOOKMARK_TOKEN = "$bookmark";

	/**
	 * Prints the page number. 
	 */
	public static final String PAGE_TOKEN = "$page";

	/**
	 * Prints the total number of pages in the document
	 */
	public static final String TOTAL_PAGES_TOKEN = "$totalpages";

	/**
	 * Prints the name of the file
	 */
	public static final String FILENAME_TOKEN = "$filename";

	/**
	 * Prints the path of the file
	 */
	public static final String FILEPATH_TOKEN = "$filepath";

	/**
	 * Prints the date in the long date format. The form $date&lt;&lt;pattern&gt;&gt;
	 * prints the date formatted with the given SimpleDateFormat pattern.
	 */
	public static final String DATE_TOKEN = "$date";

	/**
	 * Prints the date in the short date format.
	 */
	public static final String SHORT_DATE_TOKEN = "$shortdate";

	/**
	 * Prints the time using the default time format of the default locale
	 */
	public static final String TIME_TOKEN = "$time";

	/**
	 * Prints the day of the current date, as a two-digit number
	 */
	public static final String DAY_TOKEN = "$day";

	/**
	 * Prints the month of the current date, as a two-digit number
	 */
	public static final String MONTH_TOKEN = "$month";

	/**
	 * Prints the year of the current date
	 */
	public static final String YEAR_TOKEN = "$year";

	/**
	 * Prints the year of the current date, as a two-digit number
	 */
	public static final String SHORT_YEAR_TOKEN = "$shortyear";

	/**
	 * Prints the seconds of the current time
	 */
	public static final String SECOND_TOKEN = "$second";

	/**
	 * Prints the minutes of the current time
	 */
	public static final String MINUTE_TOKEN = "$minute";

	/**
	 * Prints the hours of the current time (12-hour time format)
	 */
	public static final String HOUR_TOKEN = "$hour";

	/**
	 * Prints the AM/PM marker for the current time
	 */
	public static final String AMPM_TOKEN = "$ampm";

	/**
	 * Prints the military hour (24-hour time format) of the current time
	 */
	public static final String LONG_HOUR_TOKEN = "$longhour";

	/**
	 * Prints the value passed under the {@link #AUTHOR_KEY} key.
	 */
	public static final String AUTHOR_TOKEN = "$author";

	/**
	 * Matches $env(NAME) where NAME is word characters only, so a match always has its closing
	 * parenthesis.
	 */
	private static final Pattern ENV_PATTERN = Pattern.compile("\\$env\\(\\w+\\)");
	
	/**
	 * Prints the counter value passed in the options hashtable under this
	 * same key.
	 */
	public static final String COUNTER_TOKEN = "$counter";

	
	/**
	 * The key for a value that should be passed in a header/footer options
	 * hashtable when using expandTokens() to define the page token values.
	 * The value should be a GregorianCalendar object holding the date and
	 * time to print.
	 */
	public static final String CALENDAR_KEY = "Calendar";


	/**
	 * The key for a value that should be passed in a header/footer options
	 * hashtable when using expandTokens() to define the page token values
	 * for {@link #FILENAME_TOKEN $filename}. 
	 */
	public static final String FILENAME_KEY = "Filename";
	

	/**
	 * The key for a value that should be passed in a header/footer options
	 * hashtable when using expandTokens() to define the page token values
	 * for {@link #FILEPATH_TOKEN $filepath}. 
	 */
	public static final String FILEPATH_KEY = "Filepath";
	

	/**
	 * The key for a value that should be passed in a header/footer options
	 * hashtable when using expandTokens() to define the page token values
	 * for {@link #TOTAL_PAGES_TOKEN $totalpages}. 
	 */
	public static final String PAGE_COUNT_KEY = "PageCount";
	

	/**
	 * The key for a value that should be passed in a header/footer options
	 * hashtable when using expandTokens() to define the page token values
	 * for {@link #PAGE_TOKEN $page}. 
	 */
	public static final String PAGE_NUMBER_KEY = "PageNumber";
	
	
	/**
	 * The key for a value that should be passed in a header/footer options
	 * hashtable when using expandTokens() to modify the page number and
	 * total pages token values to accurately reflect the selected range
	 * of pages to process.
	 */
	public static final String START_PAGE_KEY = "StartPage";


	/**
	 * The key for a value that should be passed in a header/footer options
	 * hashtable when using expandTokens() to modify the page number and
	 * total pages token values to accurately reflect the selected range
	 * of pages to process.
	 */
	public static final String PAGE_RANGE_OPTION_KEY = "PageRangeOption";


	/**
	 * The key for a value that should be passed in a header/footer options
	 * hashtable when using expandTokens() to modify the bates token values
	 * to reflect the number of pages that have already been processed.
	 */
	public static final String CURRENT_PAGE_COUNT_KEY = "CurrentPageCount";
	
	/**
	 * The key for the current document count. It is not read by expandTokens().
	 */
	public static final String CURRENT_DOC_COUNT_KEY = "CurrentDocCount";
	

	/**
	 * The key for a value that should be passed in a header/footer options
	 * hashtable when using expandTokens() to define the page token values
	 * for {@link #AUTHOR_TOKEN $author}. 
	 */
	public static final String AUTHOR_KEY = "Author";
	
	/**
	 * Replaces the page, file, bates, date, time and environment tokens in the input
	 * with the values from the options hashtable. Without options, the input is
	 * returned unexpanded.
	 */
	public static String expandTokens(String a_strInput, Hashtable<String, Object> a_hshOptions) {
		// The input is normalised first, so the unexpanded return below gives back the same value
		// as the expanded path would start from.
		String strResult = StringUtil.asString((Object)a_strInput);
		
		// Without options nothing is expanded, not even the date, time or $env tokens, because the
		// calendar comes from the options.
		if (a_hshOptions != null) {
			String strPage = strResult;
			// $pagelabel must be replaced before $page, because "$page" is a prefix of
			// "$pagelabel" and would otherwise consume its start.
			strPage = replaceToken(strPage, PAGE_LABEL_TOKEN, StringUtil.valueOf(a_hshOptions.get(PAGE_LABEL_TOKEN)));
			strPage = replaceToken(strPage, BOOKMARK_TOKEN, StringUtil.valueOf(a_hshOptions.get(BOOKMARK_TOKEN)));
			// Both counts are kept as text so the plain $page and $totalpages replacements below
			// print exactly what was passed in.
			String strPageCount = StringUtil.valueOf(a_hshOptions.get(PageTokens.PAGE_NUMBER_KEY));
			String strLabelCount = StringUtil.valueOf(a_hshOptions.get(PageTokens.PAGE_COUNT_KEY));

			// Handles the form $page<<shift,evenodd>>; the offset 7 used below is the length of
			// "$page<<".
			if (strPage.contains("$page<<")) {
				// The search resumes at the same location because the replacement number now sits
				// there and cannot start a new "$page<<".
				for (int nPageLoc = strPage.indexOf("$page<<", 0); nPageLoc >= 0; nPageLoc = strPage.indexOf("$page<<", nPageLoc)) {
					int nEndLoc = strPage.indexOf(">>", nPageLoc);
					// An unclosed token stops all shifted page expansion; it is then left for the
					// plain $page replacement below.
					if (nEndLoc <= nPageLoc) {
						break;
					}
					StringTokenizer sttTok = new StringTokenizer(strPage.substring(nPageLoc + 7, nEndLoc), ",", false);
					// Exactly two comma-separated values are required; anything else stops the
					// loop.
					if (sttTok.countTokens() != 2) {
						break;
					}
					
					int nShift = StringUtil.toInt((Object)sttTok.nextToken());
					boolean bShiftEven = StringUtil.toBoolean(sttTok.nextToken(), false);
					
					// For example, PageNumber 5, StartPage 1 and shift 1 give 5 - 1 + 1 = 5; with
					// "PageEven" and evenodd true they give (5 - 1) / 2 + 1 = 3.
					strPage = replaceToken(strPage, strPage.substring(nPageLoc, nEndLoc + 2), Integer.toString(computePageNumber(StringUtil.toInt((Object)strPageCount), nShift, StringUtil.toIntOrDefault(a_hshOptions.get(PageTokens.START_PAGE_KEY), 1), bShiftEven, StringUtil.valueOf(a_hshOptions.get(PageTokens.PAGE_RANGE_OPTION_KEY)))));
					// Only when the first "$" after the page number is $totalpages does it get the
					// same shift; with no "$" left both indexes are -1 and nothing is replaced.
					if (strPage.indexOf("$", nPageLoc) == strPage.indexOf("$totalpages", nPageLoc)) {// $totalpages is the next remaining token, replace it with the corresponding count
						strPage = replaceTokenFrom(strPage, nPageLoc, TOTAL_PAGES_TOKEN, Integer.toString(computePageNumber(StringUtil.toInt((Object)strLabelCount), nShift, StringUtil.toIntOrDefault(a_hshOptions.get(PageTokens.START_PAGE_KEY), 1), bShiftEven, StringUtil.valueOf(a_hshOptions.get(PageTokens.PAGE_RANGE_OPTION_KEY)))));
					}
				}
			}
								
			// The plain tokens are replaced only after every shifted form, which also starts with
			// "$page".
			strPage = replaceToken(strPage, PAGE_TOKEN, strPageCount);
			strPage = replaceToken(strPage, TOTAL_PAGES_TOKEN, strLabelCount);
			strPage = replaceToken(strPage, FILENAME_TOKEN, StringUtil.valueOf(a_hshOptions.get(PageTokens.FILENAME_KEY)));
			strPage = replaceToken(strPage, FILEPATH_TOKEN, StringUtil.valueOf(a_hshOptions.get(PageTokens.FILEPATH_KEY)));
			strPage = replaceToken(strPage, AUTHOR_TOKEN, StringUtil.valueOf(a_hshOptions.get(PageTokens.AUTHOR_KEY)));
			strPage = replaceToken(strPage, COUNTER_TOKEN, StringUtil.valueOf(a_hshOptions.get(PageTokens.COUNTER_TOKEN)));
			// Bates tokens are expanded before the date tokens and use CurrentPageCount as their
			// offset.
			strPage = expandBatesTokens(strPage, a_hshOptions);
			
			
			// if a date token exists, replace it with a formatted date
			GregorianCalendar calendar = (GregorianCalendar) a_hshOptions.get(PageTokens.CALENDAR_KEY);
			
			// $date<<pattern>> is handled before plain $date because "$date" is its prefix; the
			// offset 7 is the length of "$date<<".
			int nDatePos = strPage.indexOf(PageTokens.DATE_TOKEN + "<<", 0);
			while (nDatePos >= 0) {
				int nEndBracket = strPage.indexOf(">>", nDatePos);
				// An unclosed pattern ends the loop, and the plain $date replacement below then
				// replaces only the "$date" part.
				if (nEndBracket <= nDatePos) {
					break;
				}
				
				String strSubformat = strPage.substring(nDatePos + 7, nEndBracket);
				try {
					// A CALENDAR_KEY value is expected whenever options are given, because the
					// lines after this loop call it without a check.
					strPage = replaceToken(strPage, strPage.substring(nDatePos, nEndBracket + 2), new SimpleDateFormat(strSubformat).format(calendar.getTime()));
					nDatePos = strPage.indexOf(PageTokens.DATE_TOKEN + "<<", nDatePos);
				} catch (Throwable th) {
					//Invalid date format, probably missing something. Skip to next $date token.
					nDatePos = strPage.indexOf(PageTokens.DATE_TOKEN + "<<", nDatePos + (DATE_TOKEN + "<<").length());
				}
			}
			
			strPage = replaceToken(strPage, DATE_TOKEN, LONG_DATE_FORMAT.format(calendar.getTime()));
			strPage = replaceToken(strPage, SHORT_DATE_TOKEN, SHORT_DATE_FORMAT.format(calendar.getTime()));
			strPage = replaceToken(strPage, TIME_TOKEN, TIME_FORMAT.format(calendar.getTime()));
			strPage = replaceToken(strPage, DAY_TOKEN, TWO_DIGIT_FORMAT.format(calendar.get(Calendar.DAY_OF_MONTH)));
			// Calendar.MONTH counts from 0, so January prints as 01.
			strPage = replaceToken(strPage, MONTH_TOKEN, TWO_DIGIT_FORMAT.format(calendar.get(Calendar.MONTH) + 1));
			strPage = replaceToken(strPage, YEAR_TOKEN, Integer.toString(calendar.get(Calendar.YEAR)));
			// For example, 2007 % 100 = 7 prints as 07.
			strPage = replaceToken(strPage, SHORT_YEAR_TOKEN, TWO_DIGIT_FORMAT.format(calendar.get(Calendar.YEAR) % 100));
			strPage = replaceToken(strPage, SECOND_TOKEN, TWO_DIGIT_FORMAT.format(calendar.get(Calendar.SECOND)));
			strPage = replaceToken(strPage, MINUTE_TOKEN, TWO_DIGIT_FORMAT.format(calendar.get(Calendar.MINUTE)));
			// Calendar.HOUR runs from 0 to 11. Midnight and noon both read 0 and are printed as
			// 12.
			int nHour = calendar.get(Calendar.HOUR);
			strPage = replaceToken(strPage, HOUR_TOKEN, Integer.toString(nHour == 0 ? 12 : nHour));
			strPage = replaceToken(strPage, LONG_HOUR_TOKEN, Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
			strResult = replaceToken(strPage, AMPM_TOKEN, (calendar.get(Calendar.AM_PM) == 0 ? "AM" : "PM"));

			// Environment tokens are expanded last, so a variable's value is not scanned for other
			// tokens.
			Matcher envMatcher = ENV_PATTERN.matcher(strResult);
			if	(	envMatcher.find()	) {
				StringBuffer strBuf = new StringBuffer();
				int nNextAppendStart = 0;
				do	{
					int nStartPos = envMatcher.start() + "$env(".length(); //$NON-NLS-1$
					int nEndPos = strResult.indexOf(")", envMatcher.start() + "$env(".length()); //$NON-NLS-1$ //$NON-NLS-2$
					strBuf.append(strResult.substring(nNextAppendStart, envMatcher.start()));
					// An unset variable gives null, which StringBuffer appends as the text "null".
					strBuf.append(System.getenv(strResult.substring(nStartPos, nEndPos)));
					nNextAppendStart = envMatcher.end();
				} while	(	envMatcher.find()	);
				strBuf.append(strResult.substring(nNextAppendStart));
				strResult = strBuf.toString();
			}
			return strResult;
		}
		return strResult;
	}
	
	
	/**
	 * Replaces every occurrence of the token, case-sensitive.
	 */
	private static String replaceToken(String a_strInput, String a_strToken, String a_strReplacement) {
		return replaceTokenFrom(a_strInput, -1, a_strToken, a_strReplacement);
	}
	
	/**
	 * Replaces every occurrence of the token when the start location is -1, otherwise
	 * only the first occurrence at or after the start location.
	 */
	private static String replaceTokenFrom(String a_strInput, int a_nStartLoc, String a_strToken, String a_strReplacement) {
		if	(	a_strReplacement == null ) {
			a_strReplacement = ""; //$NON-NLS-1$
		}
		
		// A start location of -1 searches from the beginning, as indexOf treats negative indexes
		// as 0.
		int nToken = a_strInput.indexOf(a_strToken, a_nStartLoc);
		while	(	nToken != -1	) {
			if	(	nToken == 0	) {
				a_strInput = a_strReplacement + a_strInput.substring(a_strToken.length());
			} else {
				a_strInput = a_strInput.substring(0, nToken) + a_strReplacement + a_strInput.substring(nToken + a_strToken.length());
			}
			
			// In replace-all mode the whole string is searched again after each replacement.
			nToken = a_nStartLoc == -1 ? a_strInput.indexOf(a_strToken) : -1;
		}
		return a_strInput;
	}
	
	
	/**
	 * Returns the page number minus the start page, halved for even-only or odd-only ranges when
	 * asked, plus the shift. For example, 9, shift 0, start 1 with "PageOdd" gives (9 - 1) / 2 =
	 * 4.
	 */
	private static int computePageNumber(int a_nRealPageCount, int a_nCounterShift, int a_nStartPage, boolean a_bEvenOddAsPage, String a_strPageRangeOption) {
		int nDesignerPageCount = a_nRealPageCount - a_nStartPage;

		if	(	a_bEvenOddAsPage && a_strPageRangeOption != null && (a_strPageRangeOption.equals("PageEven") || a_strPageRangeOption.equals("PageOdd"))	) {
			nDesignerPageCount /= 2;
		} 
		
		return nDesignerPageCount + a_nCounterShift;
	}
	
	
	/**
	 * Expands $bates<<length,start,"prefix","suffix">> to prefix + (start + CurrentPageCount)
	 * padded to length digits + suffix. For example, $bates<<6,100,"AB","">> with a count of 4
	 * gives AB000104.
	 */
	private static String expandBatesTokens(String a_strText, Hashtable<String, Object> a_hshOptions) {
		// Any failure ends expansion and returns the text with the tokens replaced so far.
		try	{
			int nCurrentPageCount = StringUtil.toInt(a_hshOptions.get(PageTokens.CURRENT_PAGE_COUNT_KEY));

			int nBatesLoc = a_strText.indexOf("$bates<<", 0); //$NON-NLS-1$
			
	        while	(	nBatesLoc >= 0	) {
	        	int nBatesEndLoc = a_strText.indexOf(">>", nBatesLoc); //$NON-NLS-1$
	        	if	(	nBatesEndLoc <= nBatesLoc	) {
	        		return a_strText;
	        	}
	        	
	        	String strSubtoken = a_strText.substring(nBatesLoc + 8, nBatesEndLoc);
	        	// Delimiters are returned as tokens, so the commas and quotes are stepped over one
	        	// by one below. A full token gives at least 9 tokens.
	        	StringTokenizer st = new StringTokenizer(strSubtoken, ",\"", true); //$NON-NLS-1$
	        	if	(	st.countTokens() < 9	) {
	        		return a_strText;
	        	}

				int nBatesLength = StringUtil.toInt((Object)st.nextToken());
				st.nextToken(); //,
				int nBatesStart = StringUtil.toInt(st.nextElement());
				String strBatesPrefix = ""; //$NON-NLS-1$
				String strBatesSuffix = ""; //$NON-NLS-1$
				st.nextToken(); //,
				st.nextToken(); //"
				String strPrefix = st.nextToken();
				// With an empty prefix the token after the opening quote is the closing quote
				// itself, so no extra quote needs skipping.
				if	(	!StringUtil.sameText(strPrefix, "\"")	) {
					strBatesPrefix = strPrefix;
					st.nextToken(); //"
				}
				
				st.nextToken(); //,
				st.nextToken(); //"
				String strSuffix = st.nextToken();
				if	(	!StringUtil.sameText(strSuffix, "\"")	) {
					strBatesSuffix = strSuffix;
				}
				
				DecimalFormat decFor = new DecimalFormat();
				decFor.setGroupingUsed(false);
				// Setting both maximum and minimum integer digits to the same length zero-pads
				// short numbers and keeps only the low digits of longer ones.
				decFor.setMaximumIntegerDigits(nBatesLength);
				decFor.setMinimumIntegerDigits(nBatesLength);
				a_strText = replaceToken(a_strText, a_strText.substring(nBatesLoc, nBatesEndLoc + 2), strBatesPrefix + decFor.format(nBatesStart + nCurrentPageCount) + strBatesSuffix);
				
				nBatesLoc = a_strText.indexOf("$bates<<", nBatesLoc); //$NON-NLS-1$
			}
		} catch(Throwable th){}	
		
		return a_strText;
	}
	
}
