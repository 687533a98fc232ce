/*
 * Serializable holder for a signature's name, location, reason, contact and date.
 */
package com.solvalio.jb.signing;

import java.io.Serializable;
import java.util.Date;

public class SignatureMetadata implements Serializable {
	public String name;
	public String location;
	public String reason;
	public String contactInfo;
	public Date signingDate;
}
