/*
 * Renders a free-form Gouraud triangle mesh, read from a PDF shading stream, into an ARGB image.
 * The constructor reads the bit widths, the Decode ranges and an optional function from the
 * shading dictionary. Each render call decodes the stream into triangles through buildTriangles
 * and readVertex. fillTriangles then maps every device pixel to page space, finds a containing
 * triangle, interpolates colour along two crossed edges and then across the scan line, and writes
 * component values and alpha. The color converter produces the final ARGB pixels, and pixels
 * outside every triangle keep zero alpha.
 */
package com.solvalio.rb.shading;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.function.FunctionEvaluator;
import com.solvalio.rb.function.PDFFunction;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.List;
import java.util.Vector;

public class GouraudFreeformShading extends Shading {
	/**
	 * The component count of this converter sizes each vertex colour when there is no function,
	 * and it sizes the per-pixel component buffer in render.
	 */
	ColorConverter colorSpace;
	private PDFFunction function;
	private PdfStream stream;
	private int bitsPerFlag;
	private int bitsPerCoordinate;
	/**
	 * Largest raw coordinate value, used to scale a reading into 0..1; for example, 8 bits gives
	 * 255.
	 */
	private long maxCoordinate;
	private int bitsPerComponent;
	private int maxComponent;
	float decodeXMin = 0, decodeXMax = 1, decodeYMin = 0, decodeYMax = 1;
	/**
	 * Holds min/max pairs, one pair per colour component, or a single pair for the parametric
	 * value when a function is present.
	 */
	float[] colorDecode;

	public GouraudFreeformShading(PdfDictionary shadingDict, PageResourceManager resManager, ColorConverter cc) throws PDFException {
		super(shadingDict);
		
		colorSpace = cc;

		bitsPerFlag = StringUtil.intOrDefault(shadingDict.getResolved("BitsPerFlag"), 8);
		bitsPerCoordinate = StringUtil.intOrDefault(shadingDict.getResolved("BitsPerCoordinate"), 8);
		// Math.pow works in double, so 32-bit coordinates give 4294967295, which still fits in the
		// long.
		maxCoordinate = (long) (Math.pow(2, bitsPerCoordinate) - 1);
		bitsPerComponent = StringUtil.intOrDefault(shadingDict.getResolved("BitsPerComponent"), 8);
		maxComponent = (int) (Math.pow(2, bitsPerComponent) - 1);
		

		PdfObject fun = shadingDict.getResolved("Function");
		if (fun != null) {
			function = PDFFunction.parseFunction(fun, resManager);
		}

		PdfObject decodeObj = shadingDict.getResolved("Decode");
		if (!(decodeObj instanceof PdfArray)) {
			throw new PDFException("Missing Decode array in Gouraud shading.");
		}

		// Expected Decode length is 4 for the x and y ranges, plus 2 per colour component or 2 for
		// a function's single input; for example, RGB without a function needs 4 + 6 = 10 entries.
		int decodeLen = 4;
		if (function == null) {
			decodeLen += (cc.getNumComponents() * 2); 
		} else {
			decodeLen += 2;
		}
		
		PdfArray decArray = (PdfArray) decodeObj;
		if (decArray.size() < decodeLen) {
			throw new PDFException("Invalid decode array in Gouraud shading.");
		}

		decodeXMin = StringUtil.floatValue(decArray.getResolved(0));
		decodeXMax = StringUtil.floatValue(decArray.getResolved(1));
		decodeYMin = StringUtil.floatValue(decArray.getResolved(2));
		decodeYMax = StringUtil.floatValue(decArray.getResolved(3));
		
		if (function == null) {
			colorDecode = new float[cc.getNumComponents() * 2];
			
			for (int i = 0; i < cc.getNumComponents(); i++) {
				colorDecode[i * 2] = StringUtil.floatValue(decArray.getResolved(i * 2 + 4));
				colorDecode[i * 2 + 1] = StringUtil.floatValue(decArray.getResolved(i * 2 + 4 + 1));
			}
			
		} else {
			colorDecode = new float[2];
			colorDecode[0] = StringUtil.floatValue(decArray.getResolved(4));
			colorDecode[1] = StringUtil.floatValue(decArray.getResolved(5));
		}

		// The vertex data is the stream's own content; this check runs only after the Decode array
		// has been parsed.
		if (shadingDict instanceof PdfStream) {
			stream = (PdfStream) shadingDict;
		} else {
			throw new PDFException("Invalid Gouraud Freeform shading: Not a stream.");
		}
	}

	@Override
	public BufferedImage render(Rectangle renderingViewport, AffineTransform pageToDeviceTransform, AffineTransform deviceToPageTransform) throws NoninvertibleTransformException, PDFException {
		// One evaluator is created per render and shared by readVertex, which only tests it for
		// null, and by fillTriangles, which evaluates it.
		FunctionEvaluator fe = null;
		if (function != null) {
			fe = function.createEvaluator();
		}

		// Get all triangles in the shading, in page coordinates.
		List<Triangle> triangles = buildTriangles(fe);
		// An empty mesh yields a fully transparent image the size of the viewport.
		if (triangles.size() == 0) {
			return new BufferedImage(renderingViewport.width, renderingViewport.height, BufferedImage.TYPE_INT_ARGB);
		}

		// Holds one int per component per pixel in the range 0..255, matching the 8 bits per
		// component passed to convertToArgb.
		int[] rgbData = new int[renderingViewport.width * renderingViewport.height * colorSpace.getNumComponents()];
		byte[] alpha = new byte[renderingViewport.width * renderingViewport.height];

		fillTriangles(renderingViewport, rgbData, colorSpace.getNumComponents(), alpha, deviceToPageTransform, fe, triangles);

		BufferedImage bi = new BufferedImage(renderingViewport.width, renderingViewport.height, BufferedImage.TYPE_INT_ARGB);
		int[] argbData = ((DataBufferInt) bi.getRaster().getDataBuffer()).getData();
		colorSpace.convertToArgb(rgbData, renderingViewport.width, renderingViewport.height, 8, argbData, 0);

		// The signed byte widens before the shift, so (byte) 255, which is -1, becomes 0xFF000000
		// and the pixel is opaque; 0 leaves it transparent.
		for (int i = 0; i < alpha.length; i++) {
			argbData[i] = (argbData[i] & 0xFFFFFF) | (alpha[i] << 24);
		}

		return bi;
	}
	
	
	/**
	 * Reads one flag per vertex. Flag 0 starts a triangle of three fresh vertices. Flag 1 reuses
	 * the previous triangle's second and third vertices, and flag 2 reuses its first and third.
	 * Flags 1 and 2 therefore need a preceding triangle, since lastElement on an empty Vector
	 * throws NoSuchElementException.
	 */
	private List<Triangle> buildTriangles(FunctionEvaluator fe) throws PDFException {
		Vector<Triangle> triangles = new Vector<Triangle>();
		
		// Parse triangle data
		byte[] b = stream.getDecodedData();
		
		BitReader br = new BitReader(b);
		
		while (br.remainingBits() > 0) {
			int vertexFlag;
			
			vertexFlag = (int)br.readBits(bitsPerFlag);
			
			switch(vertexFlag) {
				case 0:	{
					Triangle triangle = new Triangle();
					
					triangle.firstPoint = readVertex(br, fe);

					// The flags of a new triangle's second and third vertices are read and
					// ignored, so the bit position stays aligned with the vertex data.
					br.readBits(bitsPerFlag);
					triangle.secondPoint = readVertex(br, fe);

					br.readBits(bitsPerFlag);
					triangle.thirdPoint = readVertex(br, fe);

					triangles.add(triangle);
					GeneralPath gp = new GeneralPath();
					gp.moveTo(triangle.firstPoint.posX, triangle.firstPoint.posY);
					gp.lineTo(triangle.secondPoint.posX, triangle.secondPoint.posY);
					gp.lineTo(triangle.thirdPoint.posX, triangle.thirdPoint.posY);
					gp.closePath();
					
					break;
				}
				case 1: {
					Triangle triangle = new Triangle();

					Triangle lastTriangle = triangles.lastElement();
					
					// Neighbouring triangles share the same Vertex objects by reference.
					triangle.firstPoint = lastTriangle.secondPoint;
					triangle.secondPoint = lastTriangle.thirdPoint;
					triangle.thirdPoint = readVertex(br, fe);
					
					triangles.add(triangle);
					GeneralPath gp = new GeneralPath();
					gp.moveTo(triangle.firstPoint.posX, triangle.firstPoint.posY);
					gp.lineTo(triangle.secondPoint.posX, triangle.secondPoint.posY);
					gp.lineTo(triangle.thirdPoint.posX, triangle.thirdPoint.posY);
					gp.closePath();
					
					break;
				}
				case 2: {
					Triangle triangle = new Triangle();
					
					Triangle lastTriangle = triangles.lastElement();
					
					triangle.firstPoint = lastTriangle.firstPoint;
					triangle.secondPoint = lastTriangle.thirdPoint;
					triangle.thirdPoint = readVertex(br,fe);
					
					triangles.add(triangle);
					GeneralPath gp = new GeneralPath();
					gp.moveTo(triangle.firstPoint.posX, triangle.firstPoint.posY);
					gp.lineTo(triangle.secondPoint.posX, triangle.secondPoint.posY);
					gp.lineTo(triangle.thirdPoint.posX, triangle.thirdPoint.posY);
					gp.closePath();
					break;
				}
				default: {
					throw new PDFException("Invalid vertex flag in Gouraud Freeform Shading: " + vertexFlag);
				}
			}
		}
		
		return triangles;
	}
	
	
	/**
	 * Each coordinate is read as bitsPerCoordinate bits and mapped into its Decode range. For
	 * example, with 8 bits, a raw 128 and an x range of 0..100, the result is 128/255 × 100 ≈
	 * 50.2.
	 */
	private Vertex readVertex(BitReader br, FunctionEvaluator fe) throws PDFException{
		Vertex vertex = new Vertex();
		
		float f = (float) br.readBits(bitsPerCoordinate);
		f /= maxCoordinate;
		
		vertex.posX = decodeXMin + (f * (decodeXMax - decodeXMin));

		f = br.readBits(bitsPerCoordinate);
		f /= maxCoordinate;
		
		vertex.posY = decodeYMin + (f * (decodeYMax - decodeYMin));

		// Without a function, every colour component is read and mapped through its own Decode
		// pair; with a function, only the single parametric value t is read.
		if (fe == null) {
			int numComponents = colorSpace.getNumComponents();
			
			vertex.color = new float[numComponents];
			
			for (int i = 0; i < numComponents; i++) {
				f = (float) br.readBits(bitsPerComponent);
				f /= maxComponent;
				f = colorDecode[i * 2] + f * (colorDecode[i * 2 + 1] - colorDecode[i * 2]);
				
				vertex.color[i] = f;
			}
		
		} else {
			f = (float) br.readBits(bitsPerComponent);
			f /= maxComponent;
			
			f = colorDecode[0] + f * (colorDecode[1] - colorDecode[0]);
			
			vertex.color = new float[] { f };
		}
		
		// Each vertex ends on a byte boundary, so skip any padding bits.
		int padBits = br.remainingBits() % 8;
		if (padBits > 0) {
			br.readBits(padBits);
		}
		
		return vertex;
	}
	
	/**
	 * Each pixel is offset by the viewport origin and transformed into page space. Triangles are
	 * tested in list order, and the first one that contains the point and yields two edge
	 * crossings colours it.
	 */
	private void fillTriangles(Rectangle renderingViewport, int[] rgbData, int numColorComponents, byte[] alpha, AffineTransform deviceToPageTransform, FunctionEvaluator fe, List<Triangle> triangles) throws PDFException {
		
		Point p = new Point();
		Point2D.Float pageCoord = new Point2D.Float();
		// Two Intersection objects are reused for every pixel; the crossing count indexes them, so
		// each later edge writes into the first unfilled slot.
		Intersection[] sideIntersections = new Intersection[] {new Intersection(), new Intersection()};
		
		float[] inpt = new float[1];
		float[] outpt = null;
		
		for (int y = 0; y < renderingViewport.height; y++) {
			
			// These offsets advance once per pixel at the end of the inner loop, whether or not a
			// triangle matched.
			int rgbOffset = y * renderingViewport.width * numColorComponents;
			int alphaOffset = y * renderingViewport.width;
			
			for (int x = 0; x < renderingViewport.width; x++) {
				p.x = x + renderingViewport.x;
				p.y = y + renderingViewport.y;

				deviceToPageTransform.transform(p, pageCoord);
				
				// Check if this pixel is inside of any triangles
				for (Triangle t : triangles) {					
					
					// Use the first triangle that contains the point and whose edges the scan line crosses in two places.
					if (t.contains(pageCoord.x, pageCoord.y)) {
						
						// Intersect the horizontal line through this point with the triangle's edges
						int intersections = 0;
						
						if (intersectEdge(t.firstPoint, t.secondPoint, pageCoord, sideIntersections[intersections])) {
							intersections++;
						}
						
						if (intersectEdge(t.firstPoint, t.thirdPoint, pageCoord, sideIntersections[intersections])) {
							intersections++;
						}
						
						// The third edge is tried only when fewer than two crossings were found; a
						// point level with a vertex can already count the two edges meeting there.
						if (intersections < 2) {
							// Fewer than two edges crossed so far, try the third edge
							if (intersectEdge(t.secondPoint, t.thirdPoint, pageCoord, sideIntersections[intersections])) {
								intersections++;
							}
						}
						
						if (intersections == 2) {
							// Linear interpolation of color on each edge.
							double color0Ratio = Math.abs(sideIntersections[0].edgeP1.posY - sideIntersections[0].edgeP2.posY);
							double color0Prime1 = Math.abs(sideIntersections[0].crossY - sideIntersections[0].edgeP2.posY) / color0Ratio;
							double color0Prime2 = Math.abs(sideIntersections[0].crossY - sideIntersections[0].edgeP1.posY) / color0Ratio; 

							if (color0Ratio == 0) {
								color0Prime2 = color0Prime1 = 0.5;
							}
							
							double color1Ratio = Math.abs(sideIntersections[1].edgeP1.posY - sideIntersections[1].edgeP2.posY);
							double color1Prime1 = Math.abs(sideIntersections[1].crossY - sideIntersections[1].edgeP2.posY) / color1Ratio;
							double color1Prime2 = Math.abs(sideIntersections[1].crossY - sideIntersections[1].edgeP1.posY) / color1Ratio;
							
							if (color1Ratio == 0) {
								color1Prime2 = color1Prime1 = 0.5;
							}
							
							// Now linear interpolation of those two colors.
							double colorXRatio = Math.abs(sideIntersections[0].crossX - sideIntersections[1].crossX);
							double colorXPrime1 = Math.abs(pageCoord.x - sideIntersections[1].crossX) / colorXRatio;
							double colorXPrime2 = Math.abs(pageCoord.x - sideIntersections[0].crossX) / colorXRatio;

							if (colorXRatio == 0) {
								colorXPrime1 = colorXPrime2 = 0.5;
							}
							
							// With a function, the interpolated parametric value is evaluated, and
							// each output component is scaled to 0..255 with rounding.
							if (fe != null) {
								inpt[0] = (float) (colorXPrime1 * ((color0Prime1 * sideIntersections[0].edgeP1.color[0]) + (color0Prime2 * sideIntersections[0].edgeP2.color[0])) + (colorXPrime2 * ((color1Prime1 * sideIntersections[1].edgeP1.color[0]) + (color1Prime2 * sideIntersections[1].edgeP2.color[0]))));
								outpt = fe.evaluate(inpt, outpt);
							
								for (int i = 0; i < numColorComponents; i++) {
									rgbData[rgbOffset + i] = (int) (outpt[i] * 255 + 0.5f);
								}
							} else {
								for (int i = 0; i < numColorComponents; i++) {
									float f = (float) (colorXPrime1 * ((color0Prime1 * sideIntersections[0].edgeP1.color[i]) + (color0Prime2 * sideIntersections[0].edgeP2.color[i])) + (colorXPrime2 * ((color1Prime1 * sideIntersections[1].edgeP1.color[i]) + (color1Prime2 * sideIntersections[1].edgeP2.color[i]))));
									// Clamps to 0..1 before scaling, so 0.5 becomes (int)(127.5 +
									// 0.5) = 128.
									f = f > 1 ? 1 : (f < 0 ? 0 : f);
									rgbData[rgbOffset + i] = (int) (f * 255 + 0.5f);
								}
							}

							alpha[alphaOffset] = (byte) 255;
							
							break;
						}
					}
				}
				
				rgbOffset += numColorComponents;
				alphaOffset++;
			}
		}
	}
	
	
	/**
	 * Always records the edge endpoints and the scan-line y, then reports whether the horizontal
	 * line through the point crosses this segment, setting crossX. A horizontal edge counts only
	 * when it lies on that same line, and the crossing is then the pixel's own x.
	 */
	private boolean intersectEdge(Vertex edgeP1, Vertex edgeP2, Point2D.Float scanLine, Intersection i) {
		i.edgeP1 = edgeP1;
		i.edgeP2 = edgeP2;
		i.crossY = scanLine.y;
		
		// Find the bounding box of the points on this edge
		float minX = (edgeP1.posX < edgeP2.posX ? edgeP1.posX : edgeP2.posX);
		float minY = (edgeP1.posY < edgeP2.posY ? edgeP1.posY : edgeP2.posY);
		float maxX = (edgeP1.posX > edgeP2.posX  ? edgeP1.posX : edgeP2.posX);
		float maxY = (edgeP1.posY > edgeP2.posY ? edgeP1.posY : edgeP2.posY);
		
		if (edgeP1.posY == edgeP2.posY) {
			// This is a horizontal line.
			// This result is only valid if it's on the same line and intersects this edge.
			if (scanLine.y == edgeP1.posY) {
				i.crossX = scanLine.x;
				
				if (i.crossX >= minX && i.crossX <= maxX) {
					// We found a valid intersection
					return true;
				} else {
					return false;
				}
			} else {
				return false; 
			}
		} else if (edgeP1.posX == edgeP2.posX) {
			// Vertical line
			i.crossX = edgeP1.posX;
			
			if (i.crossY >= minY && i.crossY <= maxY) {
				return true;
			} else {
				return false;
			}
		}

		// x = x1 + (y - y1) / slope
		
		float slope = (edgeP2.posY - edgeP1.posY) / (edgeP2.posX - edgeP1.posX);
		i.crossX = edgeP1.posX + (scanLine.y - edgeP1.posY) / slope;
		
		// The crossing must lie within the edge's bounding box on both axes; being inclusive, this
		// lets a shared vertex count for both of its edges.
		if (i.crossX >= minX && i.crossX <= maxX &&
			i.crossY >= minY && i.crossY <= maxY) {
			
			return true;
		}
		
		return false;
	}
	


	
	@Override
	public ColorConverter getColorSpace() {
		return colorSpace;
	}

	@Override
	public String getDescription() {
		return "Free-Form Gouraud Triangle Mesh";
	}
	
	/**
	 * Position in page coordinates after the Decode mapping, and colour as either every component
	 * or the single parametric value.
	 */
	private static class Vertex {
		float[] color;
		float posY;
		float posX;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("Point: [").append(posX).append(",").append(posY).append("] - Color: [");
			
			for (int i = 0; i < color.length; i++) {
				if (i > 0) {
					sb.append(",");
				}
				
				sb.append(color[i]);
			}
			
			sb.append(']');
			
			return sb.toString();
		}
	}
	
	/**
	 * One scan-line crossing and the edge it lies on, whose endpoints supply the colours and
	 * weights for interpolation.
	 */
	private static class Intersection {
		float crossX;
		float crossY;
		Vertex edgeP1;
		Vertex edgeP2;
	}
	
	/**
	 * Vertices may be shared with the neighbouring triangles of a strip or fan.
	 */
	private static class Triangle {
		Vertex firstPoint;
		Vertex secondPoint;
		Vertex thirdPoint;
		
		
		@Override
		public String toString() {
			return firstPoint.toString() + ", " + secondPoint.toString() + ", " + thirdPoint.toString();
		}


		// Barycentric test relative to the third point
		public boolean contains(float x, float y) {
	        float tx = x - thirdPoint.posX;
	        float ty = y - thirdPoint.posY;

	        float dy23 = secondPoint.posY - thirdPoint.posY;
	        float dx32 = thirdPoint.posX - secondPoint.posX;
	        float dy31 = thirdPoint.posY - firstPoint.posY;
	        float dx13 = firstPoint.posX - thirdPoint.posX;
	        // det is twice the signed area, and min/max accept either winding; a clockwise
	        // triangle has a negative det and the range [det, 0]. d1, d2 and d3 are scaled
	        // barycentric weights of the first, second and third points, and edges count as
	        // inside. For a degenerate triangle with det 0, only points giving all three weights
	        // as zero pass.
	        float det = dy23 * dx13 - dx32 * dy31;

	        float min = Math.min(det, 0);
	        float max = Math.max(det, 0);

	        double d1 = dy23 * tx + dx32 * ty;
	        if (d1 < min || d1 > max) {
	        	return false;
	        }

	        double d2 = dy31 * tx + dx13 * ty;
	        if (d2 < min || d2 > max) {
	        	return false;
	        }

	        double d3 = det - d1 - d2;
	        
	        return !(d3 < min) && !(d3 > max);
		}
	}
}
