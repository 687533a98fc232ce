package com.solvalio.pdf.annotation.ui;

/**
 * Marks a text component that hosts edit actions (cut, copy, paste from its popup menu).
 */
public interface ActionHost {
}
