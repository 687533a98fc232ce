package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.jar.JarFile;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Utility class to work with platform specific functions.
 */
public class PlatformUtils {

	/**
	 * Major Java Version.
	 */
	private static int javaMajorVersion = 0;

	/**
	 * Minor Java Version.
	 */
	private static int javaMinorVersion = 0;

	private static int javaPatchVersion = 0;

	/**
	 * Custom Java property used by installer to pass the installation directory
	 * of PDF Studio.
	 */
	public static final String INSTALL_DIR_PROPERTY = "pdfstudio.installationDir";

	/*
	 * Number format type used by formatBytes. 
	 * 2 Digits after the decimal point.
	 */
	private static DecimalFormat sizeFormat = new DecimalFormat("0.00"); // 0.00

	/**
	 * Name of the system property for the window scale.
	 */
	public static final String WINDOW_SCALE_PROPERTY = "windowScale";
	
	/**
	 * Cache of the UI scale factor greater than or equal to 1.0.
	 */
	private static double uiScale = 0;
	
	/**
	 * Default window scale.
	 */
	private static double defaultScale = 1.0;
	
	/**
	 * Amount we need to scale an image to display it accurately, given UI scale.
	 */
	private static double inverseScale = 1.0;
	
	/**
	 * True if we have scale forced to a non-default or non-retina size on a standard display.
	 */
	private static boolean scaleOverridden = false;
	
	private static final String DISTRIB_ID_KEY = "DISTRIB_ID";
	private static final String DISTRIB_RELEASE_KEY = "DISTRIB_RELEASE";
	private static final String NAME_KEY = "NAME";
	private static final String VERSION_ID_KEY = "VERSION_ID";
	
	private static JComboBox comboBox;
	
	/**
	 * Java property recording the display scale for all displays.
	 */
	public static final String DISPLAY_SCALE_PROPERTY = "solvalio.display.scale";
	
	// True on Mac or when the environment flag is set.
	private static final boolean specialEnvironment = isMac() || EnvironmentFlags.specialEnvironment;
	
	/**
	 * True if the PDF Studio class could be loaded.
	 */
	private static boolean pdfStudioPresent = false;
	
	static {
		// Compute the major java version
		StringTokenizer st = new StringTokenizer(System.getProperty("java.version"), ".,_-");
		if (st.hasMoreTokens()) {
			javaMajorVersion = StringUtil.toInt(st.nextToken());
		}

		// Compute the minor java version
		if (st.hasMoreTokens()) {
			javaMinorVersion = StringUtil.toInt(st.nextToken());
			// Old version strings start with "1.", so the second token is the real major version.
			// "1.8.0_292" gives major 8, minor 8, patch 0, while "17.0.2" gives 17, 0 and 2.
			if (javaMajorVersion == 1) {
				javaMajorVersion = javaMinorVersion;
			}
		}

		// Compute the patch java version
		if (st.hasMoreTokens()) {
			javaPatchVersion = StringUtil.toInt(st.nextToken());
		}
		
		try {
			// The flag is set only when the class loads. Any Throwable, including linkage errors,
			// leaves it false.
			if (Class.forName("com.solvalio.pdfStudio.pub.PDFStudio") != null) {
				pdfStudioPresent = true;
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Gets the Java major version.
	 * 
	 * @return Java major version as an integer.
	 */
	public static int getJavaMajorVersion() {
		return javaMajorVersion;
	}

	/**
	 * Gets the Java minor version.
	 * 
	 * @return Java minor version as an integer.
	 */
	public static int getJavaMinorVersion() {
		return javaMinorVersion;
	}
	
	/**
	 * Gets the Java patch version.
	 * 
	 * @return Java patch version as an integer.
	 */
	public static int getJavaPatchVersion () {
		return javaPatchVersion;
	}

	/**
	 * Gets the operating system description.
	 * 
	 * @return Operating system description.
	 */
	public static String getOperatingSystem() {
		String osName = getOsName();

		// Assume Windows NT with version 6.2 is actually Windows 8
		if (osName.equals("Windows NT (unknown)") && System.getProperty("os.version").equals("6.2"))
			osName = "Windows 8";

		String osString;

		// Windows shows its patch level (sun.os.patch.level) instead of os.version; other systems
		// show os.version.
		if (isWindows())
			osString = osName + " " + StringUtil.toSafeString(getOsPatchLevel());
		else
			osString = osName + " " + StringUtil.toSafeString(getOsVersion());

		if (isLinux()) {
			String distribution = getLinuxDistribution();
			if (!StringUtil.isEmpty(distribution))
				osString += " " + distribution;
		}
 
		if (isMac()) {
			// The replacements run in order. "10.16" is first rewritten to "11" so it then
			// receives the Big Sur label below, and "Mac OS X 10.16" ends as "macOS 11 Big Sur".
			// "10.11 El Capitan" contains "11" but not "11.", so the "10.11" test keeps it from
			// also being labelled Big Sur.
			osString = osString.replace("10.16", "11")
					.replace("10.11", "10.11 El Capitan")
					.replace("10.12", "10.12 Sierra").replace("10.13", "10.13 High Sierra")
					.replace("10.14", "10.14 Mojave").replace("10.15", "10.15 Catalina");
			if (osString.contains("11.0"))
				osString = osString.replace("11.0", "11.0 Big Sur");
			else if (osString.contains("11") && !osString.contains("11.") && !osString.contains("10.11"))
				osString = osString.replace("11", "11 Big Sur");
			osString = osString.replace("Mac OS X", "macOS");
		}

		osString += " " + System.getProperty("os.arch");
		if (System.getProperty("os.arch.data.model") != null)
				osString += "_" + System.getProperty("os.arch.data.model");

		return osString;
	}

	private static String getLinuxDistribution() {
		File f = new File("/etc");

		if (!f.exists() || !f.isDirectory())
			return "";

		// Every entry in /etc whose name ends in "-release" is loaded into one Properties set.
		// Where files share a key, the one loaded last wins, and listing order is not specified. A
		// file that fails to load is logged and skipped.
		File[] releases = f.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith("-release");
			}
		});
		if (releases == null)
			return "";

		Properties properties = new Properties();
		for (int x = 0; x < releases.length; x++) {
			try {
				if (!releases[x].isDirectory())
					properties.load(new FileInputStream(releases[x]));
			} catch (Exception e) {
				LicenseValidator.logThrowable(e);
			}
		}

		// DISTRIB_ID and DISTRIB_RELEASE are preferred. NAME and VERSION_ID are used only when
		// those keys are absent.
		String distributor = properties.getProperty(PlatformUtils.DISTRIB_ID_KEY);
		if (distributor == null)
			distributor = properties.getProperty(PlatformUtils.NAME_KEY);

		String version = properties.getProperty(PlatformUtils.DISTRIB_RELEASE_KEY);
		if (version == null)
			version = properties.getProperty(PlatformUtils.VERSION_ID_KEY);

		// Either part may be missing. With neither, the result is empty and getOperatingSystem
		// appends nothing.
		return (distributor == null ? "" : distributor) + (version == null ? "" : " " + version);
	}

	/**
	 * Gets the Operating system name.
	 * 
	 * @return Operating system name.
	 */
	private static String getOsName() {
		return System.getProperty("os.name");
	}

	public static String getJavaVendor() {
		return System.getProperty("java.vendor");
	}

	/**
	 * Gets the Operating system patch level.
	 * 
	 * @return Operating system patch level as a string.
	 */
	private static String getOsPatchLevel() {
		if (PlatformUtils.isWindows())
			return System.getProperty("sun.os.patch.level");
		else
			return null;
	}

	/**
	 * Gets the Operating system version level.
	 * 
	 * @return Operating system version level as a string.
	 */
	private static String getOsVersion() {
		return System.getProperty("os.version");
	}

	/**
	 * Checks to see if the current Operating System is Windows 7
	 * 
	 * @return True if the OS is Windows7, false otherwise
	 */
	public static boolean isWindows7() {
		boolean windows7 = false;

		String OS = System.getProperty("os.name");
		// This and the other name checks look for a substring of os.name, ignoring case.
		if (OS.toLowerCase().indexOf("windows 7") == -1) {
			windows7 = false;
		} else {
			windows7 = true;
		}

		return windows7;
	}

	/**
	 * Checks to see if the current Operating System is Windows 8
	 * 
	 * @return True if the OS is Windows8, false otherwise
	 */
	public static boolean isWindows8() {
		boolean windows8 = false;

		if (isWindows()) {
			// Both 6.2 and 6.3 count as Windows 8.
			if (StringUtil.isEqual("6.2", getOsVersion()) || StringUtil.isEqual("6.3",
					getOsVersion())) {
				windows8 = true;
			}
		}

		return windows8;
	}

	/**
	 * Checks to see if the current Operating System is Windows 10
	 * 
	 * @return True if the OS is Windows10, false otherwise
	 */
	public static boolean isWindows10() {
		boolean windows10 = false;

		if (isWindows()) {
			if (StringUtil.isEqual("10.0", getOsVersion())) {
				windows10 = true;
			}
		}

		return windows10;
	}

	/**
	 * Checks to see if the current Operating System is Windows XP.
	 * 
	 * @return True if the OS is windows XP, false otherwise.
	 */
	public static boolean isWindowsXP() {
		boolean windowsXP = false;

		if (isWindows()) {
			if (StringUtil.isEqual("5.1", getOsVersion())) {
				windowsXP = true;
			}
		}

		return windowsXP;
	}

	/**
	 * Checks whether the operating system version number is below 5.3.
	 * 
	 * @return True if the OS version is below 5.3, false otherwise.
	*/
	public static boolean isLegacyOs () {
		boolean notSupported = false;
				
		// Applies to whatever OS is running: a version of "5.1" gives true and "6.1" gives false.
		if (StringUtil.toDouble(getOsVersion()) < 5.3) {
			notSupported = true;
		}
		
		return notSupported;
	}
	
	/**
	 * Checks to see if the current Operating System is Windows Vista.
	 * 
	 * @return True if the OS is windows Vista, false otherwise.
	 */
	public static boolean isWindowsVista() {
		boolean windowsVista = false;

		String OS = System.getProperty("os.name");
		if (OS.toLowerCase().indexOf("vista") == -1) {
			windowsVista = false;
		} else {
			windowsVista = true;
		}

		return windowsVista;
	}

	public static String getArchDataModelLabel() {
		return System.getProperty("sun.arch.data.model") + "-bit";
	}

	public static boolean is64Bit() {
		return StringUtil.isEqual("64", System.getProperty("sun.arch.data.model"));
	}

	public static boolean isLinux() {
		boolean linux = false;

		String OS = System.getProperty("os.name");
		if (OS.toLowerCase().indexOf("linux") == -1) {
			linux = false;
		} else {
			linux = true;
		}

		return linux;
	}

	/** True on Unix-like systems other than Linux and macOS (Solaris, AIX, HP-UX, BSD). */
	public static boolean isUnix() {
		String os = System.getProperty("os.name", "").toLowerCase();
		return os.contains("sunos") || os.contains("aix") || os.contains("hp-ux") || os.contains("bsd") || os.contains("unix");
	}

	public static boolean isSolaris() {
		String OS = System.getProperty("os.name").toLowerCase();

		if (OS == null)
			return false;

		boolean solaris = OS.indexOf("sunos") != -1;

		return solaris;
	}

	/**
	 * Checks to see if the current Operating System is Windows.
	 * 
	 * @return True if the OS is windows, false otherwise
	 */
	public static boolean isWindows() {
		boolean windows = false;

		String OS = System.getProperty("os.name");
		if (OS.toLowerCase().indexOf("windows") == -1) {
			windows = false;
		} else {
			windows = true;
		}

		return windows;
	}

	public static boolean isMac() {
		boolean mac = false;

		String OS = System.getProperty("os.name");
		if (OS.toLowerCase().indexOf("mac") == -1) {
			mac = false;
		} else {
			mac = true;
		}

		return mac;
	}

	public static String getJavaVersion() {
		String javaVersion = System.getProperty("java.version");
		return javaVersion;
	}

	public static String getUserName() {
		try {
			return System.getProperty("user.name");
		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
		}
		return null;
	}

	public static String getMemoryUsage() {
		long maxMemory = Runtime.getRuntime().maxMemory();
		long totalMemory = Runtime.getRuntime().totalMemory();
		long tFreeMemory = Runtime.getRuntime().freeMemory();
		long memoryUsed = totalMemory - tFreeMemory;
		String maxMemoryString = " MB";
		String memoryUsedString = " MB of ";
		long memoryDivisor = 1024 * 1024;

		// Integer division truncates, so 1.9 MB shows as 1 MB.
		return memoryUsed / memoryDivisor + memoryUsedString
				+ maxMemory / memoryDivisor + maxMemoryString;
	}

	/**
	 * Open the given file with the PdfViewerPanel instance.
	 * 
	 * @param file
	 *            File to view.
	 * @param viewerPanel
	 *            Instance of the viewer panel to use.
	 * @throws PDFException
	 *             Generically thrown exception.
	 * @throws IOException 
	 */
	public static void openFileInViewer(File file, PdfViewerPanel viewerPanel)
			throws PDFException, IOException {
		// Verify given file exists.
		if (!file.exists()) {
			throw new PDFException("Could not find file: " + file.getPath());
		}

		// If given file is a PDF, view in in the given viewer, else call
		// openFile
		if (viewerPanel == null || !file.getName().toLowerCase().endsWith(".pdf")) {
			// Files not ending in ".pdf" (any case), and every file when no viewer is given, open
			// in the system's default application.
			PlatformUtils.openFile(file);
		} else {
			viewerPanel.openFile(file.getAbsolutePath());
		}
	}

	/**
	 * Open the given file with default application.
	 * 
	 * @param file
	 *            File to open.
	 * @throws PDFException
	 *             Generically thrown exception.
	 * @throws IOException 
	 */
	public static void openFile(File file) throws PDFException, IOException {
		// Verify given file exists.
		if (!file.exists())
			throw new PDFException("Could not find file: " + file.getPath());

		// Desktop.open is called through reflection, and any failure, including an unsupported
		// desktop, falls back to a platform command. On Windows that fallback's IOException
		// propagates; elsewhere a failing "open" becomes a PDFException.
		try {
			Class<?> desktopClass = Class.forName("java.awt.Desktop");
			Method m = desktopClass.getDeclaredMethod("getDesktop", new Class[0]);
			Object desktop = m.invoke(null, new Object[0]);
			m = desktop.getClass().getMethod("open", new Class [] {File.class});
			m.invoke(desktop, new Object [] {file});
		} catch (Throwable t) {
			// Fall back to platform commands for launching the application
			if (PlatformUtils.isWindows()) {
				Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + file.getAbsolutePath());
			} else {
				try {
					// Attempt to launch with 'open'
					Runtime.getRuntime().exec(new String[] { "open", file.getAbsolutePath() });
				} catch (Throwable t1) {
					throw new PDFException("Unable to open file: " + t1.getMessage());
				}
			}
		}
	}
	
	/**
	 * When network access is disabled, only mailto: and file: links get through. Links ending in
	 * ".pdf", in any case, open in the viewer panel, which must then be non-null; everything else
	 * goes to the browser.
	 */
	public static void openLink(String link, PdfViewerPanel viewerPanel) throws PDFException, MalformedURLException {
		// Verify network domain is not restricted
		if (isNetworkDisabled() && !link.toLowerCase().startsWith("mailto:") && !link.toLowerCase().startsWith("file:"))
			throw new PDFException(Messages.instance.getMessage("NoNetwork"));
		
		// If given link is a PDF, view in in the given viewer, else open it
		// in the browser
		if (link != null && link.toLowerCase().endsWith(".pdf")) {
			viewerPanel.openUrl(new URL(link));
		} else {
			PlatformUtils.openInBrowser(link);
		}
	}

	/**
	 * Show the given url in the web browser.
	 * 
	 * @param url
	 *            URL to open.
	 * @throws PDFException
	 *             Generically thrown exception.
	 */
	public static void openInBrowser(String url) throws PDFException {

		// A null URL is ignored without error.
		if (url == null) {
			return;
		}
		
		// Verify network domain is not restricted
		if (isNetworkDisabled() && !url.toLowerCase().startsWith("mailto:") && !url.toLowerCase().startsWith("file:"))
			throw new PDFException(Messages.instance.getMessage("NoNetwork"));

		// Mac App Store builds open the URL through Desktop.browse exactly as given, with no http
		// prefix or space encoding. They return without reaching the platform launchers.
		if (isMacAppStore()) {
			try {
				Desktop.getDesktop().browse(URI.create(url));
				return;
			} catch (IOException e) {
				throw new PDFException("Unable to open browser: " + e.getMessage());
			}
		}

		String urlToOpen;
		// Windows only encodes spaces. Elsewhere escapeForShell trims and encodes spaces. Because
		// escapeForShell is reached here only off Windows, its '^' escaping never applies on this
		// path.
		if (isWindows()) {
			// The Windows launcher receives the URL as a single argument, so only
			// spaces are encoded and no command shell escaping is applied.
			urlToOpen = addHttpPrefix(url.trim().replace(" ", "%20"));
		} else {
			urlToOpen = addHttpPrefix(escapeForShell(url));
		}

		if (isWindows()) {
			launchWindowsBrowser(urlToOpen);
		} else if (isMac()) {
			launchMacBrowser(urlToOpen);
		} else {
			launchUnixBrowser(urlToOpen);
		}
	}

	private static void launchWindowsBrowser(String urlToOpen)
			throws PDFException {

		// Parse out url if given "file://<url>" or "file:<url>"
		if (urlToOpen.startsWith("file:")) {
			urlToOpen = urlToOpen.substring("file:".length());
			if (urlToOpen.indexOf(':') != -1) {
				urlToOpen = urlToOpen.substring(urlToOpen.indexOf(':') - 1);
			}
		}

		// The array form hands the URL to rundll32 as one argument, with no command-line
		// splitting.
		String[] cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", urlToOpen };

		try {
			Runtime.getRuntime().exec(cmd);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new PDFException("Error launching browser");
		}
	}

	private static void launchUnixBrowser(String urlToOpen) throws PDFException {

		try {
			// xdg-open is tried first and waited for, which blocks the caller until it exits. A
			// nonzero exit or any failure falls through to probing for a browser.
			Process p = Runtime.getRuntime().exec(new String[] {"xdg-open", urlToOpen});
			if (p.waitFor() == 0)
				return;
		} catch (Throwable e) {
		}

		try {
			// Attempt to use the known browser programs to open the url.
			String[] browsers = { "firefox", "opera", "konqueror", "epiphany",
					"mozilla", "netscape", "google-chrome" };
			String browser = null;
			// Browsers are probed with "which" in list order and the first one found is used. If
			// none is found a PDFException is thrown.
			for (int count = 0; count < browsers.length && browser == null; count++) {
				if (Runtime.getRuntime().exec(new String[] { "which", browsers[count] })
						.waitFor() == 0) {
					browser = browsers[count];
				}
			}
			if (browser == null) {
				throw new PDFException("Could not find web browser");
			} else {
				Runtime.getRuntime().exec(
						new String[] { browser,	urlToOpen });
			}
		} catch (IOException e) {
			throw new PDFException("Error launching browser: " + e.getMessage());
		} catch (InterruptedException e) {
			throw new PDFException("Error launching browser: " + e.getMessage());
		}
	}

	private static void launchMacBrowser(String urlToOpen) throws PDFException {
		try {
			Runtime.getRuntime().exec(new String[] { "open", urlToOpen });
		} catch (Throwable e) {
			throw new PDFException("Unable to open browser: " + e.getMessage());
		}
	}

	/*
	 * Make sure there is an http: prefix on the URL.
	 */
	private static String addHttpPrefix(String anString) {
		if (!(anString.toLowerCase().startsWith("http:") ||
				anString.toLowerCase().startsWith("https:") ||
				anString.toLowerCase().startsWith("ftp:") ||
				anString.toLowerCase().startsWith("ftps:") ||
				anString.toLowerCase().startsWith("file:") ||
				anString.toLowerCase().startsWith("mailto:") ||
				anString.toLowerCase().startsWith("ms-windows-store:"))) {

			anString = "http://" + anString;
		}

		return anString;
	}

	/*
	 * Trims the input, encodes spaces as %20 and, on Windows, escapes
	 * command shell special characters with '^'.
	 */
	public static String escapeForShell(String anInput) {
		// Trimming happens first, so outer spaces are dropped rather than encoded. " a b&c "
		// becomes "a%20b^&c" on Windows and "a%20b&c" elsewhere.
		anInput = anInput.trim();
		StringBuffer output = new StringBuffer();
		for (int i = 0; i < anInput.length(); i++) {
			if (isWindows() &&
					(anInput.charAt(i) == '&' || anInput.charAt(i) == '|'
					|| anInput.charAt(i) == '<' || anInput.charAt(i) == '>'
					|| anInput.charAt(i) == '^')) {
				output.append('^');
				output.append(anInput.charAt(i));
			} else if (anInput.charAt(i) == ' ') {
				output.append("%20");
			} else {
				output.append(anInput.charAt(i));
			}
		}
		return output.toString();
	}

	/*
	 * Print the current memory usage.
	 */
	public static void printMemoryUsage() {
		// get Java memory usage
		long tTotalMemory = Runtime.getRuntime().totalMemory();
		long tFreeMemory = Runtime.getRuntime().freeMemory();
		long memoryUsed = tTotalMemory - tFreeMemory;

		System.out.println(PlatformUtils.formatBytes(memoryUsed) + " of "
				+ PlatformUtils.formatBytes(tTotalMemory));
	}

	/*
	 * Format the given number of bytes as b, kb, or mb.
	 */
	public static String formatBytes(long bytes) {
		// 1023 gives "1023b", 1536 gives "1.50kb" and 1048576 gives "1.00mb". Negative values fall
		// in the first branch. The decimal separator follows the default locale.
		if (bytes < 1024) // Less than 1K
		{
			return bytes + "b";
		} else if (bytes < 1048576) // Less than 1M
		{
			return sizeFormat.format(((double) bytes / 1024)) + "kb";
		} else {
			return sizeFormat.format(((double) bytes / (1024 * 1024))) + "mb";
		}
	}

	/**
	 * Sleeps the current thread, ignoring interruptions.
	 * 
	 * @param millis
	 *            Time to sleep in milliseconds.
	 */
	public static void sleep(long millis) {
		try {
			// The interrupt is swallowed, and the thread's interrupt status stays cleared after an
			// interrupted sleep.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Do Nothing
		}
	}

	/**
	 * Method to determine if the current JVM version is Java6 or later
	 */
	public static boolean isJava6OrLater() {
		boolean java6OrLater = false;

		int majorVersion = getJavaMajorVersion();
		if (majorVersion >= 6) {
			java6OrLater = true;
		}

		return java6OrLater;
	}

	/**
	 * Get the location of the PDF Viewer installation directory.
	 * 
	 * @return String with the path to the installation directory, or the current 
	 *         working directory if there is no installation directory.
	 */
	public static String getInstallationDir() {
		String dir = System.getProperty(INSTALL_DIR_PROPERTY);
		// An empty property counts as absent and falls back to the working directory.
		if (StringUtil.isEmpty(dir)) {
			// If there isn't an install dir, we use the current working directory.
			dir = System.getProperty("user.dir");
		}
		return dir;
	}

	public static boolean isPdfStudio() {
		return pdfStudioPresent;
	}
	  
	  private static final int MAX_TEMP_DIR_ATTEMPTS = 10000;
	  public static File createTempDirectory() { 
		  File baseDir = new File(System.getProperty("java.io.tmpdir")); 
		  // Names run "<current millis>-0", "-1" and so on. mkdir fails for an existing directory,
		  // so a directory already present is never reused. deleteOnExit removes the directory
		  // only if it is empty at exit.
		  String baseName = System.currentTimeMillis() + "-"; 
		  for (int counter = 0; counter < MAX_TEMP_DIR_ATTEMPTS; counter++) { 
			  File tempDir = new File(baseDir, baseName + counter); 
			  if (tempDir.mkdir()) { 
				  tempDir.deleteOnExit();
				  return tempDir; 
			  } 
		  } 
		  throw new IllegalStateException("Failed to create directory within "
				  + MAX_TEMP_DIR_ATTEMPTS + " attempts (tried " 
				  + baseName + "0 to " + baseName + (MAX_TEMP_DIR_ATTEMPTS - 1) + ')'); 
	  }

	  private static Boolean retina;
	/**
	 * The result is cached after the first call, including false when detection throws. An
	 * override from EnvironmentFlags takes precedence over detection.
	 */
	public static boolean isRetina() {
		if (retina != null)
			return retina;
		
		if (EnvironmentFlags.retinaOverride != null) {
			retina = EnvironmentFlags.retinaOverride;
			return retina;
		}
		
		retina = Boolean.FALSE;
		if (isMac()) {
			try {
			    if (getJavaMajorVersion() >= 7) {
			    	// Use reflection method of computing whether we are running on a retina display.
			        GraphicsDevice graphicsDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
			        // Reads the device's private "scale" field, and only an Integer value of 2
			        // counts as retina. A missing field throws and is logged, leaving false.
			        Field field = graphicsDevice.getClass().getDeclaredField("scale");

			        if(field != null) {
			            field.setAccessible(true);
			            Object scale = field.get(graphicsDevice);

			            if(scale instanceof Integer && ((Integer)scale).intValue() == 2) {
			            	retina = Boolean.TRUE;
			            }
			        }
			    } else {
			    	// Use deprecated method of Java 6.
			    	Object o = Toolkit.getDefaultToolkit().getDesktopProperty("apple.awt.contentScaleFactor");
					retina = (o != null && o instanceof Float && ((Float)o).equals(2f));
			    }
			} catch (Throwable t) {
				LicenseValidator.logThrowable(t);
			}
		}

		if (retina) {
			LicenseValidator.debugPrint("Display is retina");	
		}
		
		return retina;
	}
	
	/**
	 * Versions with at most one part, or that fail to parse, count as supported. Otherwise 10.7
	 * and above, or any major above 10, pass, so "10.6.8" and "6.1" both give false. The test is
	 * the same on every OS.
	 */
	public static boolean isSupportedOsVersion() {
		try {
			StringTokenizer st = new StringTokenizer(PlatformUtils.getOsVersion(), ".,_");
			if (st.countTokens() <= 1)
				return true;
			int majorVersion = Integer.parseInt(st.nextToken());
			int minorVersion = Integer.parseInt(st.nextToken());
			
			if (majorVersion == 10 && minorVersion >= 7)
				return true;
			
			if (majorVersion > 10)
				return true;
		} catch (Throwable t) {
			return true;
		}
		return false;
	}
	
	/**
	 * Every text component method below delegates to this helper. Without one they do nothing and
	 * the queries return false.
	 */
	private static TextFieldHelper helper;
	
	public static void setHelper(TextFieldHelper helper) {
		PlatformUtils.helper = helper;
	}
	
	public static void configureTextComponent(JTextComponent comp, boolean select, boolean deactivate, boolean useTransparent) {
		if (helper != null)
			helper.configure(comp, select, deactivate, useTransparent);
	}

	/** Other name of configureTextComponent. */
	public static void configureComponent(JTextComponent comp, boolean select, boolean deactivate, boolean useTransparent) {
		configureTextComponent(comp, select, deactivate, useTransparent);
	}

	/**
	 * True when the installed text field helper has taken over the component (and so shows its
	 * own popup menu); the caller then shows none.
	 */
	public static boolean isPopupHandled(JTextComponent comp) {
		return isTextComponentEnabled(comp);
	}

	public static void resetTextComponent(JTextComponent comp) {
		if (helper != null)
			helper.reset(comp);
	}

	public static boolean isTextComponentEnabled(JTextComponent comp) {
		if (helper != null)
			return helper.isEnabled(comp);
		return false;
	}

	public static void setEditorEnabled(boolean b) {
		if (helper != null)
			helper.setEditorEnabled(b);
	}
	
	public static void setEditorActive(boolean b) {
		if (helper != null)
			helper.setEditorActive(b);
	}

	public static void setEditorColor(Color color) {
		if (helper != null)
			helper.setEditorColor(color);
	}
	
	/**
	 * Returns true on Mac or when the environment flag is set.
	 */
	public static boolean isSpecialEnvironment() {
		return specialEnvironment;
	}
	
	/**
	 * Check whether the given system property is set to "true".
	 */
	public static boolean isSystemPropertyTrue(String propertyName) {
		boolean rv = false;
		
		String value = System.getProperty(propertyName);
		// "true" in any case counts; a missing property gives false.
		if (value != null && value.toLowerCase().equals("true"))
			rv = true;
		
		return rv;
	}
	
	/**
	 * Returns value for a particular system property.
	 */
	public static String getSystemProperty(String propertyName) {
		String value = System.getProperty(propertyName);
		return value;
	}
	
	public static void printDiagnostics(String libName, String privateVersion) {
		System.out.println("Library: " + libName);
		
		String bid = null;
		String install = null;
		try {
			// privateVersion is treated as the library jar path, and the installation directory is
			// taken as the jar's grandparent. Without a Build-ID in the manifest, both the build
			// and the installation directory show "* n/a *".
			File jarFile = new File(privateVersion);
			if (jarFile.getParentFile() != null && jarFile.getParentFile().getParentFile() != null)
				install = jarFile.getParentFile().getParentFile().getCanonicalPath();
			JarFile jar = new JarFile(jarFile);
			bid = jar.getManifest().getMainAttributes().getValue("Build-ID");
			jar.close();
		} catch (Throwable t) {
		}

		if (bid == null) {
			bid = "* n/a *";
			install = "* n/a *";
		}
		
		System.out.println("Build #: " + bid);
		System.out.println("Operating System: " + getOperatingSystem());
		System.out.println("Java version: " + getJavaVersion() + ", " + getArchDataModelLabel() + ", " + getJavaVendor());
		
		RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();  
		Object[] arguments = runtimeMxBean.getInputArguments().toArray();  
		for (int x=0; x<arguments.length; x++) {
			String arg = StringUtil.asString(arguments[x]);
			if (arg != null) {
				// These arguments are left out, along with any following arguments that do not
				// start with '-'.
				if (arg.startsWith("-Dinstall4j") || arg.startsWith("-Dexe4j") || arg.startsWith("-Djava.library.path")) {
					while (x + 1 < arguments.length && arguments[x + 1] != null) {
						String nextArg = StringUtil.asString(arguments[x + 1]);
						if (nextArg.startsWith("-"))
							break;
						
						x++;
					}
					continue;
				}
				
				System.out.println("  " + arg);  
			}
		}
		
		if (install != null)
			System.out.println("Installation Directory:  " + install);
		
		System.out.println();
	}
	
	/**
	 * Returns the scale factor for the user's display: 2.0 for retina displays,
	 * the default scale of 1.0 otherwise.
	 * @return the display scale.
	 */
	public static double getDisplayScale() {
		return isRetina() ? 2.0 : defaultScale;
	}

	/**
	 * Returns the combo box created with the system look and feel.
	 * @return The JComboBox 
	 */
	public static JComboBox getComboBox() {
		return comboBox;
	}
	
	public static void initLookAndFeelComboBox() {
		LookAndFeel oldLF = UIManager.getLookAndFeel();
		try {
			// A component takes its UI delegate from the look and feel active when it is created.
			// The combo box is therefore built under the system look and feel and keeps it after
			// the previous one is restored. If switching fails, comboBox keeps its earlier value,
			// which may be null.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			comboBox = new JComboBox();
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
		} finally {
			try {
				UIManager.setLookAndFeel(oldLF);
			} catch (Exception e) {
				LicenseValidator.logThrowable(e);
			}
		}
	}
	
	/**
	 * Returns the OS-recommended scale factor for the user's display.
	 * If we detect that they have a high display scale but our program isn't getting it, we correct this.
	 * @return the suggested OS scale.
	 */
	/** Other name of getDisplayScale. */
	public static double getScaleFactor() {
		return getDisplayScale();
	}

	public static double getUiScale() {
		// Zero means "not yet computed", so the result is cached after the first call. setUiScale
		// with a nonzero value bypasses detection, and setting 0 forces detection again on the
		// next call.
		if (uiScale == 0) {
			String uiScaleEnabled = System.getProperty("sun.java2d.uiScale.enabled", "true");
			
			// With Java 9 or later and the uiScale property enabled (unset counts as enabled),
			// Windows and Mac get 1.0 here and leave scaling to the JVM. Linux always takes the
			// measuring path below.
			if (getJavaMajorVersion() > 8 && "true".equals(uiScaleEnabled) && !isLinux()) {
				uiScale = 1.0;
				if (isWindows()){
				}
			} else {
				LookAndFeel oldLF = UIManager.getLookAndFeel();
				try {
					if (isLinux()) {
						// On Linux the scale is the label font size of the system look and feel
						// relative to 15 points, never below 1.0. The look and feel is switched
						// only for this measurement and restored in the finally block.
						UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
						// Derive the scale from the font size of the system look and feel.
						uiScale = Math.max(1.0, new JLabel().getFont().getSize() / (isLinux() ? 15.0 : 11.0));
						
						// If the font scale is small but the screen resolution is high, use the resolution
						// as the scale, keep the inverse of the font scale and scale all fonts larger.
						if (uiScale < 1.25 && Toolkit.getDefaultToolkit().getScreenResolution() / 96.0 > 1.25 && Toolkit.getDefaultToolkit().getScreenResolution() / 96.0 < 10 ) {
							// Linux path with a small font scale but a high resolution. For
							// example, an 18-point label font gives 18 / 15 = 1.2 and a 144 dpi
							// screen gives 144 / 96 = 1.5. uiScale then becomes 1.5, inverseScale
							// becomes 1 / 1.2, about 0.83, and the scale is marked overridden.
							// Fonts are enlarged here only when PDF Studio is absent. The upper
							// bound of 10 discards implausible resolutions.
							scaleOverridden = true;
							inverseScale = 1.0 / uiScale;
							uiScale = Toolkit.getDefaultToolkit().getScreenResolution() / 96.0;
							if (!pdfStudioPresent) {
								scaleFonts(uiScale);					
							}
						}
					} else {
						// On other platforms, we query the DPI (Mac always uses 1.0).
						uiScale = Math.max(1.0, isMac() ? 1.0 : (Toolkit.getDefaultToolkit().getScreenResolution() / 96.0));
					}
				} catch (Exception e) {
					LicenseValidator.logThrowable(e);
					uiScale = 1.0;
				} finally {
					if (isLinux() || isWindows() && getJavaMajorVersion() > 8) {
						try {
							UIManager.setLookAndFeel(oldLF);
						} catch (Exception e) {
							LicenseValidator.logThrowable(e);
						}
					}
				}
			}
		}
		
		return uiScale;
	}
	
	/**
	 * Force uiScale to a particular number.
	 * @param scale the new OS scale.
	 */
	public static void setUiScale(double scale) {
		// Marks the scale overridden. Nothing here clears that flag again.
		uiScale = scale;
		scaleOverridden = true;
	}
	
	public static void scaleFonts(double scale) {
		for (Enumeration<Object> e = UIManager.getDefaults().keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object val = UIManager.get(key);
			if (val instanceof Font) {
				// Sizes are multiplied from their current values, so calls compound: a 12-point
				// font becomes 18 points at 1.5, and 27 points after a second call.
				UIManager.put(key, ((Font)val).deriveFont((float) (((Font)val).getSize2D() * scale)));
			}
		}
	}
	
	public static boolean isScaleOverridden() {
		return scaleOverridden;
	}
	
	/**
	 * Returns the product of the two values divided by 11.
	 * @param width the first value.
	 * @param height the second value.
	 * @return the ratio
	 */
	public static float computeRatio(int width, int height) {
		// 110 and 10 give 1100 / 11 = 100.0. The product is computed in int before the division.
		return (width * height)/(11.0f);
	}

	public static void setInverseScale(double d) {
		inverseScale = d;
	}
	
	public static double getInverseScale () {
		return inverseScale;
	}

	public static void enableDebugLogging() {
		String[] loggers = {
				"java.awt.focus.Component",
		};

		// The root logger is opened to all levels, and each named logger gets its own console
		// handler. Calling this again adds another handler, so each message then prints once more.
		Logger l = Logger.getLogger("");
		l.setLevel(Level.ALL);

		// add all custom loggers
		for (String name : loggers)
			attachLogHandler(name);
		attachLogHandler("java.awt.focus.DefaultKeyboardFocusManager");
	}

	private static void attachLogHandler(final String baseLoggerName) {
		ConsoleHandler c = new ConsoleHandler();
		c.setLevel(Level.ALL);

		Formatter f = new Formatter() {
			@Override
			public String format(LogRecord arg0) {
				// Only the raw message is printed, with no level, time or parameter substitution.
				return baseLoggerName + ": " + arg0.getMessage() + '\n';
			}};
			c.setFormatter(f);

			Logger secondLog = Logger.getLogger(baseLoggerName);
			secondLog.setLevel(Level.ALL);
			secondLog.addHandler(c);
	}

	/**
	 * @return True if this build is the MAC App Store build.
	 */
	public static boolean isMacAppStore() {
		// Only the exact lowercase "true" enables this, unlike isSystemPropertyTrue, which ignores
		// case.
		return "true".equals(System.getProperty("solvalio.macappstore"));
	}

	private static boolean networkDisabled=false;
	/**
	 * Designates whether network access is restricted. 
	 * @param networkDisabled if true, network access is disabled
	 */
	public static void setNetworkDisabled(boolean networkDisabled) {
		PlatformUtils.networkDisabled = networkDisabled;
	}

	public static boolean isNetworkDisabled() {
		return networkDisabled;
	}

	/** When true, images are drawn straight to printer graphics instead of through a scaled copy. */
	private static boolean directPrinting = false;

	public static void setDirectPrinting(boolean directPrinting) {
		PlatformUtils.directPrinting = directPrinting;
	}

	public static boolean useDirectPrinting() {
		return directPrinting;
	}

	/** Whether the content editing tools are available (set by the content editing product). */
	private static boolean contentEditingEnabled = false;

	public static void setContentEditingEnabled(boolean enabled) {
		PlatformUtils.contentEditingEnabled = enabled;
	}

	public static boolean isContentEditingEnabled() {
		return contentEditingEnabled;
	}

	/**
	 * Whether highlights are painted by the page (see isSpecialEnvironment), so that annotation
	 * components repaint only their region of the page instead of drawing highlights themselves.
	 */
	public static boolean isRegionRepaintEnabled() {
		return isSpecialEnvironment();
	}
	
	/**
	 * Removes characters that are not valid in a file name on the current platform.
	 * @param fileName a file name without a path. Path characters will be eliminated by this method.
	 * @return the file name without the invalid characters.
	 */
	public static String sanitizeFileName(String fileName) {
		return replaceInvalidChars(fileName, "");
	}

	/**
	 * Replaces any characters that are not valid in a file or directory name with the specified alternative.
	 * On Windows these are line breaks and <code>\ / : * ? " &lt; &gt; |</code>, elsewhere line breaks and <code>/</code>.
	 * @param fileOrDirName the name to clean
	 * @param replacement the replacement text
	 * @return the name with the above illegal characters changed
	 */
	public static String replaceInvalidChars(String fileOrDirName, String replacement) {
		if (isWindows()) {
			// Separators and ':' are removed too, so sanitizeFileName turns "a/b.pdf" into
			// "ab.pdf" on every platform.
			return fileOrDirName.replaceAll("\r|\n|\\\\|\\/|\\:|\\*|\\?|\\\"|\\<|\\>|\\|", replacement);
		} else {
			return fileOrDirName.replaceAll("\r|\n|/", replacement);
		}
	}
	
	/**
	 * Replaces any characters that are not valid in a path with the specified alternative.
	 * On Windows these are line breaks and <code>* ? " &lt; &gt; |</code>, elsewhere line breaks.
	 * @param fileOrDirName the name to clean
	 * @param replacement the replacement text
	 * @return the name with the above illegal characters changed
	 */
	public static String replaceIllegalChars(String fileOrDirName, String replacement) {
		if (isWindows()) {
			// Separators and ':' are kept, so a whole path can be cleaned. With "_" as
			// replacement, "C:\dir\f?.pdf" becomes "C:\dir\f_.pdf" on Windows.
			return fileOrDirName.replaceAll("\r|\n|\\*|\\?|\\\"|\\<|\\>|\\|", replacement);
		} else {
			return fileOrDirName.replaceAll("\r|\n", replacement);
		}
	}
	
	public static boolean containsInvalidPathChars(String fileOrDirName) {
		if (isWindows()) {
	        // Matches the same characters that replaceInvalidChars removes, separators and ':'
	        // included.
	        Pattern p = Pattern.compile(".*(\r|\n|\\\\|\\/|\\:|\\*|\\?|\\\"|\\<|\\>|\\|)+.*");
	        return p.matcher(fileOrDirName).matches();
		} else {
	        Pattern p = Pattern.compile(".*(\r|\n|/)+.*");
	        return p.matcher(fileOrDirName).matches();
		}
	}
	
	public static boolean containsInvalidFileChars(String fileOrDirName) {
		// Matches the characters replaceIllegalChars removes. On other platforms no name is
		// rejected, not even one with line breaks.
		if (isWindows()) {
	        Pattern p = Pattern.compile(".*(\r|\n|\\*|\\?|\\\"|\\<|\\>|\\|)+.*");
	        return p.matcher(fileOrDirName).matches();
		} else {
			return false;
		}
	}	
	
	/**
	 * Wraps a Throwable in a PDFException. An existing PDFException is returned as is.
	 * @param description the description of the exception.
	 * @param t the throwable caught
	 * @return the wrapping PDFException
	 */
	public static PDFException wrapException(String description, Throwable t) throws PDFException {
		// An existing PDFException is returned unchanged. Otherwise the cause's message is
		// appended only when it is non-blank.
		if (t instanceof PDFException) {
			return (PDFException) t;
		} else {
			if (t.getMessage() == null || t.getMessage().trim().length() == 0)
				return new PDFException(description, t);
			else
				return new PDFException(description + ": " + t.getMessage(), t);
		}
	}
	
	/**
	 * Converts an array of bytes to a string with a hexidecimal representation of the bytes
	 * @param buf byte array
	 * @return formatted string
	 */
	public static String toHex(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		for (int x=0; x<buf.length; x++) {
			// Masking maps the signed byte into 0..255, and values below 0x10 get a leading zero,
			// so -1 gives "ff" and 5 gives "05". The output is lower case, two characters per
			// byte.
			int b = buf[x] & 0xff;
			if (b < 0x10)
				sb.append('0');
			sb.append(Integer.toHexString(b));
		}
		return sb.toString();
	}
	
	/**
	 * Weak keys let a window's entry disappear once the window is no longer reachable, so the
	 * cache never keeps a window alive.
	 */
	private static final WeakHashMap<Window, Double> windowScales = new WeakHashMap<Window, Double>();
	
	private static final WindowListener windowCloseListener = new WindowAdapter() {

		@Override
		public void windowClosed(WindowEvent e) {
			removeWindowScale(e.getWindow());
		}

		@Override
		public void windowClosing(WindowEvent e) {
			removeWindowScale(e.getWindow());
		}
	};
	
	private static final ComponentListener componentHideListener = new ComponentAdapter() {

		@Override
		public void componentHidden(ComponentEvent e) {
			if (e.getComponent() instanceof Window )
				removeWindowScale((Window) e.getComponent());
		}		
	};
	
	private static void removeWindowScale(Window window) {
		if (window != null)
			windowScales.remove(window);
	}
	
	/**
	 * Returns the scale factor for the given window.
	 * For Mac retina devices, we return 2.0. On Windows with Java 9 or later the scale is
	 * computed from the display mode width and the device bounds; otherwise it is 1.0.
	 * You may override any scale with the solvalio.display.scale property. The property should be
	 * set to the scale factor, not a percentage. For 125%, use 1.25.
	 * @param window
	 * @return The display scale
	 */
	public synchronized static double getWindowScale(Window window) {
		// Synchronized because the scale cache is a static map shared by all callers. A window's
		// scale is computed once and reused until the window is closed, hidden (JWindow only),
		// forgotten or garbage collected.
		if (!windowScales.containsKey(window)) {
			double displayScale = 1.0;
			if (isMac()) {
				try {
					GraphicsDevice gd = getWindowDevice(window);
					Field field = gd.getClass().getDeclaredField("scale");
	
					if(field != null) {
						field.setAccessible(true);
						Object scale = field.get(gd);
	
						if(scale instanceof Integer && ((Integer)scale).intValue() == 2) {
							displayScale = 2.0;
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			} else if (!isWindows()) {
				displayScale = 1.0;
			} else if (getJavaMajorVersion() <= 8) {
				displayScale = 1.0;
			} else {
				GraphicsDevice gd = getWindowDevice(window);
				// On Windows with Java 9 or later, the scale is the device's pixel width over its
				// logical bounds width. A 2880-pixel display mode with 1920-wide bounds gives 1.5.
				displayScale = ((double)gd.getDisplayMode().getWidth()) / gd.getDefaultConfiguration().getBounds().width;
			}
			
			// The solvalio.display.scale property overrides the detected value on every platform,
			// but only within 1.0 to 4.0. Values outside that range, such as a percentage like
			// 150, are reported and the detected value is kept. Unparseable values are logged and
			// also ignored.
			String scale = System.getProperty (DISPLAY_SCALE_PROPERTY);
			if (!StringUtil.isEmpty(scale)) {
				try {
					double val = Double.parseDouble(scale);
					if (val >= 1.0 && val <= 4.0) {
						displayScale = val;
					} else {
						LicenseValidator.debugPrint("Invalid " + DISPLAY_SCALE_PROPERTY + " " + scale + ". Use scale factor, not percentage (for 150% scale, use 1.5).");
					}
				} catch (Throwable t) {
					LicenseValidator.logThrowable(t);
				}
			}
			
			windowScales.put(window, displayScale);
			window.addWindowListener(windowCloseListener);
			// Only JWindow instances also drop their cached scale when hidden; other windows keep
			// it until closed.
			if (window instanceof JWindow) {
				((JWindow) window).addComponentListener(componentHideListener);
			} 
		}
		return windowScales.get(window).doubleValue();
	}

	public static void forgetWindow(Window w) {
		windowScales.remove(w);
	}
	
	private static GraphicsDevice getWindowDevice(Window window) {
		return window.getGraphicsConfiguration().getDevice();
	}
}
