package com.solvalio.editing;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 *
 * A JMenuItem that has been given a component name identical to the text used for the menu.
 *
 */
public class NamedMenuItem extends JMenuItem {

    /**
     * The icon is also used as the disabled icon, so a disabled item shows the same image.
     */
    public NamedMenuItem(String text, Icon icon) {
        super(text, icon);
        setName(text);
        setDisabledIcon(icon);
    }

    public NamedMenuItem(String text) {
        super(text);
        setName(text);
    }

    /**
     * No name is set here, unlike the other constructors.
     */
    public NamedMenuItem() {
        super();
    }
}
