package com.solvalio.pdf.javascript;

import com.solvalio.pdf.form.field.SignatureWidget;

import java.util.Date;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * The JavaScript SignatureInfo object that Field.signatureInfo() returns: a read-only view of
 * the signature dictionary of a signature field (signer name, date, reason, location, contact
 * information, handler and format). Rhino builds it through "new SignatureInfo(field)".
 */
public class SignatureInfo extends ScriptableObject {
	private static final long serialVersionUID = 1L;

	private SignatureWidget m_Field;

	public SignatureInfo() {
	}

	/**
	 * Any other argument leaves m_Field null, and every getter then gives null or FALSE.
	 */
	public void jsConstructor(Object field) {
		if (field instanceof SignatureWidget) {
			m_Field = (SignatureWidget) field;
		}
	}

	@Override
	public String getClassName() {
		return "SignatureInfo"; //$NON-NLS-1$
	}

	/** The signer's name: the certificate's common name, else the name in the dictionary. */
	public String jsGet_name() {
		return m_Field == null ? null : m_Field.getSignerDisplayName();
	}

	public Object jsGet_date() {
		if (m_Field == null || m_Field.getSignDate() == null) {
			return null;
		}
		Date date = m_Field.getSignDate();
		// Needs a current Context, so it only works while a script runs. The Date is made in the
		// parent scope from milliseconds since the epoch.
		return Context.getCurrentContext().newObject(getParentScope(), "Date", new Object[] { Double.valueOf(date.getTime()) }); //$NON-NLS-1$
	}

	public String jsGet_reason() {
		return m_Field == null ? null : m_Field.getReason();
	}

	public String jsGet_location() {
		return m_Field == null ? null : m_Field.getLocation();
	}

	public String jsGet_contactInfo() {
		return m_Field == null ? null : m_Field.getContactInfo();
	}

	public String jsGet_handlerName() {
		// The handler name is the signature dictionary's Filter value.
		return m_Field == null ? null : m_Field.getFilter();
	}

	public String jsGet_subFilter() {
		return m_Field == null ? null : m_Field.getSubFilter();
	}

	/** True when the field holds a signature. */
	public Boolean jsGet_signed() {
		// Always returns a Boolean, never null.
		return m_Field != null && m_Field.isSigned() ? Boolean.TRUE : Boolean.FALSE;
	}

	public Boolean jsGet_certified() {
		return m_Field != null && m_Field.isCertified() ? Boolean.TRUE : Boolean.FALSE;
	}
}
