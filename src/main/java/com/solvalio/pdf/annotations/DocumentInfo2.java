package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.annots.IStampAnnotation;
import com.solvalio.pdf.render.RenderSettings;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * Interface to allow for the creation of new annotations
 */
public interface DocumentInfo2 {

	/**
	 * creates a free text annotation
	 * @param typeName
	 * @return
	 */
	public FreeTextAnnotation createFreeText(String typeName);

	/**
	 * creates a circle annotation
	 * @param typeName
	 * @return
	 */
	public CircleAnnotation createCircle(String typeName);

	/**
	 * creates a rect annotation
	 * @return 
	 */
	public RectAnnotation createCallout(String dimClsName);

	/**
	 * creates a file attachment
	 * @param data
	 * @param checksum 
	 * @param parentFile 
	 * @return
	 * @throws PDFException 
	 * @throws IOException 
	 */
	public FileAttachmentAnnotation createFileAttachment(byte[] data, String checksum,
			Date modified, Date fileModified, String parentFile)
			throws IOException, PDFException;


	/**
	 * creates a file attachment
	 * @param file
	 * @param fname 
	 * @return
	 * @throws PDFException
	 * @throws IOException
	 */
	public FileAttachmentAnnotation createFileAttachment(File file, String fname) throws IOException, PDFException;

	/**
	 * creates a file attachment
	 * @param stream
	 * @param name 
	 * @param creationDate 
	 * @param modDate 
	 * @param badge 
	 * @return 
	 * @throws PDFException
	 * @throws IOException
	 */
	public FileAttachmentAnnotation createFileAttachment(InputStream stream, String name
			, Date creationDate, Date modDate, String badge)
					throws IOException, PDFException;

	/**
	 * creates a default file attachment
	 * @return
	 */
	public FileAttachmentAnnotation createFileAttachment();

	/**
	 * creates an editable annotation from paths
	 * @param stockType
	 * @param paths
	 * @return
	 */
	public Editable createInk(String stockType, List<PathPoints> paths);

	/**
	 * creates a line with a start and end point.
	 * @return
	 */
	public EditableComment createEditableComment(String typeName, double ptX, double ptY, double ptX2,double ptY2);

	public default EditableComment createLine(String typeName, double ptX, double ptY, double ptX2,double ptY2) {
		return createEditableComment(typeName, ptX, ptY, ptX2, ptY2);
	}

	/**
	 * creates a line with a start and end point and a text.
	 * @return
	 */
	public EditableComment createEditableComment(String typeName, double ptX, double ptY, double ptX2,double ptY2, String text);
	
	/**
	 * creates a link annotation
	 * @return 
	 */
	public LinkAnnotation createLink();

	/**
	 * creates an ink annotation
	 * @param inkPaths
	 * @param text
	 * @return 
	 */
	public TextMarkupAnnotation createTextMarkup(String inkClsName, Vector<Point2D[]> inkPaths, String text);
	
	/**
	 * creates a Dimension
	 * @return
	 */
	public FileComment createPolygon(String dimensionDefaultClsName, PathPoints polygonPoints, String textToHit);

	/**
	 * creates a polyline Dimension
	 * @return
	 */
	public PolyLineAnnotation createPolyLine(String dimensionDefaultClsName, PathPoints pathPoints, String textToHit);
	
	/**
	 * creates lockable annotation
	 * @param b 
	 * @return
	 */
	public LockableAnnotation createPopup(boolean b);

	/**
	 * creates an annotation with an image
	 * @param image
	 * @param renderSettings 
	 * @return
	 */
	public IStampAnnotation createStamp(Image image, RenderSettings renderSettings);

	/**
	 * creates a stamp with the specified displayText and color
	 * @param displayText
	 * @param pickColor 
	 * @return a newly created stamp
	 */
	public IStampAnnotation createStamp(String displayText, Color pickColor);

	/** creates a Stamp with the specified displayText, pickColor and opacity
	 * @param displayText
	 * @param pickColor
	 * @return
	 */
	public IStampAnnotation createStamp(String displayText,
			Color pickColor, double opacity);

	/**
	 * @param pdfPage
	 * @return 
	 * @throws PDFException 
	 */
	public IStampAnnotation createStamp(IPDFPage pdfPage) throws PDFException;

	/**
	 * creates an instance of sound annotation
	 * @param originalFormat
	 * @return 
	 */
	public SoundAnnotation createSound(AudioFormat originalFormat, byte[] originalData);

	/**
	 * create an instance of sound annotation
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public SoundAnnotation createSound(AudioInputStream data) throws IOException;

	/**
	 * creates a square annotation
	 * @return 
	 */
	public SquareAnnotation createSquare(String methodCode);

	public default SquareAnnotation createAttachment(String methodCode) {
		return createSquare(methodCode);
	}

	/**
	 * creates a text annotation
	 * @param source
	 * @param noteOpen
	 * @param contents2
	 * @return 
	 */
	public TextAnnotation createTextAnnotation(String source,
			boolean noteOpen, String contents2);

	public default TextAnnotation createNote(String source, boolean noteOpen, String contents2) {
		return createTextAnnotation(source, noteOpen, contents2);
	}

	/**
	 * creates a polygon annotation
	 * @param typeName
	 * @return 
	 */
	public PolygonAnnotation createRedact(String typeName);

	/**
	 * creates a polygon annotation from points
	 * @param pts
	 * @return 
	 */
	public PolygonAnnotation createRedact(String typeName, Vector<Point2D[]> pts);

	/**
	 * creates a freetext annotation
	 * @return 
	 */	
	public FreeTextAnnotation createTypewriter(String typeName);

}
