/*
 * Wraps one image-drawing operator inside a shared, editable list of content operators, and
 * carries out edits on it: moving, transforming, deleting, reordering, copying, recoloring,
 * re-encoding and redaction. Structural edits insert or remove operators in the shared operations
 * list, add matching undo commands to the caller's undo list, keep the graphics state's transform
 * and clip in step, and then notify listeners. Pixel edits render the image, build a new image
 * object, write it over the old indirect object when one exists, and swap it into every operator
 * that points at the old image dictionary. Deleting also removes the image's XObject entry from
 * resource dictionaries, unless another use of the image is found.
 */
package com.solvalio.jb.f.path;

import com.solvalio.edit.ContentFactory;
import com.solvalio.r.undo.InsertRangeCommand;
import com.solvalio.r.undo.RemoveTextCommand;
import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.image.encode.FontResourcePair;
import com.solvalio.image.encode.ImageEncoder;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.command.Annotation;
import com.solvalio.optimizer.ImageOutputOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.content.operator.ConcatMatrixOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.PathPaintMode;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.ColorOperator3;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.content.render.PaintSpec;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.image.ImageMask;
import com.solvalio.pdf.io.TintFilterOp;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlacedImage;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * An image element whose page-space outline is the unit square mapped through state.transform.
 */
public class ImageElement extends AbstractRenderObject implements ResourceProvider {
	/**
	 * The operator that draws the image. Pixel edits change its XObject through setXObject, but
	 * this field keeps pointing at the same operator.
	 */
	private XObjectOperator2 image;

	public ImageElement(XObjectOperator2 image, GraphicsState state, RenderContext context, List<ContentOperator> contentOperations, Vector<AbstractRenderObject> parentList, ChangeListener2 lsnr) {
		super(state, context, contentOperations, parentList, lsnr);
		this.image = image;
		refreshBounds();
	}

	/**
	 * Wraps the image, and its clip path when there is one, in save, concat-matrix and restore
	 * operators. Example with no clip and the image at index 10: save goes in at 10 and the matrix
	 * at 11, which pushes the image to 12, so the restore goes in at 10 + 3 = 13, right after the
	 * image. With a clip at 8, save and matrix go in at 8 and 9, and the restore still lands at
	 * 13.
	 */
	public void applyTransform(int angle, double rotation, double scale, Vector<Annotation> undoList, double aspectRatio) {
		if (!isInRenderList())
			return;

		// Called before the indexOf lookups below, so those indices describe the list as it stands
		// after this call.
		context.paintItems(children, undoList);

		AffineTransform transform = orientationTransform(angle, rotation, scale, aspectRatio);

		// offset marks the start of the wrapped range. It moves back to the clip path when one
		// exists, so the clip is drawn under the new matrix too.
		int removeOffset = operations.indexOf(image);
		int offset = removeOffset;
		if (clipPath != null) {
			offset = operations.indexOf(clipPath);
		}

		SaveStateOperator sop = new SaveStateOperator();
		ConcatMatrixOperator mop = new ConcatMatrixOperator(transform);
		RestoreStateOperator rop = new RestoreStateOperator();
		operations.add(offset, sop);
		operations.add(offset + 1, mop);
		operations.add(removeOffset + 3, rop);
		undoList.add(new InsertRangeCommand(sop, operations, offset));
		undoList.add(new InsertRangeCommand(mop, operations, offset + 1));
		// The undo index is recorded as removeOffset + 3, the same index the restore was inserted at.
		undoList.add(new InsertRangeCommand(rop, operations, removeOffset + 3));

		// Keeps state.transform equal to the matrix the image is now painted under, which the
		// bounds and clip code below depend on.
		state.transform.concatenate(transform);

		refreshClippedBounds();

		if (clipPath != null) {
			// The clip path's shape is stored in the image's own coordinates, so it is mapped
			// through the updated transform to give the page-space clip.
			state.clip = state.transform.createTransformedShape(clipPath.getShape());
		} else {
			state.clip = getBounds();
		}

		notifyListeners(true, undoList);
	}

	@Override
	public void translateBy(double dx, double dy, Vector<Annotation> undoList) {
		if (!isInRenderList())
			return;
		context.paintItems(children, undoList);
		applyTranslation(dx, dy, undoList);
	}

	/**
	 * Converts the device delta into the image's coordinate space using the inverse matrix. dy is
	 * negated first, which flips the vertical axis. Example: if the transform scales by 2 and dx
	 * is 10, the local shift is 5. A translate is inserted before the image (or its clip) and the
	 * opposite translate after it, so the operators that follow are unaffected.
	 */
	private void applyTranslation(double dx, double dy, Vector<Annotation> undoList) {
		try {
			Point2D point = state.transform.createInverse().deltaTransform(new Point2D.Double(dx, -dy), null);
			AffineTransform transform1 = new AffineTransform();
			AffineTransform transform2 = new AffineTransform();
			transform1.translate(point.getX(), point.getY());
			transform2.translate(-point.getX(), -point.getY());
			ConcatMatrixOperator mop1 = new ConcatMatrixOperator(transform1);
			ConcatMatrixOperator mop2 = new ConcatMatrixOperator(transform2);
			int indexOfInsert = operations.indexOf(image);
			int indexOfInsert2 = indexOfInsert;
			if (clipPath != null) {
				indexOfInsert = operations.indexOf(clipPath);
			}
			operations.add(indexOfInsert, mop1);
			undoList.add(new InsertRangeCommand(mop1, operations, indexOfInsert));
			// Inserting mop1 shifted the image from indexOfInsert2 to indexOfInsert2 + 1, so + 2
			// places the undoing translate directly after the image.
			operations.add(indexOfInsert2 + 2, mop2);
			undoList.add(new InsertRangeCommand(mop2, operations, indexOfInsert2 + 2));
			state.transform.concatenate(transform1);
			refreshClippedBounds();
			if (clipPath != null) {
				state.clip = state.transform.createTransformedShape(clipPath.getShape());
			} else {
				state.clip = getBounds();
			}
			notifyListeners(true, undoList);
		} catch (NoninvertibleTransformException e) {
			LicenseValidator.logThrowable(e);
		}
	}

	@Override
	public ContentOperator getCurrentOperation() {
		return image;
	}

	/**
	 * The element leaves children before cleanResources runs, so the name search in there sees
	 * only other elements. The undo command is built while the operator is still in the list, and
	 * it receives the flag saying whether a resource entry was removed.
	 */
	private void detachImage(Vector<Annotation> undoList) throws PDFException {
		children.remove(this);
		boolean removedFromFirst = cleanResources();
		
		undoList.add(new RemoveTextCommand(image, operations, removedFromFirst, context));
		operations.remove(image);
	}

	/**
	 * Same removal as detachImage, but nothing is recorded for undo.
	 */
	private void removeImage() throws PDFException {
		children.remove(this);
		cleanResources();
		operations.remove(image);
	}

	@Override
	public void apply(Vector<Annotation> undoList) throws PDFException {
		if (!isInRenderList()) {
			children.remove(this);
			return;
		}

		detachImage(undoList);
		notifyListeners(true, undoList);
	}

	@Override
	public Object getObject() {
		return image.getXObject().toImage();
	}

	/**
	 * Maps padded pixel coordinates onto the unit square with y flipped: (x, y) becomes (x/w, 1 -
	 * y/h). Example with w=200 and h=100: (50, 25) becomes (0.25, 0.75).
	 */
	private AffineTransform getNormalizingTransform() {
		ImageBase imageObject = image.getXObject();
		AffineTransform transform = new AffineTransform();
		transform.scale(1.0 / imageObject.getPaddedWidth(), -1.0 / imageObject.getPaddedHeight());
		transform.translate(0, -imageObject.getPaddedHeight());
		return transform;

	}

	/**
	 * The same pixel-to-unit mapping as getNormalizingTransform, but applied after
	 * state.transform, so pixel coordinates come out in page space.
	 */
	private AffineTransform buildTransform(ImageBase imageObject) {
		AffineTransform transform = new AffineTransform(state.transform);
		transform.scale(1.0 / imageObject.getPaddedWidth(), -1.0 / imageObject.getPaddedHeight());
		transform.translate(0, -imageObject.getPaddedHeight());
		return transform;
	}

	/**
	 * Swaps the image for a black filled unit square at the same place in the list. The index is
	 * read before detachImage removes the operator, so the square takes the image's slot.
	 */
	public void replaceWithGroup(Vector<Annotation> undoList) throws PDFException {
		if (!isInRenderList())
			return;

		int indexOfOp = operations.indexOf(getCurrentOperation());

		/*
		 * Remove the image
		 */
		detachImage(undoList);

		/*
		 * Insert the new group.
		 */
		insertGroup(undoList, indexOfOp);

		context.flush();

		notifyListeners(true, undoList);
	}

	/**
	 * Inserts save, black RGB fill, fill path and restore at four consecutive indices starting at
	 * indexOfOp, each with its own undo command. Drawn under the same matrix as the image, the
	 * unit rectangle covers exactly the area the image covered.
	 */
	private void insertGroup(Vector<Annotation> undoList, int indexOfOp) throws PDFException {
		// Black filled unit rectangle that takes the image's place
		PathPaintOperator pop = new PathPaintOperator(new Rectangle(0, 0, 1, 1), PathPaintMode.FILL_NON_ZERO, null);
		
		float[] dashPhase = new float[] {0, 0, 0};
		
		SaveStateOperator ssop = new SaveStateOperator();
		
		operations.add(indexOfOp, ssop);
		
		undoList.add(new InsertRangeCommand(ssop, operations, indexOfOp));

		ColorOperator3 rop = ColorOperator3.createRgbFill(0, 0, 0); 
		
		operations.add(indexOfOp + 1, rop);
		
		undoList.add(new InsertRangeCommand(rop, operations, indexOfOp + 1));
		
		operations.add(indexOfOp + 2, pop);
		
		undoList.add(new InsertRangeCommand(pop, operations, indexOfOp + 2));
		
		RestoreStateOperator restop = new RestoreStateOperator();
		
		operations.add(indexOfOp + 3, restop);
		
		undoList.add(new InsertRangeCommand(restop, operations, indexOfOp + 3));
		
		// The new path element works on a copy of the state, so setting its dash and stroke paint
		// leaves this element's state untouched. It shares this element's listeners and is
		// appended to children.
		GraphicsState newSt = state.copy();
		
		newSt.dashPhase = dashPhase;
		
		newSt.strokePaint = new PaintSpec(PdfNull.getInstance());
		PathElement newElem = new PathElement(pop, newSt, context, operations, children, null);
		newElem.listeners.addAll(listeners);
		children.add(newElem);
	}

	/**
	 * Returns false when the image has no name, when another element in the child tree uses that
	 * name, or when the image is still found on a page. Returns true after removing the entry by
	 * name from the context's resources, or after walking up through ancestor form and page-tree
	 * resources.
	 */
	private boolean cleanResources() throws PDFException {
		if (StringUtil.isEmpty(image.getName()))
			return false;

		// check in the current content to see if another image exists with the
		// same name
		if (containsImageNamed(children, image.getName()))
			return false;

		// search immediate parent's resources
		if (removeNamedXObject(context.getPageState().getResolved("Resources"))) {
			return true;
		}

		if (hasImageOnAnyPage(image.getXObject()))
			return false;

		// The loop starts at the form's own context, because the immediate resources were already
		// handled by name above. Ancestor entries are matched by identity with the image
		// dictionary, not by name.
		if (context instanceof FormXObject) {
			FormXObject fo = (FormXObject) context;

			// check ancestors resources
			while (fo.context instanceof FormXObject) {
				fo = (FormXObject) fo.context;
				removeMatchingXObject(fo.getPageState().getResolved("Resources"));
			}

			if (fo.context instanceof PdfPage) {
				// remove from page's resources
				cleanParentResources(fo.context.getPageState());
			}

			return true;
		}

		// For a page, the search starts at its Parent node, which holds resources the page
		// inherits.
		if (context instanceof PdfPage) {
			PdfDictionary parent = (PdfDictionary) context.getPageState().getResolved("Parent");

			if (parent != null) {
				cleanParentResources(parent);
			}
		}

		return true;

	}

	/**
	 * Walks up the Parent chain, removing at each level an entry that points at this image's
	 * dictionary, and stops at the first node whose Parent is missing or not a dictionary.
	 */
	private void cleanParentResources(PdfDictionary parent) throws PDFException {
		removeMatchingXObject(parent.getResolved("Resources"));

		PdfObject ref = parent.getResolved("Parent");

		if (ref != null && ref instanceof PdfDictionary) {
			cleanParentResources((PdfDictionary) ref);
		}
	}
	
	/**
	 * Only the first key whose resolved value is the very same dictionary object as this image's
	 * is removed. It returns right away, so the enumeration is not continued after the change.
	 */
	private void removeMatchingXObject(PdfObject res) throws PDFException {
		if (res == null || !(res instanceof PdfDictionary))
			return;

		PdfObject xobjects = ((PdfDictionary) res).getResolved("XObject");

		if (xobjects == null || !(xobjects instanceof PdfDictionary))
			return;

		PdfDictionary xobjectsDict = (PdfDictionary) xobjects;
		Enumeration<?> e = xobjectsDict.getKeys();

		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			if (image.getXObject().getDictionary() == ((PdfDictionary) xobjects).getResolvedExact(name)) {
				xobjectsDict.remove(name);
				return;
			}
		}
	}

	/**
	 * Removes the XObject image if it is named with the same name as this
	 * image's name -- ImageElement.image
	 * 
	 * @return true if the XObject was removed otherwise false
	 */
	private boolean removeNamedXObject(PdfObject res) throws PDFException {
		if (res == null || !(res instanceof PdfDictionary))
			return false;

		PdfObject xobjects = ((PdfDictionary) res).getResolved("XObject");

		if (xobjects == null || !(xobjects instanceof PdfDictionary))
			return false;

		PdfDictionary xobjectsDict = (PdfDictionary) xobjects;

		// Matches on the key alone. Unlike removeMatchingXObject, it doesn't compare the value
		// with this image's dictionary.
		if (xobjectsDict.getRaw(image.getName()) != null) {
			xobjectsDict.remove(image.getName());
			return true;
		}

		return false;
	}

	/**
	 * Searches depth-first, going into the children of form XObjects. Any image element with an
	 * equal name counts as a match.
	 */
	private boolean containsImageNamed(Vector<AbstractRenderObject> list, String name) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) instanceof FormXObject) {
				if (containsImageNamed(((FormXObject) list.get(i)).getFormChildren(), name))
					return true;
			} else if (list.get(i) instanceof ImageElement) {
				if (StringUtil.areEqual(name, ((XObjectOperator2) ((ImageElement) list.get(i)).getCurrentOperation()).getName()))
					return true;
			}
		}

		return false;
	}

	/**
	 * Scans the content of every page, including nested form XObjects, and compares ImageBase
	 * objects by identity.
	 */
	private boolean hasImageOnAnyPage(ImageBase image) throws PDFException {
		ProcessDocument doc = context.getDocument();
		for (int i = 0; i < doc.getPageCount(); i++) {

			List<ContentOperator> content = ((BasePage) doc.getIPage(i)).getContents(true);
			if (containsImageInList(content, image)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * pageListener is told the index of each page where at least one operator was switched to the
	 * new image.
	 */
	private void replaceImageOnPages(ImageBase oldImage, ImageBase newImage, IndexListener pageListener) throws PDFException {
		ProcessDocument doc = context.getDocument();
		for (int i = 0; i < doc.getPageCount(); i++) {
			List<ContentOperator> content = ((BasePage) doc.getIPage(i)).getContents(true);
			if (replaceImageInList(content, oldImage, newImage)) {
				pageListener.onIndex(i);
			}
		}
	}

	/**
	 * Keeps scanning after a match, so every operator at every nesting depth that uses the old
	 * dictionary (compared by identity) is switched. Returns true if any of them was switched.
	 */
	private boolean replaceImageInList(List<ContentOperator> content, ImageBase oldImage, ImageBase newImage) {
		boolean changed = false;
		for (int j = 0; j < content.size(); j++) {
			if (content.get(j) instanceof XObjectOperator) {
				XObjectOperator xop = (XObjectOperator) content.get(j);

				List<ContentOperator> formContent = xop.getXObject().getOperators();
				if (replaceImageInList(formContent, oldImage, newImage))
					changed = true;
			} else if (content.get(j) instanceof XObjectOperator2) {
				XObjectOperator2 xop = (XObjectOperator2) content.get(j);

				if (xop.getXObject().getDictionary() == oldImage.getDictionary()) {
					xop.setXObject(newImage);
					changed = true;
				}
			}
		}

		return changed;
	}

	private boolean containsImageInList(List<ContentOperator> content, ImageBase image) {
		for (int i = 0; i < content.size(); i++) {
			if (content.get(i) instanceof XObjectOperator) {
				XObjectOperator xop = (XObjectOperator) content.get(i);

				if (containsImageInList(xop.getXObject().getOperators(), image)) {
					return true;
				}
			} else if (content.get(i) instanceof XObjectOperator2) {
				XObjectOperator2 xop = (XObjectOperator2) content.get(i);

				if (image == xop.getXObject())
					return true;
			}
		}

		return false;
	}
	
	/**
	 * Gives the page-to-pixel mapping for img. If the matrix is singular, it prints the stack
	 * trace and falls back to the identity.
	 */
	private AffineTransform getInverseTransform(ImageBase img) {
		AffineTransform transform = buildTransform(img);
		
		try {
			return transform.createInverse();
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
		}
		
		return new AffineTransform();
	}
	
	/***********************************************************
	 * 
	 * Collect all regions to redact
	 * 
	 */
	private void collectOutlineShapes(Graphics2D g2, List<? extends PdfAnnotation> annots, Area redactedAreas) {
		for (RedactAnnotation a : (List<RedactAnnotation>) (List) annots) {
			double annotHeight = a.getPageHeight();

			Rectangle2D r = a.getRectangle();
			double x = r.getX();
			double y = r.getY();

			AffineTransform tx = AffineTransform.getTranslateInstance(0, annotHeight);
			tx.scale(1, -1);

			AffineTransform oldTxf = g2.getTransform();
			g2.transform(tx);
			g2.translate(x, y);

			boolean oldFilled = a.isInteriorFill();
			a.setInteriorFill(true);
			a.paint(g2);
			a.setInteriorFill(oldFilled);

			g2.setTransform(oldTxf);

			// The redact shape is mapped by the flip alone, without the rectangle offset used for
			// painting, and added to the page-space area.
			redactedAreas.add(new Area(tx.createTransformedShape(a.getRedactShape())));
		}
	}
	
	/**
	 * With no existing reference, the image is added as a new object and registered under a name
	 * taken from the context. Otherwise the existing indirect object is overwritten, so everything
	 * that refers to it now gets the new data. The swap is then done across all pages.
	 */
	private void embedImage(PlacedImage pi, PdfReference ref, IndexListener pageListener) throws PDFException {
		ProcessDocument doc = context.getDocument();
		ImageBase embeddedImage = null;
		
		//If there is no reference, then embed the image in the document
		if (ref == null) {
			ref = DocumentUtils.getObjectWriter(doc).addObject(pi);
			String key = context.resolveName(ref);
			image.setName(key);
		} else {
			ref.setObject(pi);
			pi.setReference(ref);
		}
			
		embeddedImage = DocumentUtils.createImage(doc, ref, pi);
		replaceImageOnPages(image.getXObject(), embeddedImage, pageListener);
	}
	
	/**
	 * Same embedding as embedImage, but the new image is swapped only within this element's own
	 * operator list. Listeners are notified with no undo list, so the change can't be undone.
	 */
	private void embedImageFromSource(PdfStream ps, PdfReference ref) throws PDFException {
		ProcessDocument doc = context.getDocument();
		ImageBase embeddedImage = null;
		
		//If there is no reference, then embed the image in the document
		if (ref == null) {
			ref = DocumentUtils.getObjectWriter(doc).addObject(ps);
			String key = context.resolveName(ref);
			image.setName(key);
		} else {
			ref.setObject(ps);
			ps.setReference(ref);
		}
			
		embeddedImage = DocumentUtils.createImage(doc, ref, ps);
		replaceImageInList(this.operations, image.getXObject(), embeddedImage);
		notifyListeners(false, null);
	}
	
	public void replaceWithFile(File f) throws PDFException, IOException {
		PlacedImage pi = new PlacedImage(ImageIO.read(f), 72, 72, 1, 0.8f);
		ImageBase imgBase = image.getXObject();
		PdfReference imgRef = imgBase.getDictionary().getReference();
		embedImageFromSource(pi, imgRef);
	}
	
	/**
	 * Does nothing when there is no clip path. paintItems gets a temporary undo list, so whatever
	 * it records never reaches a caller's history.
	 */
	private void subtractArea(Area excludeArea) {
		if (clipPath != null) {
			Vector<Annotation> undoList = new Vector<Annotation>();
			context.paintItems(children, undoList);
		}
		
		if (clipPath != null) {
			Area clipArea = new Area(state.clip);
			clipArea.subtract(excludeArea);
			try {
				// The reduced clip is kept in page space in state.clip, and mapped back through
				// the inverse transform before being stored on the clip path, whose shape is in
				// image coordinates.
				Area localClipArea = clipArea.createTransformedArea(state.transform.createInverse());
				clipPath.setShape(localClipArea);
				state.clip = clipArea;
			} catch (NoninvertibleTransformException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns false when the element is outside the render list or annots is empty, and true
	 * otherwise. It burns the redaction fills into the image pixels, re-embeds the result, cuts
	 * the redacted areas out of the clip, and removes the image entirely when those areas cover
	 * the whole raster.
	 */
	public boolean rasterizeObjects(List<? extends PdfAnnotation> annots, IndexListener pageListener) throws PDFException {
		if (!isInRenderList())
			return false;
		
		if(annots.isEmpty())
			return false;
		
		ImageBase imgBase = image.getXObject();
		BufferedImage formRaster = null;
		
		//Check if this is an ImageMask
		if (imgBase instanceof ImageMask){
			formRaster = ((ImageMask) imgBase).toBufferedImage();
		}
		else{
			formRaster = imgBase.toImage();
			
			// Indexed rasters are redrawn into RGB, or ARGB when they aren't opaque, because
			// drawing fills onto an indexed image would be limited to its palette.
			if (formRaster.getType() == BufferedImage.TYPE_BYTE_INDEXED){
				int imageType;
				
				if (formRaster.getColorModel().getTransparency() == java.awt.Transparency.OPAQUE)
					imageType = BufferedImage.TYPE_INT_RGB;
				else
					imageType = BufferedImage.TYPE_INT_ARGB;
	
				BufferedImage newImg = new BufferedImage(formRaster.getWidth(), formRaster.getHeight(), imageType);
				Graphics2D g2 = newImg.createGraphics();
				g2.drawImage(formRaster, 0, 0, null);
				formRaster = newImg;
			}
			
		}
		
		//Build flipping transform
		AffineTransform txf = getInverseTransform(imgBase);
		
		//Find regions to redact
		Graphics2D g2 = formRaster.createGraphics();
		g2.transform(txf);
		Area redactedAreas = new Area();
		collectOutlineShapes(g2, annots, redactedAreas);
		
		// components is 3 when the source uses the CCITT or JBIG2 filter or is an image mask, and
		// 1 in all other cases.
		int components = 1;
		String filterName = imgBase.getFilterName();
		
		if ("ccittfaxdecode".equalsIgnoreCase(filterName) || "JBIG2Decode".equalsIgnoreCase(filterName) ||
				imgBase instanceof ImageMask)
			components = 3;

		
		//Prepare embedded image
		PlacedImage pi = null;

		pi = new PlacedImage(formRaster, 72, 72, components, 0.8f);
		if (imgBase instanceof ImageMask){
			pi.set("ImageMask", new PdfBoolean(true));
		}

		// The new image replaces the old one on every page that uses it, through the image's
		// existing reference when it has one.
		embedImage(pi, imgBase.getDictionary().getReference(), pageListener);
		
		subtractArea(redactedAreas);
		
		//If the redacted areas cover the whole image, remove the image
		Area smallImgArea = new Area(redactedAreas);
		smallImgArea = smallImgArea.createTransformedArea(txf);
		Rectangle2D intBox = new Rectangle2D.Double(0, 0, formRaster.getWidth(), formRaster.getHeight());
		
		if (smallImgArea.contains(intBox)){
			removeImage();
		}
				
		return true;
	}
	
	public XObjectOperator2 getImageObject() {
		return image;
	}
	
	/**
	 * Draws the rendered pixels into a TYPE_INT_RGB buffer unless they already have that type,
	 * then re-embeds them in this element's operators.
	 */
	public void convertToRgb() throws PDFException {
		ImageBase image = this.image.getXObject();
		BufferedImage buffImg = image.toImage();
		if (buffImg.getType() != BufferedImage.TYPE_INT_RGB) {
			BufferedImage rgbImage = new BufferedImage(buffImg.getWidth(),
				buffImg.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgbImage.createGraphics().drawImage(buffImg, 0, 0, null);
			buffImg = rgbImage;
		}

		PlacedImage pi = PlacedImage.fromImage(buffImg, 0.8f);

		embedImageFromSource(pi, image.getDictionary().getReference());
	}
	
	/**
	 * Replaces the image with a DeviceGray copy of its rendered pixels (JPEG quality 0.8).
	 */
	public void convertToGray() throws PDFException {
		ImageBase image = this.image.getXObject();
		BufferedImage buffImg = image.toImage();
		// The redraw is skipped when the rendered image is already TYPE_BYTE_GRAY.
		if (buffImg.getType() != BufferedImage.TYPE_BYTE_GRAY) {
			BufferedImage grayImage = new BufferedImage(buffImg.getWidth(),
				buffImg.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			grayImage.createGraphics().drawImage(buffImg, 0, 0, null);
			buffImg = grayImage;
		}

		PlacedImage pi = new PlacedImage(buffImg, 0, 0, 1, 0.8f);

		embedImageFromSource(pi, image.getDictionary().getReference());
	}

	/**
	 * Re-encodes the rendered pixels without any color change, over the same reference.
	 */
	public void recompress() throws PDFException {
		ImageBase image = this.image.getXObject();
		BufferedImage buffImg = image.toImage();

		PlacedImage pi = PlacedImage.fromImage(buffImg, 0.8f);

		embedImageFromSource(pi, image.getDictionary().getReference());
	}

	/**
	 * The encoder builds the new stream from the current image and the output options, and isFax
	 * is passed through to it.
	 */
	public void replaceWithStream(ImageOutputOptions oSettings, boolean isFax) throws PDFException, IOException {
		ImageBase image = this.image.getXObject();
		PdfStream ps = ImageEncoder.compressImage(new FontResourcePair(image, oSettings), isFax);
		embedImageFromSource(ps, image.getDictionary().getReference());
	}
	
	/**
	 * The padded pixel rectangle always maps onto the unit square. Example with w=200 and h=100:
	 * corner (0,0) goes to (0,1) and corner (200,100) goes to (1,0).
	 */
	protected Shape getImageSpaceBounds() {
		AffineTransform unitToDevice = getNormalizingTransform();

		ImageBase imageObject = image.getXObject();
		return unitToDevice.createTransformedShape(new Rectangle2D.Double(0, 0, imageObject.getPaddedWidth(), imageObject.getPaddedHeight()));
	}

	@Override
	protected Shape getShape() {
		return state.transform.createTransformedShape(new Rectangle2D.Float(0, 0, 1, 1));
	}

	@Override
	public ContentFactory getResource() {
		return new Copier();
	}
	
	/**
	 * Copies the image onto a page by appending save, a copy of this element's matrix, a copy of
	 * the operator, and restore to the end of the page content, recorded as one undo command
	 * before the content is added. In the same document a named copy is only registered. Otherwise
	 * its dictionary is added to the page resources under a new name, and that name is set on the
	 * copy.
	 */
	private class Copier implements ContentFactory {
		@Override
		public AbstractRenderObject createContent(PdfPage page, Vector<AbstractRenderObject> parentList, Collection<? extends ChangeListener2> listeners, List<Annotation> undoList)
			throws PDFException {

			// Add it to the current page.
			List<ContentOperator> newOps = new ArrayList<ContentOperator>();
			newOps.add(new SaveStateOperator());
			newOps.add(new ConcatMatrixOperator(new AffineTransform(state.transform)));
			
			XObjectOperator2 imgCopy = image.copy();
			
			newOps.add(imgCopy);
			newOps.add(new RestoreStateOperator());

			if (page.getDocument() == context.getDocument() && imgCopy.getName() != null) {
				ImagePlacer.registerXObject(page, imgCopy);
			} else {
				String name = ImagePlacer.addXObject(page, imgCopy.getXObject().getDictionary());
				imgCopy.setName(name);
			}

			List<ContentOperator> content = page.getContents(true);
			undoList.add(new InsertRangeCommand(newOps,	content, content.size()));
			content.addAll(newOps);

			// The copy is given this element's own state object, the same instance, together with
			// the page's render context. It gets the listeners it was given, is appended to
			// parentList, and then has toggleClip applied.
			ImageElement newElem = new ImageElement(imgCopy, state, ImagePlacer.getAnnotationSet(page), content, parentList, null);

			for (ChangeListener2 l : listeners)
				newElem.addListener(l);

			parentList.add(newElem);
			newElem.toggleClip(undoList);

			return newElem;
		}
	}

	/***********************************************************
	 * 
	 * 		Color Components
	 * 
	 ***********************************************************/
	@Override
	public void setColor(Color c, PdfPage page) throws PDFException {
		// Images with fewer than 8 bits per component are converted to RGB first. Because that
		// conversion replaces the XObject, the image is read again on the next line.
		if (image.getXObject().getBitsPerComponent() < 8)
			convertToRgb();
		
		ImageBase imgBase = image.getXObject();
		BufferedImage formRaster = imgBase.toImage();
		// The tint filter writes back into the same raster it reads from. The component rule that
		// follows is the same as in rasterizeObjects.
		new TintFilterOp(c).filter(formRaster, formRaster);
		

		int components = 1;
		String filterName = imgBase.getFilterName();
		
		if ("ccittfaxdecode".equalsIgnoreCase(filterName) || "JBIG2Decode".equalsIgnoreCase(filterName) ||
				imgBase instanceof ImageMask)
			components = 3;
		
		PlacedImage pi= new PlacedImage(formRaster, 72, 72, components, 0.8f);

		if (imgBase instanceof ImageMask){
			pi.set("ImageMask", new PdfBoolean(true));
		}
		
		embedImageFromSource(pi, image.getXObject().getDictionary().getReference());
	}
	
	@Override
	public void setStyle(int toPosition, Vector<Annotation> undoList) {
		if (!isInRenderList())
			return;
		
		if (toPosition < 0){
			LicenseValidator.logThrowable(new IllegalArgumentException("toPosition < 0"));
			return;
		}
		
		int index = children.indexOf(this);
		if (toPosition == index)
			return;
		
		children.remove(this);
		undoList.add(new RemoveTextCommand(image, operations, false, context));		
		operations.remove(image);
				
		List<ContentOperator> ops = new ArrayList<ContentOperator>();
		
		int contentIndex;
		
		// toPosition is compared with the size after removal. Example: with 5 children, moving the
		// element at 1 to position 4 leaves 4 children, so it takes the append branch.
		if (toPosition < children.size()){
			AbstractRenderObject render = children.get(toPosition);
			
			if (render instanceof TextElement){
				((TextElement) render).ensureTextBlock(undoList);
			}
			
			// Inserting at the target's clip index places the image ahead of the target together
			// with its clip. The matrix is the one concatInverse builds from the target's
			// transform and this element's transform.
			contentIndex = render.findClipIndex();
			
			AffineTransform tx = concatInverse(render.state.transform, state.transform);
			
			ops.add(new SaveStateOperator());
			ops.add(new ConcatMatrixOperator(new AffineTransform(tx)));
			ops.add(image);
			ops.add(new RestoreStateOperator());
			
			children.add(toPosition, this);
			undoList.add(new InsertRangeCommand(ops, operations, contentIndex));
			operations.addAll(contentIndex, ops);

		}else{//Moving to last position
			ops.add(new SaveStateOperator());
			
			/*If this is a form xobject, then the coordinates are relative to the the form, 
			so we need to invert the form transform*/
			if (context instanceof FormXObject){
				FormXObject formXObject = (FormXObject) context;
				AffineTransform tx = concatInverse(formXObject.state.transform, state.transform);
				
				ops.add(new ConcatMatrixOperator(tx));
			}else{
				ops.add(new ConcatMatrixOperator(new AffineTransform(state.transform)));
			}

			ops.add(image);
			ops.add(new RestoreStateOperator());
			children.add(this);
			
			contentIndex = operations.size();
			
			undoList.add(new InsertRangeCommand(ops, operations, contentIndex));
			operations.addAll(ops);

		}
		
		// toggleClip runs only after the operators are back in the list, and listeners are
		// notified after that.
		toggleClip(undoList);
		
		notifyListeners(true, undoList);

	}
	
	@Override
	public String toString() {
		// Reports the unpadded width and height, with the object number added only when the image
		// dictionary has a reference.
		int startWidth = image.getXObject().getWidth();
		int startHeight = image.getXObject().getHeight();
		PdfReference ref = this.getImageObject().getXObject().getDictionary().getReference();
		if (ref != null)
			return new StringBuilder(String.valueOf(Messages.INSTANCE.getString("Image"))).append(" (").append(ref.getObjectNumber()).append(") [w: ").append(startWidth).append(", h: ").append(startHeight).append("]").toString();
		else
			return new StringBuilder(String.valueOf(Messages.INSTANCE.getString("Image"))).append(" [w: ").append(startWidth).append(", h: ").append(startHeight).append("]").toString();
	}
}
