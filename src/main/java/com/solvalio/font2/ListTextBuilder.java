package com.solvalio.font2;

import com.solvalio.office.OfficeException;
import org.apache.poi.hwpf.usermodel.ListEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * List text builder class
 *
 */
public class ListTextBuilder {
	
	/**
	 * Level counters for each list level.
	 *
	 */
	private class LevelCounters {
		/**
		 * Computed counters per each level.
		 */
		private int[] counters;
		
		/**
		 * Restart levels.
		 */
		private int[] restartLevels;
		
		/**
		 * Start values.
		 */
		private int[] startValues;
		
		/**
		 * The last level that was visited here
		 */
		private int lastLevel = 0;
		
		/**
		 * Constructor of the level counters class.
		 * @param ilfo index to build levels.
		 * @throws OfficeException if anything goes wrong
		 */
		public LevelCounters(int ilfo) throws OfficeException{
			SheetSource fc = numbering.getFont(ilfo);
			
			FontInfo[] lvls = fc.getSheets();
			counters = new int[lvls.length];
			restartLevels = new int[counters.length];
			startValues = new int[counters.length];
			for (int i = 0 ; i < counters.length ; i++){
				FontInfo lvlInfo = lvls[i];
				startValues[i] = lvlInfo.getSize();
				// One below the start, so the first advance yields the start value itself.
				counters[i] = startValues[i] - 1;
				if (lvlInfo.isItalic()){
					//this field holds the restart level
					restartLevels[i] = lvlInfo.getWeight();
				} else {
					restartLevels[i] = i;
				}
			}
		}
		
		/**
		 * Advances the list levels upon the visit of the given level.
		 * @param ilfo ilfo to compute levels.
		 * @param level the current visited level.
		 * @throws OfficeException if anything goes wrong
		 */
		public void advanceCounters(int ilfo, int level) throws OfficeException{
			// The level index must be below the number of counters, or the array access fails.
			PageSource pageSource = numbering.getMetrics(ilfo);
			FontFileSource pageFontMetrics = pageSource.getPage(level);
			boolean foundFontInfo = false;
			if (pageFontMetrics != null){
				FontInfo fontInfo = pageFontMetrics.getFontFile();
				if (fontInfo != null){
					foundFontInfo = true;
					startValues[level] = fontInfo.getSize();
					if (fontInfo.isItalic()){
						//this field holds the restart level
						restartLevels[level] = fontInfo.getWeight();
					} else {
						restartLevels[level] = level;
					}
				} else if (pageFontMetrics.isEmbeddable()){
					foundFontInfo = true;
					startValues[level] = pageFontMetrics.getStyle();
					//the restart value is taken from the base list level,
					//as this level only overrides the start value
					SheetSource fc = numbering.getFont(pageSource.getPageCount());
					fontInfo = fc.getSheet(level);
					if (fontInfo.isItalic()){
						//this field holds the restart level
						restartLevels[level] = fontInfo.getWeight();
					} else {
						restartLevels[level] = level;
					}
				}
			}
			// With no usable override, both values come from the base collection for this level.
			if (!foundFontInfo){
				SheetSource fc = numbering.getFont(pageSource.getPageCount());
				FontInfo fontInfo = fc.getSheet(level);
				startValues[level] = fontInfo.getSize();
				if (fontInfo.isItalic()){
					//this field holds the restart level
					restartLevels[level] = fontInfo.getWeight();
				} else {
					restartLevels[level] = level;
				}
			}
			
			//first check a restart: if we have previously visited a higher level
			//we have to go back there and execute the level restart
			if (level < lastLevel){
				for (int i = counters.length - 1 ; i > level ; i--){
					if (level < restartLevels[i]){
						counters[i] = startValues[i] - 1;
					}
				}
			}
			
			// The current level always advances. When going deeper, every level between lastLevel
			// and it advances too. From lastLevel 0 to level 2, counters 2 and 1 both increase;
			// counter 0 does not.
			for (int i = level ; (i > lastLevel) || (i == level) ; i--){
				counters[i]++;
			}
			lastLevel = level;
		}
		
		
		/**
		 * returns the computed counters
		 * @return returns the computed counters
		 */
		public int[] getCounters(){
			return counters;
		}

		
		/**
		 * Special method to reset the counters value.
		 */
		public void resetCurrent(){
			// Runs after advanceCounters has already incremented, so it sets the start value, not
			// start minus one.
			counters[lastLevel] = startValues[lastLevel];
		}
		
	}
	
	/**
	 * Item formatter: this class actually formats each item.
	 *
	 */
	private class ItemFormatter{
		
		/**
		 * The current ilfo index to know which page source to use.
		 */
		private int ilfo;
		
		/**
		 * The level counters to pass to {@link #formatListText} method.
		 */
		private LevelCounters levels;
		
		private boolean[] seen;

		
		/**
		 * Constructor of the item formatter
		 * @param ilfo ilfo index to compute list metadata.
		 * @param levels levels to process.
		 */
		public ItemFormatter(int ilfo, LevelCounters levels){
			this.ilfo = ilfo;
			this.levels = levels;
			seen = new boolean[this.levels.getCounters().length];
		}
		
		/**
		 * Format the current list text with the given parameters
		 * @param level the level to format.
		 * @return the label for this list element
		 * @throws OfficeException if anything goes wrong
		 */
		public String formatItem(int level) throws OfficeException{
			levels.advanceCounters(ilfo, level);
			// A level is reset at most once per ilfo: only the first time it is formatted, and
			// only when its override is embeddable.
			if (!seen[level]){
				//we only do the reset things if the current attribute
				//has not been met before
				PageSource pageSource = numbering.getMetrics(ilfo);
				FontFileSource pageFontMetrics = null;
				if (pageSource != null){
					pageFontMetrics = pageSource.getPage(level);
				}
				if (pageFontMetrics != null){
					if (pageFontMetrics.isEmbeddable()){
						levels.resetCurrent();
					}
				}
			}
			seen[level] = true;
			return formatListText(ilfo, level, levels.getCounters());
		}
	}
	
	
	/**
	 *  Level counters for each list.
	 */
	private Map<Integer, LevelCounters> levelCounters = new HashMap<Integer, LevelCounters>();
	
	/**
	 * The item formatter for each ilfo.
	 */
	private Map<Integer, ItemFormatter> itemFormatters = new HashMap<Integer, ItemFormatter>();
	
	
	/**
	 * The current Font metrics.
	 */
	private FontCollection numbering;
	
	/**
	 * Constructor of the ListTextBuilder class
	 * @param numbering the font metrics for the current numbering formats.
	 */
	public ListTextBuilder(FontCollection numbering) {
		this.numbering = numbering;
	}
	
	/**
	 * Get the proper FontInfo to use during the formatListText process.
	 * @param ilfo the instance of the current list.
	 * @param level the level to get the FontInfo.
	 * @return the actual FontInfo representing the current FontInfo for the listId and level specified
	 * @throws OfficeException if anything goes wrong
	 */
	private FontInfo resolveLevelProperties(int ilfo, int level) throws OfficeException{
		PageSource entry = numbering.getMetrics(ilfo);
		if (entry == null){
			return null;
		}
		
		FontFileSource listLevelPage = entry.getPage(level);
		// The override's font info wins; otherwise the base collection's sheet for this level is
		// used. Returns null only when the ilfo has no metrics.
		if (listLevelPage != null){
			FontInfo fontInfo = listLevelPage.getFontFile();
			if (fontInfo != null){
				return fontInfo;
			}
		}
		SheetSource fc = numbering.getFont(entry.getPageCount());
		return fc.getSheet(level);
	}

	/**
	 * Actual list text generation formatting step for the given listId and level.
	 * @param ilfo the instance of the current list.
	 * @param level the level to format.
	 * @param counters the current list counters at the given ilfo and level.
	 * @return the actual list text generation formatting step for the given listId and level and counters.
	 * @throws OfficeException if anything goes wrong
	 */
	private String formatListText(int ilfo, int level, int[] counters) throws OfficeException{
		
		FontInfo list = resolveLevelProperties(ilfo, level);
		if (list == null){
			return "";
		}
		
		StringBuffer listLvlStr = new StringBuffer();
		char[] lvlText = list.getName().toCharArray();
		
		// A single character text with flags 0x17 is emitted as the stored character
		if ((lvlText.length - 1 == 0 && list.getFlags() == 0x17)) {
			listLvlStr.append((char) list.getAscent());
		} else {
			for (int i = 0 ; i < lvlText.length ; i++){
				char currentChar = lvlText[i];
				if (currentChar < 0x09){ //this character references the counter of a level
					int fontFlags = 0;
					FontInfo fontInfo = resolveLevelProperties(ilfo, currentChar);
					if (fontInfo != null){
						fontFlags = fontInfo.getFlags();
					}
					listLvlStr.append(NumberDateFormatter.formatNumber(fontFlags, counters[currentChar]));
				} else {
                    listLvlStr.append(lvlText[i]);
				}
			}
			
		}
		
		return listLvlStr.toString();
	}
	
	/**
	 * Format the specified label for the provided list searching for the current ilfo instance.
	 * @param level the level to format.
	 * @param ilfo the ilfo to process.
	 * @return label for the corresponding listId and the corresponding level.
	 * @throws OfficeException if anything goes wrong
	 */
	private String formatLabel(int level, int ilfo) throws OfficeException{
		PageSource pageInfo = numbering.getMetrics(ilfo);
		SheetSource fonts = numbering.getFont(pageInfo.getPageCount());
		// Counters are shared by every ilfo whose collection reports the same sheet count, so
		// those lists continue one numbering; formatters are kept per ilfo.
		LevelCounters counters = levelCounters.get(fonts.getSheetCount());
		if (counters == null){
			counters = new LevelCounters(fonts.getSheetCount());
			levelCounters.put(fonts.getSheetCount(), counters);
		}
		ItemFormatter currentListFormatter = itemFormatters.get(ilfo);
		if (currentListFormatter == null){
			currentListFormatter = new ItemFormatter(ilfo, counters);
			itemFormatters.put(ilfo, currentListFormatter);
		}
		return currentListFormatter.formatItem(level);
	}
	
	/**
	 * Gets the label for the specified list entry.
	 * @param listEntry the list entry
	 * @return the corresponding label for this list entry.
	 * @throws OfficeException if anything goes wrong
	 */
	public String getLabel(ListEntry listEntry) throws OfficeException{
		return formatLabel(listEntry.getIlvl(), listEntry.getIlfo());
	}
	
}
