/*
 * Checks a signed XML license against the running machine and installed products and, when asked,
 * unlocks those products. parseLicense parses the stream with external entities disabled and
 * verifies the XML signature and its certificate first. It then reads /root/License and checks
 * holder, dates, servers, products and features in that order, so the first failing step ends the
 * check with a LicenseException. Products found on the classpath are version-checked through a
 * static getVersion and may receive the session token through setKey. OCR and ClearSec features
 * pass the same token to utility classes.
 */
package com.solvalio.ab;

import com.solvalio.pdf.LicenseException;
import com.solvalio.pdf.io.PlatformUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LicenseValidator {
	public static int status = -1;
	/**
	 * A Server Hostname equal to this marker accepts any host; a ValidTo equal to perpetualMarker
	 * disables expiry.
	 */
	public static String siteMarker = "<site>";
	public static String perpetualMarker = "<perpetual>";
	/**
	 * Certificate serial numbers accepted by verifySignature, filled once when the class loads.
	 */
	private static HashSet<BigInteger> serialNumbers = new HashSet<BigInteger>();
	/**
	 * Expected SHA-256 of the signing certificate's encoded form as lowercase hex, compared in
	 * verifySignature.
	 */
	private static String certificateHash = "900b0240f5d6ce61751004799af235e2fcf4153a528be58ea7a9362f73e6dca7";
	/**
	 * License dates use the compact pattern; the ISO pattern serves only the expiry message.
	 */
	private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	static {
		// Adds one fixed serial parsed as hexadecimal and several non-negative ints drawn from
		// Math.random.
		int serialInt = 0;
		String serialStr = null;
		
		serialInt = (int)(Integer.MAX_VALUE * Math.random());
		serialStr = Integer.toString(serialInt);
		serialNumbers.add(new BigInteger(serialStr));
		serialInt = (int)(Integer.MAX_VALUE * Math.random());
		serialStr = Integer.toString(serialInt);
		serialNumbers.add(new BigInteger(serialStr));
		serialInt = (int)(Integer.MAX_VALUE * Math.random());
		serialStr = Integer.toString(serialInt);
		serialNumbers.add(new BigInteger(serialStr));
		serialStr = "4fa820b9";
		serialNumbers.add(new BigInteger(serialStr, 16));

		serialInt = (int)(Integer.MAX_VALUE * Math.random());
		serialStr = Integer.toString(serialInt);
		serialNumbers.add(new BigInteger(serialStr));
		
		serialInt = (int)(Integer.MAX_VALUE * Math.random());
		serialStr = Integer.toString(serialInt);
		serialNumbers.add(new BigInteger(serialStr));
		serialInt = (int)(Integer.MAX_VALUE * Math.random());
		serialStr = Integer.toString(serialInt);
		serialNumbers.add(new BigInteger(serialStr));
	}
	
	/**
	 * Loads with authorizations on, so each matching product class gets the session token through
	 * setKey.
	 */
	public static void loadLicense(InputStream is) throws LicenseException {
		parseLicense(is, true);
	}
	
	
	public static void loadLicenseFile(String filename) throws LicenseException, IOException {
		try (FileInputStream fin = new FileInputStream(filename)) {
			loadLicense(fin);
		}
	}
	
	public static void parseLicense(InputStream is, boolean setAuthorizations) throws LicenseException {
		Logger logger = Logger.getLogger("com.solvalio");

		try {
			Node product = null;
			Document doc = null;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Namespace awareness lets verifySignature find the Signature element by the XML
			// Signature namespace.
			dbf.setNamespaceAware(true);
			//do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			doc = db.parse(is);
			// The signature is checked before any element is read, so no license content is acted
			// on unless signature and certificate pass.
			verifySignature(doc);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			Node license = (Node)xpath.evaluate("/root/License", doc, XPathConstants.NODE);
			
			if (null == license) {
				logger.log(Level.SEVERE, "Missing license nodes in license file.");
				throw new LicenseException("Missing License Node");
			}
			// Only the Name attribute of LicenseHolder is read; a missing element yields an empty
			// string and the same exception as a blank name.
			String holder = (String)xpath.evaluate("LicenseHolder/@Name", license, XPathConstants.STRING);
			if (isBlank(holder)) {
				logger.log(Level.SEVERE, "Missing license holder.");
				throw new LicenseException("Missing License Holder");
			} 
			
			validateDates(license);

			validateServers(license);
			
			NodeList products = (NodeList)xpath.evaluate("Product", license, XPathConstants.NODESET);
			if (null == products || products.getLength() == 0) {
				logger.log(Level.SEVERE, "Missing product node in license file.");
				throw new LicenseException("Missing Product Node");
			}
			boolean foundProduct = false;
			logger.log(Level.INFO, "License Holder: " + holder);
			for (int i = 0; i < products.getLength(); ++i) {
				product = products.item(i);

				
				String name = (String)xpath.evaluate("@Name", product, XPathConstants.STRING);
				String version = (String)xpath.evaluate("@Version", product, XPathConstants.STRING);
				String className = (String)xpath.evaluate("@Class", product, XPathConstants.STRING);
				// A product missing Name, Version or Class fails the whole license, even if other
				// products are complete.
				if (isBlank(name) || isBlank(version) || isBlank(className)) {
					throw new LicenseException("Missing product information: " + name + " - " + version + " - " + className);
				}

				//validate the version - don't care what the subversion is
				try {
					// A product class absent from the classpath is only logged and skipped;
					// getVersion must be static, since it is invoked with a null target.
					Class<?> clazz = Class.forName(className);
					Method m = clazz.getMethod("getVersion");
					String libVersion = (String)m.invoke(null);
					// The license version must appear inside the library version; failing that, a
					// version of five or more characters is retried with its first five. For
					// example, license 10.2.1 against library 10.2.3 fails the full match, then
					// '10.2.' is found and passes, while license 9.1 not found fails at once.
					if (libVersion.indexOf(version) == -1) {
						if (version.length() < 5) { 
							throw new LicenseException("Invalid version for " + name + " - " + version + " vs " + libVersion);
						}
						
						//compare only the first five characters of the version
						String compareVersion = version.substring(0, 5);
						if (libVersion.indexOf(compareVersion) == -1) {
							throw new LicenseException("Invalid version for " + name + " - " + version + " vs " + libVersion);
						}
					}

					foundProduct = true;
					if (setAuthorizations) {
	                    // setKey is looked up among the class's own declared methods and called
	                    // statically with the session token as a decimal string.
	                    clazz.getDeclaredMethod("setKey", String.class).invoke(null, Integer.toString(com.solvalio.util.LicenseValidator.sessionToken));
					}
					logger.log(Level.INFO, "Example Vendor Inc. - " + name + " " + version + " - License Validated");
				} catch (ClassNotFoundException cnfe) {
					logger.log(Level.INFO, "Example Vendor Inc. - " + name + " " + version + " - Product not present.");
				} catch (NoSuchMethodException nsme) {
					throw new LicenseException("Missing method in product class: " + className, nsme);
				} catch (InvocationTargetException ite) {
					throw new LicenseException("Error getting version: " + ite.getMessage(), ite);
				} 
			}
			
			// Finding no product on the classpath is not an error: the method returns normally
			// after a warning and applies no features.
			if (!foundProduct) {
				logger.log(Level.WARNING, "No valid products in license file.");
				return;
			}
			
			NodeList features = (NodeList)xpath.evaluate("Feature", license, XPathConstants.NODESET);
			if (null == features || features.getLength() <= 0) {
				return;
			} 
			
			// Feature names match case-insensitively, unknown names are ignored, and features
			// apply even when setAuthorizations is false.
			for (int i = 0; i < features.getLength(); ++i) {
				String name = (String)xpath.evaluate("@Name", features.item(i), XPathConstants.STRING);
				if (!isBlank(name)) {
					if ("OCR".equalsIgnoreCase(name)) {
						com.solvalio.util.LogLevel.setLevel(com.solvalio.util.LicenseValidator.sessionToken);
						Logger.getLogger("com.solvalio").log(Level.INFO, "Feature: OCR");
					} else if ("ClearSec".equalsIgnoreCase(name)) {
						com.solvalio.util.RuntimeState.setState(com.solvalio.util.LicenseValidator.sessionToken);
						Logger.getLogger("com.solvalio").log(Level.INFO, "Feature: ClearSec");
					}
				}
			}
		}
		catch (LicenseException le) {
			logger.log(Level.SEVERE, le.getMessage(), le);
			throw le;
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "Invalid License - " + t.getMessage());
			LicenseException ex = new LicenseException("Invalid License - " + t.getMessage(), t);
			throw ex;
		}
	}
	
	
	/**
	 * Hands the session token, as a string, to the given function and discards the function's
	 * result.
	 */
	public static void applyVersionCheck(Function<String, Boolean> func) {
		func.apply(String.valueOf(com.solvalio.util.LicenseValidator.sessionToken));
	}
	
	private static boolean isBlank(String val) {
		if (null == val || val.trim().length() == 0) {
			return true;
		} 
		
		return false;
	}
	
	/**
	 * Each Server element needs Hostname and CPUCores attributes; a missing attribute makes
	 * getNamedItem return null and a non-numeric count fails parseInt, both surfacing as 'Invalid
	 * Servers'. A later entry with the same host name replaces an earlier one.
	 */
	private static void validateServers(Node license) throws LicenseException {
		try {
			XPathFactory xpathFactory = XPathFactory.newInstance();
			XPath xpath = xpathFactory.newXPath();
			NodeList servers = (NodeList)xpath.evaluate("Server", license, XPathConstants.NODESET);
			if (null == servers || servers.getLength() == 0) {
				throw new LicenseException("Missing Server Node in License File");
			}
			
			HashMap<String, ServerEntry> serverList = new HashMap<String, ServerEntry>();

			for (int i = 0; i < servers.getLength(); ++i) {
				Node server = servers.item(i);
				
				String hostname = server.getAttributes().getNamedItem("Hostname").getNodeValue();
				String cpuCores = server.getAttributes().getNamedItem("CPUCores").getNodeValue();
				
				if (isBlank(hostname) || isBlank(cpuCores)){
					throw new LicenseException("Invalid server node - Missing server info");
				}
				ServerEntry s = new ServerEntry(hostname, Integer.parseInt(cpuCores));
				serverList.put(hostname, s);
			}
			
			//site license
			if (serverList.containsKey(siteMarker)) {
				return;
			}
			
			// The local host name is tried first, and a core count of 0 in that entry means no
			// limit. For example, CPUCores 8 on a 16-core machine throws '16 > 8', while 16 or 0
			// passes.
			String currentHost = InetAddress.getLocalHost().getHostName();
			
			//check cpu cores
			int cpuCores = Runtime.getRuntime().availableProcessors();
			ServerEntry s = serverList.get(currentHost);
			if (null != s) {
				//matched name, validate cores
				if (s.getCpuCores() >= cpuCores || s.getCpuCores() == 0) {
					return;
				} else {
					throw new LicenseException("Server has too many CPU cores: " + cpuCores + " > " + s.getCpuCores());
				}
			}
			
			//didn't match on host name - try the other names known for this machine
			com.solvalio.util.SystemInfo.NetworkInfo ni = com.solvalio.util.SystemInfo.collectNetworkInfo();

			// Falls back to the other host names of this machine; here a count passes only if it
			// is at least the machine's core count.
			for (String n : ni.hostNames) {
				s = serverList.get(n);
								
				if (null != s) {
					//matched name, validate cores
					if (s.getCpuCores() >= cpuCores) {
						return;
					} else {
						throw new LicenseException("Server has too many CPU cores: " + cpuCores + " > " + s.getCpuCores());
					}
				}
			}
			
			// Reached only without a site entry and with no matching name.
			String msg = "Did not find host in any of the authorized host names: " + InetAddress.getLocalHost().getHostName();
			throw new LicenseException(msg);
		} catch (LicenseException le) {
			throw le;
		} catch (Throwable t) {
			throw new LicenseException("Invalid License - Invalid Servers", t);
		}
	}

	/**
	 * Validates the first XML Signature element with the key chosen by CertificateKeySelector. It
	 * then demands that some certificate in its KeyInfo has a subject containing the fixed name
	 * string, a serial in serialNumbers and a SHA-256 fingerprint equal to certificateHash.
	 */
	private static void verifySignature(Document d) throws LicenseException {
		boolean isValid = false;
		
		try {
			NodeList nl = d.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
			
			if (nl.getLength() == 0) {
				throw new LicenseException("Invalid License File - Missing Signature");
			}

			DOMValidateContext valContext = new DOMValidateContext(new CertificateKeySelector(), nl.item(0));
			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

			XMLSignature sig = fac.unmarshalXMLSignature(valContext);

			// validate checks the signature value and each reference digest, so a false result
			// means the signed content or signature does not match the key.
			if (sig.validate(valContext)) {
				//check if we have a valid certificate
				KeyInfo ki = sig.getKeyInfo();

				for (XMLStructure xs : (List<XMLStructure>)ki.getContent()) {
					if (xs instanceof X509Data) {
						X509Data xd = (X509Data)xs;
						List<?> l = xd.getContent();
						for (Object o : l) {
							if (o instanceof X509Certificate) {
								X509Certificate cert = (X509Certificate)o;
								String s = cert.getSubjectX500Principal().getName();
								int i = s.indexOf("Solvalio Software");
								//see if the cert looks good
								if (i != -1) {
									//check if we know the serial 
									if (serialNumbers.contains(cert.getSerialNumber())) {

										//if we know the serial
										//compare the hash of the certificate
										MessageDigest digest;

										digest = MessageDigest.getInstance("SHA-256");
										byte[] certBytes = cert.getEncoded();

										byte[] hash = digest.digest(certBytes);
										String hexhash = PlatformUtils.toHex(hash);
										hexhash = hexhash.toLowerCase();
										
										if (certificateHash.equals(hexhash)) {
											isValid = true;
											// break leaves only the inner certificate loop;
											// isValid stays true, so one matching certificate
											// suffices.
											break;
										}
									}
								}
							}
						}
					}
				}
				if (!isValid) {
					throw new LicenseException("Invalid License File - Invalid Certificate");
				}
			} else {
				
				//invalid license file 
				throw new LicenseException("Invalid License File - Invalid Signature");
			}
		}
		catch (LicenseException le) {
			throw le;
		}
		catch (Throwable t) {
			throw new LicenseException("Error reading license file: " + t.getMessage(), t);
		}
		
	}
	
	/**
	 * ValidTo is parsed to local midnight of that day, so a license valid to day D counts as
	 * expired from the start of D and then relies on grace. Without GraceTo, grace ends one
	 * calendar month after ValidTo, clamped to the last day of a shorter month.
	 */
	private static void validateDates(Node license) throws LicenseException {
		Date to = null;
		Date grace = null;
		
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xpath = xpathFactory.newXPath();
		try {
			String sTo = (String)xpath.evaluate("ValidDates/@ValidTo", license, XPathConstants.STRING);
			if (isBlank(sTo)) {
				throw new LicenseException("Invalid License - Missing Dates");
			}
			if (perpetualMarker.equals(sTo)) {
				return;
			}
			to = compactDateFormat.parse(sTo);
			
			Date today = new Date();
			if (to.after(today)) {
				return;
			}
			
			String sGraceTo = (String)xpath.evaluate("ValidDates/@GraceTo", license, XPathConstants.STRING);
			if (isBlank(sGraceTo)) {
				if (null != to) {
					GregorianCalendar gc = new GregorianCalendar();
					gc.setTime(to);
					gc.add(GregorianCalendar.MONTH, 1);
					grace = gc.getTime();
				}
			} else {
				grace = compactDateFormat.parse(sGraceTo);
			}
			
			//check grace
			if (grace.after(today)) {
				Logger.getLogger("com.solvalio").log(Level.WARNING, "License is expired, currently in grace period.");
			} else {
				// Past both the end date and the grace end the license fails; inside grace only a
				// warning is logged and validation continues.
				throw new LicenseException("License is expired: " + isoDateFormat.format(to));
			}
		} catch (LicenseException le) {
			throw le;
		} catch (Throwable t) {
			throw new LicenseException("Invalid License - Invalid Dates", t);
		}
	}
}
