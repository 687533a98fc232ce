/*
 * Holds the date, signer text and signed flag passed to the constructor and returns them through
 * the Signature2 getters, with isValid returning that flag.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotations.Signature2;

import java.util.Date;

public class ModificationInfo implements Signature2 {
	private Date date;
	private String text;
	private boolean signed;

	public ModificationInfo(Date signDate, String signedBy, boolean bSigned) {
		date = signDate;
		text = signedBy;
		signed = bSigned;
	}

	@Override
	public Date getSignDate() {
		return date;
	}

	@Override
	public String getSigner() {
		return text;
	}

	@Override
	public boolean isValid() {
		return signed;
	}
}
