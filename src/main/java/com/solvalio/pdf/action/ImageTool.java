/*
 * Lets the user attach an image to a push button form field and to a push-button widget icon, and
 * builds a tooltip that describes where a submit-form action sends data. activate opens a file
 * dialog only when the field reports that its image can be edited; it reads the chosen file with
 * ImageIO and either sets the image or shows a localized error. loadImageFile does the same for
 * the widget icon, using the given file name or a dialog when none is given, and then redraws. The
 * overlay, value and check-state overrides do nothing, because a push button carries no such
 * state.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.actions.SubmitFormAction;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.PushButtonWidget;
import com.solvalio.pdf.form.field.PushButton;
import com.solvalio.pdf.io.AppPaths;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.StringUtil;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * 
 *  Represents an image push button that can load an image file and set the icon image
 *  of an annotation.
 */
public class ImageTool extends AnnotationFlags {

	public ImageTool(FieldWidget annot, Point2D delta, ActionVisitor actionProcessor) {
		super(annot, delta, actionProcessor);
	}


	@Override
	public void activate() {
		// The cast assumes the annotation is a field widget whose field is a push button; any
		// other field type fails here with a ClassCastException.
		PushButton btnField = (PushButton)((FieldWidget)annotation).getField();
		
		if (btnField.hasImageEdit()) {
			// The first of the image file filters is the default filter, so the dialog opens
			// showing images. A cancelled dialog returns null, and nothing else happens.
			String fileName = FileDialogs.selectFilePathWithFilters(this, "", true, FileDialogs.MODE_OPEN, AppPaths.getFileFilters(true), AppPaths.getFileFilters(true)[0], null);
			if (fileName != null) {
				
				try {
					BufferedImage image = ImageIO.read(new File(fileName));

					// ImageIO.read returns null when no installed reader recognizes the file, so a
					// file that cannot be read as an image gets the same error as an I/O failure.
					if (image == null)
						MessageDialog2.showError(getDocumentModel(), Messages.Localizer.getString("ErrorReadingImage"));
					else
						btnField.setImage(image);
				} catch (Exception e) {
					// Any exception from reading or setting the image is reported with its message
					// and the exception itself.
					MessageDialog2.showErrorWithException(getDocumentModel(), Messages.Localizer.getString("ErrorReadingImage"), e.getMessage(), e);
				}
			}
		}
	}


	/**
	 * Overrides the default tooltip behavior.  Returns the appropriate tooltip based on the type of action.
	 */
	@Override
	public String getToolTipText() {
		
		// The first tooltip request returns null and clears the flag, so the real tooltip appears
		// only from the second request on.
		if (skipFirstTooltip) {
			skipFirstTooltip = false;
			return null;
		}
		
		// The inherited tooltip may be null; the code below then returns only the submit
		// description.
		String dest = super.getToolTipText();
		
		if (annotation != null) {
			List replies = annotation.getActionList();
			if (replies ==null)
				return dest;
			
			// Only the first SubmitFormAction in the list contributes to the tooltip; any later
			// actions are ignored.
			for (int i=0; i < replies.size(); i++) {
				Action2 action = (Action2)replies.get(i);

				if (action instanceof SubmitFormAction) {
					String fs = "";
					URL target = ((SubmitFormAction)action).getUrl();
					// Without a parsed URL, the action's raw URL string is shown as it is, with no
					// localized label.
					if (target == null)
						fs = ((SubmitFormAction)action).getUrlString();
					else {
						String prot = target.getProtocol();
	
						fs = Messages.Localizer.getString("SubmitData") + " (" + target.toString() + ")";
						// A mailto target is labeled as e-mail data and shows only the path part
						// of the URL, not the whole URL.
						if (prot.equalsIgnoreCase("mailto"))
							fs = Messages.Localizer.getString("EmailData") + " (" + target.getPath() + ")";
					}
					
					// When both texts exist, an HTML line break puts them on two lines in the
					// Swing tooltip.
					if (dest != null)
						return "<html>" + dest + "<br>" + fs + "</html>";
					else
						return fs;
				}
			}
		}
		
		return dest;
	}
	
	

	public void loadImageFile(String fileName, int type) {

		// An empty or null name opens the open-file dialog. If the user cancels, the name stays
		// empty and nothing is loaded.
		if (StringUtil.isEmpty(fileName))
			fileName = FileDialogs.selectFilePathWithFilters(this, "", true, FileDialogs.MODE_OPEN, AppPaths.getFileFilters(true), AppPaths.getFileFilters(true)[0], null);
		
		// If a file name is given, load the image into the widget
		if (!StringUtil.isEmpty(fileName)) {
			// Load the image file
			BufferedImage bi;
			try {
				bi = ImageIO.read(new File(fileName));
				((PushButtonWidget)getWidgetModel()).setIconImage(bi);
				
				// Redraws the widget so that the new icon shows.
				refresh();

			} catch (Exception e) {
				// Failures are only printed to the error stream; the user sees no dialog here.
				e.printStackTrace();
			}
		}
	}


	/**
	 * These overrides do nothing or return nothing, because a push button has no overlay, value or
	 * activation state.
	 */
	@Override public JComponent createOverlay() { return null; }
	@Override public void onActivate() { }
	@Override public void setActive(boolean a)  {	}
	@Override public Object getValue() { return null; }
	// A push button has no on/off state: it is never checked and a state change leaves it as it is.
	@Override public boolean isChecked() { return false; }
	@Override public void applyState(boolean checked) { }
}
