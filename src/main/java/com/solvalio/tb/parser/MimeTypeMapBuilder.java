/*
 * Converts a UTF-16, tab-separated list of MIME types and extensions in mimetypesInput.txt into
 * mimeTypesOut.txt, one line per MIME type followed by its distinct extensions, grouped through a
 * map that addMimeType fills.
 */
package com.solvalio.tb.parser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MimeTypeMapBuilder {

	/**
	 * Reads tab-separated lines of a MIME type and its extensions and writes
	 * each MIME type followed by its extensions.
	 */
	public static void buildMimeTypes(String[] args) throws IOException {
		String path = "mimetypesInput.txt";
		
		Map<String, List<String>> mimeMap = new HashMap<String, List<String>>();
		
		File testDir = new File(path);
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(testDir), "UTF-16"));
		
		String line = null;
		while (null != (line = reader.readLine())) {
			String[] split = line.split("\t");
			
			// Lines without exactly one tab are reported and skipped.
			if (split.length != 2) {
				System.out.println("Bad line: " + line);
				continue;
			}
			
			String mime = split[0].trim();

			String[] exts = split[1].split(",");
			if (exts.length > 1)
				System.out.println("debug");
			
			for (String ext : exts) {
				// Only entries with a leading dot and at least one more character are kept, stored
				// without the dot, so the line "text/plain<tab>.txt, .text" yields "text/plain txt
				// text".
				ext = ext.trim().replace("\"", "");
				if (ext.startsWith(".") && ext.length() > 1)
					addMimeType(mime, ext.substring(1), mimeMap);
			}
		}
		
		File mimeOut = new File("mimeTypesOut.txt");
		BufferedWriter bw = new BufferedWriter(new FileWriter(mimeOut));
		// Iterates in HashMap order, so the output lines come in no fixed order.
		for (String mime : mimeMap.keySet()) {
			List<String> set = mimeMap.get(mime);
			if (set.isEmpty())
				continue;
			
			String s = mime;
			for (String ext : set) {
				s += " " + ext;
			}
			
			bw.write(s + "\n");
		}
		
		reader.close();
		bw.close();
	}

	private static void addMimeType(String mime, String substring, Map<String, List<String>> data) {
		List<String> types = data.get(mime);
		if (types == null) {
			types = new ArrayList<String>();
			data.put(mime, types);
		}
		
		// Duplicate extensions for one MIME type are dropped, keeping first-seen order.
		if (!types.contains(substring))
			types.add(substring);
	}
}
