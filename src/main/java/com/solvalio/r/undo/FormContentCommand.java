package com.solvalio.r.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.rb.command.AnnotationList;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ConcatMatrixOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.EndMarkedContentOperator;
import com.solvalio.pdf.content.operator.MarkedContentOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.font3.PageResources;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

/**
 * Builds the output content that draws a form XObject in the given bounds.
 */
public class FormContentCommand extends AbstractCommand {

	/**
	 * Resources used to name the form XObject.
	 */
	private PageResources resolver;

	/**
	 * Content list that will be modified.
	 */
	private List<ContentOperator> contentList;

	/**
	 * Target bounds.
	 */
	private Rectangle2D bounds;

	/**
	 * Raw form XObject.
	 */
	private FormXObject sourceBox;

	/**
	 * Extra items passed to the XObject operator.
	 */
	private LayerVisibilityChange[] extraItems;

	/**
	 * Command to draw the form.
	 */
	private XObjectOperator command;

	/**
	 * Collection of output content.
	 */
	private Vector<ContentOperator> outputItems = new Vector<ContentOperator>();

	/**
	 * Internal command for the undo/redo ops.
	 */
	private AnnotationList inner;

	/**
	 * Optional marked content tag.
	 */
	private String name;

	public FormContentCommand(PageResources resolver, List<ContentOperator> contentList, Rectangle2D bounds,
			FormXObject sourceBox, LayerVisibilityChange[] extraItems) {
		this.resolver = resolver;
		this.contentList = contentList;
		this.bounds = bounds;
		this.extraItems = extraItems;
		this.sourceBox = sourceBox;
	}

	@Override
	public void execute() throws PDFException {
		// The operators are built only on the first redo; later redos reuse them and only refresh
		// the form name.
		if (inner == null) {

			// The name has to be set before the first redo to get the marked-content wrapper.
			if (!StringUtil.isEmpty((Object) name)) {
				// marked content wrapper is requested
				outputItems.add(new MarkedContentOperator(name));
			}

			outputItems.add(new SaveStateOperator());

			// adjust the box bounds
			Rectangle2D transformedBBox = sourceBox.getTransformedBBox();
			// Scale maps the transformed box onto the target; for example a target width of 200
			// over a box width of 100 gives 2.
			float scaleX = (float) (bounds.getWidth() / transformedBBox.getWidth());
			float scaleY = (float) (bounds.getHeight() / transformedBBox.getHeight());
			float offsetX = (float) (bounds.getX() - scaleX * transformedBBox.getX());
			float offsetY = (float) (bounds.getY() - scaleY * transformedBBox.getY());

			AffineTransform transform = new AffineTransform();
			// Translation comes before scaling, so the offset is applied in unscaled units.
			transform.translate(offsetX, offsetY);
			transform.scale(scaleX, scaleY);

			// scale fix to ensure we have a valid box
			if (Double.isNaN(transform.getDeterminant()) || Double.isInfinite(transform.getDeterminant())) {
				transform = new AffineTransform();
			}

			outputItems.add(new ConcatMatrixOperator(transform));

			// attach the XObject reference
			String formName = resolver.nameForm(sourceBox.getDictionary().getReference());
			command = new XObjectOperator(sourceBox, formName, extraItems);

			outputItems.add(command);
			outputItems.add(new RestoreStateOperator());

			// The end marker pairs with the begin marker and uses the same name check.
			if (!StringUtil.isEmpty((Object) name)) {
				outputItems.add(new EndMarkedContentOperator());
			}

			// build the undo-able command to insert the resulting operators
			AppendItemsCommand append = new AppendItemsCommand(outputItems, contentList);

			// wrap the editor actions to be undo-able
			Vector<com.solvalio.rb.command.Annotation> actions = new Vector<com.solvalio.rb.command.Annotation>();

			// only add the GS state wrapper if required
			if (MarkerWrapCommand.needsWrapper(contentList)) {
				actions.add(new MarkerWrapCommand(contentList));
			}

			// The wrapper goes first, so the appended operators land after the wrapping restore.
			actions.add(append);

			inner = new AnnotationList(actions);
		} else {
			// The form is named again because undo removed its resource name.
			String formName = resolver.nameForm(sourceBox.getDictionary().getReference());
			command.setName(formName);
		}

		inner.execute();
	}

	@Override
	public void undo() throws PDFException {
		inner.undo();

		// remove the XObject reference
		resolver.removeXObject(command.getXObjectName());
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ContentOperator> getOutput() {
		return outputItems;
	}

}
