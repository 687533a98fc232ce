/*
 * Turns one paragraph's runs into layout boxes, either all at once through layoutAll or one line
 * at a time through layoutNext. A BlockMeasurer does the measuring. The pending flag, seeded from
 * the source's hidden state, marks a leading tab that still has to be placed. layoutNext clears
 * the flag once the tab box is made and sets it again when the tab must wait for another line, and
 * hasContent reads both the flag and the measurer.
 */
package com.solvalio.ib.layout;

import com.solvalio.bb.b.e.paragraph.LayerList;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.TextRunSource;
import com.solvalio.bb.text.node.RunNode;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.engine.layout3.measure.BlockMeasurer;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.layout2.RuleElement;
import com.solvalio.ib.layout2.LineTabLeader;
import com.solvalio.ib.layout2.BarElement;
import com.solvalio.ib.layout2.TabLeader;
import com.solvalio.office.OfficeException;

import java.util.ArrayList;
import java.util.List;

public class DpiScale {
	private BlockMeasurer blocks;
	private boolean pending;
	private LayerList layoutList;
	private TextRunSource source;

	public DpiScale(TextRunSource source) {
		this.source = source;
		this.layoutList = source.getFont();
		this.pending = source.isHidden();
		blocks = new BlockMeasurer(source.getRuns());
	}

	private DpiScale() {

	}

	@Override
	public DpiScale clone() {
		DpiScale copy = new DpiScale();
		copy.source = source;
		copy.layoutList = layoutList;
		copy.pending = pending;
		copy.blocks = blocks.clone();
		return copy;
	}

	private DocumentDefaults layoutItem(LayoutItem child, TextLine line) {
		MergedBox box = new MergedBox(line);
		box.addElement(child);
		return box;
	}

	public List<DocumentDefaults> layoutAll(TextLine line) throws LayoutException, DrawException {
		// The local clone shadows the field, so every later use of blocks in this method measures
		// on the clone and not on the instance's measurer.
		BlockMeasurer blocks = this.blocks.clone();
		List<DocumentDefaults> output = new ArrayList<DocumentDefaults>();
		MergedBox box = new MergedBox(line);
		List<LayoutItem> children = blocks.collectLines(box);
		// With a hidden source, the first collected item goes into a tab box sized from the line's
		// available width plus its box width, and every other item gets its own MergedBox.
		if (source.isHidden()) {
			DocumentDefaults output2 = TabLeader.create(line.getAvailableWidth() + line.getBoxWidth(), layoutList,
					source.getNodeStyle()).createBox(line);
			if (!children.isEmpty()) {
				output2.addElement(children.get(0));
			}
			output.add(output2);
			for (int i = 1; i < children.size(); i++) {
				output.add(layoutItem(children.get(i), line));
			}
		} else {
			for (LayoutItem child : children) {
				output.add(layoutItem(child, line));
			}
		}
		while (!blocks.isDone()) {
			children = blocks.collectLines(box);
			for (LayoutItem child : children) {
				output.add(layoutItem(child, line));
			}
		}
		return output;
	}

	public Either<DocumentDefaults, LayoutElement> layoutNext(TextLine line) throws OfficeException {
		if (!hasContent()) {
			throw new DrawException("There is no content left to measure");
		}
		DocumentDefaults result;
		boolean inline;
		// A pending tab is placed before any runs. The code builds a tab element, falls back to a
		// plain box when no alignment matches, or sets pending again and returns an empty Left so
		// the tab is retried on another line.
		if (pending) {
			TabLeader tab = null;
			pending = false;
			RunNode tabNode = source.getNodeStyle();
			if (tabNode.isHidden()) {
				Alignment tabAlignment = tabNode.getNodeStyle();
				if (tabAlignment == Alignment.LEFT) {
					if (line.isParagraphEnd() && line.hasNoContent()) {
						tab = new RuleElement(0f);
					} else {
						pending = true;
						return new Either.Left<>(null);
					}
				} else if (tabAlignment == Alignment.CENTER) {
					// Example: with ascent 200, available width 60 and box width 20, halfway is
					// 100, which is at least 80, so the tab length is 100 - 60 - 20 = 20.
					float halfway = line.getAscent() / 2;
					if (halfway >= line.getAvailableWidth() + line.getBoxWidth()) {
						tab = new LineTabLeader(halfway - line.getAvailableWidth() - line.getBoxWidth(), null, tabNode);
					} else {
						pending = true;
						return new Either.Left<>(null);
					}
				} else if (tabAlignment == Alignment.RIGHT) {
					tab = new BarElement(line.getAscent() - line.getAvailableWidth() - line.getBoxWidth(), null,
							tabNode);
				}
			} else {
				tab = TabLeader.create(line.getAvailableWidth() + line.getBoxWidth(), layoutList, source.getNodeStyle());
			}
			if (tab != null) {
				// A tab longer than the line ascent is deferred when the line fits the page; a bar
				// element is never deferred by this check.
				if (tab.length() > line.getAscent() && line.fitsPage() && !(tab instanceof BarElement)) {
					pending = true;
					return new Either.Left<>(null);
				}

				TextMarker marker = source.getFrame();
				if (marker != null) {
					tab.setTab(marker);
				}
				result = tab.createBox(line);
			} else {
				result = new MergedBox(line);
			}
			inline = true;
		} else {
			inline = false;
			result = new MergedBox(line);
		}
		// A Right from the measurer is passed up at once. Each non-null Left item is added to the
		// box, and the loop continues only while isLineDone reports true and content remains.
		while (hasContent()) {
			Either either = blocks.nextLine(result);
			if (either instanceof Either.Right) {
				return new Either.Right<>((LayoutElement) either.right());
			} else {
				LayoutItem item = (LayoutItem) either.left();
				if (item == null) {
					if (blocks.isLineDone()) {
						continue;
					}
				} else {
					result.addElement(item);
					if (blocks.isLineDone()) {
						continue;
					}
				}
			}
			break;
		}
		// An empty box is reported as a null Left, except on the inline tab path, where the box is
		// kept even when empty.
		if (!result.hasNoContent() || inline) {
			result.resetLayout();
		} else {
			result = null;
		}
		return new Either.Left<>(result);
	}

	public boolean hasContent() {
		return pending || !blocks.isDone();
	}

	public boolean isDone() throws LayoutException, DrawException {
		return !hasContent();
	}
}
