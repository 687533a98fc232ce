package com.solvalio.pdf;

/**
 * User identity reported to document JavaScript (the identity object): name,
 * login name, email and corporation. Any value may be null.
 */
public class IdentityProperties {
	private String name;
	private String loginName;
	private String email;
	private String corporation;

	/**
	 * Every value stays null until set.
	 */
	public IdentityProperties() {
	}

	/**
	 * Values are stored as given, and any may be null.
	 */
	public IdentityProperties(String name, String loginName, String email, String corporation) {
		this.name = name;
		this.loginName = loginName;
		this.email = email;
		this.corporation = corporation;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCorporation() {
		return corporation;
	}

	public void setCorporation(String corporation) {
		this.corporation = corporation;
	}
}
