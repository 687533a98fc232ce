/*
 * Command-line front end for licensing tasks: a subclass passes its arguments and product details
 * to dispatch. Dispatch routes them to writing a machine description file for a key request,
 * checking a key string, checking a signed license file or printing server details. The key
 * request gathers host name, Java runtime, operating system, core count, product version and each
 * network interface's addresses and hardware address into an XML document. That document is
 * written gzip-compressed behind a plain text header. License files are checked through
 * LicenseValidator.parseLicense without calling the product classes' setKey.
 */
package com.solvalio.ab;

import com.solvalio.util.SystemInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class LicenseCommand {
    private static final String GEN_KEY_OPTION = "-genkeyreq";
    private static final String VALIDATE_KEY_OPTION = "-validatekey";
    private static final String VALIDATE_LICENSE_OPTION = "-validatelicense";
    private static final String SERVER_INFO_OPTION = "-serverinfo";

    /**
     * Options match case-insensitively, and with two or more arguments only the first two are
     * used; anything unrecognised prints usage. For example, '-VALIDATEKEY abc extra' validates
     * the key abc.
     */
    protected void dispatch(String args[], String product, String majorVer, String minorVer, byte productId, String keyFileName, String qperJar) {

        if (args == null || args.length == 0) {
            printUsage(qperJar);
        } else if (args.length == 1) {
            if (GEN_KEY_OPTION.equalsIgnoreCase(args[0])) {
                generateKeyRequest(product, majorVer, minorVer, productId, keyFileName);
            } else if (SERVER_INFO_OPTION.equalsIgnoreCase(args[0])) {
                printServerInfo(product);
            } else
                printUsage(qperJar);
        } else if (args.length >= 2 && VALIDATE_KEY_OPTION.equalsIgnoreCase(args[0])) {
                        
            String key = null;
            if (args[1] != null)
                key = args[1].toString();

            validateKey(key, productId, product);
        } else if (args.length >= 2 && VALIDATE_LICENSE_OPTION.equalsIgnoreCase(args[0])) {
        	// A null file argument falls through silently, printing neither a result nor usage.
        	if (args[1] != null) {
        		validateLicenseFile(args[1]);
        	}
        } else {
            printUsage(qperJar);
        }

    }

    private void printUsage(String qperJar) {
        System.out.println("Usage:   java -jar " + qperJar + " " + GEN_KEY_OPTION);
        System.out.println("         java -jar " + qperJar + " " + VALIDATE_KEY_OPTION + " <key>");
        System.out.println("         java -jar " + qperJar + " " + VALIDATE_LICENSE_OPTION + " <license file>");
        System.out.println("         java -jar " + qperJar + " " + SERVER_INFO_OPTION);
    }

    /**
     * Builds a DOM whose root holds host attributes, one Product child and one Net_Interface child
     * per interface, then serialises it to keyFileName. Any failure, including an unresolvable
     * local host name, only prints a stack trace, and the Created message is not printed.
     */
    private void generateKeyRequest(String product, String majorVer, String minorVer, byte productId, String keyFileName) {
    	try {
            DocumentBuilderFactory dbFactory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.newDocument();
            Element root = doc.createElement("root");
            doc.appendChild(root);

            root.setAttribute("Pri_Host_Name", InetAddress.getLocalHost().getHostName());
            root.setAttribute("Java_Version", System.getProperty("java.version") + ", " + System.getProperty("sun.arch.data.model") + "-bit" + ", " + System.getProperty("java.vendor"));
            root.setAttribute("OS_Name", SystemInfo.getOsDescription());
            root.setAttribute("CPU_Cores", Integer.toString(Runtime.getRuntime().availableProcessors()));
            // The version gets a dot only for a non-empty minor version: product X, major 5 and
            // minor 2 give 'X 5.2', while an empty or null minor gives 'X 5'.
            root.setAttribute("Product_Name", product + " " + majorVer + ((null != minorVer && minorVer.length() > 0) ? "." + minorVer : ""));

            Element productNode = doc.createElement("Product");
            productNode.setAttribute("Product_Name", product);
            if (null != majorVer) {
                productNode.setAttribute("Major_Version", majorVer);
            }
            if (null != minorVer) {
                productNode.setAttribute("Minor_Version", minorVer);
            }

            root.appendChild(productNode);

            Method m = null;

            try {
                // getHardwareAddress is looked up reflectively; if the lookup fails, m stays null
                // and every interface is written without a MAC_Addr attribute.
                m = java.net.NetworkInterface.class.getMethod("getHardwareAddress", null);
            } catch (Throwable t) {
                //ignore
            }

            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements()) {
                // The element is attached before its attributes are set; DOM nodes are live, so
                // the later setAttribute calls still reach the document.
                Element n = doc.createElement("Net_Interface");
                root.appendChild(n);

                NetworkInterface iface = ifaces.nextElement();
                n.setAttribute("Net_Int_Name", iface.getName());

                Enumeration<InetAddress> ips = iface.getInetAddresses();

                while (ips.hasMoreElements()) {
                    Element ip = doc.createElement("Inet_Address");
                    n.appendChild(ip);

                    InetAddress addr = ips.nextElement();

                    ip.setAttribute("Host_Name", addr.getHostName());
                    ip.setAttribute("IP", addr.getHostAddress());

                }

                if (null != m) {
                    //hardware address is optional, looked up by reflection
                    try {
                        // A null result leaves the interface without MAC_Addr, and any invocation
                        // error is swallowed for that interface alone.
                        byte[] mac = (byte[])m.invoke(iface, null);
                        if (null != mac) {
                            StringBuffer buf = new StringBuffer();
                            for (int i = 0; i < mac.length; ++i) {
                                // Masking with 0xFF turns the signed byte into 0..255 before hex
                                // conversion, so a byte of -1 is converted as 255; colons go
                                // between bytes but not after the last.
                                buf.append(com.solvalio.util.LicenseValidator.toHex(mac[i] & 0xFF));
                                if (i < (mac.length - 1)) {
                                    buf.append(":");
                                }
                            }
                            n.setAttribute("MAC_Addr", buf.toString());
                        }
                    } catch (Throwable t) {
                        //ignore
                    }
                }
            }

            //write the content into xml file
            OutputStream bos = new BufferedOutputStream(new FileOutputStream(keyFileName));

            // The header is written uncompressed before the gzip wrapper is applied, so a reader
            // must skip these bytes before inflating the XML.
            bos.write("SolvalioKeyInfo".getBytes());
            bos = new GZIPOutputStream(bos);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(bos);
            transformer.transform(source, result);

            // Closing the gzip stream writes its trailer and closes the file stream beneath it;
            // without this the compressed data would be incomplete.
            bos.flush();
            bos.close();
            
            System.out.println("Created " + keyFileName + ", you can now send this file to Example Vendor");

        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    private void validateKey(String key, byte productId, String product) {
        com.solvalio.util.LicenseValidator.reportLicense(key, productId, product);
    }
    
    private void validateLicenseFile(String licFileName) {
    	try {
        	System.out.println("Validating License File: " + licFileName);
        	File licFile = new File(licFileName);
        	if (licFile.exists()) {
        		// Passing false runs the signature, date, server, product and feature steps but
        		// does not call the product classes' setKey.
        		try (InputStream fin = new FileInputStream(licFile);) {
        			LicenseValidator.parseLicense(fin, false);
        		}
        	} else {
            	System.out.println("\tLicense File does not exist.");
        	}
    	} catch (Throwable t) {
    		System.out.println("Invalid License File: " + t.getMessage());
    	}
    }
    
    private void printServerInfo(String product) {
        System.out.println();
        System.out.println("Product: " + product);
        System.out.print(com.solvalio.util.LicenseValidator.getSystemInfo());
    }
}
