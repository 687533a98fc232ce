/*
 * Walks content operators through the ContentStreamProcessor base and hands each painted item to
 * the configured checks, writing their findings to one ErrorHandler. Form XObjects are processed
 * by a nested converter that shares the same output and starts from the current transform. A
 * pattern selected as a color is run once into its own ErrorHandler. Its findings are then copied
 * onto the page at the bounds of each stroke, fill or text later painted with it. The pattern
 * cache belongs to each converter, so a nested converter starts with an empty one.
 */
package com.solvalio.tb.parser;

import com.solvalio.tb.operators.OperatorCheck;
import com.solvalio.tb.k.pdfx.PdfxCheck;
import com.solvalio.font3.GlyphSource;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.content.operator.AbstractTextOperator;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.PatternColorOperator;
import com.solvalio.pdf.content.operator.ShadingOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.tb.pdfua.FormTransforms;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.shading.Painter;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageContentConverter extends ContentStreamProcessor
{
	private PageInfo pageInfo;
	private PageResources resources;
	private List<PdfxCheck> contentProcessors;
	private List<OperatorCheck> annotationProcessors;
	private ErrorHandler outputTarget;
	/**
	 * Maps each Painter already run to the ErrorHandler holding its findings. A Painter found here
	 * is not run again by this converter.
	 */
	private Map<Painter, ErrorHandler> formResults = new HashMap<Painter, ErrorHandler>();

	/**
	 * One-based, and taken from the page's own index rather than passed in by the caller.
	 */
	private int pageNumber;

	public PageContentConverter(PageInfo pageInfo, PageResources res, List<PdfxCheck> contentProcessors, List<OperatorCheck> annotationProcessors, ErrorHandler out, AffineTransform transform)
	{
		// The crop box goes to the base processor, and then the given matrix is concatenated onto
		// its transform. Nested converters pass the parent's current transform here.
		super(pageInfo.page.getCropBox());
		graphicsState.transform.concatenate(transform);
		
		this.pageInfo = pageInfo;
		this.resources = res;
		this.contentProcessors = contentProcessors;
		this.annotationProcessors = annotationProcessors;
		this.outputTarget = out;
		// Page index 0 gives page number 1.
		this.pageNumber = this.pageInfo.page.getPageIndex() + 1;
	}
	
	public void processContent(List<ContentOperator> operators) throws PDFException
	{
		super.processOperators(operators);
	}

	/**
	 * Runs before the base class handles each operator. Every operator check sees the operator
	 * first. A pattern color selection then triggers the one-time pattern pass, so its stored
	 * results exist before anything is painted with that pattern.
	 */
	@Override
	protected void beforeOperator(ContentOperator operator) throws PDFException 
	{
		for (int i = 0; i < this.annotationProcessors.size(); i++)
			this.annotationProcessors.get(i).checkOperator(operator, this.outputTarget, this.pageNumber);
		
		if (operator instanceof PatternColorOperator)
			processXObject((PatternColorOperator) operator);
	}
	
	/**
	 * Dispatches by operator type. A conditional operator of any other type gets no checks here.
	 */
	@Override
	protected void processPaint(ConditionalOperator operator) throws PDFException
	{
		if(operator instanceof PathPaintOperator)
		{
			processPaint((PathPaintOperator) operator);
		}
		else if(operator instanceof XObjectOperator2)
		{
			processImage((XObjectOperator2) operator);
		}
		else if(operator instanceof AbstractTextOperator)
		{
			processTextObject((AbstractTextOperator) operator);
		}
		else if (operator instanceof ShadingOperator)
		{
			processPattern((ShadingOperator) operator);
		}
	}
	
	/**
	 * Only Painter patterns not yet in formResults are run. Their children go through a fresh
	 * converter that writes to a separate ErrorHandler built from the page output's document,
	 * profile and listener. Those findings therefore do not land on the page directly; they are
	 * copied at the painted bounds later.
	 */
	private void processXObject(PatternColorOperator operator) throws PDFException
	{
		ShapePainter pattern = operator.getPattern();
		if (pattern instanceof Painter && this.formResults.get(pattern) == null)
		{
			ErrorHandler output = new ErrorHandler((ProcessDocument) this.outputTarget.getDocument(), outputTarget.getProfile(), this.outputTarget.getListener());
			Painter dfs = (Painter) pattern;
			
			// The nested pass starts from the transform in effect when the pattern is selected.
			PageContentConverter pcc = new PageContentConverter(this.pageInfo, dfs.getResources(), this.contentProcessors, this.annotationProcessors, output, this.graphicsState.transform);
			pcc.processContent(dfs.getChildren());
			formResults.put((Painter) pattern, output);
			
		}
	}

	/**
	 * This override receives XObject operators and treats the object as a form. Every content
	 * check first sees the form dictionary. Then a nested converter processes the form's own
	 * operators with the form's resources and the current transform, writing to the same output.
	 */
	@Override
	protected void processShading(XObjectOperator operator) throws PDFException
	{
		FormXObject form = operator.getXObject();
		
		PageResourceManager rm = ((PdfPage) this.pageInfo.page).getDocumentContext().getResourceManager();
		
		for (int i = 0; i < this.contentProcessors.size(); i++)
		{
			try
			{
				this.contentProcessors.get(i).checkForm((PdfStream) form.getDictionary(), this.graphicsState, this.outputTarget, this.pageNumber, this.resources, rm);
			} catch (PDFException e)
			{
				e.printStackTrace();
			}
		}
		
		PageContentConverter pcc = new PageContentConverter(this.pageInfo, form.getResources(), this.contentProcessors, this.annotationProcessors, this.outputTarget, this.graphicsState.transform);
		pcc.processContent(form.getOperators());
		
	}
	
	/**
	 * Runs the image checks. Each check gets the resource manager from the page's document context
	 * along with the page resources.
	 */
	private void processImage(XObjectOperator2 operator)
	{
		PageResourceManager rm = ((PdfPage) this.pageInfo.page).getDocumentContext().getResourceManager();
		for (int i = 0; i < this.contentProcessors.size(); i++)
		{
			try
			{
				// The null test sits inside the loop, so an unreadable image adds its message once
				// per content check; with two checks the message appears twice.
				if (operator.getXObject().getDictionary() == null)
					this.outputTarget.addMessage("Error reading image", "There was an error reading an image in the document.", this.pageNumber); //$NON-NLS-1$ //$NON-NLS-2$
				else
					this.contentProcessors.get(i).checkImage(operator.getXObject().getDictionary(), this.graphicsState, this.outputTarget, this.pageNumber, this.resources, rm);
			} catch (PDFException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * An operator can both stroke and fill, and then both halves run, stroke first. Each half runs
	 * the shape checks. If the matching color space is a Painter with stored results, each of its
	 * findings is re-added at the shape's transformed bounds on this page.
	 */
	private void processPaint(PathPaintOperator operator)
    {
		if(operator.isStroke())
		{
			for (int i = 0; i < this.contentProcessors.size(); i++)
				this.contentProcessors.get(i).checkStrokedShape(operator.getShape(), this.graphicsState, this.outputTarget, this.pageNumber);
			
			if (this.graphicsState.strokeColorSpace instanceof Painter)
			{
				// Bounds are the shape mapped through the current transform. For example, a 10 by
				// 10 square at the origin under the page flip with height 792 yields a box from y
				// 782 to 792.
				Rectangle2D bounds = this.graphicsState.transform.createTransformedShape(operator.getShape()).getBounds2D();
				ErrorHandler output = this.formResults.get(this.graphicsState.strokeColorSpace);
				// Results exist only for patterns this converter ran through a pattern color
				// operator; otherwise nothing is copied.
				if (output != null)
				{
				    for (com.solvalio.db.document.PageInfo info : output.getPages())
				    {
				    	this.outputTarget.addMessageAt(info.getName(), info.getDescription(), this.pageNumber, bounds);
				    }
				}
			}
		}
		if(operator.isFill())
		{
			for (int i = 0; i < this.contentProcessors.size(); i++)
				this.contentProcessors.get(i).checkFilledShape(operator.getShape(), this.graphicsState, this.outputTarget, this.pageNumber);
			
			if (this.graphicsState.fillColorSpace instanceof Painter)
			{
				Rectangle2D bounds = this.graphicsState.transform.createTransformedShape(operator.getShape()).getBounds2D();
				ErrorHandler output = this.formResults.get(this.graphicsState.fillColorSpace);
				if (output != null)
				{
				    for (com.solvalio.db.document.PageInfo info : output.getPages())
				    {
				    	this.outputTarget.addMessageAt(info.getName(), info.getDescription(), this.pageNumber, bounds);
				    }
				}
			}
		}
	}

	/**
	 * Text checks always run. Pattern findings are copied only when imageParams.isVisible() is
	 * true, separately for the stroke and fill color spaces.
	 */
	private void processTextObject(AbstractTextOperator operator)
	{
		for (int i = 0; i < this.contentProcessors.size(); i++)
			this.contentProcessors.get(i).checkPage(operator, this.graphicsState, this.outputTarget, this.pageNumber);
			
		if (this.graphicsState.imageParams.isVisible() && this.graphicsState.strokeColorSpace instanceof Painter)
		{
			GlyphSource metrics = operator.getMetrics(this.graphicsState.imageParams);
			// Glyph bounds go through the text matrix built by FormTransforms and then through the
			// current transform. Working on a copy leaves graphicsState.transform itself
			// unchanged.
			AffineTransform transform = FormTransforms.buildTransform(this.graphicsState);
						
			AffineTransform t = new AffineTransform(this.graphicsState.transform);
			t.concatenate(transform);
			Rectangle2D bounds = t.createTransformedShape(metrics.getBounds()).getBounds2D();
			
			ErrorHandler output = this.formResults.get(this.graphicsState.strokeColorSpace);
			if (output != null)
			{
			    for (com.solvalio.db.document.PageInfo info : output.getPages())
			    {
			    	this.outputTarget.addMessageAt(info.getName(), info.getDescription(), this.pageNumber, bounds);
			    }
			}
		}
		// Mirrors the stroke case but is keyed by the fill color space, so a pattern used for both
		// adds its findings twice.
		if (this.graphicsState.imageParams.isVisible() && this.graphicsState.fillColorSpace instanceof Painter)
		{
			GlyphSource metrics = operator.getMetrics(this.graphicsState.imageParams);
			AffineTransform transform = FormTransforms.buildTransform(this.graphicsState);
						
			AffineTransform t = new AffineTransform(this.graphicsState.transform);
			t.concatenate(transform);
			Rectangle2D bounds = t.createTransformedShape(metrics.getBounds()).getBounds2D();
			
			ErrorHandler output = this.formResults.get(this.graphicsState.fillColorSpace);
			if (output != null)
			{
			    for (com.solvalio.db.document.PageInfo info : output.getPages())
			    {
			    	this.outputTarget.addMessageAt(info.getName(), info.getDescription(), this.pageNumber, bounds);
			    }
			}
		}
	}

	/**
	 * Shading checks receive the shading, the graphics state, both resource sets and the page
	 * number. A PDFException from one check is printed, and the loop moves on to the next check.
	 */
	private void processPattern(ShadingOperator operator)
	{
		PageResourceManager rm = ((PdfPage) this.pageInfo.page).getDocumentContext().getResourceManager();
		for (int i = 0; i < this.contentProcessors.size(); i++)
		{
			try
			{
				this.contentProcessors.get(i).checkShading(operator.getShading(), this.graphicsState, this.outputTarget, this.pageNumber, this.resources, rm);
			} catch (PDFException e)
			{
				e.printStackTrace();
			}
		}
	}
}
