package com.solvalio.pdf.io;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.FileSource;

public class FileUtils extends PlatformUtils {

	public static void copyStream(InputStream is, OutputStream os)
			throws IOException {
		byte[] buffer = new byte[5 * 1024];
		int sz = is.read(buffer);
		while (sz != -1) {
			os.write(buffer, 0, sz);
			sz = is.read(buffer);
		}
	}
	
	public static void copyFile(File fin, File fout)
			throws IOException {
		try (InputStream fis = new BufferedInputStream(new FileInputStream(fin));
			 OutputStream fos = new BufferedOutputStream(new FileOutputStream(fout))){
			copyStream(fis, fos);
		}
	}

	/**
	 * This method reads fully the requested length from stream
	 * 
	 * @return Number of bytes actually read
	 * @throws IOException
	 */
	public static int readFully(InputStream input, byte[] buff)
			throws IOException {
		// Loops because a single read may return fewer bytes than asked; a short count means the
		// stream ended before buff was filled.
		int remaining = buff.length;
		int inx = 0;
		while (remaining > 0) {
			int c = input.read(buff, inx, remaining);
			if (c <= 0)
				return inx;
			remaining -= c;
			inx += c;
		}

		return buff.length;
	}
	
	/**
	 * This method reads fully the requested length from stream
	 * 
	 * @return Number of bytes actually read
	 * @throws IOException
	 */
	public static int readFullyRange(InputStream input, byte[] buff, int start, int len) throws IOException {
		int remaining = len;
		int inx = start;
		while (remaining > 0) {
			int c = input.read(buff, inx, remaining);
			// A return of 0 is treated like end of stream to avoid spinning on a stream that makes
			// no progress.
			if (c <= 0)
				return len - remaining;
			remaining -= c;
			inx += c;
		}
		return len;
	}
	
	/**
	 * Skips up to n bytes, stopping as soon as the stream skips nothing.
	 * 
	 * @return the number of bytes actually skipped
	 */
	public static long skipBytes(InputStream in, int n) throws IOException {
		long total = 0;

		while (n > 0) {
			long cur = in.skip(n);
			// skip may return 0 before the end of the stream, so the total can be less than n even
			// when data remains.
			if (cur == 0) {
				return total;
			}
			total += cur;
			n -= cur;
		}

		return total;
	}

	public static byte[] compress(byte[] str) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(baos);
		dos.write(str);
		// finish writes the remaining deflate output into baos without closing it; without it the
		// result would be truncated.
		dos.finish();

		return baos.toByteArray();
	}

	public static String resolvePath(String path, File parentFile) throws IOException {

		// Throws StringIndexOutOfBoundsException on an empty path. Relative paths resolve against
		// the directory containing parentFile, or the first filesystem root when there is none.
		if (path.charAt(0) != '/') {
			// this is a relative path
			if (parentFile == null || parentFile.getParentFile() == null) {
				// create a default rooted file
				path = new File(File.listRoots()[0], path).getCanonicalPath();
			} else {
				path = new File(parentFile.getParentFile(), path).getCanonicalPath();
			}

		} else {
			// this is an absolute path
			// in some cases we could have / so we need to
			// add the root drive in this case.
			if (PlatformUtils.isWindows()) {

				// On Windows, "/" alone is left as is and a leading "//" is cut to one slash;
				// otherwise a single-letter first segment such as "/c/dir" becomes the drive path
				// "c:/dir".
				if (path.length() <= 1 || path.charAt(1) == '/') {
					if (path.length() > 1 && path.charAt(1) == '/') {
						// remove the extra "/" from the beginning
						path = path.substring(1);
					}
				} else {
					// check to see if there root path assigned to the path
					int slashInx = path.substring(1).indexOf("/");
					if (slashInx >= 0) {
						String root = path.substring(1).substring(0, slashInx);
						if (root.length() == 1) {
							// this is a root drive
							path = root + ":" + path.substring(1).substring(slashInx);
						} else {
							// A multi-letter first segment gets an extra leading slash, turning
							// "/server/share" into the UNC-style "//server/share". A path with no
							// second slash is left unchanged.
							path = "/" + path;
						}
					}
				}
			}
		}

		return path;
	}

	public static String joinPaths(String commonPath, String relPath) {
		String relativePath = commonPath;
		// The joined part is converted to whichever separator only one side uses; when both or
		// neither use it, relPath is appended unchanged. No separator is added between the two
		// parts.
		if (commonPath.contains("/") != relPath.contains("/")) {

			// either one contains a / so we should use / as separator
			relativePath += relPath.replace('\\', '/');

		} else if (commonPath.contains("\\") != relPath.contains("\\")) {

			// either one contains a \ so we should use \ as separator
			relativePath += relPath.replace('/', '\\');

		} else {
			// both are the same type

			relativePath += relPath;

		}

		return relativePath;
	}

	/**
	 * Converts the path to a platform-agnostic path such as PDF paths. If
	 * baseDoc exists and both the path and baseDoc are on the same drive, the
	 * routine will produce a relative path.
	 */
	public static String toPortablePath(String path, File baseDoc) {

		File filePath = new File(path);

		// A relative path is only computed when both paths are absolute and, on Windows, share the
		// same root; otherwise an absolute path is rebuilt from its parts as "/drive/dir/name".
		if (baseDoc == null || !filePath.isAbsolute()
				|| (PlatformUtils.isWindows() && hasDifferentRoot(filePath, baseDoc))) {

			// cannot compute relative path

			if (filePath.isAbsolute()) {
				// this is an absolute path so we need to convert it to a pdf
				// path

				StringBuffer pdfPath = new StringBuffer();
				File pathElement = filePath;
				while (pathElement != null) {
					// attach to the beginning of pdf path
					if (!StringUtil.isEmpty((Object) pathElement.getName())) {
						pdfPath.insert(0, pathElement.getName());
						pdfPath.insert(0, '/');
					} else if ("\\\\".equals(pathElement.getPath())) {
						// could be UNC drive here
						// in pdf we keep it as is
					} else if (pathElement.getPath().indexOf(':') > 0) {
						// could be a drive
						pdfPath.insert(0, pathElement.getPath().substring(0, pathElement.getPath().indexOf(':')));
						pdfPath.insert(0, '/');
					}

					pathElement = pathElement.getParentFile();
				}

				return pdfPath.toString();

			} else {

				// this is a relative path so we need to return it as it is.
				return path;
			}
		} else {

			// both are locally on the same drive, so we can use the relative
			// path to the document

			String relPath = relativePath(baseDoc, filePath, "/");

			return relPath;
		}
	}

	private static boolean hasDifferentRoot(File path1, File path2) {
		File root1 = path1;
		while (root1.getParentFile() != null) {
			root1 = root1.getParentFile();
		}

		File root2 = path2;
		while (root2.getParentFile() != null) {
			root2 = root2.getParentFile();
		}

		return !root1.equals(root2);
	}

	public static File createUniqueFile(String fileName) {

		// if the document already exists we need to
		// get a free file name
		File docFile = new File(fileName);

		// Candidate names are tried from prefix_0 upward until one does not exist; the name
		// without an extension gets no dot-based split.
		if (docFile.exists()) {
			int inx = 0;

			String prefix = fileName;
			String suffix = "";

			int dotIndex = fileName.lastIndexOf('.');
			if (dotIndex != -1) {
				prefix = fileName.substring(0, dotIndex);
				suffix = fileName.substring(dotIndex);
			}

			while (docFile.exists()) {
				docFile = new File(prefix + "_" + inx + suffix);
				inx++;
			}
		}

		// schedule delete when exiting
		docFile.deleteOnExit();

		return docFile;
	}

	public static File getFile(DocumentSource doc) {

		if (doc instanceof FileSource) {
			return ((FileSource) doc).getFile();
		}

		return null;
	}

	public static String relativePathFromSource(DocumentSource doc, File temp) {

		if (doc instanceof FileSource) {
			// Relative to the source file's directory; for non-file sources the canonical path is
			// used, falling back to the absolute path if canonicalization fails.
			return relativePath(((FileSource) doc).getFile().getParentFile(), temp, "/");
		}

		try {
			return temp.getCanonicalPath();
		} catch (IOException e) {
			// ignore and use default path
		}
		return temp.getAbsolutePath();
	}

	public static String relativePathToSource(File temp, DocumentSource doc) {
		if (doc instanceof FileSource) {
			File reference = ((FileSource) doc).getFile();
			return FileUtils.relativePath(temp.getParentFile(), reference, "/");
		}

		// Non-file sources give their name, and a null doc throws NullPointerException here.
		return doc.getName();
	}

	/**
	 * @param from
	 *            - directory from which path is relative
	 * @param to
	 *            - reference to which we want a relative path
	 * @param lastSlash
	 *            - separator placed between path components
	 */
	public static String relativePath(File from, File to, String lastSlash) {
		// Compute the components in the reverse order, because comparing file
		// systems
		// hierarchies is done from the root down, not from the current
		// directory up.
		List<String> f = pathComponents(from.isFile() ? from.getParentFile() : from);
		List<String> t = pathComponents(to);
		return buildRelativePath(f, t, lastSlash);
	}

	/**
	 * The file's path components in reverse order.
	 */
	private static List<String> pathComponents(File p) {
		List<String> pc = new ArrayList<String>();
		try {
			p = p.getCanonicalFile();
			while (p != null) {
				pc.add(p.getName());
				p = p.getParentFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return pc;
	}

	/**
	 * Walks both reversed lists from the root end while names match; afterwards fi and ti index
	 * the first differing component, or -1 when one list is exhausted. Example: from [b, a, ""]
	 * and to [x.pdf, c, a, ""] stop at fi=1, ti=2, giving "../c/x.pdf".
	 */
	private static String buildRelativePath(List<String> f, List<String> t, String lastSlash) {

		String r = "";
		// Find the longest common prefix.
		int fi;
		int ti;
		for (fi = f.size() - 1, ti = t.size() - 1; fi >= 0 && ti >= 0; fi--, ti--) {
			if (!f.get(fi).equals(t.get(ti))) {
				break;
			}
		}

		// For each level of the directory tree in the "from" file past the
		// longest
		// common prefix, add a ".." to the relative path.
		while (fi >= 0) {
			r += ".." + lastSlash;
			fi--;
		}

		// For each subsequent part of the path past the longest common prefix,
		// add the current directory name and a / to the relative path.
		for (; ti >= 1; ti--) {
			r += t.get(ti) + lastSlash;
		}

		// Add the final part of the path (ti == 0), but without the trailing /.
		if (ti >= 0) {
			r += t.get(ti);
		}

		// Strips one trailing character, so it only removes the whole separator when lastSlash is
		// a single character; the ".." loop can leave a trailing separator when to is an ancestor
		// of from.
		if (r.length() >= 1 && r.endsWith(lastSlash)) {
			r = r.substring(0, r.length() - 1);
		}

		return r;
	}

	public static String abbreviatePath(String str, int abbrevMarkerLength) {
		// Strings already within the limit, and null, come back unchanged; any exception while
		// cutting leaves the string as it was at that point.
		if (str == null || str.length() <= abbrevMarkerLength) {
			return str;
		}

		try {
			// try to find a good spot to truncate
			char dirSeparator = File.separatorChar;
			int firstDir = str.indexOf(dirSeparator);
			int lastDir = str.lastIndexOf(dirSeparator);
			if ((firstDir < 0) && (lastDir < 0)) {
				dirSeparator = '/';
				firstDir = str.indexOf(dirSeparator);
				lastDir = str.lastIndexOf(dirSeparator);
			}
			if ((firstDir == -1) && (lastDir == -1)) {
				firstDir = 0;
				lastDir = 0;
			}
			if ((firstDir + str.length() - lastDir) > abbrevMarkerLength) {
				// drop just the middle
				int dotsLength = (firstDir == 0) && (lastDir == 0) ? "...".length() : "......".length();
				// Characters to remove from the middle, counting the dots about to be inserted.
				// Example: firstDir=3, lastDir=20, length 30, limit 10 with six dots gives 13 - 10
				// + 6 = 9.
				int diff = (firstDir + str.length() - lastDir) - abbrevMarkerLength + dotsLength;

				// The cut is centered within the part from the last separator to the end, so the
				// file name is shortened rather than the leading directory.
				int midPoint = (lastDir + str.length()) / 2;
				str = ((firstDir != 0 ? str.substring(0, firstDir) + "..." : "")
						+ (str.substring(lastDir, midPoint - diff / 2) + "...")
						+ str.substring(midPoint + diff / 2));
			} else if (firstDir != lastDir) {
				// drop mid and end
				int startDir = firstDir;

				// Advances startDir separator by separator and keeps the last one whose kept head,
				// tail and three dots still fit, so as much of the leading directories as possible
				// survives.
				for (; startDir < lastDir; startDir = str.indexOf(dirSeparator, startDir + 1)) {
					if (((str.length() - lastDir) + startDir + 3) >= abbrevMarkerLength) {
						break;
					}
					firstDir = startDir;
				}
				str = str.substring(0, firstDir + 1) + "..." + str.substring(lastDir, str.length());
			}
		} catch (Throwable e) {
		}

		return str;
	}

	public static String abbreviatePathToWidth(String originalStr, int visualWidth, FontMetrics fm) {
		String str = originalStr;
		if (str != null && fm.stringWidth(str) > visualWidth) {
			try {
				// try to find a good spot to truncate
				char dirSeparator = File.separatorChar;
				int firstDir = str.indexOf(dirSeparator);
				int lastDir = str.lastIndexOf(dirSeparator);
				if ((firstDir < 0) && (lastDir < 0)) {
					dirSeparator = '/';
					firstDir = str.indexOf(dirSeparator);
					lastDir = str.lastIndexOf(dirSeparator);
				}
				if ((firstDir == -1) && (lastDir == -1)) {
					firstDir = 0;
					lastDir = 0;
				}
				if ((firstDir != -1) && (lastDir != -1)) {

					// When there is no separator the whole string is the fully truncated form and
					// goes straight to middle-trimming.
					String fullyTruncated = (firstDir == 0) && (lastDir == 0) ? str
							: str.substring(0, firstDir + 1) + "..." + str.substring(lastDir, str.length());

					if (fm.stringWidth(fullyTruncated) > visualWidth) {
						String prefix = "";
						if (firstDir != 0) {
							prefix = str.substring(0, firstDir) + "...";
						}

						String suffix = str.substring(lastDir, str.length());

						// Each pass removes one character from the middle of the suffix and
						// rebuilds str around "...", stopping once it fits or the suffix is down
						// to one character.
						while (fm.stringWidth(str) > visualWidth && suffix.length() > 1) {
							// For a suffix of length 2 this is 0, so the first character is kept
							// and the second removed.
							int midPoint = (suffix.length() / 2) - 1;
							String prefixSuffix = suffix.substring(0, midPoint);
							String postfixSuffix = suffix.substring(midPoint + 1, suffix.length());
							suffix = prefixSuffix + postfixSuffix;
							str = prefix + prefixSuffix + "..." + postfixSuffix;
						}

					} else if (firstDir != lastDir) {
						// drop mid and end
						int startDir = firstDir;

						for (; startDir < lastDir; startDir = str.indexOf(dirSeparator, startDir + 1)) {
							String testStr = str.substring(0, startDir + 1) + "..."
									+ str.substring(lastDir, str.length());

							if (fm.stringWidth(testStr) >= visualWidth) {
								break;
							}
							firstDir = startDir;
						}
						str = str.substring(0, firstDir + 1) + "..." + str.substring(lastDir, str.length());

					} else { // firstDir == lastDir
						return str;
					}
				}
			} catch (Throwable e) {
			}
		}
		return str;
	}
	
	public static void writePng(BufferedImage bf, String fileName) {
		try {
			ImageIO.write(bf, "png", new File(fileName));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Resolves a Posix symbolic link to its actual target. Returns null if the
	 * file is not a symbolic link or the link cannot be read.
	 */
	public static File resolveSymbolicLink(File file) {
		Path path = file.toPath();
		// Only the link's direct target is read, which may itself be relative or another link.
		if (Files.isSymbolicLink(path)) {
			try {
				return Files.readSymbolicLink(path).toFile();
			} catch (IOException e) {
				// Is not a valid symlink
				return null;
			}
		} else {
			// This is not a symbolic link
			return null;
		}
	}

	public static File nextAvailableFile(File file) {
		File saveTo = file;
		int count = 1;
		while(saveTo.exists()) {
			// A name without a dot gets an empty extension. Numbering starts at
			// 1 and always derives from the original name, not the previous candidate.
			int dotIndex = file.getName().lastIndexOf('.');
			if (dotIndex == -1) {
				dotIndex = file.getName().length();
			}
			String name = file.getName().substring(0, dotIndex);
			String extension = file.getName().substring(dotIndex);
			saveTo = new File(file.getParent(), name + "_" + count + extension);
			count++;
		}
		return saveTo;
	}
	
	public static long getLastModified(File file) throws IOException {
		return Files.readAttributes(file.toPath(), BasicFileAttributes.class).lastModifiedTime().toMillis();
	}
}
