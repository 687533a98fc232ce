/*
 * Empty marker type; verifySigned accepts it and casts it to Profile.
 */
package com.solvalio.db.compliance;

public interface ProfileTag {

}
