package com.solvalio.optimizer;

/**
 * Options for controlling the optimization of a document.
 * <p/>
 * Different combinations of these options can be combined to obtain the best level of optimization.
 */


public class OptimizeOptions {
	/** True to compress streams in the file */
	private boolean compressStreams = true;

	/** True to remove metadata */
	private boolean removeMetadata = true;

	/** True to remove comments */
	private boolean removeComments;

	/** True to remove unused resources */
	private boolean removeUnusedResources = true;;

	/** True to remove thumbnails */
	private boolean removeThumbnails;

	/** True to linearize the optimized file */
	private boolean linearize;

	/** True to remove embedded files */
	private boolean removeEmbeddedFiles;

	/** True to remove bookmarks/outline from pdf */
	private boolean removeBookmarks;

	/** True to subset embedded fonts */
	private boolean subsetFonts;

	/** True to convert output rgb images to grayscale */
	private boolean convertToGrayscale;

	/** True to remove all annotations from the pdf */
	private boolean discardAnnotations;

	/** True to merge equivalent pdf objects */
	private boolean mergeDuplicateObjects;

	/** True to optimize images in the pdf */
	private boolean optimizeImages;

	/** True to remove all form fields from the pdf */
	private boolean removeFormFields;

	/** True to remove javascript from the pdf */
	private boolean removeJavaScript = true;
	
	/** True to flatten visible layers into document and remove all layers */
	private boolean flattenLayers;
	
	/** True to flatten hidden layers into document and remove all layers */
	private boolean removeHiddenLayers;

	/** True to remove the outlines so a save would not produce outlines */
	private boolean removeOutlines;
	
	/** True to remove the incremental updates and write the current version out as a full new file */
	private boolean removeIncrementalUpdates = true;
	
	/** True to compress embedded fonts, whether they are subset or not */
	private boolean compressFonts = true;
	
	/**
	 * When specified, determines the output options for each image.
	 */
	private ImageOptionsFactory imageFilter;
	
	/**
	 * Starts true, so signatures are kept unless this is turned off.
	 */
	private boolean keepSignatures = true;

	/**
	 * These three start false and change only through their setters.
	 */
	private boolean removeUnreferencedFonts;
	private boolean stripColorProfiles;
	private boolean dropUnusedColorSpaces;

	/**
	 * Flags that start true are compressStreams, removeMetadata, removeUnusedResources,
	 * removeJavaScript, removeIncrementalUpdates, compressFonts and keepSignatures. All other
	 * flags start false.
	 */
	public boolean isCompressStreams() {
		return compressStreams;
	}

	public void setCompressStreams(boolean compressStreams) {
		this.compressStreams = compressStreams;
	}

	public boolean isRemoveMetadata() {
		return removeMetadata;
	}

	public void setRemoveMetadata(boolean removeMetadata) {
		this.removeMetadata = removeMetadata;
	}

	public boolean isRemoveComments() {
		return removeComments;
	}

	public void setRemoveComments(boolean removeComments) {
		this.removeComments = removeComments;
	}

	public boolean isRemoveUnusedResources() {
		return removeUnusedResources;
	}

	public void setRemoveUnusedResources(boolean removeUnusedResources) {
		this.removeUnusedResources = removeUnusedResources;
	}

	public boolean isRemoveThumbnails() {
		return removeThumbnails;
	}

	public void setRemoveThumbnails(boolean removeThumbnails) {
		this.removeThumbnails = removeThumbnails;
	}

	public boolean isLinearize() {
		return linearize;
	}

	public void setLinearize(boolean linearize) {
		this.linearize = linearize;
	}

	public boolean isRemoveEmbeddedFiles() {
		return removeEmbeddedFiles;
	}

	public void setRemoveEmbeddedFiles(boolean removeEmbeddedFiles) {
		this.removeEmbeddedFiles = removeEmbeddedFiles;
	}

	public boolean isRemoveBookmarks() {
		return removeBookmarks;
	}

	public void setRemoveBookmarks(boolean removeBookmarks) {
		this.removeBookmarks = removeBookmarks;
	}

	public boolean isSubsetFonts() {
		return subsetFonts;
	}

	public void setSubsetFonts(boolean subsetFonts) {
		this.subsetFonts = subsetFonts;
	}

	/**
	 * convertToGrayscale is stored apart from imageFilter; setting one does not change the other.
	 */
	public boolean isConvertToGrayscale() {
		return convertToGrayscale;
	}

	public void setConvertToGrayscale(boolean convertToGrayscale) {
		this.convertToGrayscale = convertToGrayscale;
	}

	public boolean isDiscardAnnotations() {
		return discardAnnotations;
	}

	public void setDiscardAnnotations(boolean discardAnnotations) {
		this.discardAnnotations = discardAnnotations;
	}

	public boolean isMergeDuplicateObjects() {
		return mergeDuplicateObjects;
	}

	public void setMergeDuplicateObjects(boolean mergeDuplicateObjects) {
		this.mergeDuplicateObjects = mergeDuplicateObjects;
	}

	/**
	 * optimizeImages starts false even when an imageFilter is set; the two are stored separately.
	 */
	public boolean isOptimizeImages() {
		return optimizeImages;
	}

	public void setOptimizeImages(boolean optimizeImages) {
		this.optimizeImages = optimizeImages;
	}

	public boolean isRemoveJavaScript() {
		return removeJavaScript;
	}

	public void setRemoveJavaScript(boolean removeJavaScript) {
		this.removeJavaScript = removeJavaScript;
	}

	public boolean isRemoveFormFields() {
		return removeFormFields;
	}

	public void setRemoveFormFields(boolean removeFormFields) {
		this.removeFormFields = removeFormFields;
	}

	/**
	 * flattenLayers and removeHiddenLayers are separate flags; setting one does not change the
	 * other.
	 */
	public boolean isFlattenLayers() {
		return flattenLayers;
	}
	
	
	/**
	 * Flattens the visible layers and removes all layer information.
	 * 
	 * @param flattenLayers
	 */
	public void setFlattenLayers(boolean flattenLayers) {
		this.flattenLayers = flattenLayers;
	}

	
	public boolean isRemoveHiddenLayers() {
		return removeHiddenLayers;
	}

	
	/**
	 * Flattens hidden layers into the document and removes all layer 
	 * information. 
	 * 
	 * @param removeHiddenLayers
	 */
	public void setRemoveHiddenLayers(boolean removeHiddenLayers) {
		this.removeHiddenLayers = removeHiddenLayers;
	}
	
	/**
	 * removeOutlines is stored apart from removeBookmarks; each has its own getter and setter.
	 */
	public boolean isRemoveOutlines() {
		return removeOutlines;
	}

	public void setRemoveOutlines (boolean removeOutlines) {
		this.removeOutlines = removeOutlines;
	}

	/** Returns true if removing incremental updates in the file (compacting) */
	public boolean isRemoveIncrementalUpdates() {
		return removeIncrementalUpdates;
	}
	public void setRemoveIncrementalUpdates (boolean removeIncrementalUpdates) {
		this.removeIncrementalUpdates = removeIncrementalUpdates;
	}
	

	/** Returns true if compressing embedded fonts */
	public boolean isCompressFonts() {
		return compressFonts;
	}
	public void setCompressFonts (boolean compressFonts) {
		this.compressFonts = compressFonts;
	}

	/** When true, completely removes unreferenced fonts from the document. */
	public void setRemoveUnreferencedFonts(boolean removeUnreferencedFonts) {
		this.removeUnreferencedFonts = removeUnreferencedFonts;
	}
	
	public boolean isRemoveUnreferencedFonts() {
		return removeUnreferencedFonts;
	}

	/**
	 * Null until set; setting null again is allowed.
	 */
	public ImageOptionsFactory getImageFilter() {
		return imageFilter;
	}

	public void setImageFilter(ImageOptionsFactory imageFilter) {
		this.imageFilter = imageFilter;
	}

	public void setKeepSignatures(boolean keepSignatures) {
		this.keepSignatures = keepSignatures;
	}

	public boolean isKeepSignatures() {
		return keepSignatures;
	}
	
	/**
	 * Values for compressionLevel; the default is LEVEL_NONE.
	 */
	public static final int LEVEL_NONE = 0;
	public static final int LEVEL_LOW  = 1;
	public static final int LEVEL_HIGH = 2;
	private int compressionLevel = LEVEL_NONE;
	
	/** 
	 * Sets the compression level of the resulting document.
	 *  
	 * @param compressionLevel  Set to one of LEVEL_NONE (the default), LEVEL_LOW or LEVEL_HIGH
	 */
	public void setCompressionLevel(int compressionLevel) {
		// Any int is stored; no check against the LEVEL_* constants.
		this.compressionLevel = compressionLevel;
	}
	
	public int getCompressionLevel() {
		return compressionLevel;
	}

	/** When true, removes color profiles. */
	public boolean isStripColorProfiles() {
		return stripColorProfiles;
	}
	
	public void setStripColorProfiles (boolean stripProfiles) {
		stripColorProfiles = stripProfiles;
	}

	/** Specifies whether unused colorspaces should be removed. */
	public boolean isDropUnusedColorSpaces() {
		return dropUnusedColorSpaces;
	}
	
	public void setDropUnusedColorSpaces (boolean dropUnusedColorSpaces) {
		this.dropUnusedColorSpaces = dropUnusedColorSpaces;
	}

	/** True to merge duplicate images into one shared image */
	private boolean mergeDupImages;

	public boolean isMergeDupImages() {
		return mergeDupImages;
	}

	public void setMergeDupImages(boolean mergeDupImages) {
		this.mergeDupImages = mergeDupImages;
	}

	/** True to merge duplicate fonts into one shared font */
	private boolean mergeDupFonts;

	public boolean isMergeDupFonts() {
		return mergeDupFonts;
	}

	public void setMergeDupFonts(boolean mergeDupFonts) {
		this.mergeDupFonts = mergeDupFonts;
	}

	/** True to remove alternate images */
	private boolean discardAltImages;

	public boolean isDiscardAltImages() {
		return discardAltImages;
	}

	public void setDiscardAltImages(boolean discardAltImages) {
		this.discardAltImages = discardAltImages;
	}

	/** True to remove the document information dictionary */
	private boolean discardDocInfo;

	public boolean isDiscardDocInfo() {
		return discardDocInfo;
	}

	public void setDiscardDocInfo(boolean discardDocInfo) {
		this.discardDocInfo = discardDocInfo;
	}

	/** True to remove all link annotations */
	private boolean discardLinks;

	public boolean isDiscardLinks() {
		return discardLinks;
	}

	public void setDiscardLinks(boolean discardLinks) {
		this.discardLinks = discardLinks;
	}

	/** True to flatten annotations into the page content */
	private boolean flattenAnnots;

	public boolean isFlattenAnnots() {
		return flattenAnnots;
	}

	public void setFlattenAnnots(boolean flattenAnnots) {
		this.flattenAnnots = flattenAnnots;
	}

	/** True to flatten form fields into the page content */
	private boolean flattenFields;

	public boolean isFlattenFields() {
		return flattenFields;
	}

	public void setFlattenFields(boolean flattenFields) {
		this.flattenFields = flattenFields;
	}

	/** True to write objects into compressed object streams */
	private boolean compressObjectsIntoStreams;

	public boolean isCompressObjectsIntoStreams() {
		return compressObjectsIntoStreams;
	}

	public void setCompressObjectsIntoStreams(boolean compressObjectsIntoStreams) {
		this.compressObjectsIntoStreams = compressObjectsIntoStreams;
	}

	/** True to remove links whose destinations cannot be reached */
	private boolean unusedLinks;

	public boolean isUnusedLinks() {
		return unusedLinks;
	}

	public void setUnusedLinks(boolean unusedLinks) {
		this.unusedLinks = unusedLinks;
	}

	/** True to remove bookmarks whose destinations cannot be reached */
	private boolean unusedBookmarks;

	public boolean isUnusedBookmarks() {
		return unusedBookmarks;
	}

	public void setUnusedBookmarks(boolean unusedBookmarks) {
		this.unusedBookmarks = unusedBookmarks;
	}

	/**
	 * The inverse of keepSignatures: true when signatures may be removed from the document.
	 */
	public boolean isDiscardSignatures() {
		return !keepSignatures;
	}

	public void setDiscardSignatures(boolean discardSignatures) {
		this.keepSignatures = !discardSignatures;
	}

	/**
	 * True (the default) to write re-encoded JPEG images in RGB or gray rather than CMYK: the image
	 * encoder then writes CMYK JPEG data on no Java version where that output is unreliable.
	 */
	private boolean rgbJpegOnly = true;

	public boolean isRgbJpegOnly() {
		return rgbJpegOnly;
	}

	public void setRgbJpegOnly(boolean rgbJpegOnly) {
		this.rgbJpegOnly = rgbJpegOnly;
	}
}
