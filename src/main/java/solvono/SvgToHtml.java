/*
 * Wraps SVG files in minimal HTML: for a file, or for each direct child of a directory, every name
 * ending in .svg gets a sibling .html file containing the SVG text between html and body tags.
 */
package solvono;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class SvgToHtml {

	/**
	 * Converts the SVG file or directory given as first argument; the optional second argument is
	 * the note handed on to convertTree.
	 */
	public static void main(String[] args) throws IOException {
		convertTree(args[0], args.length > 1 ? args[1] : "");
	}

	public static void convertTree(String path, String note) throws IOException {
		File f = new File(path);
		if (f.isDirectory()) {
			// Only direct children are visited; subdirectories are not entered.
			for (File g : f.listFiles()) {
				convertFile(g, note);
			}
		} else if (f.isFile()) {
			convertFile(f, note);
		}
	}

	private static void convertFile(File f, String note) throws IOException {
		// Case-sensitive test, so "a.SVG" is skipped.
		if (!f.getAbsolutePath().endsWith(".svg")) {
			return;
		}
		// "/x/a.svg" becomes "/x/a.html"; an existing file there is overwritten.
		String path = f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf(".svg")) + ".html";
		PrintWriter w = new PrintWriter(path);
		w.write("<html><body>");
		// Reads with the platform default charset.
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
		String line = r.readLine();
		while (line != null) {
			// readLine drops line endings and none are written back, so the SVG lines are joined
			// into one.
			w.write(line);
			line = r.readLine();
		}
		r.close();
		w.write("</body></html>");
		w.flush();
		w.close();
	}

}
