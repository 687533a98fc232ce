/*
 * Paints a laid-out page tree onto the Graphics2D of a PDF page by acting as the tree's visitor.
 * visitPage fills the background from a fixed colour, a theme-named colour, a drawing or an image
 * resource, then sends each child element back into this visitor. The shape, text and frame visits
 * move the one shared graphics object into the element's local space, draw, and put back the
 * transform they found, so siblings start from the same state. Frames fit their children's
 * coordinate space into the frame rectangle and dispatch those children directly to the matching
 * visit method. When a font map is given, text boxes pass through font substitution before they
 * are drawn.
 */
package com.solvalio.render.shape;

import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.FontSubstituter;
import com.solvalio.layout2.CharMapping;
import com.solvalio.drawing.model.PathGeometry;
import com.solvalio.drawing.model.Positioning;
import com.solvalio.drawing.model.Appearance;
import com.solvalio.drawing.model.StyleSource;
import com.solvalio.drawing.model.LayoutModel;
import com.solvalio.drawing.model.ImageElement;
import com.solvalio.drawing.model.FillSpec;
import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.ColorScheme;
import com.solvalio.drawing.model.StyleSet;
import com.solvalio.drawing.model.Drawable;
import com.solvalio.drawing.model.ColorResolver;
import com.solvalio.drawing.model.FillStyle;
import com.solvalio.drawing.model.StyledItem;
import com.solvalio.drawing.model.GroupElement;
import com.solvalio.drawing.model.ContainerElement;
import com.solvalio.drawing.model.TextElement;
import com.solvalio.drawing.model.Element2;
import com.solvalio.drawing.model.Named;
import com.solvalio.drawing.model.DashPattern;
import com.solvalio.graphics.PdfPage;
import com.solvalio.document.layout.Page;
import com.solvalio.document.layout.LayoutElement;
import com.solvalio.document.layout.ShapeElement;
import com.solvalio.document.layout.FrameElement;
import com.solvalio.document.layout.impl.ShapeNode;
import com.solvalio.document.layout.impl.TextNode;
import com.solvalio.document.layout.impl.FrameNode;
import com.solvalio.document.layout.PageVisitor;
import com.solvalio.presentation.slide.Presentation;
import com.solvalio.ooxml.drawing.LineEnds;
import com.solvalio.ooxml.geometry.LibShapeAdapter;
import com.solvalio.ooxml.geometry.LibShapeGeometry;
import com.solvalio.ooxml.geometry.ShapeOutline;
import com.solvalio.ooxml.geometry.ShapeRequest;
import com.solvalio.ooxml.drawing3.DrawingResources;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;
import com.solvalio.content.ContentReader;
import com.solvalio.hb.decoder.ImageDecoder;
import com.solvalio.layout.ImageSource;
import com.solvalio.SpreadsheetException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ShapeDrawer implements PageVisitor {
	/**
	 * Taken from the PDF page in the constructor; every visit draws here, and each visit except
	 * visitPage and visitImage saves and restores its transform around its work.
	 */
	private Graphics2D graphics;
	private Page context;
	/**
	 * Colour scheme of the page model's document, used to turn colour names into colours for
	 * backgrounds, fills and lines.
	 */
	private ColorScheme theme;
	private Presentation options;
	/**
	 * Stays null when the constructor gets no font map, and then the font substitution pass over
	 * text boxes is skipped.
	 */
	private FontSubstituter fontMap;

	public ShapeDrawer(PdfPage page, Page context, Presentation options, Map<String, CharMapping> fonts) throws PDFException, SpreadsheetException, IOException, OfficeException {
		this.options = options;
		
		graphics = page.getGraphics();
		
		this.context = context;
		theme = this.context.getPageModel().getDocument();
		
		if (fonts != null) {
			fontMap = new FontSubstituter(fonts);
		}
	}

	@Override
	public void visitPage(Page drawNode) throws PDFException {
		StyleSource style = drawNode.getProperties();

		if (style != null) {
			FillSpec spec = style.getSpec();
			if (spec != null) {
				Color fixed = spec.getColor();
				if (fixed != null) {
					graphics.setColor(fixed);
					// Filling the current clip covers the whole visible page area, whatever its
					// size.
					graphics.fill(graphics.getClip());
				} else {
					String name = spec.getName();
					if (name != null) {
						NameResolver resolver = drawNode.getPageModel().getBackground();
						if (resolver != null) {
							// A colour name is first mapped through the page model's background
							// resolver, and only the mapped name is looked up in the theme.
							name = resolver.resolveName(name);
						}
						Color conv = theme.getColorByName(name);
						if (conv != null) {
							graphics.setColor(conv);
							graphics.fill(graphics.getClip());
						}
					}
				}
			}

			Drawable image = style.getDrawing();
			if (image != null) {
				image.draw(graphics, graphics.getClip(), theme);
			}

			StyledItem fill = style.getItem();
			if (fill != null) {
				Named named = fill.getNamed();
				if (named != null) {
					String id = named.getText();
					if (id != null) {
						DrawingResources source = style.getSource();
						// The picture is looked up by the id text of the named item in the style's
						// drawing resources; with no entry, no picture is drawn.
						ImageSource entry = source.getImageSource(id);
						if (entry != null) {
							com.solvalio.ooxml.drawing.Drawable drawable;
							// Four zero fractions are passed, the same argument visitText builds
							// when the picture has no crop values.
							drawable = entry.cropByFraction(new float[4]);
							
							Dimension size = drawNode.getSize();
							if (drawable != null) {
								// The picture is stretched to the page size, not to the clip.
								drawable.draw(graphics, size.width, size.height);
							}
						}
					}
				}
			}
		}

		for (LayoutElement child : drawNode.getElements()) {
			child.accept(this);
		}
	}

	@Override
	public void visitText(com.solvalio.document.layout.TextElement drawNode) throws PDFException {
		StyleSet source = drawNode.getTextProperties();
		Positioning position = drawNode.getFont();
		if (position == null) {
			return;
		}

		StyledItem fill = drawNode.getRun();
		if (fill == null) {
			return;
		}

		Named named = fill.getNamed();
		if (named == null) {
			return;
		}

		String id = named.getText();
		if (id == null) {
			return;
		}

		// The dash values serve as four crop fractions; indices 0 and 2 act on width (left, right)
		// and 1 and 3 on height (top, bottom), as the crop arithmetic below shows.
		DashPattern dash = fill.getDash();
		float[] crop = null;
		if (dash != null) {
			crop = dash.getValues();
		}

		ShapeOutline g;
		DrawingResources slide = drawNode.getStyle();
		ImageSource map = slide.getImageSource(id);
		Point2D offset = position.getOffset();
		Point2D size = position.getSize();

		// Clip and transform are saved here and restored at the end, because the clip and
		// transform calls below change the shared graphics.
		Shape clip = graphics.getClip();
		AffineTransform orig = graphics.getTransform();

		// After this translation all geometry below is in the element's own box, with its top-left
		// corner at the origin.
		graphics.translate(offset.getX(), offset.getY());

		Shape cS = null;
		AffineTransform cT = null;

		// The style group and the content group are handled in turn; when both produce an outline,
		// the content group's transform and shape replace the first ones.
		if (source.getStyleGroup() != null) {
			g = slide.getOutline(new LibShapeAdapter(source));
			if (g != null) {
				Point2D d5 = size;
				double radians = Math.toRadians(position.getRotation());
				cT = new AffineTransform();
				AffineTransform group = new AffineTransform();
				if (d5 != null && radians != 0) {
					// normalize angle 0, 2*Pi
					radians = radians % (2 * Math.PI);
					if (radians < 0) {
						radians = 2 * Math.PI + radians;
					}
					
					// Rotation about the box centre: for a 100 by 50 box the shape turns around
					// (50, 25), so its position stays fixed.
					AffineTransform rotation = AffineTransform.getTranslateInstance(d5.getX() / 2, d5.getY() / 2);
					rotation.rotate(radians);
					rotation.translate(-d5.getX() / 2, -d5.getY() / 2);
					group.concatenate(rotation);
				}
				
				// Horizontal mirror inside the box: translating by the width and scaling x by -1
				// sends x to width - x, e.g. 10 becomes 90 in a box 100 wide.
				if (position.isRotated()) {
					group.translate(d5.getX(), 0);
					group.scale(-1, 1);
				}

				// Vertical mirror in the same way: y becomes height - y.
				if (position.isClipped()) {
					group.translate(0, d5.getY());
					group.scale(1, -1);
				}
				
				cT.concatenate(group);
				cS = cT.createTransformedShape(g.getShape());
			}
		}

		if (source.getContentGroup() != null) {
			g = slide.getOutline(new LibShapeGeometry(source));
			if (g != null) {
				Point2D d5 = size;
				double radians = Math.toRadians(position.getRotation());
				cT = new AffineTransform();
				AffineTransform group = new AffineTransform();
				if (d5 != null && radians != 0) {
					// normalize angle 0, 2*Pi
					radians = radians % (2 * Math.PI);
					if (radians < 0) {
						radians = 2 * Math.PI + radians;
					}

					AffineTransform rotation = AffineTransform.getTranslateInstance(d5.getX() / 2, d5.getY() / 2);
					rotation.rotate(radians);
					rotation.translate(-d5.getX() / 2, -d5.getY() / 2);
					group.concatenate(rotation);
				}

				if (position.isRotated()) {
					group.translate(d5.getX(), 0);
					group.scale(-1, 1);
				}

				if (position.isClipped()) {
					group.translate(0, d5.getY());
					group.scale(1, -1);
				}

				cT.concatenate(group);
				cS = cT.createTransformedShape(g.getShape());
			}
		}

		// The clip shape is already transformed, so it is applied before the graphics transform is
		// changed; applying it afterwards would rotate and mirror it a second time.
		if (cS != null) {
			graphics.clip(cS);
		}
		if (cT != null) {
			graphics.transform(cT);
		}

		// A picture resource is drawn from crop fractions; raw image bytes are decoded instead
		// when no resource exists for the id.
		if (map != null) {
			float[] d2 = new float[4];
			if (crop != null) {
				// negative crop values enlarge the image beyond its frame
				double cx = 0;
				double cw = size.getX();
				double cy = 0;
				double ch = size.getY();

				// Full picture size for a crop; e.g. width 100 with left and right both -0.25
				// gives 100 / 1.5 ≈ 66.67.
				double fw = cw / (1 - crop[0] - crop[2]);
				double fh = ch / (1 - crop[1] - crop[3]);

				if (crop[0] < 0) {
					// With that example, cx = 66.67 × 0.25 ≈ 16.67, cw becomes 100 - 16.67 ≈
					// 83.33, and the drawn width cw - cx ≈ 66.67 is centred in the 100-unit frame.
					cx = fw * -crop[0];
				}
				if (crop[1] < 0) {
					cy = fh * -crop[1];
				}
				if (crop[2] < 0) {
					cw -= fw * -crop[2];
				}
				if (crop[3] < 0) {
					ch -= fh * -crop[3];
				}

				graphics.translate(cx, cy);
				size.setLocation(cw - cx, ch - cy);
				// Negative fractions have already been turned into an offset and size, so only the
				// positive ones are passed on as real cropping.
				for (int i = 0; i < 4; ++i) {
					d2[i] = Math.max(0, crop[i]);
				}
			}

			com.solvalio.ooxml.drawing.Drawable drawable = map.cropByFraction(d2);
			if (drawable != null) {
				drawable.draw(graphics, (float) size.getX(), (float) size.getY());
			}
		} else {
			byte[] bytes = slide.getImageBytes(id);
			if (bytes != null) {
				com.solvalio.ooxml.drawing.Drawable image = null;

				int[] def = null;
				if (crop != null) {
					// Crop fractions become thousandths for the decoders, e.g. 0.125 becomes 125.
					def = new int[] { Math.round(crop[0] * 1000), Math.round(crop[1] * 1000), Math.round(crop[2] * 1000), Math.round(crop[3] * 1000) };
				}

				try {
					// The first reader's failure is ignored so that the second decoder can still
					// try the same bytes.
					image = ContentReader.DEFAULT.read(bytes, def, options.getFontResolver());
				} catch (Exception e) {
					// ignored
				}

				if (image == null) {
					try {
						image = ImageDecoder.DEFAULT.decode(bytes, def, options.getFontResolver());
					} catch (Exception e) {
						// The second failure is wrapped and handed to
						// LicenseValidator.rethrowIfDev; if that call returns, image stays null
						// and nothing is drawn.
						LicenseValidator.rethrowIfDev(new RuntimeException(e));
					}
				}

				if (image != null) {
					image.draw(graphics, (float) size.getX(), (float) size.getY());
				}
			}
		}

		// Restores the state saved at the start, so any crop translation and shape transform stay
		// out of later siblings.
		graphics.setTransform(orig);
		graphics.setClip(clip);
	}

	@Override
	public void visitShape(ShapeElement drawNode) {
		AffineTransform aT = graphics.getTransform();
		ContainerElement element = drawNode.getShapeModel();
		StyleSet source = element.getStyleSet();

		ColorResolver colorResolver = element.getColorResolver();

		Color fill = null;
		if (source != null) {
			Positioning position = source.getPosition();
			if (position == null) {
				return;
			}
			
			Point2D offset = position.getOffset();
			graphics.translate(offset.getX(), offset.getY());

			// A solid fill colour has priority; the image fill is looked up only when no colour
			// resolves.
			fill = resolveFillColor(source, colorResolver, theme, element.getNameResolver());
			
			Drawable fillImage = null;
			if (fill == null) {
				fillImage = resolveFill(source, colorResolver, theme);
			} 
			
			Color line = resolveLineColor(source, element.getNameResolver());

			// Line width stays 2.0 when the style set has no FillStyle.
			float weight = 2.0f;
			FillStyle style = source.getFill();
			if (style != null) {
				weight = style.getWidth();
			}

			ShapeOutline g;
			DrawingResources slide = drawNode.getStyle();
			if (source.getStyleGroup() != null) {
				g = slide.getOutline(new LibShapeAdapter(source));
				if (g != null) {
					AffineTransform cT = new AffineTransform();
					AffineTransform group = new AffineTransform();
					Point2D d5 = position.getSize();
					double radians = Math.toRadians(position.getRotation());
					if (d5 != null && radians != 0) {
						// normalize angle 0, 2*Pi
						radians = radians % (2 * Math.PI);
						if (radians < 0) {
							radians = 2 * Math.PI + radians;
						}
						
						AffineTransform rotation = AffineTransform.getTranslateInstance(d5.getX() / 2, d5.getY() / 2);
						rotation.rotate(radians);
						rotation.translate(-d5.getX() / 2, -d5.getY() / 2);
						group.concatenate(rotation);
					}

					if (position.isRotated()) {
						group.translate(d5.getX(), 0);
						group.scale(-1, 1);
					}

					if (position.isClipped()) {
						group.translate(0, d5.getY());
						group.scale(1, -1);
					}
					
					cT.concatenate(group);
					// compensate the stroke width for the shape's scaling
					float d = (float) Math.sqrt(Math.abs(group.getDeterminant()));
					if ((group.getType() & AffineTransform.TYPE_UNIFORM_SCALE) != 0) {
						d = (float) Math.sqrt(Math.abs(group.getDeterminant()));
					}
					if (d != 0) {
						d = 1 / d;
					}
					
					// Saved so only this outline is drawn under the group transform; the offset
					// translation stays in force for the rest of the method.
					AffineTransform e = graphics.getTransform();
					graphics.transform(group);
					
					BasicStroke shapeStroke = new BasicStroke(weight * d);
					graphics.setStroke(shapeStroke);
					if (fillImage != null) {
						g.draw(graphics, fillImage, line, theme);
					} else {
						g.draw(graphics, fill, line);
					}
					
					graphics.setTransform(e);
				}
			}

			if (source.getContentGroup() != null) {
				ShapeRequest request = new LibShapeGeometry(source);
				g = slide.getOutline(request);
				if (g != null) {
					AffineTransform cT = new AffineTransform();
					AffineTransform group = new AffineTransform();
					Point2D d5 = position.getSize();
					double radians = Math.toRadians(position.getRotation());
					if (d5 != null && radians != 0) {
						// normalize angle 0, 2*Pi
						radians = radians % (2 * Math.PI);
						if (radians < 0) {
							radians = 2 * Math.PI + radians;
						}
						
						AffineTransform rotation = AffineTransform.getTranslateInstance(d5.getX() / 2, d5.getY() / 2);
						rotation.rotate(radians);
						rotation.translate(-d5.getX() / 2, -d5.getY() / 2);
						group.concatenate(rotation);
					}

					if (position.isRotated()) {
						group.translate(d5.getX(), 0);
						group.scale(-1, 1);
					}

					if (position.isClipped()) {
						group.translate(0, d5.getY());
						group.scale(1, -1);
					}
					
					cT.concatenate(group);

					// Line presets are drawn point to point from (0,0) to (width, height) in box
					// space, with optional arrow heads, instead of through the outline.
					if ("LINE".equalsIgnoreCase(request.getPresetName()) && style != null) {
						Point2D.Double p1 = new Point2D.Double(0, 0);
						Point2D   p2 = new Point2D.Double(d5.getX(), d5.getY());
						
						GeneralPath gp;
						AffineTransform headT;
						LineEnds.ArrowShape head = style.getHeadEnd();
						if (head != null) {
							gp = head.path;
							
							// The head points along the line: for width 100 and height 0 the angle
							// is 0 and the head sits at (100, 0).
							double angle = Math.atan2(d5.getY(), d5.getX());
							headT = AffineTransform.getTranslateInstance(d5.getX(), d5.getY());
							headT.rotate(angle);
							// The head's reference point, moved with the head, becomes the line's
							// new end point so the line stops where the arrow begins.
							p2 = head.point;
							headT.transform(p2, p2);
							
							// Pre-concatenating the group makes the arrow follow the same rotation
							// and mirrors as the line.
							headT.preConcatenate(group);
							gp.transform(headT);
							if (line != null) {
								graphics.setPaint(line);
								graphics.fill(gp);
							}
						}
						
						LineEnds.ArrowShape tail = style.getTailEnd();
						if (tail != null) {
							gp = tail.path;
							
							// The tail points the opposite way, back towards the origin; it needs
							// no translation since the line starts at (0,0), and its reference
							// point becomes the line's start p1.
							double angle = Math.atan2(-d5.getY(), -d5.getX());
							headT = AffineTransform.getRotateInstance(angle);
							headT.transform(tail.point, p1);
							headT.preConcatenate(group);
							gp.transform(headT);
							
							if (line != null) {
								graphics.setPaint(line);
								graphics.fill(gp);
							}
						}
						
						// The line is transformed into the current graphics space by hand and the
						// graphics transform is left as it is, so the stroke width is used without
						// scale compensation.
						Shape lineShape = new Line2D.Double(p1, p2);
						lineShape = group.createTransformedShape(lineShape);
						
						if (fill != null) {
							graphics.setPaint(fill);
							graphics.fill(lineShape);
						}
						
						BasicStroke shapeStroke = new BasicStroke(weight);
						graphics.setStroke(shapeStroke);
						
						if (line != null) {
							graphics.setColor(line);
							graphics.draw(lineShape);
						}
					} else {
						// compensate the stroke width for the shape's scaling
						float d = (float) Math.sqrt(Math.abs(group.getDeterminant()));
						if ((group.getType() & AffineTransform.TYPE_UNIFORM_SCALE) != 0) {
							d = (float) Math.sqrt(Math.abs(group.getDeterminant()));
						}
						if (d != 0) {
							d = 1 / d;
						}
						
						AffineTransform e = graphics.getTransform();
						graphics.transform(group);
						
						BasicStroke shapeStroke = new BasicStroke(weight * d);
						graphics.setStroke(shapeStroke);
						
						if (fillImage != null) {
							g.draw(graphics, fillImage, line, theme);
						} else {
							g.draw(graphics, fill, line);
						}
						
						graphics.setTransform(e);
					}
				}
			}
		}

		// The text body is laid out inside the box from position offset and size; a missing size
		// or offset counts as zero.
		LayoutModel model = element.getLayout();
		if (model != null) {
			double oX = 0;
			double oY = 0;

			double sX = 0;
			double sY = 0;

			if (source != null) {
				Positioning position = source.getPosition();
				if (position != null) {
					Point2D size = position.getSize();
					if (size != null) {
						sX = size.getX();
						sY = size.getY();
					}

					Point2D offset = position.getOffset();
					if (offset != null) {
						oX = offset.getX();
						oY = offset.getY();
					}

					Rectangle2D.Double bounds = new Rectangle2D.Double(oX, oY, sX, sY);
					TextBodyLayout tbl = new TextBodyLayout(model, colorResolver, options, source.getResolver());

					if (fontMap != null) {
						// Each laid-out box goes through the font map before drawing, so drawing
						// uses the substituted fonts.
						List<LayoutBox> boxes = tbl.getBoxes(bounds);
						for (LayoutBox b : boxes) {
							try {
								b.accept(fontMap);
							} catch (OfficeException | PDFException e1) {
								LicenseValidator.rethrowIfDev(new RuntimeException(e1));
							}
						}
					}

					tbl.draw(graphics, bounds);
				}
			}
		}

		graphics.setTransform(aT);
	}

	@Override
	public void visitImage(com.solvalio.document.layout.ImageElement drawNode) {
		ImageElement model = drawNode.getImageModel();
		Positioning position = model.getPosition();

		if (position != null) {
			double oX = 0;
			double oY = 0;

			double sX = 0;
			double sY = 0;

			Point2D size = position.getSize();
			if (size != null) {
				sX = size.getX();
				sY = size.getY();
			}

			Point2D offset = position.getOffset();
			if (offset != null) {
				oX = offset.getX();
				oY = offset.getY();
			}

			Rectangle2D.Double bounds = new Rectangle2D.Double(oX, oY, sX, sY);
			TableLayout tbl = new TableLayout(model);

			if (fontMap != null) {
				List<LayoutBox> boxes = tbl.getBoxes(bounds);
				for (LayoutBox b : boxes) {
					try {
						b.accept(fontMap);
					} catch (OfficeException | PDFException e) {
						LicenseValidator.rethrowIfDev(new RuntimeException(e));
					}
				}
			}

			tbl.draw(graphics, bounds);
		}
	}

	/**
	 * The drawing comes from the style's appearance; without an appearance there is no image fill.
	 */
	private Drawable resolveFill(StyleSet style, ColorResolver source, ColorScheme scheme) {
		Appearance appearance = style.getAppearance();
		if (appearance != null) {
			return appearance.getDrawing();
		}

		return null;
	}

	/**
	 * Resolves the outline colour: null when there is no FillStyle or the outline is flagged
	 * rendered, else a fixed colour, else a theme-named colour mapped through the resolver. A name
	 * missing from the theme also reaches the fallback below.
	 */
	private Color resolveLineColor(StyleSet style, NameResolver resolver) {
		FillStyle fill = style.getFill();
		if (fill == null) {
			return null;
		}

		Appearance appearance = fill.getOutline();
		if (appearance != null) {
			
			if (appearance.isRendered()) {
				return null;
			}
			
			FillSpec spec = appearance.getStyle();
			if (spec != null) {
				Color fixed = spec.getColor();
				if (fixed != null) {
					return fixed;
				}

				String name = spec.getName();
				if (name != null) {
					if (resolver != null) {
						name = resolver.resolveName(name);
					}
					
					Color conv = theme.getColorByName(name);
					if (conv != null) {
						return conv;
					}
				}
			}
		}
		
		// fall back to the theme's primary text colour
		String name = "tx1";
		if (resolver != null) {
			name = resolver.resolveName(name);
		}

		return theme.getColorByName(name);
	}

	/**
	 * Same order as the line colour, but against the given scheme; a null return lets visitShape
	 * try an image fill instead. When nothing in the appearance resolves, the colour resolver
	 * decides, and null comes back only if it or the scheme is missing.
	 */
	private Color resolveFillColor(StyleSet style, ColorResolver source, ColorScheme scheme, NameResolver resolver) {
		Appearance appearance = style.getAppearance();
		if (appearance != null) {
			if (appearance.isRendered()) {
				return null;
			}
			
			FillSpec spec = appearance.getStyle();
			if (spec != null) {
				Color fixed = spec.getColor();
				if (fixed != null) {
					return fixed;
				}

				String name = spec.getName();
				if (name != null) {
					if (resolver != null) {
						name = resolver.resolveName(name);
					}
					
					Color conv = scheme.getColorByName(name);
					if (conv != null) {
						return conv;
					}
				}
			}
		}
		
		if (source != null && scheme != null) {
			return source.resolveColor(scheme, style.getResolver());
		}

		return null;
	}

	@Override
	public void visitFrame(FrameElement drawNode) throws PDFException {
		GroupElement model = drawNode.getImage();
		PathGeometry geometry = model.getGeometryHolder().getGeometry();

		Point2D tOrigin = geometry.getOrigin();
		Point2D tCenter = geometry.getCenter();

		Point2D sOrigin = geometry.getCorner();
		Point2D sCenter = geometry.getEndpoint();

		double rotation = Math.toRadians(geometry.getWeight());
		boolean flip = geometry.isClosed();
		boolean flop = geometry.isFilled();

		// Both rectangles take their second point as width and height, not as a far corner.
		Rectangle2D target = new Rectangle2D.Double(tOrigin.getX(), tOrigin.getY(), tCenter.getX(), tCenter.getY());
		Rectangle2D source = new Rectangle2D.Double(sOrigin.getX(), sOrigin.getY(), sCenter.getX(), sCenter.getY());
		AffineTransform group = fitTransform(target, source, rotation, flip, flop);

		AffineTransform snapshot = graphics.getTransform();
		graphics.transform(group);
		
		for (Element2 node : model.getChildren()) {
			if (node instanceof ContainerElement) {
				// Children are wrapped in layout nodes that carry the frame's style and are drawn
				// directly, so nested groups stack their transforms through recursion.
				visitShape(new ShapeNode((ContainerElement) node, drawNode.getStyle()));
			} else if (node instanceof TextElement) {
				visitText(new TextNode((TextElement) node, drawNode.getStyle()));
			} else if (node instanceof GroupElement) {
				visitFrame(new FrameNode((GroupElement) node, drawNode.getStyle()));
			}
		}

		// Restores the transform so the group's fitting does not leak into later siblings.
		graphics.setTransform(snapshot);
	}

	/**
	 * Reflects across the vertical centre line: x becomes 2·cx - x, e.g. in a box spanning 0 to
	 * 100, x = 10 maps to 90.
	 */
	private AffineTransform mirrorX(Rectangle2D area) {
		double centerX = area.getCenterX();
		AffineTransform m1 = AffineTransform.getTranslateInstance(centerX, 0);
		m1.scale(-1, 1);
		m1.translate(-centerX, 0);
		return m1;
	}

	private AffineTransform mirrorY(Rectangle2D area) {
		double centerY = area.getCenterY();
		AffineTransform m1 = AffineTransform.getTranslateInstance(0, centerY);
		m1.scale(1, -1);
		m1.translate(0, -centerY);
		return m1;
	}

	/**
	 * Maps the source box onto the target box: e.g. source (10,10,20,20) and target (0,0,40,40)
	 * give scale 2 and move -20, so x = 10 maps to 0 and 30 maps to 40. A zero source size keeps
	 * scale 1 to avoid dividing by zero.
	 */
	private AffineTransform fitTransform(Rectangle2D target, Rectangle2D source, double radians, boolean flip, boolean flop) {
		double scaleX = source.getWidth() == 0 ? 1 : target.getWidth() / source.getWidth();
		double scaleY = source.getHeight() == 0 ? 1 : target.getHeight() / source.getHeight();
		double moveX = target.getX() - source.getX() * scaleX;
		double moveY = target.getY() - source.getY() * scaleY;
		AffineTransform transform = new AffineTransform(scaleX, 0, 0, scaleY, moveX, moveY);

		// Mirrors and rotation are pre-concatenated, so they act after the fit, in target space
		// about the target centre, in the order mirror x, mirror y, then rotate.
		if (flip) {
			transform.preConcatenate(mirrorX(target));
		}

		if (flop) {
			transform.preConcatenate(mirrorY(target));
		}

		if (radians != 0) {
			transform.preConcatenate(rotationAbout(radians, target));
		}

		return transform;
	}

	private AffineTransform rotationAbout(double radians, Rectangle2D r) {
		double centerX = r.getCenterX();
		double centerY = r.getCenterY();

		// Translate to the centre, rotate, translate back: the rectangle's centre stays fixed.
		AffineTransform transform = AffineTransform.getTranslateInstance(centerX, centerY);
		transform.rotate(radians);
		transform.translate(-centerX, -centerY);

		return transform;
	}
}
