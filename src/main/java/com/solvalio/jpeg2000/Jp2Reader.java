/*
 * Reads a JPEG 2000 JP2 file. It walks the top-level boxes up to the codestream box and parses the
 * signature, file-type and header boxes into this object's fields and colourSpec. It then hands
 * codestream and tile decoding to a J2kDecoder and finishes the decoded image using the channel
 * definitions, palette, enumerated colour space and ICC profile it found. decodeCodestream must
 * run first, because its readBoxes call fills the state that decodeAllTiles and decodeTile later
 * read. Box order is enforced through parseState bits: 1 for signature, 2 for ftyp, 4 for jp2h and
 * 8 for the codestream.
 */
package com.solvalio.jpeg2000;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * An instance keeps box state from one readBoxes pass, such as colourSpec and the colour fields,
 * so it serves one file at a time.
 */
public class Jp2Reader extends AbstractImageReader implements BoxTypes {
  /**
   * All codestream, tile, area and resolution work is delegated to this decoder; this class only
   * adds the JP2 box layer around it.
   */
  private J2kDecoder boxReader;
  /** Receives the messages about malformed boxes. */
  private final MessageSink defaultLogger = new MessageSink(Logger.getLogger(Jp2Reader.class.getName()));

  // IHDR box info
  int width;
  int height;
  /**
   * Stays at 72 for both axes unless a res box with a resd or resc sub-box replaces it.
   */
  int yResolution = 72;
  int xResolution = 72;
  int numComponents;
  /**
   * Holds the IHDR bits-per-component byte plus one, so a stored 7 gives 8; remains 8 if no IHDR
   * box is read.
   */
  int bitDepth = 8;
  int compressionType;
  int unknownColourSpace;
  int intellectualProperty;

  // FTYP box info
  int majorBrand;
  int minorVersion;
  int compatibilityCount;
  int[] compatibleBrands;
  ComponentInfo[] components; // bit depth and sign of each component

  /**
   * Bit set that records which boxes have been seen: 1 after the signature, 2 after ftyp, 4 after
   * jp2h, 8 once the codestream box is reached.
   */
  int parseState;

  /**
   * Collects the ICC profile, palette, component mapping and channel definitions from the header
   * sub-boxes for use after decoding.
   */
  ColourSpecification colourSpec;
  /**
   * Enumerated colour space from the first colr box with method 1; stays 0 when none is read,
   * which the mappings below turn into -1.
   */
  int enumColourSpace;
  int colourMethod;
  int colourPrecedence;
  int colourApproximation;

  boolean ignoreBoxes;
  boolean applyPalette = true;

  public Jp2Reader(DecoderOptions dOpts) {
    boxReader = new J2kDecoder(dOpts);
    colourSpec = new ColourSpecification();
    colourSpec.colourRead = false;
    // Bit 0 of the options flags makes decodeAllTiles skip all box-driven post-processing, and bit
    // 1 turns palette expansion off; for example flags 3 sets both.
    ignoreBoxes = (dOpts.flags & 1) != 0;
    applyPalette = (dOpts.flags & 2) == 0;
  }

  @Override
  public ImageData decodeCodestream(RandomAccessInput in) throws IOException, CodecException {

    assert in != null;

    // Boxes must be parsed before the codestream is decoded, since readBoxes stops right after the
    // codestream box header and leaves the stream at the codestream data.
    readBoxes(in);
    ImageData image = boxReader.decodeCodestream(in);

    // With a cdef box, the decoded components are reordered into image.outputComponents by their
    // associations.
    if (colourSpec.channelDef != null) {
      applyChannelDefinitions(image, colourSpec.channelDef);
    }

    return image;

  }
  
  

  @Override
	public void decodeAllTiles(RandomAccessInput in, ImageData image) throws IOException, CodecException {

		assert image != null;

		boxReader.decodeAllTiles(in, image);

		// When bit 0 of the options flags was set, the image is left exactly as the codestream
		// decoder produced it.
		if (!ignoreBoxes) {
			// Validation runs before the palette step because applyPalette indexes components and
			// palette columns from the cmap box without its own bounds checks.
			validateComponentMapping(image, colourSpec);

			// map the enumerated colour space of the COLR box
			if (enumColourSpace == 16)
				image.colorSpaceType = 1;
			else if (enumColourSpace == 17)
				image.colorSpaceType = 2;
			else if (enumColourSpace == 18)
				image.colorSpaceType = 3;
			else if (enumColourSpace == 24)
				image.colorSpaceType = 4;
			else if (enumColourSpace == 12)
				image.colorSpaceType = 5;
			else
				image.colorSpaceType = -1;

			if (colourSpec.paletteDef != null) {
				/* apply the pclr box to the image; a palette without a cmap box is left as is */
				if (colourSpec.paletteDef.items != null && applyPalette) {
					applyPalette(image, colourSpec);
				}
			}

			// The ICC profile is handed to the image and then cleared, so a later call does not
			// attach it again.
			if (colourSpec.iccProfile != null) {
				image.data = colourSpec.iccProfile;
				colourSpec.iccProfile = null;
			}
		}
	}

  
  @Override
	public void readNextTileHeader(int[] tIdx, boolean[] components, RandomAccessInput in) throws IOException, CodecException {
		boxReader.readNextTileHeader(tIdx, components, in);
	}

  @Override
  public void finishTile(int tIdx, RandomAccessInput in) throws IOException, CodecException {
    boxReader.finishTile(tIdx, in);
  }
  
  @Override
  public void flush(RandomAccessInput in) throws IOException {
    boxReader.flush(in);
  }

  
  @Override
  public void setDecodeArea(ImageData image, int start_x, int end_x, int start_y, int end_y) throws CodecException {
    boxReader.setDecodeArea(image, start_x, start_y, end_x, end_y);
  }
  
  @Override
  public void decodeTile(RandomAccessInput in, ImageData image, int maxNumBytes) throws IOException, CodecException {

    assert image != null;

    // Declare warning! The boxes that follow the codestream are not read
    defaultLogger.warning("JP2 box which are after the codestream will not be read by this function.\n");

    boxReader.decodeTile(in, image, maxNumBytes);

    // Unlike decodeAllTiles, this path always validates and applies the box data; the ignore and
    // palette flags are not consulted here.
    validateComponentMapping(image, colourSpec);

    if (enumColourSpace == 16)
      image.colorSpaceType = 1;
    else if (enumColourSpace == 17)
      image.colorSpaceType = 2;
    else if (enumColourSpace == 18)
      image.colorSpaceType = 3;
    else if (enumColourSpace == 24)
      image.colorSpaceType = 4;
    else if (enumColourSpace == 12)
      image.colorSpaceType = 5;
    else
      image.colorSpaceType = -1;

    // Here a palette with no cmap box is dropped from colourSpec, so later calls see no palette at
    // all.
    if (colourSpec.paletteDef != null) {
      /* apply the pclr box to the image */
      if (colourSpec.paletteDef.items == null) {
        // pclr box without cmap box
        colourSpec.paletteDef = null;
      } else {
        applyPalette(image, colourSpec);
      }
    }

    if (colourSpec.iccProfile != null) {
      image.data = colourSpec.iccProfile;
      colourSpec.iccProfile = null;
    }

  }

  
  
  @Override
  public void setResolutionReduction(int level) throws CodecException {
    boxReader.setResolutionReduction(level);
  }
  
  /**
   * Returns the same 1 to 5 or -1 code that the decode methods store in image.colorSpaceType.
   */
  @Override
  public int getHeaderOffset() {
    if (enumColourSpace == 16)
      return 1;
    if (enumColourSpace == 17)
      return 2;
    if (enumColourSpace == 18)
      return 3;
    if (enumColourSpace == 24)
      return 4;
    if (enumColourSpace == 12)
      return 5;
    return -1;
  }
  
  @Override
  public int getBitDepth() {
    return bitDepth;
  }

  /**
   * Reads box headers from the stream until the codestream box or the end of input, dispatching
   * known top-level boxes to handlers and skipping the rest. A single content buffer is reused
   * across boxes and enlarged only as needed.
   */
  private void readBoxes(RandomAccessInput in) throws IOException, CodecException {
    BoxHeader header = new BoxHeader();
    int[] headerLength = new int[1];
    BoxHandler boxHandler = null;
    int boxLength;
    boolean ret;

    assert in != null;
    
    byte[] buf = new byte[1024];

    while (readBoxHeader(header, headerLength, in, defaultLogger)) {
      // The codestream box is only accepted after a jp2h box has set bit 4. The loop exits right
      // after its header, so its length is never checked.
      if (header.type == 1785737827) { // 'jp2c' codestream
        if ((parseState & 4) == 0) {
          defaultLogger.severe("bad placed jpeg codestream\n");
          throw new CodecException("Bad location for JPEG 2000 codestream.");
        }
        parseState |= 8;
        break;
      }
      // A zero length means the box runs to the end of the file, which is only acceptable for the
      // codestream box handled above.
      if (header.length == 0) {
        defaultLogger.severe("Cannot handle box of undefined sizes\n");
        throw new CodecException("Cannot handle box of undefined sizes.");
      }

      // The length counts the header itself, so it cannot be smaller than the 8 or 16 header
      // bytes. A length equal to the header size gives an empty content of 0 bytes.
      if (header.length < headerLength[0]) {
        defaultLogger.severe("invalid box size " + header.length + " (" + header.type + "\n");
        throw new CodecException("Invalid box size " + header.length + " (" + header.type + "\n");
      }

      // Only the signature, ftyp and jp2h boxes have top-level handlers; every other box type is
      // skipped.
      boxHandler = findTopLevelHandler(header.type);
      boxLength = header.length - headerLength[0];

      if (boxHandler != null) {

        buf = readBoxContent(in, buf, boxLength);

        if (buf == null) {
          defaultLogger.severe("Problem with reading JPEG2000 box, stream error\n");
          throw new CodecException("Problem with reading JPEG2000 box, stream error.");
        }

        // buf may be longer than this box after an earlier larger box, so the handler is given the
        // exact content length rather than buf.length.
        ret = boxHandler.handle(buf, 0, boxLength);

        if (!ret) {
          throw new CodecException("Error handling header for box type " + header.type);
        }

      } else {
        parseState |= 0x7fffffff;
        // unknown box, just skip it
        if (in.skip(boxLength) != boxLength) {
          defaultLogger.severe("Problem with skipping JPEG2000 box, stream error\n");
          // error while skipping, stop and propagate error
          throw new CodecException("Problem with skipping JPEG2000 box, stream error.");
        }
      }
    }
  }

  /**
   * Fills buf with exactly length bytes, growing it only once it is full, to at most twice its
   * size plus 1024 and never past length. For length 5000 and a 1024-byte buf, it grows to 3072
   * and then to 5000. It returns null on any short read, and the returned array can be larger than
   * length.
   */
  private static byte[] readBoxContent(RandomAccessInput in, byte[] buf, int length) throws IOException {
    // grow the buffer only as the data is actually read from the stream
    int filled = 0;
    while (filled < length) {
      if (filled == buf.length) {
        buf = Arrays.copyOf(buf, (int) Math.min(length, 2L * buf.length + 1024));
      }
      // The read size is capped at the smaller of the wanted length and the current capacity, so a
      // buffer larger than the box is never overfilled.
      int n = in.read(buf, filled, Math.min(length, buf.length) - filled);
      if (n <= 0) {
        return null;
      }
      filled += n;
    }
    return buf;
  }

  /**
   * Builds image.outputComponents from cdef entries. A colour channel with association n is placed
   * at slot n-1, and an association-0 entry of type 1 becomes the scratch component. Entries whose
   * low 16 bits are 65535 are skipped.
   */
  private void applyChannelDefinitions(ImageData image, ChannelDefinitions channelDef) {
    // reorder the components

    int componentIdx;
    ComponentData newComps[] = new ComponentData[image.components.length];
    int maxcomp = 0;

    ChannelDefinition defs[] = channelDef.components;
    /* reorder components based on the channel definition */
    for (int i = 0; i < defs.length; i++) {
      // association is a short, so 65535 reads as -1; masking with 0xFFFF turns it back into 65535
      // for the comparison.
      if ((defs[i].association & 0xFFFF) != 65535) {
        /* association 0 applies to the whole image */
        if (defs[i].association == 0) {
          if (defs[i].type == 1) {
            image.scratchComponent = image.components[defs[i].channel];
          }
        } else {
          if (defs[i].type == 0) {
            componentIdx = defs[i].association - 1;
            short comp = defs[i].channel;
            // Out-of-range channel or slot indexes are ignored here rather than rejected; for
            // example channel 2 with association 1 puts components[2] into slot 0 only when
            // numComps is above 2.
            if (comp < image.numComps && componentIdx < image.numComps) {
              newComps[componentIdx] = image.components[comp];
              maxcomp++;
            }
          }
        }

      }

    }
    // When every slot was filled, the full array is used as it is. Otherwise, only the first
    // maxcomp slots are copied over.
    if (maxcomp == newComps.length) {
      image.outputComponents = newComps;
    } else {
      image.outputComponents = new ComponentData[maxcomp];
      System.arraycopy(newComps, 0, image.outputComponents, 0, maxcomp);
    }
  }

  /**
   * Throws CodecException if cdef channels or associations, or cmap components, point past
   * image.numComps. It also checks the cmap columns: each must be within the palette column count,
   * and a direct mapping must use column 0. A column may not be palette-mapped twice, and a
   * palette-mapped entry must have its column used.
   */
  private void validateComponentMapping(ImageData image, ColourSpecification colourSpec) throws CodecException {

    if (colourSpec.channelDef != null) {
      ChannelDefinition defs[] = colourSpec.channelDef.components;
      for (int i = 0; i < defs.length; i++) {
        if (defs[i].channel >= image.numComps) {
          throw new CodecException("Invalid component index " + defs[i].channel + " (>= " + image.numComps + ").\n");
        }
        if (defs[i].association > 0 && defs[i].association - 1 >= image.numComps) {
          throw new CodecException("Invalid component index " + (defs[i].association - 1) + " (>= " + image.numComps + ").\n");
        }
      }

    }

    if (colourSpec.paletteDef == null) {
      return;
    }
    if (colourSpec.paletteDef.items != null) {
      int nr_channels = colourSpec.paletteDef.flagsB;
      PaletteEntryMap cmap[] = colourSpec.paletteDef.items;
      for (int i = 0; i < nr_channels; ++i) {
        short cmp = cmap[i].component;
        if (cmp >= image.numComps) {
          throw new CodecException("Invalid component index " + cmp + " (>= " + image.numComps + ").\n");
        }
      }

      // Records which palette columns some cmap entry uses, indexed by column number.
      boolean pcolUsage[] = new boolean[nr_channels];
      for (int i = 0; i < nr_channels; ++i) { // for each entry in cmap
        short pcol = cmap[i].paletteColumn;

        // verify that the pcol is a valid column in the entry table of the palette

        assert (cmap[i].mappingType == 0 || cmap[i].mappingType == 1);

        if (pcol >= nr_channels) {
          throw new CodecException("Invalid component/palette index for direct mapping " + pcol + ".\n");
        } else {
          // A column already used is rejected only when the current entry is a palette mapping;
          // direct mappings may share column 0.
          if (pcolUsage[pcol] && cmap[i].mappingType == 1) {
            throw new CodecException("Component " + pcol + " is mapped twice.\n");
          }
          if (cmap[i].mappingType == 0 && cmap[i].paletteColumn != 0) {
            throw new CodecException(
																"Direct use at " + i + " however pcol=" + pcol + ".\n");
          }
        }
        pcolUsage[pcol] = true;
      }
      /* verify that all components are used */
      for (int i = 0; i < nr_channels; ++i){
        // Entry i fails when no entry used column i and entry i is not a direct mapping.
        if (pcolUsage[i] != true && cmap[i].mappingType != 0) {
          throw new CodecException("Component " + i + " doesn't have a mapping.\n");
        }

      }
    }
  }

  /**
   * Replaces image.components with one new component per palette column. A direct-mapped entry
   * copies its source samples, and a palette-mapped entry turns each source sample into a palette
   * index and writes that row's value from its own column. Bit depth and sign come from the pclr
   * box.
   */
  private void applyPalette(ImageData image, ColourSpecification colourSpec) {
    int entries[];
    PaletteEntryMap cmap[];
    short nr_channels;

    byte bitDepths[] = colourSpec.paletteDef.data2;
    byte signed[] = colourSpec.paletteDef.data1;

    entries = colourSpec.paletteDef.values;
    cmap = colourSpec.paletteDef.items;

    nr_channels = colourSpec.paletteDef.flagsB;

    ComponentData oldcomps[] = image.components;

    // Placeholders are created first, so every slot is non-null even before the mapping loop
    // overwrites it.
    ComponentData comps[] = new ComponentData[nr_channels];
    for (int i = 0; i < nr_channels; i++) {
      comps[i] = new ComponentData();
    }
    /* create the new components */
    for (int i = 0; i < nr_channels; ++i) {
      short pcol = cmap[i].paletteColumn;
      short cmp = cmap[i].component;

      if (cmap[i].mappingType == 0) {
        assert pcol == 0;
        comps[i] = new ComponentData(oldcomps[cmp]);
      } else {
        assert i == pcol;
        comps[pcol] = new ComponentData(oldcomps[cmp]);
      }
      // Each new sample array is sized from the source component's width times height.
      comps[i].samples = new int[(oldcomps[cmp].width) * (oldcomps[cmp].height)];
      comps[i].bitDepth = bitDepths[i];
      comps[i].isSigned = signed[i];

    }

    // Highest valid palette row, for example 255 for a 256-entry palette.
    int max_entries = colourSpec.paletteDef.flagsA - 1;
    // if a component occurs more than once as destination the previous values will be overwritten for each pixel as we progress
    for (int i = 0; i < nr_channels; ++i) {
      short cmp = cmap[i].component;
      short pcol = cmap[i].paletteColumn;
      int src[] = oldcomps[cmp].samples;

      assert src != null;

      int size_comp = comps[pcol].width * comps[pcol].height;

      if (cmap[i].mappingType == 0) { // direct use
        assert cmp == 0;
        int dst[] = comps[i].samples;
        assert dst != null;
        for (int j = 0; j < size_comp; j++)
          dst[j] = src[j];
      } else { // palette mapping
        assert i == pcol;
        int dst[] = comps[pcol].samples;
        assert dst != null;
        for (int j = 0; j < size_comp; j++) {
          int k = src[j];
          // clamp the index to the palette entries
          if (k < 0)
            k = 0;
          else if (k > max_entries)
            k = max_entries;
          // Entries are stored row by row with one value per column. With 3 columns, index 5 and
          // column 1, the value comes from entries[16].
          dst[j] = entries[(k) * nr_channels + pcol];
        }
      }
    }
    image.components = comps;
    // numComps now equals the palette column count, not the codestream component count.
    image.numComps = nr_channels;
  }

  //************************
  // utility functions
  //************************
  private boolean readBoxHeader(BoxHeader header, int[] headerLength, RandomAccessInput in, MessageSink sink)
      throws IOException {

    // Reads an 8-byte length and type from the stream, then 8 more bytes when the length is 1.
    // headerLength receives the header size. The method returns false at end of stream, on a short
    // read, or when the extended length needs more than 32 bits.
    byte[] buf = new byte[8];

    assert in != null;
    assert header != null;
    assert headerLength != null;
    assert sink != null;

    headerLength[0] = in.read(buf, 0, 8);

    if (headerLength[0] != 8) {
      return false;
    }

    header.length = ByteUtil.getInt(buf, 0);
    header.type = ByteUtil.getInt(buf, 4);

    // Zero is passed back to the caller, which rejects it unless the box is the codestream.
    if (header.length == 0) { // box extend to the end of the file
      return true;
    }

    if (header.length == 1) { // special case for length of box

      int read = in.read(buf, 0, 8);

      if (read != 8) {
        if (read > 0) {
          headerLength[0] += read;
        }
        return false;
      }

      // An extended header is 16 bytes: the 8-byte basic header plus the 64-bit length.
      headerLength[0] = 16;

      long length = ByteUtil.getInt(buf, 0);
      if (length != 0) {
        sink.severe("Cannot handle box sizes higher than 2^32\n");
        return false;
      }

      header.length = ByteUtil.getInt(buf, 4);

    }
    return true;
  }

  /**
   * Linear search over the three top-level handlers; null tells readBoxes to skip the box.
   */
  private BoxHandler findTopLevelHandler(int boxType) {
    for (int i = 0; i < topLevelHandlers.length; i++) {
      if (topLevelHandlers[i].type == boxType) {
        return topLevelHandlers[i];
      }
    }
    return null;
  }

  /**
   * Accepts the signature box only when no box has been seen yet, its content is exactly 4 bytes,
   * and it holds the expected value. On success it sets parseState bit 1.
   */
  private boolean readSignature(byte[] buf, int offset, int boxLength) {
    assert  buf != null;
    int boxInfo;

    if (parseState != 0) {
      defaultLogger.severe("The signature box must be the first box in the file.\n");
      return false;
    }

    /* assure length of data is correct (4 -> magic number) */
    if (boxLength != 4) {
      defaultLogger.severe("Error with JP signature Box size\n");
      return false;
    }

    /* read the magic number */
    boxInfo = ByteUtil.getInt(buf, offset);

    /* check magic number */
    if (boxInfo != 218793738) {
      defaultLogger.severe("Error with JP Signature : bad magic number\n");
      return false;
    }

    parseState |= 1;
    return true;
  }

  /**
   * Requires parseState to be exactly 1, so ftyp must directly follow the signature. It then
   * stores the brand, the minor version and the list of compatible brands.
   */
  private boolean readFileType(byte[] buf, int offset, int boxLength) {
    assert buf != null;

    if (parseState != 1) {
      defaultLogger.severe("The ftyp box must be the second box in the file.\n");
      return false;
    }

    /* assure length of data is correct (brand and minor version) */
    if (boxLength < 8) {
      defaultLogger.severe("Error with FTYP signature Box size\n");
      return false;
    }

    int pos = offset;

    /* brand */
    majorBrand = ByteUtil.getInt(buf, pos);
    pos += 4;

    /* minor version */
    minorVersion = ByteUtil.getInt(buf, pos);
    pos += 4;

    /* Extract compatibility list from FTYP, (Nr of entries) = (Number of bytes)/4 */
    int remaining_length = boxLength - 8;

    if (remaining_length%4 != 0) {
      defaultLogger.severe("Error with FTYP signature Box size\n");
      return false;
    }

    // Each compatible brand is 4 bytes; a 20-byte box leaves 12 bytes, which gives 3 brands.
    compatibilityCount = (remaining_length >> 2);

    /* allocate memory */
    if (compatibilityCount != 0) {
      // With no compatible brands, the array is not allocated and keeps its earlier value.
      compatibleBrands = new int[compatibilityCount];
    }

    /* read compatibility data */
    for (int i = 0; i < compatibilityCount; i++) {
      compatibleBrands[i] = ByteUtil.getInt(buf, pos);
      pos += 4;
    }

    parseState |= 2;
    return true;
  }

  /**
   * Walks the sub-boxes packed in the jp2h content, checks each length against what remains, and
   * dispatches known types to headerHandlers. Unknown sub-boxes are skipped. Any failing handler
   * stops the walk with false, and bit 4 is set only after the whole box is consumed.
   */
  private boolean readJp2Header(byte[] buf, int offset, int boxLength) {
    int boxInfo;
    int[] headerLength = new int[1];
    int handstop = 0;
    BoxHeader header = new BoxHeader();

    assert buf != null;

    if ((parseState & 2) != 2) {
      defaultLogger.severe("The  box must be the first box in the file.\n");
      return false;
    }

    while (boxLength > 0) {

      if (!parseBoxHeader(header, buf, offset, headerLength, boxLength)) {
        defaultLogger.severe("Stream error while reading JP2 Header box\n");
        return false;
      }
      if (header.length > boxLength) {
        defaultLogger.severe("Stream error while reading JP2 Header box: box length is inconsistent.\n");
        return false; // return false to indicate the error
      }
      BoxHandler boxHandler = findHeaderHandler(header.type);

      boxInfo = header.length - headerLength[0];
      // The offset moves past the sub-box header here and past its content below, which adds up to
      // header.length in total.
      offset += headerLength[0];

      if (boxHandler != null) {
        if (!boxHandler.handle(buf, offset, boxInfo)) {
          return false;
        }
      }

      offset += boxInfo;
      boxLength -= header.length;
    }

    parseState |= 4; // in jp2h box
    return true;
  }

  /**
   * Decodes a box header from bytes already in memory at offset. It needs 8 bytes, or 16 when the
   * length field is 1, and it rejects lengths of zero and extended lengths of 2^32 or more.
   * headerLength is set to 8 or 16.
   */
  private boolean parseBoxHeader(BoxHeader header, byte[] buf, int offset, int[] headerLength, int boxLength) {
    int l1;

    int l2;

    assert buf != null;
    assert header != null;
    assert headerLength != null;

    if (boxLength < 8) { // if there are less than 8 bytes left, we can't process it as a box
      defaultLogger.severe("Cannot handle box of less than 8 bytes\n");
      return false;
    }

    int pos = offset;

    /* process read data */
    l1 = ByteUtil.getInt(buf, pos);
    pos += 4;

    header.length = l1;
    header.type = ByteUtil.getInt(buf, pos);
    pos += 4;

    headerLength[0] = 8;

    if (header.length == 1) { // We need an XLBox : the length of the box is stored in the
                // following 64 bits, of which only lengths below 2^32 are handled

      if (boxLength < 16) {
        defaultLogger.severe("Cannot handle XL box of less than 16 bytes\n");
        return false;
      }

      l1 = ByteUtil.getInt(buf, pos);
      pos += 4;
      headerLength[0] += 4;

      if (l1 != 0) {
        defaultLogger.severe("Cannot handle box sizes higher than 2^32\n");
        return false;
      }

      l2 = ByteUtil.getInt(buf, pos);
      pos += 4;
      headerLength[0] += 4;

      header.length = l2;

      if (header.length == 0) {
        defaultLogger.severe("Cannot handle box of undefined sizes\n");
        return false;
      }

    } else if (header.length == 0) {
      defaultLogger.severe("Cannot handle box of undefined sizes\n");
      return false;
    }
    return true;
  }

  /**
   * Linear search over the header sub-box handlers; null means the sub-box is skipped.
   */
  private BoxHandler findHeaderHandler(int boxType) {
    for (int i = 0; i < headerHandlers.length; i++) {
      if (headerHandlers[i].type == boxType) {
        return headerHandlers[i];
      }
    }
    return null;
  }

  /**
   * Parses the IHDR content, which must be exactly 14 bytes: height 4, width 4, component count 2,
   * then one byte each for bits per component, compression type, unknown-colourspace and
   * intellectual property.
   */
  private boolean readImageHeader(byte[] buf, int offset, int boxLength) {
    int pos = offset;

    assert buf != null;

    if (boxLength != 14) {
      defaultLogger.severe("Bad image header box (bad size)\n");
      return false;
    }

    height = ByteUtil.getInt(buf, pos);
    pos += 4;

    width = ByteUtil.getInt(buf, pos);
    pos += 4;

    numComponents = ByteUtil.getShort(buf, pos);
    pos += 2;

    // One default ComponentInfo per component is created here, so a later bpcc box can fill in
    // per-component depths.
    components = new ComponentInfo[numComponents];

    for (int i = 0; i < numComponents; i++) {
      components[i] = new ComponentInfo();
    }

    bitDepth = (ByteUtil.getUnsignedByte(buf,  pos));
    bitDepth = bitDepth + 1;
    pos++;

    compressionType = ByteUtil.getUnsignedByte(buf, pos);
    pos++;// C: Compression type

    // A different compression type is only logged; parsing still succeeds.
    if (compressionType != 7) {
      defaultLogger.info("JP2 IHDR box: compression type indicate that the file is not a conforming JP2 file ("
          + compressionType + ") \n");
    }

    this.unknownColourSpace = ByteUtil.getUnsignedByte(buf, pos);
    pos++;// UnkC: colourspace unknown;
    this.intellectualProperty = ByteUtil.getUnsignedByte(buf, pos);
    pos++;// IPR:  0 no intellectual property ;

    return true;
  }

  /**
   * Parses the first colr box. Method 1 reads a 4-byte enumerated colour space after the 3 method,
   * precedence and approximation bytes, so at least 7 bytes are needed. Method 2 copies the rest
   * as an ICC profile, so a 563-byte box gives a 560-byte profile.
   */
  private boolean readColourSpec(byte[] buf, int offset, int boxLength) {
    int pos = offset;
    assert buf != null;
    if (boxLength < 3) {
      defaultLogger.severe("Bad COLR header box (bad size)\n");
      return false;
    }

    /* 
     * A conforming JP2 reader shall ignore all Colour Specification boxes 
     * after the first
     */
    if (colourSpec.colourRead) {
      defaultLogger.info("A conforming JP2 reader shall ignore all Colour Specification boxes after the first, so we ignore this one.\n");
      pos += boxLength;
      return true;
    }
    this.colourMethod = ByteUtil.getUnsignedByte(buf, pos);
    pos++; /* METH */
    this.colourPrecedence = ByteUtil.getUnsignedByte(buf, pos);
    pos++; /* PRECEDENCE */
    this.colourApproximation = ByteUtil.getUnsignedByte(buf, pos);
    pos++; /* APPROX */

    if (this.colourMethod == 1) {/* METH */
      if (boxLength < 7) { // at least 7 bytes for an enumerated colour space
        defaultLogger.severe("Bad COLR header box (bad size: " + boxLength + ")\n");
        return false;
      } else if (boxLength > 7) {
        defaultLogger.warning("Bad COLR header box (bad size: " + boxLength + ")\n");
      }
      this.enumColourSpace = ByteUtil.getInt(buf, pos);
      
      colourSpec.colourRead = true;

    } else if (this.colourMethod == 2) {/* METH */
      /* ICC profile */
      int len, profile_len;
      profile_len = boxLength - 3;

      colourSpec.iccProfile = new byte[profile_len];
      for (len = 0; len < profile_len; len++) {
        int v = ByteUtil.getUnsignedByte(buf, pos);
        pos++;
        colourSpec.iccProfile[len] = (byte) v;
      }
      colourSpec.colourRead = true;

    } else if (this.colourMethod > 2) {
      defaultLogger.info("COLR BOX meth value is not a regular value (" + this.colourMethod
          + "), so we will ignore the entire Colour Specification box. \n");
    }
    return true;
  }

  /**
   * Reads one bits-per-component byte per component into the components array. The box length must
   * equal the IHDR component count, so IHDR has to come first.
   */
  private boolean readBitsPerComponent(byte[] buf, int offset, int boxLength) {
    assert buf != null;

    if (bitDepth != 255) {
      defaultLogger.warning("A BPCC header box is available although BPC given by the IHDR box ("
          + this.bitDepth + ") indicate components bit depth is constant\n");
    }

    if (boxLength != this.numComponents) {
      defaultLogger.severe("Bad BPCC header box (bad size)\n");
      return false;
    }

    int pos = offset;

    for (int i = 0; i < this.numComponents; i++) {
      /* read bit depth and sign for each component */
      int bpc = (ByteUtil.getUnsignedByte(buf, pos));
      pos++;
      // The raw byte is stored as it is, without the +1 applied to the IHDR value.
      this.components[i].bitDepth = (bpc);
    }

    return true;
  }

  /**
   * Parses the single pclr box: a 2-byte entry count, a 1-byte column count, one depth-and-sign
   * byte per column, then the entry table read row by row. flagsA and flagsB keep the entry and
   * column counts, and items stays null until a cmap box arrives.
   */
  private boolean readPalette(byte[] buf, int offset, int boxLength) {
    assert buf != null;

    if (colourSpec.paletteDef != null) { // Only one Palette box allowed
      return false;
    }

    if (boxLength < 3) {
      return false;
    }

    int pos = offset;

    short numEntries = (short) ByteUtil.getShort(buf, pos);
    pos += 2;
    short numColumns = (short) ByteUtil.getUnsignedByte(buf, pos);
    pos++;

    /*
     * The box must hold one bit depth byte per column, and the size of the
     * entry table must not overflow.
     */
    if (boxLength < 3 + numColumns || numColumns == 0) {
      return false;
    }

    // Rejects counts whose product could overflow int, so the table size below is safe to compute.
    if (numEntries >= Integer.MAX_VALUE / numColumns) {
      return false;
    }

    int entries[] = new int[numColumns * numEntries];
    byte cmp_bitDepths[] = new byte[numColumns];
    byte cmp_signed[] = new byte[numColumns];
    int entryIdx = 0;

    Palette palette = new Palette();
    palette.data1 = cmp_signed;
    palette.data2 = cmp_bitDepths;
    palette.values = entries;
    palette.flagsA = numEntries;
    palette.flagsB = numColumns;
    palette.items = null;
    colourSpec.paletteDef = palette;

    for (short j = 0; j < numColumns; j++) {
      /* Bit Depth */
      int bit_depth = ByteUtil.getUnsignedByte(buf, pos);
      pos++;
      // The low 7 bits hold depth minus one and the high bit the sign; for example byte 0x87 gives
      // depth 8, signed.
      cmp_bitDepths[j] = (byte) ((bit_depth & 0x7f) + 1);
      /* Sign */
      cmp_signed[j] = ((bit_depth & 0x80) != 0) ? (byte) 1 : (byte) 0;

    }

    for (short j = 0; j < numEntries; j++) {
      for (short i = 0; i < numColumns; i++) {
        /* Column Value */
        int bytesPerRow = ((cmp_bitDepths[i] + 7) & (byte) 0xf8) >> 3;
        if (bytesPerRow > 4) {
          bytesPerRow = 4;
        }
        // for safety when reading uncorrect data from the stream
        if (boxLength < pos - offset + bytesPerRow) {
          return false;
        }
        long v = ByteUtil.getUnsigned(buf, pos, bytesPerRow);
        pos += bytesPerRow;
        entries[entryIdx] = (int) v;
        entryIdx++;

      }
    }
    return true;
  }

  /**
   * Reads the cmap box into one PaletteEntryMap per palette column. Each entry takes 4 bytes: a
   * 2-byte component index, a 1-byte mapping type and a 1-byte palette column. A pclr box must
   * already be read, and only one cmap is accepted.
   */
  private boolean readComponentMapping(byte[] buf, int offset, int boxLength) {

    assert buf != null;

    if (colourSpec.paletteDef == null) {
      defaultLogger.severe("Need to read a PCLR box before the CMAP box.\n");
      return false;
    }
    if (colourSpec.paletteDef.items != null) {
      defaultLogger.severe("Only one CMAP box is allowed.\n");
      return false;
    }
    short tmp_nr_channels = colourSpec.paletteDef.flagsB;
    // With 3 palette columns, the box needs at least 12 bytes.
    if (boxLength < tmp_nr_channels * 4) {
      defaultLogger.severe("Insufficient data for CMAP box.\n");
      return false;
    }
    PaletteEntryMap cmap[] = new PaletteEntryMap[tmp_nr_channels];
    for (int i = 0; i < tmp_nr_channels; i++) {
      cmap[i] = new PaletteEntryMap();
    }
    int pos = offset;
    for (short i = 0; i < tmp_nr_channels; i++) {
      cmap[i].component = (short) ByteUtil.getShort(buf, pos);
      pos += 2;
      cmap[i].mappingType = (short) ByteUtil.getUnsignedByte(buf, pos);
      pos++;
      cmap[i].paletteColumn = (short) ByteUtil.getUnsignedByte(buf, pos);
      pos++;
    }
    colourSpec.paletteDef.items = cmap;
    return true;
  }

  /**
   * Reads the single cdef box: a 2-byte count n, then n entries of 6 bytes each, holding channel,
   * type and association. A count of zero or a too-short box is rejected.
   */
  private boolean readChannelDefinition(byte[] buf, int offset, int boxLength) {
    assert buf != null;

    if (colourSpec.channelDef != null) { // Only one cdef box allowed
      return false;
    }

    if (boxLength < 2) {
      defaultLogger.severe("Insufficient data for CDEF box.\n");
      return false;
    }

    int pos = offset;
    int n = ByteUtil.getShort(buf, pos);
    pos += 2;
    if (n == 0) {
      defaultLogger.severe("Number of channel description is equal to zero in CDEF box.\n");
      return false;
    }

    /* Need 6*n (size of the 'Channel n' part) bytes in CDEF box */
    if (boxLength < 2 + n * 6) {
      defaultLogger.severe("Insufficient data for CDEF box.\n");
      return false;
    }

    int size = n;
    ChannelDefinition info[] = new ChannelDefinition[size];
    for (int i = 0; i < size; i++) {
      info[i] = new ChannelDefinition();
    }

    colourSpec.channelDef = new ChannelDefinitions();
    colourSpec.channelDef.components = info;

    for (short i = 0; i < colourSpec.channelDef.components.length; i++) {
      //the file may define several times the same channel index

      info[i].channel = (short) ByteUtil.getShort(buf, pos);
      pos += 2;
      info[i].type = (short) ByteUtil.getShort(buf, pos);
      pos += 2;
      info[i].association = (short) ByteUtil.getShort(buf, pos);
      pos += 2;

    }
    return true;
  }

  /**
   * Scans the sub-boxes of a res box and takes the first resd or resc it finds. Each one holds
   * 2-byte numerators and denominators and 1-byte exponents for both axes, and the result is
   * converted into the x and y resolution fields.
   */
  private boolean readResolution(byte[] buf, int offset, int boxLength) {
    int horizNum, horizDen, vertNum, vertDen, horizExp, vertExp;

    double resh, resv;
    int pos = 0;
    int[] headerLength = new int[1];
    BoxHeader header = new BoxHeader();

    while (pos < boxLength) {
      if (!parseBoxHeader(header, buf, offset + pos, headerLength, boxLength)) {
        defaultLogger.severe("Stream error while reading JP2 Header box\n");
        return false;
      }

      if (header.type == 1919251300) { // 'resd' display resolution
        horizNum = ByteUtil.getShort(buf, offset + pos + headerLength[0] + 0);
        horizDen = ByteUtil.getShort(buf, offset + pos + headerLength[0] + 2);
        vertNum = ByteUtil.getShort(buf, offset + pos + headerLength[0] + 4);
        vertDen = ByteUtil.getShort(buf, offset + pos + headerLength[0] + 6);
        horizExp = ByteUtil.getUnsignedByte(buf, offset + pos + headerLength[0] + 8);
        vertExp = ByteUtil.getUnsignedByte(buf, offset + pos + headerLength[0] + 9);
        // Resolution is numerator over denominator times 10 to the exponent; 3780/1 with exponent
        // 0 gives 3780, which the next line turns into 96.
        resh = (((double) horizNum) / horizDen) * Math.pow(10.0, horizExp);
        resv = (((double) vertNum) / vertDen) * Math.pow(10.0, vertExp);
        // pixels per metre to pixels per inch
        this.xResolution = (int) (resh / 100 * 2.54);
        this.yResolution = (int) (resv / 100 * 2.54);

        return true;
      }
      if (header.type == 1919251299) { // 'resc' capture resolution
        horizNum = ByteUtil.getShort(buf, offset + pos + headerLength[0] + 0);
        horizDen = ByteUtil.getShort(buf, offset + pos + headerLength[0] + 2);
        vertNum = ByteUtil.getShort(buf, offset + pos + headerLength[0] + 4);
        vertDen = ByteUtil.getShort(buf, offset + pos + headerLength[0] + 6);
        horizExp = ByteUtil.getUnsignedByte(buf, offset + pos + headerLength[0] + 8);
        vertExp = ByteUtil.getUnsignedByte(buf, offset + pos + headerLength[0] + 9);
        resh = (((double) horizNum) / horizDen) * Math.pow(10.0, horizExp);
        resv = (((double) vertNum) / vertDen) * Math.pow(10.0, vertExp);
        this.xResolution = (int) (resh / 100 * 2.54);
        this.yResolution = (int) (resv / 100 * 2.54);

        return true;
      }
      // Sub-boxes other than resd and resc are stepped over by their full length.
      pos += header.length;
    }
    return true;
  }

  @Override
  public int getVerticalResolution() {
    return yResolution;
  }
  
  @Override
  public int getHorizontalResolution() {
    return xResolution;
  }

  /**
   * Handlers for the top-level box types, which readBoxes matches through findTopLevelHandler;
   * each one calls back into this instance's read methods.
   */
  BoxHandler topLevelHandlers[] = {new BoxHandler(1783636000) { // 'jP  '
    @Override
    boolean handle(byte[] buf, int offset, int length) {
      return readSignature(buf, offset, length);
    }
  }, new BoxHandler(1718909296) { // 'ftyp'

    @Override
    boolean handle(byte[] buf, int offset, int length) {
      return readFileType(buf, offset, length);
    }
  }, new BoxHandler(1785737832){ // 'jp2h'

    @Override
    boolean handle(byte[] buf, int offset, int length) {
      return readJp2Header(buf, offset, length);
    }
  }};

  /**
   * Handlers for the sub-boxes allowed inside jp2h, matched by findHeaderHandler; a type missing
   * from this list is skipped without error.
   */
  private BoxHandler[] headerHandlers = {new BoxHandler(1768449138){ // 'ihdr'

    @Override
    boolean handle(byte[] buf, int offset, int length) {
      return readImageHeader(buf, offset, length);
    }
  }, new BoxHandler(1668246642){ // 'colr'

    @Override
    boolean handle(byte[] buf, int offset, int length) {
      return readColourSpec(buf, offset, length);
    }
  },new BoxHandler(1651532643){ // 'bpcc'

    @Override
    boolean handle(byte[] buf, int offset, int length) {
      return readBitsPerComponent(buf, offset, length);
    }
  },new BoxHandler(1885564018){ // 'pclr'

    @Override
    boolean handle(byte[] buf, int offset, int length) {
      return readPalette(buf, offset, length);
    }
  },new BoxHandler(1668112752){ // 'cmap'

    @Override
    boolean handle(byte[] buf, int offset, int length) {
      return readComponentMapping(buf, offset, length);
    }
  },new BoxHandler(1667523942){ // 'cdef'

    @Override
    boolean handle(byte[] buf, int offset, int length) {
      return readChannelDefinition(buf, offset, length);
    }
  }, new BoxHandler(1919251232) { // 'res '

    /*
     *  Resolution box
     */
    @Override
    boolean handle(byte[] buf, int offset, int length) {
      return readResolution(buf, offset, length);
    }
  }};
}
