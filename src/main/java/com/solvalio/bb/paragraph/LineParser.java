/*
 * Turns a list of text frames into the ParsedLine objects of one paragraph, in two passes.
 * flattenTokens first walks the frames once into a flat Marker list and resolves field blocks
 * against the shared FieldStack. An ImageNode in a field-content frame opens a block:
 * StyleCollector and RunVisitor consume the frames that follow and rewrite them. A PageNode pops
 * the innermost open field. buildLines then drives a single ListIterator through parseLine,
 * parseSegments, parseSegment, parseRunItems and parseText, each of which consumes the tokens it
 * recognises and steps back over the first one it does not, while pending NamedMarkers travel in a
 * shared comments list until a content item takes them.
 */
package com.solvalio.bb.paragraph;

import com.solvalio.layout.ContentAdapter;
import com.solvalio.layout.TextRun;
import com.solvalio.bb.elements.ElementVisitable;
import com.solvalio.bb.elements.ElementVisitor;
import com.solvalio.bb.b.formfield.BreakField;
import com.solvalio.bb.b.formfield.CheckBoxFactory;
import com.solvalio.bb.b.formfield.FieldBlank;
import com.solvalio.bb.b.formfield.FieldEnd;
import com.solvalio.bb.b.formfield.FieldLabel;
import com.solvalio.bb.b.formfield.FieldStack;
import com.solvalio.bb.b.formfield.FieldVisitor;
import com.solvalio.bb.b.formfield.NamedFlagField;
import com.solvalio.bb.b.formfield.ObjectField;
import com.solvalio.bb.b.formfield.PlainField;
import com.solvalio.bb.b.formfield.SpacerField;
import com.solvalio.bb.b.formfield.SymbolField;
import com.solvalio.bb.b.formfield.ValueField;
import com.solvalio.bb.b.f.fieldcode.FieldException;
import com.solvalio.bb.b.f.fieldcode.FieldFactory;
import com.solvalio.bb.shape.text.FrameContent;
import com.solvalio.bb.shape.text.RichText;
import com.solvalio.bb.shape.text.TaggedText;
import com.solvalio.bb.shape.text.TextContent;
import com.solvalio.bb.shape.text.TextRunSequence;
import com.solvalio.bb.shape.text.run.ListMarkerRun;
import com.solvalio.bb.shape.text.run.PilcrowRun;
import com.solvalio.bb.shape.text.run.SectionPilcrowRun;
import com.solvalio.bb.shape.text.run.SymbolRun;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.node.ContainerNode;
import com.solvalio.bb.text.node.FieldNode;
import com.solvalio.bb.text.node.GroupNode;
import com.solvalio.bb.text.node.ImageNode;
import com.solvalio.bb.text.node.InlineNode;
import com.solvalio.bb.text.node.Marker;
import com.solvalio.bb.text.node.NodeVisitor;
import com.solvalio.bb.text.node.PageNode;
import com.solvalio.bb.text.node.RunNode;
import com.solvalio.bb.text.node.TextNode;
import com.solvalio.util.LicenseValidator;
import com.solvalio.office.OfficeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class LineParser {
	/**
	 * Returns one ParsedLine per parsed line. An OfficeException propagates, but any
	 * RuntimeException is logged and the lines built so far are returned.
	 */
	public static List<ParsedLine> buildLines(List<? extends TextFrame> source, FieldStack handler, ParagraphStyle decorations, boolean parsingTerminalParagraph) throws OfficeException {
		List<ParsedLine> out = new ArrayList<ParsedLine>();

		try {
			/*
			 * flattenTokens() turns all line content into independent tokens
			 * that parseLine() groups into ParsedLines. The token list always
			 * ends with a SectionPilcrowRun.
			 */

			List<Marker> tokens = flattenTokens(source, handler, decorations.getBorderStyle());
			ListIterator<Marker> match = tokens.listIterator();
			ParseState lastToken = new ParseState();

			while (match.hasNext()) {
				int bookmark = match.previousIndex(); // to detect when no progress is made

				try {
					ParsedLine line = parseLine(match, decorations, lastToken, parsingTerminalParagraph);
					out.add(line);
				} catch (TokenParseException e) {
					LicenseValidator.logThrowable(new RuntimeException(e));
					// A failed line that still consumed tokens is skipped, and parsing resumes
					// after those tokens. A line that consumed nothing would fail again forever,
					// so an empty line is appended and the loop ends.
					if (match.previousIndex() == bookmark) {
						out.add(new ParsedLine(Collections.<ParagraphContent> emptyList(), decorations));
						break;
					}
				}
			}

		} catch (RuntimeException e) {
			LicenseValidator.logThrowable(e);
		}

		return out;
	}

	/**
	 * Builds one line from the segments before the next end-of-line token, with the markers
	 * gathered on the way added as its trailing annotations. If the tokens run out before any end
	 * token, the line is built without one.
	 */
	private static ParsedLine parseLine(final ListIterator<Marker> match, ParagraphStyle decorations, ParseState lastToken, boolean parsingTerminalParagraph)
			throws TokenParseException, OfficeException {

		if (!match.hasNext()) {
			throw new TokenParseException("Can not parse empty token list into IRXWPFLine");
		}

		List<NamedMarker> comments = new ArrayList<NamedMarker>();
		List<ParagraphContent> content = parseSegments(match, decorations, comments, lastToken);

		if (match.hasNext()) {
			Marker end = match.next();
			if (end instanceof ListMarkerRun) {
				if (!parsingTerminalParagraph) {
					// markers that lead up to the section pilcrow are consumed into this line
					collectSpacing(match, comments);
				}
				ParsedLine line = new ParsedLine(content, (ListMarkerRun) end, decorations);
				line.addTrailing(comments);
				return line;
			} else if (end instanceof PilcrowRun) {
				ParsedLine line = new ParsedLine(content, (PilcrowRun) end, decorations);
				line.addTrailing(comments);
				return line;
			}
			// The unexpected token is pushed back, so only the segments already consumed count as
			// progress in buildLines.
			match.previous();
			throw new TokenParseException("While parsing line tokens remain after parsing segments but next token not an EOL");

		} else {
			ParsedLine line = new ParsedLine(content, decorations);
			line.addTrailing(comments);
			return line;
		}
	}

	/**
	 * Looks ahead past a run of NamedMarkers. Only if they end at a SectionPilcrowRun are they
	 * added to comments, and that pilcrow is then consumed as well, so buildLines parses no
	 * further line for it. Otherwise the iterator moves back over the markers and the token after
	 * them: two markers followed by a text token take three previous() calls, which leaves the
	 * stream where it was.
	 */
	private static void collectSpacing(ListIterator<Marker> match, List<NamedMarker> comments) {
		List<NamedMarker> spare = new ArrayList<NamedMarker>();

		if (!match.hasNext()) {
			return;
		}

		Marker spacing = match.next();
		while (spacing instanceof NamedMarker) {
			spare.add((NamedMarker) spacing);
			if (!match.hasNext()) {
				break;
			}
			spacing = match.next();
		}

		if (!(spacing instanceof SectionPilcrowRun)) {
			match.previous();
			for (int i = 0; i < spare.size(); i++) {
				match.previous();
			}
			return;
		}

		comments.addAll(spare);
	}

	/**
	 * Alternates skipSpacing and parseSegment. A null segment means nothing was found before an
	 * unrecognised token or the end of the stream, and that token is left for parseLine.
	 */
	private static List<ParagraphContent> parseSegments(ListIterator<Marker> match, ParagraphStyle decorations, List<NamedMarker> comments, ParseState lastToken)
			throws OfficeException {
		List<ParagraphContent> segments = new ArrayList<ParagraphContent>();

		while (match.hasNext()) {
			skipSpacing(match, comments);
			ParagraphContent segment = parseSegment(match, decorations, comments, lastToken);
			if (segment == null) {
				break;
			}
			segments.add(segment);
		}

		return segments;
	}

	/**
	 * A segment is made of optional leading inline nodes, an optional RunNode that becomes its
	 * chrome, and the run items after it. Markers met before the RunNode go into comments.
	 */
	private static ParagraphContent parseSegment(ListIterator<Marker> match, ParagraphStyle decorations, List<NamedMarker> comments, ParseState lastToken)
			throws OfficeException {
		RunNode chrome = null;
		List<ElementVisitable> content = new ArrayList<ElementVisitable>();

		if (!match.hasNext()) {
			return null;
		}

		Marker token;

		/* inline nodes equal to the previous one are skipped */
		for (token = match.next();; token = match.next()) {
			if (token instanceof InlineNode) {
				InlineNode node = (InlineNode) token;
				if (!node.isSameAs(lastToken.lastToken)) {
					content.add(node);
					lastToken.lastToken = node;
				}
				// A final inline node ends the loop with token still holding it, so it is stepped
				// back below and offered again to parseRunItems.
				if (!match.hasNext()) {
					break;
				}
			} else {
				break;
			}
		}

		// The hasNext guard stops on a final marker, which is then pushed back below and read
		// again by parseRunItems, which also files it into comments.
		while (token instanceof NamedMarker && match.hasNext()) {
			comments.add((NamedMarker) token);
			token = match.next();
		}

		if (token instanceof RunNode) {
			chrome = (RunNode) token;
		} else {
			// Stepping back makes this non-RunNode token the first one parseRunItems reads.
			match.previous();
		}

		content.addAll(parseRunItems(match, comments, lastToken));

		// Returning null here is what ends the loop in parseSegments.
		if (content.isEmpty() && chrome == null) {
			return null;
		}

		return new ParagraphContent(content, chrome, decorations);
	}

	/**
	 * Moves leading NamedMarkers into comments and stops just before the first token of any other
	 * type.
	 */
	private static void skipSpacing(ListIterator<Marker> match, List<NamedMarker> comments) {
		while (match.hasNext()) {
			Marker bypassed = match.next();
			if (!(bypassed instanceof NamedMarker)) {
				match.previous();
				break;
			}
			comments.add((NamedMarker) bypassed);
		}
	}

	/**
	 * Collects consecutive content tokens until it meets one of no handled type, which is pushed
	 * back for the caller. Pending comments are handed to the next TextRunSequence, TextContent or
	 * TaggedText, and the pending list is then cleared so later items do not receive them.
	 */
	private static List<? extends ElementVisitable> parseRunItems(ListIterator<Marker> match, List<NamedMarker> comments, ParseState lastToken) throws OfficeException {
		List<ElementVisitable> items = new ArrayList<ElementVisitable>();

		while (match.hasNext()) {
			Marker token = match.next();
			if (token instanceof TextNode) {
				// The TextNode is pushed back because parseText reads the first fragment itself;
				// with a TextNode in front, parseText's own checks pass.
				match.previous();
				try {
					items.add(parseText(match, comments, lastToken));
				} catch (TokenParseException e) {
					// failed to parse text
				}
			} else if (token instanceof ContentAdapter) {
				items.add((ContentAdapter) token);
			} else if (token instanceof ElementVisitable || token instanceof ElementVisitor) {
				items.add((ElementVisitable) token);
			} else if (token instanceof NamedMarker) {
				comments.add((NamedMarker) token);
			} else if (token instanceof TextRunSequence) {
				TextRunSequence lump = (TextRunSequence) token;
				lump.setComments(comments);
				comments.clear();
				items.add(lump);
			} else if (token instanceof TextContent) {
				TextContent span = (TextContent) token;
				span.setAnnotations(comments);
				comments.clear();
				items.add(span);
			} else if (token instanceof TaggedText) {
				TaggedText span = (TaggedText) token;
				span.addComments(comments);
				comments.clear();
				items.add(span);
			} else if (token instanceof FrameContent) {
				items.add((FrameContent) token);
			} else if (token instanceof InlineNode) {
				InlineNode node = (InlineNode) token;
				if (!node.isSameAs(lastToken.lastToken)) {
					items.add(node);
					lastToken.lastToken = node;
				}
			} else {
				match.previous();
				break;
			}
		}

		return (items);
	}

	/**
	 * Merges a run of TextNodes into one RichText, attaching the markers met before each fragment
	 * to it through setChildren. Inline nodes equal to the last kept one are skipped. Any other
	 * token ends the text and stays unread. Markers after the last fragment stay pending in
	 * comments.
	 */
	private static RichText parseText(ListIterator<Marker> match, List<NamedMarker> comments, ParseState lastToken)
			throws TokenParseException, OfficeException {

		if (!match.hasNext()) {
			throw new TokenParseException("unable to parse Text because token stream is empty");
		}

		List<TextNode> nodes = new ArrayList<TextNode>();
		Marker fragment = match.next();

		if (!(fragment instanceof TextNode)) {
			throw new TokenParseException("Unable to parse Text because token stream does not begin with a text fragment");
		}

		TextNode prev = (TextNode) fragment;

		prev.setChildren(comments);
		comments.clear();
		nodes.add(prev);

		step: while (match.hasNext()) {
			Marker token = match.next();
			if (token instanceof TextNode) {
				TextNode next = (TextNode) token;
				// Text nodes are merged only while run style and vertical offset stay the same; the first
				// differing node is left in the stream for the next RichText.
				if (next.getColorModel() != prev.getColorModel() || next.getVerticalOffset() != prev.getVerticalOffset()) {
					match.previous();
					break step;
				}

				prev = next;
				prev.setChildren(comments);
				comments.clear();
				nodes.add(prev);
				continue step;
			} else if (token instanceof NamedMarker) {
				comments.add((NamedMarker) token);
				continue step;
			} else if (token instanceof InlineNode) {
				InlineNode node = (InlineNode) token;
				if (node.isSameAs(lastToken.lastToken)) {
					continue step;
				}
				match.previous();
			} else {
				match.previous();
			}

			break step;
		}

		return new RichText(nodes);
	}

	/**
	 * Handles a field-content frame by the first ImageNode or PageNode among its lines; none of
	 * the frame's lines are copied to out. An ImageNode opens a field whose code is read from the
	 * frames that follow, and a PageNode closes the innermost open field.
	 */
	private static void appendFieldContent(TextFrame frame, ListIterator<? extends TextFrame> source, List<Marker> out, FieldStack handler) throws OfficeException {

		Marker special = null;
		List<? extends Marker> lines = frame.getLines();

		for (Marker node : lines) {
			if (node instanceof ImageNode || node instanceof PageNode) {
				special = node;
				break;
			}
		}

		if (special instanceof ImageNode) {
			try {
				CheckBoxFactory box = ((ImageNode) special).getImageFrame();
				collectUntilMarker(source, handler, out, box);
			} catch (FieldException e1) {
				// When the field code cannot be built, a SymbolField is pushed so that the stack
				// depth still matches the opened field.
				SymbolField symbol = new SymbolField();
				handler.push(symbol);
			}
		} else if (special instanceof PageNode) {
			try {
				handler.pop();
			} catch (EmptyStackException e) {
				// A close with no open field is ignored unless debug mode is on; in that mode it
				// is printed and rethrown.
				if (LicenseValidator.isDebugEnabled()) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}

	/**
	 * Every frame adds its run border first. appendFieldContent consumes further frames from this
	 * same iterator, so this loop resumes after the frames it took.
	 */
	private static List<Marker> flattenTokens(List<? extends TextFrame> source, FieldStack handler, ParagraphMarkRun mark) throws OfficeException {
		List<Marker> out = new ArrayList<Marker>();
		ListIterator<? extends TextFrame> match = source.listIterator();

		while (match.hasNext()) {
			TextFrame frame = (TextFrame) match.next();
			out.add(frame.getRunBorder());
			// Field-content frames are treated as field content; other frames get every open field
			// applied before their lines are added.
			if (frame.isFieldContent()) {
				appendFieldContent(frame, match, out, handler);
			} else {
				Iterator<?> fields = handler.iterator();
				while (fields.hasNext()) {
					((com.solvalio.bb.b.formfield.FieldNode) fields.next()).accept(frame);
				}
				List<? extends Marker> parts = frame.getLines();
				out.addAll(parts);
			}
		}

		out.add(new SectionPilcrowRun(mark));

		return out;
	}

	/**
	 * Feeds the ContainerNodes of the following frames to a StyleCollector until it reaches a
	 * GroupNode or a PageNode. Those frames are consumed, including the rest of the frame where
	 * the scan stops, and only what RunVisitor later emits reaches out. A null result adds
	 * nothing; it comes from running out of frames or from a PageNode with no field nodes before
	 * it.
	 */
	private static void collectUntilMarker(ListIterator<? extends TextFrame> source, FieldStack handler, List<Marker> out, CheckBoxFactory fill)
			throws FieldException, OfficeException {
		StyleCollector visitor = new StyleCollector();

		while (source.hasNext() && !visitor.isDone()) {
			TextFrame frame = source.next();
			List<? extends Marker> lines = frame.getLines();
			for (Marker o : lines) {
				if (visitor.isDone()) {
					break;
				}
				if (o instanceof ContainerNode) {
					((ContainerNode) o).accept(visitor);
				}
			}
		}

		com.solvalio.bb.b.formfield.FieldNode token = visitor.getResult();
		if (token == null) {
			return;
		}

		// closing is true when the scan stopped at a PageNode; of the visits, only the one for
		// PlainField reads it.
		RunVisitor emitter = new RunVisitor(source, out, handler, visitor.sawBreak, fill);
		token.accept(emitter);

		// A field that reached its GroupNode but was not handled is pushed so it applies to later
		// frames until a PageNode pops it. This covers SymbolField, NamedFlagField, FieldEnd and
		// an ObjectField with empty text.
		if (visitor.finished && !emitter.handled) {
			handler.push(token);
		}
	}

	/**
	 * When closing, the block has already ended, so a FrameContent with null runs is added.
	 * Otherwise the runs up to the next PageNode are wrapped in a FrameContent.
	 */
	private static void addBreak(Iterator<? extends TextFrame> source, List<Marker> buffer, final CheckBoxFactory fill, FieldStack handler, boolean closing)
			throws OfficeException {
		if (closing) {
			buffer.add(new FrameContent(null, fill.create()));
		} else {
			collectRuns(source, handler, buffer, new LineFactory() {
				@Override
				public Marker create(List<SymbolRun> lump) {
					return (new FrameContent(lump, fill.create()));
				}
			});
		}
	}

	private static void addSection(Iterator<? extends TextFrame> source, List<Marker> buffer, FieldStack handler) throws OfficeException {
		collectRuns(source, handler, buffer, new LineFactory() {
			@Override
			public Marker create(List<SymbolRun> lump) throws OfficeException {
				return (new TextContent(lump));
			}
		});
	}

	private static void collectStyledRun(Iterator<? extends TextFrame> source, List<Marker> buffer, final FieldLabel field, FieldStack handler) throws OfficeException {
		collectRuns(source, handler, buffer, new LineFactory() {
			@Override
			public Marker create(List<SymbolRun> lump) throws OfficeException {
				return (new TaggedText(lump, field.getLabel()));
			}
		});
	}

	private static void collectTextSpan(Iterator<? extends TextFrame> source, List<Marker> buffer, FieldStack handler) throws OfficeException {
		collectRuns(source, handler, buffer, new LineFactory() {
			@Override
			public Marker create(List<SymbolRun> lump) throws OfficeException {
				return (new TextRunSequence(lump));
			}
		});
	}

	/**
	 * Shared loop behind the four collectors. It gathers SymbolRun lines from the following frames
	 * until a frame that starts with a PageNode, then adds the one item that factory makes from
	 * them. A frame that starts with an ImageNode opens a nested block, which skipBlock discards.
	 * If the frames run out first, nothing is added.
	 */
	private static void collectRuns(Iterator<? extends TextFrame> source, FieldStack handler, List<Marker> buffer, LineFactory factory) throws OfficeException {
		List<SymbolRun> lump = new ArrayList<SymbolRun>();

		while (source.hasNext()) {
			TextFrame frame = source.next();
			List<? extends Marker> stack = frame.getLines();
			if (stack.isEmpty()) {
				continue;
			}

			Marker head = stack.get(0);
			if (head instanceof ImageNode) {
				skipBlock(source);
				continue;
			} else if (head instanceof PageNode) {
				if (lump.isEmpty()) {
					// An empty list gets a single-space run tied to the closing frame, so the
					// factory never receives an empty list.
					lump.add(new SymbolRun(" ", frame));
				}
				buffer.add(factory.create(lump));
				break;
			} else {
				for (Marker node : stack) {
					if (node instanceof SymbolRun) {
						lump.add((SymbolRun) node);
					}
				}
			}
		}
	}

	/**
	 * Skips frames up to the PageNode that closes the current block, recursing on each nested
	 * ImageNode so that inner closes are matched first; only the head of each frame is checked.
	 * For example, frames headed Image, text, Page, Page are all four consumed.
	 */
	private static void skipBlock(Iterator<? extends TextFrame> source) {
		while (source.hasNext()) {
			TextFrame frame = source.next();
			List<? extends Marker> stack = frame.getLines();
			if (stack.isEmpty()) {
				continue;
			}

			Marker head = stack.get(0);
			if (head instanceof PageNode) {
				break;
			} else if (head instanceof ImageNode) {
				skipBlock(source);
			}
		}
	}

	/**
	 * Joins the value text of the field nodes, each tagged with its source frame, into one TextRun
	 * and parses it with FieldFactory. A FieldException propagates up to appendFieldContent.
	 */
	private static com.solvalio.bb.b.formfield.FieldNode buildProperties(List<FieldNode> nodes) throws FieldException {
		TextRun runs = new TextRun();
		for (FieldNode token : nodes) {
			runs.append(token.getValueText(), token.getFrame());
		}
		return FieldFactory.build(runs);
	}

	/**
	 * Builds the item that collectRuns adds from a finished run list.
	 */
	private static interface LineFactory {
		public Marker create(List<SymbolRun> lump) throws OfficeException;
	}

	/**
	 * Holds the most recently kept inline node for the whole paragraph. A node is dropped when
	 * isSameAs matches it, even if other tokens lie in between, and only kept nodes replace it.
	 */
	private static class ParseState {
		InlineNode lastToken = InlineNode.EMPTY_NODE;
	}

	/**
	 * Signals a token sequence the line grammar cannot accept; it is caught within this class and
	 * never thrown out of it.
	 */
	private static class TokenParseException extends Exception {
		private static final long VERSION = 1L;

		public TokenParseException(String msg) {
			super(msg);
		}
	}

	/**
	 * Turns a parsed field into tokens in out, reading further frames from the shared iterator
	 * where the field's result is needed. handled records whether a visit dealt with the field,
	 * which decides in collectUntilMarker whether the field is pushed.
	 */
	private static class RunVisitor implements FieldVisitor {
		private ListIterator<? extends TextFrame> source;

		private List<Marker> out;
		private FieldStack handler;
		private boolean closing;

		private boolean handled;
		private CheckBoxFactory factory;

		public RunVisitor(ListIterator<? extends TextFrame> source, List<Marker> out, FieldStack handler, boolean closing, CheckBoxFactory factory) {
			this.source = source;
			this.out = out;
			this.handler = handler;
			this.closing = closing;
			this.factory = factory;
		}

		/**
		 * SymbolField, NamedFlagField and FieldEnd emit nothing and leave handled false.
		 */
		@Override
		public void visit(SymbolField node) {
		}

		@Override
		public void visit(PlainField node) throws OfficeException {
			addBreak(source, out, factory, handler, closing);
			handled = true;
		}

		@Override
		public void visit(NamedFlagField node) {
		}

		@Override
		public void visit(ValueField node) {
			// A null bounds node adds nothing, but the field still counts as handled.
			TextNode token = node.getValue().getBounds();
			if (token != null)
				out.add(token);
			handled = true;
		}

		@Override
		public void visit(ObjectField node) {
			TextRun source = node.getObject();
			String text = source.getText();
			// Empty text returns without marking the field handled.
			if (text.length() == 0) {
				return;
			}

			TextFrame prev = source.getSourceAt(0);
			int start = 0;

			// Cuts the text wherever the source frame changes, comparing frames by reference. For
			// example, text abcd with frames A, A, B, B yields run ab on A and run cd on B.
			for (int i = 1; i < text.length(); i++) {
				TextFrame frame = source.getSourceAt(i);
				if (prev != frame) {
					out.add(new SymbolRun(text.substring(start, i), prev));
					start = i;
					prev = frame;
				}
			}

			out.add(new SymbolRun(text.substring(start), prev));
			handled = true;
		}

		@Override
		public void visit(BreakField node) throws OfficeException {
			addSection(source, out, handler);
			handled = true;
		}

		@Override
		public void visit(SpacerField node) throws OfficeException {
			collectTextSpan(source, out, handler);
			handled = true;
		}

		@Override
		public void visit(FieldLabel node) throws OfficeException {
			collectStyledRun(source, out, node, handler);
			handled = true;
		}

		/**
		 * Reads frames until one contains a PageNode and keeps the lines before it; lines after
		 * the PageNode in that frame are lost. Of the kept lines, only those up to and including
		 * the first ContentAdapter are emitted.
		 */
		@Override
		public void visit(FieldBlank node) {
			List<Marker> stack = new ArrayList<Marker>();
			boolean pageBreakFound = false;
			while (source.hasNext() && !pageBreakFound) {
				TextFrame frame = source.next();

				for (Marker token : frame.getLines()) {
					if (!(token instanceof PageNode)) {
						stack.add(token);
					} else {
						pageBreakFound = true;
						break;
					}
				}
			}
			for (Marker token : stack) {
				out.add(token);
				if (token instanceof ContentAdapter) {
					break;
				}
			}
			handled = true;
		}

		@Override
		public void visit(FieldEnd node) {
		}
	}

	/**
	 * Scans field-code nodes and accumulates each FieldNode. A GroupNode ends the code and parses
	 * it; a PageNode ends the scan early and parses only if something was accumulated. done stops
	 * the loop in collectUntilMarker, finished marks an end at a GroupNode, and sawBreak marks an
	 * end at a PageNode.
	 */
	private static class StyleCollector implements NodeVisitor {
		List<FieldNode> properties = new ArrayList<FieldNode>();
		private com.solvalio.bb.b.formfield.FieldNode result;
		private boolean done;
		private boolean sawBreak;
		private boolean finished;

		@Override
		public void visitImage(ImageNode node) {
		}

		@Override
		public void visitPage(PageNode node) throws FieldException {
			if (!properties.isEmpty()) {
				result = buildProperties(properties);
			}
			sawBreak = true;
			done = true;
		}

		@Override
		public void visitField(FieldNode node) {
			properties.add(node);
		}

		@Override
		public void visitGroup(GroupNode token) throws FieldException {
			result = buildProperties(properties);
			finished = true;
			done = true;
		}

		public boolean isDone() {
			return done;
		}

		public com.solvalio.bb.b.formfield.FieldNode getResult() {
			return result;
		}
	}
}
