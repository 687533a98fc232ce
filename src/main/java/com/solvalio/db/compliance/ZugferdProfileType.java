package com.solvalio.db.compliance;

/**
 * Marker for ZUGFeRD profiles, adding nothing to Verifiable.
 */
public interface ZugferdProfileType extends Verifiable {

}
