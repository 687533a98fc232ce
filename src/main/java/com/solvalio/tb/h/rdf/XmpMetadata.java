/*
 * Parses an XMP metadata packet from a PDF metadata stream into a DOM, checks it against the
 * registry's schemas and any extension schemas the packet declares, and exposes the accepted
 * properties through getters. Each constructor sets up the type manager first. parseMetadataStream
 * then detects the byte encoding, parses the XML, finds the rdf:RDF node and groups description
 * properties by namespace URI. It registers extension value types and extension property
 * definitions, and only then validates the remaining properties. Problems that reject the packet
 * go to the errors list, while invalid single properties become warnings and are deleted from the
 * DOM, so serialize writes out only what survived.
 */
package com.solvalio.tb.h.rdf;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.tb.h.rdf.types.DataType;
import com.solvalio.tb.h.rdf.types.SimpleValueType;
import com.solvalio.tb.h.rdf.types.TypeManager;
import com.solvalio.tb.xmp.rdf.types.structs.BaseStructure;
import com.solvalio.tb.xmp.rdf.types.properties.PropertyDefinition;
import com.solvalio.tb.xmp.rdf.types.properties.PropertyTable;
import com.solvalio.tb.xmp.model.XmpArray;
import com.solvalio.tb.xmp.model.XmpNode;
import com.solvalio.tb.xmp.model.XmpStructure;
import com.solvalio.tb.xmp.model.XmpTextValue;
import com.solvalio.tb.xmp.model.typed.XmpSchemaDefinition;
import com.solvalio.tb.xmp.model.typed.XmpTypeDefinition;
import com.solvalio.tb.xmp.schema.ArraySchema;
import com.solvalio.tb.xmp.schema.NameValueTable;
import com.solvalio.tb.xmp.schema.PdfaExtensionSchema;
import com.solvalio.tb.xmp.schema.PdfxIdNamespace;
import com.solvalio.tb.xmp.schema.XmpSchema;
import com.solvalio.tb.xmp.schema.XmpSchemaRegistry;
import com.solvalio.util.LicenseValidator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Every result is produced while the constructor runs. The getters and the error, warning and
 * filter accessors only read the state it leaves behind.
 */
public class XmpMetadata {
	private boolean filterPresent = false;
	/**
	 * Filled only from the data of an xpacket processing instruction at document level, and kept
	 * separate from the general warnings.
	 */
	private List<String> headerWarnings = new ArrayList<String>();
	private boolean metadataMissing = false;
	private List<String> errors = new ArrayList<String>();
	/**
	 * Namespace URI, then property name, then the parsed value. Only properties that passed
	 * validation are stored here, and every getter reads from this map.
	 */
	private Map<String, Map<String, XmpNode>> properties = new HashMap<String, Map<String, XmpNode>>();
	/**
	 * Extension schemas declared inside the packet, keyed by namespace URI. Every value is put in
	 * by registerExtensionProperties as an ArraySchema, which is why the cast there holds.
	 */
	private Map<String, PdfxIdNamespace> schemas = new HashMap<String, PdfxIdNamespace>();
	private TypeManager types = null;
	/**
	 * Kept after parsing so that serialize can write it out. removeNode edits it in place, so
	 * invalid properties are gone from the output.
	 */
	private Document document;
	private XmpSchemaRegistry schemaRegistry;
	/**
	 * Matched byte by byte in detectEncoding. Zero bytes between matched bytes are skipped, so the
	 * same ASCII marker also matches in UTF-16 and UTF-32 packets.
	 */
	private final byte[] xpacketBeginMarker = new byte[] {'<', '?', 'x', 'p', 'a', 'c', 'k', 'e', 't', ' ', 
			'b', 'e', 'g', 'i', 'n', '='}; //xpacket begin fragment
	private List<String> warnings = new ArrayList<String> ();

	
	public XmpMetadata(PdfDictionary dictionaryToScanForMetaData, XmpSchemaRegistry schemaRegistry) throws PDFException {
		initSchemaRegistry (schemaRegistry);
		// A missing key gives null and ends construction with one error. A value of another class
		// would raise ClassCastException from this cast.
		PdfStream metadataStream = (PdfStream) dictionaryToScanForMetaData.getResolved("Metadata");

		if (metadataStream == null) {
			errors.add("Metadata key missing in root catalog");
			metadataMissing = true;
			return;
		}

		parseMetadataStream(metadataStream);
	}

	protected void initSchemaRegistry(XmpSchemaRegistry schemaRegistry) {
		this.schemaRegistry = schemaRegistry;		
		types = new TypeManager(this.schemaRegistry);
	}

	public XmpMetadata(PdfStream xmpStream, XmpSchemaRegistry schemaRegistry) throws PDFException{
		// The type manager must exist before parsing, because namespace validation and type
		// resolution both use it.
		initSchemaRegistry (schemaRegistry);
		parseMetadataStream(xmpStream);
	}

	private void parseMetadataStream(PdfStream metadataStream) throws PDFException {
		// Records only that a Filter entry exists. The stream bytes are taken as getStreamBytes
		// returns them.
		if (metadataStream.getResolved("Filter") != null) {
			filterPresent = true;
		}
		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		
		try {
			byte[] xmpMetadataBytes = metadataStream.getStreamBytes();
			String encoding = "UTF-8";
			try {
				//Try and detect the encoding (Will throw an IllegalArgumentException if it cannot detect encoding
				encoding = detectEncoding(xmpMetadataBytes);
				
				//For the "UTF-8x" pseudo encoding, overwrite the first UTF-8 BOM bytes followed by '?' 
				//and parse the data as UTF-8
				if (encoding.equals("UTF-8x")) {
					// The bound of length minus 3 keeps i+2 inside the array. Only the first EF BB
					// '?' sequence is rewritten, and it can sit anywhere in the packet.
					for (int i = 0; i < xmpMetadataBytes.length -3; i++) {
						if (xmpMetadataBytes[i] == (byte) 0xEF && xmpMetadataBytes[i+1] == (byte) 0xBB
								&& xmpMetadataBytes[i+2] == (byte)'?') {
							// The quote closes the begin value, so begin="EF BB ?" becomes
							// begin="" followed by spaces. The byte EF, which would need two
							// continuation bytes in UTF-8, is no longer followed by '?'.
							xmpMetadataBytes[i] = '"';
							xmpMetadataBytes[i+1] = ' ';
							xmpMetadataBytes[i+2] = ' ';
							break;
						}
					}
					encoding = "UTF-8";
				}				
			} catch (IllegalArgumentException  e) {
				//If the encoding cannot be detected, just try UTF-8 and hope for the best
				LicenseValidator.debugPrint("XMP meta data stream does not appear to " +
				"correctly specify encoding and/or byte order: will try the default UTF-8");
				LicenseValidator.logThrowable(e);
			}
			
			ByteArrayInputStream bais = new ByteArrayInputStream(xmpMetadataBytes);
			DocumentBuilder parser = dbfac.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			inputSource.setByteStream(bais);
			
			// The detected encoding, or UTF-8 when detection failed, is passed to the parser
			// explicitly rather than left to its own sniffing.
			inputSource.setEncoding(encoding);
			//Tell the parser not to resolve external entities
			parser.setEntityResolver(new EntityResolver() {
				
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
						throws SAXException, IOException {
					//Just return a blank InputSource
					return new InputSource(new StringReader(""));
				}
			});
			
			// Namespace awareness is left at the factory default. The code below therefore matches
			// qualified names such as "rdf:Description" as plain strings, so a packet that uses
			// other prefixes for these names is not recognised.
			document = parser.parse(inputSource);
			
			Node rdfNode;
			try {
				// Each failure below adds one error and returns. Nothing after it runs, so
				// properties stays empty.
				rdfNode = findRdfRoot(document);
			} catch (XmpException e1) {
				errors.add("Invalid xmp metadata.");
				return;
			}
			
			Map<String, Map<String, Node>> extractedProperties; 
			try {
				extractedProperties = extractProperties(rdfNode);
			} catch (XmpException e1) {
				errors.add(e1.getMessage());
				return;
			}
			// The extension schema container is taken out of the map, so it is never validated as
			// an ordinary namespace in addValidatedProperties.
			Map<String, Node> propertyDefinitionsNode = extractedProperties.remove(PdfaExtensionSchema.INSTANCE.getUri());
			if (propertyDefinitionsNode != null && propertyDefinitionsNode.isEmpty() == false) {
				Node node = propertyDefinitionsNode.get("schemas");
				// The container may hold only its "schemas" property. Any second property, or a
				// container without "schemas", rejects the whole packet.
				if (node == null || propertyDefinitionsNode.size() > 1) {
					errors.add("Error parsing extension schema defs, extension schemas container namespace used incorrectly");
					return;
				}
				List<XmpNode> xmpSchemaDefList;
				try {
					xmpSchemaDefList = PdfaExtensionSchema.INSTANCE.parseSchemas(node, types);
					// Value types must be registered before any property of the packet is parsed,
					// because property definitions can name these custom types.
					registerExtensionTypes(xmpSchemaDefList);
				
				} catch (XmpException e) {
					errors.add(e.getMessage());
					return;
				}
				// Runs only when type registration succeeded. It fills schemas, which
				// buildPropertyDefinitions reads in the next step.
				registerExtensionProperties(xmpSchemaDefList);
			}
		
			//Validate the remaining properties. Invalid ones are reported as warnings and 
			//removed from the document.
			try {
				addValidatedProperties (extractedProperties);
			} catch (XmpException e) {
				errors.add (e.getMessage());
			}
			
		} catch (SAXException e) {
			LicenseValidator.logThrowable(e);
			errors.add("XMP metadata is malformed");
		} catch (IOException e) {
			LicenseValidator.logThrowable(e);
			errors.add("XMP metadata could not be parsed");
		} catch (ParserConfigurationException e) {
			LicenseValidator.logThrowable(e);
			errors.add("XMP metadata could not be parsed");
		}				
	}

	//Detects the encoding from the bytes that follow the xpacket begin attribute. If an encoding cannot be 
	//determined, it will throw an IllegalArgumentException
	private String detectEncoding(byte[] xmp) {
		int i = 0;
		// The extra 5 bytes leave room after a marker found near the end. A buffer too short to
		// enter the loop at all falls through to the final throw.
		while (i < xmp.length - xpacketBeginMarker.length - 5) {
			//Search for xpacketBeginMarker
			int j = 0;
			while (xmp[i] == xpacketBeginMarker[j]) {
				i++;
				j++;
				
				//Advance over any 0x00 bytes
				while( i < xmp.length && xmp[i] == 0) {
					i++;
				}
				// A marker that runs to the last byte leaves no value to read, so detection fails
				// and the caller falls back to UTF-8.
				if (i >= xmp.length -1) {
					throw new IllegalArgumentException();
				}
				
				//If we found he entire marker, we have found a xpacket begin tag  
				if(j == xpacketBeginMarker.length) {
					break;
				}
			}
			
			if(j == xpacketBeginMarker.length) {
				//Advance over bytes until the quote character
				i++;
				int idStart = i;
				// The run ends at a quote, an apostrophe or a space. Its length alone picks the
				// case: 0 for an empty value, 3 for a UTF-8 or UTF-16 BOM with padding, and 7 for
				// a UTF-32 BOM with padding.
				while(i < xmp.length && xmp[i] != '"' && xmp[i] != '\'' && xmp[i] != ' ') {
					i++;
				}
				
				switch (i-idStart) {
				case 0:
					//UTF-8 without a byte order marker
					return "UTF-8";	
				case 3:
					 if (xmp[idStart] == (byte) 0xEF && 
							xmp[idStart+1] == (byte) 0xBB && xmp[idStart + 2] == (byte) 0xBF) {
						//UTF-8 w/UTF-8 BOM attr
						return "UTF-8";
					} else if (xmp[idStart] == (byte) 0xEF && 
							xmp[idStart + 1] == (byte) 0xBB && xmp[idStart + 2] == (byte) 0x3F) {
						//UTF-8 BOM bytes followed by '?': mapped to the pseudo encoding "UTF-8x", 
						//which makes the caller remove that byte sequence and parse as UTF-8
						return "UTF-8x";
					} else if (xmp[idStart] == (byte) 0xFE && xmp[idStart+1] == (byte) 0xFF) {
						//UTF-16BE w/UTF-16BE BOM attr
						return "UTF-16BE";
					} else if (xmp[idStart+1] == (byte) 0xFF && xmp[idStart+2] == (byte) 0xFE) {
						//UTF-16LE w/UTF-16LE BOM attr
						return "UTF-16LE";
					} else {
						//The 3 bytes after the quote didn't match any of the supported encodings
						throw new IllegalArgumentException();
					}
				case 7:
					if (xmp[idStart + 2] == (byte) 0xFE && xmp[idStart + 3] == (byte) 0xFF) {
						//UTF-32BE w/UTF-32BE BOM
						return "UTF-32BE";
					} else if (xmp[idStart + 3] == (byte) 0xFF && xmp[idStart + 4] == (byte) 0xFE) {
						//UTF-32LE w/UTF-32LE BOM
						return "UTF-32LE";
					} else {
						//The 7 bytes after the quote didn't match any of the supported encodings
						throw new IllegalArgumentException();
					}
				default:
					//The byte fragment before the quote didn't match any of the supported encodings
					throw new IllegalArgumentException();
				}
			} else {
				//Continue the search one byte past the mismatch
				i++;
			}
		}
		throw new IllegalArgumentException();
	}
	
	private void addValidatedProperties(Map<String, Map<String, Node>> extractedProperties) throws XmpException {   
		// Built on every call. Predefined definitions go in first, and extension definitions are
		// merged on top of them.
		Map<String, Map<String, PropertyDefinition>> propertyDefinitions = buildPropertyDefinitions();

		for(String namespaceUri : extractedProperties.keySet()) {
			Map<String, Node> nodes = extractedProperties.get(namespaceUri);
			Map<String, PropertyDefinition> definitions = propertyDefinitions.get(namespaceUri);
			// An undeclared namespace is dropped as a whole. Each of its nodes is removed from the
			// DOM, and the packet itself is still accepted.
			if(definitions == null && !nodes.isEmpty()) {
				// namepsace uri is not defined
				warnings.add("There is no extension schema definition for the namespace: " + namespaceUri);
				for (Node node : nodes.values()) {
					removeNode(node);
				}
				continue;
			}
			for(String key : nodes.keySet()) {
				//If there is no definition for current property, omit it from the schema. Otherwise, try to map
				//it to the definition.
				PropertyDefinition propertyDefinition = definitions.get(key);
				if (propertyDefinition == null) {
					warnings.add("Property '" + key + "' is not a valid property in namespace: " + namespaceUri);
					removeNode(nodes.get(key));
					
				} else {
					try {
						// The two exception types lead to differently worded warnings. In both
						// cases the node leaves the DOM and nothing is stored for that key.
						XmpNode xmpProperty = propertyDefinition.parseValue(nodes.get(key), types);
						
						Map<String, XmpNode> map = properties.get(namespaceUri);
						if(map == null){
							map = new HashMap<String, XmpNode>();
							properties.put(namespaceUri, map);
						}
						
						map.put(key, xmpProperty);
					} catch (TypeManager.TypeException e) {
						warnings.add("Property '" + key + "' in schema '" + namespaceUri + "' has a type error: " +
								e.getMessage()) ;
						removeNode(nodes.get(key));
					} catch (DataType.TypeException e) {
						warnings.add("Value for property '" + key + "' (in namespace '" + namespaceUri + "') of" +
								" invalid type: " + e.getMessage());
						removeNode(nodes.get(key));
					}
				}
			}		
		}
	}

	/**
	 * Attributes have no parent in DOM, so they are detached through their owner element instead.
	 * A node with neither a parent nor an owner element makes the whole validation step fail.
	 */
	private void removeNode(Node node) throws XmpException {
		Node parentNode = node.getParentNode();
		if (parentNode == null) {
			Element ownerElement = null;
			if (node instanceof Attr) {
				ownerElement = ((Attr)node).getOwnerElement();
			}
			if (ownerElement == null) {
				throw new XmpException("Error trying to remove invalid node from XMP Document");
			} else {
				ownerElement.removeAttributeNode((Attr)node);
			}
		} else {
			parentNode.removeChild(node);
		}
	}
	
	/**
	 * addPredefinedDefinitions has to run first, because it throws when it meets a namespace that
	 * is already in the map.
	 */
	private Map<String, Map<String, PropertyDefinition>> buildPropertyDefinitions() throws XmpException {
		Map<String, Map<String, PropertyDefinition>> definitions = new HashMap<String, Map<String, PropertyDefinition>>();
		addPredefinedDefinitions(definitions);
		addExtensionDefinitions(definitions);
		return definitions;
	}
	
	private void addExtensionDefinitions (Map<String, Map<String, PropertyDefinition>> definitions) throws XmpException {

		for(PdfxIdNamespace schema : schemas.values()) {
			PropertyTable table = schema.getProperties();
			String namespaceUri = schema.getUri();
			
			Map<String,PropertyDefinition> props = definitions.get(namespaceUri);
			if(props == null) {
				//Then this is first encountter   
				props = new HashMap<String, PropertyDefinition>();
				definitions.put(namespaceUri, props);
			}
						
			for (PropertyDefinition propDef : table.getProperties().values()) {
				// When the type names differ, types.resolveType is asked for both. If both resolve
				// to types with the same name, the predefined definition is kept without an error.
				if (props.containsKey(propDef.getName())) {
					PropertyDefinition existingDef = props.get(propDef.getName());
					if(existingDef.getTypeName().equals(propDef.getTypeName())){
						continue;
					}
					DataType currentDefinedType = types.resolveType(existingDef.getTypeName());
					DataType typeToAdd = types.resolveType(propDef.getTypeName());
					//Types that resolve to the same name do not clash; the existing definition is kept
					if(currentDefinedType != null && typeToAdd != null && currentDefinedType.getName() != null
							&& currentDefinedType.getName().equals(typeToAdd.getName())) {
						continue;
					}
					// After the clash is recorded, the put below still replaces the predefined
					// definition with the extension one.
					errors.add("Extension property '" + propDef.getName() + 
							"' clashes with predefined property in schema '" + namespaceUri + "'");
				}
				
				props.put(propDef.getName(), propDef);
			}			
		}
	}

	private void addPredefinedDefinitions(Map<String, Map<String, PropertyDefinition>> definitions) {
		// The raw double cast assumes that the registry lists PdfxIdNamespace instances. Each
		// schema's URI must be unique, or a RuntimeException is thrown.
		for(PdfxIdNamespace schema : (Collection<PdfxIdNamespace>) (Collection) schemaRegistry.listSchemas()) {
			PropertyTable table = schema.getProperties();
			String namespaceUri = schema.getUri();

			Map<String,PropertyDefinition> props = definitions.get(namespaceUri);
			if(props == null) {
				//Then this is first encountter   
				props = new HashMap<String, PropertyDefinition>();
				definitions.put(namespaceUri, props);
			} else {	
				throw new RuntimeException("Programmer error.");
			}

			//Add the property definitions we encounter for the first time
			for (PropertyDefinition propDef : table.getProperties().values()) {
				if ( props.containsKey(propDef.getName())) {
					throw new RuntimeException("Programmer error.");
				}
				props.put(propDef.getName(), propDef);
			}

		}
	}

	//Adds shared property definitions of extension schemas to this document's property definition set
	private void registerExtensionProperties(List<XmpNode> extensionSchemaDefs) {
		// Several definitions for the same namespace URI are merged into one ArraySchema. Their
		// property lists are added in the order the definitions appear.
		for (XmpSchemaDefinition xmpSchema : (List<XmpSchemaDefinition>) (List) extensionSchemaDefs) {
			XmpArray properties = xmpSchema.getProperties();
			// A schema definition without a properties array contributes nothing here, although
			// its value types were already registered.
			if (properties == null) {
				continue;
			}
			//See if the schema was previously defined
			XmpTextValue namespaceUri = xmpSchema.getNamespaceUri();
			ArraySchema schemaDef = (ArraySchema) schemas.get(namespaceUri.getValue());
			if (schemaDef != null) {
				schemaDef.addProperties(properties.getItems());
			} else {
				schemaDef = new ArraySchema(namespaceUri.getValue(), properties.getItems());
				schemas.put(schemaDef.getUri(), schemaDef);
			}
		}
	}
	
	private void registerExtensionTypes(List<XmpNode> extensionSchemaDefs) throws XmpException {
		Map<String, DataType> customTypes = new HashMap<String, DataType>();
		
		for (XmpSchemaDefinition xmpSchema : (List<XmpSchemaDefinition>) (List) extensionSchemaDefs) {
			if (xmpSchema.getValueTypes() != null) {
				List<XmpTypeDefinition> xmpTypes = (List<XmpTypeDefinition>) (List) xmpSchema.getValueTypes().getItems();
				for (XmpTypeDefinition xmpType : xmpTypes) {
					// Keyed by type name, so a later definition of the same name silently replaces
					// an earlier one, even across schemas.
					customTypes.put(xmpType.getType(), xmpType.getCompiledField());
				}
			}
		}
		
		resolveTypeDefinitions(customTypes);
	}
	
	
	private Map<String, Map<String, Node>> extractProperties(Node rdfNode) throws XmpException {
		Map<String, Map<String, Node>> namspaceMap = new HashMap<String, Map<String, Node>>();
		Map<String, String> namespaceDeclarations = namespaceDeclarations(rdfNode);
		// The rdf prefix is removed only from the declarations on rdf:RDF. A declaration of rdf on
		// a description element still goes through validateNamespacePrefixes.
		namespaceDeclarations.remove("rdf");
		validateNamespacePrefixes (namespaceDeclarations);
		
		NodeList descriptionNodes = rdfNode.getChildNodes();
		for (int i = 0; i < descriptionNodes.getLength(); i++) {
			Node descriptionNode = descriptionNodes.item(i);
			// Only direct children with this exact qualified name are read. Whitespace text nodes
			// are skipped, and any other child adds an error while processing continues.
			if(descriptionNode.getNodeName().equals("rdf:Description")) {
				Map<String, String> namespaceDecls = namespaceDeclarations(descriptionNode);
				validateNamespacePrefixes (namespaceDecls);
				//Declarations on the description override those on the rdf:RDF node
				Map<String, String> combinedDecls = new HashMap<String, String>(namespaceDeclarations);
				combinedDecls.putAll(namespaceDecls);
				// namspaceMap is shared by all descriptions, so the same property in two different
				// descriptions is reported as a duplicate.
				collectProperties(combinedDecls, descriptionNode, namspaceMap);
			} else {
				if (isIgnorableText(descriptionNode)) {
					//do nothing
				} else {
					errors.add("Illegal RDF child: " + descriptionNode.getNodeName());
				}
			}
		}
		return namspaceMap;
	}
	
	private boolean isIgnorableText(Node descriptionNode) {
		if (descriptionNode.getNodeName().equals("#text")) {
			String nodeValue = descriptionNode.getNodeValue();
			if (nodeValue == null || nodeValue.trim().length() == 0) {
				//do nothing
				return true;
			}
		}
		return false;
	}

	//Verifies that namespace prefixed used are in appropriate with the namespace URI they declare. 
	//Also verifies that certain namespace URIs are used appropriately.   
	private void validateNamespacePrefixes(Map<String, String> namespaceDecls) throws XmpException {
		
		for (String prefix : namespaceDecls.keySet()) {
			String namespaceUri = namespaceDecls.get(prefix);
			// A namespace with a schema that fixes its prefix must use that prefix, and a prefix
			// listed in NameValueTable must map to its listed URI. A single mismatch rejects the
			// whole packet.
			XmpSchema schema = types.findSchema(namespaceUri);
			if (schema != null) {
				String requiredPrefix = schema.getPrefix();
				if (requiredPrefix != null && !requiredPrefix.equals(prefix)) {
					throw new XmpException("Namespace '" + namespaceUri + "' can only be used with required " +
									"prefix '" + requiredPrefix + "'");
				}
			}
			
			String requiredUri = NameValueTable.getTable().get(prefix);
			if (requiredUri != null && !requiredUri.equals(namespaceUri)) {
				throw new XmpException("Namespace prefix '" + prefix + "' can only be used with namespace " +
						"'" + requiredUri + "'");
			}
		}
	}

	private void collectProperties(Map<String, String> namespaceDecls,
			Node descriptionNode, Map<String, Map<String, Node>> namspaceMap) throws XmpException {
		//Properties written as child elements
		NodeList children = descriptionNode.getChildNodes();
		for(int j = 0; j < children.getLength(); j++){
			Node child = children.item(j);
			String localName = child.getNodeName();
			
			// Names without a colon, such as "#text" for whitespace or comment nodes, give one
			// part and are skipped. For "dc:title" the parts are "dc" and "title".
			String[] split = localName.split(":");
			if(split.length >= 2){   //prefixed name: prefix and property name
				
				String namespaceUri = namespaceDecls.get(split[0]);
				if(namespaceUri == null) {
					//We have hit a child that has a prefix that isn't declared. Reject the 
					//entire doc
					throw new XmpException("Undefined namespace prefix used: " + localName);
				}
				
				Map<String, Node> properties = namspaceMap.get(namespaceUri);
				if(properties == null) {
					//Then this is the first property in this namespace
					properties = new HashMap<String, Node>();
					namspaceMap.put(namespaceUri, properties);
				}
				
				if (properties.containsKey(split[1])) {
					// The first occurrence is kept and later ones only add an error. Attributes
					// below do not get this check.
					errors.add(new String("Duplicate instances of property " + namespaceUri + ":" + split[1]));
				} else {
					properties.put(split[1], child);					
				}
			}		
		}
		
		//Properties written as attributes
		NamedNodeMap attributes = descriptionNode.getAttributes();
		for(int j = 0; j < attributes.getLength(); j++){
			Node attribute = attributes.item(j);
			
			String localName = attribute.getNodeName();
			String[] split = localName.split(":");
			if(split.length >= 2){
				
				// Attributes with an undeclared prefix are skipped rather than rejected. This
				// covers xmlns:... declarations, whose "xmlns" prefix is not itself declared.
				String namespaceUri = namespaceDecls.get(split[0]);
				if (namespaceUri == null) {
					continue;
				}
				
				Map<String, Node> properties = namspaceMap.get(namespaceUri);
				if(properties == null) {
					//Then this is the first property in this namespace
					properties = new HashMap<String, Node>();
					namspaceMap.put(namespaceUri, properties);
				}
				
				// Plain put, so an attribute silently overwrites an element or an earlier
				// attribute with the same name in that namespace.
				properties.put(split[1], attribute);
			}		
		}
		
	}

	private Node findRdfRoot(Document document) throws XmpException {
		NodeList xmpDocChildren = document.getChildNodes();

		for (int i = 0; i < xmpDocChildren.getLength(); i++) {
			Node xmpChild = xmpDocChildren.item(i);
			// The first document-level x:xmpmeta or rdf:RDF decides the result. A leading xpacket
			// instruction is checked and skipped, but any other node, such as a comment, rejects
			// the packet.
			if (xmpChild.getNodeName().equals("x:xmpmeta")) {
				NodeList xmpChildChildren = xmpChild.getChildNodes();
				for (int j = 0; j < xmpChildChildren.getLength(); j++) {
					Node xmpGrandchildNode = xmpChildChildren.item(j);
					if (xmpGrandchildNode.getNodeName().equals("rdf:RDF")) {
						return xmpGrandchildNode;
					}
				}
				throw new XmpException ("rdf:RDF node not found inside x:xmpmeta node");
			} else if (xmpChild.getNodeName().equals("rdf:RDF")) {
				return xmpChild;
			} else if (xmpChild.getNodeName().equals("#text") && xmpChild.getNodeValue() != null 
					&& xmpChild.getNodeValue().length() > 0 ) {
				throw new XmpException("Metadata is not valid XMP");
			} else if (xmpChild.getNodeName().equals("xpacket")) {
				checkHeaderAttributes(xmpChild);
			} else {
				throw new XmpException("Metadata is not valid XMP");
			}
		}
		throw new XmpException ("Metadata is not valid XMP");
	}

	private void checkHeaderAttributes(Node xmpChild) {		
		// For a processing instruction, getNodeValue returns its data, so the split gives tokens
		// like begin="..." and id="...".
		String[] headerAttrs = xmpChild.getNodeValue().split(" ");
		for (int i = 0; i < headerAttrs.length; i++) {
			if (headerAttrs[i].startsWith("bytes")) {
				headerWarnings.add("The 'bytes' attribute is not allowed in XMP metadata header");
			} else if (headerAttrs[i].startsWith("encoding")) {
				headerWarnings.add("The 'encoding' is attribute not allowed in XMP metadata header");
			}
		}
	}
	
	private Map<String,String> namespaceDeclarations(Node node) {
		Map<String,String> decls = new HashMap<String,String>();

		NamedNodeMap attribs = node.getAttributes();
		for(int i = 0; i < attribs.getLength(); i++){
			Node child = attribs.item(i);
			String nodeName = child.getNodeName();
			// For "xmlns:dc" the substring(6) call yields the prefix "dc". A default namespace
			// declaration without a prefix is ignored.
			if (nodeName.startsWith("xmlns:")) {
				String declaration = nodeName.substring(6);
				decls.put(declaration, child.getNodeValue());			
			}
		}
		return decls;
	}

	//Resolves type definitions from type field to the type definition fields
	private void resolveTypeDefinitions(Map<String, DataType> customTypes) throws XmpException {
		Set<String> keys = customTypes.keySet();
		// A single set is shared across the whole resolution. A type that was registered as a
		// dependency of an earlier type is not entered a second time.
		Set<String> visited = new HashSet<String>();
		for (String key : new ArrayList<String>(keys)) {
			//Types already resolved as a dependency of an earlier type are skipped
			if (!visited.contains(key)) {
				resolveType(key, visited, customTypes);
			}
		}
	}
	
	//Registers a single type definition 
	private void resolveType(String type, Set<String> p, Map<String, DataType> customTypes) throws XmpException {
		// Example: if A has a field of type B and B has a field of type A, then resolving A adds
		// A, recurses into B, and B's field leads back to A. A is still unregistered at that
		// point, so the exception names A.
		if (p.contains(type)) {
			throw new XmpException("circular type def with type: " + type);
		} else {
			p.add(type);
		}
		
		DataType def = customTypes.get(type);
		if (def != null) {
			BaseStructure dataType = (BaseStructure) def;
			//Determine whether this type needs to resolve some dependencies to do its thing
			Map<String, String> fieldTypes = dataType.getFieldTypes();
			for (String key : new ArrayList<String>(fieldTypes.keySet())) {
				String fieldType = fieldTypes.get(key);
				// Only unresolved field types defined in this same packet are resolved first. An
				// unknown type outside the packet is left for registerType to judge.
				if (types.resolveType(fieldType) == null && customTypes.containsKey(fieldType)) {
					//If the field type is not resolved and it is in our custom types (and we are 
					//therefore able to resolve it), do that resolution before attempting to resolve 
					//this data type
					resolveType(fieldType, p, customTypes);
				}
			}
			try {
				types.registerType(dataType);
			} catch (TypeManager.TypeException e) {
				throw new XmpException(e.getMessage());
			}
			// Registration comes only after every dependency the packet could supply has been
			// registered.
			types.addKnownName(dataType);
		} else {
			//This is a base type (The type isn't defined in the description set
			try {
				// A name with no definition in the packet is registered as a simple value type,
				// but only when the type manager does not know it yet.
				if (types.resolveType(type) == null) {
					types.registerType(new SimpleValueType(type));
				}
			} catch (TypeManager.TypeException e) {
				throw new XmpException(e.getMessage());
			}
		}
	}
		
	public String getTitle () {
		Map<String, XmpNode> dcProperties = properties.get("http://purl.org/dc/elements/1.1/");
		if (dcProperties != null) {
			// The cast assumes that validation stored the title as an array. Only the first item
			// is returned, and an empty array gives null, the same as a missing property.
			XmpArray title = (XmpArray) dcProperties.get("title");
			if (title != null) {
				List<XmpNode> items = title.getItems();
				if (!items.isEmpty()) {
					return StringUtil.asString((Object) ((XmpTextValue) items.get(0)).getValue());
				}
			}
		}
		return null;
	}
	
	public String getSubject () {
		Map<String, XmpNode> dcProperties = properties.get("http://purl.org/dc/elements/1.1/");
		if (dcProperties != null) {
			XmpArray title = (XmpArray) dcProperties.get("subject");
			if (title != null) {
				List<XmpNode> items = title.getItems();
				if (!items.isEmpty()) {
					// Same pattern as getTitle: the first array item is returned as a string.
					return StringUtil.asString((Object) ((XmpTextValue) items.get(0)).getValue());
				}
			}
		}
		return null;
	}
	
	public String getCreator () {
		Map<String, XmpNode> dcProperties = properties.get("http://purl.org/dc/elements/1.1/");
		if (dcProperties != null) {
			XmpArray title = (XmpArray) dcProperties.get("creator");
			if (title != null) {
				List<XmpNode> items = title.getItems();
				if (!items.isEmpty()) {
					return StringUtil.asString((Object) ((XmpTextValue) items.get(0)).getValue());
				}
			}
		}
		return null;
	}
	
	public int getCreatorCount () {
		Map<String, XmpNode> dcProperties = properties.get("http://purl.org/dc/elements/1.1/");
		if (dcProperties != null) {
			XmpArray creator = (XmpArray) dcProperties.get("creator");
			if (creator != null) {
				List<XmpNode> items = creator.getItems();
				// Returns the number of creator items. Both a missing namespace and a missing
				// creator property give 0.
				return items.size();
			}
		}
		return 0;
	}
	
	public XmpStructure getResourceRef () {
		Map<String, XmpNode> mmProperties = properties.get("http://ns.adobe.com/xap/1.0/mm/");
		if (mmProperties != null) {
			XmpNode node = mmProperties.get("ResourceRef");
			// Unlike the text getters, a value of another kind gives null here instead of a
			// ClassCastException.
			if (node instanceof XmpStructure) {
				return (XmpStructure) node;
			}
		}
		
		return null;
	}
	
	public String getKeywords () {
		Map<String, XmpNode> properties2 = properties.get("http://ns.adobe.com/pdf/1.3/");
		if (properties2 != null) {
			// Read from a different namespace URI than the dc array getters, and read as a single
			// text value rather than an array.
			XmpTextValue creatorTool = (XmpTextValue) properties2.get("Keywords");
			if (creatorTool != null) {
				return StringUtil.asString((Object) creatorTool.getValue());
			}
		}
		return null;		
	}

	public String getCreatorTool() {
		Map<String, XmpNode> properties2 = properties.get("http://ns.adobe.com/xap/1.0/");
		if (properties2 != null) {
			XmpTextValue creatorTool = (XmpTextValue) properties2.get("CreatorTool");
			if (creatorTool != null) {
				return StringUtil.asString((Object) creatorTool.getValue());
			}
		}
		
		return null;
	}

	public String getProducer() {
		Map<String, XmpNode> properties2 = properties.get("http://ns.adobe.com/pdf/1.3/");
		if (properties2 != null) {
			XmpTextValue creatorTool = (XmpTextValue) properties2.get("Producer");
			if (creatorTool != null) {
				return StringUtil.asString((Object) creatorTool.getValue());
			}
		}
		
		return null;
	}
	
	public String getTextProperty (String namespace, String property) {
		Map<String, XmpNode> properties2 = properties.get(namespace);
		if (properties2 != null) {
			XmpNode textNode = properties2.get(property);
			// The instanceof check makes this return null for arrays and structures, as well as
			// for missing properties.
			if (textNode instanceof XmpTextValue) {
				return StringUtil.asString((Object) ((XmpTextValue)textNode).getValue());
			}
		}
		
		return null;
	}

	public String getCreateDate() {
		Map<String, XmpNode> properties2 = properties.get("http://ns.adobe.com/xap/1.0/");
		if (properties2 != null) {
			XmpTextValue creatorTool = (XmpTextValue) properties2.get("CreateDate");
			if (creatorTool != null) {
				return StringUtil.asString((Object) creatorTool.getValue());
			}
		}
		
		return null;
	}
	
	public String getModifyDate() {
		Map<String, XmpNode> properties2 = properties.get("http://ns.adobe.com/xap/1.0/");
		if (properties2 != null) {
			XmpTextValue creatorTool = (XmpTextValue) properties2.get("ModifyDate");
			if (creatorTool != null) {
				return StringUtil.asString((Object) creatorTool.getValue());
			}
		}
		
		return null;
	}

	public String getDescription() {
		Map<String, XmpNode> dcProperties = properties.get("http://purl.org/dc/elements/1.1/");
		if (dcProperties != null) {
			XmpArray descArray = (XmpArray) dcProperties.get("description");
			if (descArray != null) {
				List<XmpNode> items = descArray.getItems();
				if (!items.isEmpty()) {
					// Returns only the first item of the description array.
					return StringUtil.asString((Object) ((XmpTextValue) items.get(0)).getValue());
				}
			}	
		}
		return null;
	}

	public String getPdfaPart() {
		Map<String, XmpNode> pdfaIdProperties = properties.get("http://www.aiim.org/pdfa/ns/id/");
		if (pdfaIdProperties != null) {
			// The part and the conformance value are read as separate text properties of the same
			// namespace.
			XmpTextValue partProp = (XmpTextValue) pdfaIdProperties.get("part");
			if (partProp != null) {
				return StringUtil.asString((Object) partProp.getValue());
			}			
		}
		return null;
	}
	
	public String getPdfaConformance() {
		Map<String, XmpNode> pdfaIdProperties = properties.get("http://www.aiim.org/pdfa/ns/id/");
		if (pdfaIdProperties != null) {
			XmpTextValue partProp = (XmpTextValue) pdfaIdProperties.get("conformance");
			if (partProp != null) {
				return StringUtil.asString((Object) partProp.getValue());
			}			
		}
		return null;
	}
	
	

	public boolean hasErrors() {
		// A rejected packet, a missing Metadata key and a clash between extension and predefined
		// definitions each add to this list.
		return !errors.isEmpty();
	}

	public List<String> getErrors() {
		return errors;
	}

	public boolean hasFilter() {
		return filterPresent;
	}
	
	public boolean isMetadataMissing() {
		return metadataMissing;
	}
	
	@SuppressWarnings("serial")
	public static class XmpException extends Exception {
		public XmpException (String message) {
			super (message);
		}
		
		public XmpException (String message, Exception cause) {
			super (message, cause);
		}
	}

	public List<String> getHeaderWarnings() {
		return headerWarnings;
	}
	
	public byte[] serialize() throws PDFException {
		// The document is null when the Metadata key was missing or the XML failed to parse.
		if (document == null) {
			throw new PDFException("Error trying to rewrite XMP Document. Document is null.");
		}
		
		DOMSource node = new DOMSource(document);
        TransformerFactory fac = TransformerFactory.newInstance();
        try {
			// A transformer with no stylesheet copies the DOM unchanged, including every removal
			// that validation made.
			Transformer trans = fac.newTransformer();
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(); 
			trans.transform(node, new StreamResult(outStream));
			return outStream.toByteArray();	
		} catch (TransformerException e) {
			throw new PDFException("Failed to rewrite XMP Document");
		}
	}

	/**
	 * Holds property-level problems. Each entry here matches a node that was removed from the
	 * serialized document.
	 */
	public List<String> getWarnings() {
		return warnings;
	}
}
