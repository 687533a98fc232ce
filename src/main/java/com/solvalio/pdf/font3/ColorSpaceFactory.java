/*
 * Turns PDF color space objects, given as a bare name or as an array, into ColorConverter
 * instances. getColorSpace sends arrays to parseArrayColorSpace and names to getNamedColorSpace,
 * falling back to the page resources when the name is not built in. Array forms that name a base
 * or alternate space (Pattern, Separation, DeviceN, Indexed, failed ICCBased) recurse back through
 * getColorSpace. ICCBased spaces are cached per profile stream once a test conversion succeeds,
 * and Indexed spaces are turned into an 8-bit IndexColorModel palette.
 */
package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ObjectCacheEntry;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.rb.colorspace.CalGrayColorSpace;
import com.solvalio.rb.colorspace.CalRGBColorSpace;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.DeviceNColorSpace;
import com.solvalio.rb.colorspace.IccBasedColorSpace;
import com.solvalio.rb.colorspace.LabColor;
import com.solvalio.rb.colorspace.LookupColorSpace;
import com.solvalio.rb.colorspace.PatternColorSpace;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.rb.colorspace.SeparationColorSpace;
import com.solvalio.rb.function.PDFFunction;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.IndexColorModel;

public class ColorSpaceFactory {
	/**
	 * Used only to load the tint transforms of Separation and DeviceN spaces through loadFont.
	 */
	private PageResourceManager resourceManager;
	/**
	 * Keyed by the ICC profile stream. Only profiles whose test conversion worked are stored, so a
	 * failing profile is parsed again on every request.
	 */
	private ObjectCacheEntry<PdfStream, IccBasedColorSpace> colorSpaceCache;

	public ColorSpaceFactory(PageResourceManager resourceManager) {
		this.resourceManager = resourceManager;
		colorSpaceCache = new ObjectCacheEntry<PdfStream, IccBasedColorSpace>();
	}

	/**
	 * Returns the ColorSpace corresponding to the specified color space object
	 */
	ColorConverter getColorSpace(PdfObject obj, PageResources resources) throws PDFException {
		ColorConverter cs = null;

		if (obj instanceof PdfArray) {
			cs = parseArrayColorSpace((PdfArray) obj, resources);
		} else if (obj instanceof PdfName) {
			PdfName colorSpaceName = (PdfName) obj;
			cs = getNamedColorSpace(colorSpaceName);
			// Built-in names are checked first, so a resource entry with a name such as DeviceRGB
			// never replaces them. The result stays null when the name is unknown and either there
			// are no resources or they hold no entry for it.
			if (cs == null && resources != null) {
				PdfObject resolved = resources.findColorSpace(colorSpaceName.getName());
				if (resolved != null) {
					cs = getColorSpace(resolved, resources);
				}
			}	    	
		} else {
			throw new PDFException("Invalid color space: " + obj.toString());
		}

		return cs;
	}

	/**
	 * Returns null for any name that is not one of these device names, their abbreviations or
	 * Pattern, which tells the caller to search the resources. A bare Pattern name gets no base
	 * space.
	 */
	private ColorConverter getNamedColorSpace(PdfName nameObj) {
		ColorConverter cs = null;

		String name = nameObj.getName();
		if (StringUtil.isEqual(name, "DeviceRGB") || StringUtil.isEqual(name, "RGB")) {
			cs = PdfNull.getInstance();
		} else if (StringUtil.isEqual(name, "DeviceGray") || StringUtil.isEqual(name, "G")) {
			cs = Colors.getInstance();
		} else if (StringUtil.isEqual(name, "DeviceCMYK") || StringUtil.isEqual(name, "CMYK")) {
			cs = CmykColorSpace.getInstance();
		} else if (StringUtil.isEqual(name, "Pattern")) {
			cs = new PatternColorSpace(null);
		}

		return cs;
	}

	private ColorConverter parseArrayColorSpace(PdfArray array, PageResources resources) throws PDFException {
		// Figure out the color space
		PdfName csName = (PdfName) array.getResolved(0);
		String name = csName.getName();
		// The array is read as [family params...], and the first element is cast to a name, so the
		// family must come first.
		if (StringUtil.isEqual(name, "CalGray")) {
			PdfDictionary dict = (PdfDictionary) array.getResolved(1);

			PdfArray wp = (PdfArray) dict.getResolved("whitepoint");
			PdfArray bp = (PdfArray) dict.getResolved("blackpoint");
			PdfObject gamma = dict.getResolved("gamma");

			return new CalGrayColorSpace(wp, bp, gamma);
		} else if (StringUtil.isEqual(name, "CalRGB")) {
			PdfDictionary dict = (PdfDictionary) array.getResolved(1);

			PdfArray wp = (PdfArray) dict.getResolved("whitepoint");
			PdfArray bp = (PdfArray) dict.getResolved("blackpoint");
			PdfArray gamma = (PdfArray) dict.getResolved("gamma");
			PdfArray matrix = (PdfArray) dict.getResolved("Matrix");

			return new CalRGBColorSpace(wp, bp, gamma, matrix);
		} else if (StringUtil.isEqual(name, "Lab")) {
			PdfDictionary dict = (PdfDictionary) array.getResolved(1);

			PdfArray wpArr = (PdfArray) dict.getResolved("whitepoint");
			// In a Lab space only the white point is required. Black point and range stay null
			// when absent.
			if (wpArr == null){
				throw new PDFException("Missing white point in Lab color space.");
			}
			float[] whitePoint = StringUtil.toFloatArray(wpArr);

			float[] blackPoint = null;
			PdfArray bpArr = (PdfArray) dict.getResolved("blackpoint");
			if (bpArr != null) {
				blackPoint = StringUtil.toFloatArray(bpArr);
			}

			float[] a = null;
			float[] b = null;
			PdfArray rangeArr = (PdfArray) dict.getResolved("range");
			if (rangeArr != null) {
				// Range holds four numbers [amin amax bmin bmax]; for example [-100 100 -100 100]
				// gives a = {-100, 100} and b = {-100, 100}.
				a = new float[] { StringUtil.toFloat(rangeArr.getResolved(0)),
						StringUtil.toFloat(rangeArr.getResolved(1)) };

				b = new float[] { StringUtil.toFloat(rangeArr.getResolved(2)),
						StringUtil.toFloat(rangeArr.getResolved(3)) };
			}

			return new LabColor(whitePoint, blackPoint, a, b);
		} else if (StringUtil.isEqual(name, "CalCMYK")) {
			// CalCMYK is handled exactly like DeviceCMYK.
			return CmykColorSpace.getInstance();
		} else if (StringUtil.isEqual(name, "Pattern")) {
			ColorConverter base = null;
			// [/Pattern] alone has no base. [/Pattern base] resolves the underlying space
			// recursively.
			if (array.size() > 1) {
				base = getColorSpace (array.getResolved(1), resources);
			}

			return new PatternColorSpace(base);
		} else if (StringUtil.isEqual(name, "Separation")) {
			// Layout is [/Separation name alternate tintTransform]. The alternate space is
			// resolved recursively, and the tint transform is loaded through
			// resourceManager.loadFont with 0 as its second argument.
			String colorantName = ((PdfName) array.getResolved(1)).getName();

			ColorConverter alternateSpace = getColorSpace(array.getResolved(2), resources);
			PDFFunction tintTransform = resourceManager.loadFont(array.getResolved(3), 0);

			return new SeparationColorSpace(colorantName, alternateSpace, tintTransform);
		} else if (StringUtil.isEqual(name, "DeviceN")){
			// The colorant name array is passed on unchanged.
			PdfArray colorants = (PdfArray) array.getResolved(1);
			ColorConverter alternateSpace = getColorSpace(array.getResolved(2), resources);
			PDFFunction tintTransform = resourceManager.loadFont(array.getResolved(3), 0);

			return new DeviceNColorSpace(colorants, alternateSpace, tintTransform);
		} else if (StringUtil.isEqual(name, "Indexed") || StringUtil.isEqual(name, "I")) {
			return createIndexedColorSpace(array, resources);
		} else if (StringUtil.isEqual(name, "ICCBased")) {
			return createIccColorSpace(array, resources); 
		} else if (StringUtil.isEqual(name, "DeviceRGB") || StringUtil.isEqual(name, "RGB")) {
			return PdfNull.getInstance();
		} else if (StringUtil.isEqual(name, "DeviceGray") || StringUtil.isEqual(name, "G")) {
			return Colors.getInstance();
		} else if (StringUtil.isEqual(name, "DeviceCMYK") || StringUtil.isEqual(name, "CMYK")) {
			return CmykColorSpace.getInstance();
		} else {
			throw new PDFException("Unsupported color space: " + name);
		}
	}

	private ColorConverter createIccColorSpace(PdfArray array, PageResources resources) throws PDFException {
		PdfObject profObj = array.getResolved(1);
		// The profile must be a stream in the second slot. A cache hit returns before N is read or
		// the profile is parsed.
		if (!(profObj instanceof PdfStream)) {
			throw new PDFException("Missing or invalid ICC color space: " + profObj);
		}
		PdfStream profStrem = (PdfStream) profObj;

		IccBasedColorSpace iccBasedCS = colorSpaceCache.get(profStrem);
		if (iccBasedCS != null) {
			return iccBasedCS;
		}

		// N is read before the try block so that the fallback can still choose a device space when
		// the profile fails.
		int n = StringUtil.toInt(profStrem.getResolved("n"));
		try {

			ICC_Profile icc = ICC_Profile.getInstance(profStrem.getData());
			iccBasedCS = new IccBasedColorSpace(icc);

			// Convert a mid-range color once; a failure falls back to the alternate space below
			ICC_ColorSpace s = iccBasedCS.getIccColorSpace();
			// Each component is set to the middle of its range; for example min 0 and max 1 give
			// 0.5. The toRGB result is discarded, and only whether it throws matters.
			float[] range = new float[icc.getNumComponents()];
			for (int i = 0; i < range.length; i++) {
				range[i] = s.getMinValue(i) + (s.getMaxValue(i) - s.getMinValue(i)) / 2;
			}
			s.toRGB(range);

			// Caching happens only after the test conversion succeeds.
			colorSpaceCache.put(profStrem, iccBasedCS);

			return iccBasedCS;
		} catch (Throwable t) {
			PdfObject alternate = profStrem.getResolved("Alternate");
			if (alternate != null) {
				return getColorSpace(alternate, resources);
			} else {
				if (n == 1) {
					return Colors.getInstance();
				} else if (n == 3) {
					return PdfNull.getInstance();
				} else if (n == 4) {
					return CmykColorSpace.getInstance();
				} else {
					throw new PDFException("Invalid ICC based color space.");
				}
			}
		}
	}

	private LookupColorSpace createIndexedColorSpace(PdfArray array, PageResources resources) throws PDFException {
		// Layout is [/Indexed base hival lookup]. The base is resolved recursively and sets how
		// many bytes make up each table entry.
		ColorConverter baseColorSpace = getColorSpace(array.getResolved(1), resources);
		int hival = StringUtil.toInt(array.getResolved(2));
		// A negative hival is rejected, and anything above 255 is clamped; for example 300 becomes
		// 255, which gives 256 palette entries.
		if (hival < 0) {
			throw new PDFException ("Invalid hival in indexed color space: " + hival);
		}
		// Indices are 8-bit, so at most 256 entries can be addressed
		hival = Math.min(hival, 255);

		PdfObject lookupObj = array.getResolved(3);
		byte[] lookupData;
		if (lookupObj instanceof PdfStream) {
			lookupData = ((PdfStream) lookupObj).getDecodedData();
		} else if(lookupObj instanceof PdfString) {
			lookupData = ((PdfString) lookupObj).getBytes();
		} else {
			throw new PDFException ("Invalid lookup table in indexed color space.");
		}

		// Only whole entries present in the table are converted. With hival 255, an RGB base and
		// 600 lookup bytes, 600 / 3 = 200 entries are filled and entries 200 to 255 stay zero
		// bytes in the mapping.
		int size = Math.min(hival + 1, lookupData.length / baseColorSpace.getNumComponents());
		byte[] mapping = new byte[3 * (hival + 1)];

		float[] comps = new float[baseColorSpace.getNumComponents()];
		for (int i = 0; i < size; i++) {
			// Get the color values
			for (int c = 0; c < baseColorSpace.getNumComponents(); c++) {
				// Each byte is normalised to 0..1, so 0xFF gives 1.0 and 0x80 gives about 0.502.
				comps[c] = (lookupData[i * baseColorSpace.getNumComponents() + c] & 0xFF) / 255f;
			}

			// Scale if needed
			if (baseColorSpace instanceof LabColor) {
				float[] range = ((LabColor) baseColorSpace).getRange();
				comps[0] = range[0] + comps[0] * (range[1] - range[0]);
				comps[1] = range[2] + comps[1] * (range[3] - range[2]);
				comps[2] = range[4] + comps[2] * (range[5] - range[4]);
			}

			int rgb = baseColorSpace.toRgb(comps);

			// toRgb packs the color as 0xRRGGBB, and its three bytes are stored in order in the
			// palette.
			mapping[i * 3] = (byte) ((rgb & 0xFF0000) >> 16);
			mapping[i * 3 + 1] = (byte) ((rgb & 0xFF00) >> 8);
			mapping[i * 3 + 2] = (byte) (rgb & 0xFF);
		}

		// Builds an 8-bit palette with hival + 1 entries and no alpha. The LookupColorSpace also
		// keeps the base space and the raw lookup bytes.
		IndexColorModel cm = new IndexColorModel(8, hival + 1, mapping, 0, false);
		return new LookupColorSpace(cm, baseColorSpace, lookupData);
	}
}
