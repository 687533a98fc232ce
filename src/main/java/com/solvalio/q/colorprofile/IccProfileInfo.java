package com.solvalio.q.colorprofile;

import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.colorspace.ImageConversions;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Contains the name of the profile as well as the ColorSpace representing the
 * profile.
 * 
 */
public class IccProfileInfo implements Comparable<IccProfileInfo> {
	private String name;
	private ColorSpace colorSpace;
	private boolean builtIn;

	public IccProfileInfo(ColorSpace colorSpace, String name, boolean builtin) {
		this.colorSpace = colorSpace;
		this.name = name;
		this.builtIn = builtin;
	}

	/**
	 * Creates an IccProfileInfo by reading the data from the specified file.
	 * 
	 * @throws IllegalArgumentException
	 *             if the file is not a valid ICC profile
	 */
	public IccProfileInfo(File file, boolean builtIn) throws FileNotFoundException, IOException {
		// The base name of the file is used only when the profile has no description.
		this(new FileInputStream(file), builtIn, StringUtil.getBaseName(file.getName()));
	}

	public IccProfileInfo(InputStream inStream, boolean builtin, String nameIfNotSet) throws FileNotFoundException, IOException {

		// The stream is read whole here; a stream that does not hold a profile makes getInstance
		// throw before any field is set.
		ICC_Profile iccProfile = ImageConversions.fixIccProfile(ICC_Profile.getInstance(inStream));
		String name = readDescription(iccProfile);
		if (StringUtil.isEmpty(name)) {
			name = nameIfNotSet;
		}

		colorSpace = new ICC_ColorSpace(iccProfile);
		this.name = name;
		this.builtIn = builtin;

		// The stream is closed only on success; when an exception is thrown earlier it stays open
		// for the caller.
		inStream.close();
	}

	/**
	 * Returns null when the profile has no description tag; otherwise the text after the 12-byte
	 * tag header, cut at the first NUL character.
	 */
	public static String readDescription(ICC_Profile iccProfile) {
		String name = null;

		// profile description tag
		int tag = 1684370275;

		byte[] data = iccProfile.getData(tag);
		if (data != null) {
			// Skips the tag signature, reserved bytes and length field (4 + 4 + 4 = 12 bytes); a
			// tag shorter than 12 bytes would throw here.
			name = new String(data, 12, data.length - 12);
			int nullINdex = name.indexOf(0);
			if (nullINdex != -1) {
				name = name.substring(0, nullINdex);

			}
		}

		return name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the colorSpace
	 */
	public ColorSpace getColorSpace() {
		return colorSpace;
	}

	/**
	 * @return the builtIn
	 */
	public boolean isBuiltIn() {
		return builtIn;
	}

	public String toString() {
		// Falls back to the Object form so that a combo box never shows an empty entry.
		if (!StringUtil.isEmpty(name))
			return name;
		else
			return super.toString();
	}

	/**
	 * A built-in profile compares greater than a profile that is not built in;
	 * otherwise the names are compared ignoring case
	 */
	public int compareTo(IccProfileInfo prof) {
		// A non-null argument always passes this check; a null argument returns 1 instead of
		// throwing.
		if (!(prof instanceof IccProfileInfo))
			return 1;
		IccProfileInfo otherProfile = prof;
		// Two built-in profiles, or two profiles that are not built in, fall through to the name
		// comparison; a null name throws here.
		if (isBuiltIn() && !otherProfile.isBuiltIn())
			return 1;
		else if (!isBuiltIn() && otherProfile.isBuiltIn())
			return -1;
		else
			return getName().toLowerCase().compareTo(otherProfile.getName().toLowerCase());
	}
}
