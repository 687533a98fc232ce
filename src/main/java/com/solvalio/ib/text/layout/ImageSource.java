/*
 * Yields a single inline node as one TextItem. Either read method returns that item and sets done,
 * after which isExhausted reports true. readNext does not check the flag and builds a new item on
 * each call, so callers test isExhausted before reading.
 */
package com.solvalio.ib.text.layout;

import com.solvalio.bb.text.node.InlineNode;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.layout2.TextItem;

import java.util.ArrayList;
import java.util.List;

public class ImageSource implements TextLayoutSource {
	private InlineNode image;
	private boolean done = false;

	public ImageSource(InlineNode inlineNode) {
		image = inlineNode;
	}

	@Override
	public Either<? extends TextItem, LayoutElement> readNext(LayoutSettings layoutSettings) throws LayoutException {
		done = true;
		return new Either.Left<TextItem, LayoutElement>(new TextItem(image, layoutSettings));
	}

	@Override
	public boolean isExhausted() {
		return done;
	}

	@Override
	public ImageSource clone() {
		// The copy keeps the done flag, so a clone of a source that has been read is already
		// exhausted.
		ImageSource source = new ImageSource(image);
		source.done = done;
		return source;
	}

	@Override
	public List<? extends LayoutItem> readAll(LayoutSettings layoutSettings) throws LayoutException {
		List<TextItem> layoutItems = new ArrayList<TextItem>();
		layoutItems.add(new TextItem(image, layoutSettings));
		done = true;
		return layoutItems;
	}
}
