/*
 * Models a PDF file-attachment annotation: an EmbeddedFile holds the attached bytes and their
 * dates, and each change to the content is mirrored into the annotation dictionary as an FS file
 * specification by updateEmbeddedFile. The icon name stored under Name selects a lazily built icon
 * that is cached until invalidateAppearance drops it. readProperties loads the fields from an
 * existing dictionary, while createExportElement and fillFromXfdf convert the attachment to and
 * from an element carrying hex-encoded deflated data. Some accessor names differ from what they
 * touch: setFileName writes Contents, setFileDescription writes the icon name, and getFileMime
 * returns the embedded file's name.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import javax.swing.JComponent;

import com.solvalio.pdf.action.CompressedStream;
import com.solvalio.pdf.action.FileAttachmentComponent;
import com.solvalio.pdf.action.FileDeflateSource;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotations.FileAttachmentAnnotation;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.icons.BarChartIcon;
import com.solvalio.pdf.icons.EyedropperIcon;
import com.solvalio.pdf.icons.Icon2;
import com.solvalio.pdf.icons.PaperclipIcon;
import com.solvalio.pdf.icons.TagIcon;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.InputSource2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.rb.document.EmbeddedFile;
import com.solvalio.rb.document.EmbeddedFileManager;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

public class LinkAnnotation2 extends PdfAnnotation implements FileAttachmentAnnotation {

	private Icon2 appearanceIcon;

	private String contents;
	private String iconName;

	private EmbeddedFile fileSpec;
	/**
	 * Starts as the construction time; readProperties replaces it with the parsed CreationDate, or
	 * null when that entry is missing or not a string.
	 */
	private Date creationDate = new Date();

	/**
	 * One static vector is returned as is by getPropertyKeys, so every instance hands out the same
	 * object.
	 */
	private static final Vector<StrokeStyle.PropertyKey> ICON_TYPES = new Vector<StrokeStyle.PropertyKey>();
	static {
		ICON_TYPES.add(StrokeStyle.colorKey);
		ICON_TYPES.add(StrokeStyle.opacityKey);
	}

	/**
	 * Creates an empty file attachment annotation shown with the paperclip
	 * icon.
	 */
	public LinkAnnotation2(double pageHeight, PageResourceManager resources) {
		super(pageHeight, resources);
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));

		setColor(Color.yellow);

		setNoZoom(true);
		setNoView(true);

		setReadOnly(true);

		setFileDescription("Paperclip");

		// A placeholder with every part null, which the setters below fill in; no FS entry is
		// written here because updateEmbeddedFile is not called.
		fileSpec = new EmbeddedFile(null, null, null, null);
	}

	public LinkAnnotation2(byte[] data, String fileName, Date modData, Date creationDate, String fileDescription, PageResourceManager resources)
			throws IOException, PDFException {
		this(0, resources);

		fileSpec = new EmbeddedFile(fileName, new CompressedStream(data), modData, creationDate);

		// The description goes to the Contents entry; the icon set by the base constructor stays
		// Paperclip.
		setFileName(fileDescription);
		// Must follow the fileSpec assignment, because it reads size, checksum, dates and data
		// from fileSpec to build the FS entry.
		updateEmbeddedFile();
	}

	public LinkAnnotation2(File file, String fileDescription, PageResourceManager resources) throws IOException, PDFException {
		this(0, resources);

		// The file's last-modified time serves as both the modification date and the creation
		// date.
		fileSpec = new EmbeddedFile(file.getName(), new FileDeflateSource(file), new Date(file.lastModified()), new Date(file.lastModified()));

		setFileName(fileDescription);
		updateEmbeddedFile();
	}

	public LinkAnnotation2(InputStream is, String fileName, Date modDate, Date creationDate, String fileDescription,
			PageResourceManager resources) throws IOException, PDFException {
		this(0, resources);

		fileSpec = new EmbeddedFile(fileName, new CompressedStream(is), modDate, creationDate);

		setFileName(fileDescription);
		updateEmbeddedFile();
	}

	@Override
	public String getPdfSubtype() {
		return "FileAttachment";
	}

	@Override
	public JComponent createComponent(Point2D pageOffset, ActionVisitor visitor) {
		return new FileAttachmentComponent(this, pageOffset, visitor);
	}

	@Override
	public void paintAppearance(Graphics2D g2d) {
		try {
			// The appearance is generated on first paint only; a PDFException from generating or
			// drawing is logged and not rethrown, so a failed generation skips drawing.
			if (getAppearance() == null) {
				generateAppearance();
			}

			drawAppearance(g2d);

		} catch (PDFException pdfe) {
			LicenseValidator.logThrowable(pdfe);
		}
	}

	@Override
	protected void prepareAppearance(FormXObjectWriter g2d) throws PDFException {
		// The value from getConstantOpacity() is used as the alpha. Below 1 it installs a SRC_OVER
		// composite, and 1 or more draws opaque. AlphaComposite rejects negative values.
		if (getConstantOpacity() < 1) {
			// The same opacity value is passed as the composite alpha and as a separate argument
			// to the writer.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getConstantOpacity()), getConstantOpacity());
		}

		// The current annotation color is applied to the cached icon on every call, so a color
		// change needs no rebuild.
		getAppearanceIcon().setColor(color);

		getAppearanceIcon().draw(g2d);
	}

	private Icon2 getAppearanceIcon() {
		// The icon is sized from the bounds at the time it is built; invalidateAppearance clears
		// it so the next call picks up a new name or size. Any name other than Graph, Paperclip or
		// Tag falls through to EyedropperIcon.
		if (appearanceIcon == null) {
			if (StringUtil.isEqual(getFileName(), "Graph"))
				appearanceIcon = new BarChartIcon(getBounds().getWidth(), getBounds().getHeight());
			else if (StringUtil.isEqual(getFileName(), "Paperclip"))
				appearanceIcon = new PaperclipIcon(getBounds().getWidth(), getBounds().getHeight());
			else if (StringUtil.isEqual(getFileName(), "Tag"))
				appearanceIcon = new TagIcon(getBounds().getWidth(), getBounds().getHeight());
			else
				appearanceIcon = new EyedropperIcon(getBounds().getWidth(), getBounds().getHeight());
		}

		return appearanceIcon;
	}

	@Override
	public void recomputeAppearance() {
	}

	@Override
	public boolean isNoZoom() {
		// Reports false whatever flag the constructor set through setNoZoom.
		return false;
	}

	@Override
	public String getFileName() {
		return iconName;
	}

	@Override
	public String getFileDescription() {
		return contents;
	}

	@Override
	public void setFileName(String fileDescription) {
		this.contents = fileDescription;
		// The field is updated even without a dictionary; a null description removes Contents
		// instead of writing an empty string.
		if (dictionary != null) {
			if (fileDescription != null) {
				dictionary.putEntry("Contents", new PdfString(fileDescription));
			} else {
				dictionary.removeIgnoreCase("Contents");
			}
		}
	}

	@Override
	public void setFileDescription(String iconName) {
		this.iconName = iconName;
		if (dictionary != null) {
			if (iconName != null) {
				dictionary.putEntry("Name", new PdfName(iconName));
			} else {
				dictionary.removeIgnoreCase("Name");
			}
		}

		// Changing the icon drops the cached icon and resets the size to 24 by 24.
		invalidateAppearance();
		resetBounds();
	}

	public void resetBounds() {
		// Keeps the current origin and fixes width and height at 24.
		setBounds(getBounds().getX(), getBounds().getY(), 24, 24);
	}

	@Override
	public void invalidateAppearance() {
		super.invalidateAppearance();
		appearanceIcon = null;
	}

	@Override
	public void setFileData(byte[] data) throws PDFException, IOException {
		// With null dates, updateEmbeddedFile leaves ModDate and CreationDate out of Params.
		setFileData(data, null, null);
	}

	public void setFileData(byte[] data, Date modDate, Date creationDate) throws PDFException, IOException {
		fileSpec.setContent(new CompressedStream(data));
		fileSpec.setModDate(modDate);
		fileSpec.setCreationDate(creationDate);

		updateEmbeddedFile();
	}

	@Override
	public void setFileStream(InputStream is) throws PDFException, IOException {
		setFileData(is, null, null);
	}

	public void setFileData(InputStream is, Date modDate, Date creationDate) throws PDFException, IOException {
		fileSpec.setContent(new CompressedStream(is));
		fileSpec.setModDate(modDate);
		fileSpec.setCreationDate(creationDate);

		updateEmbeddedFile();
	}

	@Override
	public void setFileFrom(File file) throws PDFException, IOException {
		fileSpec.setContent(new FileDeflateSource(file));
		fileSpec.setCreationDate(new Date(file.lastModified()));
		fileSpec.setModDate(new Date(file.lastModified()));

		updateEmbeddedFile();

	}

	public void setFileSpec(InputSource2 source, Date modDate, Date creationDate) throws PDFException {
		fileSpec.setContent(source);
		fileSpec.setModDate(modDate);
		fileSpec.setCreationDate(creationDate);

		updateEmbeddedFile();
	}

	@Override
	public String getFileMime() {
		return fileSpec.getFileName();
	}

	@Override
	public void setFileMime(String fileName) {
		// Changes only fileSpec; the FS names UF and F are written by updateEmbeddedFile only when
		// it creates a new FS dictionary, so an existing FS keeps its old names.
		fileSpec.setFileName(fileName);
	}

	@Override
	public int getFileSize() throws IOException, PDFException {
		return fileSpec.getSize();
	}

	@Override
	public byte[] getFileData() throws IOException, PDFException {
		if (fileSpec != null) {
			// The deflated bytes match the FlateDecode filter that updateEmbeddedFile puts on the
			// embedded stream.
			return fileSpec.getDeflatedContents();
		} else {
			return null;
		}
	}

	@Override
	public InputStream openFileStream() throws IOException, PDFException {
		if (fileSpec != null) {
			return fileSpec.getInputStream();
		}
		return null;
	}

	@Override
	public byte[] getFileChecksum() throws PDFException, IOException {
		if (fileSpec != null) {
			return fileSpec.getCheckSum();
		}

		return null;
	}

	@Override
	public void writeFile(OutputStream os) throws IOException {
		fileSpec.write(os);
	}

	@Override
	public void saveFileTo(File destFile) throws PDFException, IOException {
		fileSpec.saveFile(destFile);
	}

	@Override
	protected void readProperties(PdfDictionary dic, PageResources resources, NamedDestinations destinations, double pageHeight)
			throws PDFException {

		String fileDescription = null;

		// The cast assumes Contents is a string object.
		if (dic.getResolved("Contents") != null)
			fileDescription = ((PdfString) dic.getResolved("Contents")).getString();

		// Paperclip is used when the dictionary has no Name entry.
		String iconName = "Paperclip";
		if (dic.getResolved("Name") != null)
			iconName = (dic.getResolved("Name")).getText();

		PdfDictionary fileDic = (PdfDictionary) dic.getResolved("FS");

		// Without an FS entry the existing fileSpec is kept.
		if (fileDic != null) {
			fileSpec = EmbeddedFile.fromFileSpec(fileDic);
		}

		// Fields are assigned directly rather than through the setters, so the dictionary is not
		// rewritten, the cached icon is not dropped and the bounds stay as they are.
		this.contents = fileDescription;
		this.iconName = iconName;

		PdfObject cd = dic.getResolved("CreationDate");
		if (cd instanceof PdfString) {
			this.creationDate = PdfConversions.parsePdfDate(cd.getText());
		} else {
			this.creationDate = null;
		}
	}

	private void updateEmbeddedFile() throws PDFException {
		try {
			// The FS entry exists only for content of at least one byte; a zero size removes it.
			if (dictionary != null && getFileSize() > 0) {
				PdfDictionary fs = (PdfDictionary) dictionary.getResolved("FS");

				// An existing FS dictionary is reused, and only its EF entry is replaced below.
				if (fs == null) {
					fs = new PdfDictionary();
					fs.putEntry("Type", new PdfName("Filespec"));
					fs.putEntry("UF", new PdfString(getFileMime()));
					fs.putEntry("F", new PdfString(EmbeddedFileManager.sanitizeName(getFileMime())));
				}

				PdfDictionary efDict;

				PdfDictionary paramsDict = new PdfDictionary();
				// Params describe the attached file: Size comes from getFileSize, CheckSum from
				// getFileChecksum, and each date is added only when it is set.
				paramsDict.putEntry("Size", new PdfNumber2(getFileSize()));

				byte[] cksum = getFileChecksum();
				paramsDict.putEntry("CheckSum", new PdfString(cksum, 1));

				if (fileSpec.getModDate() != null) {
					paramsDict.putEntry("ModDate", PdfConversions.toPdfDate(fileSpec.getModDate()));
				}

				if (fileSpec.getCreationDate() != null) {
					paramsDict.putEntry("CreationDate", PdfConversions.toPdfDate(fileSpec.getCreationDate()));
				}

				PdfStream efStream = new PdfStream();
				efStream.putEntry("Type", new PdfName("EmbeddedFile"));
				efStream.putEntry("Params", paramsDict);
				efStream.putEntry("Filter", new PdfName("FlateDecode"));
				byte[] fileData = getFileData();
				efStream.setData(fileData);

				efDict = new PdfDictionary();
				efDict.addIndirect("F", efStream);
				fs.putEntry("EF", efDict);

				dictionary.addIndirect("FS", fs);
			} else {
				dictionary.removeIgnoreCase("FS");
			}
		} catch (IOException e) {
			// Only the message of the IOException is carried over into the PDFException.
			throw new PDFException("Error attaching file to the document: " + e.getMessage());
		}
	}

	@Override
	protected Attributes2 createExportElement() throws PDFException {
		Attributes2 elem = new Attributes2("fileattachment");

		if (dictionary == null) {
			return elem;
		}

		PdfDictionary fs = (PdfDictionary) dictionary.getResolved("FS");

		if (fs != null) {
			String fileName = null;

			// UF is preferred, and F is read only when UF is missing.
			PdfString ufName = (PdfString) fs.getResolved("UF");
			if (ufName != null)
				fileName = ufName.getString();
			else {
				PdfString fName = (PdfString) fs.getResolved("F");
				if (fName != null)
					fileName = fName.getString();
			}

			if (fileName != null) {
				elem.setAttribute("file", fileName);
			}

			PdfDictionary ef = (PdfDictionary) fs.getResolved("EF");
			PdfStream f = null;

			if (ef != null) {
				f = (PdfStream) ef.getResolved("F");
			}

			if (f != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DeflaterOutputStream dos = new DeflaterOutputStream(baos);

				try {
					// The stream is decoded and then deflated again, so the exported data is
					// always Flate-compressed whatever filter the stored stream used.
					dos.write(f.getDecodedData());
					dos.flush();
					dos.close();

					String hexContent = StringUtil.encodeHex(baos.toByteArray());
					if (hexContent != null) {
						Attributes2 data = new Attributes2("data");
						data.setAttribute("mode", "raw");
						data.setAttribute("encoding", "hex");
						data.setAttribute("filter", "FlateDecode");
						data.setText(hexContent);
						// Each byte is two hex characters, so the length is the deflated byte
						// count; for example, 3 deflated bytes give 6 hex characters and length 3.
						data.setAttribute("length", hexContent.length() / 2);

						elem.addElement(data);
					}
				} catch (Throwable t) {
					// Any failure leaves out the data element, and the element is still returned
					// with only its file attribute.
					if (LicenseValidator.isDebugEnabled()) {
						System.out.println("Error in AnnotUtil.writeXFDF - error deflating file attachment"); //$NON-NLS-1$
					}
				}
			}
		}

		return elem;
	}

	protected static void fillFromXfdf(Attributes2 attributes, PdfDictionary dic) throws PDFException {
		// Works on a bare dictionary; no annotation object is involved.
		dic.putEntry("Subtype", new PdfName("FileAttachment"));

		PdfStream fStream = new PdfStream();

		Attributes2 data = attributes.getElement("data");

		if (data != null) {
			// Without a data element the embedded stream stays empty.
			CommentExport.readEmbeddedStream(data, fStream);
		}

		PdfDictionary fsDic = new PdfDictionary();

		if (attributes.findAttribute("file") != null) {
			String fileName = attributes.getAttribute("file");
			fsDic.putEntry("UF", new PdfString(fileName));
			// UF keeps the name as given, while F gets the sanitized form.
			fsDic.putEntry("F", new PdfString(EmbeddedFileManager.sanitizeName(fileName)));
		}

		PdfDictionary fDic = new PdfDictionary();
		fDic.addIndirect("F", fStream);
		fsDic.putEntry("EF", fDic);

		// The file specification is put in directly, and only the embedded stream is added as an
		// indirect object.
		dic.putEntry("FS", fsDic);
	}

	/**
	 * "PushPin" is listed but has no icon case in getAppearanceIcon, so it is drawn as
	 * EyedropperIcon.
	 */
	public static Vector<String> getIconNames() {
		// A new vector is built on each call, so callers may change it freely.
		Vector<String> iconNames = new Vector<String>();

		iconNames.add("Graph");
		iconNames.add("Paperclip");
		iconNames.add("PushPin");
		iconNames.add("Tag");

		return iconNames;
	}

	public IEmbeddedFile getEmbeddedFile() {
		return fileSpec;
	}

	@Override
	public String defaultSubject() {
		return Messages.Localizer.getString("FileAttachment");
	}

	@Override
	public PdfAnnotation copy() {
		try {
			LinkAnnotation2 copy = new LinkAnnotation2(getPageHeight(), getResourceManager());
			copyTo(copy);

			/* copied properties */
			copy.setFileDescription(getFileName());
			copy.setFileMime(getFileMime());
			// The copy gets the same content source object, not a copy of its bytes.
			copy.setFileSpec(fileSpec.getContent(), fileSpec.getModDate(), fileSpec.getCreationDate());

			return copy;
		} catch (PDFException pdfe) {
			LicenseValidator.logThrowable(pdfe);
			// Returns null when copying fails; the error is logged.
			return null;
		}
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
	public void setCreationTime(Date d) {
		this.creationDate = d;
		if (dictionary != null) {
			if (this.creationDate != null) {
				dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(this.creationDate));
			} else {
				// A null date removes the entry by its exact key, unlike the case-insensitive
				// removal used for Contents and Name.
				dictionary.removeExact("CreationDate");
			}
		}
	}

	@Override
	public Vector<StrokeStyle.PropertyKey> getPropertyKeys() {
		return ICON_TYPES;
	}

	@Override
	public boolean isShowable() {
		return false;
	}
}
