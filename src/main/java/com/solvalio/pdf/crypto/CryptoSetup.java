package com.solvalio.pdf.crypto;

import com.solvalio.util.LicenseValidator;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Registers the Bouncy Castle security provider that the signature verifiers use. Calling init
 * more than once registers it only once.
 */
public final class CryptoSetup {

	private CryptoSetup() {
	}

	/**
	 * Synchronized so two threads cannot both see the provider missing and add it twice.
	 */
	public static synchronized void init() {
		try {
			if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
				Security.addProvider(new BouncyCastleProvider());
			}
		} catch (Throwable t) {
			// Without the provider the verifiers report an unavailable check.
			LicenseValidator.logThrowable(t);
		}
	}
}
