package com.solvalio.annotation.ui;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.editing.ActionListCellRenderer;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * The panel that can be included inside a dialog to display the list of
 * elements.
 */
public class ItemListPanel extends JPanel implements ActionListener,
		MouseListener {
	private Window owner;
	protected IPDFDocument document;
	protected boolean ready = false;
	private PdfViewerPanel context;

	private final static String editCommand = "Edit";
	private final static String addCommand = "Add";
	private final static String removeCommand = "Remove";

	private JScrollPane scrollPane = null;
	private JList list = null;
	private JButton editButton = null;
	private JButton addButton = null;
	private JButton removeButton = null;

	private Vector<String> labels = null;
	private int mode = -1;

	private List<ItemChangeListener> listeners = new Vector<ItemChangeListener>();

	public ItemListPanel() {
		buildLayout();
	}

	/**
	 * Labels are created only when eventName is not null, and mode is stored only in that case;
	 * otherwise mode keeps its previous value, initially -1. The list is populated only when owner
	 * is non-null, and only then does the panel become ready to handle button actions.
	 */
	public void open(Window owner, PdfViewerPanel context, List<Action2> items,
			IPDFDocument document, String eventName, int mode) {
		this.document = document;
		this.context = context;

		Vector<Action2> actionList = new Vector<Action2>();
		if (eventName != null) {
			labels = new Vector<String>();
			this.mode = mode;
		}

		if (owner != null) {
			this.owner = owner;
			DefaultListModel model = new DefaultListModel();
			if (items != null) {
				for (int i = 0; i < items.size(); ++i) {
					model.addElement(items.get(i));
					actionList.add(items.get(i));

					// The labels vector runs parallel to the model: one label per item, all set to
					// eventName.
					if (labels != null) {
						labels.add(eventName);
					}
				}
			}

			getList().setModel(model);
			getList().setCellRenderer(
					new ActionListCellRenderer(actionList, labels));

			if (model.size() > 0) {
				getList().setSelectedIndex(0);
				getEditButton().setEnabled(true);
				getRemoveButton().setEnabled(true);
			}

			ready = true;
		}
	}

	/**
	 * Unlike open, this method does not re-check the model against the panel's ready state; it
	 * expects getList's model to be a DefaultListModel set by open.
	 */
	public void addItems(List<Action2> items, String eventName) {
		DefaultListModel model = (DefaultListModel) getList().getModel();

		if (items != null) {
			for (int i = 0; i < items.size(); ++i) {
				model.addElement(items.get(i));

				if (labels != null) {
					((ActionListCellRenderer) getList().getCellRenderer())
							.insertEntry(items.get(i), eventName, labels.size());
				}
			}
		}

		if (model.size() > 0) {
			getList().setSelectedIndex(0);
			getEditButton().setEnabled(true);
			getRemoveButton().setEnabled(true);
		}

		if (mode == 2)
			getAddButton().setEnabled(model.size() != 6);
	}

	protected void buildLayout() {
		setLayout(new MigLayout("fill, insets 0 0 0 0"));

		add(getScrollPane(),
				"w n:" + (int) (250.0 * PlatformUtils.getUiScale()) + ", h n:200, grow, wrap");
		add(getAddButton(), "split, center, sg buttons");
		add(getEditButton(), "split, sg buttons");
		add(getRemoveButton(), "sg buttons, wrap");
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getList());
		}

		return scrollPane;
	}

	/**
	 * Return the list's component
	 * 
	 * @return
	 */
	public JList getList() {
		if (list == null) {
			list = new JList();
			list.addMouseListener(this);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		return list;
	}

	/**
	 * Return the edit button
	 * 
	 * @return
	 */
	protected JButton getEditButton() {
		if (editButton == null) {
			editButton = new JButton(
					NoteLabels.translator
							.translate("Edit"));
			editButton
					.setToolTipText(NoteLabels.translator
							.translate("EditAction"));
			editButton.setActionCommand(editCommand);
			editButton.addActionListener(this);
			editButton.setEnabled(false);
		}

		return editButton;
	}

	/**
	 * Return the add button
	 * 
	 * @return
	 */
	protected JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton(
					NoteLabels.translator
							.translate("Add"));
			addButton.setToolTipText(NoteLabels.translator
					.translate("AddAction"));
			addButton.setActionCommand(addCommand);
			addButton.addActionListener(this);
		}

		return addButton;
	}

	/**
	 * Return the remove button
	 * 
	 * @return
	 */
	protected JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton(
					NoteLabels.translator
							.translate("Remove"));
			removeButton
					.setToolTipText(NoteLabels.translator
							.translate("RemoveAction"));
			removeButton.setActionCommand(removeCommand);
			removeButton.addActionListener(this);
			removeButton.setEnabled(false);
		}

		return removeButton;
	}

	/**
	 * Used to trap events such as adding, editing and removing, etc...
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Button clicks are ignored until open has installed a model.
		if (!ready)
			return;

		// Comparing commands by reference works because the buttons are given these same constant
		// strings.
		if (e.getActionCommand() == addCommand)
			onAdd();
		else if (e.getActionCommand() == editCommand)
			onEdit();
		else if (e.getActionCommand() == removeCommand)
			onRemove();
	}

	/**
	 * Used to display an action editor dialog to create an action and then add
	 * it to the list of action.
	 */
	protected void onAdd() {
		ActionEditor editor = new ActionEditor();
		GotoAction action = context.createGotoAction();
		action.setZoomType(4);
		int retVal = editor.showDialog(owner, action, document, null, mode,
				context, true, labels);
		// A return value of 0 means the action was accepted. A return value of 3 is forwarded to
		// listeners with a null item, since nothing was added to the list.
		if (retVal == 0) {
			insertEntry(editor, editor.getAction());
		} else if (retVal == 3) {
			for (ItemChangeListener listener : listeners) {
				listener.itemChanged(null, editor.getEventName());
			}
		}
	}

	/**
	 * Insert the specified action into the list of actions. If the renderer is
	 * outputting labels, then get the index of the label and insert it at the
	 * proper location.
	 * 
	 * @param editor
	 * @param action
	 */
	protected void insertEntry(ActionEditor editor, Object action) {
		// Without labels the action is appended at the end. With labels, the renderer entry is
		// inserted at the same index as the model element so the two stay aligned.
		DefaultListModel model = (DefaultListModel) getList().getModel();
		int index = model.getSize();

		if (labels != null) {
			index = indexFor(editor.getEventName());
			((ActionListCellRenderer) getList().getCellRenderer())
					.insertEntry(action, editor.getEventName(), index);
		}

		model.add(index, action);
		getList().setSelectedValue(action, true);

		getEditButton().setEnabled(true);
		getRemoveButton().setEnabled(true);

		// In mode 2 the list holds at most six entries, so Add is disabled at exactly six.
		if (mode == 2)
			getAddButton().setEnabled(model.size() != 6);
	}

	/**
	 * Display the Action Editor to allow the user to edit a particular action
	 */
	protected void onEdit() {
		int selectedIndex = getList().getSelectedIndex();
		if (selectedIndex != -1) {
			Action2 action = (Action2) getList().getSelectedValue();
			ActionEditor editor = new ActionEditor();

			String label = null;
			if (labels != null) {
				label = labels.get(selectedIndex).toString();
			}

			int retVal = editor.showDialog(owner, action, document, label,
					mode, context, getRemoveButton().isEnabled(), labels);
			if (retVal == 0) {
				replaceEntry(editor, editor.getAction(), selectedIndex);
			} else if (retVal == 3) {
				for (ItemChangeListener listener : listeners) {
					listener.itemChanged(action, editor.getEventName());
				}
			}
		}
	}

	/**
	 * Replace the entry that was edited. In the case where the event name has
	 * changed (the label changed), then we need to move the entry.
	 * 
	 * @param editor
	 * @param action
	 * @param index
	 */
	protected void replaceEntry(ActionEditor editor, Object action, int index) {
		DefaultListModel model = (DefaultListModel) getList().getModel();
		// The new action is written in place first. If the event name changed, the entry is then
		// removed and reinserted at the position for its new event, so the returned index can
		// differ from the original.
		model.setElementAt(action, index);

		if (labels != null)
		{
			// The comparison uses the label stored before the edit and the editor's new event
			// name.
			if (!StringUtil.areEqual(labels.get(index), editor.getEventName()))
			{
				/**
				 * When the user has changed this event's name, then we need to
				 * remove the entry to move it.
				 */
				model.remove(index);
				((ActionListCellRenderer) getList().getCellRenderer())
						.remove(index);
	
				index = indexFor(editor.getEventName());
				model.add(index, editor.getAction());
				((ActionListCellRenderer) getList().getCellRenderer())
						.insertEntry(action, editor.getEventName(), index);
			}
			else
			{
				((ActionListCellRenderer) getList().getCellRenderer())
				.setEntry(editor.getAction(), editor.getEventName(), index);
			}
		}
		
		getList().setSelectedIndex(index);
	}

	/**
	 * Used to remove the selected action from the list.
	 */
	protected void onRemove() {
		int selectedIndex = getList().getSelectedIndex();
		if (selectedIndex != -1) {
			DefaultListModel model = (DefaultListModel) getList().getModel();
			model.remove(selectedIndex);

			if (labels != null) {
				((ActionListCellRenderer) getList().getCellRenderer())
						.remove(selectedIndex);
			}

			// After a removal, selection moves to the same index if one exists there, otherwise to
			// the previous row. Edit and Remove are disabled only when the list becomes empty.
			if (model.size() > selectedIndex)
				getList().setSelectedIndex(selectedIndex);
			else if (selectedIndex > 0)
				getList().setSelectedIndex(selectedIndex - 1);
			else if (model.size() == 0) {
				getEditButton().setEnabled(false);
				getRemoveButton().setEnabled(false);
			}

			if (mode == 2)
				getAddButton().setEnabled(model.size() != 6);
		}
	}

	/**
	 * Update the enabled state of the edit, add and remove buttons
	 * 
	 * @param enabled
	 * @param canEditResultViewer
	 */
	public void updateButtons(boolean enabled, boolean canEditResultViewer) {
		// When the panel is disabled, Edit stays usable only if the caller permits it and there
		// are entries.
		getAddButton().setEnabled(enabled && canAddMore());

		if (!enabled) {
			// Edit button enabled only if list has entries. And only if the
			// calling caller allows it
			getEditButton().setEnabled(
					canEditResultViewer && (getModel().getSize() > 0));
			getRemoveButton().setEnabled(false);
		} else {
			getEditButton().setEnabled(getModel().getSize() > 0);
			getRemoveButton().setEnabled(getModel().getSize() > 0);
		}
	}

	private boolean canAddMore() {
		// In mode 2 the list is limited to six entries
		if (mode == 2) {
			return getList().getModel().getSize() != 6;
		}

		return true;
	}

	/**
	 * Set the enabled state of the edit, add and remove button
	 * 
	 * @param enabled
	 */
	@Override
	public void setEnabled(boolean enabled) {
		updateButtons(enabled, false);
	}

	public ListModel getModel() {
		return getList().getModel();
	};

	/**
	 * @return panel's current labels.
	 */
	public Vector<String> getLabels() {
		return labels;
	}

	/**
	 * Using the eventName, look for the proper index to display the entry for
	 * this event. In the case of page events, the index depends on the
	 * eventName string. For document events, the index depends on the event
	 * type: OpenAction, Save, Close or Print.
	 * 
	 * @param eventName
	 * @return
	 */
	private int indexFor(String eventName) {
		// An event that already has entries is placed right after its last existing entry, which
		// keeps entries of one event contiguous.
		if (labels.contains(eventName)) {
			return labels.lastIndexOf(eventName) + 1;
		}

		if (labels.size() == 0) {
			return 0;
		}

		// In mode 0 the order is mouse up, mouse down, enter, exit, blur, and each event goes
		// after the last entry of any event that precedes it. Example: labels [MouseUp,
		// MouseEnter] and eventName exit gives max(1+1, -1+1, 0+1) = 2.
		if (mode == 0) {
			if (StringUtil.areEqual(ActionEventMap.MOUSE_UP, eventName))
				return 0;
			else if (StringUtil.areEqual(ActionEventMap.MOUSE_DOWN, eventName)) {
				return Math
						.max(labels.lastIndexOf(ActionEventMap.MOUSE_UP) + 1, 0);
			} else if (StringUtil.areEqual(ActionEventMap.MOUSE_ENTER, eventName))
				return Math.max(
						labels.lastIndexOf(ActionEventMap.MOUSE_DOWN) + 1,
						Math.max(
								labels.lastIndexOf(ActionEventMap.MOUSE_UP) + 1,
								0));
			else if (StringUtil.areEqual(ActionEventMap.MOUSE_EXIT, eventName))
				return Math.max(
						labels.lastIndexOf(ActionEventMap.MOUSE_ENTER) + 1,
						Math.max(labels.lastIndexOf(ActionEventMap.MOUSE_DOWN) + 1,
								Math.max(labels.lastIndexOf(ActionEventMap.MOUSE_UP) + 1, 0)));
			else if (StringUtil.areEqual(ActionEventMap.ON_BLUR, eventName))
				return Math.max(labels.lastIndexOf(ActionEventMap.MOUSE_EXIT) + 1, Math
						.max(labels.lastIndexOf(ActionEventMap.MOUSE_ENTER) + 1, Math.max(
								labels.lastIndexOf(ActionEventMap.MOUSE_DOWN) + 1, Math.max(
										labels.lastIndexOf(ActionEventMap.MOUSE_UP) + 1, 0))));
			else
				return labels.size();
		} else if (mode == 1) {
			// In mode 1 page open always goes first and every other event is appended.
			return StringUtil.areEqual(ActionEventMap.PAGE_OPEN, eventName) ? 0
					: labels.size();
		} else {
			// Any other mode uses document events in the order OpenAction, will close, will save,
			// did save, will print. The same placement rule applies to the will save and did save
			// terms.
			if (StringUtil.areEqual("OpenAction", eventName)) {
				return 0;
			} else if (StringUtil.areEqual(ActionEventMap.WILL_CLOSE, eventName)) {
				return Math.max(labels.lastIndexOf("OpenAction") + 1, 0);
			} else if (StringUtil.areEqual(ActionEventMap.WILL_SAVE, eventName)) {
				return Math.max(labels.lastIndexOf(ActionEventMap.WILL_CLOSE) + 1,
						Math.max(labels.lastIndexOf("OpenAction") + 1, 0));
			} else if (StringUtil.areEqual(ActionEventMap.DID_SAVE, eventName)) {
				return Math.max(labels.lastIndexOf(ActionEventMap.WILL_SAVE) + 1,
						Math.max(labels.lastIndexOf(ActionEventMap.WILL_CLOSE) + 1,
								Math.max(labels.lastIndexOf("OpenAction") + 1, 0)));
			} else if (StringUtil.areEqual(ActionEventMap.WILL_PRINT, eventName)) {
				return Math.max(labels.lastIndexOf(ActionEventMap.DID_SAVE) + 1,
						Math.max(labels.lastIndexOf(ActionEventMap.WILL_SAVE) + 1, Math.max(
								labels.lastIndexOf(ActionEventMap.WILL_CLOSE) + 1,
								Math.max(labels.lastIndexOf("OpenAction") + 1, 0))));
			} else
				return labels.size();
		}
	}

	/**
	 * Listen to double clicks and if double click, perform edit operation
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// Only a left-button double-click starts editing, and only while Edit is enabled.
		if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) {
			if (e.getClickCount() == 2 && getEditButton().isEnabled()) {
				onEdit();
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Add the specified listener
	 * 
	 * @param listener
	 */
	public void addListener(ItemChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove the specified listener
	 * 
	 * @param listener
	 */
	public void removeListener(ItemChangeListener listener) {
		listeners.remove(listener);
	}

	public void hideButtons() {
		getAddButton().setEnabled(false);
		getAddButton().setVisible(false);
		getEditButton().setEnabled(false);
		getEditButton().setVisible(false);
		getRemoveButton().setEnabled(false);
		getRemoveButton().setVisible(false);
	}

	/*
	 * Listener to changes in the list so that a calling dialog can take action.
	 */
	public static interface ItemChangeListener {
		public void itemChanged(Action2 item, String eventName);
	}
}
