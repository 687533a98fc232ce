/*
 * Tree node for a signature widget. Its label is the localized signed-by text containing the
 * signer's display name. If the widget has no signature info, the node's user object is set to the
 * widget's field name, and a name is generated and stored on the widget when it has none.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.form.field.SignatureWidget;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.StyledNode;

import java.text.MessageFormat;

import javax.swing.Icon;

public class SignatureNode extends StyledNode {

	private SignatureWidget signature;
	
	public SignatureNode(SignatureWidget sig, Icon icon) {
		
		super(MessageFormat.format(Messages.INSTANCE.getString("SignedBy"), sig.getSignerDisplayName()), icon);
		
		signature = sig;

		if (sig.getSignatureInfo() == null) {
			String name = sig.getName();
			if (name == null) {
				name = sig.getForm().nextSignatureName( "Signature1"); //$NON-NLS-1$
                sig.setName(name);
			}
			this.setUserObject(name);
		}
	}

	public SignatureWidget getSignature() {
		return signature;
	}
}
