/*
 * Carries the value being formatted (calendar, number, sign, digit text) and the cursor, padding
 * and part flags that tokens set.
 */
package com.solvalio.kb.format;

import java.util.Calendar;

public interface FormatContext {

	Calendar getCalendar();

	boolean isDateValid();

	void setSigned(boolean b);

	String getFraction();

	String getFormatText();

	String getSign();

	Double getNumber();

	void setPosition(int i);

	void setIntegerPart(boolean b);

	void setFractionPosition(int i);

	int getDecimalIndex();

	boolean isScientific();

	int getPosition();

	void setPadding(int i);

}
