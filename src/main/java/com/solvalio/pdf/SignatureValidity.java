/*
 * Holds the outcome flags a signature validator sets through the setters, and derives from them
 * the overall result, the list of failure messages, a summary text and a status icon. Most checks
 * start as passed, but tested and trustedChain start false, so a fresh object reports an untested
 * signature. A validator must call setTested(true) and setTrustedChain(true) for the signature to
 * count as valid. Nothing is cached: each derived result reads the flags as they stand when it is
 * called.
 */
package com.solvalio.pdf;

import com.solvalio.pdf.io.Messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * The result of validating a digital signature. Each check records its outcome; a
 * signature is valid when it was tested without error and every check passed, not
 * valid when its object, hash or byte range failed, and of unknown validity
 * otherwise (for example when the signer's certificate is not trusted).
 */
public class SignatureValidity {

	/**
	 * Gates every derived result: while false, isAllValid and isNotValid both return false and the
	 * only message is the not-tested one.
	 */
	private boolean tested;
	private boolean validSignatureObject = true;
	private boolean validSignatureHash = true;
	private boolean validByteRange = true;
	private boolean validCertificateChain = true;
	/**
	 * Starts false, unlike the other checks. Left unset, a signature that passes everything else
	 * has unknown validity and lists the not-trusted message.
	 */
	private boolean trustedChain;
	private boolean validExpiration = true;
	private boolean validRevocationList = true;
	private boolean validKeyUsage = true;
	private boolean validPadesCertificate = true;
	/**
	 * Not read by isAllValid, isNotValid or getValidationMessages.
	 */
	private boolean validTimestamp;
	private boolean tsValid = true;
	private boolean tsValidCertificate = true;
	private boolean tsTrustedChain = true;
	/**
	 * Adds a message but changes neither isAllValid nor isNotValid. For example, with every check
	 * passed and this flag true, the text is the valid line, a colon, and the appended-content
	 * message.
	 */
	private boolean contentAppended;
	private boolean documentTimestamp;
	private boolean docReconstructed;
	/**
	 * When non-null it stops isAllValid, but isNotValid ignores it. An error with otherwise
	 * passing checks therefore gives unknown validity.
	 */
	private Throwable exception;
	private String exceptionMessage;

	public SignatureValidity() {
	}

	// ------------------------------------------------------------------
	// Overall result
	// ------------------------------------------------------------------

	/** True when the signature was tested without error and every check passed. */
	public boolean isAllValid() {
		// Leaves out contentAppended, documentTimestamp, docReconstructed and validTimestamp.
		return tested && exception == null && validSignatureObject && validSignatureHash && validByteRange
				&& validCertificateChain && trustedChain && validExpiration && validRevocationList && validKeyUsage
				&& validPadesCertificate && tsValid && tsValidCertificate && tsTrustedChain;
	}

	/** True when the signature was tested and its object, hash or byte range failed. */
	public boolean isNotValid() {
		// Only these three checks make a signature invalid. For example, with the hash failed and
		// the chain untrusted, this returns true while isAllValid returns false.
		return tested && (!validSignatureObject || !validSignatureHash || !validByteRange);
	}

	/** The messages describing the checks that did not pass. */
	public List<String> getValidationMessages() {
		List<String> msgs = new ArrayList<String>();
		// Returns early, so for an untested signature no other flag and no exception message is
		// reported.
		if (!tested) {
			msgs.add(Messages.getString("SignatureNotTested"));
			return msgs;
		}
		if (!validSignatureObject)
			msgs.add(Messages.getString("InvalidSignatureContents"));
		if (!validSignatureHash)
			msgs.add(Messages.getString("DocumentModifiedAfterSigning"));
		if (!validByteRange)
			msgs.add(Messages.getString("InvalidByteRange"));
		if (contentAppended)
			msgs.add(Messages.getString("ContentAppendedAfterSigning"));
		if (!validCertificateChain)
			msgs.add(Messages.getString("InvalidCertificateChain"));
		if (!trustedChain)
			msgs.add(Messages.getString("SignerCertificateNotTrusted"));
		if (!validExpiration)
			msgs.add(Messages.getString("CertificateExpired"));
		if (!validRevocationList)
			msgs.add(Messages.getString("CertificateRevoked"));
		if (!validKeyUsage)
			msgs.add(Messages.getString("InvalidKeyUsage"));
		if (!validPadesCertificate)
			msgs.add(Messages.getString("InvalidSigningCertificate"));
		if (!tsValid)
			msgs.add(Messages.getString("InvalidTimestamp"));
		if (!tsValidCertificate)
			msgs.add(Messages.getString("InvalidTimestampCertificate"));
		if (!tsTrustedChain)
			msgs.add(Messages.getString("TimestampCertificateNotTrusted"));
		if (docReconstructed)
			msgs.add(Messages.getString("DocumentReconstructed"));
		// Only the message is listed. An exception recorded with a null message adds no line.
		if (exceptionMessage != null)
			msgs.add(exceptionMessage);
		return msgs;
	}

	/** A summary: the overall result followed by the failed checks, one per line. */
	public String getValidityText() {
		StringBuilder sb = new StringBuilder();
		// isAllValid is checked first. It cannot be true together with isNotValid, because
		// isNotValid needs one of the checks isAllValid requires to pass.
		if (isAllValid())
			sb.append(Messages.getString("SignatureIsValid"));
		else if (isNotValid())
			sb.append(Messages.getString("SignatureIsNotValid"));
		else
			sb.append(Messages.getString("SignatureValidityIsUnknown"));
		List<String> msgs = getValidationMessages();
		// The colon is added only when there are messages. For example, tested with only
		// trustedChain false gives the unknown line, a colon, a newline, then "- " and the
		// not-trusted message.
		if (!msgs.isEmpty())
			sb.append(':');
		for (String m : msgs)
			sb.append('\n').append("- ").append(m);
		return sb.toString();
	}

	@Override
	public String toString() {
		return getValidityText();
	}

	/** A 16 pixel icon: a green check when valid, a red cross when not, a yellow question mark otherwise. */
	public Icon getSmallIcon() {
		// Computed once here, so the icon keeps this state even if setters are called after it is
		// returned.
		final int state = isAllValid() ? 0 : isNotValid() ? 1 : 2;
		return new Icon() {
			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				// A copy is used so the hint, translation, colour and stroke do not change the
				// caller's Graphics; it is disposed at the end.
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.translate(x, y);
				g2.setColor(state == 0 ? new Color(0, 150, 0) : state == 1 ? new Color(200, 0, 0) : new Color(220, 170, 0));
				// Drawn in 0..15, inside the 16 by 16 size the icon reports.
				g2.fillOval(0, 0, 15, 15);
				g2.setColor(Color.WHITE);
				g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				if (state == 0) {
					g2.drawLine(4, 8, 7, 11);
					g2.drawLine(7, 11, 11, 4);
				}
				else if (state == 1) {
					g2.drawLine(4, 4, 11, 11);
					g2.drawLine(11, 4, 4, 11);
				}
				else {
					// The arc, the short stem and the dot below it form the question mark.
					g2.drawArc(5, 3, 6, 5, 180, -270);
					g2.drawLine(8, 8, 8, 9);
					g2.fillOval(7, 11, 2, 2);
				}
				g2.dispose();
			}

			@Override
			public int getIconWidth() {
				return 16;
			}

			@Override
			public int getIconHeight() {
				return 16;
			}
		};
	}

	// ------------------------------------------------------------------
	// Checks
	// ------------------------------------------------------------------

	public boolean isTested() { return tested; }
	/**
	 * Must be set true after the checks run, or all other flags are ignored.
	 */
	public void setTested(boolean tested) { this.tested = tested; }

	public boolean isValidSignatureObject() { return validSignatureObject; }
	public void setValidSignatureObject(boolean v) { validSignatureObject = v; }

	public boolean isValidSignatureHash() { return validSignatureHash; }
	public void setValidSignatureHash(boolean v) { validSignatureHash = v; }

	public boolean isValidByteRange() { return validByteRange; }
	public void setValidByteRange(boolean v) { validByteRange = v; }

	public boolean isValidCertificateChain() { return validCertificateChain; }
	public void setValidCertificateChain(boolean v) { validCertificateChain = v; }

	public boolean isTrustedChain() { return trustedChain; }
	/**
	 * Needs an explicit true for isAllValid to hold.
	 */
	public void setTrustedChain(boolean v) { trustedChain = v; }

	public boolean isValidExpiration() { return validExpiration; }
	public void setValidExpiration(boolean v) { validExpiration = v; }

	public boolean isValidRevocationList() { return validRevocationList; }
	public void setValidRevocationList(boolean v) { validRevocationList = v; }

	public boolean isValidKeyUsage() { return validKeyUsage; }
	public void setValidKeyUsage(boolean v) { validKeyUsage = v; }

	public boolean isValidPadesCertificate() { return validPadesCertificate; }
	public void setValidPadesCertificate(boolean v) { validPadesCertificate = v; }

	/** True when a timestamp was found and parsed. */
	public boolean isValidTimestamp() { return validTimestamp; }
	public void setValidTimestamp(boolean v) { validTimestamp = v; }

	public boolean isTSValid() { return tsValid; }
	public void setTSValid(boolean v) { tsValid = v; }

	public boolean isTSValidCertificate() { return tsValidCertificate; }
	public void setTSValidCertificate(boolean v) { tsValidCertificate = v; }

	public boolean isTSTrustedChain() { return tsTrustedChain; }
	public void setTSTrustedChain(boolean v) { tsTrustedChain = v; }

	/** True when the document was changed by later incremental updates. */
	public boolean isContentAppended() { return contentAppended; }
	public void setContentAppended(boolean v) { contentAppended = v; }

	public boolean isDocumentTimestamp() { return documentTimestamp; }
	public void setDocumentTimestamp(boolean v) { documentTimestamp = v; }

	public boolean isDocReconstructed() { return docReconstructed; }
	public void setDocReconstructed(boolean v) { docReconstructed = v; }

	public Throwable getException() { return exception; }

	public String getExceptionMessage() { return exceptionMessage; }

	/** Records the error that stopped a check, with a message for the user. */
	public void setException(Throwable exception, String message) {
		this.exception = exception;
		this.exceptionMessage = message;
	}
}
