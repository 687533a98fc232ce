/*
 * Sound annotation that keeps raw audio bytes and their AudioFormat, and mirrors them into the
 * annotation dictionary's /Sound stream. setAudioData keeps the fields and that stream in step,
 * readProperties rebuilds the format from the stream's R, C, B and E keys, and fillSoundDictionary
 * and createExportElement convert to and from the XML form, with the samples deflated and hex
 * encoded. The appearance is a speaker icon that ignores zoom and page rotation, and the bounds
 * are always sized from the icon. The creation date is kept both in a field and in the
 * dictionary's CreationDate entry.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.SoundTool;
import com.solvalio.pdf.annot.ui.SoundIcon;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.AudioStreamObject;
import com.solvalio.pdf.io.ChunkedByteArray;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.util.LicenseValidator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JComponent;

public class SoundAnnotation extends PdfAnnotation implements com.solvalio.pdf.annotations.SoundAnnotation {
	private Date creationDate = new Date();
	private byte[] audioData;
	private AudioFormat audioFormat;
	private SoundIcon icon;
	/**
	 * Shared by every instance: only color and opacity can be styled.
	 */
	private static final Vector<StrokeStyle.PropertyKey> supportedTypes;

	static {
		supportedTypes = new Vector<StrokeStyle.PropertyKey>();
		supportedTypes.add(StrokeStyle.colorKey);
		supportedTypes.add(StrokeStyle.opacityKey);
	}

	/**
	 * Create a new Sound annotation without data or format
	 */
	public SoundAnnotation(double pageHeight, PageResourceManager resources) {
		// The creation date is stamped into the dictionary at construction.
		super(pageHeight, resources);
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		setAudioData((byte[]) null, (AudioFormat) null);
		setColor(Color.white);
		setFixedIcon(true);
		// The icon must be assigned before setBounds, which sizes the bounds from it.
		icon = SoundIcon.SPEAKER;
		// Passes the inherited bounds back through setBounds, so only its position is kept and the
		// size comes from the icon.
		setBounds(bounds);
	}

	/**
	 * Create a new Sound annotation with data and format
	 */
	public SoundAnnotation(AudioFormat format, byte[] data, PageResourceManager resources) {
		super(0, resources);
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		setAudioData(data, format);
		setColor(Color.white);
		setFixedIcon(true);
		icon = SoundIcon.SPEAKER;
		setBounds(bounds);
	}

	/**
	 * Create a new Sound annotation by reading the format and data from the
	 * stream
	 */
	public SoundAnnotation(AudioInputStream stream, PageResourceManager resources) throws IOException {
		// Audio is read last, after the icon and bounds are set up.
		super(0, resources);
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		setColor(Color.white);
		setFixedIcon(true);
		icon = SoundIcon.SPEAKER;
		setBounds(bounds);
		setAudioStream(stream);
	}

	/**
	 * @see com.solvalio.pdf.annotation.PdfAnnotation#copy()
	 */
	public PdfAnnotation copy() {
		// The bounds are cloned so the copy moves on its own, and setAudioData builds the copy's
		// Sound stream from the same byte array.
		SoundAnnotation annot = (SoundAnnotation) super.copy();
		annot.setBounds((Rectangle2D) bounds.clone());
		annot.setAudioData(audioData, audioFormat);
		return annot;
	}

	/**
	 * Fills a dictionary from imported XML attributes; the Sound stream is created only when a
	 * data child exists.
	 */
	protected static void fillSoundDictionary(Attributes2 attributes, PdfDictionary dictionary) throws PDFException {
		dictionary.putEntry("Subtype", new PdfName("Sound"));
		Attributes2 dataChild = attributes.getChild("data");
		if (dataChild != null) {
			PdfStream stream = new PdfStream();
			stream.putEntry("R", new PdfNumber(attributes.getDouble("rate")));
			// Channels default to 1 and bits to 8 when the attributes omit them, and a missing
			// encoding counts as Raw.
			stream.putEntry("C", new PdfNumber2(attributes.getInt("channels", 1)));
			stream.putEntry("B", new PdfNumber2(attributes.getInt("bits", 8)));
			String encodingName = attributes.getString("encoding");
			if (encodingName == null)
				encodingName = "Raw";

		    String repNam = null;
			// The attribute's encoding is mapped to a PDF name, and any other value is rejected
			// with an exception.
			if (StringUtil.isEqual(encodingName, "raw"))
				repNam = "Raw";
			else if (StringUtil.isEqual(encodingName, "signed"))
				repNam = "Signed";
			else if (StringUtil.isEqual(encodingName, "muLaw"))
				repNam = "muLaw";
			else if (StringUtil.isEqual(encodingName, "ALaw"))
				repNam = "ALaw";
			else
				throw new PDFException("Unsupported audio format: " + encodingName);

			stream.putEntry("E", new PdfName(repNam));
			CommentExport.readEmbeddedStream(dataChild, stream);
			dictionary.addIndirect("Sound", stream);
		}
	}

	/**
	 * Set the audio data to the contents of the AudioInputStream
	 */
	public void setAudioStream(AudioInputStream stream) throws IOException {
		// Reads the stream one frame at a time and stops at the first short read, so a trailing
		// partial frame is dropped: with 4-byte frames and 10 bytes, 8 are kept.
		if (stream != null) {
			ChunkedByteArray buffer = new ChunkedByteArray();
			int frameSize = stream.getFormat().getFrameSize();
			byte[] frame = new byte[frameSize];
			while (stream.read(frame) == frameSize) {
				buffer.write(frame);
			}
			setAudioData(buffer.toByteArray(), stream.getFormat());
		} else {
			setAudioData((byte[]) null, (AudioFormat) null);
		}
	}

	/**
	 * Returns the raw audio data
	 */
	public byte[] getAudioData() {
		return audioData;
	}

	/**
	 * Returns the AudioFormat describing the audio data
	 */
	public AudioFormat getAudioFormat() {
		return audioFormat;
	}

	/**
	 * Returns the name of the type (useful for menu items)
	 * 
	 * @see com.solvalio.pdf.annotation.PdfAnnotation#getPdfSubtype()
	 */
	public String getPdfSubtype() {
		return "Sound";
	}

	/**
	 * Create the component for the annotation
	 */
	public JComponent createComponent(Point2D point, ActionVisitor actionVisitor) {
		return new SoundTool(this, point, actionVisitor);
	}

	/**
	 * Draw the annotation onto g
	 */
	@Override
	public void paintAppearance(Graphics2D g) {
		try {
			if (getAppearance() == null)
				generateAppearance();
			drawAppearance(g);
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
	}

	/**
	 * Prepare the FormXObjectWriter to write the appearance stream
	 */
	protected void prepareAppearance(FormXObjectWriter writer) throws PDFException {
		// A border width below 1 is used as opacity, so 0.5 draws the icon at half strength.
		if (getBorderLineWidth() < 1.0) {
			writer.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) getBorderLineWidth()), (float) getBorderLineWidth());
		}
		icon.draw(writer, color, SoundIcon.SPEAKER_FILLED, getIconSize());
	}

	/**
	 * This is a no-op
	 */
	public void recomputeAppearance() {
	}

	/**
	 * A fixed icon keeps its size and orientation whatever the zoom and page rotation (the
	 * NoZoom and NoRotate flags).
	 */
	private void setFixedIcon(boolean fixed) {
		// A fixed icon keeps its size and orientation whatever the zoom level or page rotation.
		setNoZoom(fixed);
		setNoRotate(fixed);
	}

	/**
	 * @return the side of the square the speaker is drawn in: the icon width
	 */
	private double getIconSize() {
		return icon.getWidth();
	}

	/**
	 * Set the bounds of the Sound annotation to the given bounds. Only the
	 * min-x and min-y of the given frame is used.
	 * 
	 * @see com.solvalio.pdf.annotation.PdfAnnotation#setBounds(java.awt.geom.Rectangle2D)
	 */
	public void setBounds(Rectangle2D rect) {
		// The size is always the icon's width and height plus 2, whatever size the rectangle has.
		super.setBounds(rect.getMinX(), rect.getMinY(), icon.getWidth() + 2, icon.getHeight() + 2);
	}

	/**
	 * A Sound annotation is never resizable.
	 * 
	 * @see com.solvalio.pdf.annotation.PdfAnnotation#isResizable()
	 */
	public boolean isResizable() {
		return false;
	}

	/**
	 * Set the raw audio data and the audio format describing the data
	 */
	public void setAudioData(byte[] data, AudioFormat format) {
		// The fields are set before the dictionary check, so while there is no dictionary only the
		// fields change.
		audioData = data;
		audioFormat = format;
		if (dictionary == null)
			return;
		if (audioData != null && audioFormat != null) {
			// The frame count divides the data by the frame size: 1000 bytes of 4-byte frames
			// gives 250 frames.
			int frameCount = audioData.length / audioFormat.getFrameSize();
			AudioInputStream stream = new AudioInputStream(new ByteArrayInputStream(audioData), audioFormat, frameCount);
			try {
				AudioStreamObject audioObject = new AudioStreamObject(stream);
				dictionary.addIndirect("Sound", audioObject);
			} catch (PDFException e) {
				// If the stream cannot be built, calling again with nulls clears both fields and
				// removes the Sound entry.
				setAudioData((byte[]) null, (AudioFormat) null);
			}
		} else {
			dictionary.removeIgnoreCase("Sound");
		}
	}

	protected void readProperties(PdfDictionary dictionary, PageResources resources, NamedDestinations namedDestinations, double pageHeight) throws PDFException {
		// A CreationDate that is not a string leaves the creation date null.
		PdfObject creationDateObj = dictionary.getResolved("CreationDate");
		if (creationDateObj instanceof PdfString)
			creationDate = PdfConversions.parsePdfDate(creationDateObj.getText());
		else
			creationDate = null;
		PdfStream stream = (PdfStream) dictionary.getResolved("Sound");
		// Without a Sound stream the audio fields keep whatever they held before.
		if (stream == null)
			return;

		float sampleRate = StringUtil.toFloat(stream.getResolved("R"));
		int channels = StringUtil.toInt(stream.getResolved("C"));
		// Zero, which is also what a missing C or B key gives, falls back to 1 channel and 8 bits.
		if (channels == 0)
			channels = 1;
		int sampleSizeBits = StringUtil.toInt(stream.getResolved("B"));
		if (sampleSizeBits == 0)
			sampleSizeBits = 8;

		PdfName encodingName = (PdfName) stream.getResolved("E");
		if (encodingName == null)
			encodingName = new PdfName("Raw");
		AudioFormat.Encoding encoding;
		// PDF encodings map as Raw to unsigned PCM, Signed to signed PCM, muLaw to u-law and ALaw
		// to A-law.
		if (encodingName.isNameEqual("Raw"))
			encoding = AudioFormat.Encoding.PCM_UNSIGNED;
		else if (encodingName.isNameEqual("Signed"))
			encoding = AudioFormat.Encoding.PCM_SIGNED;
		else if (encodingName.isNameEqual("muLaw"))
			encoding = AudioFormat.Encoding.ULAW;
		else if (encodingName.isNameEqual("ALaw"))
			encoding = AudioFormat.Encoding.ALAW;
		else
			throw new PDFException("Unsupported audio format: " + encodingName);
		// The frame size is channels times bits over 8 (2 channels of 16 bits gives 4 bytes), the
		// frame rate equals the sample rate, and samples are big-endian.
		audioFormat = new AudioFormat(encoding, sampleRate, sampleSizeBits, channels, (int) (channels * sampleSizeBits / 8.0), sampleRate, true);
		audioData = stream.getRawBytes();
	}

	/**
	 * @see com.solvalio.pdf.annotation.PdfAnnotation#createExportElement()
	 */
	protected Attributes2 createExportElement() throws PDFException {
		Attributes2 attributes = new Attributes2("sound");

		if (dictionary != null) {
			// Format attributes are taken from the dictionary's Sound stream, not from the
			// audioFormat field.
			PdfDictionary soundDict = (PdfDictionary) getDictionary().getResolved("Sound");
			if (soundDict != null) {
				attributes.setAttribute("rate", CommentExport.DECIMAL_FORMAT.format(StringUtil.toDouble(soundDict.getResolved("R"))));
				PdfObject encode = soundDict.getResolved("E");;
				if (encode != null)
					attributes.setAttribute("encoding", encode.getText().toLowerCase());
				if (soundDict.getResolved("C") != null)
					attributes.setAttribute("channels", Integer.valueOf(StringUtil.toInt(soundDict.getResolved("C"))));
				if (soundDict.getResolved("B") != null)
					attributes.setAttribute("bits", Integer.valueOf(StringUtil.toInt(soundDict.getResolved("B"))));
			}
		}

		String data = compressAudioData();
		if (data != null) {
			Attributes2 dataChild = new Attributes2("data");
			dataChild.setAttribute("mode", "raw");
			dataChild.setAttribute("encoding", "hex");
			dataChild.setAttribute("filter", "FlateDecode");
			dataChild.setText(data);
			// Two hex digits per byte, so length is the size of the compressed data in bytes.
			dataChild.setAttribute("length", data.length() / 2);
			attributes.addChild(dataChild);
		}

		return attributes;
	}

	/**
	 * Returns hex-encoded deflated samples, or null when there is no audio, so the export then has
	 * no data child.
	 */
	private String compressAudioData() throws PDFException {
		try {
			byte[] audioData = getAudioData();
			if (audioData == null)
				return null;

			AudioFormat format = getAudioFormat();
			int frameCount = audioData.length / format.getFrameSize();
			AudioInputStream stream = new AudioInputStream(new ByteArrayInputStream(audioData), format, frameCount);
			AudioFormat audioFormat = getAudioFormat();
			// Convert the audio data to big-endian before exporting
			if (!audioFormat.isBigEndian()) {
				stream = AudioSystem.getAudioInputStream(new AudioFormat(audioFormat.getEncoding(), audioFormat.getSampleRate(),
						audioFormat.getSampleSizeInBits(), audioFormat.getChannels(), audioFormat.getFrameSize(), audioFormat.getFrameRate(), true),
						stream);
			}
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			DeflaterOutputStream filtered = new DeflaterOutputStream(output);

			byte[] frame = new byte[audioFormat.getFrameSize()];
			int read = stream.read(frame);
			// Only whole frames are deflated, and reading stops at the first short read.
			while (read == frame.length) {
				filtered.write(frame);
				read = stream.read(frame);
			}

			filtered.flush();
			filtered.close();
			return StringUtil.hexEncode(output.toByteArray());
		} catch (IOException e) {
			// Read errors are reported as a PDFException.
			throw new PDFException("Error exporting sound annotation.");
		}
	}

	@Override
	public String defaultSubject() {
		return Messages.bundle.getMessage("Sound");
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public Date getCreationTime() {
		return creationDate;
	}

	@Override
	public void setCreationTime(Date creationDate) {
		// A null date removes CreationDate from the dictionary; otherwise the entry is rewritten.
		this.creationDate = creationDate;
		if (dictionary != null) {
			if (this.creationDate != null)
				dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(this.creationDate));
			else
				dictionary.removeExact("CreationDate");
		}
	}

	@Override
	public Vector<StrokeStyle.PropertyKey> getPropertyKeys() {
		return supportedTypes;
	}

	@Override
	public boolean isShowable() {
		return false;
	}

	// The Sound interface names of the members above.
	@Override
	public void setSoundStream(AudioInputStream ais) throws IOException {
		setAudioStream(ais);
	}

	@Override
	public byte[] getSoundData() {
		return getAudioData();
	}

	@Override
	public AudioFormat getSoundFormat() {
		return getAudioFormat();
	}

	@Override
	public void setSoundData(byte[] data, AudioFormat format) {
		setAudioData(data, format);
	}

	@Override
	public Date getSoundDate() {
		return getCreationTime();
	}
}
