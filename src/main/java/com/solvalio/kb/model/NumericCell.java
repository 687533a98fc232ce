/*
 * Holds a numeric cell's text, split into integer and fraction digits by FloatParts, and exposes
 * it as a FormatContext. getNumber rebuilds a Double from the parts, getFormatText gives the
 * integer digits without leading zeros, and getCalendar reads the raw text as a serial day count.
 * setPadding rounds the value and re-splits it, so later getters see the rounded parts. Each
 * remaining setter stores one value for a paired getter.
 */
package com.solvalio.kb.model;

import com.solvalio.format.number.FloatParts;
import com.solvalio.kb.format.FormatContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.regex.Pattern;

public class NumericCell implements FormatContext {
	
	private Calendar date;
	private String rawText;
	private boolean quotePrefix;
	private String sign;
	private String integerPart;
	private String fractionPart;
	private Pattern numberPattern = Pattern.compile("\\s*([-+])?\\s*([0-9]*)([.]([0-9]*))?");
	private int styleIndex;
	private boolean locked;
	private int precision;

	public NumericCell(String rawText) {
		this.rawText = rawText;
		splitNumber(rawText);
	}

	private void splitNumber(String number) {
		FloatParts parts = new FloatParts(number);
		integerPart = parts.getIntegerPart();
		fractionPart = parts.getFractionPart();
	}

	@Override
	public Double getNumber() {
		// Returns null when FloatParts found neither part. For integer "12" and fraction "5", the
		// text parsed is "12.5".
		if (integerPart == null && fractionPart == null) {
			return null;
		}
		return Double.parseDouble(((sign != null ? sign : "")
				+ (integerPart != null ? integerPart : "") 
				+ (fractionPart != null ? "." + fractionPart : "")));
	}

	@Override
	public String getSign() {
		return sign;
	}

	@Override
	public String getFormatText() {
		String src = (integerPart != null ? integerPart : "");
		String s = new String(src);
		// Strip leading zeros
		while (s.startsWith("0")) {
			s = s.substring(1, s.length());
		}
		return s;
	}

	@Override
	public String getFraction() {
		return fractionPart;
	}
	
	@Override
	public Calendar getCalendar() {
		if (date == null) {
			try {
				// The result is cached after the first successful parse. Text that isn't a number
				// leaves date null and is parsed again on every call. Example: 1.5 gives December
				// 31, 1899 at 12:00:00, which is one day plus 43200 seconds.
				double days = Double.parseDouble(rawText);
				int d = (int)days;
				double frac = 86400.0 * (days - d);
				date = Calendar.getInstance();
				date.clear();
				// Serial day numbers count from December 30, 1899
				date.set(1899, 11, 30);
				int s = (int)Math.round(frac);
				date.add(Calendar.DAY_OF_YEAR, d);
				date.add(Calendar.SECOND, s);
				
			} catch (NumberFormatException nfe) {
				// Ignore;
			}
		}
		return date;
	}

	@Override
	public boolean isDateValid() {
		return quotePrefix;
	}

	@Override
	public void setSigned(boolean implicitSign) {
		// Pairs: setSigned feeds isDateValid, setPosition feeds getDecimalIndex, setIntegerPart
		// feeds isScientific, and setFractionPosition feeds getPosition.
		this.quotePrefix = implicitSign;
	}
	
	@Override
	public void setPosition(int decimalIndex) {
		this.styleIndex = decimalIndex;
	}

	@Override
	public void setIntegerPart(boolean scientific) {
		this.locked = scientific;
	}
	
	@Override
	public void setFractionPosition(int position) {
		this.precision = position;
	}

	@Override
	public int getDecimalIndex() {
		return styleIndex;
	}

	@Override
	public boolean isScientific() {
		return locked;
	}

	@Override
	public int getPosition() {
		return precision;
	}

	@Override
	public void setPadding(int n) {
		// The scale is n decimal places; for 123.456 with n = 2 this rounds to 123.46.
		// Throws a NullPointerException when no number was parsed, because getNumber then returns
		// null.
		BigDecimal bd = new BigDecimal(getNumber().doubleValue());
		bd = bd.setScale(n, RoundingMode.HALF_UP); 
		// Only the split parts change. rawText, and so getCalendar, keeps the unrounded text.
		splitNumber(bd.toPlainString());
	}
}
