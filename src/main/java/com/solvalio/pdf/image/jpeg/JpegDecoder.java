package com.solvalio.pdf.image.jpeg;

import com.solvalio.pdf.jpeg.DecodeContext;
import com.solvalio.pdf.jpeg.JpegException;

import java.io.IOException;

/**
 * Creates decompression contexts and reads the JPEG header: the frame size, the components and
 * their sampling, and the JFIF and Adobe markers from which the colour space of the data is
 * guessed.
 */
public final class JpegDecoder {

	private JpegDecoder() {
	}

	/**
	 * Creates a decompression context.
	 *
	 * @param version the decoder version the caller was written for
	 */
	public static DecodeContext createContext(int version) {
		DecodeContext dc = new DecodeContext();
		dc.version = version;
		return dc;
	}

	/**
	 * Reads the markers up to the first scan and fills in the header values of the context, with
	 * the default output colour space for the data (grayscale stays grayscale, YCbCr and RGB give
	 * RGB, CMYK and YCCK give CMYK).
	 *
	 * @param requireImage when true, data without a frame header are an error
	 */
	public static void readHeader(DecodeContext dc, boolean requireImage) throws JpegException {
		byte[] data;
		try {
			data = dc.source.getData();
		} catch (IOException e) {
			throw new JpegException("Error reading JPEG data", e);
		}
		// Needs the two-byte start-of-image marker FF D8 and at least 4 bytes.
		if (data.length < 4 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != 0xD8)
			throw new JpegException("Not a JPEG file: starts with " + (data.length > 1 ? Integer.toHexString(data[0] & 0xFF) + " " + Integer.toHexString(data[1] & 0xFF) : "nothing"));

		boolean sawFrame = false;
		int[] componentIds = null;
		int pos = 2;
		// A marker with its two-byte length takes 4 bytes; a segment cut off at the very end is
		// not read.
		while (pos + 4 <= data.length) {
			// Bytes other than FF are passed one at a time, so stray data between segments does
			// not stop the scan.
			if ((data[pos] & 0xFF) != 0xFF) {
				pos++;
				continue;
			}
			int marker = data[pos + 1] & 0xFF;
			// FF FF is fill; moving one byte lets the last FF act as the marker prefix.
			if (marker == 0xFF) {
				pos++;
				continue;
			}
			// SOI, TEM and RST0 to RST7 carry no length field.
			if (marker == 0xD8 || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
				pos += 2;
				continue;
			}
			// Stops at EOI or SOS: only the header before the first scan is read.
			if (marker == 0xD9 || marker == 0xDA)
				break;
			// The big-endian length counts its own two bytes, so the next marker is at pos + 2 +
			// length.
			int length = ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
			int payload = pos + 4;
			// end is capped at the data, and each check below needs enough bytes before end, so a
			// length past the end reads nothing beyond the array.
			int end = Math.min(data.length, pos + 2 + length);
			if (marker == 0xE0 && end - payload >= 5 && data[payload] == 'J' && data[payload + 1] == 'F' && data[payload + 2] == 'I' && data[payload + 3] == 'F' && data[payload + 4] == 0) {
				dc.sawJfifMarker = true;
			} else if (marker == 0xEE && end - payload >= 12 && data[payload] == 'A' && data[payload + 1] == 'd' && data[payload + 2] == 'o' && data[payload + 3] == 'b' && data[payload + 4] == 'e') {
				dc.sawAdobeMarker = true;
				dc.adobeTransform = data[payload + 11] & 0xFF;
			} else if (isFrameMarker(marker) && end - payload >= 6) {
				dc.imageHeight = ((data[payload + 1] & 0xFF) << 8) | (data[payload + 2] & 0xFF);
				dc.imageWidth = ((data[payload + 3] & 0xFF) << 8) | (data[payload + 4] & 0xFF);
				dc.numComponents = data[payload + 5] & 0xFF;
				componentIds = new int[dc.numComponents];
				int maxV = 1;
				// Stops when the component list is cut short; ids not read stay 0.
				for (int c = 0; c < dc.numComponents && payload + 6 + c * 3 + 1 < end; c++) {
					componentIds[c] = data[payload + 6 + c * 3] & 0xFF;
					// The low nibble is the vertical sampling factor; maxV starts at 1 so it is
					// never 0.
					maxV = Math.max(maxV, data[payload + 6 + c * 3 + 1] & 0x0F);
				}
				dc.maxVerticalSampling = maxV;
				// A second frame marker before the scan overwrites these values.
				sawFrame = true;
			}
			pos += 2 + length;
		}

		// Without requireImage the context keeps its colour spaces and output size unset.
		if (!sawFrame) {
			if (requireImage)
				throw new JpegException("JPEG data has no frame header");
			return;
		}
		// A zero height, as in a frame with the height given later, is rejected here.
		if (dc.imageWidth <= 0 || dc.imageHeight <= 0)
			throw new JpegException("Invalid JPEG image size: " + dc.imageWidth + " x " + dc.imageHeight);

		dc.jpegColorSpace = guessColorSpace(dc, componentIds);
		switch (dc.jpegColorSpace) {
		case ColorSpaceCodes.GRAYSCALE:
			dc.outColorSpace = ColorSpaceCodes.GRAYSCALE;
			break;
		case ColorSpaceCodes.RGB:
		case ColorSpaceCodes.YCBCR:
			dc.outColorSpace = ColorSpaceCodes.RGB;
			break;
		case ColorSpaceCodes.CMYK:
		case ColorSpaceCodes.YCCK:
			dc.outColorSpace = ColorSpaceCodes.CMYK;
			break;
		default:
			dc.outColorSpace = ColorSpaceCodes.UNKNOWN;
		}
		dc.outputWidth = dc.imageWidth;
		dc.outputHeight = dc.imageHeight;
		// The scanline count is reset for a context used again.
		dc.outputScanline = 0;
	}

	private static boolean isFrameMarker(int marker) {
		// C4, C8 and CC lie in the range but are not frame headers.
		return marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
	}

	/**
	 * The colour space of the data from the component count, the JFIF and Adobe markers and the
	 * component ids, as a JPEG decoder decides it.
	 */
	private static int guessColorSpace(DecodeContext dc, int[] ids) {
		switch (dc.numComponents) {
		case 1:
			return ColorSpaceCodes.GRAYSCALE;
		case 3:
			// A JFIF marker settles it as YCbCr, before the Adobe marker and the ids are looked
			// at.
			if (dc.sawJfifMarker)
				return ColorSpaceCodes.YCBCR;
			if (dc.sawAdobeMarker)
				return dc.adobeTransform == 0 ? ColorSpaceCodes.RGB : ColorSpaceCodes.YCBCR;
			// Ids given as the letters R, G and B mark RGB data.
			if (ids != null && ids.length == 3 && ids[0] == 'R' && ids[1] == 'G' && ids[2] == 'B')
				return ColorSpaceCodes.RGB;
			return ColorSpaceCodes.YCBCR;
		case 4:
			// Only Adobe transform 2 means YCCK; any other four-component data are taken as CMYK.
			if (dc.sawAdobeMarker && dc.adobeTransform == 2)
				return ColorSpaceCodes.YCCK;
			return ColorSpaceCodes.CMYK;
		default:
			return ColorSpaceCodes.UNKNOWN;
		}
	}
}
