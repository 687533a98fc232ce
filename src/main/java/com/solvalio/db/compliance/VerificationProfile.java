package com.solvalio.db.compliance;

/**
 * A way to determine whether a PDF document is compliant with a specified
 * standard such as PDF/A.
 */
public interface VerificationProfile extends Verifiable {

}
