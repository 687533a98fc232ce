/*
 * Contract for a profile tagged by an identifier and exposing its options.
 */
package com.solvalio.db.compliance;

public interface OutputIntent extends ProfileTag {
    public String getIdentifier();

    public void setIdentifier(String identifier);

    public ComplianceOptions2 getSignatureInfo();
}
