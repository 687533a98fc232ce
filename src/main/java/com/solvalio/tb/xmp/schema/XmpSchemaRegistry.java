/*
 * Holds a fixed set of XMP namespace schemas keyed by namespace URI. Each schema comes from a
 * static factory that creates a PdfxIdNamespace and adds name and type property definitions. The
 * shared instance is built when the class is initialized, and its schemas field is filled during
 * construction by createSchemaMap, which calls every factory and passes each result to register.
 * Callers then use findSchema for one URI, copySchemas for a detached map or listSchemas for a
 * list. None of these change the registry, but all three hand out the registry's own namespace
 * objects.
 */
package com.solvalio.tb.xmp.schema;

import com.solvalio.tb.xmp.rdf.types.properties.PropertyDefinition;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class XmpSchemaRegistry {
	/**
	 * This runs during static initialization, ahead of the URI fields declared below it. It still
	 * works because those fields are compile-time String constants: they are initialized first and
	 * inlined where used, so the factories see their values. Turning any of them into a computed
	 * expression would hand that factory null.
	 */
	public static XmpSchemaRegistry instance = new XmpSchemaRegistry();
	
	/**
	 * Protected, so subclasses can exist. If a subclass overrides createSchemaMap, the override
	 * runs from this class's field initializer, before the subclass's own fields are assigned.
	 */
	protected XmpSchemaRegistry() {
	}
	
	/**
	 * Runs once per registry object. The factories are static, but each call builds fresh
	 * namespaces, so no two registries share them. register keys each namespace by its URI, so a
	 * later namespace with the same URI would replace an earlier one. The eleven constants used
	 * here are all distinct.
	 */
	protected Map<String, PdfxIdNamespace> createSchemaMap() {
		Map<String, PdfxIdNamespace> schemas = new HashMap<String, PdfxIdNamespace>();
		register(schemas, createDublinCoreSchema());
		register(schemas, createPdfSchema());
		register(schemas, createExifSchema());
		register(schemas, createTiffSchema());
		register(schemas, createPhotoshopSchema());
		register(schemas, createBjSchema());
		register(schemas, createBasicSchema());
		register(schemas, createMediaManagementSchema());
		register(schemas, createPagedTextSchema());
		register(schemas, createRightsSchema());
		register(schemas, createPdfaIdSchema());
		return schemas;
	}

	/**
	 * Assigned after the implicit super call and before the constructor body, so the map is always
	 * populated once construction returns.
	 */
	private final Map<String, PdfxIdNamespace> schemas = createSchemaMap();
	
	/**
	 * These URIs are passed to the factories. findSchema matches against whatever getUri reports
	 * for each namespace, so callers must use exactly these strings.
	 */
	public static final String DUBLIN_CORE_NS = "http://purl.org/dc/elements/1.1/";
	public static final String XMP_RIGHTS_NS = "http://ns.adobe.com/xap/1.0/rights/";
	public static final String XMP_PAGED_TEXT_NS = "http://ns.adobe.com/xap/1.0/t/pg/";
	public static final String XMP_MEDIA_MM_NS = "http://ns.adobe.com/xap/1.0/mm/";
	public static final String XMP_BASIC_NS = "http://ns.adobe.com/xap/1.0/";
	public static final String XMP_BJ_NS = "http://ns.adobe.com/xap/1.0/bj/";
	public static final String PHOTOSHOP_NS = "http://ns.adobe.com/photoshop/1.0/";
	public static final String TIFF_NS = "http://ns.adobe.com/tiff/1.0/";
	public static final String EXIF_NS = "http://ns.adobe.com/exif/1.0/";
	public static final String PDF_NS = "http://ns.adobe.com/pdf/1.3/";
	public static final String PDFA_ID_NS = "http://www.aiim.org/pdfa/ns/id/";

	/**
	 * Only this factory passes an explicit prefix, pdfaid. Every other factory uses the
	 * one-argument constructor, so their prefixes are whatever that constructor sets.
	 */
	private static PdfxIdNamespace createPdfaIdSchema() {
		PdfxIdNamespace namespace = new PdfxIdNamespace(PDFA_ID_NS, "pdfaid");
		namespace.addProperty(new PropertyDefinition("amd", "Text"));
		namespace.addProperty(new PropertyDefinition("conformance", "Text"));
		namespace.addProperty(new PropertyDefinition("part", "Integer"));
		return namespace;
	}
	
	/**
	 * Type strings go to PropertyDefinition unchanged. In XMP notation, a leading bag, seq or alt
	 * names an unordered, ordered or alternative array and the rest names the item type. Lang Alt
	 * is a single type name on its own.
	 */
	private static PdfxIdNamespace createRightsSchema() {
		PdfxIdNamespace namespace = new PdfxIdNamespace(XMP_RIGHTS_NS);
		namespace.addProperty(new PropertyDefinition("Certificate", "URL"));
		namespace.addProperty(new PropertyDefinition("Marked", "Boolean"));
		namespace.addProperty(new PropertyDefinition("Owner", "bag ProperName"));
		namespace.addProperty(new PropertyDefinition("UsageTerms", "Lang Alt"));
		namespace.addProperty(new PropertyDefinition("WebStatement", "URL"));
		return namespace;
	}
	/**
	 * MaxPageSize names a structure type, but it is registered as a plain type string like the
	 * simple values.
	 */
	private static PdfxIdNamespace createPagedTextSchema() {
		PdfxIdNamespace namespace = new PdfxIdNamespace(XMP_PAGED_TEXT_NS);
		namespace.addProperty(new PropertyDefinition("MaxPageSize", "Dimensions"));
		namespace.addProperty(new PropertyDefinition("NPages", "Integer"));
		return namespace;
	}
	/**
	 * URI and URL are distinct type strings here: DocumentID, InstanceID and ManageTo use URI,
	 * while LastURL uses URL. Nothing here normalizes them.
	 */
	private static PdfxIdNamespace createMediaManagementSchema() {
		PdfxIdNamespace namespace = new PdfxIdNamespace(XMP_MEDIA_MM_NS);
		namespace.addProperty(new PropertyDefinition("DerivedFrom", "ResourceRef"));
		namespace.addProperty(new PropertyDefinition("DocumentID", "URI"));
		namespace.addProperty(new PropertyDefinition("History", "seq ResourceEvent"));
		namespace.addProperty(new PropertyDefinition("ManagedFrom", "ResourceRef"));
		namespace.addProperty(new PropertyDefinition("Manager", "AgentName"));
		namespace.addProperty(new PropertyDefinition("ManagerVariant", "Text"));
		namespace.addProperty(new PropertyDefinition("ManageTo", "URI"));
		namespace.addProperty(new PropertyDefinition("ManageUI", "URI"));
		namespace.addProperty(new PropertyDefinition("RenditionClass", "RenditionClass"));
		namespace.addProperty(new PropertyDefinition("RenditionParams", "Text"));
		namespace.addProperty(new PropertyDefinition("VersionID", "Text"));
		namespace.addProperty(new PropertyDefinition("Versions", "seq Version"));
		namespace.addProperty(new PropertyDefinition("LastURL", "URL"));
		namespace.addProperty(new PropertyDefinition("RenditionOf", "ResourceRef"));
		namespace.addProperty(new PropertyDefinition("SaveID", "Integer"));
		namespace.addProperty(new PropertyDefinition("InstanceID", "URI"));
		return namespace;
	}
	/**
	 * Thumbnails is the only lower-case alt array in the registry; the other alternatives are Lang
	 * Alt.
	 */
	private static PdfxIdNamespace createBasicSchema() {
		PdfxIdNamespace namespace = new PdfxIdNamespace(XMP_BASIC_NS);
		namespace.addProperty(new PropertyDefinition("Advisory", "bag XPath"));
		namespace.addProperty(new PropertyDefinition("BaseURL", "URL"));
		namespace.addProperty(new PropertyDefinition("CreateDate", "Date"));
		namespace.addProperty(new PropertyDefinition("CreatorTool", "AgentName"));
		namespace.addProperty(new PropertyDefinition("Identifier", "bag Text"));
		namespace.addProperty(new PropertyDefinition("MetadataDate", "Date"));
		namespace.addProperty(new PropertyDefinition("ModifyDate", "Date"));
		namespace.addProperty(new PropertyDefinition("Nickname", "Text"));
		namespace.addProperty(new PropertyDefinition("Thumbnails", "alt Thumbnail"));
		return namespace;
	}
	/**
	 * Single-property namespace: JobRef is an unordered array of Job items.
	 */
	private static PdfxIdNamespace createBjSchema() {
		PdfxIdNamespace namespace = new PdfxIdNamespace(XMP_BJ_NS);
		namespace.addProperty(new PropertyDefinition("JobRef", "bag Job"));
		return namespace;
	}
	/**
	 * SupplementalCategories is registered as plain Text, not as an array type.
	 */
	private static PdfxIdNamespace createPhotoshopSchema() {
		PdfxIdNamespace namespace = new PdfxIdNamespace(PHOTOSHOP_NS);
		namespace.addProperty(new PropertyDefinition("AuthorsPosition", "Text"));
		namespace.addProperty(new PropertyDefinition("CaptionWriter", "ProperName"));
		namespace.addProperty(new PropertyDefinition("Category", "Text"));
		namespace.addProperty(new PropertyDefinition("City", "Text"));
		namespace.addProperty(new PropertyDefinition("Country", "Text"));
		namespace.addProperty(new PropertyDefinition("Credit", "Text"));
		namespace.addProperty(new PropertyDefinition("DateCreated", "Date"));
		namespace.addProperty(new PropertyDefinition("Headline", "Text"));
		namespace.addProperty(new PropertyDefinition("Instructions", "Text"));
		namespace.addProperty(new PropertyDefinition("Source", "Text"));
		namespace.addProperty(new PropertyDefinition("State", "ProperName"));
		namespace.addProperty(new PropertyDefinition("SupplementalCategories", "Text"));
		namespace.addProperty(new PropertyDefinition("TransmissionReference", "Text"));
		namespace.addProperty(new PropertyDefinition("Urgency", "Integer"));
		return namespace;
	}
	/**
	 * This factory and the EXIF one differ from the short factories only in length. Properties are
	 * added in the order listed, and any effect of that order or of repeated names depends on
	 * addProperty.
	 */
	private static PdfxIdNamespace createTiffSchema() {
		PdfxIdNamespace namespace = new PdfxIdNamespace(TIFF_NS);
		namespace.addProperty(new PropertyDefinition("Artist", "ProperName"));
		namespace.addProperty(new PropertyDefinition("BitsPerSample", "seq Integer"));
		namespace.addProperty(new PropertyDefinition("Compression", "Integer"));
		namespace.addProperty(new PropertyDefinition("Copyright", "Lang Alt"));
		namespace.addProperty(new PropertyDefinition("DateTime", "Date"));
		namespace.addProperty(new PropertyDefinition("ImageDescription", "Lang Alt"));
		namespace.addProperty(new PropertyDefinition("ImageLength", "Integer"));
		namespace.addProperty(new PropertyDefinition("ImageWidth", "Integer"));
		namespace.addProperty(new PropertyDefinition("Make", "ProperName"));
		namespace.addProperty(new PropertyDefinition("Model", "ProperName"));
		namespace.addProperty(new PropertyDefinition("Orientation", "Integer"));
		namespace.addProperty(new PropertyDefinition("PhotometricInterpretation", "Integer"));
		namespace.addProperty(new PropertyDefinition("PlanarConfiguration", "Integer"));
		namespace.addProperty(new PropertyDefinition("PrimaryChromaticities", "seq Rational"));
		namespace.addProperty(new PropertyDefinition("ReferenceBlackWhite", "seq Rational"));
		namespace.addProperty(new PropertyDefinition("ResolutionUnit", "Integer"));
		namespace.addProperty(new PropertyDefinition("SamplesPerPixel", "Integer"));
		namespace.addProperty(new PropertyDefinition("Software", "AgentName"));
		namespace.addProperty(new PropertyDefinition("TransferFunction", "seq Integer"));
		namespace.addProperty(new PropertyDefinition("WhitePoint", "seq Rational"));
		namespace.addProperty(new PropertyDefinition("xResolution", "Rational"));
		namespace.addProperty(new PropertyDefinition("YCbCrCoefficients", "seq Rational"));
		namespace.addProperty(new PropertyDefinition("YCbCrPositioning", "Integer"));
		namespace.addProperty(new PropertyDefinition("YCbCrSubSampling", "seq Integer"));
		namespace.addProperty(new PropertyDefinition("YResolution", "Rational"));
		namespace.addProperty(new PropertyDefinition("XResolution", "Rational"));
		return namespace;
	}
	/**
	 * GPS coordinates such as GPSLatitude are typed Text, while distances, speeds and directions
	 * are Rational. OECF and SpatialFrequencyResponse share the type string OECF/SFR.
	 */
	private static PdfxIdNamespace createExifSchema() {
		PdfxIdNamespace namespace = new PdfxIdNamespace(EXIF_NS);
		namespace.addProperty(new PropertyDefinition("ExifVersion", "Text"));
		namespace.addProperty(new PropertyDefinition("ComponentsConfiguration", "seq Integer"));
		namespace.addProperty(new PropertyDefinition("UserComment", "Lang Alt"));
		namespace.addProperty(new PropertyDefinition("ISOSpeedRatings", "seq Integer"));
		namespace.addProperty(new PropertyDefinition("ColorSpace", "Integer"));
		namespace.addProperty(new PropertyDefinition("CompressedBitsPerPixel", "Rational"));
		namespace.addProperty(new PropertyDefinition("PixelXDimension", "Integer"));
		namespace.addProperty(new PropertyDefinition("PixelYDimension", "Integer"));
		namespace.addProperty(new PropertyDefinition("MakerNote", "Text"));
		namespace.addProperty(new PropertyDefinition("RelatedSoundFile", "Text"));
		namespace.addProperty(new PropertyDefinition("DateTimeOriginal", "Date"));
		namespace.addProperty(new PropertyDefinition("MeteringMode", "Integer"));
		namespace.addProperty(new PropertyDefinition("ExposureTime", "Rational"));
		namespace.addProperty(new PropertyDefinition("FNumber", "Rational"));
		namespace.addProperty(new PropertyDefinition("ExposureProgram", "Integer"));
		namespace.addProperty(new PropertyDefinition("SpectralSensitivity", "Text"));
		namespace.addProperty(new PropertyDefinition("OECF", "OECF/SFR"));
		namespace.addProperty(new PropertyDefinition("ShutterSpeedValue", "Rational"));
		namespace.addProperty(new PropertyDefinition("ApertureValue", "Rational"));
		namespace.addProperty(new PropertyDefinition("BrightnessValue", "Rational"));
		namespace.addProperty(new PropertyDefinition("ExposureBiasValue", "Rational"));
		namespace.addProperty(new PropertyDefinition("MaxApertureValue", "Rational"));
		namespace.addProperty(new PropertyDefinition("SubjectDistance", "Rational"));
		namespace.addProperty(new PropertyDefinition("LightSource", "Rational"));
		namespace.addProperty(new PropertyDefinition("Flash", "Flash"));
		namespace.addProperty(new PropertyDefinition("FocalLength", "Rational"));
		namespace.addProperty(new PropertyDefinition("SubjectArea", "seq Integer"));
		namespace.addProperty(new PropertyDefinition("FlashEnergy", "Rational"));
		namespace.addProperty(new PropertyDefinition("SpatialFrequencyResponse", "OECF/SFR"));
		namespace.addProperty(new PropertyDefinition("FocalPlaneXResolution", "Rational"));
		namespace.addProperty(new PropertyDefinition("FocalPlaneYResolution", "Rational"));
		namespace.addProperty(new PropertyDefinition("FocalPlaneResolutionUnit", "Integer"));
		namespace.addProperty(new PropertyDefinition("Sharpness", "Integer"));
		namespace.addProperty(new PropertyDefinition("SubjectLocation", "seq Integer"));
		namespace.addProperty(new PropertyDefinition("ExposureIndex", "Rational"));
		namespace.addProperty(new PropertyDefinition("SensingMethod", "Integer"));
		namespace.addProperty(new PropertyDefinition("FileSource", "Integer"));
		namespace.addProperty(new PropertyDefinition("SceneType", "Integer"));
		namespace.addProperty(new PropertyDefinition("CFAPattern", "CFAPattern"));
		namespace.addProperty(new PropertyDefinition("CustomRendered", "Integer"));
		namespace.addProperty(new PropertyDefinition("ExposureMode", "Integer"));
		namespace.addProperty(new PropertyDefinition("WhiteBalance", "Integer"));
		namespace.addProperty(new PropertyDefinition("DigitalZoomRatio", "Rational"));
		namespace.addProperty(new PropertyDefinition("FocalLengthIn35mmFilm", "Integer"));
		namespace.addProperty(new PropertyDefinition("SceneCaptureType", "Integer"));
		namespace.addProperty(new PropertyDefinition("GainControl", "Integer"));
		namespace.addProperty(new PropertyDefinition("Contrast", "Integer"));
		namespace.addProperty(new PropertyDefinition("Saturation", "Integer"));
		namespace.addProperty(new PropertyDefinition("DeviceSettingDescription", "DeviceSettings"));
		namespace.addProperty(new PropertyDefinition("SubjectDistanceRange", "Integer"));
		namespace.addProperty(new PropertyDefinition("ImageUniqueID", "Text"));
		namespace.addProperty(new PropertyDefinition("GPSVersionID", "Text"));
		namespace.addProperty(new PropertyDefinition("GPSLatitude", "Text"));
		namespace.addProperty(new PropertyDefinition("GPSLongitude", "Text"));
		namespace.addProperty(new PropertyDefinition("GPSAltitudeRef", "Integer"));
		namespace.addProperty(new PropertyDefinition("GPSAltitude", "Rational"));
		namespace.addProperty(new PropertyDefinition("GPSTimeStamp", "Date"));
		namespace.addProperty(new PropertyDefinition("GPSSatellites", "Text"));
		namespace.addProperty(new PropertyDefinition("GPSStatus", "Text"));
		namespace.addProperty(new PropertyDefinition("GPSMeasureMode", "Integer"));
		namespace.addProperty(new PropertyDefinition("GPSDOP", "Rational"));
		namespace.addProperty(new PropertyDefinition("GPSSpeedRef", "Text"));
		namespace.addProperty(new PropertyDefinition("GPSSpeed", "Rational"));
		namespace.addProperty(new PropertyDefinition("GPSTrackRef", "Text"));
		namespace.addProperty(new PropertyDefinition("GPSTrack", "Rational"));
		namespace.addProperty(new PropertyDefinition("GPSImgDirectionRef", "Text"));
		namespace.addProperty(new PropertyDefinition("GPSImgDirection", "Rational"));
		namespace.addProperty(new PropertyDefinition("GPSMapDatum", "Text"));
		namespace.addProperty(new PropertyDefinition("GPSDestLatitude", "Text"));
		namespace.addProperty(new PropertyDefinition("GPSDestLongitude", "Text"));
		namespace.addProperty(new PropertyDefinition("GPSDestBearingRef", "Text"));
		namespace.addProperty(new PropertyDefinition("GPSDestBearing", "Rational"));
		namespace.addProperty(new PropertyDefinition("GPSDestDistanceRef", "Text"));
		namespace.addProperty(new PropertyDefinition("GPSDestDistance", "Rational"));
		namespace.addProperty(new PropertyDefinition("GPSProcessingMethod", "Text"));
		namespace.addProperty(new PropertyDefinition("GPSAreaInformation", "Text"));
		namespace.addProperty(new PropertyDefinition("GPSDifferential", "Integer"));
		return namespace;
	}
	
	/**
	 * Stores the namespace under the URI it reports. Map.put silently replaces any schema already
	 * under that key, so registration order decides which one survives. It writes to the map
	 * argument rather than the field because it runs while that field is still being built.
	 */
	protected static void register(Map<String, PdfxIdNamespace> schemas2, PdfxIdNamespace namespace) {
		schemas2.put(namespace.getUri(), namespace);
	}

	/**
	 * Dublin Core names are lower-case as listed; nothing in this class normalizes case.
	 */
	private static PdfxIdNamespace createDublinCoreSchema() {
		PdfxIdNamespace dublinCoreNamespace = new PdfxIdNamespace(DUBLIN_CORE_NS);
		dublinCoreNamespace.addProperty(new PropertyDefinition("contributor", "bag ProperName"));
		dublinCoreNamespace.addProperty(new PropertyDefinition("coverage", "Text"));
		// creator and date are ordered arrays (seq), while contributor, publisher, relation,
		// subject and type are unordered (bag).
		dublinCoreNamespace.addProperty(new PropertyDefinition("creator", "seq ProperName"));
		dublinCoreNamespace.addProperty(new PropertyDefinition("date", "seq Date"));
		dublinCoreNamespace.addProperty(new PropertyDefinition("description", "Lang Alt"));
		dublinCoreNamespace.addProperty(new PropertyDefinition("format", "MIMEType"));
		dublinCoreNamespace.addProperty(new PropertyDefinition("identifier", "Text"));
		dublinCoreNamespace.addProperty(new PropertyDefinition("language", "bag Locale"));
		dublinCoreNamespace.addProperty(new PropertyDefinition("publisher", "bag ProperName"));
		dublinCoreNamespace.addProperty(new PropertyDefinition("relation", "bag Text"));
		dublinCoreNamespace.addProperty(new PropertyDefinition("rights", "Lang Alt"));
		dublinCoreNamespace.addProperty(new PropertyDefinition("source", "Text"));
		dublinCoreNamespace.addProperty(new PropertyDefinition("subject", "bag Text"));
		dublinCoreNamespace.addProperty(new PropertyDefinition("title", "Lang Alt"));
		dublinCoreNamespace.addProperty(new PropertyDefinition("type", "bag Text"));
		return dublinCoreNamespace;
	}
	

	/**
	 * Only three properties. Keywords is a single Text value rather than an array, and Producer
	 * uses AgentName.
	 */
	private static PdfxIdNamespace createPdfSchema() {
		PdfxIdNamespace pdfNamespace = new PdfxIdNamespace(PDF_NS);
		pdfNamespace.addProperty(new PropertyDefinition("Keywords", "Text"));
		pdfNamespace.addProperty(new PropertyDefinition("PDFVersion", "Text"));
		pdfNamespace.addProperty(new PropertyDefinition("Producer", "AgentName"));
		return pdfNamespace;
	}

	public PdfxIdNamespace findSchema(String namespaceUri) {
		return schemas.get(namespaceUri);
	}

	/**
	 * Builds a new HashMap on each call, so adding or removing keys does not touch the registry,
	 * but the values are the same namespace objects. Copying PdfxIdNamespace values into XmpSchema
	 * values compiles because PdfxIdNamespace is a subtype of XmpSchema.
	 */
	public Map<String, XmpSchema> copySchemas() {
		Map<String, XmpSchema> ret = new HashMap<String, XmpSchema>();
		ret.putAll(schemas);
		return ret;
	}

	/**
	 * Returns a snapshot list in HashMap iteration order. That order is unspecified and can differ
	 * from createSchemaMap's order, so callers that need a stable order must sort the list.
	 */
	public Collection<XmpSchema> listSchemas() {
		return new ArrayList<XmpSchema>(schemas.values());
	}
}
