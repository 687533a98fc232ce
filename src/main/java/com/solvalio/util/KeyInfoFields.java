/*
 * String labels for fields describing the host, Java runtime, operating system, network interfaces
 * and product, plus a key file header.
 */
package com.solvalio.util;

public interface KeyInfoFields {

    /**
     * LicenseValidator.readKeyFile reads and discards up to this string's byte count from the file
     * start, then decodes the rest as GZIP, so changing its length moves where decompression
     * begins.
     */
    static final String KEY_INFO_HEADER = "SolvalioKeyInfo";
    static final String PRIMARY_HOST_NAME = "Pri_Host_Name";
    static final String JAVA_VERSION = "Java_Version";
    static final String OS_NAME = "OS_Name";
    static final String OS_VERSION = "OS_Version";
    static final String CPU_CORES = "CPU_Cores";
    static final String NET_INTERFACE = "Net_Interface";
    static final String NET_INTERFACE_NAME = "Net_Int_Name";
    static final String INET_ADDRESS = "Inet_Address";
    static final String HOST_NAME = "Host_Name";
    static final String IP_ADDRESS = "IP";
    static final String MAC_ADDRESS = "MAC_Addr";
    static final String PRODUCT = "Product";
    static final String PRODUCT_NAME = "Product_Name";
    static final String MAJOR_VERSION = "Major_Version";
    static final String MINOR_VERSION = "Minor_Version";

}
