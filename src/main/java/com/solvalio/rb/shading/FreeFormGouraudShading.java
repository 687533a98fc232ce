/*
 * Decodes a packed vertex stream into colored points and arranges them in rows of verticesPerRow.
 * Each cell of that grid is split into two triangles, and the triangles are painted pixel by pixel
 * with interpolated color. The constructor validates the bit widths and the Decode ranges that
 * readVertex depends on. render builds the triangles on each call, and rasterize maps every pixel
 * into shading space and blends the colors of the first triangle that contains it. Painted pixels
 * are opaque and all other pixels stay transparent.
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
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.List;

public class FreeFormGouraudShading extends Shading {
	ColorConverter colorSpace;
	private PDFFunction function;
	private PdfStream stream;
	private int bitsPerCoordinate;
	/**
	 * Largest raw coordinate, 2^bits - 1. It is a long because 32 bits gives 4294967295, which is
	 * beyond int range.
	 */
	private long maxCoordinate;
	private int bitsPerComponent;
	private int maxComponent;
	private int verticesPerRow;
	/**
	 * The constructor throws when Decode is missing, so these 0..1 defaults are replaced on every
	 * instance that is built successfully.
	 */
	float xMin = 0f;
	float xMax = 1f;
	float yMin = 0f;
	float yMax = 1f;
	/**
	 * Min/max pairs from Decode. There is one pair per color component without a Function, or one
	 * pair for the function parameter when a Function is present.
	 */
	float[] colorRanges;
	
	public FreeFormGouraudShading(PdfDictionary dict, PageResourceManager resources, ColorConverter colorSpace) throws PDFException {
		super(dict);
		
		this.colorSpace = colorSpace;
		
		bitsPerCoordinate = StringUtil.getInt(dict.getResolved("BitsPerCoordinate"), 8);
		if (bitsPerCoordinate < 1 || bitsPerCoordinate > 32) {
			throw new PDFException("Invalid BitsPerCoordinate in Gouraud shading.");
		}
		// Example: 8 bits gives 255, the divisor readVertex uses to normalize x and y.
		maxCoordinate = (long)(Math.pow(2, bitsPerCoordinate) - 1);
		
		bitsPerComponent = StringUtil.getInt(dict.getResolved("BitsPerComponent"), 8);
		if (bitsPerComponent < 1 || bitsPerComponent > 16) {
			throw new PDFException("Invalid BitsPerComponent in Gouraud shading.");
		}
		maxComponent = (int)(Math.pow(2, bitsPerComponent) - 1);
		
		verticesPerRow = StringUtil.getInt(dict.getResolved("VerticesPerRow"), 2);
		if (verticesPerRow < 2) {
			throw new PDFException("Invalid VerticesPerRow in Gouraud shading.");
		}
		
		// The Function is parsed before Decode because its presence decides how many Decode
		// entries are required.
		PdfObject function = dict.getResolved("Function");
		if (function != null) {
			this.function = PDFFunction.parseFunction(function, resources);
		}
		
		PdfObject decode = dict.getResolved("Decode");
		if (decode instanceof PdfArray) {
			// Four entries cover the x and y ranges, and each color needs two more. Example: an
			// RGB space without a Function needs 4 + 3*2 = 10 entries; with a Function it needs 6.
			int expectedDecodeLength = 4;
			if (this.function == null) {
				expectedDecodeLength += (this.colorSpace.getNumComponents() * 2);
			} else {
				expectedDecodeLength += 2;
			}
			
			PdfArray decodeArray = (PdfArray)decode;
			
			if (decodeArray.size() < expectedDecodeLength) {
				throw new PDFException("Invalid decode array in Gouraud shading.");
			}
			
			xMin = StringUtil.getFloat(decodeArray.get(0));
			xMax = StringUtil.getFloat(decodeArray.get(1));
			yMin = StringUtil.getFloat(decodeArray.get(2));
			yMax = StringUtil.getFloat(decodeArray.get(3));
			
			if (this.function == null) {
				colorRanges = new float[this.colorSpace.getNumComponents() * 2];
				for (int index = 0; index < this.colorSpace.getNumComponents(); index++) {
					colorRanges[index * 2] = StringUtil.getFloat(decodeArray.get(index * 2 + 4));
					colorRanges[index * 2 + 1] = StringUtil.getFloat(decodeArray.get(index * 2 + 4 + 1));
				}
			} else {
				colorRanges = new float[2];
				colorRanges[0] = StringUtil.getFloat(decodeArray.get(4));
				colorRanges[1] = StringUtil.getFloat(decodeArray.get(5));
			}
		} else {
			throw new PDFException("Missing Decode array in Gouraud shading.");
		}
		
		// The vertex data lives in the stream body, so a plain dictionary is rejected.
		if (dict instanceof PdfStream) {
			stream = (PdfStream)dict;
		} else {
			throw new PDFException("Invalid Gouraud Freeform shading: Not a stream.");
		}
	}

	/**
	 * @see com.solvalio.rb.shading.Shading#render(java.awt.Rectangle, java.awt.geom.AffineTransform, java.awt.geom.AffineTransform)
	 */
	@Override
	public BufferedImage render(Rectangle rect, AffineTransform viewMatrix,
			AffineTransform inverse) throws NoninvertibleTransformException, PDFException {
		FunctionEvaluator evaluator = null;
		if (function != null) {
			evaluator = function.createEvaluator();
		}
		
		List<Triangle> triangles = buildTriangles(evaluator);
		// Fewer than two complete rows yield no triangles, and the result is then a fully
		// transparent image.
		if (triangles.size() == 0) {
			return new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
		}
		
		// Holds numComponents values per pixel, each 0..255, in row-major order; convertToArgb
		// reads them as 8-bit samples.
		int[] workBuffer = new int[rect.width * rect.height * colorSpace.getNumComponents()];
		byte[] alphaBuffer = new byte[rect.width * rect.height]; 

		// The inverse matrix is passed as rasterize's viewMatrix, which maps device pixels back
		// into shading space.
		rasterize(rect, workBuffer, colorSpace.getNumComponents(), alphaBuffer,inverse, evaluator, triangles);
		
		BufferedImage img = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
		
		int[] dest = ((DataBufferInt)img.getRaster().getDataBuffer()).getData();
		colorSpace.convertToArgb(workBuffer, rect.width, rect.height, 8, dest, 0);
		// A painted pixel's alpha byte is -1. Shifted left 24, it sign-extends to 0xFF000000
		// (opaque), while a value of 0 leaves the pixel transparent.
		for (int i = 0; i < alphaBuffer.length; i++) {
			dest[i] = (dest[i] & 0x00FFFFFF) | (alphaBuffer[i] << 24);
		}

		return img;
	}

	// Groups the vertices into rows of verticesPerRow and splits each lattice cell into two triangles
	private List<Triangle> buildTriangles(FunctionEvaluator evaluator)
					throws PDFException {
		List<List<Vertex>> lattice = new ArrayList<List<Vertex>>();
		List<Vertex> row = new ArrayList<Vertex>();
		
		byte[] rawStream = stream.getDecodedBytes();
		BitReader reader = new BitReader(rawStream);
		
		// A row is pushed only when the next vertex arrives, so the last full row is added after
		// the loop.
		while (reader.remainingBits() > 0) {
			if (row.size() == verticesPerRow) {
				lattice.add(row);
				row = new ArrayList<Vertex>();
			}
			
			Vertex v = readVertex(reader, evaluator);
			row.add(v);
		}
		
		// A trailing partial row is dropped. Example: with verticesPerRow 3 and 7 vertices, two
		// rows are kept and the seventh vertex is ignored.
		if (row.size() == verticesPerRow) {
			lattice.add(row);
		}
		
		int rows = lattice.size();
		List<Triangle> triangles = new ArrayList<Triangle>();
		// Each cell gives two triangles that share the diagonal from (r, c+1) to (r+1, c).
		// Example: 2 rows of 3 give 2 cells and 4 triangles.
		for (int r = 0; r <= rows - 2; r++) {
			for (int c = 0; c <= verticesPerRow - 2; c++) {
				Triangle t = new Triangle();
				t.first = lattice.get(r).get(c);
				t.second = lattice.get(r).get(c + 1);
				t.third = lattice.get(r + 1).get(c);
				triangles.add(t);
				
				t = new Triangle();
				t.first = lattice.get(r).get(c + 1);
				t.second = lattice.get(r + 1).get(c);
				t.third = lattice.get(r + 1).get(c + 1);
				triangles.add(t);
			}
		}
		
		return triangles;
	}

	// Reads the coordinates and color values of one vertex and maps them through the Decode ranges
	private Vertex readVertex(BitReader reader, FunctionEvaluator evaluator) throws PDFException {
		Vertex v = new Vertex();
		
		// The raw value is normalized to 0..1 and then mapped onto the Decode range. Example: with
		// 8 bits, raw 128, xMin 0 and xMax 100, x is 128/255*100, about 50.2.
		float x = (float)reader.readBits(bitsPerCoordinate) / (float)maxCoordinate;
		v.x = xMin + x * (xMax - xMin);
		
		float y = (float)reader.readBits(bitsPerCoordinate) / (float)maxCoordinate;
		v.y = yMin + y * (yMax - yMin);
		
		if (evaluator == null) {
			int colorComponents = colorSpace.getNumComponents();
			v.color = new float[colorComponents];
			for (int i = 0; i < colorComponents; i++) {
				float c = (float) reader.readBits(bitsPerComponent)
						/ (float) maxComponent;
				c = colorRanges[i * 2]
						+ c * (colorRanges[i * 2 + 1] - colorRanges[i * 2]);
				v.color[i] = c;
			}
		} else {
			float c = (float)reader.readBits(bitsPerComponent) / (float)maxComponent;
			c = colorRanges[0] + c * (colorRanges[1] - colorRanges[0]);
			v.color = new float[] { c };
		}
		
		// Each vertex ends on a byte boundary, so skip any padding bits.
		int padBits = reader.remainingBits() % 8;
		// The stream is a byte array, so its bit count is a multiple of 8 and remainingBits % 8
		// equals the bits left in the current byte. Example: 12 bits left gives 4 skipped.
		if (padBits > 0) {
			reader.readBits(padBits);
		}
		
		return v;
	}

	/**
	 * Triangles are tested in list order, so where they overlap the earliest one wins. The edge
	 * holders and color arrays are allocated once and reused for every pixel.
	 */
	private void rasterize(Rectangle rect, int[] dest, int numComponents, byte[] alphaBuffer,
			AffineTransform viewMatrix, FunctionEvaluator evaluator, List<Triangle> triangles) throws PDFException{
		Point p = new Point();
		Point2D.Float sp = new Point2D.Float();
		
		EdgeIntersection[] intersections = new EdgeIntersection[] { new EdgeIntersection(), new EdgeIntersection() };
		float[] colorInput = new float[1];
		float[] colorOutput = null;
		
		for (int r = 0; r < rect.height; r++) {
			int idx = r * rect.width * numComponents;
			int aidx = r * rect.width;
			
			for (int c = 0; c < rect.width; c++) {
				p.x = c + rect.x;
				p.y = r + rect.y;
				viewMatrix.transform(p, sp);
				
				for (Triangle triangle : triangles) {
					if (triangle.contains(sp.x, sp.y)) {
						float color;
						double edge0J;
						double edge0I;
						double edge1J;
						double edge1I;
						
						// Two edges crossed by the horizontal line through the point are needed.
						// The third edge is tried only when the first two did not both match, and
						// it fills the free slot.
						int foundEdges = 0;
						if(intersectEdge(triangle.first, triangle.second, sp, intersections[foundEdges])) {
							foundEdges++;
						}
						if(intersectEdge(triangle.first, triangle.third, sp, intersections[foundEdges])) {
							foundEdges++;
						}
						if(foundEdges < 2) {
							intersectEdge(triangle.second, triangle.third, sp,intersections[foundEdges]);
						}
						
						double edge0Diff = Math.abs(intersections[0].start.y - intersections[0].end.y);
						edge0J = Math.abs(intersections[0].y - intersections[0].end.y) / edge0Diff;
						edge0I = Math.abs(intersections[0].y - intersections[0].start.y) / edge0Diff;
						// A horizontal edge makes the denominator zero and the weights NaN or
						// infinite, so they are replaced by an even split.
						if(edge0Diff == 0){
							edge0I = 0.5;
							edge0J = 0.5;
						}
						
						double edge1Diff = Math.abs(intersections[1].start.y - intersections[1].end.y);
						edge1J = Math.abs(intersections[1].y - intersections[1].end.y) / edge1Diff; 
						edge1I = Math.abs(intersections[1].y - intersections[1].start.y) / edge1Diff;
						if(edge1Diff == 0){
							edge1I = 0.5;
							edge1J = 0.5;
						}

						// The two edge colors are then blended by horizontal distance, with pcJ
						// weighting edge 0. Example: edges at x 0 and x 10 and a point at x 3 give
						// pcJ 0.7 and pcI 0.3.
						double diffX = Math.abs(intersections[0].x - intersections[1].x);
						double pcJ = Math.abs(sp.x - intersections[1].x) / diffX;
						double pcI = Math.abs(sp.x - intersections[0].x) / diffX;
						if(diffX == 0){
							pcI = 0.5;
							pcJ = 0.5;
						}
						
						// With a Function, only the single parameter is interpolated, and the
						// function outputs are scaled to 0..255 with rounding.
						if (evaluator != null) {
							colorInput[0] = (float)(((edge0J * intersections[0].start.color[0] + edge0I * intersections[0].end.color[0])* pcJ) 
										+ ((edge1J * intersections[1].start.color[0] + edge1I * intersections[1].end.color[0])* pcI));
							colorOutput = evaluator.evaluate(colorInput, colorOutput);
							for (int i = 0; i < numComponents; i++) {
								dest[idx + i] = (int)(colorOutput[i] * 255.0f + 0.5f);
							}
						} else {
							for (int i = 0; i < numComponents; i++) {
								color = (float)(((edge0J * intersections[0].start.color[i] + edge0I * intersections[0].end.color[i])* pcJ) 
											+ ((edge1J * intersections[1].start.color[i] + edge1I * intersections[1].end.color[i])* pcI));
								// Component values are clamped to 0..1 before scaling; for
								// example, 1.2 becomes 255.
								color = (color > 1) ? 1 : (color < 0) ? 0 : color;
								dest[idx + i] = (int)(color * 255.0f + 0.5f);
							}
						}
						
						alphaBuffer[aidx] = -1;
						break;
					}
				}
				
				// Both indexes advance for every pixel, painted or not, which keeps them aligned
				// with the row and column.
				idx += numComponents;
				aidx++;
			}
		}
	}

	// Intersects the horizontal line through sp with the edge first-second
	private boolean intersectEdge(Vertex first, Vertex second,
			Point2D.Float sp, EdgeIntersection ei) {
		// These three fields are set before any test, so they are filled even when false is
		// returned.
		ei.start = first;
		ei.end = second;
		ei.y = sp.y;
		
		float minX = (first.x < second.x)?(first.x):(second.x);
		float minY = (first.y < second.y)?(first.y):(second.y);
		float maxX = (first.x > second.x)?(first.x):(second.x);
		float maxY = (first.y > second.y)?(first.y):(second.y);
		
		// A horizontal edge matches only when the scan line lies on it, and the match takes the
		// point's own x.
		if(first.y == second.y){
			if(sp.y == first.y){
				ei.x = sp.x;
					return (ei.x >= minX && ei.x <= maxX);
			}
		} else if(first.x == second.x){
			ei.x = first.x;
					return (ei.y >= minY && ei.y <= maxY);
		} else {
		// Solves the edge line for x at the scan y. Example: for edge (0,0)-(10,20) the slope is
		// 2, so y 5 gives x 2.5.
		float slope = (second.y-first.y)/(second.x-first.x);
		ei.x = first.x + ((sp.y-first.y)/slope);
		// does the intersection point lie on this edge?		
		return (ei.x >= minX && ei.x <= maxX) && (ei.y >= minY && ei.y <= maxY);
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
	
	private static class Triangle {
		Vertex first;
		Vertex second;
		Vertex third;
		
		@Override
		public String toString() {
			return first.toString() + ", " + second.toString() + ", " + third.toString();
		}
		
		/**
		 * Determines if the point (x,y) lies within the triangle
		 */
		public boolean contains(float x, float y) {
			// The first two weights are edge functions relative to the third vertex, and the third
			// weight is bounds minus both. The point is inside when all three lie between D and E,
			// inclusive, which works for either winding. Example: with first (0,0), second (1,0)
			// and third (0,1), bounds is 1, and point (0.25,0.25) gives 0.5, 0.25 and 0.25, so it
			// is inside.
			float x1 = x - third.x;
			float y1 = y - third.y;
			float x2 = second.y - third.y;
			float y2 = third.x - second.x;
			float x3 = third.y - first.y;
			float y3 = first.x - third.x;

			float bounds = x2*y3 - y2*x3;
			float D = Math.min(bounds, 0);
			float E = Math.max(bounds, 0);

			double c;

			c = x2*x1 + y2*y1;
			if(c < D || c > E) return false;

			c = x3*x1 + y3*y1;
			if(c < D || c > E) return false;

			c = bounds-(x2*x1+y2*y1)-c;
			if(c < D || c > E) return false;

			return true;
		}
	}
	
	/**
	 * color holds either every component or a single function parameter.
	 */
	private static class Vertex {
		float x;
		float y;
		float[] color;
		
		@Override
		public String toString() {
			StringBuilder s = new StringBuilder("Point: [").append(x).append(",").append(y).append("] - ")
				.append("Color: [");
			for (int i = 0; i < color.length; i++) {
				if (i > 0) {
					s.append(",");
				}
				s.append(color[i]);
			}
			s.append(']');
			return s.toString();
		}
	}
	
	/**
	 * Holds where the scan line meets an edge, plus that edge's endpoints for interpolation.
	 */
	private static class EdgeIntersection {
		float x;
		float y;
		Vertex start;
		Vertex end;
	}
}
