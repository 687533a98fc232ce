/*
 * Builds a side-panel header: an optional title bar on top, with center and east button toolbars
 * below it. The close button goes at the right of the title bar when there is a title, otherwise
 * on the east toolbar. The toolbars and the close button are created lazily and reused, and
 * getChildren collects the buttons from the center and east toolbars for the toolbar host.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.HoverButton;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.rb.panels.ToolbarHost;
import com.solvalio.rb.icons.CrossIcon2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;

public class PanelHeader extends JPanel implements ToolbarHost {

	private JToolBar centerToolBar;
	private JToolBar eastToolBar;

	private HoverButton closeButton;
	private JToolBar northToolBar;
	private JLabel titleLabel;

	public final static int PADDING = (int) (4 * PlatformUtils.getUiScale());

	public final static Dimension SMALL_BUTTON_SIZE = new Dimension(IconSizes.scale(16) + PADDING, IconSizes.scale(16) + PADDING);
	public final static Dimension LARGE_BUTTON_SIZE = new Dimension(IconSizes.scale(24) + PADDING, IconSizes.scale(24) + PADDING);

	public PanelHeader() {
		this(null);
	}

	public PanelHeader(String title) {
		setLayout(new BorderLayout());
		// With a title, this returns the bar created just above, so its argument is ignored; the
		// glue pushes the close button to the right edge.
		if (PlatformUtils.getJavaMajorVersion() == 4 && UIManager.getLookAndFeel().getName().equals("Metal")) //$NON-NLS-1$
			setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.gray));
		else
			setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, ThemeSettings.getColor("Component.borderColor", Color.lightGray))); //$NON-NLS-1$

		if (!StringUtil.isEmpty((Object) title)) {
			add(createTitleBar(title), BorderLayout.NORTH);
		}

		add(getCenterToolBar(), BorderLayout.CENTER);
		add(getEastToolBar(), BorderLayout.EAST);

		if (StringUtil.isEmpty((Object) title)) {
			getEastToolBar().add(getCloseButton());
		} else {
			createTitleBar(null).add(Box.createHorizontalGlue());
			createTitleBar(null).add(getCloseButton());
		}
	}

	public JToolBar getNorthToolBar() {
		return createTitleBar(null);
	}

	private JToolBar createTitleBar(String title) {
		// Only the first call creates the bar and label, so only the first title passed is used;
		// later text changes go through setTitle.
		if (northToolBar == null) {
			northToolBar = new JToolBar();
			northToolBar.setFloatable(false);
			titleLabel = new JLabel(" " + title); //$NON-NLS-1$ 
			northToolBar.add(titleLabel);
		}
		return northToolBar;
	}

	public void setTitle(String title) {
		if (titleLabel != null) {
			titleLabel.setText(" " + title); //$NON-NLS-1$ 
		}
	}

	public JToolBar getCenterToolBar() {
		if (centerToolBar == null) {
			centerToolBar = new JToolBar();
			centerToolBar.setFloatable(false);
			centerToolBar.setLayout(new BoxLayout(centerToolBar, BoxLayout.X_AXIS));
		}
		return centerToolBar;
	}

	public JToolBar getEastToolBar() {
		if (eastToolBar == null) {
			eastToolBar = new JToolBar();
			eastToolBar.setFloatable(false);
			eastToolBar.setLayout(new BoxLayout(eastToolBar, BoxLayout.X_AXIS));
		}
		return eastToolBar;
	}

	@Override
	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new HoverButton(SMALL_BUTTON_SIZE);
			closeButton.setToolTipText(Messages.messages.get("Close")); //$NON-NLS-1$
			closeButton.setIcon(new CrossIcon2(IconSizes.scale(16), ThemeSettings.getColor("Label.foreground", Color.black))); //$NON-NLS-1$
		}
		return closeButton;
	}

	@Override
	public List<Component> getChildren() {
		// The buttons come in order, the center toolbar's first and then the east toolbar's; other
		// components and the title bar are left out.
		List<Component> buttons = new ArrayList<Component>();
		JToolBar tb1 = getCenterToolBar();
		for (int i = 0; i < tb1.getComponentCount(); i++) {
			Component c = tb1.getComponent(i);
			if (c instanceof AbstractButton) {
				buttons.add(c);
			}
		}

		JToolBar tb2 = getEastToolBar();
		for (int i = 0; i < tb2.getComponentCount(); i++) {
			Component c = tb2.getComponent(i);
			if (c instanceof AbstractButton) {
				buttons.add(c);
			}
		}

		return buttons;
	}
}
