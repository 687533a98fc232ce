package com.solvalio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * <p>A class that determines what operating system the program is running under.  For systems
 * like Linux, additional information identifying the distribution and the kernel version is also
 * returned.</p>
 *
 */
public class SystemInfo  {
	private final static String osNameKey = "DISTRIB_ID";
	
	private final static String distribReleaseKey = "DISTRIB_RELEASE";
	private final static String nameKey = "NAME";
	private final static String versionIdKey = "VERSION_ID";
	
	/**
	 * Returns a long, descriptive name of the system we are running on
	 * @return
	 */
	public static String getOsDescription() {
		
		// The descriptive name is built as name, patch level or version, Linux release, arch, then
		// an optional data model suffix.
		String osDesc = System.getProperty("os.name");  // should return "Windows 95", for example
		if ( osDesc.equals("Windows NT (unknown)") ) {
			String version = System.getProperty("os.version");
			if ( version.equals("6.2") )
				osDesc = "Windows 8";
		}
		
		if (SystemInfo.isWindows()) {
			// On Windows the patch level replaces os.version, so the kernel version is not
			// appended there.
			osDesc += System.getProperty("sun.os.patch.level") != null ? " " + System.getProperty("sun.os.patch.level") : "";
		} else {
			osDesc += System.getProperty("os.version") != null ? " " + System.getProperty("os.version") : "";
		}
		
		if (SystemInfo.isLinux()) {
				String distribVersion = readReleaseInfo();
				
				osDesc += distribVersion != null ? " " + distribVersion : "";
				
		}
		
		osDesc += " " + System.getProperty("os.arch");

		// For example "Linux 5.4 Ubuntu 20.04 amd64_64" when the data model property is set.
		osDesc += System.getProperty("os.arch.data.model") != null? "_" + System.getProperty("os.arch.data.model") : "";
		
		return osDesc;
		
	}
	
	/**
	 * <p>Checks the os.name system property for the operating system name.</p>
	 * @return True if we are running under windows, false otherwise.
	 */
	private static boolean isWindows()
	{
		if ( System.getProperty("os.name").toLowerCase().indexOf("windows") == -1 )
			return false;
		else
			return true;
	}
	
	/**
	 * <p>Checks the os.name system property for the operating system name.</p>
	 * @return True if we are running under linux, false otherwise.
	 */
	private static boolean isLinux()
	{
		if ( System.getProperty("os.name").toLowerCase().indexOf("linux") == -1 )
			return false;
		else
			return true;
	}
	
	/**
	 * <p>Attempts to get the operating system name from the release files.  This function
	 * loads every file in /etc whose name ends with -release and pulls the name
	 * and version from them.</p>
	 * @return The operating system name
	 */
	private static String readReleaseInfo()
	{
		// We will start searching for files in /etc
		File etcDir = new File("/etc");
		if ( etcDir.exists() && etcDir.isDirectory() )
		{
			// The following is a file listing filter specifying that the
			// file must have -release in the file name extension.  The
			// -release extension is a popular way to provide a textual
			// description of the operating system on Unix systems.
			FilenameFilter releaseFileFilter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith("-release");
				}
			};
			
			// apply the filter and return the files found here
			File[] files = etcDir.listFiles(releaseFileFilter);
			
			// Now that we have a list of files ending with
			// -release, we will look through all of them
			// for the one that contains the name of the
			// operating system.
			Properties props = new Properties();
			
			// Later files override keys loaded from earlier ones, so listing order decides which
			// value wins.
			for(int i=0; i<files.length; i++)
			{
				try
				{
					if ( !files[i].isDirectory() )
					{
						// The stream is never closed here.
						props.load(new FileInputStream(files[i]));
					}
				}
				catch(Exception e)
				{
					// Normally, loading the properties file won't
					// cause an error, but if it does we don't want
					// the program to fail.  So, we will record
					// exceptions and otherwise ignore them.
					LicenseValidator.logThrowable(e);
				}
			}
			
			// The DISTRIB_ keys are preferred; NAME and VERSION_ID are the fallback.
			String osName = props.getProperty(osNameKey);
			if(osName == null) {
				osName = props.getProperty(nameKey);
			}
			
			String osVersion = props.getProperty(distribReleaseKey);
			if (osVersion == null ) {
				osVersion = props.getProperty(versionIdKey);
			}
			
			// Returns "" when neither key is found, so the caller appends a lone space.
			return (osName == null ? "" : osName)  + (osVersion == null ? "" : " " + osVersion);
		}

		//if nothing found return empty string
		return "";
			
	}
	
	/**
	 * Determine if the host name is on this machine
	 * @param host
	 * @return
	 * @throws IOException 
	 */
	public static boolean isLocalHost(String host) throws IOException  {
		// The local host name is checked first so no interface is scanned for the common case.
		if (host.equalsIgnoreCase(InetAddress.getLocalHost().getHostName()))
			return true;
		
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		while ( interfaces.hasMoreElements() ) {
			NetworkInterface intf = interfaces.nextElement();
			
			Enumeration<InetAddress> addrs = intf.getInetAddresses();
			while ( addrs.hasMoreElements() ) {
				InetAddress addr = addrs.nextElement();
				// Loopback addresses are skipped, so names like localhost only match via the local
				// host name.
				if ( addr.isLoopbackAddress() )
					continue;
				
				// getHostName may do a reverse lookup per address, which can be slow.
				if (host.equalsIgnoreCase(addr.getHostName()))
					return true;
			}
		}
		
		return false;
	}
	
	
	public static class NetworkInfo {
		public Set<String> hostNames;
		public Set<String> ipAddresses;
		public Set<String> macAddresses;
		public int processorCount;
		private NetworkInfo(Set<String> hostNames, Set<String> ipAddresses, Set<String> macAddresses, int processorCount) {
			this.hostNames = hostNames;
			this.ipAddresses = ipAddresses;
			this.macAddresses = macAddresses;
			this.processorCount = processorCount;
		}
	}
	
	public static NetworkInfo collectNetworkInfo() {
		Set<String> hostNames = new HashSet<String>();
		Set<String> ipAddresses = new HashSet<String>();
		Set<String> macAddresses = new HashSet<String>();
		try {
			 Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
			 while ( nifs.hasMoreElements() ) {
				 NetworkInterface nif = nifs.nextElement();
				 Enumeration<InetAddress> nifAddrs = nif.getInetAddresses();
				 while ( nifAddrs.hasMoreElements() ) {
					 InetAddress addr = nifAddrs.nextElement();
					 if ( addr.isLoopbackAddress() )
						 continue;
					 
					 // Loopback addresses are skipped so only externally visible names are
					 // collected.
					 hostNames.add(addr.getHostName());
					 StringBuilder sb = new StringBuilder();
					 byte[] ipBytes = addr.getAddress();
					 for (int i = 0; i < ipBytes.length; i++) {
			    		 if (i > 0) { 
			    			 sb.append('.');
			    		 }
	    				 // Masking with 0xFF makes bytes unsigned, e.g. -64 becomes 192; IPv6
	    				 // addresses get 16 dotted parts.
	    				 sb.append((int)ipBytes[i]&0x00FF);
					 }
					 ipAddresses.add(sb.toString());
				 }
				 
				 try {
					 byte[] macBytes = nif.getHardwareAddress();
					 if ( macBytes != null ) {
						 StringBuilder sb = new StringBuilder();
					    
						    for (int i = 0; i < macBytes.length; i++) {
						    	
					    		 if (i > 0) { 
					    			 sb.append(':'); 
					    		 }
			    				 // Single hex digits are zero padded so each byte shows two
			    				 // digits, e.g. 10 becomes "0a".
			    				 int ubyte = (int)macBytes[i]&0x00FF;
			    				 if (ubyte < 0x10) sb.append('0');
			    				 sb.append(Integer.toHexString(ubyte));
					    		 
						    }
						    macAddresses.add(sb.toString());
						    
					 }
				 }
				 catch (Throwable t) {
					 // A failing interface is logged and skipped; the others are still scanned.
					 t.printStackTrace();
				 }
				
				 
			 }
			
		}
		 catch (Throwable t) {
			 
			 // Any failure still returns whatever was gathered, together with the processor count.
			 t.printStackTrace();
		 }
		 
		return new NetworkInfo(hostNames, ipAddresses, macAddresses, Runtime.getRuntime().availableProcessors());
	}
}
