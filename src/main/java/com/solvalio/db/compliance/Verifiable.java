/*
 * Contract for a profile that stores and reports a verifying flag.
 */
package com.solvalio.db.compliance;

public interface Verifiable extends ValidationMarker {
    public void setVerifying(boolean verifying);

    public boolean isVerifying();
}
