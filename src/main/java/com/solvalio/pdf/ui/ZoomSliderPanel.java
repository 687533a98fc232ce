/*
 * Presents a slider from 1 to 10 with end labels beneath it and a label beside it showing the
 * current value, which stateChanged refreshes on each change. The width is pinned to 100 pixels
 * times the UI scale, with the height taken from the laid-out preferred height. Callers read or
 * listen to the value through getSlider or getModel.
 */
package com.solvalio.pdf.ui;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ZoomSliderPanel extends JPanel implements ChangeListener {
	private JLabel currentLabel = null;
	private JSlider slider = null;
	private JLabel minLabel = null, maxLabel = null;
	
	public ZoomSliderPanel() {
		super(new MigLayout("fillx, gap 0, insets 0")); //$NON-NLS-1$
		
		maxLabel = new JLabel("10", JLabel.RIGHT); //$NON-NLS-1$
		maxLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		
		minLabel = new JLabel("1"); //$NON-NLS-1$

		
		// The slider spans two columns with the current value ending the first row, then the 1 and
		// 10 labels sit under its left and right ends.
		this.add(getSlider(), "span 2, growx"); //$NON-NLS-1$
		this.add(getCurrentLabel(), "aligny top, gaptop rel, wrap"); //$NON-NLS-1$
		this.add(minLabel);
		this.add(maxLabel, "growx, align right"); //$NON-NLS-1$
		
		// Minimum, preferred and maximum share one size, so layouts cannot stretch or shrink the
		// panel; at UI scale 2 it is 200 pixels wide.
		setMinimumSize(new Dimension((int) (100 * PlatformUtils.getUiScale()), getPreferredSize().height));
		setPreferredSize(new Dimension((int) (100 * PlatformUtils.getUiScale()), getPreferredSize().height));
		setMaximumSize(new Dimension((int) (100 * PlatformUtils.getUiScale()), getPreferredSize().height));
	}
	
	private JLabel getCurrentLabel() {
		if (currentLabel == null) {
			// Starts at 8 to match the slider; its minimum width is that of the text 10, so the
			// layout does not shift when the value reaches two digits.
			currentLabel = new JLabel("8", JLabel.CENTER);
			currentLabel.setHorizontalTextPosition(SwingConstants.CENTER);
			currentLabel.setMinimumSize(
					new Dimension(currentLabel.getFontMetrics(currentLabel.getFont()).stringWidth("10"), 0));
		}
		
		return currentLabel;
	}
	
	public JSlider getSlider() {
		if (slider == null) {
			slider = new JSlider();
			// The value 8 is set before the 1 to 10 range; it fits the default 0 to 100 range and
			// the new one, so it is kept.
			slider.setValue(8);
			slider.setMinorTickSpacing(1);
			slider.setPaintLabels(true);
			slider.setPaintTicks(true);
			slider.setMinimum(1);
			slider.setMaximum(10);
			slider.addChangeListener(this);
		}
		
		return slider;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		getCurrentLabel().setText(StringUtil.formatNumber(getSlider().getValue()));
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Only the four child components are toggled; super.setEnabled is not called, so the
		// panel's own enabled state is unchanged.
		currentLabel.setEnabled(enabled);
		slider.setEnabled(enabled);
		maxLabel.setEnabled(enabled);
		minLabel.setEnabled(enabled);
	}

	/**
	 * @return the model of the slider, holding its current value and range
	 */
	public javax.swing.BoundedRangeModel getModel() {
		return getSlider().getModel();
	}
}
