/*
 * Converts optimization options to and from an Attributes2 record created with the Optimization
 * name, so a profile can be stored and restored. fromProfile writes an attribute valued "true"
 * only for each flag that is set, and toOptions reads every one of the same keys back into a new
 * OptimizeOptions. Both methods cover the same 22 keys, so a flag added to OptimizeOptions needs a
 * key here and a line in both methods to survive a round trip.
 */
package com.solvalio.optimize;

import com.solvalio.xml.Attributes2;
import com.solvalio.optimizer.OptimizeOptions;

public class OptimizeProfileMapper {
	/**
	 * Public names, kept apart from the private attribute keys below.
	 */
	public final static String optimizeProfilesKey = "OptimizeProfiles", profileNameKey = "ProfileName";

	// attribute names
	private static final String optimizationKey = "Optimization", mergeDupImagesKey = "MergeDupImages", mergeDupFontsKey = "MergeDupFonts",
			discardAltImagesKey = "DiscardAltImages", discardThumbsKey = "DiscardThumbs", discardJsActionsKey = "DiscardJSActions",
			discardXmpDataKey = "DiscardXMPData", discardDocInfoKey = "DiscardDocInfo", discardBookmarksKey = "DiscardBookmarks", 
			discardLinksKey = "DiscardLinks", discardAnnotsKey = "DiscardAnnots", discardFieldsKey = "DiscardFields", 
			discardAttachmentsKey = "DiscardAttachments", discardSignaturesKey = "DiscardSignatures", discardUnusedResourcesKey = "DiscardUnusedResources", 
			flattenAnnotsKey = "FlattenAnnots", flattenFieldsKey = "FlattenFields", flateUncompressedStreamsKey = "FlateUncompressedStreams", 
			linearizeKey = "Linearize", compressObjectsIntoStreamsKey = "CompressObjectsIntoStreams", flattenLayersKey = "FlattenLayers",
			unusedLinksKey = "UnusedLinks", unusedBookmarksKey = "UnusedBookmarks";

	/**
	 * A false flag writes nothing rather than "false", so the result lists only the options that
	 * are on; with every flag off it holds no attributes.
	 */
	public static Attributes2 fromProfile(OptimizeOptions options) {
		Attributes2 attrs = new Attributes2(optimizationKey);

		if (options.isDiscardAltImages())
			attrs.setAttribute(discardAltImagesKey, "true");
		// Option and key names differ in places: isRemoveComments maps to DiscardAnnots,
		// isRemoveEmbeddedFiles to DiscardAttachments, isRemoveMetadata to DiscardXMPData and
		// isCompressStreams to FlateUncompressedStreams.
		if (options.isRemoveComments())
			attrs.setAttribute(discardAnnotsKey, "true");
		if (options.isRemoveBookmarks())
			attrs.setAttribute(discardBookmarksKey, "true");
		if (options.isDiscardDocInfo())
			attrs.setAttribute(discardDocInfoKey, "true");
		if (options.isRemoveEmbeddedFiles())
			attrs.setAttribute(discardAttachmentsKey, "true");
		if (options.isRemoveFormFields())
			attrs.setAttribute(discardFieldsKey, "true");
		if (options.isRemoveJavaScript())
			attrs.setAttribute(discardJsActionsKey,"true");
		if (options.isDiscardLinks())
			attrs.setAttribute(discardLinksKey, "true");
		if (options.isRemoveThumbnails())
			attrs.setAttribute(discardThumbsKey, "true");
		if (options.isRemoveMetadata())
			attrs.setAttribute(discardXmpDataKey, "true");
		if (options.isCompressStreams())
			attrs.setAttribute(flateUncompressedStreamsKey, "true");
		if (options.isFlattenAnnots())
			attrs.setAttribute(flattenAnnotsKey, "true");
		if (options.isFlattenFields())
			attrs.setAttribute(flattenFieldsKey, "true");
		if (options.isMergeDupFonts())
			attrs.setAttribute(mergeDupFontsKey, "true");
		if (options.isMergeDupImages())
			attrs.setAttribute(mergeDupImagesKey, "true");
		if (options.isDiscardSignatures())
			attrs.setAttribute(discardSignaturesKey, "true");
		if (options.isRemoveUnusedResources())
			attrs.setAttribute(discardUnusedResourcesKey, "true");
		if (options.isLinearize())
			attrs.setAttribute(linearizeKey, "true");
		if (options.isCompressObjectsIntoStreams())
			attrs.setAttribute(compressObjectsIntoStreamsKey, "true");
		if (options.isFlattenLayers())
			attrs.setAttribute(flattenLayersKey, "true");
		if (options.isUnusedBookmarks())
			attrs.setAttribute(unusedBookmarksKey, "true");
		if (options.isUnusedLinks())
			attrs.setAttribute(unusedLinksKey, "true");

		// Example: options with only linearize and flattenLayers on give the attributes
		// Linearize="true" and FlattenLayers="true".
		return attrs;
	}

	/**
	 * Sets every flag on a new OptimizeOptions, whether or not its attribute is present. Each call
	 * passes false as the last argument, the value fromProfile leaves unwritten.
	 */
	public static OptimizeOptions toOptions(Attributes2 attrs) {
		OptimizeOptions options = new OptimizeOptions();

		// The order differs from fromProfile, but each key pairs with the same option in both
		// methods.
		options.setDiscardAltImages(attrs.getBooleanAttribute(discardAltImagesKey, "true", "false", false));
		options.setRemoveComments(attrs.getBooleanAttribute(discardAnnotsKey, "true", "false", false));
		options.setRemoveBookmarks(attrs.getBooleanAttribute(discardBookmarksKey, "true", "false", false));
		options.setDiscardDocInfo(attrs.getBooleanAttribute(discardDocInfoKey, "true", "false", false));
		options.setRemoveEmbeddedFiles(attrs.getBooleanAttribute(discardAttachmentsKey, "true", "false", false));
		options.setRemoveFormFields(attrs.getBooleanAttribute(discardFieldsKey, "true", "false", false));
		options.setRemoveJavaScript(attrs.getBooleanAttribute(discardJsActionsKey, "true", "false", false));
		options.setDiscardLinks(attrs.getBooleanAttribute(discardLinksKey, "true", "false", false));
		options.setRemoveThumbnails(attrs.getBooleanAttribute(discardThumbsKey, "true", "false", false));
		options.setRemoveMetadata(attrs.getBooleanAttribute(discardXmpDataKey, "true", "false", false));
		options.setRemoveUnusedResources(attrs.getBooleanAttribute(discardUnusedResourcesKey, "true", "false", false));
		options.setDiscardSignatures(attrs.getBooleanAttribute(discardSignaturesKey, "true", "false", false));
		options.setUnusedBookmarks(attrs.getBooleanAttribute(unusedBookmarksKey, "true", "false", false));
		options.setUnusedLinks(attrs.getBooleanAttribute(unusedLinksKey, "true", "false", false));
		options.setCompressStreams(attrs.getBooleanAttribute(flateUncompressedStreamsKey, "true", "false", false));
		options.setFlattenAnnots(attrs.getBooleanAttribute(flattenAnnotsKey, "true", "false", false));
		options.setFlattenFields(attrs.getBooleanAttribute(flattenFieldsKey, "true", "false", false));
		options.setFlattenLayers(attrs.getBooleanAttribute(flattenLayersKey, "true", "false", false));
		options.setMergeDupFonts(attrs.getBooleanAttribute(mergeDupFontsKey, "true", "false", false));
		options.setMergeDupImages(attrs.getBooleanAttribute(mergeDupImagesKey, "true", "false", false));
		options.setLinearize(attrs.getBooleanAttribute(linearizeKey, "true", "false", false));
		options.setCompressObjectsIntoStreams(attrs.getBooleanAttribute(compressObjectsIntoStreamsKey, "true", "false", false));

		return options;
	}
}
