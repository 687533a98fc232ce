/*
 * Parses a slide master stream once into an XmlElement tree and answers SlideMasterData queries by
 * walking that tree. Shapes come from cSld/spTree and are rebuilt on every call, while the three
 * text style sets and the color map are built lazily and cached on the instance. Style sets are
 * unmarshalled with a shared JAXBContext into CTTextListStyle and wrapped as ListStyle; building
 * one alters its source element in the tree, so each is attempted at most once. The background is
 * the first cSld/bg/bgPr, wrapped in a FillFactory with the caller's resources.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.StyleSource;
import org.docx4j.dml.CTTextListStyle;
import com.solvalio.ooxml.drawing3.DrawingResources;
import com.solvalio.presentation.render.model.Shape2;
import com.solvalio.presentation.render.model.Slide;
import com.solvalio.presentation.render.model.SlideMasterData;
import com.solvalio.xml.Attributes2;
import com.solvalio.xml.XmlParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.w3c.dom.Document;

/**
 * Provides the base model for a PPTX slide master file: its shapes,
 * text styles, color map and background. 
 * 
 *
 */
public class PresentationPart implements SlideMasterData {
	private static final String presentationNs =
		DrawingNamespace.Presentation.getUri();
	
	private static final String drawingNs =
		DrawingNamespace.Drawing.getUri();
	
	/**
	 * Tree parsed in the constructor; the style getters alter parts of it in place.
	 */
	XmlElement root;

	/**
	 * Created once when the class loads; if creation fails it stays null and every style getter
	 * returns null.
	 */
	private static final JAXBContext jaxbContext = createJaxbContext();

	/**
	 * Each loaded flag is set before any work, so a failed or empty load is not retried and its
	 * style stays null.
	 */
	private boolean titleStylesLoaded = false;
	private Slide titleStyles;
	
	private boolean bodyStylesLoaded = false;
	private Slide bodyStyles;
	
	private boolean otherStylesLoaded = false;
	private Slide otherStyles;
	
    /**
     * Null until getColorMap first runs; then holds the clrMap attribute names mapped to their
     * values.
     */
    private Map<String,String> colorMap = null;
	

	/**
	 * The whole stream is parsed here, so XML or IO errors surface at construction and not in
	 * later getters.
	 */
	public PresentationPart(InputStream source) throws XmlParseException,
			IOException {
		Attributes2 input = new Attributes2();
		input.parse(source);
		
		root = new XmlElement(input);
	}

	@Override
	public List<Shape2> getShapes() {
		// A missing cSld or spTree yields an empty list, never null.
		List<Shape2> shapes = new ArrayList<Shape2>();
		List list = root.getChildren(presentationNs, "cSld");
		if (list.isEmpty()) {
			return shapes;
		}
		
		// Only the first cSld and the first spTree are read.
		XmlElement children = (XmlElement) list.get(0);
		list = children.getChildren(presentationNs, "spTree");
		if (list.isEmpty()) {
			return shapes;
		}
		
		children = (XmlElement) list.get(0);
		for (XmlElement node : children.getChildren()) {
			String name = node.getLocalName();
			
			// sp and cxnSp share one model; children with any other name are skipped.
			if ("sp".equals(name) || "cxnSp".equals(name)) {
				shapes.add(new PlaceholderShape(node));
			} else if ("grpSp".equals(name)) {
				shapes.add(new GroupShape(node));
			} else if ("pic".equals(name)) {
				shapes.add(new Picture2(node));
			} else if ("graphicFrame".equals(name)){
				// Frames that are neither a table nor an OLE picture give null and are left out.
				Shape2 frame = graphicFrameShape(node);
				if (frame != null){
					shapes.add(frame);
				}
			}
		}

		return shapes;
	}
	
	/**
	 * Returns the model of a graphic frame: a table, or the picture of an
	 * embedded OLE object.
	 * @param shape
	 * @return
	 */
	private Shape2 graphicFrameShape(XmlElement shape) {
		List graphics = shape.getChildren(drawingNs, "graphic");
		if (graphics.isEmpty()){
			return null;
		}
		
		List graphicData = ((XmlElement )graphics.get(0)).getChildren(drawingNs, "graphicData");
		if (graphicData.isEmpty()){
			return null;
		}
		
		XmlElement data = (XmlElement) graphicData.get(0);
		// A table is checked first and wins over an OLE fallback; Table2 gets both the tbl element
		// and the enclosing frame.
		List tables = data.getChildren(drawingNs, "tbl");
		if (!tables.isEmpty()){
			XmlElement table = (XmlElement) tables.get(0);
			return new Table2(table, shape);
		}
		
		/*
		 * <mc:AlternateContent>
		 * 		<mc:Fallback>
		 * 			<p:oleObj>
		 * 				<p:pic>
		 */
		List alternates = data.getChildren("http://schemas.openxmlformats.org/markup-compatibility/2006", "AlternateContent");
		// Only the first element at each step is followed; a break anywhere in the chain yields
		// null.
		if (!alternates.isEmpty()){
			List fallbacks = ((XmlElement) alternates.get(0)).getChildren("http://schemas.openxmlformats.org/markup-compatibility/2006", "Fallback");
			if (!fallbacks.isEmpty()){
				List objects = ((XmlElement) fallbacks.get(0)).getChildren(presentationNs, "oleObj");
				
				if (!objects.isEmpty()){
					List pics = ((XmlElement) objects.get(0)).getChildren(presentationNs, "pic");
					if (!pics.isEmpty()){
					    XmlElement pic = (XmlElement) pics.get(0);
			    		return new Picture2(pic);
					}
				}
			}
		}
		
		return null;
	}
	
	@Override
	public Slide getTitleStyles() {
		if (!titleStylesLoaded) {
			titleStylesLoaded = true;
			
			if (jaxbContext == null) {
				return null;
			}

			List list = root.getChildren(presentationNs, "txStyles");
			if (list.size() > 0) {
				list = ((XmlElement) list.get(0)).getChildren(presentationNs, "titleStyle");
				if (list.size() > 0) {
					XmlElement source = (XmlElement) list.get(0);
					/*
					 * Change the tag designations so that the model will
					 * read properly.
					 */
					source.setNamespacedText(presentationNs, "lstStyle");
					
					// parseDocument may return null, in which case no style is built and the null
					// result stays cached by the flag.
					Document doc = source.parseDocument(DrawingNamespace.Drawing.getUri());
					if (doc != null) {
						try {
							// Any unmarshalling failure is logged and leaves titleStyles null.
							CTTextListStyle style = jaxbContext.createUnmarshaller().unmarshal(doc, CTTextListStyle.class).getValue();
							titleStyles = new ListStyle(style);
						} catch (Exception e) {
							com.solvalio.util.LicenseValidator.logThrowable(new RuntimeException(e));
						}
					}
				}
			}
		}
		return titleStyles;
	}
	
	private static JAXBContext createJaxbContext() {
		try {
			return JAXBContext.newInstance(CTTextListStyle.class);
		} catch (JAXBException e) {
			com.solvalio.util.LicenseValidator.logThrowable(new RuntimeException(e));
		}

		return null;
	}
	
	@Override
	public Slide getBodyStyles() {
		// Same steps as getTitleStyles, for the bodyStyle element, cached in bodyStyles.
		if (!bodyStylesLoaded) {
			bodyStylesLoaded = true;
			
			if (jaxbContext == null) {
				return null;
			}

			List list = root.getChildren(presentationNs, "txStyles");
			if (list.size() > 0) {
				list = ((XmlElement) list.get(0)).getChildren(presentationNs, "bodyStyle");
				if (list.size() > 0) {
					XmlElement source = (XmlElement) list.get(0);
					/*
					 * Change the tag designations so that the model will
					 * read properly.
					 */
					source.setNamespacedText(presentationNs, "lstStyle");
					
					Document doc = source.parseDocument(DrawingNamespace.Drawing.getUri());
					if (doc != null) {
						try {
							CTTextListStyle style = jaxbContext.createUnmarshaller().unmarshal(doc, CTTextListStyle.class).getValue();
							bodyStyles = new ListStyle(style);
						} catch (Exception e) {
							com.solvalio.util.LicenseValidator.logThrowable(new RuntimeException(e));
						}
					}
				}
			}
		}
		return bodyStyles;
	}
	
	@Override
	public Slide getOtherStyles() {
		// Same steps as getTitleStyles, for the otherStyle element, cached in otherStyles.
		if (!otherStylesLoaded) {
			otherStylesLoaded = true;
			
			if (jaxbContext == null) {
				return null;
			}

			List list = root.getChildren(presentationNs, "txStyles");
			if (list.size() > 0) {
				list = ((XmlElement) list.get(0)).getChildren(presentationNs, "otherStyle");
				if (list.size() > 0) {
					XmlElement source = (XmlElement) list.get(0);
					/*
					 * Change the tag designations so that the model will
					 * read properly.
					 */
					source.setNamespacedText(presentationNs, "lstStyle");
					
					Document doc = source.parseDocument(DrawingNamespace.Drawing.getUri());
					if (doc != null) {
						try {
							CTTextListStyle style = jaxbContext.createUnmarshaller().unmarshal(doc, CTTextListStyle.class).getValue();
							otherStyles = new ListStyle(style);
						} catch (Exception e) {
							com.solvalio.util.LicenseValidator.logThrowable(new RuntimeException(e));
						}
					}
				}
			}
		}
		return otherStyles;
	}
	
	@Override
	public NameResolver getColorMap() {
		/*
		 * Build up the map if necessary.
		 */
	    if (colorMap == null) {
	    	// The map is built once; later calls reuse it even if clrMap was absent and the map is
	    	// empty.
	    	colorMap = new HashMap<String, String>();
	    	List clrMaps = root.getChildren(presentationNs, "clrMap");
	    	if (clrMaps.size() > 0) {
	    		Attributes2 map = ((XmlElement) clrMaps.get(0)).getElement();
	    		
	    		for (Enumeration e = map.enumerateAttributeNames(); e.hasMoreElements();) {
	    			String name = (String) e.nextElement();
	    			// Every attribute of the first clrMap is copied, e.g. bg1="lt1" maps bg1 to
	    			// lt1.
	    			colorMap.put(name, map.getAttribute(name));
	    		}
	    	}
	    }
	    
        // A new resolver is made per call, but all share the cached map; unmapped names pass
        // through, so with bg1 mapped to lt1, bg1 gives lt1 and accent1 gives accent1.
        return new NameResolver() {
            @Override
            public String resolveName(String name) {
                String mapped = colorMap.get(name);
                if (mapped == null) {
                    return name;
                }
                return mapped;
            }
        };
	}
	
	@Override
	public StyleSource getBackground(DrawingResources pack) {
		List csldlst = root.getChildren(presentationNs, "cSld");
		// Any missing step in cSld/bg/bgPr yields null, so a bg without bgPr gives no background.
		if (csldlst.size() > 0) {
			List bglst = ((XmlElement) csldlst.get(0)).getChildren(presentationNs, "bg");
			if (bglst.size() > 0) {
				List bgPr = ((XmlElement) bglst.get(0)).getChildren(presentationNs, "bgPr");
				if (bgPr.size() > 0){
					return new FillFactory((XmlElement) bgPr.get(0), pack);
				}
			}
		}

		return null;
	}

}
