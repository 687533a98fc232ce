package com.solvalio.pdfua.fonts;

import com.solvalio.jb.f.path.TextElement;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfa.font.FontEmbedCheck;
import com.solvalio.font3.FontBase2;

public class FontEmbeddingCheck extends FontCheck {
	private static FontEmbeddingCheck INSTANCE = new FontEmbeddingCheck();
	/**
	 * The reporter keeps a reference to this singleton, so its messages are filed under this
	 * check.
	 */
	private FontEmbedCheck embeddingReporter = new FontEmbeddingReporter(this);

	public static FontEmbeddingCheck getInstance() {
		return INSTANCE;
	}

	private FontEmbeddingCheck() {
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 31-009";
	}

	@Override
	public void check(FormFieldAnnotation f) throws ConformanceException {
		TextElement field = f.getField();
		// Render mode 3 draws nothing in PDF, so such text is skipped before the font is examined.
		if (field.isInvisibleRenderMode()) {
			return;
		}
		FontBase2 font = field.getFont();

		// The reporter is called both for a font that is not embedded and for one from a font
		// collection. The reporter chooses the wording.
		if (!font.isEmbedded() || font.isCollectionFont()) {
			embeddingReporter.checkEmbedding(f);
		}
	}

	@Override
	public String getConformanceLevel() {
		return "For a font used by text intended to be rendered the font program is not embedded.";
	}

}
