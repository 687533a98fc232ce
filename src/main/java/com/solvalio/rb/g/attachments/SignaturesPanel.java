/*
 * Shows the signature fields of the open document as a tree in a side panel. Fields are grouped
 * under certifying, signed and unsigned labels, and each field node lists its validity, time,
 * reason, location and placement. The tree is rebuilt whole by loadSignatures, or changed one
 * field at a time by addSignature and removeSignature; all of them share rootNode and must tell
 * the DefaultTreeModel about structure changes. Pressing a row selects its field in the viewer,
 * and annotation events from the viewer come back through annotationChanged and annotationsRemoved
 * to keep the tree's selection in step.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.SignatureField;
import com.solvalio.pdf.annotations.AnnotationListener;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.annotations.FormField;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.AnnotationSelectionManager;
import com.solvalio.pdf.annotation.widget.AnnotationGroupListener;
import com.solvalio.pdf.annotations.components.SignatureComponent;
import com.solvalio.pdf.annotations.components.SignatureDetailsDialog;
import com.solvalio.pdf.crypto.AbstractSignatureVerifier;
import com.solvalio.pdf.crypto.DocumentTimestampValidator;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.form.ButtonField;
import com.solvalio.pdf.form.field.SignatureWidget;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.LeftPaneToolBar;
import com.solvalio.pdf.ui.StyledNode;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.ui.TreeNodeRenderer;
import com.solvalio.pdf.ui.HoverButton;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.panels.DocumentPanel;
import com.solvalio.rb.panels.ToolbarHost;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.rb.icons.DocumentEditIcon;
import com.solvalio.rb.icons.InfoBadgeIcon;
import com.solvalio.rb.icons.PenIcon2;
import com.solvalio.rb.icons.SignIcon;
import com.solvalio.rb.menus.DetailsPopupMenu;
import com.solvalio.rb.p.toolbar.DetailsActionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Acts as its own mouse, button and annotation listener, so one instance owns both the tree and
 * the viewer-side wiring.
 */
public class SignaturesPanel extends BasePanel implements MouseListener, ActionListener, DocumentPanel, AnnotationListener, AnnotationGroupListener {
	
	private JTree tree;
	private StyledNode rootNode;
	protected PanelHeader header;
	private DetailsActionListener detailsListener;
	private JButton detailsButton;
	/**
	 * Static, so one value is shared by every instance; it is set only through setSignatureOwner.
	 */
	public static ThumbnailHost signatureOwner;
	
	protected static final String DETAILS_COMMAND = "Details";
	
	/**
	 * The labels are localized once, when the class loads. The same strings become the user
	 * objects of the group nodes, and addSignature and removeSignature find an existing group by
	 * comparing against them.
	 */
	private static final String signaturesGroupLabel = Messages.Localizer.getString("Signatures");
	private static final String certifyingGroupLabel = Messages.Localizer.getString("CertifyingSignature");
	private static final String unsignedGroupLabel = Messages.Localizer.getString("UnsignedSignatures");
	
	/**
	 * Each listener here is told after every addSignature call, through refreshAll.
	 */
	List<Refreshable> refreshables = new Vector<Refreshable>();

	public static void setSignatureOwner(ThumbnailHost po) {
		signatureOwner = po;
	}

	public SignaturesPanel(PdfViewerPanel app, LeftPaneToolBar dp, JPanel p) {
		super(app, dp, p);
		
		// Without this registration, annotationChanged and annotationsRemoved would never receive
		// viewer events.
		this.app.getAnnotationList().addListener(this);
		
		setLayout(new BorderLayout());
		// A zero minimum size lets an enclosing split pane shrink the panel completely.
		setMinimumSize(new Dimension(0, 0));
		
		header = new PanelHeader(getToggleButton().getToolTipText());
		add(header, BorderLayout.PAGE_START);

		JScrollPane sp = new JScrollPane();
		sp.setFocusable(false);
		// The root is hidden later by setRootVisible(false), so the group nodes show as the
		// top-level rows.
		rootNode = new StyledNode("Root Node", null);
		
		tree = new JTree(new DefaultTreeModel(rootNode)) {
			@Override
			public void paint(Graphics g) {
				super.paint(g);
				
				// Draws the hint only when there are no groups. The baseline sits one font height
				// down, so the text lies inside the top of the tree at x = 5.
				if (isTreeEmpty()) {
					g.setColor(StringUtil.HINT_COLOR);
					ThemeSettings.applyRenderingHints((Graphics2D)g);
					g.drawString(Messages.Localizer.getString("NoSignatures"), 5, g.getFontMetrics().getHeight());
				}
			}
		};
		tree.setCellRenderer(new TreeNodeRenderer());
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setFocusable(false);
		tree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);

		// The left inset grows only above a UI scale of 1. For example, a scale of 2 gives 5
		// pixels, 1.5 gives (int)2.5 = 2, and 1 or less gives 0.
		tree.setBorder(BorderFactory.createEmptyBorder(0, (int)(5*Math.max(0, PlatformUtils.getUiScale() - 1)), 0, 0));

		sp.setViewportView(tree);
		add(sp, BorderLayout.CENTER);

		tree.addMouseListener(this);
		
		initDetailsButton();
		
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent event) {
				updateDetailsButton();
			}
		});
		
		// Called once here so that the button starts disabled, because nothing is selected yet.
		updateDetailsButton();
	}

	protected void initDetailsButton() {
		header.getCenterToolBar().add(getDetailsButton());
		getDetailsButton().addActionListener(this);
		getDetailsButton().setActionCommand(SignaturesPanel.DETAILS_COMMAND);
	}
	
	/**
	 * The button is also enabled when a detail row is selected, because getSelectedNode climbs up
	 * to the nearest signature node. Selecting a group row disables it.
	 */
	protected void updateDetailsButton() {
		SignatureNode sn = getSelectedNode();
		getDetailsButton().setEnabled(sn != null);
	}
	
	@Override
	public JToggleButton getToggleButton(){
		// docPanel must be a LeftPaneToolBar; any other type makes this cast throw.
		return ((LeftPaneToolBar)docPanel).getSignaturesButton();
	}

	@Override
	protected String getCardName() {
		return "Signatures";
	}

	/**
	 * The children are removed without a model event, so the view keeps showing them until a later
	 * nodeStructureChanged.
	 */
	public void clearTree() {
		rootNode.removeAllChildren ();
	}

	public void addSignature(SignatureWidget sf) {
		// Any existing node for this same widget is dropped first. Re-adding a field therefore
		// replaces its entry, for example when it moves from the unsigned group to a signed one.
		removeSignatureNodes(sf, rootNode);
		
		// A certified field goes to the certifying group even when it has no signature info. Only
		// non-certified fields without info count as unsigned.
		String groupName = null;
		if (sf.isCertified()) {
			groupName = certifyingGroupLabel;
		} else if (sf.getSignatureInfo() == null) {
			groupName = unsignedGroupLabel;
		} else {
			groupName = signaturesGroupLabel;
		}

		StyledNode parentGroup = null;
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			StyledNode nodeChild = (StyledNode)rootNode.getChildAt(i);
			if (StringUtil.isSame(groupName, nodeChild.getUserObject())) {
				parentGroup = nodeChild;
				break;
			}
		}
		
		// Groups are created lazily and appended at the end. Their order here follows first use,
		// unlike the fixed order in loadSignatures.
		if (parentGroup == null) {
			parentGroup = new StyledNode(groupName, null);
			parentGroup.setFlagged(true);
			rootNode.add(parentGroup);
		}

		SignatureNode sn = (SignatureNode)createSignatureNode(sf);
		parentGroup.add (sn);
		tree.expandPath(new TreePath(parentGroup.getPath()));
		tree.expandPath(new TreePath(sn.getPath()));
		
		// Prunes any group that the earlier removal left without children.
		for(int i = 0; i < rootNode.getChildCount(); i++) {
			TreeNode child = rootNode.getChildAt(i);
			if (child.getChildCount() < 1) {
				rootNode.remove(i);
			}
		}
		
		// The expanded paths are collected before the structure event, because that event resets
		// expansion below rootNode. They are expanded again afterwards.
		List<TreePath> collapsedPaths = new Vector<TreePath>();
		collectCollapsiblePaths(rootNode, collapsedPaths);
		restoreExpandedPaths(collapsedPaths);
		
		refreshAll();
	}

	/**
	 * Recursively removes the nodes of the given signature below the given node.
	 */
	private void removeSignatureNodes(SignatureWidget sf, TreeNode sn) {
		// Matches a signature node by widget identity, not by equals. A non-signature node that
		// has children, such as a group, is searched recursively.
		for (int i = 0; i < sn.getChildCount(); i++) {
			TreeNode child = sn.getChildAt(i);
			if (child instanceof SignatureNode) {
				SignatureNode sigNode = (SignatureNode)child;
				
				// Remove the child and continue
				if (sigNode.getSignature() == sf) {
					((StyledNode)sn).remove(i);
				}
			} else if (child.getChildCount() > 0) {
				removeSignatureNodes(sf, child);
			}
		}
	}

	/**
	 * Collects the paths of expanded nodes below which no path was collected,
	 * so they can be expanded again after the model is rebuilt.
	 */
	private boolean collectCollapsiblePaths(DefaultMutableTreeNode parent, List<TreePath> collapsedPaths) {
		// Returns true when it recorded the parent's path. Leaves and collapsed nodes return
		// false. An expanded node is recorded only if none of its children recorded anything,
		// because expanding a deep path also expands its ancestors. Example: the root, a group and
		// a signature node are expanded, and the signature's children are leaves or collapsed.
		// Then only the signature node's path is stored, and the group and the root return false.
		boolean bChildLeaf = false;
		
		if (parent.isLeaf()) {
			return false;
		}
		
		if (tree.isExpanded(new TreePath(parent.getPath()))) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				// The recursive call is placed before the || so that evaluation never
				// short-circuits, and every child is visited even after one returns true.
				bChildLeaf = (collectCollapsiblePaths((DefaultMutableTreeNode)parent.getChildAt(i), collapsedPaths)) || bChildLeaf;
			}
		} else {
			return false;
		}
		
		if (bChildLeaf) {
			return false;
		} else {
			collapsedPaths.add(new TreePath(parent.getPath()));
			return true;
		}
	}

	private void restoreExpandedPaths(List<TreePath> collapsedPaths) {
		// Update the tree structure
		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		// The model must be told about the new structure before the stored paths can be
		// re-expanded against it.
		model.nodeStructureChanged(rootNode);
		
		Iterator<TreePath> pathIterator = collapsedPaths.iterator();
		
		while(pathIterator.hasNext()) {
			tree.expandPath(pathIterator.next());
		}
	}

	/**
	 * The group is chosen from the widget's current state. Its node is found only while that state
	 * still matches the group the node was placed in.
	 */
	public void removeSignature(SignatureWidget sW) {
		String groupName = null;
		if (sW.isCertified()) {
			groupName = certifyingGroupLabel;
		} else if (sW.getSignatureInfo() == null) {
			groupName = unsignedGroupLabel;
		} else {
			groupName = signaturesGroupLabel;
		}
		
		StyledNode parentGroup = null;
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			StyledNode nodeChild = (StyledNode)rootNode.getChildAt(i);
			if (StringUtil.isEqual(groupName, nodeChild.getUserObject())) {
				parentGroup = nodeChild;
				break;
			}
		}
		
		if (parentGroup != null) {
			for (int i = 0; i < parentGroup.getChildCount(); i++) {
				// This cast relies on every child of a group being a signature node, which is how
				// the add methods build groups.
				SignatureNode sigNode = (SignatureNode)parentGroup.getChildAt(i);
				if (sW == sigNode.getSignature()) {
					parentGroup.remove(i);
					
					// Remove the group if there are no children.
					if (parentGroup.getChildCount() < 1) {
						// Once the group is detached, its getParent returns null. The notification
						// after the loop uses that to refresh rootNode instead of the detached
						// group.
						rootNode.remove(parentGroup);
					}
					
					break;
				}
			}
			
			((DefaultTreeModel)tree.getModel()).nodeStructureChanged(parentGroup.getParent() != null ? parentGroup : rootNode);
		}

	}

	/**
	 * Rebuilds the whole tree from the document's form. The groups always appear in the order
	 * certifying, signed, unsigned, and empty groups are left out. Within a group, fields keep the
	 * order of the form's signature list.
	 */
	public void loadSignatures(IPDFDocument pdfDoc) {
		rootNode.removeAllChildren();
		
		StyledNode signatureGroup = new StyledNode(signaturesGroupLabel, null);
		signatureGroup.setFlagged(true);
		
		StyledNode certifiedGroup = new StyledNode(certifyingGroupLabel, null);
		certifiedGroup.setFlagged(true);
		
		StyledNode unsignedGroup = new StyledNode(unsignedGroupLabel, null);
		unsignedGroup.setFlagged(true);
		
		// Load each signature
		if (pdfDoc.getAcroForm() != null) {
			Vector<SignatureWidget> sigFields = pdfDoc.getAcroForm().getSignatureFields();
				if (sigFields != null) {
				for (int i = 0; i < sigFields.size(); i++) {
					SignatureWidget sf = sigFields.get(i);
					if (sf.isCertified()) {
						certifiedGroup.add(createSignatureNode(sf));
					} else if (sf.getSignatureInfo() == null) {
						unsignedGroup.add(createSignatureNode(sf));
					} else {
						signatureGroup.add(createSignatureNode(sf));
					}
				}
			}
		}
		
		// Add the groups that have children.
		if (certifiedGroup.getChildCount() > 0) {
			rootNode.add(certifiedGroup);
		}
		if (signatureGroup.getChildCount() > 0) {
			rootNode.add(signatureGroup);
		}
		if (unsignedGroup.getChildCount() > 0) {
			rootNode.add(unsignedGroup);
		}
		
		// Update the tree structure
		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		model.nodeStructureChanged(rootNode);
		
		// Expand the tree
		tree.expandRow(0);
		expandChildPaths(rootNode, new Object[] {rootNode});
		expandChildPaths(certifiedGroup, new Object[] {rootNode, certifiedGroup});
		expandChildPaths(signatureGroup, new Object[] {rootNode, signatureGroup});
	}
	
	/**
	 * Expand all direct children at the specified node.
	 */
	private void expandChildPaths(MutableTreeNode nodeToExpand, Object[] basePath) {
		if (nodeToExpand.getChildCount() > 0) {
			// One array is reused for every child. Its last slot is overwritten in each iteration,
			// while the prefix stays basePath.
			Object[] childPathToExpand = new Object[basePath.length+1];
			System.arraycopy(basePath, 0, childPathToExpand, 0, basePath.length);
			for (int i = 0; i < nodeToExpand.getChildCount(); i++) {
				childPathToExpand[childPathToExpand.length-1] = nodeToExpand.getChildAt(i);
				tree.expandPath(new TreePath(childPathToExpand));
			}
		}
	}

	/**
	 * Every signature node is flagged. Detail rows and an icon are added only when the widget has
	 * signature info, in the order validity, time, reason, location, field.
	 */
	private MutableTreeNode createSignatureNode(SignatureWidget sf) {
		StyledNode t = new SignatureNode(sf, null);
		t.setFlagged(true);
		
		if(sf.getSignatureInfo() != null){
			// Relies on the signature widget also being a ButtonField; otherwise this cast throws.
			t.add(createValidityNode((ButtonField)sf));
			t.add(new DefaultMutableTreeNode(Messages.Localizer.getString("Time") + ": " + StringUtil.format(sf.getSignDate())));
			t.add(new DefaultMutableTreeNode(Messages.Localizer.getString("Reason") + ": " + StringUtil.format((Object)sf.getReason())));
			t.add(new DefaultMutableTreeNode(Messages.Localizer.getString("Location") + ": " + StringUtil.format((Object)sf.getLocation())));
			
			// Assumes at least one widget exists and that the first widget is a SignatureField.
			SignatureField objField = (SignatureField)sf.getWidgets().get(0);
			
			// The field counts as visible only when both width and height are positive. The page
			// number is shown 1-based, so page index 0 reads "Page 1".
			boolean bVisible = objField.getBounds().getWidth() > 0 && objField.getBounds().getHeight() > 0;
			String sWidget = bVisible ? (Messages.Localizer.getString("Page") + " " + (objField.getPageIndex() + 1)) : Messages.Localizer.getString("Invisible");
			t.add(new DefaultMutableTreeNode(Messages.Localizer.getString("Field") + ": " + 
					StringUtil.format((Object)sf.getFieldName()) + " (" + sWidget + ")"));

			BaseIcon icon = null;
			
			// A verifier gets a pen icon when it is certified and a sign icon otherwise. A
			// timestamp validator gets an info badge. Any other kind of info leaves the icon null.
			if (sf.getSignatureInfo() instanceof AbstractSignatureVerifier) {
				if (sf.isCertified()) {
					icon = new
						PenIcon2(IconSizes.scaleByResolution(16), false);
				} else {
					icon = new SignIcon(IconSizes.scaleByResolution(16), true);
				}
			} else if (sf.getSignatureInfo() instanceof DocumentTimestampValidator) {
				icon = new InfoBadgeIcon(IconSizes.scaleByResolution(16));
			}

			t.setIcon(icon);
		}
		
		return t;
	}

	/**
	 * Create a node with SignatureValidity details
	 */
	private MutableTreeNode createValidityNode(ButtonField sf) {
		// A null validity yields a single node with no children. Otherwise the headline picks
		// valid, not valid or unknown, each with the validity's small icon.
		SignatureValidity validity = sf.getValidity();
		if (validity == null) {
			return new StyledNode(Messages.Localizer.getString("EmptySignature"), null);
		}
		
		StyledNode root;
		
		if (validity.isAllValid()){
			root = new StyledNode(Messages.Localizer.getString("SignatureIsValid") + ": ", validity.getSmallIcon());
		} else if (validity.isNotValid()){
			root = new StyledNode(Messages.Localizer.getString("SignatureIsNotValid") + ": ", validity.getSmallIcon());
		} else {
			root = new StyledNode(Messages.Localizer.getString("SignatureValidityIsUnknown") + ": ", validity.getSmallIcon());
		}
		
		
		// An untested signature gets one explanatory row and stops here, so none of the checks
		// below apply to it.
		if (!validity.isTested()){
			root.add(new DefaultMutableTreeNode(Messages.Localizer.getString("SignatureNotTested")));
			return root;
		}
		
		if (validity.isValidSignatureObject()){
			if (validity.isValidSignatureHash()){
				// When the hash matches but content was appended, two rows are shown: the original
				// content is intact, and content was added after signing.
				if (validity.isContentAppended()){
					root.add(new DefaultMutableTreeNode(Messages.Localizer.getString("OriginalContentNotModified")));
					root.add(new DefaultMutableTreeNode(Messages.Localizer.getString("ContentAddedAfterSignature")));
				} else {
					root.add(new DefaultMutableTreeNode(Messages.Localizer.getString("DocumentNotModified")));
				}
				
			} else {				
				if (validity.getException() != null){
					root.add(new DefaultMutableTreeNode( validity.getExceptionMessage()));
				} else {
					root.add(new DefaultMutableTreeNode(Messages.Localizer.getString("DocumentModified")));
				}
			}
			
			// Validation messages are listed only when the signature object itself is valid, after
			// the hash result rows.
			List<?> validationMessages = validity.getValidationMessages();
			for (int i = 0; i < validationMessages.size(); i++) {
				root.add(new DefaultMutableTreeNode(validationMessages.get(i)));
			}
		} else {
			if (validity.getException() != null) {
				root.add(new DefaultMutableTreeNode(validity.getExceptionMessage()));
			} else {
				root.add(new DefaultMutableTreeNode(Messages.Localizer.getString("SignatureObjectIsInvalid")));
			}
		}
		
		return root;
	}
	
	/**
	 * Also returns true while tree is still null, which is the case until the constructor assigns
	 * it.
	 */
	public boolean isTreeEmpty() {
		if (this.tree != null) {
			if (rootNode.getChildCount() == 0){
				return true;
			} else {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Show the context menu at the provided point
	 */
	private void showPopupMenu(Point curPt) {
		// No menu is shown when the press did not land on or under a signature node.
		if (getSelectedNode() == null) {
			return;
		}
		
		getDocumentView().getPopupMenu().show(tree, curPt.x, curPt.y);
	}

	@Override
	public void mouseClicked(MouseEvent event) {	}

	@Override
	public void mouseEntered(MouseEvent event) { }

	@Override
	public void mouseExited(MouseEvent event) { }

	@Override
	public void mousePressed(MouseEvent event) {
		Point curPt = event.getPoint();
		// Selection follows the press location. A press on empty space gives a null path and
		// clears the selection.
		TreePath tp = tree.getPathForLocation(curPt.x, curPt.y);
		tree.setSelectionPath(tp);

		SignatureNode sn = getSelectedNode();
		if (sn != null && sn.getSignature().getWidgets() != null && sn.getSignature().getWidgets().size() > 0) {
			FieldWidget field = (FieldWidget)sn.getSignature().getWidgets().get(0);
			
			// If the signature field is already a selected annotation
			if(((AnnotationSelectionManager)app.getAnnotationList()).getSelectedAnnotationWrappers().contains(field.getComponent())){
				app.onAnnotationFocused(field);
			} else {
				// Prevent access to widgets that are not visible.
				if (field.getBounds().getWidth() > 0 || field.getBounds().getHeight() > 0){
					app.onAnnotationSelected(field);
					// a page not shown before has no components yet
					if (field.getComponent() != null) field.getComponent().grabFocus();
				}
			}
		}

		// The popup trigger is checked on both press and release, because platforms differ on
		// which of the two events carries it.
		if (event.isPopupTrigger()) {
			showPopupMenu(event.getPoint());
		}
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		if (event.isPopupTrigger()) {
			showPopupMenu(event.getPoint());
		}
	}
	
	/**
	 * Created lazily, so getDocumentView and the popup menu share one listener instance.
	 */
	public DetailsActionListener getDetailsListener() {
		if (detailsListener == null) {
			detailsListener = new DetailsActionListener(app);
		}
		return detailsListener;
	}

	@Override
	public DetailsPopupMenu getDocumentView() {
		return getDetailsListener().getToolHandler();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The command string is the one that initDetailsButton set from this same constant.
		if (event.getActionCommand() == SignaturesPanel.DETAILS_COMMAND) {
			SignatureWidget sig = getSelectedSignature();
			if (sig != null) {
				new SignatureDetailsDialog().showDialog(this, 0, 0, sig);
			}
		}
		
	}
	
	/**
	 * Uses the component of the first widget of the selected signature, or returns null when no
	 * signature node is selected.
	 */
	protected SignatureComponent getSignatureWidgetComponent() {
		SignatureNode sn = getSelectedNode();
		if (sn != null) {
			return (SignatureComponent)((SignatureField)sn.getSignature().getWidgets().get(0)).getComponent();
		}
		return null;
	}
	
	public SignatureWidget getSelectedSignature() {
		SignatureNode sn = getSelectedNode();
		if (sn != null) {
			return sn.getSignature();
		}
		return null;
	}

	/**
	 * Get the selected signature node, or the closest signature node above the selection.
	 */
	protected SignatureNode getSelectedNode() {
		// Walks up from the selected row to the nearest signature node. It returns null when
		// nothing is selected or when a group row is selected.
		TreeNode selectedEntry = null;
		TreePath tp = tree.getSelectionPath();
		if (tp != null) {
			selectedEntry = (TreeNode)tp.getLastPathComponent();
			while (selectedEntry != null && !(selectedEntry instanceof SignatureNode)) {
				selectedEntry = selectedEntry.getParent();
			}
		}
		
		return (SignatureNode)selectedEntry;
	}

	@Override
	public ToolbarHost getContainer() {
		return header;
	}

	@Override
	public void annotationChanged(AnnotationWrapper annot) {
		// Mirrors the viewer's selection into the tree. Selection is skipped when the node is
		// already selected, which avoids a redundant selection event.
		if (annot instanceof SignatureComponent) {
			FieldWidget de = ((SignatureComponent)annot).getField();
			SignatureNode sn = findNodeForField(de);
			if (sn != null && !sn.equals(getSelectedNode())) {
				tree.getSelectionModel().setSelectionPath(new TreePath(sn.getPath()));
			}
		}
	}
	
	private SignatureNode findNodeForField(FieldWidget field) {
		return findNodeForField(field, (TreeNode)tree.getModel().getRoot());
	}
	
	private SignatureNode findNodeForField(FieldWidget field, TreeNode parent) {
		SignatureNode match = null;
		if (parent instanceof SignatureNode) {
			SignatureNode sn = (SignatureNode)parent;
			// A node matches when the first widget of its signature equals the field.
			if (((FormField)sn.getSignature().getWidgets().get(0)).equals(field)) {
				return sn;
			}
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			match = findNodeForField(field, parent.getChildAt(i));
			if (match != null) {
				return match;
			}
		}
		
		return null;
	}

	@Override
	public void annotationsRemoved(Vector<AnnotationWrapper> annotations) {
		// Clears the tree selection when the removed field's node lies on the selected path,
		// either as the selected row itself or as an ancestor of a selected detail row.
		for (int i = 0; i < annotations.size(); i++) {
			AnnotationWrapper annot = annotations.get(i);
			if (annot instanceof SignatureComponent) {
				FieldWidget de = ((SignatureComponent)annot).getField();
				SignatureNode sn = findNodeForField(de);
				
				boolean bDeselect = false;
				TreePath tp = tree.getSelectionPath();
				if (tp != null) {
					for (int j = 0; j < tp.getPathCount(); j++) {
						if (tp.getPathComponent(j).equals(sn)) {
							bDeselect = true;
							break;
						}
					}
					if (bDeselect) {
						tree.getSelectionModel().clearSelection();
					}
				}
			}
		}
	}

	@Override
	public void widgetsAttached(Vector<AbstractWidget> widgets) {}

	@Override
	public void widgetsDetached(Vector<AbstractWidget> widgets) {}
	
	
	
	/***
	 * Add signed signature nodes
	 */
	public void addSignedNodes(){
		// Each signed field goes through addSignature separately. The tree is therefore
		// restructured, and the refreshables notified, once for every signed field.
		Vector<SignatureWidget> signatures;
		
		if (app.getDocument() != null && app.getDocument().getAcroForm() != null){
			
			signatures = app.getDocument().getAcroForm().getSignatureFields();
	
			if (signatures != null){
				SignatureWidget sf;
				
				for (int i = 0; i < signatures.size(); i++) {
					sf = signatures.get(i);
					if (sf.isSigned()){
						addSignature(sf);
					}
				}
			}
		}
	}
	
	/***
	 * Add unsigned signature nodes
	 */
	public void addUnsignedNodes(){
		// Requires an open document with a form, since neither is checked for null here.
		Vector<SignatureWidget> signatures = app.getDocument().getAcroForm().getSignatureFields();
		
		if (signatures != null){
			SignatureWidget sf;
			
			for (int i = 0; i < signatures.size(); i++) {
				sf = signatures.get(i);
				
				if (!sf.isSigned()){
					addSignature(sf);
				}
			}
		}
	}

	@Override
	public void setLocked(boolean bLocked) {
		if (tree != null) {
			// Dragging is disabled while the panel is locked. The font changes below apply only
			// when the renderer is a FontScaledTreeCellRenderer.
			tree.setDragEnabled(!bLocked);
			if (tree.getCellRenderer() instanceof FontScaledTreeCellRenderer) {
				((FontScaledTreeCellRenderer) tree.getCellRenderer()).setScaledFont(bLocked);
				// A row height of 0 makes each row take its height from the renderer. updateUI
				// then recomputes the row sizes for the new font.
				tree.setRowHeight(0);
				tree.updateUI();
				if (PlatformUtils.isMac()) {
					tree.setFont(((FontScaledTreeCellRenderer) tree.getCellRenderer()).getScaledFont(bLocked));
				}
			}
		}
	}
	
	/**
	 * Created lazily on first use, so initDetailsButton and updateDetailsButton work with the same
	 * button.
	 */
	public JButton getDetailsButton() {
		if (detailsButton == null) {
			detailsButton = new HoverButton(PanelHeader.SMALL_BUTTON_SIZE);
			detailsButton.setToolTipText("Details");
			detailsButton.setIcon(new DocumentEditIcon(IconSizes.scaleByResolution(16)));
		}
		return detailsButton;
	}

	public void addRefreshable(Refreshable refreshable) {
		refreshables.add(refreshable);
	}
	
	/**
	 * Called only at the end of addSignature, after the tree has been restructured and
	 * re-expanded.
	 */
	private void refreshAll() {
		for (Refreshable refreshable : refreshables) {
			refreshable.refresh();
		}
	}

}
