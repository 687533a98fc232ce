package com.solvalio.util;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;

/**
 * All state is static and process-wide. licenseFlags and failedAttempts are plain statics updated
 * without locking.
 */
public final class LicenseValidator {

    public static final String WATERMARK = "* D E M O *";

    /**
     * Random per JVM run, in 0 to Integer.MAX_VALUE - 1, so never negative. validateKey accepts
     * its decimal string as a key, and RuntimeState compares against it.
     */
    public static final int sessionToken = (int)(new SecureRandom().nextDouble() * Integer.MAX_VALUE);
    
    public static final int NO_LIMIT = -1; 

    /** The level LogLevel is set to once a license has been validated. */
    public static final int DEBUG_LEVEL = sessionToken;

    // Low byte of the master seed
    private static final byte byteTag62 = 0x3e;

    // Multiplier applied to host name hashes
    private static final int HASH_MULTIPLIER = 683423;
    /**
     * Applied only to decrypted bytes 0 to 3 in decodeKey. Its length, 4, also sets how maskPtr
     * cycles there.
     */
    private static final byte[] xorMask = { 1, 2, 3, 4 };

    private static final byte byteTag50 = 0x32;

    // Multiplier applied to key seeds
    private static final int SEED_MULTIPLIER = 683423;

    /**
     * OR of the flag bits granted so far. reportLicense and activateKey reset it to 0. validateKey
     * and matchesHost only add bits.
     */
    private static int licenseFlags = 0;
    
    /**
     * Bit values. activateKey adds FLAG_FOUR to any nonzero demo code result.
     */
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_EIGHT = 8;
    public static final int FLAG_SIXTY_FOUR = 64;
    public static final int FLAG_ONE_TWENTY_EIGHT = 128;
    
    private static final int INDEX_ZERO = 0;
    private static final int INDEX_ONE = 1;
    private static final int INDEX_TWO = 2;
    private static final int INDEX_THREE = 3;
    /**
     * Byte 6 of a decrypted key is the seed byte. It sets how many Random values deriveKeyBytes
     * discards, and it becomes LicenseInfo.flags.
     */
    private static final int TYPE_INDEX = 6;
    private static final int INDEX_SEVEN = 7;
    private static final int INDEX_EIGHT = 8;
    private static final int INDEX_NINE = 9;
    private static final int INDEX_ELEVEN = 11;
    private static final int INDEX_TWELVE = 12;

    /**
     * Counts consecutive failures. Once above 5, the validation entry points return false without
     * parsing. Only a successful validateKey or activateKey parse sets it back to 0.
     */
    private static int failedAttempts = 0;

    private static final String DEBUG_PROPERTY = "solvalio.debug";

    /**
     * Each switch is read once, at class load, so later changes to the property have no effect.
     */
    private static final boolean debugEnabled = isPropertyTrue(DEBUG_PROPERTY); // Prints stack traces of logged
                                                                                // exceptions

    private static final String ECHO_PROPERTY = "solvalio.echo.content";
    /**
     * Not final, unlike the other switches, so it can be changed at runtime.
     */
    public static boolean echoContent = isPropertyTrue(ECHO_PROPERTY);

    private static final String DEV_PROPERTY = "solvalio.dev";

    private static final boolean devEnabled = isPropertyTrue(DEV_PROPERTY); // rethrows runtime exceptions instead
                                                                            // of swallowing them

    // true when both debug and echo are enabled
    public static final boolean isDebugEchoOn() {
	boolean echoOn = false;
	if (debugEnabled && echoContent) {
	    echoOn = true;
	}

	return echoOn;
    }

    public static final int getLicenseFlags() {
	return licenseFlags;
    }

    // Validates the key found in the system property of the given product
    private static boolean checkPropertyKey(byte licenseClass) {
	// Codes without an entry, such as 16, 32 and 33, always give false. The table is rebuilt on
	// every call.
	Hashtable propTable = new Hashtable();

	propTable.put(new Byte((byte) 25), "solvalio.jpdfassemblekey");
	propTable.put(new Byte((byte) 30), "solvalio.jpdfeditorkey");
	propTable.put(new Byte((byte) 21), "solvalio.jpdffieldskey");
	propTable.put(new Byte((byte) 24), "solvalio.jpdfimageskey");
	propTable.put(new Byte((byte) 23), "solvalio.jpdfnoteskey");
	propTable.put(new Byte((byte) 31), "solvalio.jpdfoptimizerkey");
	propTable.put(new Byte((byte) 26), "solvalio.jpdfpreflightkey");
	propTable.put(new Byte((byte) 19), "solvalio.jpdfprintkey");
	propTable.put(new Byte((byte) 18), "solvalio.jpdfprocesskey");
	propTable.put(new Byte((byte) 20), "solvalio.jpdfsecurekey");
	propTable.put(new Byte((byte) 22), "solvalio.jpdftextkey");
	propTable.put(new Byte((byte) 17), "solvalio.jpdfviewerkey");
	propTable.put(new Byte((byte) 48), "solvalio.jofficeconvertkey");
	propTable.put(new Byte((byte) 64), "solvalio.jpdfwebkey");

	String propName = (String) propTable.get(new Byte(licenseClass));

	if (propName != null) {
	    String key = System.getProperty(propName);
	    if (key != null) {
		// The key passed here is never null, so validateKey does not call back into this method.
		return validateKey(key.trim(), licenseClass);
	    }
	}

	return false;
    }

    // determine debug mode from properties
    public static final boolean isDebugEnabled() {
	return debugEnabled;
    }

    public static final boolean isDevEnabled() {
	return devEnabled;
    }

    private static final String CALENDAR_PROPERTY = "solvalio.disable.calendar";

    private static final boolean calendarDisabled = isPropertyTrue(CALENDAR_PROPERTY);

    // determine calendar mode from properties
    public static final boolean isCalendarDisabled() {
	return calendarDisabled;
    }

    public static final void logThrowable(Throwable t) {
	if (debugEnabled) {
	    t.printStackTrace();
	}
    }

    /** Other names of logThrowable and debugPrint. */
    public static final void handleException(Throwable t) {
	logThrowable(t);
    }

    public static final void report(Throwable t) {
	logThrowable(t);
    }

    public static final void logException(Throwable t) {
	logThrowable(t);
    }

    public static final void log(String s) {
	debugPrint(s);
    }

    public static final void logMessage(String s) {
	debugPrint(s);
    }

    /** Other names of isDebugEnabled and isDevEnabled. */
    public static final boolean isDebug() {
	return debugEnabled;
    }

    public static final boolean isDebugMode() {
	return debugEnabled;
    }

    public static final boolean isVerbose() {
	return debugEnabled;
    }

    public static final boolean isTraceEnabled() {
	return devEnabled;
    }

    public static final boolean isDebugEnabledVeryBig() {
	return devEnabled;
    }

    /**
     * Dev mode wins: with both switches on, the exception is thrown and not printed.
     */
    public static final void rethrowIfDev(RuntimeException ex) {
	if (devEnabled) {
	    throw ex;
	} else if (debugEnabled) {
	    ex.printStackTrace();
	}
    }

    public static final void debugPrint(String s) {
	if (debugEnabled) {
	    System.out.println(s);
	}
    }

    public static final void devPrint(String s) {
	if (devEnabled) {
	    System.out.println(s);
	}
    }

    // =====================================================================
    // Key Analysis
    // =====================================================================

    // Returns the license properties if the key is a valid, Open Key
    // If the key is not valid, returns null
    private static final LicenseInfo parseStaticKey(String key,
	    byte licenseClass) {
	// Open key: the check value comes from bytes 7, 8, 11 and 12 of the key itself, so it is not
	// tied to a machine. Any exception, such as a key too short for these indexes, means invalid.
	try {
	    byte[] decryptedKey = decodeKey(key, licenseClass);

	    // Validate the key
	    byte multiplierSeed = decryptedKey[TYPE_INDEX]; // The multiplier seed
	    int byteCheckValue = ((decryptedKey[INDEX_SEVEN] & 0xFF) << 8)
		    + (decryptedKey[INDEX_EIGHT] & 0xFF);

	    // Example: bytes 7, 8, 11, 12 = 0x01, 0x02, 0x03, 0x04 give 0x03040102. This is then
	    // multiplied by SEED_MULTIPLIER, with int overflow wrapping.
	    int multiplier = byteCheckValue
		    + (((decryptedKey[INDEX_ELEVEN] & 0xFF) << 24)
		    + ((decryptedKey[INDEX_TWELVE] & 0xFF) << 16));
	    multiplier *= SEED_MULTIPLIER;

	    byte[] multiplierBytes = deriveKeyBytes(multiplier, multiplierSeed);
	    // Only bytes 0 to 3 are compared. They must equal the first four outputs of the Random
	    // derived from the multiplier.
	    if (multiplierBytes[INDEX_ZERO] == decryptedKey[INDEX_ZERO]
		    && multiplierBytes[INDEX_ONE] == decryptedKey[INDEX_ONE]
		    && multiplierBytes[INDEX_TWO] == decryptedKey[INDEX_TWO]
		    && multiplierBytes[INDEX_THREE] == decryptedKey[INDEX_THREE]) {
		// Flags come from byte 6 and the CPU core limit from byte 9, both 0 to 255. A limit of 0
		// means unlimited.
		return new LicenseInfo(toUnsigned(multiplierSeed),
			toUnsigned(decryptedKey[INDEX_NINE]));
	    }
	} catch (Throwable t) {
	}
	return null;
    }

    // Returns the license properties if the key is a valid, IP address key
    // If the key is not valid, returns null
    private static final LicenseInfo parseIpKey(String key, byte licenseClass) {
	try {
	    byte[] decryptedKey = decodeKey(key, licenseClass);
	    byte multiplierSeed = decryptedKey[TYPE_INDEX];

	    // Tries every address on every interface, and the first match wins.
	    Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
	    while (interfaces.hasMoreElements()) {
		NetworkInterface networkInterface = (NetworkInterface) interfaces
			.nextElement();
		Enumeration addresses = networkInterface.getInetAddresses();
		while (addresses.hasMoreElements()) {
		    InetAddress address = (InetAddress) addresses.nextElement();

		    byte[] addressBytes = address.getAddress();

		    // For an IPv6 address only its first 4 of 16 bytes are used.
		    int ip = (toUnsigned(addressBytes[INDEX_ZERO]) << 24)
			    | (toUnsigned(addressBytes[INDEX_ONE]) << 16)
			    | (toUnsigned(addressBytes[INDEX_TWO]) << 8)
			    | toUnsigned(addressBytes[INDEX_THREE]);
		    ip ^= 0xA6D9F;

		    byte[] multiplierBytes = deriveKeyBytes(ip, multiplierSeed);

		    if (multiplierBytes[INDEX_ZERO] == decryptedKey[INDEX_ZERO]
			    && multiplierBytes[INDEX_ONE] == decryptedKey[INDEX_ONE]
			    && multiplierBytes[INDEX_TWO] == decryptedKey[INDEX_TWO]
			    && multiplierBytes[INDEX_THREE] == decryptedKey[INDEX_THREE]) {
			return new LicenseInfo(toUnsigned(multiplierSeed),
				toUnsigned(decryptedKey[INDEX_NINE]));
		    }
		}
	    }
	} catch (Throwable e) {
	    // not a valid key
	}
	return null;
    }

    // Returns the license properties if the key is a valid, host name key
    // If the key is not valid, returns null
    private static final LicenseInfo parseHostKey(String key, byte licenseClass) {
	try {
	    byte[] decryptedKey = decodeKey(key, licenseClass);
	    byte multiplierSeed = decryptedKey[TYPE_INDEX];

	    // try our localhost name first
	    String hostname = InetAddress.getLocalHost().getHostName()
		    .toLowerCase();
	    // The name is lower-cased before hashing, so a key matches regardless of the case the
	    // system reports.
	    int multiplier = (hostname.hashCode()) * HASH_MULTIPLIER;
	    byte[] multiplierBytes = deriveKeyBytes(multiplier, multiplierSeed);
	    if (multiplierBytes[INDEX_ZERO] == decryptedKey[INDEX_ZERO]
		    && multiplierBytes[INDEX_ONE] == decryptedKey[INDEX_ONE]
		    && multiplierBytes[INDEX_TWO] == decryptedKey[INDEX_TWO]
		    && multiplierBytes[INDEX_THREE] == decryptedKey[INDEX_THREE]) {
		return new LicenseInfo(toUnsigned(multiplierSeed),
			toUnsigned(decryptedKey[INDEX_NINE]));
	    }

	    // search other interface addresses for this host
	    Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
	    while (interfaces.hasMoreElements()) {
		NetworkInterface networkInterface = (NetworkInterface) interfaces
			.nextElement();
		Enumeration addresses = networkInterface.getInetAddresses();
		while (addresses.hasMoreElements()) {
		    InetAddress address = (InetAddress) addresses.nextElement();

		    hostname = address.getHostName().toLowerCase();

		    multiplier = (hostname.hashCode()) * HASH_MULTIPLIER;
		    multiplierBytes = deriveKeyBytes(multiplier, multiplierSeed);

		    if (multiplierBytes[INDEX_ZERO] == decryptedKey[INDEX_ZERO]
			    && multiplierBytes[INDEX_ONE] == decryptedKey[INDEX_ONE]
			    && multiplierBytes[INDEX_TWO] == decryptedKey[INDEX_TWO]
			    && multiplierBytes[INDEX_THREE] == decryptedKey[INDEX_THREE]) {
			return new LicenseInfo(toUnsigned(multiplierSeed),
				toUnsigned(decryptedKey[INDEX_NINE]));
		    }
		}
	    }
	} catch (Throwable e) {
	    // not a valid key
	}
	return null;

    }

    // Returns the license properties if the key is a valid, MAC address key
    // If the key is not valid, returns null
    private static final LicenseInfo parseMacKey(String key, byte licenseClass) {
	try {
	    // Try to acquire the MAC address lookup method
	    Method macMethod = NetworkInterface.class.getMethod(
		    "getHardwareAddress", null);
	    if (macMethod == null) {
		return null; // MAC lookup not supported
	    }

	    byte[] decryptedKey = decodeKey(key, licenseClass);
	    byte multiplierSeed = decryptedKey[TYPE_INDEX];

	    Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
	    while (interfaces.hasMoreElements()) {
		NetworkInterface networkInterface = (NetworkInterface) interfaces
			.nextElement();
		// Errors on one interface are ignored so the search goes on to the next.
		try {
		    byte[] address = (byte[]) macMethod.invoke(
			    networkInterface, null);
		    if (address != null) {
			// Pack the MAC address bytes into a long
			long addr = 0;
			// Bytes are packed big-endian. Example: MAC 00:00:00:00:01:02 gives 0x0102 before the
			// xor.
			for (int i = 0; i < address.length; i++) {
			    addr = (addr << 8) + (address[i] & 0xFF);
			}
			addr ^= 0xA6D9F;

			byte[] multiplierBytes = deriveKeyBytes(addr,
				multiplierSeed);
			if (multiplierBytes[INDEX_ZERO] == decryptedKey[INDEX_ZERO]
				&& multiplierBytes[INDEX_ONE] == decryptedKey[INDEX_ONE]
				&& multiplierBytes[INDEX_TWO] == decryptedKey[INDEX_TWO]
				&& multiplierBytes[INDEX_THREE] == decryptedKey[INDEX_THREE]) {
			    return new LicenseInfo(
				    toUnsigned(multiplierSeed),
				    toUnsigned(decryptedKey[INDEX_NINE]));
			}
		    }
		} catch (Throwable e) {

		}
	    }

	} catch (Throwable e) {
	}

	return null;
    }

    // Decodes and decrypts the key for the given product
    private static byte[] decodeKey(String key, byte licenseClass)
	    throws Exception {
	if (key == null) {
	    throw new Exception("Invalid Key");
	}
	// Key text is base 32 (0-9, then a-v in either case). An empty or malformed string throws.
	// toByteArray is big-endian and may carry a leading 0 sign byte, which ends up last after the
	// reversal.
	byte[] keyBytes = reverseBytes((new BigInteger(key, 32)).toByteArray());

	// Decrypt the key bytes
	byte[] masterSeed = deriveSeedBytes(licenseClass);
	// The RC4 key depends only on licenseClass, so the same text decodes differently for each
	// product. Decryption happens in place.
	RC4Cipher cipher = new RC4Cipher(masterSeed, 0, 8);
	cipher.crypt(keyBytes, keyBytes);

	// Xor the master key
	keyBytes[0] ^= xorMask[0];
	keyBytes[1] ^= xorMask[1];
	keyBytes[2] ^= xorMask[2];
	keyBytes[3] ^= xorMask[3];

	// Xor the remaining bytes
	int maskPtr = 0;
	// Each byte from 4 on is xored with byte 0, 1, 2, 3 in turn, using those bytes as already
	// masked above.
	for (int j = 4; j < keyBytes.length; j++) {
	    keyBytes[j] ^= keyBytes[maskPtr];
	    maskPtr = (maskPtr + 1) % xorMask.length;
	}

	return keyBytes;
    }

    // Returns the four check bytes for the provided multiplier
    private static byte[] deriveKeyBytes(long multiplier, byte multiplierSeed) {
	// Generate our seed based on the multiplier produced by the key seed
	Random random = new Random(multiplier);
	for (int k = 0; k < toUnsigned(multiplierSeed); k++) {
	    random.nextLong();
	}
	byte[] bytes = new byte[4];
	random.nextBytes(bytes);

	return bytes;
    }

    public static final boolean isAppletLicensed(String key,
	    byte licenseClass, Applet host) {
	// A null key, or one past the lockout, returns false without backoff. A match sets flags
	// through matchesHost but does not reset failedAttempts.
	if (key == null || failedAttempts > 5) {
	    return false;
	}

	try {
	    byte[] decryptedKey = decodeKey(key, licenseClass);

	    // Obtain the host address as a domain (www.abc.xyz)
	    String hostName = host.getDocumentBase().getHost().toLowerCase();

	    // separate the host into domain levels (www | abc | xyz) and attempt
	    // to match
	    int startLevel = 0;
	    do {
		String domain = hostName.substring(startLevel);
		if (matchesHost(decryptedKey, domain)) {
		    return true;
		}

		// proceed to next host level
		startLevel = hostName.indexOf('.', startLevel) + 1;
	    } while (startLevel != 0);
	} catch (Throwable t) {
	    // Printed whether or not debug mode is on, unlike the JNLP path.
	    t.printStackTrace();
	}
	// Reached on any non-match, including exceptions.
	applyBackoff();
	return false;
    }

    public static final boolean isJnlpLicensed(String key, byte licenseClass) {
	if (key == null || failedAttempts > 5) {
	    return false;
	}

	try {
	    byte[] decryptedKey = decodeKey(key, licenseClass);

	    // Obtain the codebase address (JNLP URL)
	    BasicService basicService = (BasicService) ServiceManager
		    .lookup("javax.jnlp.BasicService");
	    String hostName = basicService.getCodeBase().getHost().toLowerCase();

	    // separate the host into domain levels (www | abc | xyz) and attempt
	    // to match
	    int startLevel = 0;
	    do {
		String domain = hostName.substring(startLevel);
		if (matchesHost(decryptedKey, domain)) {
		    return true;
		}

		// proceed to next host level
		startLevel = hostName.indexOf('.', startLevel) + 1;
	    } while (startLevel != 0);

	} catch (Throwable t) {
	}

	applyBackoff();
	return false;
    }

    private static boolean matchesHost(byte[] decryptedKey, String host) {
	// Get the randomly selected multiplier that was saved in the validated
	// keylet
	byte multiplierSeed = decryptedKey[TYPE_INDEX];

	// Generate a multiplier based on the host name
	int multiplier = host.hashCode() * HASH_MULTIPLIER;

	// Generate our seed based on the multiplier produced by the key seed
	byte[] multiplierBytes = deriveKeyBytes(multiplier, multiplierSeed);
	if (multiplierBytes[INDEX_ZERO] == decryptedKey[INDEX_ZERO]
		&& multiplierBytes[INDEX_ONE] == decryptedKey[INDEX_ONE]
		&& multiplierBytes[INDEX_TWO] == decryptedKey[INDEX_TWO]
		&& multiplierBytes[INDEX_THREE] == decryptedKey[INDEX_THREE]) {
	    // Host matches OR the seed byte into licenseFlags directly, with no CPU core check.
	    licenseFlags |= toUnsigned(multiplierSeed);
	    return true;
	}

	return false;
    }

    /**
     * This routine increases an artificial delay each time a key validation
     * fails.
     */
    private static void applyBackoff() {
	// The first failure has no delay, and the nth sleeps 3 s × (n - 1): 0, 3, 6, 9, 12, 15 s. That
	// totals 45 s before the lockout. The sleep runs on the caller's thread.
	if (failedAttempts > 0) {
	    try {
		Thread.sleep(3000 * failedAttempts);
	    } catch (Throwable t) {

	    }
	}
	failedAttempts++;
    }

    // Prints the validation result for the provided key
    public static final void reportLicense(String key, byte licenseClass,
	    String productName) {
	// Reset the product flags
	licenseFlags = 0;

	if (key == null) {
	    System.out.println("License key is null");
	}

	System.out.println("Product: " + productName);

	// Attempt to parse the key
	LicenseInfo licenseInfo = parseStaticKey(key, licenseClass);
	// Key types are tried in a fixed order: open, IP, host name, MAC. The first to parse wins. A
	// key whose flag byte is 0 counts as not parsed.
	if (licenseInfo != null && licenseInfo.flags != 0) {
	    System.out.println("Key Validation: Valid");
	    System.out.println("Key Type: Open Key");

	    checkCpuCores(licenseInfo.cpuCores, true);
	    return;
	}

	licenseInfo = parseIpKey(key, licenseClass);
	if (licenseInfo != null && licenseInfo.flags != 0) {
	    System.out.println("Key Validation: Valid");
	    System.out.println("Key Type: IP Address Key");

	    checkCpuCores(licenseInfo.cpuCores, true);
	    return;
	}

	licenseInfo = parseHostKey(key, licenseClass);
	if (licenseInfo != null && licenseInfo.flags != 0) {
	    System.out.println("Key Validation: Valid");
	    System.out.println("Key Type: Host Name Key");

	    checkCpuCores(licenseInfo.cpuCores, true);
	    return;
	}

	licenseInfo = parseMacKey(key, licenseClass);
	if (licenseInfo != null && licenseInfo.flags != 0) {
	    System.out.println("Key Validation: Valid");
	    System.out.println("Key Type: MAC Address Key");

	    checkCpuCores(licenseInfo.cpuCores, true);
	    return;
	}

	// The key was invalid
	System.out.println("Key Validation: Invalid Key");
	System.out.println();

	// Pass back information about the current server
	try {
	    System.out.println("Current Host Name: "
		    + InetAddress.getLocalHost().getHostName());
	    System.out.println("IP Address: "
		    + formatAddress(InetAddress.getLocalHost().getAddress()));
	    System.out.println("CPU Cores: "
		    + Runtime.getRuntime().availableProcessors());
	} catch (Throwable e) {
	    System.out.println("Error getting local server information: "
		    + e.getMessage());
	    e.printStackTrace();
	}
    }

    /**
     * Dotted decimal for any address length, so IPv6 prints as 16 numbers.
     */
    private static String formatAddress(byte[] address) {
	StringBuilder sb = new StringBuilder();

	for (int i = 0; i < address.length; i++) {
	    if (i > 0) {
		sb.append('.');
	    }
	    sb.append(address[i] & 0xFF);
	}

	return sb.toString();
    }

    /**
     * 0 means unlimited. Otherwise the limit must be at least availableProcessors. Example: a
     * limit of 4 on an 8-core machine returns false.
     */
    private static boolean checkCpuCores(int licensedCpuCores, boolean verbose) {
	if (licensedCpuCores == 0) {
	    if (verbose) {
		System.out.println("CPU Cores: Unlimited");
	    }
	} else {
	    int actualNumCores = Runtime.getRuntime().availableProcessors();

	    if (verbose) {
		System.out
			.println("Licensed CPU Cores: " + licensedCpuCores);
		System.out.println("Actual CPU Cores: " + actualNumCores);
	    }

	    if (licensedCpuCores < actualNumCores) {
		if (verbose) {
		    System.out.println("Invalid Key: Too many CPU Cores.");
		}
		return false;
	    }
	}

	return true;
    }

    // Validates the provided key for the given product type
    public static final boolean validateKey(String key, byte licenseClass) {
	// Return false immediately if there have been too many attempts
	if (failedAttempts > 5) {
	    return false;
	}

	if (key == null) {
	    return checkPropertyKey(licenseClass);
	}

	// The session token passes without parsing and leaves flags and the counter unchanged.
	if (key.equals(Integer.toString(sessionToken))) {
	    return true;
	}

	// Attempt to parse the key
	LicenseInfo licenseInfo = parseStaticKey(key, licenseClass);
	if (licenseInfo != null && licenseInfo.flags != 0) {
	    // The counter resets once a key parses, even if the core check then fails. That failure
	    // returns false without backoff.
	    failedAttempts = 0;

	    if (checkCpuCores(licenseInfo.cpuCores, false)) {
		licenseFlags |= licenseInfo.flags;
		return true;
	    } else {
		return false;
	    }
	}

	licenseInfo = parseIpKey(key, licenseClass);
	if (licenseInfo != null && licenseInfo.flags != 0) {
	    failedAttempts = 0;

	    if (checkCpuCores(licenseInfo.cpuCores, false)) {
		licenseFlags |= licenseInfo.flags;
		return true;
	    } else {
		return false;
	    }
	}

	licenseInfo = parseHostKey(key, licenseClass);
	if (licenseInfo != null && licenseInfo.flags != 0) {
	    failedAttempts = 0;

	    if (checkCpuCores(licenseInfo.cpuCores, false)) {
		licenseFlags |= licenseInfo.flags;
		return true;
	    } else {
		return false;
	    }
	}

	licenseInfo = parseMacKey(key, licenseClass);
	if (licenseInfo != null && licenseInfo.flags != 0) {
	    failedAttempts = 0;

	    if (checkCpuCores(licenseInfo.cpuCores, false)) {
		licenseFlags |= licenseInfo.flags;
		return true;
	    } else {
		return false;
	    }
	}

	applyBackoff();
	return false;
    }

    /**
     * flags comes from key byte 6 and cpuCores from byte 9, both 0 to 255.
     */
    private static class LicenseInfo {

	private final int flags;

	private final int cpuCores;

	private LicenseInfo(int flags, int cpuCores) {
	    this.flags = flags;
	    this.cpuCores = cpuCores;
	}

    }

    // Special method for converting bytes to unsigned integers
    private static int toUnsigned(byte signed) {
	// Example: (byte) 0xF0 gives 240, not -16.
	return (0xFF & signed);
    }

    // Quick and easy method to return system information.
    public static String getSystemInfo() {
	// Any failure outside the per-interface MAC step returns an error string in place of the
	// report.
	try {
	    StringBuffer sb = new StringBuffer();

	    // Primary Host Name
	    String primaryHostName = InetAddress.getLocalHost().getHostName();
	    sb.append("Primary Host Name: " + primaryHostName + "\n");

	    // Java Version
	    sb.append("Java Version: " + System.getProperty("java.version")
		    + ", "
		    + System.getProperty("sun.arch.data.model")
		    + "-bit, "
		    + System.getProperty("java.vendor")
		    + "\n");

	    // OS Version
	    sb.append("OS: " + SystemInfo.getOsDescription() + "\n");

	    // CPU Cores
	    sb.append("CPU Cores: "
		    + Runtime.getRuntime().availableProcessors() + "\n");
	    sb.append("\n");

	    // Try to acquire the MAC address lookup method
	    Method macMethod = null;
	    try {
		macMethod = NetworkInterface.class.getMethod(
			"getHardwareAddress", null);
	    } catch (Throwable e) {
	    }

	    // Network Interfaces
	    int interfaceNumber = 1;
	    Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
	    while (interfaces.hasMoreElements()) {
		NetworkInterface networkInterface = (NetworkInterface) interfaces
			.nextElement();

		sb.append("Interface " + interfaceNumber + "\n");
		sb.append("   Name: " + networkInterface.getName() + "\n");

		Enumeration addresses = networkInterface.getInetAddresses();
		while (addresses.hasMoreElements()) {
		    InetAddress address = (InetAddress) addresses.nextElement();

		    sb.append("   Host Name: " + address.getHostName() + "\n");
		    sb.append("   IP: " + address.getHostAddress() + "\n");
		}

		if (macMethod != null) {
		    try {
			// Display the MAC address, if available
			byte[] macAddress = (byte[]) macMethod.invoke(
				networkInterface, null);
			if (macAddress != null) {
			    sb.append("   MAC Address: ");
			    for (int i = 0; i < macAddress.length; i++) {
				sb.append(toHex(macAddress[i] & 0xFF));
				if (i < macAddress.length - 1) {
				    sb.append(":");
				}
			    }
			    sb.append("\n");
			}
		    } catch (Throwable e) {

		    }
		}

		sb.append("\n");
		interfaceNumber = interfaceNumber + 1;
	    }

	    return sb.toString();
	} catch (Throwable e) {
	    return "Error getting host information: " + e.toString();
	}
    }

    /**
     * Meant for 0 to 255 and always gives two digits, e.g. 10 gives "0a".
     */
    public static String toHex(int intValue) {
	if (intValue < 16) {
	    return "0" + Integer.toHexString(intValue);
	}
	return Integer.toHexString(intValue);
    }

    /**
     * Only the exact, case-sensitive string "true" counts. A SecurityException gives false.
     */
    private static boolean isPropertyTrue(String property) {
	try {
	    String value = System.getProperty(property);
	    return "true".equals(value);
	} catch (Throwable t) {
	    // ignore
	}
	return false;
    }

    // Generates and returns the key seed bytes based on the key type
    private static byte[] deriveSeedBytes(byte licenseClass) {
	// The seed puts SEED_MULTIPLIER above bit 16, the class in bits 8 to 15 and the tag in the low
	// byte. The same class always yields the same 8 bytes.
	Random random = new Random(((long) SEED_MULTIPLIER << 16)
		| (toUnsigned(licenseClass) << 8) | byteTag62);
	for (int i = 0; i < 10; i++) {
	    random.nextLong(); // discard the first ten values
	}

	byte[] masterSeed = new byte[8];
	random.nextBytes(masterSeed);

	return masterSeed;
    }

    // Reverse array elements between 0 and array length
    private static byte[] reverseBytes(byte[] input) {
	// Returns a new array and leaves the input unchanged. Turns BigInteger's big-endian bytes into
	// little-endian order.
	byte[] result = new byte[input.length];
	for (int i = 0; i < input.length; i++) {
	    result[i] = input[input.length - 1 - i];
	}
	return result;
    }

    // =====================================================================
    // Demo Key Validation
    // =====================================================================

    // Returns true if the key matchs the given product
    public static final boolean activateKey(String key, byte licenseClass) {
	// Return false if the key is missing or there have been too many attempts
	if (key == null || failedAttempts > 5) {
	    // Only open keys and demo codes are tried here, not IP, host name or MAC keys.
	    return false;
	}

	// Cleared first, so a failure leaves no flags set.
	licenseFlags = 0;

	// Try to parse this as a valid, static key
	LicenseInfo licenseInfo = parseStaticKey(key, licenseClass);
	if (licenseInfo == null) {
	    // Try to parse the licence as a random demo key
	    licenseFlags = verifyKeyCode(key, licenseClass, byteTag50,
		    SEED_MULTIPLIER);

	    // Demo keys also carry flag 4
	    if (licenseFlags != 0) {
		licenseFlags |= FLAG_FOUR;
	    }
	} else {
	    licenseFlags = licenseInfo.flags;
	}

	// Return true if a valid license flag was found
	if (licenseFlags != 0) {
	    failedAttempts = 0;
	    return true;
	}

	// The key was not valid - back off
	applyBackoff();
	return false;
    }

    // Extracts the product flags from a demo key if the key is valid.
    // If the key is invalid, returns 0
    private static final int verifyKeyCode(String key, byte licenseClass,
	    byte seedCode, int multiplier) {
	// A demo code is 16 hex characters, i.e. 8 bytes.
	if (key.length() != 16) {
	    // Invalid length
	    return 0;
	}

	// Generate the expected bytes for the given key version
	Random random = new Random(((long) multiplier << 16)
		| (toUnsigned(licenseClass) << 8) | seedCode);
	for (int i = 0; i < 10; i++) {
	    random.nextLong();
	}
	long seed = random.nextLong();

	// Splits the long big-endian. Example: 0x0102030405060708 gives {1, 2, 3, 4, 5, 6, 7, 8}.
	byte[] seedBytes = { (byte) ((seed & 0xFF00000000000000l) >> 56),
		(byte) ((seed & 0x00FF000000000000l) >> 48),
		(byte) ((seed & 0x0000FF0000000000l) >> 40),
		(byte) ((seed & 0x000000FF00000000l) >> 32),
		(byte) ((seed & 0x00000000FF000000l) >> 24),
		(byte) ((seed & 0x0000000000FF0000l) >> 16),
		(byte) ((seed & 0x000000000000FF00l) >> 8),
		(byte) (seed & 0x00000000000000FFl) };

	// Decrypt the key and verify the bytes
	RC4Cipher cipher = new RC4Cipher(seedBytes, 0, 8);
	// Hex pairs are read in the order 0, 7, 2, 6, 1, 5, 3, 4. A non-hex character throws
	// NumberFormatException, which is not caught here or in activateKey.
	byte[] cipherBytes = { (byte) Integer.parseInt(key.substring(0, 2), 16),
		(byte) Integer.parseInt(key.substring(14, 16), 16),
		(byte) Integer.parseInt(key.substring(4, 6), 16),
		(byte) Integer.parseInt(key.substring(12, 14), 16),
		(byte) Integer.parseInt(key.substring(2, 4), 16),
		(byte) Integer.parseInt(key.substring(10, 12), 16),
		(byte) Integer.parseInt(key.substring(6, 8), 16),
		(byte) Integer.parseInt(key.substring(8, 10), 16), };
	cipher.crypt(cipherBytes, cipherBytes);
	// After decryption, byte 3 must equal the product class and byte 4 the seed code.
	if (licenseClass != cipherBytes[3]) {
	    return 0;
	}
	if (seedCode != cipherBytes[4]) {
	    return 0;
	}
	byte randomIndex = cipherBytes[5];
	int index = ((cipherBytes[7] & 0xFF) << 8) + (cipherBytes[8] & 0xFF);
	long keySeed = (((cipherBytes[11] & 0xFF) << 24) + ((cipherBytes[12] & 0xFF) << 16)) * multiplier;

	// Generate the key's fingerprint
	random = new Random(keySeed);
	for (int i = 0; i < toUnsigned(randomIndex); i++) {
	    random.nextLong();
	}

	long mask = random.nextLong() & 0x00FFFFFF;

	// Return the indicated flags if the key matches, otherwise, return 0
	if ((((cipherBytes[0] & 0xFF) << 16) + ((cipherBytes[1] & 0xFF) << 8) + (cipherBytes[2] & 0xFF)) != mask) {
	    return 0;
	}

	return toUnsigned(randomIndex);
    }

    public static String readKeyFile(File keyFile) throws IOException {
	InputStream input = new BufferedInputStream(new FileInputStream(
		keyFile));
	// Reads and discards up to the header's length in bytes. Their content is not compared.
	input.read(KeyInfoFields.KEY_INFO_HEADER.getBytes());

	input = new GZIPInputStream(input);
	// Decodes using the platform default charset.
	InputStreamReader reader = new InputStreamReader(input);
	char[] chars = new char[512];
	StringBuffer file = new StringBuffer();
	int read;
	while ((read = reader.read(chars)) != -1) {
	    file.append(chars, 0, read);
	}
	reader.close();
	input.close();
	return file.toString();
    }

    /**
     * About 8% of calls on text longer than the watermark plus 2 overwrite 11 characters at a
     * random spot. The length stays the same. Example: 20-character text gives a position from 0
     * to 8.
     */
    public static String addDemoWatermark(String text, boolean watermarkDemo) {
	// add watermark for demo key
	if (watermarkDemo
		&& text.length() > WATERMARK.length() + 2
		&& (Math.random() * 100) < 8) {
	    // place demo watermark at a random position
	    int pos = (int) ((text.length() - WATERMARK.length()) * Math
		    .random());
	    text = text.substring(0, pos) + WATERMARK
		    + text.substring(pos + WATERMARK.length());
	}
	return text;
    }

}
