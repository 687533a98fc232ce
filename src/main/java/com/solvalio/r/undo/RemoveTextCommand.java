package com.solvalio.r.undo;

import com.solvalio.jb.f.path.RenderContext;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;

import java.util.List;

/**
 * Undoable remove/restore command for an XObject operator whose name may need
 * to be updated on undo/redo.
 */
public class RemoveTextCommand extends RemoveItemCommand {

	/**
	 * Whether or not the name of the operator needs to be updated for this
	 * edit.
	 */
	private boolean updateText;

	/**
	 * Encoder that registers and generates the operator names.
	 */
	private RenderContext encoder;

	public RemoveTextCommand(XObjectOperator2 operator, List<ContentOperator> list, boolean updateText,
			RenderContext encoder) {
		super(operator, list);

		this.updateText = updateText;
		this.encoder = encoder;
	}

	@Override
	public void execute() throws PDFException {
		// The operator is removed first and then its name is registered with the encoder.
		super.execute();

		if (updateText) {
			encoder.setLabel(((XObjectOperator2) item).getName());
		}
	}

	@Override
	public void undo() throws PDFException {
		// The operator is reinserted first and then given a freshly encoded name, which can differ
		// from its earlier name.
		super.undo();

		if (updateText) {
			String name = encoder.resolveText(((XObjectOperator2) item).getXObject().getDictionary());
			((XObjectOperator2) item).setName(name);
		}
	}

}
