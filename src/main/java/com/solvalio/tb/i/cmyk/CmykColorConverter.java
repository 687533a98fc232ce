/*
 * Rewrites a list of PDF content operators so their colors are given for a CMYK output ICC
 * profile, converting component values through CIE XYZ into that profile. It extends
 * ContentStreamProcessor: convertAll runs processOperators over inputObjects, beforeOperator
 * copies every operator except the five color operator types into outputObjects, and processOther
 * appends those color operators or CMYK replacements for them. Images drawn through processPaint
 * are re-encoded or given a converted lookup table, and the new stream replaces the object behind
 * the image's reference. Form XObjects and pattern painters are converted by nested converters
 * whose output replaces their content. The convertedForms, convertedImages and visitedGroups
 * collections are passed to those nested converters, so a form, image or painter already recorded
 * in them is skipped.
 */
package com.solvalio.tb.i.cmyk;

import com.solvalio.db.compliance.ComplianceOptions;
import com.solvalio.image.encode.ImageEncoder;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.blend.TransferState;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.content.operator.ColorOperator2;
import com.solvalio.pdf.content.operator.ColorSpaceOperator;
import com.solvalio.pdf.content.operator.ColorSpaceOperator2;
import com.solvalio.pdf.content.operator.ColorOperator3;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.PatternColorOperator;
import com.solvalio.pdf.content.operator.TransferFunctionOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.content.render.PaintSpec;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.image.PixelSource;
import com.solvalio.pdf.jpeg.JpegException;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.filter.BitBuffer;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.ColorSpaceBase;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.ComponentColorSpace;
import com.solvalio.rb.colorspace.DeviceNColorSpace;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.rb.colorspace.SeparationColorSpace;
import com.solvalio.rb.document.FormXObject;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

public class CmykColorConverter extends ContentStreamProcessor {
	/**
	 * Result list that the overrides append to; convertAll replaces it with a fresh list, so
	 * repeated calls do not accumulate operators.
	 */
	private List<ContentOperator> outputObjects = new ArrayList<>();

	/**
	 * Target CMYK space; every converted color ends in its fromCIEXYZ.
	 */
	private ICC_ColorSpace outputProfile;
	private PageResources resources;
	/**
	 * Loaded from the resources under DefaultCMYK, DefaultRGB and DefaultGray; a null value skips
	 * the branches that test for it.
	 */
	private ColorConverter defaultCmykSpace;
	private ColorConverter defaultRgbSpace;
	private ColorConverter defaultGraySpace;
	private List<ContentOperator> inputObjects;
	/**
	 * Keyed by form dictionary reference and shared with nested converters, so a form is converted
	 * at most once per map.
	 */
	private Map<PdfReference, FormXObject> convertedForms;
	/**
	 * Painters already entered by convertGroup, shared across nested converters to stop recursion
	 * through patterns.
	 */
	private Set<com.solvalio.rb.shading.Painter> visitedGroups;
	private PageResourceManager colorSpaceFactory;
	/**
	 * Keyed by image stream reference and shared with nested converters.
	 */
	private Map<PdfReference, ImageBase> convertedImages;
	/**
	 * Only getOutputMode is read here; its value picks Flate or DCT encoding for rewritten images.
	 */
	private ComplianceOptions encodeOptions;

	/**
	 * 
	 * @param inputObjects
	 *            content operators to be converted
	 * @throws PDFException
	 */
	public CmykColorConverter(ICC_ColorSpace outputProfile, List<ContentOperator> inputObjects, PageResources resources,
			PageResourceManager colorSpaceFactory, Map<PdfReference, FormXObject> convertedForms,
			Map<PdfReference, ImageBase> convertedImages, ComplianceOptions encodeOptions,
			Set<com.solvalio.rb.shading.Painter> visitedGroups) throws PDFException {
		// The fresh GraphicsState is what the graphicsState field reads fill and stroke paint from
		// below.
		super(new GraphicsState());
		this.outputProfile = outputProfile;
		// Any profile that is not CMYK throws IllegalArgumentException before the other fields are
		// set.
		if (this.outputProfile.getProfile().getColorSpaceType() != ColorSpace.TYPE_CMYK) {
			throw new IllegalArgumentException("the outputintentCS must be of type CMYK");
		}
		this.convertedForms = convertedForms;
		this.visitedGroups = visitedGroups;
		this.convertedImages = convertedImages;
		this.inputObjects = inputObjects;
		this.resources = resources;
		this.colorSpaceFactory = colorSpaceFactory;
		// Defaults come from this converter's own resources, so a nested converter for a form or
		// painter uses that object's resources.
		defaultCmykSpace = colorSpaceFactory.loadAppearance(new PdfName("DefaultCMYK"), this.resources);
		defaultRgbSpace = colorSpaceFactory.loadAppearance(new PdfName("DefaultRGB"), this.resources);
		defaultGraySpace = colorSpaceFactory.loadAppearance(new PdfName("DefaultGray"), this.resources);
		this.encodeOptions = encodeOptions;
	}

	@Override
	protected void beforeOperator(ContentOperator op) {
		// These five types are not copied here; processOther is where they or their replacements
		// are added to outputObjects.
		if (op instanceof ColorSpaceOperator || op instanceof ColorOperator2 || op instanceof ColorOperator3
				|| op instanceof PatternColorOperator || op instanceof ColorSpaceOperator2) {
			return;
		}
		outputObjects.add(op);
	}

	/**
	 * True for any space other than the CmykColorSpace and Colors singletons (compared by
	 * identity), a LookupColorSpace or an IccBasedColorSpace; color-space operators naming such a
	 * space are replaced with DeviceCMYK.
	 */
	private boolean isUnmanagedSpace(ColorConverter colorSpace) {
		return colorSpace != com.solvalio.rb.colorspace.CmykColorSpace.getInstance() &&
				colorSpace != Colors.getInstance() &&
				!(colorSpace instanceof com.solvalio.rb.colorspace.LookupColorSpace) &&
				!(colorSpace instanceof com.solvalio.rb.colorspace.IccBasedColorSpace);
	}

	@Override
	protected void processOther(ContentOperator op) throws PDFException {
		float[] values;
		if (op instanceof ColorSpaceOperator) {
			ColorSpaceOperator colorSpaceOp = (ColorSpaceOperator) op;

			if (isUnmanagedSpace(colorSpaceOp.getMetrics())) {
				// The replacement keeps the visibility flag of the original operator and names
				// DeviceCMYK.
				colorSpaceOp = new ColorSpaceOperator(com.solvalio.rb.colorspace.CmykColorSpace.getInstance(),
						new PdfName("DeviceCMYK"), colorSpaceOp.isVisible());
			}

			outputObjects.add(colorSpaceOp);
		} else if (op instanceof ColorOperator3) {
			ColorOperator3 colorValueOp = (ColorOperator3) op;

			// A PdfNull space is swapped for a DeviceCMYK color-space operator; any other space
			// keeps the original operator.
			if (colorValueOp.getMetrics() == PdfNull.getInstance()) {
				outputObjects.add(
						new ColorSpaceOperator(com.solvalio.rb.colorspace.CmykColorSpace.getInstance(), new PdfName("DeviceCMYK"),
								colorValueOp.isVisible()));
			} else {
				outputObjects.add(op);
			}

			values = colorValueOp.getValues();
			// The paint chosen here supplies the space the values are read in: fill paint when
			// isVisible is true, stroke paint otherwise.
			PaintSpec paint = colorValueOp.isVisible() ? graphicsState.fillPaint : graphicsState.strokePaint;
			ColorConverter space = null;

			// Order matters: DefaultCMYK and DefaultGray replace the device singletons only when
			// present; PdfNull uses DefaultRGB when present and itself otherwise; ColorSpaceBase
			// and ComponentColorSpace use the paint's own space.
			if (paint.color == com.solvalio.rb.colorspace.CmykColorSpace.getInstance() && defaultCmykSpace != null) {
				space = defaultCmykSpace;
			} else if (paint.color == Colors.getInstance() && defaultGraySpace != null) {
				space = defaultGraySpace;
			} else if (paint.color == PdfNull.getInstance()) {
				space = paint.color;

				if (defaultRgbSpace != null) {
					space = defaultRgbSpace;
				}
			} else if (paint.color instanceof ColorSpaceBase || paint.color instanceof ComponentColorSpace) {
				space = paint.color;
			}

			// When no branch matched, for example a lookup space, no converted color operator
			// follows the operator added above.
			if (space != null) {
				outputObjects.add(new ColorOperator2(outputProfile.fromCIEXYZ(space.toCieXyz(values)),
						colorValueOp.isVisible(), false));
			}
		} else if (op instanceof ColorOperator2) {
			ColorOperator2 colorOp = (ColorOperator2) op;
			PaintSpec paint = colorOp.isStroke() ? graphicsState.fillPaint : graphicsState.strokePaint;

			// Each converting branch maps the colors through toCieXyz and the output profile's
			// fromCIEXYZ into a new ColorOperator2 with the same stroke flag; lookup spaces and
			// unmatched types keep the operator unchanged.
			if (paint.color == com.solvalio.rb.colorspace.CmykColorSpace.getInstance() && defaultCmykSpace != null) {
				float[] cie = defaultCmykSpace.toCieXyz(colorOp.getColors());
				float[] conv = outputProfile.fromCIEXYZ(cie);
				colorOp = new ColorOperator2(conv, colorOp.isStroke(), false);
			} else if (paint.color == Colors.getInstance() && defaultGraySpace != null) {
				float[] cie = defaultGraySpace.toCieXyz(colorOp.getColors());
				float[] conv = outputProfile.fromCIEXYZ(cie);
				colorOp = new ColorOperator2(conv, colorOp.isStroke(), false);
			} else if (paint.color == PdfNull.getInstance()) {
				ColorConverter space = paint.color;

				if (defaultRgbSpace != null) {
					space = defaultRgbSpace;
				}

				float[] cie = space.toCieXyz(colorOp.getColors());
				float[] conv = outputProfile.fromCIEXYZ(cie);
				colorOp = new ColorOperator2(conv, colorOp.isStroke(), false);
			} else if (paint.color instanceof ColorSpaceBase) {
				float[] cie = paint.color.toCieXyz(colorOp.getColors());
				float[] conv = outputProfile.fromCIEXYZ(cie);
				colorOp = new ColorOperator2(conv, colorOp.isStroke(), false);
			} else if (paint.color instanceof com.solvalio.rb.colorspace.LookupColorSpace) {
				// no change
			} else if (paint.color instanceof SeparationColorSpace) {
				float[] cie = paint.color.toCieXyz(colorOp.getColors());
				float[] conv = outputProfile.fromCIEXYZ(cie);
				colorOp = new ColorOperator2(conv, colorOp.isStroke(), false);
			} else if (paint.color instanceof DeviceNColorSpace) {
				float[] cie = paint.color.toCieXyz(colorOp.getColors());
				float[] conv = outputProfile.fromCIEXYZ(cie);
				colorOp = new ColorOperator2(conv, colorOp.isStroke(), false);
			}

			outputObjects.add(colorOp);
		} else if (op instanceof ColorSpaceOperator2) {
			ColorSpaceOperator2 colorOp2 = (ColorSpaceOperator2) op;
			PaintSpec paint = colorOp2.isStroke() ? graphicsState.fillPaint : graphicsState.strokePaint;

			// CmykColorSpace and Colors instances keep their components; every other space is
			// converted while the operator keeps its color space and name.
			if (paint.color instanceof com.solvalio.rb.colorspace.CmykColorSpace || paint.color instanceof Colors) {
				// no change
			} else {
				float[] cie = paint.color.toCieXyz(colorOp2.getComponents());
				float[] conv = outputProfile.fromCIEXYZ(cie);
				colorOp2 = new ColorSpaceOperator2(colorOp2.getColorSpace(), conv, colorOp2.isStroke(), colorOp2.getName());
			}

			outputObjects.add(colorOp2);
		} else if (op instanceof PatternColorOperator) {
			ShapePainter painter = ((PatternColorOperator) op).getPattern();

			// Only Painter patterns have their child content converted; the pattern operator
			// itself is emitted unchanged.
			if (painter instanceof com.solvalio.rb.shading.Painter) {
				convertGroup((com.solvalio.rb.shading.Painter) painter);
			}

			outputObjects.add(op);
		}
	}

	@Override
	protected void processPaint(ConditionalOperator conditional) throws PDFException {
		// Only XObjectOperator2 operators, whose XObject is an image, are handled here.
		if (conditional instanceof XObjectOperator2) {
			ImageBase image = ((XObjectOperator2) conditional).getXObject();
			PdfReference ref = image.getStream();

			// Images without a stream reference or already in the map are skipped; recording
			// before conversion keeps a second draw of the same image from converting it again.
			if (ref != null && convertedImages.get(ref) == null) {
				convertedImages.put(ref, image);

				ColorConverter colorSpace = image.getColorSpace();

				// CMYK and Colors images keep their colors; only their LZW, JPX or JBIG2 data is
				// re-encoded.
				if (colorSpace instanceof com.solvalio.rb.colorspace.CmykColorSpace || colorSpace instanceof Colors) {
					// Do nothing, just fix the filters
					String filterName = image.getFilterName();

					// An image with no filter name is left as it is.
					if (filterName == null) {
						return;
					}

					boolean hasLzw = hasLzwFilter(((XObjectOperator2) conditional).getXObject().getDictionary());

					if (filterName.equals("JPXDecode") || filterName.equals("JBIG2Decode") || hasLzw) {
						// LZW, JPX and JBIG2 image data is encoded again
						try {
							PdfStream stream = new PdfStream();
							stream.put("Type", new PdfName("XObject"));
							stream.put("Subtype", new PdfName("Image"));
							stream.put("ColorSpace", new PdfName(colorSpace.getName()));
							stream.put("Width", new PdfNumber2(image.getWidth()));
							stream.put("Height", new PdfNumber2(image.getHeight()));
							// The encoder output is described as 8 bits per component whatever the
							// source depth was.
							stream.put("BitsPerComponent", new PdfNumber2(8));

							// Output mode 4 selects Flate encoding instead of DCT
							if (encodeOptions.getOutputMode() == 4 || filterName.equals("JBIG2Decode")) {
								stream.setEncodedData(ImageEncoder.encodeFlate(image, colorSpace.getColorSpace()),
										"FlateDecode");
							} else {
								stream.setEncodedData(ImageEncoder.encodeJpeg(image, colorSpace.getColorSpace()), "DCTDecode");
							}

							// Replacing the object behind the reference makes every use of that
							// reference see the new stream.
							ref.objectChanged(stream);
						} catch (IOException | JpegException e) {
							throw new PDFException("Failed to convert image's color space", e);
						}
					}
				} else if (colorSpace instanceof com.solvalio.rb.colorspace.LookupColorSpace) {
					// The palette is converted in place of the image data, so the pixel indices
					// stay valid and only the color space entry changes.
					com.solvalio.rb.colorspace.LookupColorSpace lookup = (com.solvalio.rb.colorspace.LookupColorSpace) colorSpace;

					PdfArray csArray = new PdfArray();
					csArray.add(new PdfName("Indexed"));
					csArray.add(new PdfName("DeviceCMYK"));
					ColorConverter baseSpace = lookup.getBaseSpace();
					int numComponents = baseSpace.getNumComponents();
					byte[] lookupBytes = lookup.getLookupTable();

					// Integer division drops trailing bytes: 769 bytes with 3 base components give
					// 256 entries, highest index 255 and 1024 CMYK bytes.
					int paletteSize = (lookupBytes.length / numComponents);
					csArray.add(new PdfNumber2(paletteSize - 1));

					byte[] cmykBytes = new byte[paletteSize * 4];
					float[] inputComponents = new float[numComponents];
					for (int entry = 0; entry < paletteSize; entry++) {
						// Normalize the palette entry's base components
						for (int component = 0; component < numComponents; ++component) {
							// Each palette byte is read unsigned and scaled to 0..1, e.g. 0xFF
							// becomes 1.0 and 0x80 about 0.502.
							inputComponents[component] = (lookupBytes[entry * numComponents + component] & 0xFF) / 255f;
						}

						float[] cmyk = outputProfile.fromCIEXYZ(baseSpace.toCieXyz(inputComponents));
						for (int channel = 0; channel < 4; ++channel) {
							// Each CMYK value is scaled back to 0..255, e.g. 0.5 gives
							// Math.round(127.5) = 128; the byte cast wraps values above 127, which
							// read back unsigned.
							cmykBytes[entry * 4 + channel] = (byte) Math.round(cmyk[channel] * 255f);
						}
					}

					PdfStream stream = new PdfStream();
					stream.setData(cmykBytes);
					csArray.add(stream);

					((XObjectOperator2) conditional).getXObject().getDictionary().setEntry("ColorSpace", csArray);
					PdfStream dictionary = ((XObjectOperator2) conditional).getXObject().getDictionary();
					boolean hasLzw = hasLzwFilter(dictionary);

					// LZW data is rewritten as is; JPX and JBIG2 data is decoded and encoded again with Flate
					String filterName = image.getFilterName();

					if (filterName == null) {
						return;
					}

					// JPX and JBIG2 data without LZW is decoded row by row and written again with
					// Flate at the image's declared bit depth.
					if (!filterName.contains("LZW") && !hasLzw) {
						if (filterName.equals("JPXDecode") || filterName.equals("JBIG2Decode")) {
							try {
								PixelSource pixels = image.getDecoder();
								ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
								DeflaterOutputStream deflater = new DeflaterOutputStream(byteStream);
								PdfStream imageDictionary = image.getDictionary();

								// One row of samples; rowBytes rounds the row's bits up to whole
								// bytes, e.g. width 10, one component at 4 bits gives (40 + 7) / 8
								// = 5 bytes.
								int[] samples = new int[pixels.getWidth() * pixels.getNumComponents()];
								byte[] rowBytes = new byte[(pixels.getWidth() * image.getBitsPerComponent()
										* pixels.getNumComponents() + 7) / 8];

								BitBuffer bits = new BitBuffer(rowBytes);

								for (int row = 0; row < pixels.getHeight(); ++row) {
									pixels.readRow(samples, 0);

									// When the decoder gives more bits than the image declares,
									// samples are shifted down, e.g. 8 to 4 bits turns 200 into
									// 12.
									if (pixels.getBitsPerComponent() != image.getBitsPerComponent()) {
										for (int index = 0; index < pixels.getWidth() * pixels.getNumComponents(); ++index) {
											samples[index] = samples[index] >> (pixels.getBitsPerComponent() - image.getBitsPerComponent());
										}
									}

									if (image.getBitsPerComponent() == 8) {
										// Optimization
										for (int index = 0; index < pixels.getWidth() * pixels.getNumComponents(); ++index) {
											rowBytes[index] = (byte) samples[index];
										}
									} else {
										// Packing restarts at bit 0 for every row, so each row
										// starts on a byte boundary.
										int bitOffset = 0;
										for (int sample = 0; sample < pixels.getWidth() * pixels.getNumComponents(); ++sample) {
											bits.writeBits(bitOffset, image.getBitsPerComponent(), samples[sample]);
											bitOffset += image.getBitsPerComponent();
										}
									}

									deflater.write(rowBytes);
								}

								// finish flushes the deflater; without it toByteArray would return
								// truncated compressed data.
								deflater.finish();

								imageDictionary.setEncodedData(byteStream.toByteArray(), "FlateDecode");
								imageDictionary.put("Type", new PdfName("XObject"));
								imageDictionary.put("Subtype", new PdfName("Image"));
								imageDictionary.put("Width", new PdfNumber2(pixels.getWidth()));
								imageDictionary.put("Height", new PdfNumber2(pixels.getHeight()));
								imageDictionary.put("BitsPerComponent", new PdfNumber2(image.getBitsPerComponent()));
							} catch (IOException e) {
								throw new PDFException("Failed to convert image's color space", e);
							}
						}
					} else {
						// With an LZW filter present, the stream's raw data is set back as its
						// data.
						dictionary.setData(dictionary.getRawData());
					}
				} else {
					// This is an image that is not CMYK or Lookup, convert it
					try {
						// For PdfNull images, fill transfer functions are applied first by writing
						// a Flate stream under the same reference, evicting the factory's entry
						// for that reference and reloading, so the conversion below reads the
						// transformed pixels.
						if (image.getColorSpace() == PdfNull.getInstance()) {
							TransferFunctionOperator transfer = graphicsState.fillBlend;

							if (transfer != null && transfer.hasTransferFunctions()) {
								PdfStream stream = ImageEncoder.toFlateRgbStream(image,
										new TransferState(transfer.getTransferFunctions()));

								ref.objectChanged(stream);
								stream.setReference(ref);
								colorSpaceFactory.evictImage(ref);

								// Reload the image from the new stream
								image = colorSpaceFactory.loadImage(stream, resources);
							}
						}

						// Every remaining image becomes an 8-bit DeviceCMYK stream encoded through
						// the output profile.
						PdfStream stream = new PdfStream();
						stream.put("Type", new PdfName("XObject"));
						stream.put("Subtype", new PdfName("Image"));
						stream.put("ColorSpace", new PdfName("DeviceCMYK"));
						stream.put("Width", new PdfNumber2(image.getWidth()));
						stream.put("Height", new PdfNumber2(image.getHeight()));
						stream.put("BitsPerComponent", new PdfNumber2(8));

						if (encodeOptions.getOutputMode() == 4) {
							stream.setEncodedData(ImageEncoder.encodeFlate(image, outputProfile), "FlateDecode");
						} else {
							stream.setEncodedData(ImageEncoder.encodeJpeg(image, outputProfile), "DCTDecode");
						}

						ref.objectChanged(stream);
					} catch (IOException | JpegException e) {
						throw new PDFException("Failed to convert image's color space", e);
					}
				}
			}
		}
	}

	/**
	 * Reads the stream's "filter" entry; a name or an array of names containing "LZW" gives true,
	 * an absent entry gives false, and any other type throws PDFException.
	 */
	private boolean hasLzwFilter(PdfStream stream) throws PDFException {
		PdfObject filter = stream.getEntry("filter");
		if (filter != null) {
			if (filter instanceof PdfArray) {
				PdfArray filters = (PdfArray) filter;
				for (int i = 0; i < filters.size(); ++i) {
					if (((PdfName) filters.get(i)).getName().contains("LZW")) {
						return true;
					}
				}
			} else if (filter instanceof PdfName) {
				if (((PdfName) filter).getName().contains("LZW")) {
					return true;
				}
			} else {
				throw new PDFException("Invalid stream filter.");
			}
		}

		return false;
	}

	@Override
	protected void processShading(XObjectOperator op) throws PDFException {
		// The form is recorded before its nested conversion, so a form reached again from its own
		// content is not converted a second time.
		FormXObject form = op.getXObject();
		PdfReference ref = form.getDictionary().getReference();

		if (!convertedForms.containsKey(ref)) {
			convertedForms.put(ref, form);

			List operators = form.getOperators();
			List converted = new CmykColorConverter(outputProfile, operators, form.getResources(), colorSpaceFactory,
					convertedForms, convertedImages, encodeOptions, visitedGroups).convertAll();
			// The converted operators replace the form's list in place, and commit runs only after
			// that list is complete.
			operators.clear();
			operators.addAll(converted);

			form.commit();
		}
	}

	/**
	 * Converts a pattern painter's child operators with a nested converter and writes the result
	 * back into the painter's stream.
	 */
	protected void convertGroup(com.solvalio.rb.shading.Painter painter) throws PDFException {
		// Prevent infinite recursion
		if (visitedGroups.contains(painter)) {
			return;
		}
		// The painter is marked before the empty check, so empty painters are recorded too.
		visitedGroups.add(painter);

		if (painter.getChildren().isEmpty()) {
			return;
		}

		List groupOperators = painter.getChildren();
		List converted = new CmykColorConverter(outputProfile, groupOperators, painter.getResources(), colorSpaceFactory,
				convertedForms, convertedImages, encodeOptions, visitedGroups).convertAll();

		// Converted operators are serialized in order and passed to the painter's stream through
		// setCompressedData.
		ContentStreamWriter writer = new ContentStreamWriter();
		for (ContentOperator op : (List<ContentOperator>) converted) {
			op.writeTo(writer);
		}

		painter.getStream().setCompressedData(writer.getRawBytes());

	}

	/**
	 * processOperators walks inputObjects while the overrides above fill the fresh outputObjects
	 * list, which is returned.
	 */
	public List<ContentOperator> convertAll() throws PDFException {
		outputObjects = new ArrayList<>();
		processOperators(inputObjects);
		return outputObjects;
	}
}
