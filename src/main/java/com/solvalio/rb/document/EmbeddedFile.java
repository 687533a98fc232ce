/*
 * Represents one attached file: its name, a content source, dates, description, relationship and,
 * when it was read from a PDF, the file specification dictionary. The content methods all delegate
 * to the InputSource2 and fall back to 0, null or no output when there is none. fromFileSpec
 * builds an instance from a file specification dictionary, taking the name from UF or F, the
 * stream from EF and the dates from a Params dictionary inside EF. openAttachment shows a PDF
 * attachment in the viewer and writes any other kind to a temporary file that the platform opens.
 */
package com.solvalio.rb.document;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.FileDeflateSource;
import com.solvalio.pdf.action.FlateDecodedStream;
import com.solvalio.pdf.io.InputSource2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.util.LicenseValidator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class EmbeddedFile implements IEmbeddedFile
{
	private String fileName;
	/**
	 * Source of the file's bytes; when it is null, every content accessor returns 0 or null or
	 * writes nothing.
	 */
	private InputSource2 content;
	/**
	 * The file specification dictionary the file was read from; only fromFileSpec sets it, so it
	 * is null for files built with a constructor.
	 */
	private PdfDictionary fileSpec;
	private Date creationDate;
	private Date modDate;
	private String description;
	private String relationship;

	public EmbeddedFile ( String name, InputSource2 contents, Date modDate, Date creationDate )
	{
		this.fileName = name;
		content = contents;
		this.modDate = modDate;
		this.creationDate = creationDate;
	}

	/**
	 * The content is read from disk through a FileDeflateSource; both dates are set to the file's
	 * last-modified time, since java.io.File offers no creation time.
	 */
	public EmbeddedFile ( File file )
	{
		fileName = file.getName();
		content = new FileDeflateSource(file);
		creationDate = modDate = new Date (file.lastModified());
	}

	public void setContent ( InputSource2 content )
	{
		this.content = content;
	}

	public void setFileName ( String name )
	{
		fileName = name;
	}

	@Override
	public String getFileName()
	{
		return fileName;
	}

	@Override
	public int getSize() throws IOException, PDFException
	{
		return content != null ? content.getLength() : 0;
	}

	@Override
	public byte[] getDeflatedContents() throws IOException, PDFException
	{
		return content != null ? content.getData() : null;
	}

	@Override
	public void write (OutputStream outs ) throws IOException
	{
		if (content != null)
			content.writeTo(outs);
	}

	@Override
	public void saveFile (File file ) throws IOException, PDFException
	{
		if (content != null)
			content.saveFile(file);
	}

	@Override
	public InputStream getInputStream() throws PDFException, IOException
	{
		return content != null ? content.getInputStream() : null;
	}

	@Override
	public byte[] getCheckSum() throws PDFException, IOException
	{
		return content != null ? content.getCheckSum() : null;
	}

	/** Other name of getFileName. */
	public String getName()
	{
		return getFileName();
	}

	/**
	 * The whole (uncompressed) content of the file, or null when it has none.
	 */
	public byte[] getData() throws PDFException, IOException
	{
		// Copies the stream into memory in 8 KB reads until read reports the end; the finally
		// block closes the stream even when a read fails.
		InputStream in = getInputStream();
		if (in == null)
			return null;
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				bytes.write(buf, 0, n);
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}

	public InputSource2 getContent()
	{
		return content;
	}

	@Override
	public String toString()
	{
		return fileName != null ? fileName : "Unknown";
	}

	public static void openAttachment ( IEmbeddedFile file, PdfViewerPanel viewer )
	{
		try
		{
			// The sanitized name is used both for the viewer and for the temporary file.
			String fileName = PlatformUtils.sanitizeFileName ( file.getFileName() );
			// Only names ending in .pdf, in any letter case, open inside the viewer, and only when
			// a viewer is given; every other file goes to the platform's opener.
			if (viewer != null && fileName != null && fileName.toLowerCase().endsWith(".pdf") )
				viewer.getWindowHandler().openDoc(new StreamSource (file.getInputStream(), fileName));
			else
			{
				// A name without a dot gets an empty extension.
				int dot = fileName.lastIndexOf(".") < 0 ? fileName.length() : fileName.lastIndexOf(".");
				// The name splits at its last dot: report.v2.xlsx gives report.v2 and .xlsx, so
				// the temporary file keeps the extension the platform uses to choose an
				// application.
				String baseName = fileName.substring (0, dot);
				String ext = fileName.substring (dot);
				// The tmp_ prefix also meets createTempFile's minimum of three prefix characters,
				// which a short name such as a.txt would not; the null directory means the default
				// temporary directory.
				File f = File.createTempFile("tmp_" + baseName, ext, null) ;
			    // The copy is removed when the JVM exits, not when the opened application closes
			    // it.
			    f.deleteOnExit(); 

				file.saveFile (f);
				PlatformUtils.openFile(f);
			}
		}
		catch ( Throwable e )
		{	
			// Every failure ends here: it is shown in a dialog when a viewer exists, printed only
			// in debug mode otherwise, and else dropped.
			if( viewer != null )
			{
				viewer.showErrorDialog(Messages.Localizer.getString("OpenAttachment"), e ); //$NON-NLS-1$
			}
			else if( LicenseValidator.isDebugEnabled() )
			{
				e.printStackTrace ();
			}
		}
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	public void setModDate(Date modDate) {
		this.modDate = modDate;
	}

	@Override
	public Date getModDate() {
		return modDate;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	/**
	 * Returns null for a null dictionary; otherwise a file is always built, and when EF or its F
	 * entry is absent the stream passed to FlateDecodedStream is null.
	 */
	public static EmbeddedFile fromFileSpec (PdfDictionary fileDict) throws PDFException{
		PdfStream fstream = null;
		Date modDate = null, creationDate = null;
		
		if (fileDict != null){					
			// Set the name
			String fName = null;

			// First, try to read the UF
			PdfObject nref = fileDict.getResolved("UF");
			// UF wins when present; F is read only when UF is absent.
			if (nref != null){
				fName = nref.getText();
			}else{
				// Otherwise read the file name
				nref = fileDict.getResolved("F");
				
				if (nref != null)
					fName = nref.getText();
			}
			
			// Set the data stream
			PdfDictionary ef = ((PdfDictionary) (fileDict.getResolved("EF")));

			if (ef != null){
				// EF's F entry must be a stream, or the cast throws.
				fstream = (PdfStream) ef.getResolved("F");
			
				// Read dates, each of them is optional
				PdfDictionary params = (PdfDictionary)ef.getResolved("Params");
				
				if (params != null){
					PdfObject cdate = params.getResolved("CreationDate");
					// A date entry must be a PdfString, or the cast throws; parsePdfDate turns its
					// text into a Date.
					if (cdate != null)
						creationDate = PdfConversions.parsePdfDate(((PdfString)cdate).getValue());
					PdfObject mdate = params.getResolved("ModDate");
					if (mdate != null)
						modDate = PdfConversions.parsePdfDate(((PdfString)mdate).getValue());
				}
			}
			
			// modDate goes before creationDate, following the constructor's parameter order.
			EmbeddedFile efile = new EmbeddedFile(fName, new FlateDecodedStream(fstream), modDate, creationDate);
			
			// Kept so that getFileSpec can return the dictionary the file came from.
			efile.fileSpec = fileDict;
			
			// Set description
			nref = fileDict.getResolved("Desc");
			if (nref != null)
				efile.setDescription(nref.getText());

			// Set relationship
			nref = fileDict.getResolved("AFRelationship");
			if (nref != null)
				efile.setRelationship(nref.getText());
			
			return efile;
		}
		
		return null;
	}

	public PdfDictionary getFileSpec() {
		return fileSpec;
	}
}
