package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;

/**
 * This is a filter implementing a logical implication from antecedent to
 * consequent. Accordingly, it will return true if the antecedent does not match.
 * For cases when the antecedent is matched, it will additionally check the
 * consequent and rely on the truth value of the consequent for the result of
 * the implication.
 */
public class ImpliesCheck implements Filter {

	private Filter antecedent;
	private Filter consequent;

	/**
	 * Implication from antecedent to consequent: a --> c means that in the presence
	 * of a, c must also match for the implication to be true.
	 * 
	 * @param antecedent
	 *            the filter that, if matched, requires the consequent to match.
	 * @param consequent
	 *            the filter that is enforced in presence of antecedent.
	 */
	public ImpliesCheck(Filter antecedent, Filter consequent) {
		this.antecedent = antecedent;
		this.consequent = consequent;
	}

	@Override
	public boolean matches(FontContext context) throws PDFException {
		// Equivalent to !a || c. When the antecedent fails, the consequent is never evaluated, so
		// its exceptions cannot occur. Example: a=false gives true; a=true with c=false gives
		// false.
		boolean result = antecedent.matches(context) && !consequent.matches(context);

		return !result;
	}

}
