package com.solvalio.pdf.annotations;

import java.util.Date;

/**
 * Signature
 */
public interface Signature2 {
	
	/**
	 * Implementations supply all three values; this interface states no rule for a null signer or
	 * date.
	 */
	String getSigner();
	
	boolean isValid();

	Date getSignDate();

	/**
	 * For a marked state the valid flag is the marked flag.
	 */
	default boolean isMarked() {
		return isValid();
	}

}
