/*
 * Runs once, when the class is initialized. It loads a bundled license resource, decrypts it with
 * RSA using an embedded public key, and parses the result into Attributes2. If the optional
 * Start/End dates accept today, each Product entry is announced and handed to its own class by
 * reflection. A named static method is called with the key, then each nested LicenseCommand type
 * has its main called with the key. Log messages stored in the license are printed afterwards, and
 * any failure ends the whole check silently.
 */
package com.solvalio.pdf.objects;

import com.solvalio.xml.Attributes2;
import com.solvalio.ab.LicenseCommand;
import com.solvalio.pdf.io.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.crypto.Cipher;

public class LicenseChecker {
	private static final String START_KEY = "Start";
	private static final String END_KEY = "End";
	private static final String SERVER_INFO_KEY = "ServerInfo";
	private static final String LOG_MESSAGES_KEY = "LogMessages";
	private static final String PRODUCT_KEY = "Product";
	private static final String PRODUCT_DESC_KEY = "ProductDesc";
	private static final String KEY_KEY = "Key";
	private static final String CLASSNAME_KEY = "Classname";
	private static final String METHOD_KEY = "Method";

	private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

	static {
		// Runs on first initialization of the class; verifyLicense catches every Throwable, so
		// loading this class never fails because of the license.
		verifyLicense();
	}

	/**
	 * Reads the license resource, decrypts it with an RSA public key and,
	 * if the license is valid, passes each product key to its license commands.
	 */
	private static void verifyLicense() {
		try {
			InputStream inStream;
			inStream = (new Object()).getClass().getResourceAsStream("/solvalio software license");
			if (inStream != null) {
				BigInteger mod = new BigInteger("98600676546345365272933885723301713931227999463157216840615634796967268250220874394713764925339227416955425222863229931378127866920148417792587218210730404238975843618413948090788275883922476674995262407178734287128113612808693878905300620329470157267055822291622523026888446142288600461324874310099215128023");
				BigInteger exp = new BigInteger("65537");
				RSAPublicKeySpec keySpec = new RSAPublicKeySpec(mod, exp);
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				PublicKey publicKey = keyFactory.generatePublic(keySpec);
				Cipher cipher = Cipher.getInstance("RSA");
				cipher.init(Cipher.DECRYPT_MODE, publicKey);

				byte[] encryptedData = StreamUtils.readAll(inStream);

				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// Decrypts fixed 128-byte blocks and joins the plaintexts in order; a length that
				// is not a multiple of 128 makes the last doFinal throw, which the outer catch
				// absorbs, so no product gets licensed.
				for (int i = 0; i < encryptedData.length; i += 128) {
					byte[] decryptedData = cipher.doFinal(encryptedData, i, 128);
					byteArrayOutputStream.write(decryptedData, 0, decryptedData.length);
				}

				Attributes2 licenseData = new Attributes2();
				licenseData.load(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
				// Defaults to true, so a license with no dates, or with only one of Start and End,
				// has no time limit.
				boolean licensed = true;
				if (licenseData.getString(START_KEY) != null && licenseData.getString(END_KEY) != null) {
					//Check the dates
					GregorianCalendar startDate = new GregorianCalendar();
					startDate.setTime(DATE_FORMAT.parse(licenseData.getString(START_KEY)));
					GregorianCalendar endDate = new GregorianCalendar();
					endDate.setTime(DATE_FORMAT.parse(licenseData.getString(END_KEY)));
					GregorianCalendar today = new GregorianCalendar();
					today.add(Calendar.DAY_OF_MONTH, 1);
					endDate.add(Calendar.DAY_OF_MONTH, 1);
					// Both today and the end are moved one day forward before comparing. At noon
					// on the day before End, today becomes noon on End, which is before midnight
					// after End, so it is licensed. At noon on End itself it becomes noon after
					// End, which is not before that midnight, so it is not. Likewise noon on the
					// day before Start already counts as after Start.
					licensed = today.after(startDate) && today.before(endDate);
				}

				String serverInfo = licenseData.getString(SERVER_INFO_KEY);

				if (licensed) {
					List<Attributes2> prods = licenseData.getList(PRODUCT_KEY);
					for (Attributes2 pa : prods) {
						String licMesg = "License for " + pa.getString(PRODUCT_DESC_KEY) + " on " + serverInfo;
						System.out.println(licMesg);

						try {
							// Validate the key, then pass it to the license commands nested in the product class
							String key = pa.getString(KEY_KEY);
							Class productClass = Class.forName(pa.getString(CLASSNAME_KEY));

							// The method must be public, static and take one String, because it is
							// looked up with getMethod and invoked with a null receiver.
							Method validateKey = productClass.getMethod(pa.getString(METHOD_KEY), String.class);
							Object rret = validateKey.invoke(null, key);

							if (rret instanceof Boolean) {
								Class[] classes = productClass.getDeclaredClasses();
								for (Class clazz : classes) {
									if (LicenseCommand.class.isAssignableFrom(clazz)){
										Method login = clazz.getMethod("main", new Class[]{String[].class});
										login.invoke(null, new Object[]{new String[]{"-validatekey", key}});
									}
								}
							}
						} catch (Throwable t) {
							String licenseErrorMsg="An error occurred while licensing "+pa.getString(PRODUCT_DESC_KEY);
							System.out.println(licenseErrorMsg);
						}
					}
				} else {
					String error = "License has expired. ";
					System.out.print(error);
				}

				Attributes2 logMessages = licenseData.getElement(LOG_MESSAGES_KEY);

				if (logMessages != null) {
					for (int i = 0; i < logMessages.size(); ++i) {
						System.out.println(logMessages.get(i).getText());
					}
				}
			}
		} catch (Throwable e) {
			// Any failure while reading the license is ignored
		}
	}
}
