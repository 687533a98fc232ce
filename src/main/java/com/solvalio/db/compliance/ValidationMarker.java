package com.solvalio.db.compliance;

/**
 * <p>Marker interface for compliance profiles.</p>
 */
public interface ValidationMarker { }
