package com.solvalio.pdf.form.field;

import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.annotations.WidgetAnnotation;
import com.solvalio.pdf.action.ActionUtil;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.form.field.FieldListener;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.javascript.Event;
import com.solvalio.pdf.javascript.Field;
import com.solvalio.pdf.javascript.QJavaScriptHandler;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Abstract node of the AcroForm field tree. Each instance wraps one field dictionary, owns its kid
 * fields and widget annotations, and keeps the cached name, flags, Q and AA values written back
 * into that dictionary by the setters.
 */
public abstract class FormField implements AcroFormField {

	/**
	 * The form this field belongs to.
	 */
	protected AcroForm form;

	/**
	 * The appearance properties of this field.
	 */
	private FieldAppearance appearance;

	/**
	 * The alternate name for this field (TU entry).
	 */
	private String altName;

	/**
	 * The tooltip string for this field (TU entry).
	 */
	private String tooltip;

	/**
	 * The partial name for this field.
	 */
	private String fieldName;

	/**
	 * The field flags (Ff entry).
	 */
	private int flags;

	/**
	 * The mapping name defined for this field (TM entry).
	 */
	private String mappingName;

	/**
	 * The alignment value for this field (Q entry), -1 when not set.
	 */
	private int alignment = -1;

	/**
	 * Default value of the field (DV entry).
	 */
	protected String defaultValue = null;

	/**
	 * The PDF dictionary containing this field's values and attributes.
	 */
	protected PdfDictionary dict;

	/**
	 * The parent form field to this kid node (null for top level fields)
	 */
	private FormField parent;

	/**
	 * Direct kids of this field.
	 */
	protected Vector<AcroFormField> children;

	/**
	 * Widget annotations owned by this form field.
	 */
	protected Vector<WidgetAnnotation> widgets;

	/**
	 * Depth value stored for the flatten process.
	 */
	private int depth;

	/**
	 * Page index stored for the flatten process.
	 */
	private int pageIndex;

	/**
	 * The field's additional actions (AA entry).
	 */
	private ActionEventMap actions;

	/**
	 * Template node of the XFA binding of this field.
	 */
	protected Attributes2 jsDict;

	/**
	 * Bound node of the XFA binding of this field.
	 */
	protected Attributes2 jsCalcDict;

	/**
	 * Data path of the XFA binding of this field.
	 */
	protected String jsValue = null;

	/**
	 * Listeners registered on this field, created on demand.
	 */
	private Vector<FieldListener> listeners;

	protected abstract void setJsDict(Attributes2 dict);

	protected abstract void writeContent(ContentWriter writer) throws PDFException, IOException;

	protected final void writeDebugDump(PrintWriter pw) throws PDFException {
	}

	protected abstract void loadFieldProps(Attributes2 field) throws PDFException;

	protected abstract void setJsOption(Attributes2 dict, boolean typeCheck);

	protected abstract String describeType();

	protected abstract void appendValueXml(StringBuffer buff, boolean result) throws UnsupportedEncodingException;

	public abstract String getFieldType();

	protected abstract boolean hasValue();

	/**
	 * A field is renderable when it is not hidden and either has no value or
	 * is displayed interactively.
	 */
	protected boolean isRenderable(boolean isInteractive) {
		if (isHidden() || (hasValue() && !isInteractive))
			return false;

		return true;
	}

	/**
	 * Called when an XFA binding without a bound node is found for this field.
	 * 
	 * @throws PDFException
	 */
	protected abstract void refreshValue() throws PDFException;

	protected abstract void setJsString(Attributes2 dict, String value);

	/**
	 * Applies an XFA binding that has no data path.
	 * 
	 * @throws PDFException
	 */
	protected abstract void applyCalcResult(Attributes2 calc, Attributes2 field) throws PDFException;

	/**
	 * Applies an XFA binding that has a data path.
	 * 
	 * @throws PDFException
	 */
	protected abstract void applyFormatResult(Attributes2 calc, Attributes2 field, String value) throws PDFException;

	protected boolean hasGlobalBinding() {
		Attributes2 binding = jsDict.getChild("bind");
		return binding != null && "global".equalsIgnoreCase(binding.getAttribute("match")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Reads a field and its kids from the field dictionary.
	 * 
	 * @param form
	 *            The top level form object where all fields are stored.
	 * @param parent
	 *            The immediate parent of this object, null for a top level
	 *            field.
	 * @param fieldDict
	 *            the field dictionary.
	 * @param parentRes
	 *            the resources inherited from the parent.
	 * @param ownObjNum
	 *            this field's object number.
	 * @param ownGenNum
	 *            this field's generation number.
	 * @param namedDests
	 *            the named destinations of the document.
	 * @throws PDFException
	 */
	protected FormField(AcroForm form, FormField parent, PdfDictionary fieldDict, PageResources parentRes, int ownObjNum, int ownGenNum,
			NamedDestinations namedDests) throws PDFException {
		this.form = form;
		this.parent = parent;
		children = new Vector<AcroFormField>();
		widgets = new Vector<WidgetAnnotation>();

		flags = 0;

		PageResourceManager document = form.getPdfDocument();

		// The name, flags and actions must be loaded before the appearance and widgets are built,
		// because those read the field state. The dict field is assigned only after loading.
		loadFieldDict(parent, fieldDict, namedDests, document);

		dict = fieldDict;

		// A DR dictionary on the field adds resources on top of the parent's
		PageResources resources = parentRes;
		PdfObject resDict = fieldDict.getResolved("DR");
		if (resDict != null) {
			if (resDict instanceof PdfDictionary) {
                // The DR entry is wrapped over the parent's resources, so names in DR take
                // priority and the rest are still found in the parent.
                PageResources drRes = new PageResources(
                        fieldDict);

				if (parentRes != null) {
					resources = new PageResources(parentRes.getContainer(), "DR", drRes);
				} else {
					resources = drRes;
				}
			} else {
				// The resource is not valid, remove the key
				fieldDict.removeIgnoreCase("DR");
			}
		}

		appearance = new FieldAppearance(fieldDict, resources, document, form.getDefaultAppearance());

		onActionHandler(form.getXfaForm());

        PdfArray kids = (PdfArray)fieldDict.getResolved("Kids");

        // A widget field with less than two kids is its own widget
        if (StringUtil.equalsString(fieldDict.getResolved("Subtype"), "Widget") && (kids == null || kids.size() < 2)) {
            addWidget(FieldWidget.createWidget(this, fieldDict, document, namedDests, resources, ownObjNum, ownGenNum));
        }

		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				// Only indirect kids are read, because the object and generation numbers come from
				// the reference. Direct kid dictionaries are skipped.
				if (kids.getRaw(i) instanceof PdfReference) {
					PdfReference pdfRef = (PdfReference) kids.getRaw(i);
					PdfObject child = kids.get(i);
					if (child instanceof PdfDictionary) {
						PdfDictionary entry = (PdfDictionary) child;

						// Check if the child is a field or widget
						if(entry.getResolved("T") == null && entry.getResolved("Kids") == null) {
							// no T or kids, this is a widget entry
							FormField parWidget = findNamedAncestor();
							if(parWidget != null) {
								FieldWidget widget = FieldWidget.createWidget(parWidget, entry, document, namedDests, resources, pdfRef.getObjectNumber(), pdfRef.getGenerationNumber());
								if(widget != null)
									parWidget.addWidget(widget);
							}

						} else {

							// Child fields inherit the resources merged above, so a DR on this
							// field applies to the whole subtree.
							FormField field = createField(form, this, entry, resources, pdfRef.getObjectNumber(), pdfRef.getGenerationNumber(), namedDests);

							if (field != null) {
								children.add(field);
							} else if (LicenseValidator.isDebugEnabled()){
								System.out.println("Null Kid Field");
                            }
						}
					}
				}
			}
		}

		// XFA bindings are applied only when filling form fields is permitted. They are applied
		// last, after all kids exist.
		if (getForm().getDocument().getPDFPermissions().isFillFormFieldsAllowed(true)) {
			setActions(form.getXfaForm());
		}
	}

	protected void onActionHandler(XfaForm form){
	}
	
	/**
	 * Adds a child field and also adds it to the kids array of this field's
	 * dictionary.
	 */
	public void addChild(FormField child) throws PDFException {
		children.add(child);

		PdfArray kids = (PdfArray) getDict().getResolved("Kids");
		if (kids == null) {
			kids = new PdfArray();
			getDict().putEntry("Kids", kids);
		}

		if (child.getDict().getReference() == null) {
			// the child dict has no reference yet, add the object itself
			kids.add(child.getDict());
		} else {
			kids.addReference(child.getDict().getReference());
		}

		if (getForm().getField(child.getFullName()) != child) {
			getForm().mergeFieldMap(child);
		}

	}

	/**
	 * Walks up from this field, through ancestors of the same field type, to
	 * the first one that has a name. This method might return null.
	 */
	private FormField findNamedAncestor() {
		FormField parWidget = this;

		// Compared by reference. This relies on getFieldType returning the same String instance
		// across subclasses of one type. Each step goes up one parent, so the walk ends at the
		// root.
		while ((parWidget != null) && (parWidget.getFieldType() == getFieldType())) {
			if (parWidget.getName() != null) {
				return parWidget;
			}
			parWidget = parWidget.getParent();
		}

		if (LicenseValidator.isDebugEnabled())
			System.out.println("Trying to add a widget to an 'empty field' and parent 'real field' could not be found"); //$NON-NLS-1$

		return null;
	}

	/**
	 * Append a widget to the array of widgets for this form field.
	 * 
	 * @param widget
	 */
	protected void addWidget(FieldWidget widget) {
		widgets.add(widget);
	}

	/**
	 * Builds a form field instance of the proper type. May return null.
	 * 
	 * @param form
	 *            The form class calling this constructor.
	 * @param parent
	 *            The parent of this field, could be null.
	 * @param fieldDict
	 *            The dictionary for this field.
	 * @param parentRes
	 *            The parent container of resources.
	 * @param objNum
	 *            The object number of this field.
	 * @param genNum
	 *            The generation number of this object.
	 * @param namedDests
	 *            The named destinations object for the underlying document.
	 * @return the new field, or null
	 * @throws PDFException
	 */
	public static FormField createField(AcroForm form, FormField parent, PdfDictionary fieldDict, PageResources parentRes, int objNum, int genNum,
			NamedDestinations namedDests) throws PDFException {

		/*
		 * When the dictionary has no FT entry the field type and the flags
		 * are taken from the parent.
		 */
		PdfName ft = (PdfName) fieldDict.getResolved("FT");
		// Ff bits as used here: 0x10000 pushbutton, 0x8000 radio, 0x20000 for Ch. Flags are
		// inherited together with FT only when FT is missing.
		int flags = StringUtil.toInt(fieldDict.getResolved("Ff"));
		if (ft == null) {
			if ((parent != null) && (parent.getFieldType() != null)) {
				ft = new PdfName(parent.getFieldType());
				flags = parent.getFlags();
			} else {
				// A typeless dictionary with kids becomes a pure container node. Without kids it
				// is dropped and null is returned.
				if (fieldDict.getResolved("Kids") != null) {
					return new ContainerField(form, parent, fieldDict, parentRes, objNum, genNum, namedDests);
				}

				if (LicenseValidator.isDebugEnabled())
					System.out.println("Invalid AcroForm field - field type missing");
				return null;
			}
		}

		if (ft.isNameEqual("Btn")) {
			// The pushbutton bit is tested before the radio bit, so a dictionary with both bits
			// set becomes a PushButton.
			if ((flags & 0x10000) > 0) {
				return new PushButton(form, parent, fieldDict, parentRes, objNum, genNum, namedDests);
			} else if ((flags & 0x8000) > 0) {
				return new RadioButtonGroup(form, parent, fieldDict, parentRes, objNum, genNum, namedDests);
			} else {
				return new ListField(form, parent, fieldDict, parentRes, objNum, genNum, namedDests);
			}
		} else if (ft.isNameEqual("Tx")) {
			return new TextFieldWidget(form, parent, fieldDict, parentRes, objNum, genNum, namedDests);
		} else if (ft.isNameEqual("Ch")) {
			if ((flags & 0x20000) > 0) {
				return new CheckField(form, parent, fieldDict, parentRes, objNum, genNum, namedDests);
			} else {
				return new RadioField(form, parent, fieldDict, parentRes, objNum, genNum, namedDests);
			}
		} else if (ft.isNameEqual("Sig")) {
			return new SignatureWidget(form, parent, fieldDict, parentRes, objNum, genNum, namedDests);
		} else {
			LicenseValidator.debugPrint("Creating unknown field type: " + ft.getName()); //$NON-NLS-1$
			return new UnknownField(form, parent, fieldDict, parentRes, objNum, genNum, namedDests);
		}
	}

	/**
	 * Return the parent form field of this one.
	 */
	public FormField getParent() {
		return parent;
	}

	/**
	 * Return the children fields of this one, never null.
	 */
	@Override
	public Vector<AcroFormField> getChildren() {
		return children;
	}

	@Override
	public String getAltName() {
		return altName;
	}

	/**
	 * @return the page index stored for this field
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * @return the depth value stored for this field
	 */
	public int getDepth() {
		return depth;
	}

	/**
	 * Return the widget annotations of this field.
	 * 
	 * @return a vector of widget annotations.
	 */
	@Override
	public Vector<WidgetAnnotation> getWidgets() {
		return widgets;
	}

	/**
	 * The acrobat form where this field was defined.
	 */
	public AcroForm getForm() {
		return form;
	}

	/**
	 * The default value of this field (DV entry).
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Sets the default value and updates the DV entry.
	 */
	public void setDefaultValue(String defValue) {
		defaultValue = defValue;
		if (dict != null) {
			if (defValue != null)
				dict.putEntry("DV", new PdfString(defValue));
			else
				dict.removeIgnoreCase("DV");
		}
	}

	/**
	 * The name of this field. This method may return null.
	 */
	@Override
	public String getName() {
		return fieldName;
	}

	/**
	 * Returns a name that does not contain invalid characters.
	 * 
	 * @return the cleaned up name
	 */
	protected final String getSafeName() {
		if (fieldName == null)
			return "NullName"; //$NON-NLS-1$

		String fn = fieldName;

		// A trailing [...] part is ignored
		int ib = fn.indexOf('[');
		int ie = fn.indexOf(']');

		// Only the part before the first '[' is kept, and only when a ']' comes after it. For
		// example, "a[0]" becomes "a", while "a]x[" keeps all of its characters.
		if (ib != -1 && ie != -1 && ib < ie) {
			fn = fn.substring(0, ib);
		}

		char[] strval = new char[fn.length()];
		int wi = 0;
		for (int i = 0; i < fn.length(); ++i) {
			char ch = fn.charAt(i);
			if (Character.isDigit(ch) || Character.isLetter(ch) || ch == '_' || ch == '-' || ch == '.') {
				strval[wi++] = ch;
			}
		}

		fn = new String(strval, 0, wi);

		// Prefixes an underscore when the first character is not a letter. For example, "1st"
		// becomes "_1st". Only letters, digits, '_', '-' and '.' survive the filter.
		if (fn.length() > 0) {
			char ch = fn.charAt(0);
			if (!Character.isLetter(ch) && ch != '_') {
				fn = '_' + fn;
			}
		}

		if (fn.length() == 0)
			return "InvalidName"; //$NON-NLS-1$

		return fn;
	}

	/**
	 * The fully qualified name, built from the parent's full name and this
	 * field's name.
	 */
	@Override
	public String getFullName() {
		if (parent == null)
			return getName();

		// A null name appears in the result as "null". For example, parent "a" with an unnamed kid
		// gives "a.null".
		return parent.getFullName() + '.' + getName();
	}

	/**
	 * Searches for any field under this level that has the given name.
	 * 
	 * @param name
	 *            is the field to search for.
	 * @return a form field with the requested name, or null.
	 */
	public AcroFormField findField(String name) {

		return findFieldIn(name, this.children);
	}

	/**
	 * Utility method for finding a field from a list of fields.
	 */
	private FormField findFieldIn(String fName, Vector<AcroFormField> kids) {

		// idx is computed once, from the name as given at the top level. Matching is
		// case-insensitive for the whole name, but the prefix test with startsWith is
		// case-sensitive. Only the first qualified match is descended into.
		int idx = fName.indexOf('.');

		for (int i = 0; i < kids.size(); i++) {
			FormField kid = (FormField) kids.get(i);

			if (fName.equalsIgnoreCase(kid.getName())) {
				return kid;
			}

			// A qualified name that starts with the kid's name is searched
			// for, without its first part, among the kid's children.
			if ((idx != -1) && fName.startsWith(kid.getName()) && (kid.getChildren() != null)) {
				fName = fName.substring(idx + 1);
				return findFieldIn(fName, kid.getChildren());
			}
		}

		return null;
	}

	/**
	 * Returns all the fields rooted at this level, by full name.
	 */
	public Hashtable<String, FormField> getAllFields() {
		Hashtable<String, FormField> fields = new Hashtable<String, FormField>();

		if (getFullName() != null) {
			fields.put(getFullName(), this);
		}

		for (int i = 0; i < children.size(); i++) {
			// Later entries overwrite earlier ones with the same full name. Unnamed root fields
			// are not added themselves, but their kids are still added.
			fields.putAll(((FormField) children.get(i)).getAllFields());
		}

		return fields;
	}

	@Override
	public String getTooltip() {
		return tooltip;
	}

	/**
	 * Changes the field's tooltip and updates the widget components.
	 */
	@Override
	public void setTooltip(String t) {
		tooltip = t;
		// TU is shared with setAltName, so changing the tooltip also changes the alternate name
		// written to the file, and the reverse is true as well.
		if (dict != null)
			dict.putEntry("TU", new PdfString(t));
		for (int i = 0; i < getWidgets().size(); i++) {
			FieldWidget fw = (FieldWidget) getWidgets().get(i);
			if (fw.getComponent() != null) {
				if (fw.getComponent() instanceof com.solvalio.pdf.action.SignatureWidget) {
					((com.solvalio.pdf.action.SignatureWidget) fw.getComponent()).refreshTooltip();
				} else {
					// An empty or null tooltip clears the Swing tooltip by setting it to "",
					// rather than leaving a stale value in place.
					if (!StringUtil.isEmpty(tooltip))
						fw.getComponent().setToolTipText(tooltip);
					else
						fw.getComponent().setToolTipText(""); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Set the name of this field.
	 */
	@Override
	public void setName(String name) {
		fieldName = name;
		if (dict != null)
			dict.putEntry("T", new PdfString(name));
	}

	/**
	 * Change the field's name and let the form know about the old full name.
	 * 
	 * @param name
	 */
	public void renameField(String name) {
		// The old full name must be captured before setName, because the form looks up the field
		// by that old name.
		String pattern = getFullName();
		setName(name);
		form.renameField(pattern);
	}

	/**
	 * Refreshes and repaints all widgets of this field; a failure is logged.
	 */
	public void refresh() {
		try {
			refreshWidgets();
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
	}

	/**
	 * Refreshes and repaints all widgets of this field.
	 */
	protected void refreshWidgets() throws PDFException {
		for (int i = 0; i < widgets.size(); i++) {
			WidgetAnnotation widget = widgets.get(i);
			// the field's value is applied to each widget: buttons take it as their state, the
			// others rebuild their appearance with it (FormField.applyState)
			widget.applyState();
			if (widget.getComponent() != null) {
				widget.getComponent().repaint();
			}
		}
	}

	@Override
	public String getMappingName() {
		return mappingName;
	}

	@Override
	public boolean isHidden() {
		// Ff bits used here: 1 required, 2 read only, 4 hidden. The setters write the whole flags
		// value back to Ff.
		if ((getFlags() & 4) != 0)
			return true;
		return false;
	}

	@Override
	public void setHidden(boolean hide) {
		if (hide)
			setFlags(getFlags() | 4);
		else
			setFlags(getFlags() & (~4));
	}

	@Override
	public boolean isRequired() {
		if ((getFlags() & 1) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets this field and its kids as required.
	 */
	@Override
	public void setRequired(boolean required) {
		// An early return when nothing changes. It also stops the recursion into kids that already
		// have the requested state.
		if (required == this.isRequired())
			return;

		if (required) {
			setFlags(getFlags() | 1);
		} else {
			setFlags(getFlags() & (~1));
		}

		try {
			refreshWidgets();
		} catch (PDFException ex) {
			ex.printStackTrace();
		}

		if (children != null) {
			for (AcroFormField kid : children) {
				kid.setRequired(required);
			}
		}
	}

	@Override
	public boolean isReadOnly() {
		if ((getFlags() & 2) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		if (readOnly) {
			setFlags(getFlags() | 2);
		} else {
			setFlags(getFlags() & (~2));
		}
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public void setFlags(int flags) {
		this.flags = flags;
		if (dict != null)
			dict.putEntry("Ff", new PdfNumber2(flags));
	}

	/**
	 * Adds a "field" node for this field to the given node.
	 * 
	 * @param xfdf
	 */
	protected void appendXfdf(Attributes2 xfdf) {
		Attributes2 jsField = new Attributes2("field"); //$NON-NLS-1$
		xfdf.addChild(jsField);

		if (getName() != null)
			jsField.setAttribute("name", getName()); //$NON-NLS-1$

		setJsDict(jsField);
	}

	protected final void writeFdfEntry(ContentWriter cw) throws PDFException, IOException {
		// a field without a name gets no T entry
		if (getName() != null) {
			cw.writeText("/T("); //$NON-NLS-1$
			cw.write(PdfString.escape(new PdfString(getName()).getBytes(), false, false));
			cw.writeText(")"); //$NON-NLS-1$
		}
		writeContent(cw);
	}

	/**
	 * Updates the field values using another PDF dictionary with the same
	 * structure as input.
	 * 
	 * @param mergeDict
	 *            the source dictionary to merge into.
	 */
	protected void mergeDictionary(PdfDictionary mergeDict) throws PDFException {
		if (mergeDict == null)
			return;

		if (dict != null) {
			for (Enumeration<?> keys = mergeDict.getKeys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				// Kids is not copied. Matching kids are merged one by one by name further down, so
				// the existing child objects stay linked.
				if (StringUtil.areEqual((Object) key, (Object) "Kids"))
					continue;

				dict.putEntry(key, mergeDict.getResolved(key));
			}
		}

		PageResourceManager ROuter = form.getPdfDocument();

		// The merged entries are re-read into the cached fields. Named destinations are not
		// available here, so null is passed.
		if (dict != null)
			loadFieldDict(getParent(), dict, null, ROuter);
		else
			loadFieldDict(getParent(), mergeDict, null, ROuter);

		PdfArray kids = (PdfArray) mergeDict.getResolved("Kids");

		if ((kids != null) && (kids.size() > 0)) {
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kid = (PdfDictionary) kids.get(i);

				if (kid != null) {
					PdfString s = (PdfString) kid.getResolved("T");
					if (s != null && s.getText() != null) {
						// Merge the kid into the child field of the same name
						FormField field = (FormField) findField(s.getText());
						if (field != null) {
							field.mergeDictionary(kid);
						}
					}
				}
			}
		}

		setJsString(jsCalcDict, jsValue);

		refreshWidgets();
	}

	/**
	 * Loads the field properties from an XML node and refreshes the widgets.
	 */
	public void importXml(Attributes2 field) throws PDFException {
		loadFieldProps(field);
		refreshWidgets();
	}

	/**
	 * Writes an XML attribute if the value is not empty.
	 * 
	 * @param pw
	 *            the print writer where the XML is written to.
	 * @param name
	 *            the name of the attribute to write.
	 * @param value
	 *            the value of the attribute to write.
	 */
	protected void writeXmlAttr(PrintWriter pw, String name, String value) {
		if (!StringUtil.isEmpty(value)) {
			pw.println(' ' + name + "=\"" + StringUtil.escapeXml(value, (Vector) null) + '"'); //$NON-NLS-1$
		}
	}

	/**
	 * Resets all kids of this field.
	 */
	@Override
	public void resetAll() throws PDFException {
		for (int i = 0; i < children.size(); i++) {
			FormField field = (FormField) children.get(i);
			field.resetAll();
		}
	}

	@Override
	public String toString() {
		return "[Field FullName=" + getFullName() + " Type=" + getFieldType() + ']'; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Sets the enabled state of all widgets of this field.
	 */
	@Override
	public void setEnabledAll(boolean state) {
		for (int i = 0; i < widgets.size(); i++) {
			WidgetAnnotation widget = widgets.get(i);
			widget.setReadOnly(!state);
		}
	}

	/**
	 * Sets the visibility of all widgets of this field.
	 */
	@Override
	public void setWidgetsVisible(boolean state) {
		for (int i = 0; i < widgets.size(); i++) {
			WidgetAnnotation widget = widgets.get(i);
			widget.setVisible(state);
		}
	}

	/**
	 * Sets the hidden state of all widgets of this field.
	 */
	@Override
	public void setWidgetsHidden(boolean state) {
		for (int i = 0; i < widgets.size(); i++) {
			WidgetAnnotation widget = widgets.get(i);
			widget.setHidden(state);
		}
	}

	/**
	 * Stores the mapping name in the field and in the TM entry.
	 * 
	 * @see FormField#getMappingName()
	 */
	@Override
	public void setMappingName(String name) {
		mappingName = name;
		if (dict != null)
			dict.putEntry("TM", new PdfString(name));
	}

	/**
	 * Stores the alternate name in the field and in the TU entry.
	 * 
	 * @see FormField#getAltName()
	 */
	@Override
	public void setAltName(String name) {
		altName = name;
		if (dict != null)
			dict.putEntry("TU", new PdfString(name));
	}

	/**
	 * @param depth
	 *            the depth value
	 */
	public void setDepth(int depth) {
		this.depth = depth;
	}

	/**
	 * Searches the widgets of a field and of all its kids for the one with
	 * the given object and generation numbers.
	 * 
	 * @param rootField
	 *            the field on which the search for the widget should start.
	 * @param objNum
	 *            the object number
	 * @param genNum
	 *            the generation number
	 * @return the first FieldWidget matching the objNum/genNum parameters.
	 */
	public static FieldWidget findWidget(AcroFormField rootField, int objNum, int genNum) {
		if (rootField != null) {
			Vector forWidgets = rootField.getWidgets();
			for (int i = 0; i < forWidgets.size(); i++) {
				FieldWidget wFor = (FieldWidget) forWidgets.get(i);
				if (wFor.getObjectNumber() == objNum && wFor.getGenerationNumber() == genNum) {
					return wFor;
				}
			}

			Vector forDepth = rootField.getChildren();
			for (int i = 0; i < forDepth.size(); i++) {
				FieldWidget fw = findWidget((AcroFormField) forDepth.get(i), objNum, genNum);
				if (fw != null)
					return fw;
			}
		}

		return null;
	}

	/**
	 * Implemented by each subclass to read its own entries from the field
	 * dictionary.
	 * 
	 * @param parent
	 *            the field object parenting this object if one exists.
	 * @param fieldDic
	 *            the field level dictionary from which attributes should be
	 *            read.
	 * @throws PDFException
	 */
	protected abstract void updateChildDict(FormField parent, PdfDictionary fieldDic) throws PDFException;

	/**
	 * Load the general field attributes from the field dictionary.
	 */
	protected void loadFieldDict(FormField parent, PdfDictionary fieldDic, NamedDestinations namedDests, PageResourceManager ROuter)
			throws PDFException {
		if (fieldDic.getResolved("T") != null)
			fieldName = fieldDic.getResolved("T").getStringValue();
		else if (fieldDic.getResolved("TM") != null)
			fieldName = fieldDic.getResolved("TM").getStringValue();

		if (fieldDic.getResolved("Ff") != null)
			flags = StringUtil.toInt(fieldDic.getResolved("Ff"));
		else if (flags == 0 && this.parent != null)
			flags = this.parent.getFlags();

		PdfObject item = fieldDic.getResolved("TU");
		if (item != null)
			altName = item.getStringValue();

		item = fieldDic.getResolved("TM");
		if (item != null)
			mappingName = item.getStringValue();

		item = fieldDic.getResolved("TU");
		if (item != null)
			tooltip = item.getStringValue();

		alignment = readAlignment(fieldDic);

		PdfDictionary actions = (PdfDictionary) fieldDic.getFirst("AA");
		if (actions != null) {
			ActionEventMap events = new ActionEventMap();
			for (Enumeration<?> aevents = actions.getKeys(); aevents.hasMoreElements();) {
				String currEv = (String) aevents.nextElement();

				// Only these four events are loaded
				if (StringUtil.equalsString(currEv, ActionEventMap.ON_FORMAT) || StringUtil.equalsString(currEv, ActionEventMap.ON_CALCULATE)
						|| StringUtil.equalsString(currEv, ActionEventMap.ON_VALIDATE)
						|| StringUtil.equalsString(currEv, ActionEventMap.ON_KEYSTROKE)) {
					PdfDictionary action = (PdfDictionary) actions.getResolved(currEv);
					Vector<Action2> actionList = new Vector<Action2>();
					if (action != null) {
						ActionUtil.collectActions(action, actionList, namedDests, ROuter.getCacheStore());
					}
					events.put(currEv, actionList);
				}
			}
			this.actions = events;
			// A freshly loaded map is marked unmodified, so loading alone does not count as a
			// change.
			this.actions.setModified(false);
		}

		updateChildDict(parent, fieldDic);
	}

	public void attachActions() {
	}

	/**
	 * Returns true if any of the loaded action lists of this field contains a
	 * JavaScript action.
	 */
	public boolean hasJavaScriptActions() {
		if (actions == null || actions.isEmpty()) {
			return false;
		}

		if (actions.getFocusActions() != null && actions.getFocusActions().size() > 0) {
			Vector<Action2> vector = actions.getFocusActions();
			for (int i = 0; i < vector.size(); i++) {
				if (vector.get(i) instanceof JavaScriptAction) {
					return true;
				}
			}
		}

		if (actions.getValidateActions() != null && actions.getValidateActions().size() > 0) {
			Vector<Action2> vector = actions.getValidateActions();
			for (int i = 0; i < vector.size(); i++) {
				if (vector.get(i) instanceof JavaScriptAction) {
					return true;
				}
			}
		}

		if (actions.getCalculateActions() != null && actions.getCalculateActions().size() > 0) {
			Vector<Action2> vector = actions.getCalculateActions();
			for (int i = 0; i < vector.size(); i++) {
				if (vector.get(i) instanceof JavaScriptAction) {
					return true;
				}
			}
		}

		if (actions.getKeystrokeActions() != null && actions.getKeystrokeActions().size() > 0) {
			Vector<Action2> vector = actions.getKeystrokeActions();
			for (int i = 0; i < vector.size(); i++) {
				if (vector.get(i) instanceof JavaScriptAction) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Reads the Q entry, returns -1 if it is missing or not between 0 and 2.
	 */
	public static int readAlignment(PdfDictionary dict) throws PDFException {
		if (dict.getResolved("Q") != null) {
			int align = StringUtil.toInt(dict.getResolved("Q"));
			if ((align >= 0) && (align <= 2)) {
				return align;
			}
		}

		return -1;
	}

	/**
	 * Return the fully qualified name of a field dictionary, built from the
	 * names of its parents separated by periods.
	 */
	public static String getQualifiedName(PdfDictionary dict) throws PDFException {
		String pName = null;
		String myName = null;

		if (dict.getResolved("T") != null) {
			myName = ((PdfString) dict.getResolved("T")).getStringValue();
		}

		if (dict.getResolved("Parent") != null) {
			pName = getQualifiedName((PdfDictionary) dict.getResolved("Parent"));
		}

		StringBuffer sBuff = new StringBuffer();
		boolean dot = false;
		if (!StringUtil.isEmpty(pName)) { // if a parent exists
			sBuff.append(pName);
			dot = true;
		}

		if (myName != null) {
			if (dot) {
				sBuff.append('.');
			}
			sBuff.append(myName);
		}

		return sBuff.toString();
	}

	/**
	 * Return the appearance handler for this field.
	 */
	public FieldAppearance getAppearance() {
		return appearance;
	}

	/**
	 * @param pageIndex
	 *            the page index for this field.
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;

	}

	/**
	 * Return the alignment value. If it is not set on this field the
	 * parent's value is used, and else the form's.
	 */
	public int getAlignment() {
		if (alignment != -1) {
			return alignment;
		}
		if ((parent != null) && (parent.getAlignment() != -1)) {
			return parent.getAlignment();
		}
		// The final fallback is form.getFocusIndex(), used when neither this field nor any
		// ancestor has a Q value.
		return form.getFocusIndex();
	}

	/**
	 * Sets the alignment value for the field and refreshes the widgets.
	 * 
	 * @param align
	 *            the new alignment value
	 * @throws PDFException
	 */
	public void setAlignment(int align) throws PDFException {
		if (alignment == align)
			return;
		alignment = align;
		if (dict != null) {
			dict.putEntry("Q", new PdfNumber2(align));
		}
		refreshWidgets();
	}

	/**
	 * Looks up the XFA binding for this field and applies it.
	 * 
	 * @throws PDFException
	 */
	public void setActions(XfaForm xfaForm) throws PDFException {
		if (xfaForm == null) {
			return;
		}

		TemplateNode actions = findAction(this, xfaForm);

		if (actions != null) {

			this.jsDict = actions.getTemplateNode();
			this.jsCalcDict = actions.getBoundNode();

			this.jsValue = actions.getDataPath();

			// The binding state picks which hook runs. No bound node calls refreshValue. A data
			// path calls applyFormatResult. Otherwise applyCalcResult runs.
			if (jsCalcDict == null) {
				refreshValue();
			} else if (jsValue != null) {
				applyFormatResult(jsCalcDict, jsDict, jsValue);
			} else {
				applyCalcResult(jsCalcDict, jsDict);
			}
		}

	}

	/**
	 * Finds the XFA binding of a field by the field itself, its name or its
	 * mapping name.
	 * 
	 * @param field
	 *            the field to search for.
	 * @param xForm
	 *            the xfa form containing the bindings
	 * @return the binding found, or null
	 */
	protected static TemplateNode findAction(FormField field, XfaForm xForm) {

		TemplateNode actions = null;

		// Lookup order: first by node, then by name, then by mapping name. The first hit wins. An
		// unnamed field is searched only by mapping name.
		if (field.fieldName != null) {
			actions = xForm.getNodeBinding(field);
		}

		// Then search by name
		if (actions == null && field.fieldName != null) {
			actions = xForm.getNamedBinding(field.fieldName);
		}

		// Lastly search by mapping name.
		if (actions == null && field.mappingName != null) {
			actions = xForm.getNamedBinding(field.mappingName);
		}

		return actions;
	}

	/**
	 * Returns true if this field or any of its kids has a traversal node with
	 * a traverse entry.
	 * 
	 * @return true if traversal information was found.
	 */
	public boolean hasTraversal() {
		if (jsDict != null) {
			Attributes2 traversal = jsDict.getChild("traversal"); //$NON-NLS-1$
			if (traversal != null) {
				if (traversal.getChild("traverse") != null) { //$NON-NLS-1$
					return true;
				}
			}
		}

		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				FormField field = (FormField) children.get(i);
				if (field.hasTraversal()) {
					return true;
				}
			}
			// Returns after the kids only when none of them has traversal data.
			return false;
		}

		return false;
	}

	/***
	 * This routine will locate the traversal ref field if it exists.
	 * 
	 * @param binding
	 *            Binding node we are looking at.
	 * @param operation
	 *            Keyword (first, next, etc...).
	 * @param nextForNonSpec
	 *            whether a traverse entry without operation matches.
	 * @return The traversal ref field or null
	 */
	private static String findTraversalRef(Attributes2 binding, String operation, boolean nextForNonSpec) {
		if (binding == null) {
			return null;
		}

		Attributes2 traversal = binding.getChild("traversal"); //$NON-NLS-1$
		if (traversal != null) {
			Vector traverseList = traversal.getChildren("traverse"); //$NON-NLS-1$
			for (int i = 0; i < traverseList.size(); i++) {
				Attributes2 traverse = (Attributes2) traverseList.get(i);
				String op = traverse.getAttribute("operation"); //$NON-NLS-1$
				// An entry whose operation matches is returned. An entry without an operation is
				// returned only when nextForNonSpec is set. The first qualifying traverse entry
				// wins.
				if (!operation.equalsIgnoreCase(op)) {
					if (op != null || !nextForNonSpec) {
						continue;
					}
				}
				return traverse.getAttribute("ref"); //$NON-NLS-1$
			}
		}

		return null;
	}

	/**
	 * Build the tab order for this node.
	 */
	public void buildTabOrder(Vector<AcroFormField> tabOrder) {
		if (!hasChildren()) {
			return;
		}

		// With an XFA binding the kids are sorted by position and the
		// traversal entries choose the order
		if (jsDict != null) {
			Vector fields = new Vector();
			fields.addAll(children);
			// The sort works on a copy, so the children vector and the Kids array keep their
			// order. Fields without a binding compare equal to every other field.
			Collections.sort(fields, new PositionComparator());

			int index = 0;

			// First look for the starting point.
			if (jsDict.getChild("traversal") != null) {
				String first = findTraversalRef(jsDict, "first", false); //$NON-NLS-1$
				if (first != null) {
					// An unknown "first" ref falls back to the first field in position order.
					index = indexOfField(first, fields);
					if (index == -1) {
						index = 0;
					}
				}
			}

			int currIdx = index;
			while (fields.size() > 0) {
				// The removed field is appended to the tab order at once, and its own kids follow
				// it depth first. Every pass removes one entry, so the loop always ends after as
				// many passes as there were kids.
				FormField currentField = (FormField) fields.remove(currIdx);
				tabOrder.add(currentField);
				currentField.buildTabOrder(tabOrder);

				// After the removal the next field sits at the same index
				if (currIdx == fields.size()) {
					currIdx = 0;
				}

				// Calculate the target
				String targetRef = findTraversalRef(currentField.jsDict, "next", true); //$NON-NLS-1$

				if (targetRef != null) {
					int index2 = indexOfField(targetRef, fields);
					if (index2 != -1) {
						currIdx = index2;
					} else {

						// Not found here, try the binding of this field
						TemplateNode target = findAction(this, form.getXfaForm());

						if (target != null) {
							targetRef = findTraversalRef(target.getTemplateNode(), "next", true); //$NON-NLS-1$
							if (targetRef != null) {
								index2 = indexOfField(targetRef, fields);
								if (index2 != -1)
									currIdx = index2;
							}
						}
					}
				}
			}
			return;
		}

		// No binding, keep the order of the kids
		for (int i = 0; i < children.size(); i++) {
			FormField field = (FormField) children.get(i);
			tabOrder.add(field);

			field.buildTabOrder(tabOrder);
		}
	}

	/**
	 * Does this field have children.
	 */
	public boolean hasChildren() {
		if ((children != null) && (children.size() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Does this field have widgets.
	 */
	public boolean hasWidgets() {
		if ((widgets != null) && (widgets.size() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Get the index of the field for the ordering vector.
	 * 
	 * @param targetRef
	 *            the name of the target field
	 * @param fields
	 *            the array of fields to find the target in
	 * @return the index in the array, or -1
	 */
	private int indexOfField(String targetRef, Vector<AcroFormField> fields) {
		for (int i = 0; i < fields.size(); i++) {
			FormField current = (FormField) fields.get(i);
			if (targetRef.equalsIgnoreCase(current.getName())) {
				return i;
			}
		}
		return -1;
	}

	/** Orders fields by the y, then the x attribute of their XFA binding. */
	private static class PositionComparator implements Comparator<AcroFormField> {
		@Override
		public int compare(AcroFormField o1, AcroFormField o2) {
			FormField f1 = (FormField) o1;
			FormField f2 = (FormField) o2;

			Attributes2 first = f1.jsDict;
			Attributes2 second = f2.jsDict;
			if (first == null || second == null) {
				return 0;
			}

			double val1 = LengthParser.parseLength(first.getAttribute("y")); //$NON-NLS-1$
			double val2 = LengthParser.parseLength(second.getAttribute("y")); //$NON-NLS-1$

			if (val1 < val2) {
				return -1;
			} else if (val1 > val2) {
				return 1;
			}

			val1 = LengthParser.parseLength(first.getAttribute("x")); //$NON-NLS-1$
			val2 = LengthParser.parseLength(second.getAttribute("x")); //$NON-NLS-1$
			if (val1 < val2) {
				return -1;
			} else if (val1 > val2) {
				return 1;
			}
			return 0;
		}

	}

	/**
	 * Return the field dictionary.
	 */
	public PdfDictionary getDict() {
		return dict;
	}

	public void setForm(AcroForm newForm) {
		form = newForm;
	}

	@Override
	public void addListener(FieldListener listener) {
		if (listeners == null) {
			listeners = new Vector<FieldListener>();
		}
		listeners.add(listener);
	}

	/**
	 * Adds the listener to the components of all widgets; events are passed
	 * on with this field as their source.
	 */
	@Override
	public void addMouseListener(MouseListener l) {
		if (widgets != null) {
			MouseListener proxy = new MouseListenerWrapper(l);

			for (int i = 0; i < widgets.size(); i++) {
				JComponent widget = widgets.get(i).getComponent();
				if (widget != null) {
					widget.addMouseListener(proxy);
				}
			}
		}
	}

	/**
	 * Adds the listener to the components of all widgets; events are passed
	 * on with this field as their source.
	 */
	@Override
	public void addKeyListener(KeyListener l) {
		if (widgets != null) {
			KeyListener proxy = new KeyListenerWrapper(l);

			for (int i = 0; i < widgets.size(); i++) {
				if (widgets.get(i).getComponent() != null) {
					widgets.get(i).getComponent().addKeyListener(proxy);
				}
			}
		}
	}

	@Override
	public void removeListener(FieldListener listener) {
		if (listeners != null && listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/**
	 * Notifies the listeners; event type 0 and 1 call different listener
	 * methods.
	 */
	public void fireEvent(int eventType) {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				if (eventType == 0) {
					listeners.get(i).fieldActivated(this);
				} else if (eventType == 1) {
					listeners.get(i).fieldDeactivated(this);
				}
			}
		}
	}

	/**
	 * Informs all listeners of a change of this field.
	 */
	public void notifyListeners(Object event1, Object event2) {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).fieldChanged(this, event1, event2);
			}
		}
	}

	/**
	 * Commits the widgets and the kids of this field, then removes this field
	 * from the form.
	 * 
	 * @throws PDFException
	 */
	@Override
	public void commit() throws PDFException {
		for (int i = 0; i < widgets.size(); i++) {
			((FieldWidget) widgets.get(i)).commitValue();
		}

		// commit all children
		for (int i = 0; i < children.size(); i++) {
			((FormField) children.get(i)).commit();
		}

		form.removeField(this);
	}

	/**
	 * Removes a child field from this field or from any of its descendants.
	 * A field left without children is removed from the form.
	 */
	public boolean removeChild(AcroFormField newKid) throws PDFException {
		if (!hasChildren()) {
			return false;
		}

		if (children.contains(newKid)) {
			children.remove(newKid);
			if (children.size() == 0) {
				form.removeField(this);
			}
			return true;
		}

		boolean result = false;
		for (int i = 0; i < children.size() && !result; i++) {
			FormField kid = (FormField) children.get(i);
			result = kid.removeChild(newKid);
		}

		return result;
	}

	/**
	 * Removes a dictionary from a fields array or from the kids arrays below
	 * it.
	 * 
	 * @param dict
	 */
	public static boolean removeKid(PdfArray fields, PdfDictionary dict) throws PDFException {
		boolean found = false;

		for (int i = 0; i < fields.size() && !found; i++) {
			// Compared by identity. Once a match is found, the search stops at every level of the
			// recursion.
			if (fields.get(i) == dict) {
				fields.remove(i);
				found = true;
			} else {
				if (((PdfDictionary) fields.get(i)).getResolved("Kids") != null) {
					PdfArray kids = (PdfArray) ((PdfDictionary) fields.get(i)).getResolved("Kids");

					found = removeKid(kids, dict);
				}
			}
		}

		return found;
	}

	@Override
	public ActionEventMap getActions() {
		return actions;
	}

	@Override
	public void setAdditionalActions(ActionEventMap actions) {
		this.actions = actions;
	}

	protected QJavaScriptHandler getJsHandler() {
		return ((PDFDocumentBase) getForm().getDocument()).getJavaScriptHandler();
	}

	/**
	 * Runs the JavaScript calculate actions of this field.
	 * 
	 * @param sourceField
	 *            the field that triggered the calculation, may be null.
	 */
	public void runFieldScript(AcroFormField sourceField) throws PDFException {
		if (getActions() != null) {
			Vector<Action2> events = getActions().getCalculateActions();
			if (events != null) {
				for (int i = 0; i < events.size(); i++) {
					Action2 action = events.get(i);

					if (action instanceof JavaScriptAction && getJsHandler() != null && getJsHandler().getState() != QJavaScriptHandler.State.INACTIVE) {
						Field sourceJSField = null;
						if (sourceField != null) {
							sourceJSField = getJsHandler().getField(sourceField);
						}

						Event event = getJsHandler().runCalculate((JavaScriptAction) action, getJsHandler().getField(this), sourceJSField, getFullName());

						// The field value is changed only when the script returned rc true and
						// marked the value as modified. Otherwise the widgets are just redrawn.
						if (event != null && event.jsGet_rc()) {
							if (event.jsGet_value() != null && event.isValueModified()) {
								setValue(event.jsGet_value());
							} else {
								refreshWidgets();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the value of the field.
	 * 
	 * @throws PDFException
	 */
	protected abstract void setValue(Object value) throws PDFException;

	/**
	 * Runs the first JavaScript action returned by getFormatAction() as a
	 * keystroke event for the given value.
	 * 
	 * @param pattern
	 *            the value, null returns null
	 * @throws PDFException
	 */
	public Event runKeystroke(String pattern) throws PDFException {
		if (pattern == null) {
			return null;
		}
		String newValue = pattern;
		Event result = null;

		QJavaScriptHandler jse = getJsHandler();
		JavaScriptAction formatAction = getFormatAction();

		if (formatAction != null && jse != null && jse.getState() != QJavaScriptHandler.State.INACTIVE) {

			// Runs as a will-commit keystroke (the final TRUE) that replaces the whole value, from
			// selection 0 to the value length.
			result = jse.runKeystroke(formatAction, jse.getField(this), Integer.valueOf(0), "", //$NON-NLS-1$
					"", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, //$NON-NLS-1$
					Integer.valueOf(0), Integer.valueOf(newValue.length()), getFullName(), newValue, Boolean.TRUE);
		}

		return result;
	}

	/**
	 * Runs the JavaScript validate actions for the given value, stopping at
	 * the first one that fails.
	 * 
	 * @param pattern
	 *            the value to validate, null returns null
	 * @throws PDFException
	 */
	protected Event runValidate(String pattern) throws PDFException {
		if (pattern == null) {
			return null;
		}
		String newValue = pattern;
		Event result = null;

		QJavaScriptHandler jse = getJsHandler();

		if (getActions() != null && getActions().getValidateActions() != null) {
			Vector<Action2> events = getActions().getValidateActions();
			for (int i = 0; i < events.size(); i++) {
				if (events.get(i) instanceof JavaScriptAction && jse != null && jse.getState() != QJavaScriptHandler.State.INACTIVE) {

					Field current = jse.getField(this);

					result = jse.runValidate((JavaScriptAction) events.get(i), current, newValue, // change
							// value
							newValue, // commit value
							Boolean.FALSE, // key down
							Boolean.FALSE, // modified
							Boolean.FALSE, // selection
							getFullName(), newValue);

					// If we fail validation stop processing the actions
					if (result != null) {
						// A failed validation returns at once. A passing one hands its possibly
						// changed value on to the next action.
						if (!result.jsGet_rc()) {
							return result;
						}
						newValue = result.jsGet_value().toString();
					}
				}
			}
		}

		return result;
	}

	/**
	 * Focuses the widget component with the given name and activates it
	 * later on the event thread.
	 * 
	 * @param cField
	 *            the name of the component
	 * @throws PDFException
	 */
	protected void focusWidget(final String cField) throws PDFException {
		for (int i = 0; i < widgets.size(); i++) {
			WidgetAnnotation widget = widgets.get(i);

			if (widget.getComponent() != null) {
				final WidgetComponent component = (WidgetComponent) widget.getComponent();

				// Only the first component with a matching name is focused. Activation is deferred
				// so the focus request can finish first.
				if (component.getWidgetModel().getField().getFullName().equals(cField)) {
					component.requestFocus();

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							component.activate(true);
						}
					});

					return;
				}
			}
		}
	}

	/**
	 * Adds a field widget to this field and updates the Parent and Kids
	 * entries as needed.
	 * 
	 * @param widget
	 *            the field widget to be added to this field.
	 * @throws PDFException
	 */
	public void addWidgetToField(FieldWidget widget) throws PDFException {
		if (getWidgets().contains(widget)) {
			// The widget already belongs to this field. The field only needs to be registered
			// again under its current parent, looked up by full name.
			if (!form.getFields().contains(this)) {
				if (getParent() != null) {
					parent = form.getOrCreateField(getParent().getFullName());
					getDict().putEntry("Parent", parent.getDict().getReference());
				}

				form.registerField(null, (PdfReference) getDict().getRaw("Parent"), this);
			}
		} else {

			// The first widget takes over the field dictionary, so field and widget share one
			// dictionary.
			if (getWidgets().size() == 0) {
				if (getParent() != null) {
					FormField parentF = form.getOrCreateField(getParent().getFullName());

					if (parentF != getParent()) {
						parent = parentF;
						getDict().putEntry("Parent", parentF.getDict().getReference());
					}
				}

				form.registerField(null, (PdfReference) getDict().getRaw("Parent"), this);
				replaceWidgetField(widget);
			} else {

				PdfArray kids = (PdfArray) getDict().getResolved("Kids");

				// A second widget splits the merged dictionary. The field keys move to a new
				// dictionary, and the first widget becomes a kid of it.
				if (kids == null) {
					// The first widget moves into a kids array under a new
					// field dictionary
					replaceFieldDict(((FieldWidget) widgets.get(0)).moveFieldKeys(new PdfDictionary()));

					((FieldWidget) widgets.get(0)).getDictionary().putEntry("Parent", getDict().getReference());

					kids = new PdfArray();
					getDict().putEntry("Kids", kids);
					kids.addReference(((FieldWidget) widgets.get(0)).getDictionary().getReference());
				}

				widget.getDictionary().putEntry("Parent", getDict().getReference());

				if (widget.getDictionary().getReference() == null) {
					kids.add(widget.getDictionary());
				} else {
					kids.addReference(widget.getDictionary().getReference());
				}
			}

			addWidget(widget);
		}
	}

	/**
	 * Removes a widget from this field. A single remaining widget takes the
	 * field dictionary; a field without widgets is removed from the form.
	 */
	public void removeWidget(FieldWidget widget) throws PDFException {
		PdfArray kids = (PdfArray) getDict().getResolved("Kids");
		if (kids != null && kids.size() > 0) {
			for (int i = 0; i < kids.size(); i++) {
				if (kids.get(i) == widget.getDictionary()) {
					kids.remove(i);
					break;
				}
			}

			// With one kid or fewer the Kids entry is dropped, so the remaining widget can merge
			// with the field below.
			if (kids.size() == 0 || kids.size() == 1) {
				getDict().removeExact("Kids");
			}
		}
		getWidgets().remove(widget);

		// One widget left means it takes the field dictionary again. No widgets left means the
		// field is removed.
		if (getWidgets().size() == 1) {
			replaceWidgetField((FieldWidget) getWidgets().get(0));
		} else if (getWidgets().size() == 0) {
			getForm().removeField(this);
		}

	}

	/**
	 * Merges the field dictionary into the widget's dictionary, makes the
	 * widget's dictionary the field dictionary and updates the references in
	 * the Fields and parent Kids arrays.
	 * 
	 * @param widget
	 * @throws PDFException
	 */
	public void replaceWidgetField(FieldWidget widget) throws PDFException {

		// The widget dictionary replaces the field dictionary everywhere. Parent is set aside
		// before the merge so the original value can be restored last.
		if (widget.getDictionary() != null && widget.getDictionary() != dict) {

			widget.getDictionary().removeIgnoreCase("Parent");
			PdfObject oldParent = dict.getRaw("Parent");
			dict.removeIgnoreCase("Parent");

			widget.getDictionary().mergeFrom(getDict(), new Hashtable<PdfObject, PdfReference>());

			PdfArray fields = (PdfArray) getForm().getAcroFormDict().getResolved("Fields");
			if (fields != null) {
				for (int i = 0; i < fields.size(); i++) {
					if (fields.get(i) == dict) {
						fields.set(i, widget.getDictionary().getReference());
						break;
					}
				}
			}

			if (getParent() != null) {
				PdfArray kids = (PdfArray) getParent().getDict().getResolved("Kids");
				if (kids != null) {
					for (int i = 0; i < kids.size(); i++) {
						if (kids.get(i) == dict) {
							kids.set(i, widget.getDictionary().getReference());
							break;
						}
					}
				}
			}

			if (oldParent != null) {
				widget.getDictionary().putEntry("Parent", oldParent);
			}

			dict = widget.getDictionary();
		}
	}

	/**
	 * Replaces the field dictionary with a new one and updates the references
	 * in the Fields and parent Kids arrays.
	 * 
	 * @param newDict
	 * @throws PDFException
	 */
	public void replaceFieldDict(PdfDictionary newDict) throws PDFException {

		// Relink dictionary
		if (dict.getIndirectHolder() != null) {
			// Points the existing indirect object at the new dictionary, so references already
			// held elsewhere resolve to it.
			dict.getIndirectHolder().setObject(newDict);
		}

		PdfArray fields = (PdfArray) getForm().getAcroFormDict().getResolved("Fields");
		if (fields != null) {
			for (int i = 0; i < fields.size(); i++) {
				if (fields.get(i) == dict) {
					fields.set(i, newDict.getReference());
					break;
				}
			}
		}

		if (getParent() != null) {
			getParent().replaceKid(dict, newDict);
		}

		dict = newDict;
	}

	/**
	 * Moves this field under the field with the given name, or to the top
	 * level when the name is null.
	 * 
	 * @throws PDFException
	 */
	public void setParentByName(String parent) throws PDFException {
		FormField newParent = (parent == null) ? null : form.getOrCreateField(parent);

		// The field is detached from its old parent before it is attached to the new one. A null
		// name makes it a top-level field.
		if (this.parent != null) {
			this.parent.detachChild(this);
			this.parent = null;

			dict.removeIgnoreCase("Parent");
		}

		if (parent == null) {
			// Register the new field
			form.registerField(null, null, this);
		} else {
			form.removeField(this);
			this.parent = newParent;
			this.parent.addChild(this);
			dict.putEntry("Parent", this.parent.getDict().getReference());
		}
	}

	/**
	 * Given a kid entry that exists, replace with the new kid entry.
	 * 
	 * @param kid
	 * @param newKid
	 * @throws PDFException
	 */
	public void replaceKid(PdfDictionary kid, PdfDictionary newKid) throws PDFException {
		PdfArray kids = (PdfArray) getDict().getResolved("Kids");
		if (kids != null && kids.size() > 0) {
			for (int i = 0; i < kids.size(); i++) {
				if (kids.get(i) == kid) {
					kids.set(i, newKid.getReference());
					break;
				}
			}
		}
	}

	/**
	 * Remove the child field from the kids array. If it was the only child
	 * this field is removed from the form.
	 * 
	 * @param child
	 * @return the removed kids entry, or null
	 * @throws PDFException
	 */
	public PdfObject detachChild(FormField child) throws PDFException {
		PdfObject detachedNode = null;

		PdfArray kids = (PdfArray) getDict().getResolved("Kids");
		if (kids != null && kids.size() > 0) {
			for (int i = 0; i < kids.size(); i++) {
				if (kids.get(i) == child.getDict()) {
					detachedNode = kids.remove(i);
					break;
				}
			}

			if (kids.size() == 0) {
				getDict().removeExact("Kids");
			}
		}

		// Checked before the removal: when the child is the last kid, the parent itself is removed
		// from the form.
		if (getChildren().size() == 1 && getChildren().contains(child)) {
			form.removeField(this);
		}

		getChildren().remove(child);

		return detachedNode;
	}

	/**
	 * Writes the actions stored for the given event into the AA dictionary,
	 * chained through Next entries, or removes the entry.
	 * 
	 * @param actionId
	 *            the event key
	 */
	public void commitAction(String actionId) {

		try {
			if ((actions != null) && (!actions.isEmpty())) {
				PdfDictionary xObj = ((PdfDictionary) dict.getResolved("AA"));
				if (xObj == null) {
					xObj = new PdfDictionary();
					dict.putEntry("AA", xObj);
				}

				if (actions.get(actionId) != null && actions.get(actionId).size() > 0) {
					PdfDictionary actionDict = null;

					// Multiple actions for one event are chained. The first goes under the event
					// key, and each later one goes in the Next entry of the one before it.
					for (int i = 0; i < actions.get(actionId).size(); i++) {
						PdfDictionary nextAction = ActionUtil.toActionDict(actions.get(actionId).get(i), null);
						if (actionDict == null) {
							xObj.addIndirect(actionId, nextAction);
						} else {
							actionDict.addIndirect("Next", nextAction);
						}
						actionDict = nextAction;
					}
					return;
				}
				// An event with no stored actions has its stale AA entry removed. An empty map
				// removes the whole AA entry.
				if (xObj.getRaw(actionId) != null) {
					xObj.removeIgnoreCase(actionId);
				}
			} else if (dict.getRaw("AA") != null) {
				dict.removeIgnoreCase("AA");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fills in the entries of a widget dictionary.
	 * 
	 * @param fie
	 *            the dictionary to fill.
	 * @param fname
	 *            the field name; the T and FT entries are only set when it is
	 *            not null.
	 * @param type
	 *            the field type, for example for a button, "Btn".
	 * @param pageHeight
	 * @param rotation
	 *            stored in the MK entry unless it is a multiple of 360.
	 */
	public static void initWidgetDict(PdfDictionary fie, String fname, String type, Rectangle2D bbox, double pageHeight, PdfDictionary mkEntry,
			int rotation, String defaultAppearance) {

		if (fname != null) {
			fie.putEntry("T", new PdfString(fname));
			fie.putEntry("FT", new PdfName(type));
		}

		fie.putEntry("Subtype", new PdfName("Widget"));
		fie.putEntry("Type", new PdfName("Annot"));

		fie.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(bbox, pageHeight));

		// A rotation that is a multiple of 360 is not written. For example, 450 stores R 450,
		// while 720 stores nothing.
		if (rotation % 360 != 0) {
			mkEntry.putEntry("R", new PdfNumber2(rotation));
		}

		fie.putEntry("MK", mkEntry);

		// Default Appearance
		fie.putEntry("DA", new PdfString(defaultAppearance));

		// F 4 is the annotation print flag.
		fie.putEntry("F", new PdfNumber2(4));
	}

	/**
	 * Returns the first JavaScript action of getFocusActions().
	 * 
	 * @return the action, or null.
	 */
	public JavaScriptAction getCalcAction() {
		if (getActions() != null && getActions().getFocusActions() != null) {
			Vector<Action2> vector = getActions().getFocusActions();
			for (int i = 0; i < vector.size(); i++) {
				if (vector.get(i) instanceof JavaScriptAction) {
					return (JavaScriptAction) vector.get(i);
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Returns the first JavaScript action of getKeystrokeActions().
	 * 
	 * @return the action, or null.
	 */
	public JavaScriptAction getFormatAction() {
		if (getActions() != null && getActions().getKeystrokeActions() != null) {
			Vector<Action2> vector = getActions().getKeystrokeActions();
			for (int i = 0; i < vector.size(); i++) {
				if (vector.get(i) instanceof JavaScriptAction) {
					return (JavaScriptAction) vector.get(i);
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * @return the XFA template node of this field.
	 */
	public Attributes2 getJsDict() {
		return jsDict;
	}

	/**
	 * Builds a "field" node with the name of this field and one child node
	 * for each widget.
	 */
	public Attributes2 toXml() throws PDFException {
		Attributes2 field = new Attributes2("field"); //$NON-NLS-1$

		if (getName() != null)
			field.setAttribute("name", getName()); //$NON-NLS-1$

		for (WidgetAnnotation w : widgets) {
			FieldWidget ww = (FieldWidget) w;
			field.addChild(ww.describe());
		}

		return field;
	}

	private class KeyListenerWrapper implements KeyListener {
		private KeyListener listener;

		public KeyListenerWrapper(KeyListener listener) {
			this.listener = listener;
		}

		@Override
		public void keyPressed(KeyEvent e) {
			// The source is replaced so listeners see the field rather than the Swing component.
			e.setSource(FormField.this);
			listener.keyPressed(e);
		}

		@Override
		public void keyReleased(KeyEvent e) {
			e.setSource(FormField.this);
			listener.keyReleased(e);
		}

		@Override
		public void keyTyped(KeyEvent e) {
			e.setSource(FormField.this);
			listener.keyTyped(e);
		}
	}

	private class MouseListenerWrapper implements MouseListener {
		private MouseListener listener;

		public MouseListenerWrapper(MouseListener listener) {
			this.listener = listener;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			e.setSource(FormField.this);
			listener.mouseClicked(e);
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			e.setSource(FormField.this);
			listener.mouseEntered(e);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			e.setSource(FormField.this);
			listener.mouseExited(e);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			e.setSource(FormField.this);
			listener.mousePressed(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			e.setSource(FormField.this);
			listener.mouseReleased(e);
		}
	}

	/**
	 * @param includeHidden true when hidden fields are exported too.
	 * @return true when this field belongs in an export: it is not hidden, or hidden fields are
	 *         wanted.
	 */
	public boolean isIncluded(boolean includeHidden) {
		return includeHidden || !isHidden();
	}

	/**
	 * The value written for this field by the delimited exports: the text of its V entry (taken
	 * from the nearest ancestor when the field has none), array entries joined by commas, or null
	 * when no value is set.
	 */
	public String getExportValue() {
		try {
			for (FormField f = this; f != null; f = f.getParent()) {
				PdfObject v = f.getDict() == null ? null : f.getDict().getResolved("V");
				if (v == null)
					continue;
				if (v instanceof PdfArray) {
					PdfArray arr = (PdfArray) v;
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < arr.size(); i++) {
						if (i > 0)
							sb.append(',');
						PdfObject item = arr.getResolved(i);
						if (item != null)
							sb.append(item.getText());
					}
					return sb.toString();
				}
				return v.getText();
			}
		} catch (PDFException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return the SubFilter name of the signature dictionary held in V, or null when V is not a
	 *         dictionary with a SubFilter.
	 */
	public String getSubFilterName() {
		try {
			PdfObject v = dict == null ? null : dict.getResolved("V");
			if (v instanceof PdfDictionary) {
				PdfObject subFilter = ((PdfDictionary) v).getResolved("SubFilter");
				if (subFilter != null)
					return subFilter.getText();
			}
		} catch (PDFException e) {
			e.printStackTrace();
		}
		return null;
	}
}
