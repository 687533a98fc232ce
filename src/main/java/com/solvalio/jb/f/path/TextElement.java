/*
 * Represents one run of text in a page's content-operator list as an editable item. It holds the
 * TextContent operator, the GraphicsState in effect at that point, and bounds derived from both.
 * Each edit rewrites the shared operations list and the sibling children list in place, and most
 * edits also add InsertRangeCommand or RemoveItemCommand entries to the caller's changes vector.
 * Most text-parameter setters follow one order: find the element's index, drop a same-kind
 * operator directly before it, insert the new operator there, and, if nothing later at the same
 * save/restore level resets that parameter, insert the old value right after the element so later
 * text keeps its look. Backward and forward scans count save/restore nesting so that only
 * operators at the element's own state level are considered.
 */
package com.solvalio.jb.f.path;

import com.solvalio.edit.ContentFactory;
import com.solvalio.r.undo.CharBufferCommand;
import com.solvalio.r.undo.InsertRangeCommand;
import com.solvalio.r.undo.RemoveItemCommand;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.StrokeStyle;
import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import com.solvalio.pdf.content.operator.AbstractTextOperator;
import com.solvalio.pdf.content.operator.BeginMarkedContentOperator;
import com.solvalio.pdf.content.operator.BeginTextOperator;
import com.solvalio.pdf.content.operator.WordSpacingOperator;
import com.solvalio.pdf.content.operator.ClipPathOperator;
import com.solvalio.pdf.content.operator.ColorOperator;
import com.solvalio.pdf.content.operator.ColorOperator3;
import com.solvalio.pdf.content.operator.ConcatMatrixOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.HorizontalScalingOperator;
import com.solvalio.pdf.content.operator.EndMarkedContentOperator;
import com.solvalio.pdf.content.operator.EndTextOperator;
import com.solvalio.pdf.content.operator.FontOperator;
import com.solvalio.pdf.content.operator.GraphicsStateOperator;
import com.solvalio.pdf.content.operator.MoveTextOperator;
import com.solvalio.pdf.content.operator.NegatableOperator;
import com.solvalio.pdf.content.operator.PathPaintMode;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.pdf.content.operator.TextRiseOperator;
import com.solvalio.pdf.content.operator.TextMatrixOperator;
import com.solvalio.pdf.content.operator.TextArrayOperator;
import com.solvalio.pdf.content.operator.TextContent;
import com.solvalio.pdf.content.operator.TextLeadingOperator;
import com.solvalio.pdf.content.operator.MoveTextOperator2;
import com.solvalio.pdf.content.operator.TextRenderModeOperator;
import com.solvalio.pdf.content.operator.CharSpacingOperator;
import com.solvalio.pdf.content.operator.TextShowOperator;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.content.render.PaintSpec;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.layout.TextLine;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.rb.command.Annotation;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.GlyphSource;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * This class represents a block of text that may be represented by one or more text
 * operators
 */
public abstract class TextElement extends AbstractPaintEditor implements ResourceProvider {
	/**
	 * Bounds of the glyphs in text space, before the text matrix and CTM are applied; both
	 * getShape and updateBounds overwrite it.
	 */
	protected Rectangle2D textSpaceBounds;
	/**
	 * The operator this item edits. setText, clipText and colorRegion replace it with a new
	 * TextArrayOperator, so code that holds the old reference ends up pointing at an operator that
	 * is no longer in the list.
	 */
	protected TextContent element;
	/**
	 * Decoded text taken from the element's layout by updateBounds; it stays null until the first
	 * call, and toString handles that case.
	 */
	private String text;
	/**
	 * When true, hasTextAfter returns false at once, so apply and outlineText delete the element
	 * outright instead of expanding it; setText clears it before it adds extra lines.
	 */
	private boolean styleChanged = false;
	/**
	 * Property keys reported by getSubItems (text color and font); the same static vector is
	 * returned to every caller.
	 */
	private static final Vector<StrokeStyle.PropertyKey> supportedTypes = new Vector<StrokeStyle.PropertyKey>();
	static {
		supportedTypes.add(StrokeStyle.textColorKey);
		supportedTypes.add(StrokeStyle.fontKey);
	}
	
	/**
	 * Resets the text-position offset in this item's state after the superclass stores it. The
	 * cast means a non-TextContent operator fails here with a ClassCastException.
	 */
	public TextElement(GraphicsState state, RenderContext context, List<ContentOperator> operations, Vector<AbstractRenderObject> children, ContentOperator element, ChangeListener2 listener) {
		super(state, context, operations, children, listener);
		this.state.imageParams.resetOffset();
		this.element = (TextContent) element;
	}

	/**
	 * Does nothing once the item has left the render list. Otherwise it clears the element, lets
	 * the superclass apply the width, and then records a CharBufferCommand for the element.
	 */
	@Override
	public void setLineWidth(float width, Vector<Annotation> changes){
		if (!isInRenderList()) return;
		
		element.clear();
		
		super.setLineWidth(width, changes);
		
		changes.add(new CharBufferCommand(element, 1));
	}
	
	public Rectangle2D getTextSpaceBounds(){
		return textSpaceBounds;
	}
	
	protected void setElement(ContentOperator element){
		this.element = (TextContent) element;
	}
	
	/**
	 * Builds a text-array operator from words: each word is encoded with the current font, and a
	 * negative spacing number is placed between neighbours. In a PDF text array a negative number
	 * moves the next glyph forward, so the number takes the place of a space that the font cannot
	 * encode. The run carries no number after the last word.
	 */
	private TextArrayOperator buildTextRun(String [] words){
		double factor = state.clipState.getFont().getScale() / state.clipState.getFont().getSize();
		PdfArray array = new PdfArray();
		for (int i = 0; i < words.length; i++){
			String word = words[i];
			byte [] bytes = state.clipState.getFont().encodeString(word, false);
			array.add(new PdfString(bytes));
			if (i < words.length - 1){
				// The gap is -(scale / size) * 1000. For example, a font with scale 12 and size 12
				// gives factor 1, so -1000 goes between each pair of words.
				array.add(new PdfNumber(-(factor * 1000)));
			}
		}
		
		return new TextArrayOperator(array, null);
	}
	
	/**
	 * Replaces the text of this item with the given text. An empty text removes the item;
	 * every line after the first becomes a new text item.
	 */
	public void setText(String text, Vector<Annotation> changes, ItemVisitor newLineCreator){
		if (!isInRenderList()) return;
		
		// split drops trailing empty strings, so "a\n\n" gives ["a"] and "\n" alone gives an empty
		// array; the empty-array case is handled as removal just below.
		String [] lines = text.split("\n");

		// An empty string still splits to [""], so it is tested explicitly. Both cases remove the
		// element (by expansion or deletion), detach the item and empty transformedBounds.
		if (text.isEmpty() || lines.length == 0){
			apply(changes);
			transformedBounds = new Rectangle2D.Double();
			return;
		}
		
		context.paintItems(children, changes);
		
		// Splitting the text block first means operators inserted around this element cannot
		// affect later text items that shared its BT block.
		breakLine(changes);
		int i = 0;
		String firstLine = lines[i];
		int opInd = operations.indexOf(getCurrentOperation());
		// Each leading empty line becomes a MoveTextOperator before the element, offset by the
		// current text position plus the font's baseline offset, and the state matrix is
		// translated to match. After the loop, i is the index of the first line not yet handled.
		// Example: ["", "", "x"] inserts two moves, leaves firstLine "x" and i = 3; ["a", "b"]
		// leaves i = 1.
		while (++i < lines.length && firstLine.isEmpty()){
			double [] p = state.imageParams.getTextPosition();
			double [] arr = state.clipState.getFont().getBaselineOffsetArray();
			double trX = p[0] + arr[0];
			double trY= p[1] + arr[1];
			MoveTextOperator newOp = new MoveTextOperator(trX, trY);
			changes.add(new InsertRangeCommand(newOp, operations, opInd));
			operations.add(opInd, newOp);
			opInd++;
			state.imageParams.resetOffset();
			state.imageParams.getMatrix().translate(trX, trY);
			firstLine = lines[i];
		}
		
		// One show operator is enough when the line has no whitespace or the font can encode a
		// space. Otherwise the line is rebuilt as a word array with spacing numbers in place of
		// the spaces.
		if (!firstLine.matches(".*\\s.*") || state.clipState.getFont().canEncode(" ")){
			byte [] bytes = state.clipState.getFont().encodeString(firstLine, false);
			// The CharBufferCommand is recorded before showText changes the element's chars.
			changes.add(new CharBufferCommand(getCurrentOperation(), 2));
			showText(PdfString.of(bytes).getChars());
		}else{
			TextArrayOperator op = buildTextRun(firstLine.split("\\s"));
			changes.add(new RemoveItemCommand(getCurrentOperation(), operations));
			// getCurrentOperation still returns the old element here, so the insert is recorded at
			// the old element's index; only the set call below swaps the operator in.
			changes.add(new InsertRangeCommand(op, operations, operations.indexOf(getCurrentOperation())));
			operations.set(operations.indexOf(getCurrentOperation()), op);
			// Reassigning element makes every later index lookup in this method find the new array
			// operator.
			element = op;
		}
		// updateBounds(false) resets the state clip to the new bounds, so transformedBounds ends
		// up equal to bounds.
		removeClip(changes);
		updateBounds(false);
		
		// The remaining lines become new sibling items placed after this one in both lists.
		if (lines.length > i){
			styleChanged = false;
			
			opInd = operations.indexOf(getCurrentOperation()) + 1;
			int objInd = children.indexOf(this) + 1;
			int j = 0;
			
			// The new lines get a copy of the state so that moving down line by line leaves this
			// item's own state unchanged.
			GraphicsState newState = state.copy();
			double [] p = state.imageParams.getTextPosition();
			double [] arr = state.clipState.getFont().getBaselineOffsetArray();
			double trX = p[0] + arr[0];
			double trY= p[1] + arr[1];
			// Only the first move operator uses the text position plus the baseline offset; trX
			// and trY are then reset to the bare offset, so each later line moves one line step
			// from the one before. Example: position (10, 0) and offset (0, -14) give the moves
			// (10, -14), (0, -14), (0, -14) and so on.
			for (j = i; j < lines.length; j++){
				MoveTextOperator newOp = new MoveTextOperator(trX, trY);
				trX = arr[0];
				trY = arr[1];
				changes.add(new InsertRangeCommand(newOp, operations, opInd));
				operations.add(opInd, newOp);
				opInd++;
				newState.imageParams.resetOffset();
				newState.imageParams.getMatrix().translate(trX, trY);
				String line = lines[j];
				// An empty line still emits its move operator, which keeps the gap, but it gets no
				// text operator and no item.
				if (line.isEmpty()) continue;
				
				AbstractTextOperator newTextOp;
				if (!line.matches(".*\\s.*") || state.clipState.getFont().canEncode(" ")){
					byte [] bytes = state.clipState.getFont().encodeString(lines[j], false);
					newTextOp = new TextShowOperator(PdfString.of(bytes).getChars(), null);
					
				}else{
					newTextOp = buildTextRun(lines[j].split("\\s"));
				}
				
				changes.add(new InsertRangeCommand(newTextOp, operations, opInd));
				operations.add(opInd, newTextOp);
				opInd++;
				TextElement newItem;
				// The operator type decides the item type: an array becomes a ParagraphItem and a
				// single show becomes a ShapeItem. Each new item gets its own copy of newState.
				if (newTextOp instanceof TextArrayOperator){
					newItem = new ParagraphItem((TextArrayOperator) newTextOp, newState.copy(), context, operations, children, null);
				}else{
					newItem = new ShapeItem((TextShowOperator) newTextOp, newState.copy(), context, operations, children, null);
				}
				// The new item shares this item's listeners, so it notifies the same observers.
				newItem.listeners.addAll(listeners);
				newItem.updateBounds(false);
				children.insertElementAt(newItem, objInd);
				
				// The callback is optional and, when given, receives each new item as soon as it
				// has been inserted.
				if (newLineCreator != null){
					newLineCreator.visit(newItem);
				}
			}
		}
		
		// Listeners are notified once, after all lines have been written.
		notifyListeners(true, changes);
	}

	/**
	 * Writes already-encoded chars into the current element; the operator list itself is left
	 * alone.
	 */
	protected void showText(char [] text){
		element.setChars(text);
	}
	
	/**
	 * The font is read from state.clipState, the font operator that this class also inserts into
	 * the list as the restore value after font changes.
	 */
	public FontBase2 getFont(){
		return state.clipState.getFont();
	}
	
	/**
	 * Sets a new font replacing any existing font element.
	 */
	public void setFontElement(FontOperator font, Vector<Annotation> changes){
		if (!isInRenderList()) return;
		
		// The block is split before the font operator is inserted, so the new font cannot reach
		// later text that shared the block.
		breakLine(changes);
		int opInd = operations.indexOf(getCurrentOperation());
		// A font operator sitting directly before the element is dropped, and the saved index
		// moves back one to stay on the element's new position.
		if (removePrevIfInstance(FontOperator.class, changes)) --opInd;
		changes.add(new InsertRangeCommand(font, operations, opInd));
		operations.add(opInd, font);
		// Right after the insert, the new font is at opInd and the element at opInd + 1. The
		// still-unapplied old font in state.clipState therefore goes to opInd + 2 and restores it
		// for whatever follows.
		if (noLaterInstance(FontOperator.class)){
			changes.add(new InsertRangeCommand(state.clipState, operations, opInd + 2));
			operations.add(opInd + 2, state.clipState);
		}
		// The new font is applied to the state before setText runs, so the existing text is
		// re-encoded with it.
		font.apply(state);
		
		setText(text, changes, null);
		refresh(changes);
	}


	/**
	 * Does nothing once the item has left the render list; otherwise the move is done by offsetBy.
	 */
	@Override
	public void translateBy(double dX, double dY, Vector<Annotation> changes){
		if (!isInRenderList()) return;

		context.paintItems(children, changes);
		
		offsetBy(dX, dY, changes);
	}

	/**
	 * Moves the text by a device-space delta. It splits the block, inserts a move operator before
	 * the element and keeps the state's text matrix in step with it.
	 */
	private void offsetBy(double dX, double dY, Vector<Annotation> changes){
		breakLine(changes);
		
		try {
			// The y delta is negated before it is mapped back through the inverse CTM and then the
			// inverse text matrix. deltaTransform ignores translation. Example: a CTM scaled by 2
			// with an identity text matrix turns (10, 4) into (5, -2).
			Point2D convertedStartPoint = state.transform.createInverse().deltaTransform(new Point2D.Double(dX, -dY), null);
			Point2D p = new Point2D.Double();
			state.imageParams.getMatrix().createInverse().deltaTransform(convertedStartPoint, p);
			
			int textObjIndex = operations.indexOf(getCurrentOperation());
			// The move is absolute from the current text position: the new operator carries
			// position + delta.
			double [] arr = state.imageParams.getTextPosition();
			arr[0] += p.getX();
			arr[1] += p.getY();
			MoveTextOperator newOp = new MoveTextOperator(arr[0], arr[1]);
			operations.add(textObjIndex, newOp);
			changes.add(new InsertRangeCommand(newOp, operations, textObjIndex));
			// The text matrix is translated and the offset reset, so the state matches the new
			// operator without the list being parsed again.
			state.imageParams.getMatrix().translate(p.getX(), p.getY());
			state.imageParams.resetOffset();
			
			refresh(changes);
		} catch (NoninvertibleTransformException e) {
			LicenseValidator.logThrowable(e);
		}
	}

	/**
	 * Replaces the text with a filled shape of its text-space bounds. The element is removed or
	 * expanded, save/concat/color/path/restore operators go in where it stood, and this child is
	 * swapped for a PathElement.
	 */
	public void outlineText(Vector<Annotation> changes) throws PDFException{
		if (!isInRenderList()) return;
		PathPaintOperator pathOp = new PathPaintOperator(getTextSpaceBounds(), PathPaintMode.FILL_NON_ZERO, null);
		AffineTransform current = getTextMatrix();
		List<ContentOperator> operators = buildFormContent(current, pathOp);
		// This is computed before any edit, because expanding or removing the element changes what
		// follows it.
		boolean hasTextAfter = hasTextAfter();
		int index = operations.indexOf(getCurrentOperation());
		// When more text follows in the same block, the element is replaced by the operators from
		// element.getOperators rather than deleted.
		if (hasTextAfter){
			expandElement(changes);
		}else{
			changes.add(new RemoveItemCommand(getCurrentOperation(), operations));
			operations.remove(getCurrentOperation());
		}
		// The index was taken before the edit, so the path operators land where the element stood,
		// ahead of any expanded operators.
		operations.addAll(index, operators);
		changes.add(new InsertRangeCommand(operators, operations, index));
		
		// Only the item lists change here; the operator edits are already recorded.
		replaceWithForm(current, pathOp);
		
		notifyListeners(false, changes);
	}

	/**
	 * The path element's state copies this one, with the CTM extended by the same text matrix that
	 * buildFormContent writes as a concat operator. Its dash phase and stroke paint are
	 * overwritten.
	 */
	private void replaceWithForm(AffineTransform current, PathPaintOperator pathOp) {
		children.remove(this);
		GraphicsState colorState = state.copy();
		colorState.transform.concatenate(current);
		colorState.dashPhase = new float[] {0, 0, 0};
		colorState.strokePaint = new PaintSpec(PdfNull.getInstance());
		PathElement pathElement = new PathElement(pathOp, colorState, context, operations, children, null);
		pathElement.listeners.addAll(listeners);
		children.add(pathElement);
		
		// Any FormXObject among the listeners has this item swapped for the path element in its
		// child list.
		for (int i = 0; i < listeners.size(); i++){
			if (listeners.get(i) instanceof FormXObject){
				FormXObject form = (FormXObject) listeners.get(i);
				form.getFormChildren().remove(this);
				form.getFormChildren().add(pathElement);
			}
		}
	}

	/**
	 * Wraps the path in save/restore: it concatenates the text matrix, sets an RGB fill of 0, 0,
	 * 0, paints the path and restores the state.
	 */
	private List<ContentOperator> buildFormContent(AffineTransform current, PathPaintOperator pathOp) {
		List<ContentOperator> list = new ArrayList<ContentOperator>();
		list.add(new SaveStateOperator());
		list.add(new ConcatMatrixOperator(current));
		list.add(ColorOperator3.createRgbFill(0, 0, 0));
		list.add(pathOp);
		list.add(new RestoreStateOperator());
		return list;
	}
	
	@Override
	public void apply(Vector<Annotation> changes){
		// An item outside the render list is only dropped from children; the operator list is left
		// untouched.
		if (!isInRenderList()) {
			children.remove(this);
			return;
		}
				
		boolean hasTextAfter = hasTextAfter();
		if (hasTextAfter){
			expandElement(changes);
		}else{
			changes.add(new RemoveItemCommand(getCurrentOperation(), operations));
			operations.remove(getCurrentOperation());
		}
		
		children.remove(this);
		notifyListeners(true, changes);
	}
	
	@Override
	public void applyFill(boolean fill, Vector<Annotation> changes){
		if (!isInRenderList()) return;
		
		applyRenderMode(true, fill, changes);
	}
	
	@Override
	public void applyStroke(boolean stroke, Vector<Annotation> changes){
		if (!isInRenderList()) return;
		
		applyRenderMode(false, stroke, changes);
	}
	
	/**
	 * Shared by applyFill and applyStroke. It computes the new mode from the mode table, replaces
	 * a render-mode operator directly before the element, and restores the previous mode after the
	 * element if nothing later at this level resets it.
	 */
	private void applyRenderMode(boolean fill, boolean apply, Vector<Annotation> changes){
		int opInd = operations.indexOf(getCurrentOperation());
		int prevMode = state.imageParams.textRenderMode;
		// The state's mode is updated only after the operators are written, so prevMode is still
		// the value that the restore operator needs.
		int newMode = fill ? fillMode(prevMode, apply) : strokeMode(prevMode, apply);
		
		if (removePrevIfInstance(TextRenderModeOperator.class, changes)) --opInd;
		TextRenderModeOperator mode = new TextRenderModeOperator(newMode);
		changes.add(new InsertRangeCommand(mode, operations, opInd));
		operations.add(opInd, mode);

		if (noLaterInstance(TextRenderModeOperator.class)){
			TextRenderModeOperator prevRenderMode = new TextRenderModeOperator(prevMode);
			changes.add(new InsertRangeCommand(prevRenderMode, operations, opInd + 2));
			operations.add(opInd + 2, prevRenderMode);
		}
		state.imageParams.textRenderMode = newMode;
		
		refresh(changes);
	}

	/**
	 * The mode table follows hasFill (modes 1 and 2) and hasStroke (modes 0 and 2). Adding fill to
	 * 0 or 2 gives 2, and to anything else gives 1. Removing fill from 0 or 2 gives 0, and from
	 * anything else gives 3. Example: prevMode 1 with apply false gives 3, so nothing is drawn.
	 */
	private int fillMode(int prevMode, boolean apply){
		if (apply){
			switch (prevMode){
			case 0 : 
			case 2 :
				return 2;
			default :
				return 1;
			}
		}

		switch (prevMode){
		case 0 :
		case 2 :
			return 0;
		default :
			return 3;
		}
	}
	
	/**
	 * The mirror table for stroke: adding to 1 or 2 gives 2, otherwise 0; removing from 1 or 2
	 * gives 1, otherwise 3. Example: prevMode 2 with apply false gives 1.
	 */
	private int strokeMode(int prevMode, boolean apply){
		if (apply){
			switch (prevMode){
			case 1 :
			case 2 :
				return 2;
			default :
				return 0;
			}
		}
		
		switch (prevMode){
		case 1 :
		case 2 :
			return 1;
		default :
			return 3;
		}
	}
	
	/**
	 * Scans forward from the element to decide whether later text in the same block still depends
	 * on it. An EndText or TextMatrix operator reached first means no such text.
	 */
	private boolean hasTextAfter(){
		if (styleChanged) return false;
		
		int objInd = operations.indexOf(getCurrentOperation());
		for (int i = objInd + 1; i < operations.size(); i++){
			ContentOperator operator = operations.get(i);
			// Any AbstractTextOperator reached before one of those stops is counted as later text.
			if (operator instanceof EndTextOperator || operator instanceof TextMatrixOperator) return false;
			if (operations.get(i) instanceof AbstractTextOperator) return true;
		}
		
		return false;
	}

	/**
	 * Mode 1 or 2 counts as fill in this class; hasStroke below uses 0 or 2.
	 */
	@Override
	public boolean hasFill(){
		int prevMode = state.imageParams.textRenderMode;
		return prevMode == 1 || prevMode == 2;
	}

	@Override
	public boolean hasStroke(){
		int prevMode = state.imageParams.textRenderMode;
		return prevMode == 0 || prevMode == 2;
	}
	
	/**
	 * The order matters. The context processes the children, the clip is removed, the bounds and
	 * clip are recomputed with updateBounds(false), and only then are listeners told.
	 */
	public void refresh(Vector<Annotation> changes){
		context.paintItems(children, changes);
		removeClip(changes);
		updateBounds(false);
		notifyListeners(true, changes);
	}
	
	/**
	 * Font size of the item including the scaling factors on the item.
	 */
	public float getScaledFontSize(){
		// Example: a 10-point font under a CTM that scales by 2 reports 20.
		return (float)(state.clipState.getFont().getSize() * getTextScaleFactor());
	}
	
	
	/**
	 * Font size of the item without the scaling factors applied on the item.
	 */
	public float getFontSize(){
		return state.clipState.getFont().getSize();
	}

	/**
	 * The requested size is in device units; dividing by the scale factor turns it into a font
	 * size. Asking for 20 with factor 2 derives a 10-point font.
	 */
	public void setFontSize(float size, Vector<Annotation> changes){
		if (!isInRenderList()) return;
		size /= getTextScaleFactor();
		
		int opInd = operations.indexOf(getCurrentOperation());
		FontOperator newFont = new FontOperator(state.clipState.getFont().deriveFont(size), state.clipState.getFontName());
		
		if (removePrevIfInstance(FontOperator.class, changes)) --opInd;
		changes.add(new InsertRangeCommand(newFont, operations, opInd));
		operations.add(opInd, newFont);
		// The restore value written after the element is the old font, because state.clipState
		// still holds the old font until newFont.apply runs.
		if (noLaterInstance(FontOperator.class)){
			changes.add(new InsertRangeCommand(state.clipState, operations, opInd + 2));
			operations.add(opInd + 2, state.clipState);
		}
		newFont.apply(state);
		
		refresh(changes);
	}
	
	/**
	 * Returns the length of the unit y vector mapped through the CTM and the text matrix
	 * (horizontal scale and rise are not included), with translation ignored. Example: a combined
	 * scale of (2, 3) gives 3.
	 */
	private double getTextScaleFactor(){
		AffineTransform transform = new AffineTransform(state.transform);
		transform.concatenate(state.imageParams.getMatrix());
		Point2D.Double point = new Point2D.Double(0, 1);
		transform.deltaTransform(point, point);
		double distance = Point2D.distance(0, 0, point.x, point.y);

		// A zero length is replaced by 1, so setFontSize never divides by zero.
		if (distance == 0)
			distance = 1;

		return distance;
	}
	
	public double getCharSpacing(){
		return state.imageParams.charSpacing;
	}
	
	/**
	 * Same operator pattern as setFontSize, but the state value changes first. The old value is
	 * kept so that a restoring operator can be written after the element.
	 */
	public void setCharSpacing(double spacing, Vector<Annotation> changes){
		if (!isInRenderList()) return;
		
		int opInd = operations.indexOf(getCurrentOperation());
		double oldSpacing = state.imageParams.charSpacing;
		state.imageParams.charSpacing = spacing;
		
		if (removePrevIfInstance(CharSpacingOperator.class, changes)) --opInd;
		CharSpacingOperator charSpace = new CharSpacingOperator(spacing);
		changes.add(new InsertRangeCommand(charSpace, operations, opInd));
		operations.add(opInd, charSpace);
		
		// Right after the insert, the element sits at opInd + 1, so the restoring operator goes at
		// opInd + 2.
		if (noLaterInstance(CharSpacingOperator.class)){
			CharSpacingOperator prevCharSpace = new CharSpacingOperator(oldSpacing);
			changes.add(new InsertRangeCommand(prevCharSpace, operations, opInd + 2));
			operations.add(opInd + 2, prevCharSpace);
		}
		
		refresh(changes);
	}
	
	public double getWordSpacing(){
		return state.imageParams.wordSpacing;
	}

	/**
	 * Same pattern as setCharSpacing, applied to word-spacing operators.
	 */
	public void setWordSpacing(double spacing, Vector<Annotation> changes){
		if (!isInRenderList()) return;

		int opInd = operations.indexOf(getCurrentOperation());
		double oldSpacing = state.imageParams.wordSpacing;
		state.imageParams.wordSpacing = spacing;
		
		if (removePrevIfInstance(WordSpacingOperator.class, changes)) --opInd;
		WordSpacingOperator charSpace = new WordSpacingOperator(spacing);
		changes.add(new InsertRangeCommand(charSpace, operations, opInd));
		operations.add(opInd, charSpace);
		
		if (noLaterInstance(WordSpacingOperator.class)){
			WordSpacingOperator prevCharSpace = new WordSpacingOperator(oldSpacing);
			changes.add(new InsertRangeCommand(prevCharSpace, operations, opInd + 2));
			operations.add(opInd + 2, prevCharSpace);
		}
		
		refresh(changes);
	}
	
	public double getHorizontalScale(){
		return state.imageParams.horizontalScale;
	}

	/**
	 * Same pattern as setCharSpacing, applied to horizontal-scaling operators.
	 */
	public void setHorizontalScale(double scale, Vector<Annotation> changes){
		if (!isInRenderList()) return;

		int opInd = operations.indexOf(getCurrentOperation());
		double oldHorizontalScale = state.imageParams.horizontalScale;
		state.imageParams.horizontalScale = scale;
		
		if (removePrevIfInstance(HorizontalScalingOperator.class, changes)) --opInd;
		HorizontalScalingOperator horizontalScale = new HorizontalScalingOperator(scale);
		changes.add(new InsertRangeCommand(horizontalScale, operations, opInd));
		operations.add(opInd, horizontalScale);
		
		if (noLaterInstance(HorizontalScalingOperator.class)){
			HorizontalScalingOperator oldHScale = new HorizontalScalingOperator(oldHorizontalScale);
			changes.add(new InsertRangeCommand(oldHScale, operations, opInd + 2));
			operations.add(opInd + 2, oldHScale);
		}
		
		refresh(changes);
	}

	public double getTextRise(){
		return state.imageParams.textRise;
	}
	
	/**
	 * Same pattern as setCharSpacing, applied to text-rise operators.
	 */
	public void setTextRise(double rise, Vector<Annotation> changes){
		if (!isInRenderList()) return;

		int opInd = operations.indexOf(getCurrentOperation());
		double oldTextRise = state.imageParams.textRise;
		state.imageParams.textRise = rise;
		
		if (removePrevIfInstance(TextRiseOperator.class, changes)) --opInd;
		TextRiseOperator textRise = new TextRiseOperator(rise);
		changes.add(new InsertRangeCommand(textRise, operations, opInd));
		operations.add(opInd, textRise);
		
		if (noLaterInstance(TextRiseOperator.class)){
			TextRiseOperator oldTRise = new TextRiseOperator(oldTextRise);
			changes.add(new InsertRangeCommand(oldTRise, operations, opInd + 2));
			operations.add(opInd + 2, oldTRise);
		}
		
		refresh(changes);
	}
	
	@Override
	public Object getObject() {
		return getTextString();
	}
	
	@Override
	protected Shape getShape(){
		// Also refreshes textSpaceBounds as a side effect. The result is the axis-aligned box of the text
		// bounds in device space.
		textSpaceBounds = element.getMetrics(state.imageParams).getBounds();
		
		AffineTransform ctm = new AffineTransform(state.transform);
		ctm.concatenate(getTextMatrix());
		Shape tmp = ctm.createTransformedShape(textSpaceBounds);
		return tmp.getBounds2D();
	}
	
	/**
	 * Recomputes the text-space bounds from the element's metrics, then the device-space bounds
	 * through the CTM and the text matrix (including horizontal scale and rise), and finally the
	 * cached text.
	 */
	public void updateBounds(boolean isStyleChanged){
		GlyphSource source = element.getMetrics(state.imageParams);
		textSpaceBounds = source.getBounds();
		
		AffineTransform ctm = new AffineTransform(state.transform);
		ctm.concatenate(getTextMatrix());
		bounds = ctm.createTransformedShape(textSpaceBounds).getBounds2D();
		// With false the clip is reset to the new bounds, so transformedBounds equals bounds. With
		// true the existing clip stays, and transformedBounds is the part of the bounds inside it.
		if (!isStyleChanged){
			state.clip = bounds;
		}
		transformedBounds = StringUtil.intersectShapes(bounds, state.clip).getBounds2D();
		// This copy guarantees that the field holds a Rectangle2D.Double, whatever type
		// intersectShapes and getBounds2D returned.
		transformedBounds = new Rectangle2D.Double(
				transformedBounds.getX(), transformedBounds.getY(), transformedBounds.getWidth(), transformedBounds.getHeight());
		
		// The text comes from the same layout as the metrics, so text and bounds always describe
		// the same glyphs.
		text = source.getLayout().getText();
	}
	
	/**
	 * Computed fresh on each call from bounds and the current clip, unlike the cached
	 * transformedBounds.
	 */
	@Override
	public Rectangle2D getClippedBounds(){
		return StringUtil.intersectShapes(bounds, state.clip).getBounds2D();
	}
	
	@Override
	public TextContent getCurrentOperation(){
		return element;
	}
	
	public String getTextString(){
		return text;
	}
	
	/**
	 * Builds a semicolon-separated, CSS-like style string from the font, the colors, the spacings,
	 * the horizontal scale and the render mode. Numbers use Locale.ROOT, so the decimal separator
	 * is a point whatever the default locale.
	 */
	public String describeStyle(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("font: ");
		FontFamilyUtil font = new FontFamilyUtil(getFont().getFontName(), getScaledFontSize());
		if (font.isItalic()){
			buffer.append("italic ");
		}
		
		// Weight 400 adds nothing, 700 adds "bold", and any other weight is written as a number,
		// for example "600 ".
		switch (font.getWeight()) {
			case 400:
				break;
			case 700:
				buffer.append("bold ");
				break;
			default:
				buffer.append(String.format("%d ", font.getWeight()));
				break;
		}
		
		// The size is the scaled font size as read back by FontFamilyUtil, printed with one
		// decimal, for example 12.0pt.
		buffer.append(String.format(java.util.Locale.ROOT, " '%s' %.1fpt", font.getFamilyName(), font.getSize()));
		
		buffer.append("; text-valign:top");
		buffer.append("; color:");
		buffer.append(String.format("#%02X%02X%02X", 
				getStrokeColor().getRed(), getStrokeColor().getGreen(), getStrokeColor().getBlue()));
		
		buffer.append("; " + XfaStyleUtil.LETTER_SPACING + ":" + String.format(java.util.Locale.ROOT, "%.1fpt", getCharSpacing()));
		buffer.append("; " + XfaStyleUtil.PGO_WORD_SPACING + ":" + String.format(java.util.Locale.ROOT, "%.1fpt", getWordSpacing()));
		buffer.append("; " + XfaStyleUtil.PGO_BASELINE_OFFSET + ":" + String.format(java.util.Locale.ROOT, "%.1f", getTextRise()));
		
		buffer.append("; " + XfaStyleUtil.PGO_OUTLINE_COLOR + ":" + 
				String.format("#%02X%02X%02X", getFillColor().getRed(), getFillColor().getGreen(), getFillColor().getBlue()));

		buffer.append("; " + XfaStyleUtil.PGO_OUTLINE_WIDTH + ":" + String.format(java.util.Locale.ROOT, "%.1fpt", Float.valueOf(getLineWidth())));

		buffer.append("; " + XfaStyleUtil.XFA_FONT_HORIZONTAL_SCALE + ":" + String.format(java.util.Locale.ROOT, "%.1fpt", getHorizontalScale()));

		// The raw render mode is appended last, with no space after the semicolon.
		int mode = state.imageParams.textRenderMode;
		buffer.append(";" + XfaStyleUtil.PGO_RENDER_MODE + ":" + mode);
		
		return buffer.toString();
	}

	/**
	 * Replaces the current element in the operator list with the operators it expands to.
	 */
	private void expandElement(Vector<Annotation> changes) {
		List<ContentOperator> operators = element.getOperators(state.imageParams);
		// The index is found by identity lookup. The removal is recorded before the list changes,
		// and the insert is recorded after it.
		int elementIndex = operations.indexOf(element);
		changes.add(new RemoveItemCommand(element, operations));
		operations.remove(elementIndex);
		operations.addAll(elementIndex, operators);
		changes.add(new InsertRangeCommand(operators, operations, elementIndex));
	}

	/**
	 * Returns the index of the first EndText operator after the element, or -1 when the block is
	 * never closed.
	 */
	private int findNextTextShowIndex() {
		int objInd = operations.indexOf(getCurrentOperation());
		for (int i = objInd + 1; i < operations.size(); i++){
			if (operations.get(i) instanceof EndTextOperator) return i;
		}
		
		return -1;
	}
	
	/**
	 * Breaks the current text item into two text blocks
	 */
	public void breakLine(Vector<Annotation> changes){
		// With -1, getLaterItems keeps nothing, because no operator index is below -1, so an
		// unclosed block is left as it is.
		int nextTextShowInd = findNextTextShowIndex();
		List<AbstractRenderObject> laterItems = getLaterItems(nextTextShowInd);
		boolean found = false;
		// Only the first later text item that shows before the EndText is given its own BT block
		// and text matrix. That item lies after this element, so the element's index does not
		// change.
		for (AbstractRenderObject renderObj : laterItems){
			if (renderObj instanceof TextElement){
				((TextElement) renderObj).insertTextBlock(changes);
				found = true;
				break;
			}
		}	
		
		// The EndText right after the element closes this block, so anything inserted after the
		// element reaches no other text.
		if (found){
			int objInd = operations.indexOf(getCurrentOperation());
			EndTextOperator endNode = new EndTextOperator();
			operations.add(objInd + 1, endNode);
			changes.add(new InsertRangeCommand(endNode, operations, objInd + 1));
		}
	}
	
	/**
	 * Gives the element a block of its own: earlier text is cut off in front of it, then later
	 * text is cut off behind it.
	 */
	private void prepareText(Vector<Annotation> changes) {
		ensureTextBlock(changes);
		
		breakLine(changes);
	}

	/**
	 * When earlier text in the same block precedes the element, an EndText goes right after that
	 * text and a new BT with the current matrix opens before the element. -1 means the element is
	 * already the first text in its block.
	 */
	public void ensureTextBlock(Vector<Annotation> changes) {
		int currentTransBegin = findBlockStart();
		
		if (currentTransBegin != -1){
			EndTextOperator et = new EndTextOperator();
			operations.add(currentTransBegin + 1, et);
			changes.add(new InsertRangeCommand(et, operations, currentTransBegin + 1));
			insertTextBlock(changes);
		}
	}

	/**
	 * Walks back from the element. Reaching BT first returns -1; reaching a text operator that has
	 * text returns its index.
	 */
	private int findBlockStart() {
		int objInd = operations.indexOf(getCurrentOperation());
		for (int i = objInd - 1; i >= 0; i--){
			ContentOperator operator = operations.get(i);
			if (operator instanceof BeginTextOperator){
				return -1;
			}
			
			if (operator instanceof AbstractTextOperator && ((AbstractTextOperator) operator).hasNoText() == false){
				return i;
			}
		}
		
		// Running off the start of the list without a BT is logged, and -1 makes callers skip the
		// split.
		LicenseValidator.logThrowable(new RuntimeException("Content stream seems to be invalid: no BT found"));
		return -1;
	}
	
	/**
	 * Inserts BT and a copy of the current text matrix directly before the element.
	 */
	private void insertTextBlock(Vector<Annotation> changes){
		List<ContentOperator> operators = new ArrayList<ContentOperator>();
		operators.add(new BeginTextOperator());
		operators.add(new TextMatrixOperator(new AffineTransform(state.imageParams.getMatrix())));
		double [] p = state.imageParams.getTextPosition();
		// When the text position is (0, 0) only those two operators are added; otherwise the
		// operators that element.getOperators gives for the current parameters follow them.
		if (p[0] != 0 || p[1] != 0){
			operators.addAll(element.getOperators(state.imageParams));
		}
		
		int objInd = operations.indexOf(getCurrentOperation());
		operations.addAll(objInd, operators);
		changes.add(new InsertRangeCommand(operators, operations, objInd));
	}
	
	/**
	 * Collects the following siblings in order while their operator index is below offset, and
	 * stops at the first one that is not. This relies on children being ordered like their
	 * operators.
	 */
	private List<AbstractRenderObject> getLaterItems(int offset){
		List<AbstractRenderObject> result = new ArrayList<AbstractRenderObject>();
		int startIndex = children.indexOf(this);
		for (int i = startIndex + 1; i < children.size(); i++){
			AbstractRenderObject renderObj = children.get(i);
			ContentOperator operator = renderObj.getCurrentOperation();
			int opIndex = operations.indexOf(operator);
			if (opIndex < offset){
				result.add(renderObj);
			}else{
				break;
			}
		}

		return result;
	}

	public boolean canEncodeText() {
		return element.contains(state.clipState.getFont());
	}

	/**
	 * Tells whether no operator of the given class follows the current element on the same
	 * graphics state level before the next text element.
	 */
	private boolean noLaterInstance(Class<? extends ContentOperator> clazz) {
		boolean result = true;
		int stateDepth = 0;
		// Scans forward from the element. A save raises the depth, operators at depth above zero
		// are skipped, and a text element at depth zero ends the scan. Example: [element, save,
		// Tc, restore, Tc] skips the first Tc and returns false on the second.
		for (int i = 1 + operations.indexOf(getCurrentOperation()); i < operations.size(); i++){
			ContentOperator operator = operations.get(i);
			if (operator instanceof TextContent){
				if (stateDepth == 0) break;
			}

			if (operator instanceof SaveStateOperator){
				++stateDepth;
				continue;
			}
			
			// A restore at depth zero pops the element's own state, which undoes any text-state
			// change, so false is returned and no restoring operator is written.
			if (operator instanceof RestoreStateOperator){
				if (stateDepth <= 0) return false;
				--stateDepth;
				continue;
			}
			
			if (stateDepth != 0) continue;
			
			if (clazz.isInstance(operator)){
				result = false;
				continue;
			}
		}
		
		return result;
	}
	
	/**
	 * Removes the immediately preceding operator if it is an instance of the given class
	 */
	private boolean removePrevIfInstance(Class<? extends NegatableOperator> clazz, Vector<Annotation> changes){
		boolean result = false;
		int objInd = operations.indexOf(getCurrentOperation());
		// Only the single operator directly before the element is checked. True tells callers to
		// move their saved index back one.
		if (objInd > 0){
			ContentOperator op = operations.get(objInd - 1);
			if (clazz.isInstance(op)){
				changes.add(new RemoveItemCommand(op, operations));
				operations.remove(op);
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Applies the horizontal scale (Tz) as an x scale and the text rise (Ts) as a y offset on top
	 * of the text matrix, as GraphicsParams.getRenderMatrix does; bounds and device transforms
	 * depend on this order.
	 */
	private AffineTransform getTextMatrix() {
		AffineTransform tm = new AffineTransform(state.imageParams.getMatrix());
		// horizontalScale is used directly as the x factor, and the rise is applied after the
		// scale, so the rise is not stretched by it. Example: scale 0.5 and rise 2 halve x and
		// move y by 2 in text space.
		tm.scale(state.imageParams.horizontalScale, 1);
		tm.translate(0.0, state.imageParams.textRise);
		
		return tm;
	}
	
	/**
	 * A singular device transform falls back to identity, so callers always get a usable
	 * transform.
	 */
	public AffineTransform getInverseDeviceTransform(){
		try {
			return getDeviceTransform().createInverse();
		} catch (NoninvertibleTransformException e) {
			return new AffineTransform();
		}
	}
	
	/**
	 * Maps text space scaled by the font size to device space. A unit square in glyph space
	 * becomes the font size (for example 12) before the text matrix and CTM apply.
	 */
	public AffineTransform getDeviceTransform() { 
		AffineTransform ctm = new AffineTransform(state.transform);
		ctm.concatenate(getTextMatrix());
		FontBase2 font = state.clipState.getFont();
		// Uniform scaling by the font size means a negative size also mirrors the glyphs, which is
		// the case flipVertically looks for.
		ctm.scale(font.getSize(), font.getSize());
		
		return ctm;
	}
	
	/**
	 * Keeps only the glyphs of this item that fall inside the given device-space area, replacing
	 * the element with a shorter text array.
	 */
	public void clipText(Shape clippingArea) throws PDFException{
		if (!isInRenderList()) return;
		
		// The area is taken back through the inverse device transform, the same space used for the
		// comparison with the line bounds below.
		Shape convertedShape = getInverseDeviceTransform().createTransformedShape(clippingArea);
		TextLine line = ((AbstractTextOperator) element).getBounds(state.imageParams);
		Rectangle2D lineBounds = line.getBounds();
		// Empty bounds, or an area that misses the line, leave the item unchanged.
		if (lineBounds == null || lineBounds.isEmpty()) return;
		
		if (!convertedShape.intersects(lineBounds)) return;

		Area shape = new Area(convertedShape);
		shape.intersect(new Area(lineBounds));
		
		// The kept glyphs are those inside the bounding box of the overlap, not the exact overlap
		// shape.
		PdfArray arr = line.intersect(shape.getBounds2D()).toContentStream();
		
		List<ContentOperator> textOps = new ArrayList<ContentOperator>();
		((AbstractTextOperator) element).addItems(textOps);
		TextArrayOperator newElem = new TextArrayOperator(arr, null);
		int elemInd = operations.indexOf(getCurrentOperation());
		operations.set(elemInd, newElem);
		// The operators that addItems collects go in front of the new array at the old element's
		// index.
		operations.addAll(elemInd, textOps);
		
		// From here on, lookups use the new array operator.
		element = newElem;
		
		notifyListeners(false, null);
	}
	
	/**
	 * Matches the glyphs of this item under the area against the start of first, and consumes the
	 * matched prefix from first and second. It then records a TextSplice with the character range
	 * that was used.
	 */
	public void splitText(StringBuffer first, StringBuffer second, Shape clippingArea, Vector<TextSplice> items) throws PDFException{
		if (!isInRenderList()) return;
		
		Shape convertedShape = getInverseDeviceTransform().createTransformedShape(clippingArea);
		TextLine line = ((AbstractTextOperator) element).getBounds(state.imageParams);
		Rectangle2D lineBounds = line.getBounds();
		if (lineBounds == null || lineBounds.isEmpty()) return;
		
		if (!convertedShape.intersects(lineBounds)) return;

		Area shape = new Area(convertedShape);
		shape.intersect(new Area(lineBounds));
		
		// clipCounts gives a [start, end) character range of the item's text under the overlap
		// box.
		int [] indices = line.clipCounts(shape.getBounds2D());
		String original = getTextString().substring(indices[0], indices[1]);
		
		// If the range is not blank and " " + first starts with it, the range begins with a space
		// that first lacks, so start moves forward one; end also moves when the two lengths are
		// equal. Example: original " ab" and first "ab" give start + 1, end unchanged, and
		// original "ab".
		if (!StringUtil.isBlank(original) && (" " + first.toString()).startsWith(original)){
			indices[0] = ++indices[0];
			if (original.length() == first.toString().length())
				indices[1] = ++indices[1];
			original = getTextString().substring(indices[0], indices[1]);
		}
		
		// When first still does not start with the range, each array number below -50 met before
		// the byte count passes the end widens the end by one. It also moves the start while the
		// count has not passed the start.
		if (!first.toString().startsWith(original)){
			PdfArray arr = line.toContentStream();
			for (int i = 0, charCount = 0; i < arr.size() && charCount <= indices[1]; i++){
				if (arr.get(i) instanceof PdfNumber && ((PdfNumber) arr.get(i)).getValue() < -50){
					indices[1] = ++indices[1];
					if (charCount <= indices[0])
						indices[0] = ++indices[0];
				}else if (arr.get(i) instanceof PdfString){
					charCount += ((PdfString) arr.get(i)).getBytes().length;
				}
			}
		}
		
		// An empty range consumes nothing.
		if (indices[0] == indices[1]) return;
		
		// An out-of-range index, or text that still does not match the start of first, is logged
		// and returns without touching first, second or items.
		if (indices[0] > getTextString().length() || indices[1] > getTextString().length()){
			LicenseValidator.debugPrint(new StringBuilder("huh?: ").append(getTextString()).toString());
			return;
		}
		
		original = getTextString().substring(indices[0], indices[1]);
		if (!first.toString().startsWith(original)){
			LicenseValidator.debugPrint("Something weird here, shouldn't happen: " + first + " " + original);
			return;
		}
		
		// first loses the matched text and is trimmed.
		first.replace(0, first.length(), first.toString().substring(original.length()).trim());
		// If first is now empty, all of second is taken. Otherwise second is taken up to and
		// including its last space at or before original.length(), or all of it when there is no
		// such space. Example: second "hello world" with original length 6 gives "hello ".
		String cl = first.length() == 0 ? second.toString() : 
			second.toString().substring(0, second.lastIndexOf(" ", original.length()) == -1 ? second.length() : second.lastIndexOf(" ", original.length()) + 1);
		items.add(new TextSplice(this, cl, indices[0], indices[1]));
		// The taken prefix is removed from second, so the next item continues from there.
		second.replace(0, cl.length(), "");
		
		notifyListeners(false, null);
	}

	/**
	 * Recolors only the glyphs under the area. The element's text array is split into up to three
	 * runs, and each run after the first becomes a new ParagraphItem.
	 */
	public void colorRegion(Shape clippingArea, Color color) throws PDFException{
		if (!isInRenderList()) return;
	
		if (!hasColorChange(color)) return;
		
		Shape convertedShape = getInverseDeviceTransform().createTransformedShape(clippingArea);
		TextLine line = ((AbstractTextOperator) element).getBounds(state.imageParams);
		Rectangle2D lineBounds = line.getBounds();
		if (lineBounds == null || lineBounds.isEmpty()) return;
		
		if (!convertedShape.intersects(lineBounds)) return;

		Area shape = new Area(convertedShape);
		shape.intersect(new Area(lineBounds));
		
		// As in splitText, the range comes from clipCounts on the overlap box, and an empty or
		// reversed range leaves the item unchanged.
		int [] indices = line.clipCounts(shape.getBounds2D());
		
		if (indices[0] >= indices[1]) return;
		
		int oldTextLen = indices[0];
		int newTextLen = indices[1];
		
		// The three runs are split by glyph count. Example: 10 glyphs and range [3, 7] give 3
		// leading, 4 middle and 3 trailing glyphs.
		TextLine leading = line.subLine(0, oldTextLen);
		TextLine clip = line.subLine(oldTextLen, newTextLen - oldTextLen);
		TextLine trailing = line.subLine(newTextLen, line.getGlyphCount() - newTextLen);
		
		if (clip.isEmpty()) return;
		
		// With nothing before the range, this item becomes the middle run and is recolored itself;
		// a non-empty trailing run becomes a new item after it.
		if (leading.isEmpty()){
			PdfArray arr = clip.toContentStream();
			TextArrayOperator newElem = new TextArrayOperator(arr, null);
			int elemInd = operations.indexOf(getCurrentOperation());
			operations.set(elemInd, newElem);
			element = newElem;
			
			if (!trailing.isEmpty()){
				arr = trailing.toContentStream();
				TextArrayOperator newElem2 = new TextArrayOperator(arr, null);
				operations.add(elemInd + 1, newElem2);
				ParagraphItem item = new ParagraphItem(newElem2, state.copy(), context, operations, children, null);
				children.insertElementAt(item, children.indexOf(this) + 1);
			}
			
			applyColor(color);
			
		}else{
			// Otherwise this item keeps the leading run. The trailing item is inserted first and
			// the middle one after it, both at elemInd + 1, so the operator and child order ends
			// up leading, middle, trailing.
			PdfArray arr = leading.toContentStream();
			TextArrayOperator newElem = new TextArrayOperator(arr, null);
			int elemInd = operations.indexOf(getCurrentOperation());
			operations.set(elemInd, newElem);
			element = newElem;
			
			if (!trailing.isEmpty()){
				arr = trailing.toContentStream();
				TextArrayOperator newElem2 = new TextArrayOperator(arr, null);
				operations.add(elemInd + 1, newElem2);
				ParagraphItem item = new ParagraphItem(newElem2, state.copy(), context, operations, children, null);
				children.insertElementAt(item, children.indexOf(this) + 1);
			}
			
			arr = clip.toContentStream();
			TextArrayOperator newElem3 = new TextArrayOperator(arr, null);
			operations.add(elemInd + 1, newElem3);
			ParagraphItem item = new ParagraphItem(newElem3, state.copy(), context, operations, children, null);
			children.insertElementAt(item, children.indexOf(this) + 1);
			// Only the middle item is recolored, through setFillOrStrokeColor with false.
			item.setFillOrStrokeColor(color, false, new Vector<Annotation>());
		}
		notifyListeners(false, null);
	}

	/**
	 * Sets the color for each of stroke and fill that the current render mode has.
	 */
	private void applyColor(Color color) {
		Vector<Annotation> changes = new Vector<Annotation>();
		if (hasStroke()){
			setFillOrStrokeColor(color, false, changes);
		}
		
		if (hasFill()){
			setFillOrStrokeColor(color, true, changes);
		}
	}
	
	private boolean hasColorChange(Color color){
		if (hasStroke()){
			Color oldColor = getStrokeColor();
			if (oldColor != null && !oldColor.equals(color) || color != null) return true;
		}
		
		if (hasFill()){
			Color oldColor = getFillColor();
			if (oldColor != null && !oldColor.equals(color) || color != null) return true;
		}
		
		return false;
	}

	/**
	 * Changes the font size without recording commands; it is used by flipVertically. A font
	 * operator before the element at this level is removed. If the one before that already has the
	 * same font name and the target size, it is left to apply; otherwise a new font operator goes
	 * directly before the element.
	 */
	private void setSize(float fontSize) {
		if (state.clipState.getFont().getSize() == fontSize) return;

		FontOperator newFontOp = new FontOperator(state.clipState.getFont().deriveFont(fontSize), state.clipState.getFontName());
		
		// hasFillBefore looks for a font operator at this level after the previous text, so only
		// an operator that affects this element alone is removed.
		if (hasFillBefore()){
			FontOperator ownFillFont = findFillObject();
			FontOperator previousFillFont = findPrevFillObject();
			String previousFillFontName = previousFillFont != null ? previousFillFont.getFontName() : null;
			if (previousFillFont != null && ownFillFont.getFontName().equals(previousFillFontName) && previousFillFont.getFont().getSize() == fontSize){
				int index = findFillIndex();
				operations.remove(index);
			}else{
				int index = findFillIndex();
				operations.remove(index);
				operations.add(operations.indexOf(getCurrentOperation()), newFontOp);
			}
		}else{
			operations.add(operations.indexOf(getCurrentOperation()), newFontOp);
		}
		
		// After apply has run, state.clipState is the new font. So unlike setFontSize, the
		// operator written after the element carries the new font.
		if (noLaterInstance(FontOperator.class)){
			operations.add(operations.indexOf(getCurrentOperation()) + 1, state.clipState);
		}
		newFontOp.apply(state);
	}

	/**
	 * Acts only when the font size is negative. It mirrors the text matrix in y and negates word
	 * spacing, horizontal scale, rise, character spacing and leading through the private setters
	 * below. It then negates the nearest move operators before the element and makes the font size
	 * positive. Returns whether anything changed.
	 */
	public boolean flipVertically(){
		float fontSize = getFontSize();
		if (fontSize < 0){
			// The matrix comes from the nearest text-matrix operator in the block, or identity. It
			// is copied before scaling so that the operator's own matrix is not changed through a
			// shared reference.
			AffineTransform tr = getTransformAfter();
			AffineTransform newTransform = new AffineTransform(tr);
			newTransform.scale(1.0, -1.0);
			setTransform(newTransform);
			setOpacityOp(-getWordSpacing());
			setRise(-getHorizontalScale());
			setScale(-getTextRise());
			setCharSpacingOp(-state.imageParams.charSpacing);
			setLeadingOp(-state.imageParams.leading);
			
			// Both helpers negate only move operators found between the previous text or BT and
			// the element.
			updateWordBounds();
			updateLineBounds();
			// The size is fixed last, so setSize sees the other operators already updated.
			setSize(-fontSize);
			return true;
		}

		return false;
	}

	/**
	 * Walks back from the element itself. Going backwards, a restore enters a nested group and a
	 * save leaves it, and a save at depth zero is ignored because the enclosing state still
	 * applies.
	 */
	private AffineTransform getTransformAfter(){
		ListIterator<ContentOperator> iter = operations.listIterator(operations.indexOf(getCurrentOperation()) + 1);
		int stackCount = 0;
		while (iter.hasPrevious()){
			ContentOperator cO = iter.previous();
			if (cO instanceof RestoreStateOperator){
				++stackCount;
				continue;
			}
			
			if (cO instanceof SaveStateOperator){
				if (stackCount > 0){
					--stackCount;
				}
				continue;
			}
			
			// BT resets the text matrix, so a BT reached first means identity.
			if (cO instanceof BeginTextOperator){
				return new AffineTransform();
			}
			
			if (stackCount == 0){
				if (cO instanceof TextMatrixOperator){
					TextMatrixOperator setMat = (TextMatrixOperator) cO;
					return setMat.getMatrix();
				}
			}
		}

		return new AffineTransform();
	}
	
	/**
	 * True when a font operator sits at this level between the previous text operator and the
	 * element.
	 */
	private boolean hasFillBefore(){
		ListIterator<ContentOperator> iter = operations.listIterator(operations.indexOf(getCurrentOperation()));
		int stackCount = 0;
		while (iter.hasPrevious()){
			ContentOperator cO = iter.previous();
			if (cO instanceof RestoreStateOperator){
				++stackCount;
				continue;
			}
			
			if (cO instanceof SaveStateOperator){
				if (stackCount > 0){
					--stackCount;
				}
				continue;
			}
			
			if (stackCount == 0){
				if (cO instanceof FontOperator) return true;
				if (cO instanceof TextContent) return false;
			}
		}
		
		return false;
	}

	/**
	 * True when the element is itself a WordSpacingOperator, or when one sits at this level before
	 * the element and after the previous text operator. The next four methods use the same scan.
	 */
	private boolean hasWordSpacingOp() {
		if (getCurrentOperation() instanceof WordSpacingOperator) return true;
		
		ListIterator<ContentOperator> iter = operations.listIterator(operations.indexOf(getCurrentOperation()));
		int stackCount = 0;
		while (iter.hasPrevious()){
			ContentOperator cO = iter.previous();
			if (cO instanceof RestoreStateOperator){
				++stackCount;
				continue;
			}
			
			if (cO instanceof SaveStateOperator){
				if (stackCount > 0){
					--stackCount;
				}
				continue;
			}
			
			if (stackCount == 0){
				if (cO instanceof TextContent) return false;
				if (cO instanceof WordSpacingOperator) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same scan as hasWordSpacingOp, looking for HorizontalScalingOperator.
	 */
	private boolean hasCharSpacingOp() {
		if (getCurrentOperation() instanceof HorizontalScalingOperator) return true;
		
		ListIterator<ContentOperator> iter = operations.listIterator(operations.indexOf(getCurrentOperation()));
		int stackCount = 0;
		while (iter.hasPrevious()){
			ContentOperator cO = iter.previous();
			if (cO instanceof RestoreStateOperator){
				++stackCount;
				continue;
			}
			
			if (cO instanceof SaveStateOperator){
				if (stackCount > 0){
					--stackCount;
				}
				continue;
			}
			
			if (stackCount == 0){
				if (cO instanceof TextContent) return false;
				if (cO instanceof HorizontalScalingOperator) return true;
			}
		}
		
		return false;
	}

	/**
	 * Same scan as hasWordSpacingOp, looking for TextRiseOperator.
	 */
	private boolean hasScaleOp() {
		if (getCurrentOperation() instanceof TextRiseOperator) return true;
		
		ListIterator<ContentOperator> iter = operations.listIterator(operations.indexOf(getCurrentOperation()));
		int stackCount = 0;
		while (iter.hasPrevious()){
			ContentOperator cO = iter.previous();
			if (cO instanceof RestoreStateOperator){
				++stackCount;
				continue;
			}
			
			if (cO instanceof SaveStateOperator){
				if (stackCount > 0){
					--stackCount;
				}
				continue;
			}
			
			if (stackCount == 0){
				if (cO instanceof TextContent) return false;
				if (cO instanceof TextRiseOperator) return true;
			}
		}
		return false;
	}
	
	/**
	 * Same scan as hasWordSpacingOp, looking for CharSpacingOperator.
	 */
	private boolean hasRiseOp() {
		if (getCurrentOperation() instanceof CharSpacingOperator) return true;
		
		ListIterator<ContentOperator> iter = operations.listIterator(operations.indexOf(getCurrentOperation()));
		int stackCount = 0;
		while (iter.hasPrevious()){
			ContentOperator cO = iter.previous();
			if (cO instanceof RestoreStateOperator){
				++stackCount;
				continue;
			}
			
			if (cO instanceof SaveStateOperator){
				if (stackCount > 0){
					--stackCount;
				}
				continue;
			}
			
			if (stackCount == 0){
				if (cO instanceof TextContent) return false;
				if (cO instanceof CharSpacingOperator) return true;
			}
		}
		
		return false;
	}

	/**
	 * Same scan as hasWordSpacingOp, looking for TextLeadingOperator.
	 */
	private boolean hasLeadingOp() {
		if (getCurrentOperation() instanceof TextLeadingOperator) return true;
		
		ListIterator<ContentOperator> iter = operations.listIterator(operations.indexOf(getCurrentOperation()));
		int stackCount = 0;
		while (iter.hasPrevious()){
			ContentOperator cO = iter.previous();
			if (cO instanceof RestoreStateOperator){
				++stackCount;
				continue;
			}
			
			if (cO instanceof SaveStateOperator){
				if (stackCount > 0){
					--stackCount;
				}
				continue;
			}
			
			if (stackCount == 0){
				if (cO instanceof TextContent) return false;
				if (cO instanceof TextLeadingOperator) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the index of the nth operator of the class at this level, counting back from the
	 * element, with 1 the nearest and 2 the one before. The scan does not stop at text or BT.
	 * Returns -1 when there are too few.
	 */
	private int findStateIndex(Class<? extends GraphicsStateOperator> clazz, int nthFromEnd){
		int index = operations.indexOf(getCurrentOperation()) + 1;
		ListIterator<ContentOperator> iter = operations.listIterator(index);
		int stackCount = 0;
		while (iter.hasPrevious()){
			// The index starts one past the element and is decremented before each previous()
			// call, so it always equals the position of cO.
			--index; 
			ContentOperator cO = iter.previous();
			if (cO instanceof RestoreStateOperator){
				++stackCount;
				continue;
			}
			
			if (cO instanceof SaveStateOperator){
				if (stackCount > 0){
					--stackCount;
				}
				continue;
			}
			
			if (stackCount != 0) continue;
			
			if (clazz.isInstance(cO)){
				if (--nthFromEnd > 0) continue;
				
				return index;
			}
		}
		
		return -1;
	}

	/**
	 * Same walk as findStateIndex, but returns the operator itself, or null.
	 */
	private NegatableOperator findTypedOperator(Class<? extends NegatableOperator> clazz, int nthFromEnd){
		ListIterator<ContentOperator> iter = operations.listIterator(operations.indexOf(getCurrentOperation()) + 1);
		int stackCount = 0;
		while (iter.hasPrevious()){
			ContentOperator cO = iter.previous();
			if (cO instanceof RestoreStateOperator){
				++stackCount;
				continue;
			}
			
			if (cO instanceof SaveStateOperator){
				if (stackCount > 0){
					--stackCount;
				}
				continue;
			}
			
			if (stackCount != 0) continue;
			
			if (clazz.isInstance(cO)){
				if (--nthFromEnd > 0) continue;
				
				return (NegatableOperator) cO;
			}
		}
		
		return null;
	}
	
	private FontOperator findPrevFillObject(){
		return (FontOperator) findTypedOperator(FontOperator.class, 2);
	}

	private FontOperator findFillObject(){
		return (FontOperator) findTypedOperator(FontOperator.class, 1);
	}
	
	private int findFillIndex(){
		return findStateIndex(FontOperator.class, 1);
	}
	
	private WordSpacingOperator findWordSpacingObject(){
		return (WordSpacingOperator) findTypedOperator(WordSpacingOperator.class, 1);
	}

	private WordSpacingOperator findPrevWordSpacingObject(){
		return (WordSpacingOperator) findTypedOperator(WordSpacingOperator.class, 2);
	}

	private TextRiseOperator findScaleObject(){
		return (TextRiseOperator) findTypedOperator(TextRiseOperator.class, 1);
	}
	
	private TextRiseOperator findPrevScaleObject(){
		return (TextRiseOperator) findTypedOperator(TextRiseOperator.class, 2);
	}

	/**
	 * Returns the second-nearest CharSpacingOperator at this level; findCharSpaceObject below
	 * returns the nearest.
	 */
	private CharSpacingOperator findRiseObject(){
		return (CharSpacingOperator) findTypedOperator(CharSpacingOperator.class, 2);
	}
	
	private CharSpacingOperator findCharSpaceObject(){
		return (CharSpacingOperator) findTypedOperator(CharSpacingOperator.class, 1);
	}
	
	private TextLeadingOperator findPrevLeadingObject(){
		return (TextLeadingOperator) findTypedOperator(TextLeadingOperator.class, 2);
	}
	
	private TextLeadingOperator findLeadingObject(){
		return (TextLeadingOperator) findTypedOperator(TextLeadingOperator.class, 1);
	}
	
	/**
	 * Returns the insertion point for a new text matrix: the position just after the nearest BT,
	 * or just after the previous text operator at this level. Example: [BT, Tf, Tj] with the
	 * element at 2 returns 1, before Tf.
	 */
	private int findTransformIndex(){
		int index = operations.indexOf(getCurrentOperation());
		ListIterator<ContentOperator> iter = operations.listIterator(index);
		int stackCount = 0;
		while (iter.hasPrevious()){
			ContentOperator cO = iter.previous();
			if (cO instanceof RestoreStateOperator){
				++stackCount;
			}else if (cO instanceof SaveStateOperator){
				if (stackCount > 0){
					--stackCount;
				}
			}else{
				// BT is checked before the nesting depth, so it ends the walk even inside a nested
				// group.
				if (cO instanceof BeginTextOperator){
					return index;
				}
				
				if (stackCount == 0){
					if (cO instanceof TextContent) return index;
				}
			}
			--index;
		}
		
		return -1;
	}
	
	/**
	 * Like findTypedOperator but only for text-matrix operators, stopping with null at BT.
	 */
	private TextMatrixOperator findTextObject(int nthFromEnd){
		ListIterator<ContentOperator> iter = operations.listIterator(operations.indexOf(getCurrentOperation()) + 1);
		int stackCount = 0;
		while (iter.hasPrevious()){
			ContentOperator cO = iter.previous();
			if (cO instanceof RestoreStateOperator){
				++stackCount;
				continue;
			}
			
			if (cO instanceof SaveStateOperator){
				if (stackCount > 0){
					--stackCount;
				}
				continue;
			}
			
			if (cO instanceof BeginTextOperator) return null;
			
			if (stackCount != 0) continue;
			
			if (cO instanceof TextMatrixOperator){
				if (--nthFromEnd > 0) continue;
				
				return (TextMatrixOperator) cO;
			}
		}
		
		return null;
	}

	private TextMatrixOperator findPrevTransform(){
		return findTextObject(2);
	}
	
	private TextMatrixOperator findTransform(){
		return findTextObject(1);
	}
	
	/**
	 * Negates the nearest MoveTextOperator between the previous text or BT and the element, if
	 * there is one.
	 */
	private void updateWordBounds(){
		MoveTextOperator move = findWordObject();
		if (move != null) move.negate();
	}
	
	private void updateLineBounds(){
		MoveTextOperator2 nextLine = findLineObject();
		if (nextLine != null) nextLine.negate();
	}
	
	private MoveTextOperator2 findLineObject(){
		return findTypedObject(1);
	}
	
	/**
	 * Walks back from just before the element and stops with null at BT or at earlier text, so
	 * only moves that position this element are found.
	 */
	private MoveTextOperator2 findTypedObject(int nthFromEnd){
		ListIterator<ContentOperator> iter = operations.listIterator(operations.indexOf(getCurrentOperation()));
		int stackCount = 0;
		while (iter.hasPrevious()){
			ContentOperator cO = iter.previous();
			if (cO instanceof RestoreStateOperator){
				++stackCount;
				continue;
			}
			
			if (cO instanceof SaveStateOperator){
				if (stackCount > 0){
					--stackCount;
				}
				continue;
			}
			
			if (cO instanceof BeginTextOperator || cO instanceof TextContent) return null;
			
			if (stackCount != 0) continue;
			
			if (cO instanceof MoveTextOperator2){
				if (--nthFromEnd > 0) continue;
				
				return (MoveTextOperator2) cO;
			}
		}
		
		return null;
	}
	
	private MoveTextOperator findWordObject(){
		return findFontObject(1);
	}
	
	/**
	 * Same walk as findTypedObject, looking for MoveTextOperator.
	 */
	private MoveTextOperator findFontObject(int nthFromEnd){
		ListIterator<ContentOperator> iter = operations.listIterator(operations.indexOf(getCurrentOperation()));
		int stackCount = 0;
		while (iter.hasPrevious()){
			ContentOperator cO = iter.previous();
			if (cO instanceof RestoreStateOperator){
				++stackCount;
				continue;
			}
			
			if (cO instanceof SaveStateOperator){
				if (stackCount > 0){
					--stackCount;
				}
				continue;
			}
			
			if (cO instanceof BeginTextOperator || cO instanceof TextContent) return null;
			
			if (stackCount != 0) continue;
			
			if (cO instanceof MoveTextOperator){
				if (--nthFromEnd > 0) continue;
				
				return (MoveTextOperator) cO;
			}
		}
		
		return null;
	}
	
	/**
	 * Sets the word spacing without recording commands. An operator already at this level since
	 * the previous text is rewritten, or is removed when the one before it already carries the new
	 * value. Otherwise a new operator goes before the element. A restoring operator follows when
	 * nothing later resets the value. The methods below for matrix, horizontal scale, rise,
	 * character spacing and leading work the same way.
	 */
	private void setOpacityOp(double value) {
		double currentValue = state.imageParams.wordSpacing;
		if (currentValue == value) return;
		
		state.imageParams.wordSpacing = value;
		
		if (hasWordSpacingOp()){
			WordSpacingOperator wordSpacingObject = findWordSpacingObject();
			WordSpacingOperator prevWordSpacingObject = findPrevWordSpacingObject();
			double prevValue = prevWordSpacingObject != null ? prevWordSpacingObject.getValue() : 0;

			// Rewriting is forced when the operator found is the element itself, because removing
			// it would delete the text.
			if (prevValue != value || wordSpacingObject instanceof TextContent){
				wordSpacingObject.setValue(value);
			}else{
				operations.remove(wordSpacingObject);
			}
		}else{
			int index = operations.indexOf(getCurrentOperation());
			operations.add(index, new WordSpacingOperator(value));
		}
		
		// currentValue was read before the state changed, so the restore carries the old spacing.
		if (noLaterInstance(WordSpacingOperator.class)){
			int index = operations.indexOf(getCurrentOperation());
			operations.add(index + 1, new WordSpacingOperator(currentValue));
		}
	}

	/**
	 * Same steps as setOpacityOp, for the text matrix. The insert point comes from
	 * findTransformIndex, and a restoring matrix is written only when neither a later matrix nor
	 * an EndText follows at this level.
	 */
	private void setTransform(AffineTransform newTransform) {
		AffineTransform currentTransform = state.imageParams.getMatrix();
		if (currentTransform.equals(newTransform)) return;
		state.imageParams.setMatrix(newTransform);
		
		if (hasTransformBefore()){
			TextMatrixOperator matrixObject = findTransform();
			TextMatrixOperator prevMatrixObject = findPrevTransform();
			AffineTransform prevTransform = prevMatrixObject != null ? prevMatrixObject.getMatrix() : new AffineTransform();

			if (!prevTransform.equals(newTransform)){
				matrixObject.setMatrix(newTransform);
			}else{
				operations.remove(matrixObject);
			}
		}else{
			int index = findTransformIndex();
			operations.add(index, new TextMatrixOperator(newTransform));
		}
		
		if (noLaterInstance(TextMatrixOperator.class) && noLaterInstance(EndTextOperator.class)){
			int index = operations.indexOf(getCurrentOperation());
			operations.add(index + 1, new TextMatrixOperator(currentTransform));
		}
	}
	
	/**
	 * True when a text matrix operator sits at this level between the previous text operator (or
	 * BT) and the element.
	 */
	private boolean hasTransformBefore(){
		ListIterator<ContentOperator> iter = operations.listIterator(operations.indexOf(getCurrentOperation()));
		int stackCount = 0;
		while (iter.hasPrevious()){
			ContentOperator cO = iter.previous();
			if (cO instanceof RestoreStateOperator){
				++stackCount;
				continue;
			}
			
			if (cO instanceof SaveStateOperator){
				if (stackCount > 0){
					--stackCount;
				}
				continue;
			}
			
			if (cO instanceof BeginTextOperator) return false;
			
			if (stackCount == 0){
				if (cO instanceof TextMatrixOperator) return true;
				if (cO instanceof TextContent) return false;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Same steps as setOpacityOp, applied to the horizontal scale and HorizontalScalingOperator.
	 */
	private void setRise(double value) {
		double currentValue = state.imageParams.horizontalScale;
		if (currentValue == value) return;

		state.imageParams.horizontalScale = value;

		if (hasCharSpacingOp()){
			HorizontalScalingOperator fontObject = findFontObjectValue();
			HorizontalScalingOperator prevValueObject = findPrevValueObject();
			double prevValue = prevValueObject != null ? prevValueObject.getHorizontalScaling() : 0;
			
			if (prevValue != value || fontObject instanceof TextContent){
				fontObject.setHorizontalScaling(value);
			}else{
				operations.remove(fontObject);
			}
		}else{
			int index = operations.indexOf(getCurrentOperation());
			operations.add(index, new HorizontalScalingOperator(value));
		}

		if (noLaterInstance(HorizontalScalingOperator.class)){
			int index = operations.indexOf(getCurrentOperation());
			operations.add(index + 1, new HorizontalScalingOperator(currentValue));
		}
	}

	private HorizontalScalingOperator findFontObjectValue() {
		return (HorizontalScalingOperator) findTypedOperator(HorizontalScalingOperator.class, 1);
	}

	private HorizontalScalingOperator findPrevValueObject() {
		return (HorizontalScalingOperator) findTypedOperator(HorizontalScalingOperator.class, 2);
	}

	/**
	 * Same steps as setOpacityOp, applied to the text rise and TextRiseOperator.
	 */
	private void setScale(double value) {
		double currentValue = state.imageParams.textRise;
		if (currentValue == value) return;

		state.imageParams.textRise = value;

		if (hasScaleOp()){
			TextRiseOperator scopeObject = findScaleObject();
			TextRiseOperator prevScaleObject = findPrevScaleObject();
			double prevValue = prevScaleObject != null ? prevScaleObject.getRise() : 1;
			
			if (prevValue != value || scopeObject instanceof TextContent){
				scopeObject.setRise(value);
			}else{
				operations.remove(scopeObject);
			}
		}else{
			int index = operations.indexOf(getCurrentOperation());
			operations.add(index, new TextRiseOperator(value));
		}
		
		if (noLaterInstance(TextRiseOperator.class)){
			int index = operations.indexOf(getCurrentOperation());
			operations.add(index + 1, new TextRiseOperator(currentValue));
		}
	}

	/**
	 * Same steps as setOpacityOp, applied to character spacing and CharSpacingOperator.
	 */
	private void setCharSpacingOp(double value) {
		double currentValue = state.imageParams.charSpacing;
		if (currentValue == value) return;

		state.imageParams.charSpacing = value;

		if (hasRiseOp()){
			CharSpacingOperator spacingObject = findCharSpaceObject();
			CharSpacingOperator prevSpacingObject = findRiseObject();
			double prevValue = prevSpacingObject != null ? prevSpacingObject.getSpacing() : 1;
			
			if (prevValue != value || spacingObject instanceof TextContent){
				spacingObject.setSpacing(value);
			}else{
				operations.remove(spacingObject);
			}
		}else{
			int index = operations.indexOf(getCurrentOperation());
			operations.add(index, new CharSpacingOperator(value));
		}
		
		if (noLaterInstance(CharSpacingOperator.class)){
			int index = operations.indexOf(getCurrentOperation());
			operations.add(index + 1, new CharSpacingOperator(currentValue));
		}
	}

	/**
	 * Same steps as setOpacityOp, applied to leading and TextLeadingOperator.
	 */
	private void setLeadingOp(double value) {
		double currentValue = state.imageParams.leading;
		if (currentValue == value) return;

		state.imageParams.leading = value;

		if (hasLeadingOp()){
			TextLeadingOperator leadingOp = findLeadingObject();
			TextLeadingOperator leadingPrevOp = findPrevLeadingObject();
			double prevValue = leadingPrevOp != null ? leadingPrevOp.getLeading() : 1;
			
			if (prevValue != value || leadingOp instanceof TextContent){
				leadingOp.setLeading(value);
			}else{
				operations.remove(leadingOp);
			}
		}else{
			int index = operations.indexOf(getCurrentOperation());
			operations.add(index, new TextLeadingOperator(value));
		}
		
		if (noLaterInstance(TextLeadingOperator.class)){
			int index = operations.indexOf(getCurrentOperation());
			operations.add(index + 1, new TextLeadingOperator(currentValue));
		}
	}

	public TextContent getElement() {
		return element;
	}
	
	/**
	 * Mode 3 is the mode that neither hasFill nor hasStroke counts, so the text paints nothing.
	 */
	public boolean isInvisibleRenderMode(){
		if (state.imageParams.textRenderMode == 3) return true;
		
		return false;
	}

	/**
	 * Each call returns a new factory bound to this item, and its state is read only when
	 * createContent runs.
	 */
	@Override
	public ContentFactory getResource() {
		return new TextElementFactory();
	}
	
	private class TextElementFactory implements ContentFactory {

		@Override
		public AbstractRenderObject createContent(PdfPage page, Vector<AbstractRenderObject> newItems, Collection<? extends ChangeListener2> listeners, List<Annotation> changes) throws PDFException {

			// Builds a self-contained copy of the item. It starts with the state operators from
			// getStateOperations, then adds BT, the text matrix, a font copy, every text parameter
			// written out, a copy of the element, EndText and a restore, so the copy does not
			// depend on the operators around it.
			List<ContentOperator> operations = getStateOperations();
			
			operations.add(new BeginTextOperator());
			operations.add(new TextMatrixOperator(new AffineTransform(state.imageParams.getMatrix())));
			
			FontOperator fillFont = state.clipState.copy();
			
			operations.add(fillFont);
			operations.add(new WordSpacingOperator(state.imageParams.wordSpacing));
			operations.add(new CharSpacingOperator(state.imageParams.charSpacing));
			operations.add(new TextLeadingOperator(state.imageParams.leading));
			operations.add(new TextRiseOperator(state.imageParams.textRise));
			operations.add(new HorizontalScalingOperator(state.imageParams.horizontalScale));
			operations.add(new TextRenderModeOperator(state.imageParams.textRenderMode));
			TextContent element = getCurrentOperation().copy();
			operations.add(element);
			
			operations.add(new EndTextOperator());
			operations.add(new RestoreStateOperator());

			// If the font dictionary resolves, the font is reloaded through
			// ImagePlacer.loadResource for the target page at the same size.
			PdfObject object = fillFont.getFont().getFontDict().resolve();
			if (object != null && object instanceof PdfDictionary){
				fillFont.setFont(ImagePlacer.loadResource(page, (PdfDictionary) object, fillFont.getFont().getSize()));
			}

			// The block is appended to the end of the page's content list. The insert index is
			// recorded before addAll, while it still equals the old size.
			List<ContentOperator> ops = page.getContentList(true);
			changes.add(new InsertRangeCommand(operations, ops, ops.size()));
			ops.addAll(operations);

			TextElement result = null;
			// The item type follows the copied operator type; any other TextContent type gives a
			// null result.
			if (element instanceof TextShowOperator){
				result = new ShapeItem((TextShowOperator) element, state.copy(), ImagePlacer.getAnnotationSet(page), ops, newItems, null);
			}else if (element instanceof TextArrayOperator){
				result = new ParagraphItem((TextArrayOperator) element, state.copy(), ImagePlacer.getAnnotationSet(page), ops, newItems, null);
			}
			
			if (result != null){
				newItems.add(result);
				// The new item's clip is toggled and the given listeners are attached before it is
				// returned.
				result.toggleClip(changes);
				
				for (ChangeListener2 listener : listeners){
					result.addListener(listener);
				}
				
				return result;
			}
			
			return null;
		}
		
	}

	/**
	 * Returns the shared static list, not a copy.
	 */
	@Override
	public List<StrokeStyle.PropertyKey> getSubItems() {
		return supportedTypes;
	}

	/**
	 * Wraps the glyphs under bounds in a marked-content sequence. The element is split into
	 * leading, middle and trailing text arrays, and a BDC operator with an MCID dictionary is
	 * placed before the middle one and an EMC after it. No commands are recorded.
	 */
	public void replaceWithMarkedContent(int mcid, String tag, Rectangle2D bounds) throws PDFException {
		Shape convertedShape = getInverseDeviceTransform().createTransformedShape(bounds);
		TextLine line = ((AbstractTextOperator) element).getBounds(state.imageParams);
		Rectangle2D lineBounds = line.getBounds();
		if (lineBounds == null || lineBounds.isEmpty()) return;
		
		if (!convertedShape.intersects(lineBounds)) return;

		Area shape = new Area(convertedShape);
		shape.intersect(new Area(lineBounds));
		
		// The range comes from clipCounts on the overlap box, and an empty or reversed range
		// returns before anything is built.
		int [] indices = line.clipCounts(shape.getBounds2D());
		
		if (indices[0] >= indices[1]) return;
		
		int oldTextLen = indices[0];
		int newTextLen = indices[1];
		
		TextLine leadingText = line.subLine(0, oldTextLen);
		TextArrayOperator leading = new TextArrayOperator(leadingText.toContentStream(), null);
		
		TextLine mcText = line.subLine(oldTextLen, newTextLen - oldTextLen);
		TextArrayOperator mc = new TextArrayOperator(mcText.toContentStream(), null);
		
		TextLine trailingText = line.subLine(newTextLen, line.getGlyphCount() - newTextLen);
		TextArrayOperator trailing = new TextArrayOperator(trailingText.toContentStream(), null);

		PdfDictionary idDict = new PdfDictionary();
		idDict.putEntry("MCID", new PdfNumber2(mcid));
		BeginMarkedContentOperator beginMC = new BeginMarkedContentOperator(tag, idDict);
		EndMarkedContentOperator endMC = new EndMarkedContentOperator();

		// Each insert goes at the same index, so adding in reverse gives the order leading, BDC,
		// middle, EMC, trailing.
		int index = operations.indexOf(getCurrentOperation());
		operations.remove(index);
		
		operations.add(index, trailing);
		operations.add(index, endMC);
		operations.add(index, mc);
		operations.add(index, beginMC);
		operations.add(index, leading);
	}
	
	/**
	 * Each active mode gets the blend of its current color and the given color; the page argument
	 * is not read.
	 */
	@Override
	public void setColor(Color color, PdfPage page) {
		Vector<Annotation> changes = new Vector<Annotation>();
		if (hasFill()){
			Color blendColor = ColorOperator.blendColor(getFillColor(), color);
			setFillOrStrokeColor(blendColor, true, changes);
		}

		if (hasStroke()){
			Color blendColor = ColorOperator.blendColor(getStrokeColor(), color);
			setFillOrStrokeColor(blendColor, false, changes);
		}
	}
	
	/**
	 * Moves the item to position toPosition among the children and rebuilds its operators as a
	 * self-contained block at the matching place in the operator list.
	 */
	@Override
	public void setStyle(int toPosition, Vector<Annotation> changes){
		if (!isInRenderList()) return;
		
		// A negative position is logged and ignored; the current position returns at once.
		if (toPosition < 0){
			LicenseValidator.logThrowable(new IllegalArgumentException("toPosition < 0"));
			return;
		}
		
		if (toPosition == children.indexOf(this)){
			return;
		}

		// The element is isolated into a block of its own before it is removed, so neighbouring
		// text keeps its state.
		prepareText(changes);
		
		// Removing the item first shifts the later children down, so toPosition refers to the list
		// without this item. Example: this at 2 and toPosition 5 puts it in front of the child
		// that was at 6.
		children.remove(this);
		changes.add(new RemoveItemCommand(element, operations));
		operations.remove(element);
		
		if (toPosition < children.size()){
			AbstractRenderObject content = children.get(toPosition);
			// This local list hides the field, so this.operations is the shared list. The block
			// starts from the target child's state and carries every text parameter explicitly.
			List<ContentOperator> operations = buildStateOperations(content.state);
			
			operations.add(new BeginTextOperator());
			
			operations.add(new TextMatrixOperator(new AffineTransform(state.imageParams.getMatrix())));
			operations.add(state.clipState.copy());
			operations.add(new WordSpacingOperator(state.imageParams.wordSpacing));
			operations.add(new CharSpacingOperator(state.imageParams.charSpacing));
			operations.add(new TextLeadingOperator(state.imageParams.leading));
			operations.add(new TextRiseOperator(state.imageParams.textRise));
			operations.add(new HorizontalScalingOperator(state.imageParams.horizontalScale));
			operations.add(new TextRenderModeOperator(state.imageParams.textRenderMode));
			operations.add(element);

			operations.add(new EndTextOperator());
			operations.add(new RestoreStateOperator());
			children.add(toPosition, this);

			// A text target is given a block of its own first, so the insert below does not land
			// inside its BT block.
			if (content instanceof TextElement){
				((TextElement) content).ensureTextBlock(changes);
			}		
			
			// The block goes in front of the target's clip and BT operators, so this item is drawn
			// just before the target.
			int index = content.findClipIndex();
			changes.add(new InsertRangeCommand(operations, this.operations, index));
			this.operations.addAll(index, operations);
		}else{
			List<ContentOperator> operations;
			// Past the end, the block is appended, built on the form's state when the context is a
			// FormXObject, or on this item's state operators otherwise.
			if (context instanceof FormXObject){
				operations = buildStateOperations(((FormXObject) context).state);
			}else{
				operations = getStateOperations();
			}
			
			operations.add(new BeginTextOperator());
			operations.add(new TextMatrixOperator(new AffineTransform(state.imageParams.getMatrix())));
			operations.add(state.clipState.copy());
			operations.add(new WordSpacingOperator(state.imageParams.wordSpacing));
			operations.add(new CharSpacingOperator(state.imageParams.charSpacing));
			operations.add(new TextLeadingOperator(state.imageParams.leading));
			operations.add(new TextRiseOperator(state.imageParams.textRise));
			operations.add(new HorizontalScalingOperator(state.imageParams.horizontalScale));
			operations.add(new TextRenderModeOperator(state.imageParams.textRenderMode));
			operations.add(element);
			operations.add(new EndTextOperator());
			operations.add(new RestoreStateOperator());
			
			children.add(this);
			
			changes.add(new InsertRangeCommand(operations, this.operations, this.operations.size()));
			this.operations.addAll(operations);
		}
		
		toggleClip(changes);
		notifyListeners(true, changes);
	}
	
	/**
	 * Walks back from the current element until the text block start and, if needed,
	 * the clip operator are passed.
	 */
	@Override
	public int findClipIndex(){
		// The result is one before the last of the two markers reached, or one before the BT when
		// no clip is needed. Example: [save, clip, BT, Tf, Tj] with a clip needed returns 0.
		int index = operations.indexOf(getCurrentOperation()) - 1;
		
		boolean isClipAdded = !needsClip();
		boolean isBTAdded = false;
		while (index >= 0 && (!isClipAdded || !isBTAdded)){
			ContentOperator op = operations.get(index);
			if (op instanceof ClipPathOperator){
				isClipAdded = true;
			}else if(op instanceof BeginTextOperator){
				isBTAdded = true;
			}
			--index;
		}
		
		return index;
	}
	
	/**
	 * Shows the localized "Text" label, followed by up to 40 characters of the text and "..." when
	 * it is longer.
	 */
	@Override
	public String toString(){
		if (text != null){
			if (text.length() > 40){
				return new StringBuilder(String.valueOf(Messages.bundle.getString("Text"))).append(": ").append(text.substring(0, 40)).append("...").toString();
			}else{
				return new StringBuilder(String.valueOf(Messages.bundle.getString("Text"))).append(": ").append(text).toString();
			}
		}else{
			return Messages.bundle.getString("Text");
		}
	}
}
