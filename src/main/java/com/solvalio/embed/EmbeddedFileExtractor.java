package com.solvalio.embed;

import com.solvalio.attachments.Attachment;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentNode;
import org.apache.poi.poifs.filesystem.Ole10Native;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Tries a sequence of known layouts in order and returns the first that parses; the order matters
 * because a Word file is checked before the generic OLE native and CONTENTS fallbacks.
 */
public class EmbeddedFileExtractor {

	public interface StreamSource {
		InputStream open() throws IOException;
	}
	
	/*
		when stream is a word document, the name of the file is taken
		from the title in its summary information.
	 */
	public Attachment extract(StreamSource supplier) throws IOException, EmbeddedExtractionException {
		
		/*
		the provided stream is a POIFS file, so we build a POIFS filesystem from it.
		 */
		
			
			POIFSFileSystem pfs=new POIFSFileSystem(supplier.open());
			
			// Any failure here, including a file that is not Word at all, is swallowed so the next
			// layout is tried.
			try {
				HWPFDocument doc=new HWPFDocument(pfs);
				SummaryInformation info=doc.getSummaryInformation();
				String title=info != null ? info.getTitle() : null;
				if (title == null || title.length() == 0)
					title="untitled"; //$NON-NLS-1$
				// The supplier is reopened on every read, so the returned attachment never depends
				// on the stream consumed to build the filesystem.
				return new StreamBackedAttachment(title+".doc", supplier); //$NON-NLS-1$
			} catch (Exception e) {};
				
			try {
				// Only the presence of this entry is checked; a missing entry throws and falls
				// through to the next attempt.
				pfs.getRoot().getEntry("PowerPoint Document"); //$NON-NLS-1$
				return new StreamBackedAttachment("untitled.ppt", supplier); //$NON-NLS-1$
			} catch (Exception e) {};
			
			
			/*
			most OLE objects hold their contents in an Ole 10 Native stream.
			*/
			
			try {
				final Ole10Native data=Ole10Native.createFromEmbeddedOleObject(pfs);
				return new Ole10Attachment(data);
			}
			catch (Exception e) {
				//which will throw if the stream doesn't contain an Ole native buffer;
				//if the stream doesn't contain one, we'll go for CONTENTS
				CompObjStream compObj=CompObjStream.read(pfs);
				final DirectoryNode root=pfs.getRoot();
				try {
					// An entry named CONTENTS that is a directory rather than a document is
					// skipped and reported as a failure below.
					if (root.getEntry("CONTENTS") instanceof DocumentNode) { //$NON-NLS-1$
						// Only a class name containing "acrobat" gets a file extension; every
						// other class is named plain "unknown".
						Attachment a=new StreamBackedAttachment(compObj.getClassName().toLowerCase().contains("acrobat") ? "untitled.pdf" : "unknown", new StreamSource() { //$NON-NLS-1$ //$NON-NLS-2$
							@Override
                            public InputStream open() throws IOException {
								return root.createDocumentInputStream("CONTENTS");		 //$NON-NLS-1$
							}
						});
						return a;
					}
				}
				catch (Exception e1) {
					// no CONTENTS stream; reported below
				}
			}		
			
			// Reached only when every layout above failed.
			throw new EmbeddedExtractionException("could not extract embedded file from input stream");//$NON-NLS-1$
	}
}
