package com.solvalio.db.compliance;

import com.solvalio.util.LicenseValidator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Implementation of profile specific options.</p>
 */
public class ProfileOptions extends ComplianceOptions2 {
	/** Value zero. */
	public static final int VALUE_ZERO = 0;
	/** Value one. */
	public static final int VALUE_ONE = 1;
	/** Value two. */
	public static final int VALUE_TWO = 2;
	/** Value three. */
	public static final int VALUE_THREE = 3;
	/** Value four. */
	public static final int VALUE_FOUR = 4;

	/**
	 * Defaults are annotation 0, transparency 2, embedded files 0 and signature fields 4. Each
	 * default is also the value a setter falls back to when it rejects an input.
	 */
	private int annotationOption = VALUE_ZERO;
	private int transparency = VALUE_TWO;
	private int embeddedFiles = VALUE_ZERO;
	private int signatureFields = VALUE_FOUR;
	private Map<String, OptionEntry> entries = new HashMap<String, OptionEntry>();

	/**
	 * Get the currently set unsupported annotation option.
	 * 
	 * @return The currently set flag.
	 */
	public int getAnnotationOption() {
		return annotationOption;
	}

	/**
	 * Set the unsupported annotation option.
	 * @param v The checkpoint handling option.
	 */
	public void setAnnotationOption(int v) {
		// Only 0, 1 or 3 are accepted, so 2 is rejected. A rejected value is logged and resets the
		// option to 0 rather than keeping the previous value.
		if(v == VALUE_ZERO || v == VALUE_ONE || v == VALUE_THREE){
			annotationOption = v;
		} else {
			LicenseValidator.debugPrint("Illegal value for Unsupported Annotation option");
			annotationOption = VALUE_ZERO;
		}
	}

	/**
	 * Get the currently set transparency option.
	 * 
	 * @return The currently set flag.
	 */
	public int getTransparency() {
		return transparency;
	}

	/**
	 * Set the transparency option.
	 * @param v The checkpoint handling option.
	 */
	public void setTransparency(int v){
		// Only 1 or 2 are accepted. Any other value is logged and resets the option to 2.
		if(v == VALUE_TWO || v == VALUE_ONE) {
			transparency = v;
		}else {
			LicenseValidator.debugPrint("Illegal value for Transparency option");
			transparency = VALUE_TWO;
		}
	}

	/**
	 * Get the currently set embedded files option.
	 * 
	 * @return The currently set flag.
	 */
	public int getEmbeddedFiles() {
		return embeddedFiles;
	}

	/**
	 * Set the embedded files option.
	 * @param v The checkpoint handling option.
	 */
	public void setEmbeddedFiles(int v) {
		// Only 0 or 1 are accepted. Any other value is logged and resets the option to 0.
		if(v == VALUE_ZERO || v == VALUE_ONE){
			embeddedFiles = v;
		}else {
			LicenseValidator.debugPrint("Illegal value for Embedded Files option");
			embeddedFiles = VALUE_ZERO;
		}
		
	}

	/**
	 * Get the currently set signature fields option.
	 * 
	 * @return The currently set flag.
	 */
	public int getSignatureFields() {
		return signatureFields;
	}

	/**
	 * Set the signature fields option.
	 * @param v The checkpoint handling option.
	 */
	public void setSignatureFields(int v) {
		// Only 3 or 4 are accepted. Any other value is logged and resets the option to 4.
		if(v == VALUE_THREE || v == VALUE_FOUR){
			signatureFields = v;
		}else {
			LicenseValidator.debugPrint("Illegal value for Signature Fields option");
			signatureFields = VALUE_FOUR;
		}
	}
	/**
	 * Set the custom entries map.
	 * 
	 * @param entries the entries
	 */
	public void setEntries(Map<String, OptionEntry> entries) {
		// The entries are copied into the owned map, so later changes to the caller's map are not
		// seen. A null argument throws from putAll after the old entries have already been
		// cleared.
		this.entries.clear();
		this.entries.putAll(entries);
	}
	
	/**
	 * Returns the custom entries map. To add an entry, use {@link #addEntry(String, String, boolean)}
	 * 
	 * @return The unmodifiable entries map.
	 */
	public Map<String, OptionEntry> getEntries() {
		// The view is read-only but live, so entries added later through addEntry show up in it.
		return Collections.unmodifiableMap(entries);
	}
	
	/**
	 * Add new profile option entry to the custom entries map.
	 */
	public void addEntry(String name, String value, boolean enabled) {
		// An entry with an existing name replaces the old one. Each entry captures its arguments
		// and cannot be changed afterwards.
		entries.put(name, new OptionEntry() {
			@Override
			public String getName() {
				return name;
			}
			@Override
			public String getValue() {
				return value;
			}
			@Override
			public boolean isEnabled() {
				return enabled;
			}
		});
	}

	/** Profile option entry. */
	public interface OptionEntry {
		public String getName();
		
		public String getValue();
		
		public boolean isEnabled();
	}
}
