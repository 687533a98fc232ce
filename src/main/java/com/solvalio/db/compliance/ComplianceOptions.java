package com.solvalio.db.compliance;

import com.solvalio.util.LicenseValidator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Options used when converting a PDF document.
 */
public class ComplianceOptions extends ComplianceOptions2 {

    /**
     * Numeric option values.
     */
    public static final int MODE_DISABLED = 0;
    /**
     * MODE_ENABLED is the default output mode.
     */
    public static final int MODE_ENABLED = 1;
    public static final int MODE_AUTO = 2;

    /**
     * No setter shown here checks output mode, so any int is stored as given.
     */
    public static final int MODE_STRICT = 3;
    public static final int MODE_FULL = 4;

    public static final int DEFAULT_MODE = MODE_ENABLED;
    public static final int DEFAULT_FULL = MODE_FULL;

    private int outputMode = DEFAULT_MODE;

    /** Invalid Annotation option */
    private int invalidAnnotationOption = 0;

    /** Transparency option */
    private int transparencyOption = MODE_AUTO;

    /**
     * Keyed by file spec name, so adding a spec whose name is already present replaces the earlier
     * one.
     */
    private Map<String, FileSpec> fileSpecs = new HashMap<String, FileSpec>();

    /** Embedded Files option */
    private int embeddedFilesOption = 0;

    public void setOutputMode(int outputMode) {
        this.outputMode = outputMode;
    }

    public int getOutputMode() {
        return outputMode;
    }

    /**
     * Gets the option for converting transparency in a document
     * */
    public int getTransparencyOption() {
        return transparencyOption;
    }

    /**
     * Sets the option for converting transparency in a document.
     * 
     * @param newTransparencyOption
     *            valid values are MODE_ENABLED and MODE_AUTO; any other
     *            value is replaced by MODE_AUTO.
     */
    public void setTransparencyOption(int newTransparencyOption) {
        // Rejected values are logged through the debug print and stored as MODE_AUTO rather than
        // thrown.
        if (newTransparencyOption != MODE_AUTO && newTransparencyOption != MODE_ENABLED) {
            LicenseValidator.debugPrint("Illegal value for Transparency option");
            newTransparencyOption = MODE_AUTO;
        }
        transparencyOption = newTransparencyOption;
    }

    /**
     * Returns the Invalid Annotation option.
     * 
     * @return Returns the invalid annotation option. By default it is 0.
     */
    public int getInvalidAnnotationOption() {
        return invalidAnnotationOption;
    }

    /**
     * Sets the Invalid Annotation option.
     * 
     * @param invalidAnnotationOption
     *            Valid values: 0, 1 and 3; any other value is replaced by 0.
     */
    public void setInvalidAnnotationOption(int invalidAnnotationOption) {
        // The value 2 is rejected here too and stored as 0.
        if (invalidAnnotationOption != 0 && invalidAnnotationOption != 1 && invalidAnnotationOption != 3) {
            LicenseValidator.debugPrint("Illegal value for Invalid Annotation option");
            invalidAnnotationOption = 0;
        }
        this.invalidAnnotationOption = invalidAnnotationOption;
    }

    /**
     * Replaces the file specs.
     * 
     * @param list
     *            map of File Specs
     */
    public void setFileSpecs(Map<String, FileSpec> list) {
        // Clears first, so afterwards the map holds only the given entries; a null map throws in
        // putAll after the clear, leaving the map empty.
        fileSpecs.clear();
        fileSpecs.putAll(list);
    }

    public Map<String, FileSpec> getFileSpecs() {
        // Returns a read-only view, so callers still see later changes.
        return Collections.unmodifiableMap(fileSpecs);
    }

    /**
     * Adds a file spec, stored under its name.
     * 
     * @param name
     *            the name of the file spec
     * @param description
     *            the description of the file spec
     */
    public void addFileSpec(final String name, final String description, final boolean hidden) {
        // The anonymous spec keeps the values passed in and always returns them.
        this.fileSpecs.put(name, new FileSpec() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getDescription() {
                return description;
            }

            @Override
            public boolean isHidden() {
                return hidden;
            }
        });
    }

    public int getEmbeddedFilesOption() {
        return embeddedFilesOption;
    }

    public void setEmbeddedFilesOption(int embeddedFilesOption) {
        // Only 0 and 1 are kept; anything else is logged and stored as 0.
        if (embeddedFilesOption != 0 && embeddedFilesOption != 1) {
            LicenseValidator.debugPrint("Illegal value for Embedded Files option");
            embeddedFilesOption = 0;
        }
        this.embeddedFilesOption = embeddedFilesOption;
    }

    public interface FileSpec {
        public String getName();

        public String getDescription();

        public boolean isHidden();
    }

}
