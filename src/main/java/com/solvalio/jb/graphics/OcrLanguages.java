/*
 * Lists installed OCR language codes and turns them into display names for a Swing combo box.
 * listLanguageCodes scans the configured language data directory for .traineddata files.
 * getDisplayName maps codes through a static cache loaded once from languages.xml in that
 * directory. populateComboBox combines both into labelled, sorted options, and addLanguageCode
 * builds the plus-joined selections that getDisplayName also accepts.
 */
package com.solvalio.jb.graphics;

import com.solvalio.ocr.OcrSettings;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.xml.Attributes2;

import java.awt.Font;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class OcrLanguages {
	/**
	 * Code-to-description map shared by all callers; it stays null until the first getDisplayName
	 * call creates it.
	 */
	private static Hashtable<String, String> translationCache;

	public static final String LANGUAGES_FILE_NAME = "languages.xml";
	
	public static final String NAME_KEY = "name";
	public static final String DESCRIPTION_KEY = "desc";
	public static final String FILE_KEY = "file";
	public static final String URL_PRIMARY_KEY = "urlprimary";
	public static final String URL_BACKUP_KEY = "urlbackup";
	public static final String TRANSLATION_KEY = "translation";
	
	public static Set<String> listLanguageCodes() {
		TreeSet<String> langCodes = new TreeSet<String>();

		String langLocation = OcrSettings.getLanguageDataPath();
		if(StringUtil.isEmpty((Object) langLocation)) {
			return langCodes;
		}
		
		File langDataDir = new File(langLocation);
		if(!langDataDir.exists() || !langDataDir.isDirectory()) {
			return langCodes;
		}
		
		File[] files = langDataDir.listFiles();
		
		String fileName;
		int indexOfDot;
		for(int fileID = 0; fileID < files.length; fileID++) {
			if(files[fileID].isDirectory()) {
				continue;
			}
			
			fileName = files[fileID].getName();
			indexOfDot = fileName.lastIndexOf('.');
		
			// Only names with exactly one dot and a .traineddata extension, in any case, pass:
			// eng.traineddata yields eng, while eng.old.traineddata is skipped because its first
			// and last dots differ.
			if(indexOfDot == -1 || indexOfDot != fileName.indexOf('.') 
					|| !fileName.substring(indexOfDot).equalsIgnoreCase(".traineddata")) {
				continue;
			}
			//Strip off the file extension
			fileName = fileName.substring(0, indexOfDot);
			
			langCodes.add(fileName);
		}
		
		//Remove the orientation script detector
		langCodes.remove("osd");
		
		return langCodes;
	}
	
	public static String getDisplayName(String lang) {
		if(translationCache == null) {
			try {
				// The cache is created before the early returns below, so if the path or
				// languages.xml is missing on the first call, it stays empty and later calls never
				// try to load it again.
				translationCache = new Hashtable<String, String>();
				Font dFont = new JLabel().getFont();
				
				if(StringUtil.isEmpty((Object) OcrSettings.getLanguageDataPath())) {
					return null;
				}
				File langInfoFile = new File(OcrSettings.getLanguageDataPath(), LANGUAGES_FILE_NAME);
				if(!langInfoFile.exists()) {
					return null;
				}
				Attributes2 root = new Attributes2();
				root.readFile(langInfoFile);
				int numLangs = root.getChildCount();
				
				for(int i=0; i<numLangs; i++) {
					Attributes2 langNode = root.getChild(i);
					
					String name = langNode.getAttribute(NAME_KEY);
					String descr = langNode.getAttribute(DESCRIPTION_KEY);
					String translation = langNode.getAttribute(TRANSLATION_KEY);
	
					
					// A translation is appended after " - " only when the default label font can
					// render every character of it.
					if (!StringUtil.isEmpty((Object) translation) && dFont.canDisplayUpTo(translation) == -1) {
						descr = descr + " - " + translation;
					}
					
					translationCache.put(name, descr);
				}
			} catch(Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		// A combined code such as eng+deu is split on '+', and each code with a cached description
		// is replaced by that description, with the parts joined by " + ".
		StringTokenizer langTokens = new StringTokenizer(lang, "+");
		String langs = "";
		while(langTokens.hasMoreTokens()) {
			String nextCode = langTokens.nextToken();
			String nextLang = translationCache.get(nextCode);
			
			if(!StringUtil.isEmpty((Object) nextLang)) {
				langs += nextLang;
				if(langTokens.hasMoreTokens()) {
					langs += " + ";
				}
			}
		}
		
		if(!StringUtil.isEmpty((Object) langs)) {
			return langs;
		}
		
		return null;
	}
	/**
	 * Entries offered before the cache exists are dropped, since only getDisplayName creates the
	 * cache.
	 */
	public static void cacheTranslation(String code, String translation){
		if (translationCache != null)
			translationCache.put(code, translation);
	}

	@SuppressWarnings("unchecked")
	public static void populateComboBox(JComboBox combo) {
		DefaultComboBoxModel comboModel = (DefaultComboBoxModel) combo.getModel();
		
		LanguageOption defaultOption = null;
		Set<String> languages = OcrLanguages.listLanguageCodes();
		Vector<LanguageOption> languageOptions = new Vector<LanguageOption>();
		for(String languageCode : languages) {
			String translation = OcrLanguages.getDisplayName(languageCode);
			
			if(!StringUtil.isEmpty((Object) translation)) {
				languageOptions.add(new LanguageOption(translation, languageCode));
			} else {
				languageOptions.add(new LanguageOption(languageCode, languageCode));
			}
			
			// The default is the first option, in code order, that getIndexOf does not find in the
			// combo's current model. If every option is found, it stays null and nothing ends up
			// selected.
			if(defaultOption == null) {
				if(comboModel.getIndexOf(languageOptions.get(languageOptions.size() - 1)) == -1) {
					defaultOption = languageOptions.get(languageOptions.size() - 1);
				}
			}
		}
		
		Collections.sort(languageOptions, new Comparator() {
			@Override
			public int compare(Object arg0, Object arg1) {
				if(!(arg0 instanceof LanguageOption) || !(arg1 instanceof LanguageOption)) {
					return 0;
				}
				return ((LanguageOption) arg0).getLabel().compareTo(((LanguageOption) arg1).getLabel());
			}
		});
		
		combo.setModel(new DefaultComboBoxModel(languageOptions));
		
		combo.setSelectedItem(defaultOption);
	}
	
	/**
	 * Appends "+code" only when StringUtil.contains does not report the code in the selection, so
	 * adding deu to eng gives eng+deu, and adding it again changes nothing.
	 */
	public static String addLanguageCode(String languageSelection, String languageCode) {
		if(StringUtil.isEmpty((Object) languageCode)) {
			return languageSelection;
		}
		
		if(!StringUtil.contains(languageSelection, languageCode)) {
			languageSelection += "+" + languageCode;
		}
		return languageSelection;
	}
}
