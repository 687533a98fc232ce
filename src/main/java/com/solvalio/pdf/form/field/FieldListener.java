package com.solvalio.pdf.form.field;

/**
 * Implementations receive activate and deactivate2 calls, and nothing here fixes their order.
 */
public interface FieldListener {

	public void deactivate2();
	public void activate();

}
