package com.solvalio.pdf;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import java.net.URL;

/**
 * A time stamp authority (RFC 3161) asked to time stamp signatures: its URL, the
 * user and password for basic authentication if it needs them, the hash algorithm to
 * use (null tries SHA-512 and then others) and the space to keep for its answer.
 */
public class TimestampServer {
	/** Space kept in a signature for the time stamp token, in bytes. */
	public static final int DEFAULT_LENGTH_ESTIMATE = 6144;

	/**
	 * Fixed at construction; only the algorithm and length estimate can change later.
	 */
	private final URL serverURL;
	private final String user;
	private final String pwd;
	private ASN1ObjectIdentifier tspAlgorithm;
	/**
	 * 6144 bytes, that is 6 KiB; each instance starts with it and can change it.
	 */
	private int lengthEstimate = DEFAULT_LENGTH_ESTIMATE;

	public TimestampServer(URL serverURL) {
		// No user or password, so no basic authentication.
		this(serverURL, null, null);
	}

	public TimestampServer(URL serverURL, String user, String pwd) {
		this.serverURL = serverURL;
		this.user = user;
		this.pwd = pwd;
	}

	public URL getServerURL() { return serverURL; }
	public String getUser() { return user; }
	public String getPWD() { return pwd; }

	public ASN1ObjectIdentifier getTspAlgorithm() { return tspAlgorithm; }
	public void setTspAlgorithm(ASN1ObjectIdentifier tspAlgorithm) { this.tspAlgorithm = tspAlgorithm; }

	public int getLengthEstimate() { return lengthEstimate; }
	public void setLengthEstimate(int lengthEstimate) { this.lengthEstimate = lengthEstimate; }
}
