package com.solvalio.ocr;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.util.LicenseValidator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TesseractLoader
{
	/** Object on which synchronization is being performed */
	private static final Object lock = new Object();
	/** Set to true once load has been called */
	private static boolean initStarted = false;
	/** True if the OCR dll/so is currently loaded.  */
	private static boolean loaded = false;
	/** Path to the directory containing the trained data */
	private static String dataPath;
	/** Path to the directory containing the tesseract library */
	private static String libraryPath;
	
	/** The complete, canonical path of the specific library which was loaded */
	private static String loadedLibraryPath;
	
	/**
	 * Loads the OCR library if possible.
	 * @param libPath If non-null will be used as the library path.  If null will default to &lt;installDir&gt;/lib/tess
	 * @param trainDataPath If non-null will be used as the data path.  If null will default to &lt;installDir&gt;/tess/tessdata_fast
	 */
	public static void load(String libPath, String trainDataPath) throws OcrException, IOException
	{
		// All load state changes happen under lock, so only one thread runs a load at a time.
		synchronized (lock) {
			// Once a library is loaded, later calls return here and ignore any new paths.
			if (loaded)
				return;
			// Set before any check, so it stays true even when this call throws.
			initStarted = true;
			
			if (StringUtil.isNullOrEmpty((Object) libPath)) {
				libPath = new File(PlatformUtils.getInstallationDir(), "lib/tess").getCanonicalPath();
				if (LicenseValidator.isDebugEnabled()) System.out.println("Defaulting tesseract library path to: " + libPath);
			}
			
			// The library and data directories must both exist as directories. A missing one
			// throws FileNotFoundException, and a plain file throws IllegalArgumentException.
			File f =  new File(libPath);
			if (!f.exists())
				throw new FileNotFoundException("Tesseract library path directory does not exist - " + libPath);
			if (!f.isDirectory())
				throw new IllegalArgumentException("Tesseract library path is not a directory - " + libPath);
			// The canonical path is absolute, which System.load requires.
			libraryPath = f.getCanonicalPath();
			
			if (StringUtil.isNullOrEmpty((Object) trainDataPath)) {
				trainDataPath = new File(PlatformUtils.getInstallationDir(), "tess/tessdata_fast").getCanonicalPath();
				if (LicenseValidator.isDebugEnabled()) System.out.println("Defaulting tesseract data path to: " + trainDataPath);
			}
			
			f =  new File(trainDataPath);
			if (!f.exists())
				throw new FileNotFoundException("Tesseract data path directory does not exist - " + trainDataPath);
			if (!f.isDirectory())
				throw new IllegalArgumentException("Tesseract data path is not a directory - " + trainDataPath);
			dataPath = f.getCanonicalPath();
			
			// The library file is picked by OS and bitness. On any other OS nothing is loaded, no
			// exception is thrown, and loaded stays false.
			if (PlatformUtils.isLinux()) {
				if (PlatformUtils.is64Bit()) {
					System.out.println("Load TessJNI for Linux 64 bit");
					// loadedLibraryPath is set before System.load. If that throws
					// UnsatisfiedLinkError, the path still names the failed file, loaded stays
					// false, and a later call may retry.
					loadedLibraryPath = new File(libraryPath, "libtessjni_linux64.so").getCanonicalPath();
					System.load(loadedLibraryPath);
					loaded = true;
				} else {
					System.out.println("Load TessJNI for Linux 32 bit");
					loadedLibraryPath = new File(libraryPath, "libtessjni_linux32.so").getCanonicalPath();
					System.load(loadedLibraryPath);
					loaded = true;
				}
			} else if (PlatformUtils.isWindows()) {
				if (PlatformUtils.is64Bit()) {
					System.out.println("Load TessJNI for Windows 64 bit");
					loadedLibraryPath = new File(libraryPath, "libtessjni_win64.dll").getCanonicalPath();
					System.load(loadedLibraryPath);
					loaded = true;
				} else {
					System.out.println("Load TessJNI for Windows 32 bit");
					loadedLibraryPath = new File(libraryPath, "libtessjni_win32.dll").getCanonicalPath();
					System.load(loadedLibraryPath);
					loaded = true;
				}
			} else if (PlatformUtils.isMac()) {
				String osarch = System.getProperty("os.arch");
				// aarch64 is tested before is64Bit, so Apple silicon gets the arm64 library rather
				// than the Intel 64 one.
				if (osarch != null && osarch.indexOf("aarch64") != -1) {
					System.out.println("Load TessJNI for MacOS ARM 64");	
					loadedLibraryPath = new File(libraryPath, "libtessjni_macos_arm64.dylib").getCanonicalPath();
					System.load(loadedLibraryPath);
					loaded = true;					
				} else if (PlatformUtils.is64Bit()) {
					System.out.println("Load TessJNI for MacOS Intel 64");
					loadedLibraryPath = new File(libraryPath, "libtessjni_osx64.dylib").getCanonicalPath();
					System.load(loadedLibraryPath);
					loaded = true;
				} else {
					System.out.println("Load TessJNI for MacOS Intel 32");
					loadedLibraryPath = new File(libraryPath, "libtessjni_osx32.dylib").getCanonicalPath();
					System.load(loadedLibraryPath);
					loaded = true;
				}
			}
			
			// A library without getTesseractVersion throws UnsatisfiedLinkError here. It is still
			// treated as loaded.
			if(loaded) {
				TesseractEngine te = new TesseractEngine();
				try {
					String version = te.getTesseractVersion();
					System.out.println(  "TessJNI loaded successfully: Tesseract Version " + version );
				} catch (UnsatisfiedLinkError noVersion ) {
					System.out.println(  "TessJNI loaded successfully, older version."  );
				}
			} else {
				System.out.println("TessJNI not loaded, not supported.");
			}
		}
	}
	
	/**
	 * Call this to find out if the OCR DLL/SO is loaded
	 */
	public static boolean isLoaded()
	{
		synchronized (lock) {
			return loaded;
		}
	}
	
	/**
	 * @return The complete, canonical path of the specific library which was loaded, or null if none was loaded.
	 */
	public static String getLoadedLibraryPath() {
		// This is read without the lock. It is null until load reaches a supported platform.
		return loadedLibraryPath;
	}

	/**
	 * If false, load hasn't been invoked (and the OCR functionality should be considered unavailable).
	 */
	public static boolean isInitStarted()
	{
		synchronized (lock) {
			return initStarted;
		}
	}
	
	/**
	 * @return The path of the tess data.
	 */
	public static String getDataPath() {
		return dataPath;
	}
	
	
	/**
	 * Replaces the path used by later recognitions without any checks or locking.
	 */
	public static void setDataPath(String dataPath) {
		TesseractLoader.dataPath = dataPath;
	}
}
