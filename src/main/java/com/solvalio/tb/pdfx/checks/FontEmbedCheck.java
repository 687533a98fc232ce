/*
 * Walks a content stream's operators and, for each text-painting operator whose current font is
 * not embedded, decides whether that font can be embedded and passes the painted text to a shared
 * Unicode font cache for embedding. The ContentStreamProcessor base drives the walk: it calls
 * beforeOperator for each operator, and processPaint and processShading for painting and XObject
 * operators. Patterns and form XObjects are checked by a new FontEmbedCheck over their own
 * operators and resources. That new instance shares this one's resource manager, cache,
 * substitutions, reporter and page index. A font name can be mapped to a substitute from the
 * compliance options before the embeddability test.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.compliance.ComplianceOptions;
import com.solvalio.db.compliance.ComplianceOptions.FileSpec;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.PatternColorOperator;
import com.solvalio.pdf.content.operator.TextContent;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.font3.FontEmbedder.EmbedOutcome;
import com.solvalio.pdf.font3.FontEmbedder.EmbedStatus;
import com.solvalio.pdf.font3.FontEmbedder.EmbedCallback;
import com.solvalio.pdf.font3.FontEmbedder.FontAlias;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.GlyphSource;
import com.solvalio.rb.shading.Painter;
import com.solvalio.tb.pdfua.FormTransforms;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FontEmbedCheck extends ContentStreamProcessor {
	private List<ContentOperator> pages;
	private PageResources resources;
	private PageResourceManager prm;
	private PdfaDocument document;
	private UnicodeFontCache embedder;
	private ComplianceOptions substitutions;
	private ErrorHandler reporter;
	private int pageIndex;

	/**
	 * Each instance, nested ones included, starts from a new GraphicsState rather than the
	 * caller's state.
	 */
	public FontEmbedCheck(List<ContentOperator> pages, PageResources resources, PageResourceManager prm, PdfaDocument document, UnicodeFontCache embedder, ComplianceOptions substitutions, ErrorHandler reporter, int pageIndex) throws PDFException {
		super(new GraphicsState());

		this.pages = pages;
		this.resources = resources;
		this.prm = prm;
		this.embedder = embedder;
		this.document = document;
		this.substitutions = substitutions;
		this.reporter = reporter;
		this.pageIndex = pageIndex;
	}

	@Override
	protected void beforeOperator(ContentOperator operator) throws PDFException {
		// Pattern colour operators are handled here, before the base class sees them, so text
		// drawn inside a pattern's content is also checked.
		if (operator instanceof PatternColorOperator) {
			visitXObject((PatternColorOperator) operator);
		}
	}

	/**
	 * Only a pattern whose painter is a Painter has child operators and resources to recurse into;
	 * other ShapePainter kinds are skipped.
	 */
	private void visitXObject(PatternColorOperator plco) throws PDFException {
		ShapePainter sp = plco.getPattern();
		if (sp instanceof Painter) {
			Painter pd = (Painter) sp;
			new FontEmbedCheck(pd.getChildren(), pd.getResources(), prm, document, embedder, substitutions, reporter, pageIndex).process();
		}
	}

	/**
	 * Maps the glyph metrics' bounds through the text rendering transform first and then through
	 * the current transform, giving the box that the report entry uses to locate the text.
	 */
	private Rectangle2D getTextBounds(TextContent textSO) {
		GlyphSource metrics = textSO.getMetrics(graphicsState.imageParams);
		AffineTransform fontRenderT = FormTransforms.buildTransform(graphicsState);
		AffineTransform concatedAT = new AffineTransform(graphicsState.transform);
		concatedAT.concatenate(fontRenderT);
		return concatedAT.createTransformedShape(metrics.getBounds()).getBounds2D();
	}

	@Override
	protected void processPaint(ConditionalOperator conditionalOp) throws PDFException {
		if (conditionalOp instanceof TextContent) {
			TextContent textSO = (TextContent) conditionalOp;
			// Text already in an embedded font, or with no characters, is left alone.
			if (needsEmbedding(textSO, graphicsState)) {
				FontBase2 font = graphicsState.imageParams.font;
				String fontResourceName = graphicsState.clipState.getFontName();
				// The font is looked up by its resource name in this stream's own resources; a
				// missing entry stops the whole walk with an exception.
				PdfDictionary d = resources.findFont(fontResourceName);
				if (d == null) {
					throw new PDFException("No font dictionary for font: " + fontResourceName); //$NON-NLS-1$
				}

				// the text's encoding must be usable before its font can be embedded
				if (textSO.getPath(graphicsState.imageParams).isReversible()) {
					// we now know what glyphs are used, let's embed them (if we can)

                    PdfFontResource f = new PdfFontResource(font, d);
					// Substitutions are optional; without options the lookup below returns null
					// and the original font is used.
					Map<String, FileSpec> substitutions2 = substitutions != null ? substitutions.getFileSpecs() : null;
					FontAlias substitute = findSubstitute(f, substitutions2);
					PdfFontResource alternate = null;
                    // The alternate wraps the same font and dictionary but takes the substitute's
                    // override name and the original's style.
                    if (substitute != null) {
                        alternate = new PdfFontResource(font, d);
                        alternate.setOverrideName(substitute.getOverrideName());
                        alternate.setStyle(f.getStyle());
                        
                        // a hidden substitute takes the place of the original font
                        if (substitute.isSwapped()) {
                            // After the swap, f, the resource that is tested and embedded below,
                            // carries the substitute name.
                            PdfFontResource original = f;
                            f = alternate;
                            alternate = original;
                        }
                    }
                    
					// The page set decides embeddability; any status other than CanEmbed is
					// reported on this page (one-based) with the text's bounds, and processing
					// continues.
					EmbedOutcome result = prm.getPageSet().checkEmbeddable(f);
					if (result.status != EmbedStatus.CanEmbed) {
						reporter.addResult(new PageEntry("Font Embedding", result.describe() + " font named " + f.getFontName(), pageIndex + 1, getTextBounds(textSO), false)); //$NON-NLS-1$ //$NON-NLS-2$
					}
					// A callback can be present even when a problem was reported; when it is null,
					// nothing is embedded for this text.
					EmbedCallback ef = result.getCallback();
					if (ef != null) {
						try {
							// A ConformanceException from the cache is rethrown as a PDFException,
							// so callers deal with a single exception type.
							embedder.addUnicodeText(graphicsState, ef, textSO, d);
						} catch (ConformanceException e) {
							throw new PDFException("Failed to create embeddable font"); //$NON-NLS-1$
						}
					}
				} else {
					// A non-reversible encoding aborts the whole walk rather than skipping this
					// text.
					throw new PDFException("Can't embed font. Error with encoding"); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Tries each candidate from splitName in order against the file-spec map and returns an alias
	 * for the first hit; if the stripped name cannot be read, there is no substitute. The alias
	 * treats a hidden file spec as swapped and uses its description as the override name.
	 */
	private FontAlias findSubstitute(PdfFontResource f, Map<String, FileSpec> substitutions2) {
		if (substitutions2 == null)
			return null;
		
		String strippedName;
		try {
			strippedName = f.getStrippedName();
		} catch (PDFException e1) {
			return null;
		}
		
		for (String segment : splitName(strippedName)) {
			final FileSpec fileSpec = substitutions2.get(segment);
			if (fileSpec != null) {
				return new FontAlias() {
					@Override
					public boolean isSwapped() {
						return fileSpec.isHidden();
					}
					
					@Override
					public String getOverrideName() {
						return fileSpec.getDescription();
					}
				};
			}
		}
		return null;
	}

	/**
	 * Builds lookup candidates: the stripped name itself, then word-split forms from longest to
	 * shortest. For "ArialBold-Italic" the matches record "Arial" and "Arial Bold", the tail adds
	 * "Arial Bold Italic", and the result is ["ArialBold-Italic", "Arial Bold Italic", "Arial
	 * Bold", "Arial"]. A name with no split points yields only itself.
	 */
	private List<String> splitName(String strippedName) {
		List<String> s = new ArrayList<String>();
		s.add(strippedName);
		List<String> segments = new ArrayList<String>();
		Matcher m = Pattern.compile("( |-)|([a-z][A-Z])").matcher(strippedName); //$NON-NLS-1$
		
		String candidate = ""; //$NON-NLS-1$
		int last = 0;
		while (m.find()) {
			// Space or hyphen match: the text since the last split is appended and recorded, and
			// last moves past the separator so that the separator is dropped.
			if (m.group(1) != null) {
				if (m.start() > last) {
					candidate += strippedName.substring(last, m.start());
					segments.add(candidate);
				}
				last = m.end();
			} else if (m.group(2) != null) {
				candidate += strippedName.substring(last, m.start()+1);
				segments.add(candidate);
				last = m.end()-1;
			}
			// Every match adds a space to the running candidate, so each recorded segment is a
			// prefix of the next one.
			candidate += " "; //$NON-NLS-1$
		}
		// The remainder after the final split completes the full spaced name; it is skipped when
		// there were no splits or when the name ends at a separator.
		if (last > 0 && last < strippedName.length()) {
			segments.add(candidate + strippedName.substring(last));
		}
		// Reversed so that longer, more specific names are tried before their shorter prefixes.
		Collections.reverse(segments);
		s.addAll(segments);
		return s;
	}

	private boolean needsEmbedding(TextContent textSO, GraphicsState gs) {
		if (!gs.imageParams.font.isEmbedded() && textSO.getChars().length > 0) {
			return true;
		}
		return false;
	}

	@Override
	protected void processShading(XObjectOperator xo) throws PDFException {
		// A form XObject is walked with its own operators and resources, and its findings are
		// reported against the same page.
		FormXObject fxo = xo.getXObject();
		List<ContentOperator> form = fxo.getOperators();
		new FontEmbedCheck(form, fxo.getResources(), prm, document, embedder, substitutions, reporter, pageIndex).process();
	}
	
	/**
	 * Entry point: feeds this instance's operator list to the base-class walk.
	 */
	public void process() throws PDFException {
		processOperators(pages);
	}
}
