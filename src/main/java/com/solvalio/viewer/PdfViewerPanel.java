package com.solvalio.viewer;

import javax.swing.JPanel;

public class PdfViewerPanel extends JPanel {
}
