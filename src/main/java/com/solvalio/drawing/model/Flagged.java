/*
 * Empty marker interface with no members.
 */
package com.solvalio.drawing.model;

public interface Flagged {
}
