/*
 * Implements the PDF standard password security handler in two directions. The reading constructor
 * takes a parsed encryption dictionary, tries the empty user password and then each supplied
 * password, and builds stream and string crypt filters from the recovered file key. The writing
 * constructors fill a new dictionary with P, V, R, Length, O and U entries (plus OE, UE and Perms
 * for AES-256) and build the filters from a derived or random key. Revisions 2 to 4 use MD5 and
 * RC4 over a 32-byte padded password, revision 5 single SHA-256 hashes, and revision 6 the
 * iterated computeHashR6. Every method reads the shared encryptDict, documentId and
 * ownerAuthenticated state, and the filter getters only return usable filters after a constructor
 * has finished.
 */
package com.solvalio.pdf.crypto;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPasswordException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFSecurityException;
import com.solvalio.pdf.filter.Md5KeyBuilder;
import com.solvalio.pdf.filter.RC4Cipher;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.font.embed.PdfDocEncoding;
import com.solvalio.util.LicenseValidator;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandardSecurityHandler {
	/**
	 * Filter for stream data; for RC4 setups (V 1 or 2, and the RC4 write types) it is the same
	 * object as strDecryptor.
	 */
	private CryptFilter stmDecryptor;
	private CryptFilter strDecryptor;
	/**
	 * Bytes appended to the MD5 key derivation of revisions 2 to 4; when null they are skipped, so
	 * writer and reader must agree on whether an ID was present or the derived keys differ.
	 */
	private byte[] documentId;
	/**
	 * When reading, the dictionary parsed from the file; when writing, the new dictionary that the
	 * constructor and the generate methods fill. Every getter and validator reads its entries from
	 * here.
	 */
	private PdfDictionary encryptDict;

	private static final String FILTER_KEY = "Filter";

	private static final PdfName STANDARD_FILTER = new PdfName("Standard"); //$NON-NLS-1$

	private static final String V_KEY = "V"; //$NON-NLS-1$

	/**
	 * Values written to the V entry; on read, V 1 or 2 selects plain RC4 and V 4 or higher selects
	 * crypt filters.
	 */
	private static final PdfNumber2 V1_NAME = new PdfNumber2(1);
	private static final PdfNumber2 V2_NAME = new PdfNumber2(2);
	private static final PdfNumber2 V4_NAME = new PdfNumber2(4);
	private static final PdfNumber2 V5_NAME = new PdfNumber2(5);

	private static final String R_KEY = "R"; //$NON-NLS-1$
	private static final PdfNumber2 R2_VALUE = new PdfNumber2(2);
	private static final PdfNumber2 R3_VALUE = new PdfNumber2(3);
	private static final PdfNumber2 R4_VALUE = new PdfNumber2(4);
	private static final PdfNumber2 R5_VALUE = new PdfNumber2(5);
	private static final PdfNumber2 R6_VALUE = new PdfNumber2(6);

	private static final String ENCRYPT_METADATA_KEY = "EncryptMetadata"; //$NON-NLS-1$
	
	private static final String O_KEY = "O"; //$NON-NLS-1$
	private static final String OE_KEY = "OE"; //$NON-NLS-1$

	private static final String U_KEY = "U"; //$NON-NLS-1$
	private static final String UE_KEY = "UE"; //$NON-NLS-1$

	private static final String P_KEY = "P"; //$NON-NLS-1$
	private static final String PERMS_KEY = "Perms"; //$NON-NLS-1$

	private static final String LENGTH_KEY = "Length"; //$NON-NLS-1$
	/**
	 * Length values in bits; readers divide by 8 to get the RC4 key size in bytes.
	 */
	private static final PdfNumber2 KEY_40 = new PdfNumber2(40);
	private static final PdfNumber2 KEY_128 = new PdfNumber2(128);
	private static final PdfNumber2 KEY_256 = new PdfNumber2(256);
	
	private static final String CF_KEY = "CF"; //$NON-NLS-1$
	private static final String CFM_KEY = "CFM"; //$NON-NLS-1$

	private static final String STMF_KEY = "StmF"; //$NON-NLS-1$
	private static final String STRF_KEY = "StrF"; //$NON-NLS-1$

	/**
	 * True for every handler built by the writing constructors; when reading, it is true only if
	 * the winning password passed the owner check. It is handed to the permissions objects.
	 */
	private boolean ownerAuthenticated;

	/**
	 * Number of P bytes fed into the MD5 hash in validateUserKeyR2.
	 */
	private static final int BYTE_COUNT = 4;
	/**
	 * 32-byte pad appended to short passwords, used in place of a missing password, and used as
	 * the known plaintext of U in revision 2. Every revision 2 to 4 key depends on it byte for
	 * byte, so files written with one pad cannot be opened with another.
	 */
	private final byte[] passwordPad = new byte[] {
			(byte) 0x28, (byte) 0xbf, 0x4e, 0x5e, 0x4e, 0x75, (byte) 0x8a,
			0x41, 0x64, 0x00, 0x4e, 0x56, (byte) 0xff, (byte) 0xfa, 0x01,
			0x08, 0x2e, 0x2e, 0x00, (byte) 0xb6, (byte) 0xd0, 0x68, 0x3e,
			(byte) 0x80, 0x2f, 0x0c, (byte) 0xa9, (byte) 0xfe, 0x64, 0x53,
			0x69, 0x7a };

	/**
	 * Create a security handler and authenticate using the passwords provided.
	 *
	 * @throws PDFException
	 */
	public StandardSecurityHandler(PdfDictionary encryptDict, IPassword password, byte[] documentId) throws PDFException {
		// documentId must be stored before authenticate runs, because the validators hash it.
		this.documentId = documentId;
		ownerAuthenticated = false;

		this.encryptDict = encryptDict;

		// If the encryption uses 256-bit keys and the current jvm doesn't
		// support this cipher, then throw an exception
		PdfObject lengthObj = encryptDict.getResolved(LENGTH_KEY);
		// An absent Length skips this check; a Length of 256 or more fails before any password
		// work when the JVM cannot use 256-bit AES keys.
		if (lengthObj != null && lengthObj.getIntValue() >= 256 && !isAes256Supported()) {
			throw new PDFSecurityException(Messages.INSTANCE.getString("Error256Encryption")); //$NON-NLS-1$
		}
		
		// Only standard encryption is supported
		PdfObject filterObj = encryptDict.getResolved(FILTER_KEY);
		// Only a Filter named Standard proceeds to password authentication; any other name raises
		// with the name in the message.
		if (filterObj.isNameEqual(STANDARD_FILTER.getName())) {
			authenticate(password);
		} else {
			throw new PDFSecurityException("Unsupported encryption filter: " + filterObj.toString()); //$NON-NLS-1$
		}
	}

	/**
	 * Builds a fresh encryption with no previous handler, so revisions 5 and 6 get new random keys
	 * and new U and UE entries.
	 */
	public StandardSecurityHandler(String ownerPassword, String userPassword, PasswordPermissions permissions,
			byte[] documentId, int encryptionType) throws PDFSecurityException {
		this(ownerPassword, userPassword, permissions, documentId, encryptionType, null, null);
	}
	
	/**
	 * Creates a security handler with a new encryption dictionary.
	 *
	 * @param prevSecHandler - previous handler; if it uses the same revision (R5 or R6), its U and UE
	 *            entries and its file key are kept
	 * @param oldUserPassword - password used to recover the file key from prevSecHandler
	 * @throws PDFSecurityException
	 */
	public StandardSecurityHandler(String ownerPassword, String userPassword, PasswordPermissions permissions,
			byte[] documentId, int encryptionType, StandardSecurityHandler prevSecHandler, String oldUserPassword) throws PDFSecurityException {
		// Filled entry by entry below and by the generate methods; getEncryptDict returns it for
		// writing.
		encryptDict = new PassThroughWriter();
		ownerAuthenticated = true; // Owner is authenticated in this case, since
									// this handler creates the encryption.
		this.documentId = documentId;
		// Without an owner password the user password serves as it (PDF 32000-1, algorithm 3 a).
		if (ownerPassword == null || ownerPassword.length() == 0) {
			ownerPassword = userPassword;
		}

		// A null permissions argument falls back to a default PasswordPermissions object, whose
		// flag bits then fill P.
		if (permissions == null) {
			permissions = new PasswordPermissions();
		}

		// Reserved bits are set to one, the two lowest bits are cleared.
		int flags = (permissions.getPermFlag() & 0xfffffffc) | 0xfffff0c0;
		encryptDict.putEntry(P_KEY, new PdfNumber2(flags));

		// Type codes: 0 is RC4-128 (R3), 1 is AES-128 (R4), 2 is RC4-40 (R2), 3 is AES-256 (R6), 4
		// is AES-256 (R5). Any other value raises before Filter is written.
		if (encryptionType == 0) {
			// RC4, 128 bit
			byte[] encryptionEntry;
			encryptDict.putEntry(V_KEY, V2_NAME);
			encryptDict.putEntry(R_KEY, R3_VALUE);
			encryptDict.putEntry(LENGTH_KEY, KEY_128);
			encryptionEntry = generateR34Keys(ownerPassword, userPassword, flags, documentId);
			// One RC4 filter serves both streams and strings, as initRev2to4Decryptors does on
			// read.
			stmDecryptor = new RC4CryptFilter(128, encryptionEntry);
			strDecryptor = stmDecryptor;

		} else if (encryptionType == 2) {
			// RC4, 40 bit
			byte[] encryptionEntry;
			encryptDict.putEntry(V_KEY, V1_NAME);
			encryptDict.putEntry(R_KEY, R2_VALUE);
			encryptDict.putEntry(LENGTH_KEY, KEY_40);
			
			encryptionEntry = generateR2Keys(ownerPassword, userPassword, flags, documentId);
			stmDecryptor = new RC4CryptFilter(40, encryptionEntry);
			strDecryptor = stmDecryptor;
			
		} else if  (encryptionType == 3) {
			// AES, 256 bit, revision 6
			byte[] encryptionEntry;
			encryptDict.putEntry(V_KEY, V5_NAME);
			encryptDict.putEntry(R_KEY, R6_VALUE);
			encryptDict.putEntry(LENGTH_KEY, KEY_256);
			encryptionEntry = generateR6Keys(ownerPassword, userPassword, flags, documentId, prevSecHandler, oldUserPassword);
			// Separate filter objects share one 32-byte key; the true flag marks AESV3 behaviour,
			// matching createCryptFilter's handling of CFM AESV3.
			stmDecryptor = new AesCryptFilter(256, encryptionEntry, true);
			strDecryptor = new AesCryptFilter(256, encryptionEntry, true);
		}else if  (encryptionType == 4) {
			// AES, 256 bit, revision 5
			byte[] encryptionEntry;
			encryptDict.putEntry(V_KEY, V5_NAME);
			encryptDict.putEntry(R_KEY, R5_VALUE);
			encryptDict.putEntry(LENGTH_KEY, KEY_256);
			encryptionEntry = generateR5Keys(ownerPassword, userPassword, flags, documentId, prevSecHandler, oldUserPassword);
			stmDecryptor = new AesCryptFilter(256, encryptionEntry, true);
			strDecryptor = new AesCryptFilter(256, encryptionEntry, true);
			
		}else if (encryptionType == 1) {
			// AES, 128 bit
			byte[] encryptionEntry;
			encryptDict.putEntry(V_KEY, V4_NAME);
			encryptDict.putEntry(R_KEY, R4_VALUE);
			encryptDict.putEntry(LENGTH_KEY, KEY_128);
			// AES-128 reuses the revision 3/4 MD5 key derivation, and only the filter type differs
			// from type 0.
			encryptionEntry = generateR34Keys(ownerPassword, userPassword, flags, documentId);
			stmDecryptor = new AesCryptFilter(128, encryptionEntry, false);
			strDecryptor = new AesCryptFilter(128, encryptionEntry, false);
		} else {
			throw new PDFSecurityException("Unrecognized encryption type: " + encryptionType); //$NON-NLS-1$
		}

		encryptDict.putEntry(FILTER_KEY, STANDARD_FILTER);

		// Add CF information, if necessary.
		if (encryptionType == 1) {
			PdfName cfName = new PdfName("StdCF"); //$NON-NLS-1$
			encryptDict.putEntry(STMF_KEY, cfName);
			encryptDict.putEntry(STRF_KEY, cfName);

			PdfDictionary cfDict = new PdfDictionary();
			PdfDictionary stdCFDict = new PdfDictionary();
			// CF Length is written in bits here; createCryptFilter accepts both this and byte
			// counts such as 16.
			stdCFDict.putEntry(LENGTH_KEY, new PdfNumber2(128));
			stdCFDict.putEntry("AuthEvent", new PdfName("DocOpen")); //$NON-NLS-1$ //$NON-NLS-2$
			stdCFDict.putEntry(CFM_KEY, new PdfName("AESV2")); //$NON-NLS-1$
			cfDict.putEntry("StdCF", stdCFDict); //$NON-NLS-1$
			
			encryptDict.putEntry(CF_KEY, cfDict);
		} else if (encryptionType == 3 || encryptionType == 4) {
			
			PdfName cfName = new PdfName("StdCF"); //$NON-NLS-1$
			encryptDict.putEntry(STMF_KEY, cfName);
			encryptDict.putEntry(STRF_KEY, cfName);

			PdfDictionary cfDict = new PdfDictionary();
			PdfDictionary stdCFDict = new PdfDictionary();
			stdCFDict.putEntry(LENGTH_KEY, new PdfNumber2(256));
			stdCFDict.putEntry("AuthEvent", new PdfName("DocOpen")); //$NON-NLS-1$ //$NON-NLS-2$
			stdCFDict.putEntry(CFM_KEY, new PdfName("AESV3")); //$NON-NLS-1$
			cfDict.putEntry("StdCF", stdCFDict); //$NON-NLS-1$
			
			encryptDict.putEntry(CF_KEY, cfDict);
		}
	}

	/**
	 * Builds the revision 6 entries around a random 32-byte file key. U holds the hash of the user
	 * password, the 8-byte validation salt and the 8-byte key salt, and UE is the file key
	 * AES-encrypted under a hash made with the key salt. O and OE repeat this for the owner
	 * password with U mixed in, and Perms encrypts the P flags under the file key. Returns the
	 * file key for the filters.
	 */
	private byte[] generateR6Keys(String ownerPassword, String userPassword, int flags, byte[] documentId, StandardSecurityHandler prevSecHandler, String prevUserPassword) throws PDFSecurityException {

		try {
			SecureRandom rand = new SecureRandom();
			byte[] documentKey = new byte[32];
			rand.nextBytes(documentKey);
			
			byte[] userPasswordBytes = toUtf8Password(userPassword);

			byte[] userKeyEntry = new byte[48];
			// 8 bytes of validation salt followed by 8 bytes of key salt
			byte[] userSalt = new byte[16];
			rand.nextBytes(userSalt);
			// Salt offset 0 hashes the first 8 salt bytes, the validation salt.
			byte[] hash = computeHashR6(userPasswordBytes, userSalt, 0, null);

			// When the previous handler is also revision 6, its U is kept and the file key is
			// replaced by the key it recovers from prevUserPassword, so the kept UE still decrypts
			// to the key used here.
			if (prevSecHandler != null && StringUtil.toInt(prevSecHandler.encryptDict.getResolved(R_KEY)) == R6_VALUE.intValue()) {
				// Maintain the same U & UE entries - otherwise they wouldn't
				// match the file key any more.
				PdfObject uEntryObj = prevSecHandler.encryptDict.getResolved(U_KEY);
				if (uEntryObj instanceof PdfString) {
					userKeyEntry =  ((PdfString)uEntryObj).getBytes();
				}

				documentKey = prevSecHandler.checkUserR6(prevUserPassword);
			} else {
				// U layout: bytes 0 to 31 are the hash, 32 to 39 the validation salt and 40 to 47
				// the key salt; checkUserR6 reads the salts at exactly these offsets.
				System.arraycopy(hash, 0, userKeyEntry, 0, 32);
				System.arraycopy(userSalt, 0, userKeyEntry, 32, 16);
			}
			
			PdfString entry = new PdfString(userKeyEntry, 1);
			encryptDict.putEntry(U_KEY, entry);
			
			// compute ue entry
			byte[] userKeySalt = new byte[8];
			
			System.arraycopy(userSalt, 8, userKeySalt, 0, 8);
			// The key salt is the second half of userSalt, which is the same data checkUserR6
			// reads at U offset 40.
			hash = computeHashR6(userPasswordBytes, userKeySalt, 0, null);
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			// A zero IV with no padding works because the 32-byte file key is exactly two AES
			// blocks, giving the 32-byte UE that the strict getKeyEntry check expects.
			IvParameterSpec iv = new IvParameterSpec(new byte[16]);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, "AES"), iv); //$NON-NLS-1$
			
			byte[] ueEntry = null;
			if (prevSecHandler != null && StringUtil.toInt(prevSecHandler.encryptDict.getResolved(R_KEY)) == R6_VALUE.intValue()) {
				PdfObject ueEntryObj = prevSecHandler.encryptDict.getResolved(UE_KEY);
				if (ueEntryObj instanceof PdfString) {
					ueEntry =  ((PdfString)ueEntryObj).getBytes();
				}
			} else {
				ueEntry = cipher.doFinal(documentKey);
			}
			
			entry = new PdfString(ueEntry, 1);
			encryptDict.putEntry(UE_KEY, entry);
			
			// Compute values for the O key entry.
			byte[] ownerKeyEntry = new byte[48];
			byte[] ownerPasswordBytes = toUtf8Password(ownerPassword);
			// 8 bytes of validation salt followed by 8 bytes of key salt
			byte[] ownerSalt = new byte[16];
			rand.nextBytes(ownerSalt);
			// The owner hashes take the full 48-byte U, so U must be final (new or kept) before
			// this point; otherwise checkOwnerR6 would hash a different U and reject the owner
			// password.
			hash = computeHashR6(ownerPasswordBytes, ownerSalt, 0, userKeyEntry);
			
			System.arraycopy(hash, 0, ownerKeyEntry, 0, 32);
			System.arraycopy(ownerSalt, 0, ownerKeyEntry, 32, 16);
			
			entry = new PdfString(ownerKeyEntry, 1);
			encryptDict.putEntry(O_KEY, entry);
			
			// compute oe entry
			byte[] ownerKeySalt = new byte[8];
			
			System.arraycopy(ownerSalt, 8, ownerKeySalt, 0, 8);
			hash = computeHashR6(ownerPasswordBytes, ownerKeySalt, 0, userKeyEntry);
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, "AES"), iv); //$NON-NLS-1$
			byte[] oeEntry = cipher.doFinal(documentKey);
			entry = new PdfString(oeEntry, 1);
			encryptDict.putEntry(OE_KEY, entry);
			
			// Compute perms value
			byte[] perms = new byte[16];
			
			// P is stored low byte first; for example -3900 (0xfffff0c4) gives c4 f0 ff ff.
			perms[0] = (byte) (flags & 0xFF);
			perms[1] = (byte) ((flags >> 8) & 0xFF);
			perms[2] = (byte) ((flags >> 16) & 0xFF);
			perms[3] = (byte) ((flags >> 24) & 0xFF);

			perms[4] = (byte)255;
			perms[5] = (byte)255;
			perms[6] = (byte)255;
			perms[7] = (byte)255;
			
			perms[8] = 'T'; //EncryptMetadata
			perms[9] = 'a'; //adb
			perms[10] = 'd';
			perms[11]= 'b';

			perms[12] = perms[13] = perms[14] = perms[15] = 0;
			
			// ECB under the file key encrypts this single 16-byte block directly, with no IV.
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(documentKey, "AES"));
			byte[] permsBytes = cipher.doFinal(perms);
			
			encryptDict.putEntry(PERMS_KEY, new PdfString(permsBytes, 1));
			
			return documentKey;
		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
			throw new PDFSecurityException(e.getMessage(), e);
		}
	}

	/**
	 * Same entry layout and previous-handler reuse as generateR6Keys, but each hash is a single
	 * SHA-256 over the password, 8 salt bytes and, for the owner entries, the 48-byte U.
	 * checkUserR5 and checkOwnerR5 redo these hashes.
	 */
	private byte[] generateR5Keys(String ownerPassword, String userPassword, int flags, byte[] documentId, StandardSecurityHandler prevSecHandler, String prevUserPassword) throws PDFSecurityException{
		
		try {
			// Generate the document key.
			SecureRandom rand = new SecureRandom();
			byte[] documentKey = new byte[32];
			rand.nextBytes(documentKey);
			
			// Compute values for the U key entry.

			byte[] userKeyEntry = new byte[48];
			
			// 8 bytes of validation salt followed by 8 bytes of key salt
			byte[] userSalt = new byte[16];
			rand.nextBytes(userSalt);
			
			// compute the u key entry
			byte[] userPasswordBytes = toUtf8Password(userPassword);
			
			MessageDigest md = MessageDigest.getInstance("SHA-256" ); //$NON-NLS-1$
			
			// Compute the u key hash entry
			md.update(userPasswordBytes);
			// Only the first 8 bytes, the validation salt, enter this hash; the key salt is used
			// for UE below.
			md.update(userSalt, 0, 8);

			byte[] hash = md.digest();
			if (prevSecHandler != null && StringUtil.toInt(prevSecHandler.encryptDict.getResolved(R_KEY)) == R5_VALUE.intValue()) {
				//maintain same U & UE entries - otherwise they wouldn't match the file key any more.
				PdfObject uEntryObj = prevSecHandler.encryptDict.getResolved(U_KEY);
				if (uEntryObj instanceof PdfString) {
					userKeyEntry =  ((PdfString)uEntryObj).getBytes();
				}
				
				documentKey = prevSecHandler.checkUserR5(prevUserPassword);
			} else {
				System.arraycopy(hash, 0, userKeyEntry, 0, 32);
				System.arraycopy(userSalt, 0, userKeyEntry, 32, 16);
			}
			
			PdfString entry = new PdfString(userKeyEntry, 1);
			encryptDict.putEntry(U_KEY, entry);
			
			// compute the ue key entry
			
			byte[] userKeySalt = new byte[8];
			System.arraycopy(userSalt, 8, userKeySalt, 0, 8);
			
			md = MessageDigest.getInstance("SHA-256");
			md.update(userPasswordBytes);
			md.update(userKeySalt, 0, 8);

			hash = md.digest();

			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			IvParameterSpec iv = new IvParameterSpec(new byte[16]);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, "AES"), iv); //$NON-NLS-1$
			
			byte[] ueEntry = null;
			if (prevSecHandler != null && StringUtil.toInt(prevSecHandler.encryptDict.getResolved(R_KEY)) == R5_VALUE.intValue()) {
				PdfObject ueEntryObj = prevSecHandler.encryptDict.getResolved(UE_KEY);
				if (ueEntryObj instanceof PdfString) {
					ueEntry =  ((PdfString)ueEntryObj).getBytes();
				}
			} else {
				ueEntry = cipher.doFinal(documentKey);
			}
			
			entry = new PdfString(ueEntry, 1);
			encryptDict.putEntry(UE_KEY, entry);

			// Compute values for the O key entry.

			byte[] ownerKeyEntry = new byte[48];
			
			// 8 bytes of validation salt followed by 8 bytes of key salt
			byte[] ownerSalt = new byte[16];
			rand.nextBytes(ownerSalt);
			
			// compute the o key entry
			byte[] ownerPasswordBytes = toUtf8Password(ownerPassword);
			
			md = MessageDigest.getInstance("SHA-256" ); //$NON-NLS-1$
			
			// Compute the o key hash entry
			md.update(ownerPasswordBytes);
			md.update(ownerSalt, 0, 8);
			// Appending U ties O to this exact U, so U had to be settled above first.
			md.update(userKeyEntry);

			hash = md.digest();
			System.arraycopy(hash, 0, ownerKeyEntry, 0, 32);
			System.arraycopy(ownerSalt, 0, ownerKeyEntry, 32, 16);
			
			entry = new PdfString(ownerKeyEntry, 1);
			encryptDict.putEntry(O_KEY, entry);
			
			// Compute the oe key entry
			byte[] ownerKeySalt = new byte[8];
			System.arraycopy(ownerSalt, 8, ownerKeySalt, 0, 8);
			
			md = MessageDigest.getInstance("SHA-256");
			md.update(ownerPasswordBytes);
			md.update(ownerKeySalt, 0, 8);
			md.update(userKeyEntry);

			hash = md.digest();

			cipher = Cipher.getInstance("AES/CBC/NoPadding");
			iv = new IvParameterSpec(new byte[16]);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, "AES"), iv); //$NON-NLS-1$
			byte[] oeEntry = cipher.doFinal(documentKey);
			
			entry = new PdfString(oeEntry, 1);
			encryptDict.putEntry(OE_KEY, entry);

			// Compute perms value
			byte[] perms = new byte[16];
			
			perms[0] = (byte) (flags & 0xFF);
			perms[1] = (byte) ((flags >> 8) & 0xFF);
			perms[2] = (byte) ((flags >> 16) & 0xFF);
			perms[3] = (byte) ((flags >> 24) & 0xFF);

			perms[4] = (byte)255;
			perms[5] = (byte)255;
			perms[6] = (byte)255;
			perms[7] = (byte)255;
			
			perms[8] = 'T'; //EncryptMetadata
			perms[9] = 'a'; //adb
			perms[10] = 'd';
			perms[11]= 'b';

			perms[12] = perms[13] = perms[14] = perms[15] = 0;
			
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(documentKey, "AES"));
			byte[] permsBytes = cipher.doFinal(perms);
			
			encryptDict.putEntry(PERMS_KEY, new PdfString(permsBytes, 1)); 
			
			return documentKey;
		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
			throw new PDFSecurityException(e.getMessage(), e);
		}
	}

	/**
	 * Derives revision 3/4 entries. O is RC4-encrypted (20 rounds) from the padded user password,
	 * keyed by an MD5 of the padded owner password rehashed 50 times. The 16-byte file key is the
	 * MD5 of the padded user password, O, P and the ID, rehashed 50 times. No EncryptMetadata
	 * bytes are hashed, which matches validateUserKeyR34 when the dictionary has no
	 * EncryptMetadata false entry.
	 */
	private byte[] generateR34Keys(String ownerPassword, String userPassword, int flags, byte[] documentId) throws PDFSecurityException {
		// A null password falls back to the pad itself, the same value padPassword returns for
		// null.
		byte[] userKey = passwordPad;
		byte[] encryptedOwnerKey;
		byte[] encryptedUserKey;
		byte[] ownerKey = passwordPad;

		if (userPassword != null) {
			userKey = padPassword(userPassword, passwordPad);
		}

		if (ownerPassword != null) {
			ownerKey = padPassword(ownerPassword, passwordPad);
		}

		Md5KeyBuilder md5Builder = new Md5KeyBuilder();
		md5Builder.update(ownerKey);
		encryptedOwnerKey = md5Builder.digest();
		// Fifty more MD5 rounds over all 16 digest bytes; the key length is fixed at 16 because
		// both types that use this method write Length 128.
		encryptedOwnerKey = hashRepeated(encryptedOwnerKey, 16, 50);
		
		byte[] encryptedBlock = new byte[32];
		// This is round 0 with the unmodified key; iterateEncrypt adds rounds 1 to 19, and
		// authenticateRev2to4 undoes all 20 by running from 19 down to 0.
		new RC4Cipher(encryptedOwnerKey, 0, 16).process(userKey, encryptedBlock);
		
		encryptedOwnerKey = iterateEncrypt(encryptedBlock, encryptedOwnerKey, 16, 19);

		PdfString oEntry = new PdfString(encryptedOwnerKey, 0);
		encryptDict.putEntry(O_KEY, oEntry);

		// Set up the key to encrypt the user key entry. Some of the keys will be
		// used to encrypt multiple values during the user key hash creation.

		md5Builder = new Md5KeyBuilder();

		md5Builder.update(userKey);
		// O is hashed into the file key, so it must be computed before this point.
		md5Builder.update(encryptedOwnerKey);

		// P enters low byte first; for example -3900 feeds c4 f0 ff ff.
		md5Builder.updateByte((byte) (flags & 0xFF));
		md5Builder.updateByte((byte) ((flags >> 8) & 0xFF));
		md5Builder.updateByte((byte) ((flags >> 16) & 0xFF));
		md5Builder.updateByte((byte) ((flags >> 24) & 0xFF));

		if (documentId != null) {
			md5Builder.update(documentId);
		}

		byte[] encryptKey = md5Builder.digest();
		encryptKey = hashRepeated(encryptKey, 16, 50);

		// Build the encrypted user key hash. Some of the keys used below use
		// the same buffer, so the order here is important.

		md5Builder = new Md5KeyBuilder();
		md5Builder.update(passwordPad);

		if (documentId != null) {
			md5Builder.update(documentId);
		}

		encryptedBlock = new byte[16];
		// The 16-byte MD5 of the pad and ID is the plaintext whose 20-round encryption forms the
		// checkable half of U.
		new RC4Cipher(encryptKey, 0, 16).process(md5Builder.digest(), encryptedBlock);

		encryptedUserKey = iterateEncrypt(encryptedBlock, encryptKey, 16, 19);

		// The last 16 bytes of the U entry are random.
		byte[] userBuf = new byte[32];
		// Only the first 16 bytes are overwritten; validateUserKeyR34 compares just those, so the
		// random tail does not affect validation.
		new SecureRandom().nextBytes(userBuf);
		
		System.arraycopy(encryptedUserKey, 0, userBuf, 0, 16);

		PdfString uEntry = new PdfString(userBuf, 0);
		encryptDict.putEntry(U_KEY, uEntry);

		return encryptKey;
	}

	/**
	 * 40-bit revision 2 variant: single MD5 digests with no repeat rounds, and only the first 5
	 * digest bytes key RC4. U is the pad encrypted under the file key. The full 16-byte digest is
	 * returned, while the filter is built with length 40.
	 */
	private byte[] generateR2Keys(String ownerPassword, String userPassword, int flags, byte[] documentId) throws PDFSecurityException {
		byte[] userKey = passwordPad;
		byte[] encryptedOwnerKey;
		byte[] encryptedUserKey;
		byte[] ownerKey = passwordPad;

		if (userPassword != null) {
			userKey = padPassword(userPassword, passwordPad);
		}

		if (ownerPassword != null) {
			ownerKey = padPassword(ownerPassword, passwordPad);
		}
		

		Md5KeyBuilder md5Builder = new Md5KeyBuilder();
		md5Builder.update(ownerKey);
		encryptedOwnerKey = md5Builder.digest();

		byte[] encryptedBlock = new byte[32];
		// Only 5 bytes of the owner digest key RC4, giving the 40-bit strength.
		new RC4Cipher(encryptedOwnerKey, 0, 5).process(userKey, encryptedBlock);
		encryptedOwnerKey = encryptedBlock;

		PdfString oEntry = new PdfString(encryptedOwnerKey, 0);
		encryptDict.putEntry(O_KEY, oEntry);

		md5Builder = new Md5KeyBuilder();

		md5Builder.update(userKey);
		md5Builder.update(encryptedOwnerKey);

		md5Builder.updateByte((byte) (flags & 0xFF));
		md5Builder.updateByte((byte) ((flags >> 8) & 0xFF));
		md5Builder.updateByte((byte) ((flags >> 16) & 0xFF));
		md5Builder.updateByte((byte) ((flags >> 24) & 0xFF));

		if (documentId != null) {
			md5Builder.update(documentId);
		}

		byte[] encryptKey = md5Builder.digest();
		RC4Cipher cipher = new RC4Cipher(encryptKey, 0, 5);
		encryptedUserKey = new byte[32];
		// validateUserKeyR2 decrypts U and accepts a password only when the result equals the pad.
		cipher.process(passwordPad, encryptedUserKey);

		PdfString uEntry = new PdfString(encryptedUserKey, 0);
		encryptDict.putEntry(U_KEY, uEntry);

		return encryptKey;
	}

	/**
	 * Encodes the password in PDFDocEncoding and pads it to 32 bytes with the
	 * given padding bytes.
	 */
	private byte[] padPassword(String password, byte[] paddingBytes) {
		// The null case returns the pad array itself, not a copy, so callers must not write into
		// the result.
		if (password == null) {
			return paddingBytes;
		}
		// The encoded bytes are cut to 32 and then topped up with pad bytes; a 3-byte password
		// gets the first 29 pad bytes appended.
		byte[] keyChars = PdfDocEncoding.encode(password);
		return padKeyTo32(truncate(keyChars, 32), paddingBytes);
	}

	private byte[] padKeyTo32(byte[] keyChars, byte[] paddingbytes) {
		// Arrays of 32 bytes or more are returned unchanged, so an O value longer than 32 bytes is
		// hashed at full length.
		if (keyChars.length >= 32) {
			return keyChars;
		}

		byte[] buf = new byte[32];
		System.arraycopy(keyChars, 0, buf, 0, keyChars.length);
		System.arraycopy(paddingbytes, 0, buf, keyChars.length, 32 - keyChars.length);

		return buf;
	}

	/**
	 * Recovers the user password from the given owner password. Returns null
	 * for revision 5 and later or if there is any error.
	 *
	 * @param ownerPassword owner password
	 * @return the user password
	 */
	public String decryptString(String ownerPassword) {
		try {
			// For revisions below 5, the owner path returns the RC4-decrypted O, which is the
			// padded user password rather than a key, so stripPadding can turn it into text. Any
			// exception yields null.
			if (StringUtil.toInt(encryptDict.getResolved(V_KEY)) >= V5_NAME.intValue()) {
				return null;
			}
			
			return stripPadding(authenticatePassword(ownerPassword, true));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the bytes before the trailing password padding as a string.
	 */
	private String stripPadding(byte[] data) {
		// end tracks the last index before the current run of bytes matching the pad from its
		// start. For "ab" followed by 30 pad bytes, end stays 1 and "ab" is returned; for 32 pad
		// bytes end becomes -1 and the result is empty.
		int end = 0;
		int matched = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == passwordPad[matched]) {
				matched++;
			} else {
				matched = 0;
			}
			end = i - matched;
		}
		return new String(data, 0, end + 1);
	}

	/**
	 * Checks the User Password. If the document requires a user password, then
	 * it can't be opened without a person providing the correct password. If no
	 * user password is required, then this method returns false.
	 *
	 * @throws PDFException
	 */
	public boolean requiresUserPassword() throws PDFException {
		// A null password is padded to the pad alone (or empty UTF-8 for revisions 5 and 6), so
		// this tests whether the empty user password opens the file.
		if (tryUserPassword((String) null) == null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks the Owner Password. This password allow the permissions that are
	 * requested for the user to be changed. If this password is not needed,
	 * then this method returns false.
	 *
	 * @throws PDFException
	 */
	public boolean requiresOwnerPassword() throws PDFException {
		// authenticateUser(null) runs the owner-side derivation with an empty password: for
		// revisions below 5 it decrypts O and validates the result as a user password, and for
		// revisions 5 and 6 it runs the owner check. A null result means an owner password is
		// needed.
		if (authenticateUser((String) null) == null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the permissions from the P entry.
	 *
	 * @throws PDFException
	 */
	public PasswordPermissions getPermissions() throws PDFException {
		PasswordPermissions retVal = null;
		// Revision 3 or higher gets PasswordPermissions and revision 2 gets PdfPermissions; both
		// are built from the same P flags and owner flag.
		if (this.getRevision() >= 3) {
			retVal = new PasswordPermissions(getPermissionFlags(), ownerAuthenticated);
		} else {
			retVal = new PdfPermissions(getPermissionFlags(), ownerAuthenticated);
		}
		return retVal;
	}

	/**
	 * Returns the P entry of the encryption dictionary.
	 *
	 * @throws PDFException
	 */
	public int getPermissionFlags() throws PDFException {
		// P is commonly negative because its high bits are set, as in the -3900 example.
		return StringUtil.toInt(encryptDict.getResolved(P_KEY));
	}

	/**
	 * @throws PDFException
	 */
	public int getRevision() throws PDFException {
		return StringUtil.toInt(encryptDict.getResolved(R_KEY));
	}

	/**
	 * If the empty user password works, no password is consulted and ownerAuthenticated stays
	 * false. Otherwise each non-empty supplied password is tried first as owner and then as user,
	 * and the loop stops at the first one that yields a key. A null IPassword raises
	 * DocumentProtected, and exhausting the list raises InvalidPassword.
	 */
	private void authenticate(IPassword password) throws PDFException {
		// Try to authorize with the empty user password.
		byte[] key = tryUserPassword((String) null);

		if (key == null) {
			if (password != null) {
				String pws[] = password.getPasswords();

				if (pws != null) {
					// If we've used one of the possible passwords and the
					// encryption key is set, then we're good.

					for (int i = 0; i < pws.length && key == null; i++) {
						if (pws[i] == null || pws[i].length() <= 0) {
							continue;
						}

						key = authenticateUser(pws[i]);
						// Because the loop stops on the first key, this flag ends true only when
						// the winning password passed the owner check; a password accepted only as
						// user leaves it false.
						ownerAuthenticated = key != null;

						if (key == null) {
							key = tryUserPassword(pws[i]);
						}
					}
				}
			} else {
				throw new PDFPermissionException(Messages.INSTANCE.getString("DocumentProtected")); //$NON-NLS-1$
			}

			if (key == null) {
				throw new PDFPasswordException(Messages.INSTANCE.getString("InvalidPassword")); //$NON-NLS-1$
			}
		}

		// An absent or zero Length is treated as 40 bits.
		int lengthKeyDef = StringUtil.toInt(encryptDict.getResolvedExact(LENGTH_KEY));
		if (lengthKeyDef == 0) {
			lengthKeyDef = 40;
		}

		// V 1 or 2 uses a single RC4 filter. V 4 and 5 read the CF dictionary, so AES-256 files
		// take the crypt filter path. V 3 and any other value raise.
		int decryptType = StringUtil.toInt(encryptDict.getResolved(V_KEY));
		if (decryptType == 1 || decryptType == 2) {
			initRev2to4Decryptors(lengthKeyDef, key);
		} else if (decryptType >= 4) {
			initCryptFilters(lengthKeyDef, key);
		} else {
			throw new PDFSecurityException("Unknown encryption algorithm: " + decryptType); //$NON-NLS-1$
		}
	}

	public final boolean isOwnerAuthenticated() {
		return ownerAuthenticated;
	}

	/**
	 * Unlike authenticateOwner, this only checks the password and leaves ownerAuthenticated
	 * unchanged; a null or wrong password raises only when an owner password is actually required.
	 */
	public void checkPermissionsPassword(String password) throws PDFException {
		if (requiresOwnerPassword()) {
			if (password == null) {
				throw new PDFPermissionException("Invalid permissions password."); //$NON-NLS-1$	
			}
			
			byte[] key = authenticateUser(password);
			if (key == null) {
				throw new PDFPermissionException("Invalid permissions password."); //$NON-NLS-1$	
			}
		}
	}
	
	/**
	 * Method authenticates the use of this password as the owner password.
	 *
	 * @throws PDFException
	 */
	public boolean authenticateOwner(String password) throws PDFException {
		// When no owner password is required, this returns true without touching
		// ownerAuthenticated.
		if (requiresOwnerPassword()) {
			if (password == null) {
				throw new PDFPermissionException("Invalid permissions password."); //$NON-NLS-1$
			} else {
				ownerAuthenticated = (authenticateUser(password) != null);

				return ownerAuthenticated;
			}
		} else {
			return true;
		}
	}

	private byte[] authenticateUser(String password) throws PDFException {
		return authenticatePassword(password, false);
	}
	
	/**
	 * Revisions below 5 use the MD5/RC4 path and honour isOwner. Revisions 5 and 6 always run the
	 * owner check and return the file key or null. Any other revision raises.
	 */
	private byte[] authenticatePassword(String password, boolean isOwner) throws PDFException {
		int rev = StringUtil.toInt(encryptDict.getResolved(R_KEY));
		if (rev < 5) {
			return authenticateRev2to4(password, rev, isOwner);
		} else if (rev == 5) {
			return checkOwnerR5(password);
		} else if (rev == 6) { 
			return checkOwnerR6(password);
		}
		
		throw new PDFSecurityException("Unsupported encryption revision: R == " + rev); //$NON-NLS-1$
	}

	private byte[] authenticateRev2to4(String password, int rev, boolean isOwner) throws PDFException {
		// Length in bits becomes the key size in bytes: 128 gives 16 and 40 gives 5. An absent
		// Length gives 5.
		int key_length = StringUtil.toInt(encryptDict.getResolvedExact(LENGTH_KEY)) / 8;
		if (key_length == 0) {
			key_length = 5;
		}

		byte[] paddedKey = padPassword(password, passwordPad);
		Md5KeyBuilder md5 = new Md5KeyBuilder();

		md5.update(paddedKey, 0, 32);
		byte[] md5ed = md5.digest();

		if (rev >= 3) {
			// Each of the 50 rounds hashes only key_length bytes of the previous digest; with
			// Length 40 that is 5 bytes per round.
			md5ed = hashRepeated(md5ed, key_length, 50);
		}

		// O must be a string entry; this cast assumes it.
		byte[] ownerKeyEntry = ((PdfString) encryptDict.getResolved(O_KEY)).getBytes();

		// Revision 2 undoes O in one RC4 pass. The owner case returns the padded user password;
		// otherwise it is validated as a user password to derive the file key.
		if (rev == 2) {
			RC4Cipher cipher = new RC4Cipher(md5ed, 0, key_length);
			byte[] decryptedKey = new byte[ownerKeyEntry.length];
			cipher.process(ownerKeyEntry, decryptedKey);

			if (isOwner) {
				return decryptedKey;
			} else {
				return validateUserKeyR2(decryptedKey);
			}
		} else {
			// The clone keeps the dictionary bytes intact, since RC4 runs in place. Round 0 uses
			// the key unchanged, because XOR with 0 has no effect.
			byte[] plain_text = ownerKeyEntry.clone();
			for (int i = 19; i >= 0; i--) {
				byte[] temp = new byte[md5ed.length];
				for (int j = 0; j < md5ed.length; j++) {
					temp[j] = (byte) ((md5ed[j] & 0xff) ^ i);
				}
				RC4Cipher cipher = new RC4Cipher(temp, 0, key_length);
				cipher.process(plain_text, plain_text);
			}

			if (isOwner) {
				return plain_text;
			} else {
				return validateUserKeyR34(plain_text);
			}
		}
	}

	/**
	 * Returns bits, not bytes, defaulting to 40 like authenticate does.
	 */
	public int getKeyLength() throws PDFException {
		int key_length = StringUtil.toInt(encryptDict.getResolvedExact(LENGTH_KEY));
		if (key_length == 0) {
			key_length = 40;
		}

		return key_length;
	}

	public void reserved(StandardSecurityHandler handler, int keyLength, int ksize) {
	}

	/**
	 * Runs the MD5 algorithm the specified number of times on the first
	 * hashBytes bytes of the data.
	 */
	private byte[] hashRepeated(byte[] beginData, int hashBytes, int count) {
		// After the first round temp is a 16-byte MD5 digest, so hashBytes must not exceed 16 or
		// the length of beginData. With count 50 and hashBytes 5, fifty MD5s of 5 bytes each are
		// run.
		byte[] temp = beginData;
		for (int i = 0; i < count; i++) {
			Md5KeyBuilder md5Builder = new Md5KeyBuilder();
			md5Builder.update(temp, 0, hashBytes);
			temp = md5Builder.digest();
		}

		return temp;
	}

	/**
	 * Runs iterateMax rounds of RC4 over a copy of the data, each round using
	 * the key XORed with the round number.
	 */
	private byte[] iterateEncrypt(byte[] data, byte[] encryptKey, int keyBytes, int iterateMax) throws PDFSecurityException {
		// Working on a copy leaves the caller's array unchanged, which validateUserKeyR34 relies
		// on when it reuses encryptKey.
		byte[] temp = new byte[data.length];
		
		System.arraycopy(data, 0, temp, 0, data.length);

		byte[] copyOfEncryptKey;
		for (int i = 1; i <= iterateMax; i++) {
			copyOfEncryptKey = new byte[encryptKey.length];
			for (int jj = 0; jj < encryptKey.length; ++jj) {
				// Round i XORs every key byte with i; in round 3 a key byte of 0x10 becomes 0x13.
				// Only the first keyBytes bytes of the result key RC4.
				copyOfEncryptKey[jj] = (byte) ((encryptKey[jj] & 0xff) ^ i);
			}
			
			new RC4Cipher(copyOfEncryptKey, 0, keyBytes).process(temp, temp);
		}
		return temp;
	}

	private byte[] tryUserPassword(String userPassword) throws PDFException {
		
		// Returns the file key when the password, or the empty password for null, is a valid user
		// password, and null otherwise. Unknown revisions raise.
		int rev = StringUtil.toInt(encryptDict.getResolved(R_KEY));
		if (rev < 5) {
			byte[] ownerKey;
			ownerKey = padPassword(userPassword, passwordPad);
	
			if (rev >= 3) {
				return validateUserKeyR34(ownerKey);
			} else {
				return validateUserKeyR2(ownerKey);
			}
		} else if (rev == 5) {
			return checkUserR5(userPassword);
		} else if (rev == 6) {
			return checkUserR6(userPassword);
		}
		
		throw new PDFSecurityException("Unsupported encryption revision: R == " + rev); //$NON-NLS-1$
	}

	/**
	 * The file key is the MD5 of the padded password, O padded to 32, P and the ID. U is decrypted
	 * with its first 5 bytes and must equal the pad exactly, so a U that is not 32 bytes long
	 * never matches. The full 16-byte digest is returned.
	 */
	private byte[] validateUserKeyR2(byte[] userKey) throws PDFException {
		Md5KeyBuilder md5Builder = new Md5KeyBuilder();

		userKey = padKeyTo32(userKey, passwordPad);

		md5Builder.update(userKey, 0, 32);
		PdfString oPdfString = (PdfString) encryptDict.getResolved(O_KEY);
		byte[] oValue = oPdfString.getBytes();
		
		userKey = padKeyTo32(oValue, passwordPad);
		md5Builder.update(userKey);

		int flags = StringUtil.toInt(encryptDict.getResolved(P_KEY));

		// The unsigned shift feeds P low byte first, the same order as the explicit masks used
		// elsewhere.
		for (int i = 0; i < BYTE_COUNT; i++) {
			md5Builder.updateByte((byte) flags);
			flags >>>= 8;
		}

		if (documentId != null) {
			md5Builder.update(documentId);
		}

		byte[] md5Hash = md5Builder.digest();
		byte[] uPdfString = ((PdfString) encryptDict.getResolved(U_KEY)).getBytes();
		byte[] userValue = new byte[uPdfString.length];
		
		RC4Cipher rc4Cipher = new RC4Cipher(md5Hash, 0, 5);
		rc4Cipher.process(uPdfString, userValue);

		if (Arrays.equals(userValue, passwordPad)) {
			return md5Hash;
		} else {
			return null;
		}
	}

	/**
	 * Rebuilds the revision 3/4 file key from a candidate user password, then checks it by
	 * re-encrypting the MD5 of the pad and ID through 20 RC4 rounds and comparing the result with
	 * the first 16 bytes of U. Returns the key cut to key_length bytes, or null on mismatch.
	 */
	private byte[] validateUserKeyR34(byte[] userKey) throws PDFException {
		
		userKey = padKeyTo32(userKey, passwordPad);
		Md5KeyBuilder md5Builder = new Md5KeyBuilder();

		md5Builder.update(userKey, 0, 32);

		// Derive the RC4 key to validate the user key entry.
		PdfString oPdfString = (PdfString) encryptDict.getResolved(O_KEY);
		byte[] oValue = oPdfString.getBytes();
		
		userKey = padKeyTo32(oValue, passwordPad);
		md5Builder.update(userKey);

		int flags = StringUtil.toInt(encryptDict.getResolved(P_KEY));
		md5Builder.updateByte((byte) (flags & 0xFF));
		md5Builder.updateByte((byte) ((flags >> 8) & 0xFF));
		md5Builder.updateByte((byte) ((flags >> 16) & 0xFF));
		md5Builder.updateByte((byte) ((flags >> 24) & 0xFF));

		if (documentId != null) {
			md5Builder.update(documentId);
		}

		// An absent EncryptMetadata entry counts as true. False adds four 0xFF bytes and so
		// changes the key; the writers never emit this entry.
		boolean encryptMetaData = true;
		
		PdfBoolean pdfb = (PdfBoolean) encryptDict.getResolved(ENCRYPT_METADATA_KEY);
		if (pdfb != null) {
			encryptMetaData = pdfb.getValue();
		}

		if (!encryptMetaData) {
			md5Builder.updateByte((byte) 255);
			md5Builder.updateByte((byte) 255);
			md5Builder.updateByte((byte) 255);
			md5Builder.updateByte((byte) 255);
		}

		byte[] encryptKey = md5Builder.digest();
		int key_length = StringUtil.toInt(encryptDict.getResolvedExact(LENGTH_KEY)) / 8;

		if (key_length == 0) {
			key_length = 5;
		}

		// With Length 128 the 50 rounds each hash all 16 bytes and the whole digest is kept; with
		// Length 40 only 5 bytes are hashed and kept.
		encryptKey = hashRepeated(encryptKey, key_length, 50);
		byte[] temp = new byte[key_length];
		System.arraycopy(encryptKey, 0, temp, 0, key_length);

		encryptKey = temp;

		// Validate the user key entry.

		md5Builder = new Md5KeyBuilder();
		md5Builder.update(passwordPad);
		if (documentId != null) {
			md5Builder.update(documentId);
		}

		byte[] compareBuffer = new byte[16];
		
		RC4Cipher rc4Cipher = new RC4Cipher(encryptKey, 0, key_length);
		rc4Cipher.process(md5Builder.digest(), compareBuffer);
		
		// rc4Cipher was round 0, and iterateEncrypt adds rounds 1 to 19, matching the order used
		// by generateR34Keys.
		compareBuffer = iterateEncrypt(compareBuffer, encryptKey, key_length, 19);
		byte[] uValue = ((PdfString) encryptDict.getResolved(U_KEY)).getBytes();
		
		byte[] userEntry = new byte[16];
		System.arraycopy(uValue, 0, userEntry, 0, 16);

		if (Arrays.equals(compareBuffer, userEntry)) {
			return encryptKey;
		} else {
			return null;
		}
	}

	/**
	 * Shared by the revision 5 and 6 paths: null and empty passwords both become a zero-length
	 * array, and longer encodings are cut to their first 127 bytes.
	 */
	private byte[] toUtf8Password(String password) throws PDFException {
		try {
			if (password == null || password.length() == 0) {
				return new byte[0];
			}

			byte[] utf8 = password.getBytes("UTF8");//$NON-NLS-1$

			// Truncate 127 bytes.
			if (utf8.length > 127) {
				byte[] tmp = new byte[127];
				System.arraycopy(utf8, 0, tmp, 0, 127);
				utf8 = tmp;
			}

			return utf8;
		} catch (UnsupportedEncodingException uee) {
			throw new PDFSecurityException("UTF-8 Encoding Not Available");//$NON-NLS-1$
		}
	}

	/**
	 * Compares only the first numBytes bytes, so both arrays need at least that many; the callers
	 * check lengths with getKeyEntry first.
	 */
	private boolean prefixEquals(byte[] a1, byte[] a2, int numBytes) {
		for (int x = 0; x < numBytes; x++) {
			if (a1[x] != a2[x]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the same array when it is short enough and a new shorter copy otherwise.
	 */
	private byte[] truncate(byte[] data, int numBytes) {
		if (data.length > numBytes) {
			byte[] tmp = new byte[numBytes];
			System.arraycopy(data, 0, tmp, 0, numBytes);

			return tmp;
		}

		return data;
	}

	/**
	 * Checks the owner password against the O hash (validation salt at O offset 32, full U mixed
	 * in). On a match it derives the key-salt hash (offset 40) and AES-CBC-decrypts the 32-byte OE
	 * into the file key. Missing or short entries and a wrong password give null, while crypto
	 * failures raise.
	 */
	private byte[] checkOwnerR6(String password) throws PDFException {

		try {
			byte[] userByteArray = toUtf8Password(password);
			userByteArray = truncate(userByteArray, 127);
			byte[] oKeyEntry = getKeyEntry(encryptDict, O_KEY, 48, false);

			if (oKeyEntry == null) {
				return null;
			}

			byte[] oeEntry = getKeyEntry(encryptDict, OE_KEY, 32, true);

			if (oeEntry == null) {
				return null;
			}
			
			byte[] userKeyEntry = getKeyEntry(encryptDict, U_KEY, 48, false);
			if (userKeyEntry == null) {
				return null;
			}
			
			// validate against the owner validation salt.
			byte[] hash = computeHashR6(userByteArray, oKeyEntry, 32, userKeyEntry);

			if (!prefixEquals(hash, oKeyEntry, 32)) {
				return null;
			}

			// Compute the key used to decrypt the file encryption key.
			hash = computeHashR6(userByteArray, oKeyEntry, 40, userKeyEntry);
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			IvParameterSpec iv = new IvParameterSpec(new byte[16]);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash, "AES"), iv); //$NON-NLS-1$

			return cipher.doFinal(oeEntry);
		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
			throw new PDFSecurityException(e.getMessage(), e);
		}
	}

	/**
	 * Iterated revision 6 hash. K starts as the SHA-256 of the password, 8 salt bytes from the
	 * option offset and, if given, 48 U bytes. Each round AES-128-CBC-encrypts 64 copies of
	 * password, K and U, using K bytes 0 to 15 as key and 16 to 31 as IV. The first 16 encrypted
	 * bytes mod 3 pick SHA-256, 384 or 512 to produce the next K. The result is K cut to 32 bytes.
	 */
	private byte[] computeHashR6(byte[] password, byte[] salt, int option, byte[] userkey) throws GeneralSecurityException {
		byte[] k = null;
		MessageDigest sha256 = MessageDigest.getInstance("SHA-256"); //$NON-NLS-1$
		MessageDigest sha384 = MessageDigest.getInstance("SHA-384"); //$NON-NLS-1$
		MessageDigest sha512 = MessageDigest.getInstance("SHA-512"); //$NON-NLS-1$
		MessageDigest []Mdigests = {
				sha256, sha384, sha512
		};
		
		sha256.update(password);
		// option is an offset into salt: 0 for a standalone 8-byte or 16-byte salt, 32 or 40 to
		// read the validation or key salt inside a 48-byte O or U.
		sha256.update(salt, option, 8);

		if (userkey != null) {
			// 48 bytes are needed.
			sha256.update(userkey, 0, 48);
		}

		k = sha256.digest();

		int round = 1;

		while (true) {
			int offset = 0;
			// Sixty-four copies make the buffer a multiple of 16 for any lengths, as NoPadding
			// requires. With a 5-byte password and a 32-byte K that is 2368 bytes, or 5440 with U
			// added.
			int k1Size = 64 * (password.length + k.length);
			if (userkey != null) {
				k1Size += 3072;
			}

			byte[] k1 = new byte[k1Size];

			for (int i = 0; i < 64; i++) {
				System.arraycopy(password, 0, k1, offset, password.length);
				offset += password.length;

				System.arraycopy(k, 0, k1, offset, k.length);
				offset += k.length;

				if (userkey != null) {
					System.arraycopy(userkey, 0, k1, offset, 48);
					offset += 48;
				}
			}
			
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"), new IvParameterSpec(k, 16, 16)); //$NON-NLS-1$
			byte[] eData = cipher.doFinal(k1);

			byte[] trunkData = truncate(eData, 16);
			// The 16 bytes are read as an unsigned big-endian number, so the remainder is 0, 1 or
			// 2 and indexes sha256, sha384 or sha512.
			BigInteger e = new BigInteger(1, trunkData);
			BigInteger remainder = e.mod(BigInteger.valueOf(3));

			MessageDigest digest = Mdigests[remainder.intValue()];
			digest.reset();
			k = digest.digest(eData);

			// Exit needs at least 64 rounds, and the last encrypted byte must not exceed round
			// minus 32. At round 64 the limit is 32; by round 287 the limit reaches 255, so the
			// loop always ends there at the latest.
			if ((round >= 64) && ((eData[eData.length - 1] & 0xff) <= (round - 32))) {
				break;
			}

			++round;
		}

		return truncate(k, 32);
	}

	/**
	 * Revision 5 owner check: the SHA-256 of the password, O bytes 32 to 39 and all of U must
	 * equal the first 32 bytes of O. Then the SHA-256 of the password, O bytes 40 to 47 and U
	 * AES-CBC-decrypts OE into the file key.
	 */
	private byte[] checkOwnerR5(String password) throws PDFSecurityException {
		try {
			byte[] userByteArray = toUtf8Password(password);
			byte[] oKeyEntry = getKeyEntry(encryptDict, O_KEY, 48, false);

			if (oKeyEntry == null) {
				return null;
			}

			byte[] oeEntry = getKeyEntry(encryptDict, OE_KEY, 32, true);

			if (oeEntry == null) {
				return null;
			}

			// validate against the owner validation salt.
			MessageDigest md = MessageDigest.getInstance("SHA-256" ); //$NON-NLS-1$
			md.update(userByteArray);
			
			// The data is all of the user key entry.
			byte[] userKeyEntry = getKeyEntry(encryptDict, U_KEY, 48, false);
			
			if (userKeyEntry == null) {
				return null;
			}
			
			md.update(oKeyEntry, 32, 8);
			md.update(userKeyEntry, 0, 48);
			byte[] keyData = md.digest();
			
			if (!prefixEquals(keyData, oKeyEntry, 32)) {
				return null;
			}

			// Compute the key used to decrypt the file encryption key.
			md = MessageDigest.getInstance("SHA-256" ); //$NON-NLS-1$
			md.update(userByteArray);
			md.update(oKeyEntry, 40, 8);
			md.update(userKeyEntry, 0, 48);
			byte[] decryptionKey = md.digest();
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			IvParameterSpec iv = new IvParameterSpec(new byte[16]);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decryptionKey, "AES"), iv); //$NON-NLS-1$
			
			return cipher.doFinal(oeEntry);
		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
			throw new com.solvalio.pdf.PDFSecurityException(e.getMessage(), e);
		}
	}

	/**
	 * Revision 6 user check: computeHashR6 over the password and U's validation salt (offset 32)
	 * must match U's first 32 bytes. The hash over the key salt (offset 40) then decrypts the
	 * 32-byte UE into the file key. U is not mixed into the hash for the user side.
	 */
	private byte[] checkUserR6(String password) throws PDFSecurityException {
		try {
			byte[] userByteArray = toUtf8Password(password);
			userByteArray = truncate(userByteArray, 127);
			
			byte[] ueEntry = getKeyEntry(encryptDict, UE_KEY, 32, true);

			if (ueEntry == null) {
				return null;
			}
			
			byte[] uKeyEntry = getKeyEntry(encryptDict, U_KEY, 48, false);
			
			if (uKeyEntry == null) {
				return null;
			}
			
			// validate against the user validation salt.
			byte[] hash = computeHashR6(userByteArray, uKeyEntry, 32, null);
			
			if (!prefixEquals(hash, uKeyEntry, 32)) {
				return null;
			}

			// Compute the key used to decrypt the file encryption key.
			hash = computeHashR6(userByteArray, uKeyEntry, 40, null);
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			IvParameterSpec iv = new IvParameterSpec(new byte[16]);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash, "AES"), iv); //$NON-NLS-1$

			return cipher.doFinal(ueEntry);
		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
			throw new com.solvalio.pdf.PDFSecurityException(e.getMessage(), e);
		}
	}

	/**
	 * Revision 5 user check: single SHA-256 hashes over the password and U bytes 32 to 39
	 * (validate) or 40 to 47 (decrypt UE), with no U mixed in.
	 */
	private byte[] checkUserR5(String password) throws PDFSecurityException {
		try {
			byte[] userByteArray = toUtf8Password(password);
			byte[] uKeyEntry = getKeyEntry(encryptDict, U_KEY, 48, false);

			if (uKeyEntry == null) {
				return null;
			}

			byte[] ueEntry = getKeyEntry(encryptDict, UE_KEY, 32, true);

			if (ueEntry == null) {
				return null;
			}

			// validate against the user validation salt.
			MessageDigest md = MessageDigest.getInstance("SHA-256" ); //$NON-NLS-1$
			md.update(userByteArray);
			
			md.update(uKeyEntry, 32, 8);
			byte[] keyData = md.digest();
			
			if (!prefixEquals(keyData, uKeyEntry, 32)) {
				return null;
			}

			// Compute the key used to decrypt the file encryption key.
			md = MessageDigest.getInstance("SHA-256" ); //$NON-NLS-1$
			md.update(userByteArray);
			md.update(uKeyEntry, 40, 8);
			byte[] decryptionKey = md.digest();
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			IvParameterSpec iv = new IvParameterSpec(new byte[16]);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decryptionKey, "AES"), iv); //$NON-NLS-1$
			
			return cipher.doFinal(ueEntry);
		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
			throw new com.solvalio.pdf.PDFSecurityException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the string bytes, or null when the entry is missing, is not a string or is shorter
	 * than size. In strict mode any length other than size also gives null, so a 48-byte O passes
	 * a non-strict check for 48 while a 48-byte OE fails the strict check for 32.
	 */
	private byte[] getKeyEntry(PdfDictionary dict, String dictKey, int size, boolean strict) throws PDFException {
		PdfObject entryObj = dict.getResolved(dictKey);

		if (entryObj != null && entryObj instanceof PdfString) {
			byte[] ret = ((PdfString) entryObj).getBytes();

			// If the key is strict checked, then the data must be the correct
			// length, otherwise an error condition is returned.
			if (strict && ret.length != size) {
				return null;
			}

			if (ret.length < size) {
				return null;
			}

			return ret;
		}

		return null;
	}

	/**
	 * @return Returns the stream crypt filter.
	 */
	public CryptFilter getStreamDecryptor() {
		return stmDecryptor;
	}

	/**
	 * @return Returns the string crypt filter.
	 */
	public CryptFilter getStringDecryptor() {
		return strDecryptor;
	}

	/**
	 * One RC4 filter with the Length in bits serves both streams and strings.
	 */
	private void initRev2to4Decryptors(int length, byte[] encryptionKey) {
		stmDecryptor = new RC4CryptFilter(length, encryptionKey);
		strDecryptor = stmDecryptor;
	}

	/**
	 * The CF dictionary is required for V 4 and higher. Streams and strings are resolved
	 * separately, so each can name its own filter or Identity.
	 */
	private void initCryptFilters(int length, byte[] encryptionKey) throws PDFException {
		PdfDictionary cfDict = (PdfDictionary) encryptDict.getResolved(CF_KEY);
		
		if (cfDict == null) {
			throw new PDFSecurityException("Missing CF dictionary."); //$NON-NLS-1$
		}
		
		stmDecryptor = createCryptFilter(STMF_KEY, cfDict, encryptionKey);
		strDecryptor = createCryptFilter(STRF_KEY, cfDict, encryptionKey);
	}

	private CryptFilter createCryptFilter(String fKey, PdfDictionary cfDict, byte[] encryptionKey) throws PDFException {
		PdfName filterName = (PdfName) encryptDict.getResolved(fKey);
		// A missing StmF or StrF, or the name Identity in any case, gives an IdentityFilter
		// without consulting CF.
		if (filterName == null || filterName.getName().equalsIgnoreCase("Identity")) { //$NON-NLS-1$
			return new IdentityFilter();
		}

		PdfDictionary filterDict = (PdfDictionary) cfDict.getResolved(filterName.getName());
		if (filterDict == null) {
			throw new PDFSecurityException("Missing filter dictionary: " + filterName.getName()); //$NON-NLS-1$
		}

		// CF Length may be given in bytes or bits: absent (0) or 16 gives 128, 32 gives 256, and
		// other values such as 128 or 256 are kept as bits.
		int length = StringUtil.toInt(filterDict.getResolved(LENGTH_KEY));
		
		if (length == 0 || length == 128 / 8) {
			length = 128;
		} else if (length == 256 / 8) {
			length = 256;
		}
		
		PdfName cfm = (PdfName) filterDict.getResolved(CFM_KEY);
		// CFM None or absent gives an IdentityFilter. V2 gives RC4, AESV2 gives AES with the flag
		// false, and AESV3 gives AES with the flag true. Any other name raises.
		if (cfm == null || cfm.isNameEqual("None")) { //$NON-NLS-1$
			return new IdentityFilter();
		}

		if (cfm.isNameEqual("V2")) { //$NON-NLS-1$
			return new RC4CryptFilter(length, encryptionKey);
		} else if (cfm.isNameEqual("AESV2")) { //$NON-NLS-1$
			return new AesCryptFilter(length, encryptionKey, false);
		} else if (cfm.isNameEqual("AESV3")) { //$NON-NLS-1$
			return new AesCryptFilter(length, encryptionKey, true);
		}

		throw new PDFSecurityException("Unrecognized encryption method: " + cfm.getName()); //$NON-NLS-1$
	}

	public PdfDictionary getEncryptDict() {
		return encryptDict;
	}
	
	/**
	 * Generating a 256-bit AES key and initialising a cipher with it shows whether the JVM accepts
	 * such keys. The three listed exceptions are logged and give false, while any other exception
	 * propagates to the caller, such as the reading constructor.
	 */
	public static boolean isAes256Supported(){
		try {
			// Detects if the current JVM supports 256 bit keys.
			KeyGenerator aesKeyGenerator = KeyGenerator.getInstance("AES");
			aesKeyGenerator.init(256);
			byte[] encoded = aesKeyGenerator.generateKey().getEncoded();
			SecretKeySpec skey = new SecretKeySpec(encoded, "AES");
			Cipher.getInstance("AES").init(Cipher.ENCRYPT_MODE, skey);
			// AES 256 keys supported, no exceptions thrown, return true
			return true;
		} catch (NoSuchAlgorithmException e) {
			LicenseValidator.logThrowable(e);
		} catch (NoSuchPaddingException e) {
			LicenseValidator.logThrowable(e);
		} catch (InvalidKeyException e) {
			LicenseValidator.logThrowable(e);
		}
		return false;
	}
}
