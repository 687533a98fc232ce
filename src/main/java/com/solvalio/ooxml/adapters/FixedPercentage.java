/*
 * Turns a DrawingML positive fixed percentage into a float by rendering its value as a string and
 * handing it to Alignment.parsePercentage.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.font2.Alignment;
import org.docx4j.dml.CTPositiveFixedPercentage;

public class FixedPercentage
	{

	private CTPositiveFixedPercentage percentage;

	public FixedPercentage(CTPositiveFixedPercentage percentage)
		{
		this.percentage = percentage;
		}

	public float getValue()
		{
		return Alignment.parsePercentage(String.valueOf(percentage.getVal()));
		}

	}
