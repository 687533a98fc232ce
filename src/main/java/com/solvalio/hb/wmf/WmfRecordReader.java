/*
 * Converts parsed metafile records, each given as a record type plus its payload bytes, into a
 * RecordList of MetafileRecord objects that each carry a numeric type code and an ordered list of
 * integer params. dispatch is the single entry point: it picks a reader method, which wraps the
 * payload in its own WmfInputReader, reads fields in a fixed order and appends to the shared
 * queue, usually one record per call. readHeader and readSetWindowExtEx also write size, bounds
 * and origin fields on the queue. Once all records have been dispatched, createRenderer hands that
 * same queue to an EmfRenderer.
 */
package com.solvalio.hb.wmf;

import com.solvalio.emf.parser.RecordHandler;
import com.solvalio.emf.parser.RecordType;
import com.solvalio.font2.FontResolver;
import com.solvalio.content.emf.CroppedImageDrawer;
import com.solvalio.ooxml.drawing.Drawable;
import com.solvalio.metafile.emf.BytesRecord;
import com.solvalio.render.metafile.wmf.records.FontRecord;
import com.solvalio.metafile.emf.MetafileRecord;
import com.solvalio.metafile.emf.EmfRenderer;
import com.solvalio.metafile.emf.ModifyWorldTransformRecord;
import com.solvalio.render.metafile.wmf.records.ObjectRecord;
import com.solvalio.metafile.emf.PolyPolygonRecord;
import com.solvalio.metafile.emf.RecordList;
import com.solvalio.metafile.emf.SetWorldTransformRecord;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class WmfRecordReader implements RecordHandler {

	/**
	 * Shared accumulator for every record built by this reader, kept in dispatch order. The header
	 * and window-extent readers also set its geometry fields, and createRenderer passes this
	 * instance to the renderer.
	 */
	private RecordList queue = new RecordList();

	public WmfRecordReader() {
		super();
	}

	@Override
	public void dispatch(RecordType type, byte[] data) {

		try {
			switch (type) {
			case HEADER:
				readHeader(data);
				break;
			case POLYGON:
				readPolygon(data);
				break;
			case POLYLINE:
				readPolyline(data);
				break;
			case SETWINDOWEXTEX:
				readSetWindowExtEx(data);
				break;
			case SETWINDOWORGEX:
				readSetWindowOrgEx(data);
				break;
			case SETVIEWPORTEXTEX:
				readSetViewportExtEx(data);
				break;
			case SETVIEWPORTORGEX:
				readSetViewportOrgEx(data);
				break;
			case SETBRUSHORGEX:
				skipSetBrushOrgEx(data);
				break;
			case EOF:
				skipEof(data);
				break;
			case SETMAPMODE:
				readSetMapMode(data);
				break;
			case SETBKMODE:
				readSetBkMode(data);
				break;
			case SETPOLYFILLMODE:
				readSetPolyFillMode(data);
				break;
			case SETROP2:
				readSetRop2(data);
				break;
			case SETSTRETCHBLTMODE:
				readSetStretchBltMode(data);
				break;
			case SETTEXTALIGN:
				readSetTextAlign(data);
				break;
			case SETTEXTCOLOR:
				readSetTextColor(data);
				break;
			case SETBKCOLOR:
				readSetBkColor(data);
				break;
			case MOVETOEX:
				readMoveToEx(data);
				break;
			case SETMETARGN:
				readSetMetaRgn(data);
				break;
			case INTERSECTCLIPRECT:
				readIntersectClipRect(data);
				break;
			case SAVEDC:
				readSaveDc(data);
				break;
			case RESTOREDC:
				readRestoreDc(data);
				break;
			case SETWORLDTRANSFORM:
				readSetWorldTransform(data);
				break;
			case MODIFYWORLDTRANSFORM:
				readModifyWorldTransform(data);
				break;
			case SELECTOBJECT:
				readSelectObject(data);
				break;
			case CREATEPEN:
				readCreatePen(data);
				break;
			case CREATEBRUSHINDIRECT:
				readCreateBrushIndirect(data);
				break;
			case DELETEOBJECT:
				readDeleteObject(data);
				break;
			case ELLIPSE:
				readEllipse(data);
				break;
			case RECTANGLE:
				readRectangle(data);
				break;
			case SELECTPALETTE:
				skipSelectPalette(data);
				break;
			case CREATEPALETTE:
				readCreatePalette(data);
				break;
			case REALIZEPALETTE:
				skipRealizePalette(data);
				break;
			case LINETO:
				readLineTo(data);
				break;
			case SETMITERLIMIT:
				skipSetMiterLimit(data);
				break;
			case BEGINPATH:
				readBeginPath(data);
				break;
			case ENDPATH:
				readEndPath(data);
				break;
			case CLOSEFIGURE:
				readCloseFigure(data);
				break;
			case FILLPATH:
				readFillPath(data);
				break;
			case STROKEANDFILLPATH:
				readStrokeAndFillPath(data);
				break;
			case STROKEPATH:
				readStrokePath(data);
				break;
			case SELECTCLIPPATH:
				readSelectClipPath(data);
				break;
			case COMMENT:
				skipComment(data);
				break;
			case EXTSELECTCLIPRGN:
				readExtSelectClipRgn(data);
				break;
			case BITBLT:
				readBitBlt(data);
				break;
			case STRETCHBLT:
				readStretchBlt(data);
				break;
			case STRETCHDIBITS:
				readStretchDiBits(data);
				break;
			case EXTCREATEFONTINDIRECTW:
				readExtCreateFontIndirectW(data);
				break;
			case EXTTEXTOUTW:
				readExtTextOutW(data);
				break;
			case POLYBEZIER16:
				readPolyBezier16(data);
				break;
			case POLYGON16:
				readPolygon16(data);
				break;
			case POLYLINE16:
				readPolyline16(data);
				break;
			case POLYBEZIERTO16:
				readPolyBezierTo16(data);
				break;
			case POLYLINETO16:
				readPolyLineTo16(data);
				break;
			case POLYPOLYLINE16:
				readPolyPolyline16(data);
				break;
			case POLYPOLYGON16:
				readPolyPolygon16(data);
				break;
			case CREATEDIBPATTERNBRUSHPT:
				readDibPatternBrushPt(data);
				break;
			case EXTCREATEPEN:
				readExtCreatePen(data);
				break;
			case SETICMMODE:
				skipSetIcmMode(data);
				break;
			case ALPHABLEND:
				readAlphaBlend(data);
				break;
			case SETLAYOUT:
				skipSetLayout(data);
				break;
			default:
				break;
			}
		} catch (IOException e) {
			// An IOException from any reader is wrapped in a RuntimeException and handed to
			// LicenseValidator.rethrowIfDev. Whatever that call does, dispatch adds no record for
			// the failed type, and records queued earlier stay in place.
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}

	}

	private void readPolygon(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));
		int rcleft = reader.readWord();
		int rctop = reader.readWord();
		int rcright = reader.readWord();
		int rcbottom = reader.readWord();
		// Orders the bounds so that left is not greater than right and top is not greater than
		// bottom. For example, left 50 and right 10 become left 10 and right 50.
		if (rcleft > rcright) {
			int x = rcleft;
			rcleft = rcright;
			rcright = x;
		}
		if (rctop > rcbottom) {
			int y = rctop;
			rctop = rcbottom;
			rcbottom = y;
		}

		int count = reader.readWord();

		// The bounds travel on the PolyPolygonRecord itself, while the params hold the point count
		// followed by x,y pairs. A count of 3 therefore gives seven params: 3, x0, y0, x1, y1, x2,
		// y2.
		MetafileRecord polyline = new PolyPolygonRecord(rcleft, rctop,
				rcright, rcbottom);
		polyline.type = 0x324;

		polyline.addParam(count);
		for (int i = 0; i < count; i++) {
			polyline.addParam(reader.readWord());
			polyline.addParam(reader.readWord());
		}

		queue.add(polyline);
	}

	private void readPolyline(byte[] data) throws IOException {

		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));
		// Unlike readPolygon, these bounds are passed on exactly as read, without reordering.
		int rcleft = reader.readWord();
		int rctop = reader.readWord();
		int rcright = reader.readWord();
		int rcbottom = reader.readWord();

		int count = reader.readWord();

		MetafileRecord polyline = new PolyPolygonRecord(rcleft, rctop,
				rcright, rcbottom);
		polyline.type = 0x325;

		polyline.addParam(count);
		for (int i = 0; i < count; i++) {
			polyline.addParam(reader.readWord());
			polyline.addParam(reader.readWord());
		}

		queue.add(polyline);

	}

	/**
	 * Used for font payloads of 324 bytes or fewer. It reads eight numeric fields and a 64-unit
	 * face name; escapement and strike are read only to advance past them.
	 */
	private void readFontRecordSmall(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));
		int height = reader.readWord();
		int width = reader.readWord();
		int escapement = reader.readWord();
		int orientation = reader.readWord();
		int weight = reader.readWord();
		int italic = reader.readWord();
		int underline = reader.readWord();
		int strike = reader.readWord();

		String faceName = reader.readString(64);

		// The face name and height are constructor arguments, and the remaining font fields follow
		// as params in a fixed order. The renderer relies on that order, so the sequence of
		// addParam calls must not change.
		MetafileRecord.HandleRecord fontRecord = new FontRecord(faceName, height);
		fontRecord.type = 0x2fb;

		fontRecord.addParam(width);
		// Only the lowest bit of the underline field is kept. For example, an underline value of 3
		// is stored as 1.
		fontRecord.addParam(underline & 0x1);
		fontRecord.addParam(italic);
		fontRecord.addParam(3); // quality
		fontRecord.addParam(0); // pitch?
		fontRecord.addParam(0); // font family?
		fontRecord.addParam(weight);
		fontRecord.addParam(orientation);

		queue.add(fontRecord);
	}

	private void readFontRecordLarge(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		int height = reader.readWord();
		int width = reader.readWord();
		int escapement = reader.readWord();
		int orientation = reader.readWord();
		int weight = reader.readWord();
		int italic = reader.readWord();
		int underline = reader.readWord();
		int strike = reader.readWord();

		String faceName = reader.readString(64);
		// The full name, style and script strings are read but never stored. The record built here
		// therefore matches the one from readFontRecordSmall for the same leading fields.
		String fullName = reader.readString(128);
		String style = reader.readString(64);
		String script = reader.readString(64);

		MetafileRecord.HandleRecord fontRecord = new FontRecord(faceName, height);
		fontRecord.type = 0x2fb;

		fontRecord.addParam(width);
		fontRecord.addParam(underline & 0x1);
		fontRecord.addParam(italic);
		fontRecord.addParam(3); // quality
		fontRecord.addParam(0); // pitch?
		fontRecord.addParam(0); // font family?
		fontRecord.addParam(weight);
		fontRecord.addParam(orientation);

		queue.add(fontRecord);
	}

	private void readStretchDiBits(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		// Bounds, not used
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();

		// Destination and source coordinates are read here but stored later in reverse order as
		// params.
		int xDest = reader.readWord();
		int yDest = reader.readWord();
		int xSrc = reader.readWord();
		int ySrc = reader.readWord();
		int srcWidth = reader.readWord();
		int srcHeight = reader.readWord();

		int bitmapInfoOffset = reader.readWord();

		// Not used
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();

		int rop = reader.readWord();
		int dstWidth = reader.readWord();
		int dstHeight = reader.readWord();

		// Offsets in the payload count from 8 bytes before data[0], which is why 8 is subtracted.
		// With a bitmapInfoOffset of 80, the copy runs from data[72] to the end. An offset below
		// 8, or more than data.length + 8, queues nothing. An offset of exactly data.length + 8
		// yields an empty image array.
		if (bitmapInfoOffset < 8 || bitmapInfoOffset - 8 > data.length) {
			return;
		}

		byte[] recordData = new byte[data.length - (bitmapInfoOffset - 8)];

		System.arraycopy(data, bitmapInfoOffset - 8, recordData, 0,
				data.length - (bitmapInfoOffset - 8));
		MetafileRecord.RecordData stretchDiBits = new MetafileRecord.RecordData(
				recordData);
		stretchDiBits.type = 0xf43;
		// Params are added from rop back to xDest. This reversed order matches readStretchBlt and
		// readAlphaBlend, so readers of these records can share one layout.
		stretchDiBits.addParam(rop);
		stretchDiBits.addParam(srcHeight);
		stretchDiBits.addParam(srcWidth);
		stretchDiBits.addParam(ySrc);
		stretchDiBits.addParam(xSrc);
		stretchDiBits.addParam(dstHeight);
		stretchDiBits.addParam(dstWidth);
		stretchDiBits.addParam(yDest);
		stretchDiBits.addParam(xDest);

		queue.add(stretchDiBits);
	}

	private void readExtCreateFontIndirectW(byte[] data) throws IOException {
		// Chooses the reader by payload length alone. Payloads of up to 324 bytes use the short
		// layout, and anything longer also has its trailing strings read.
		if (data.length <= 324) {
			readFontRecordSmall(data);
		} else {
			readFontRecordLarge(data);
		}
	}

	private void readSetWorldTransform(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		float m11 = reader.readFloat();
		float m12 = reader.readFloat();
		float m21 = reader.readFloat();
		float m22 = reader.readFloat();
		float dx = reader.readFloat();
		float dy = reader.readFloat();

		// Java's AffineTransform constructor takes (m00, m10, m01, m11, m02, m12). Passing the
		// values in this order makes m12 the y-shear term and m21 the x-shear term.
		AffineTransform transform = new AffineTransform(m11, m12, m21, m22, dx,
				dy);

		SetWorldTransformRecord record = new SetWorldTransformRecord(transform);

		queue.add(record);
	}

	private void readModifyWorldTransform(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		float m11 = reader.readFloat();
		float m12 = reader.readFloat();
		float m21 = reader.readFloat();
		float m22 = reader.readFloat();
		float dx = reader.readFloat();
		float dy = reader.readFloat();
		int xFormMode = reader.readWord();

		AffineTransform transform = new AffineTransform(m11, m12, m21, m22, dx,
				dy);

		// xFormMode is not interpreted here; it is passed unchanged to the record together with
		// the transform.
		ModifyWorldTransformRecord record = new ModifyWorldTransformRecord(
				transform, xFormMode);

		queue.add(record);
	}

	private void readSetTextColor(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));
		int color = reader.readWord();

		MetafileRecord record = new MetafileRecord();
		record.type = 0x209;

		// The colour word is split into bytes, lowest first. For example, 0x00336699 gives r =
		// 0x99, g = 0x66 and b = 0x33. Bits above the third byte are dropped.
		int color_r = color & 0xff;
		int color_g = (color & 0xff00) >> 8;
		int color_b = (color & 0xff0000) >> 16;

		record.addParam(color_r); // r
		record.addParam(color_g); // g
		record.addParam(color_b); // b

		queue.add(record);
	}

	private void readSetTextAlign(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));
		// The value is passed through unchanged as the record's only param.
		int shift = reader.readWord();

		MetafileRecord record = new MetafileRecord();
		record.type = 0x12e;
		record.addParam(shift);

		queue.add(record);
	}

	private void readSetStretchBltMode(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));
		int stretchMode = reader.readWord();

		MetafileRecord record = new MetafileRecord();
		record.type = 0x107;

		record.addParam(stretchMode);

		queue.add(record);
	}

	private void readSetRop2(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));
		int rop = reader.readWord();

		MetafileRecord record = new MetafileRecord();
		record.type = 0x104;

		record.addParam(rop);

		queue.add(record);
	}

	private void readSetPolyFillMode(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));
		int fillMode = reader.readWord();

		MetafileRecord record = new MetafileRecord();
		record.type = 0x106;

		record.addParam(fillMode);

		queue.add(record);
	}

	/**
	 * Produces no record, so the miter limit never reaches the queue.
	 */
	private void skipSetMiterLimit(byte[] data) {

	}

	/**
	 * Queued without params; the payload is not read.
	 */
	private void readSetMetaRgn(byte[] data) {
		MetafileRecord setMetaRgn = new MetafileRecord();
		setMetaRgn.type = 0x101c;
		queue.add(setMetaRgn);
	}

	private void readSetMapMode(byte[] data) throws IOException {

		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));
		// The mode value is forwarded as read, with no range check.
		int mode = reader.readWord();

		MetafileRecord setMapMode = new MetafileRecord();
		setMapMode.type = 0x103;
		setMapMode.addParam(mode);

		queue.add(setMapMode);

	}

	private void skipSetLayout(byte[] data) {

	}

	private void skipSetIcmMode(byte[] data) {

	}

	private void readSetBkMode(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));
		int mode = reader.readWord();

		MetafileRecord setMapMode = new MetafileRecord();
		setMapMode.type = 0x102;
		setMapMode.addParam(mode);

		queue.add(setMapMode);
	}

	private void skipSelectPalette(byte[] data) {

	}

	/**
	 * The index is the handle number that an earlier ObjectRecord-based create record registered.
	 */
	private void readSelectObject(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		int index = reader.readWord();

		MetafileRecord selectObject = new MetafileRecord();
		selectObject.type = 0x12d;

		selectObject.addParam(index);

		queue.add(selectObject);
	}

	/**
	 * The clip mode is forwarded as the single param, without validation.
	 */
	private void readSelectClipPath(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));
		int mode = reader.readWord();

		MetafileRecord selectObject = new MetafileRecord();
		selectObject.type = 0x1043;

		selectObject.addParam(mode);

		queue.add(selectObject);
	}

	/**
	 * Queued without params; the payload is ignored.
	 */
	private void readSaveDc(byte[] data) {

		MetafileRecord saveDc = new MetafileRecord();
		saveDc.type = 0x1e;

		queue.add(saveDc);
	}

	private void readRestoreDc(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));
		// The saved-state value is forwarded as read; any relative or absolute meaning is left to
		// the consumer.
		int iSave = reader.readWord();

		MetafileRecord restoreDc = new MetafileRecord();
		restoreDc.type = 0x127;

		restoreDc.addParam(iSave);

		queue.add(restoreDc);
	}

	/**
	 * The corners are stored as read and not reordered, unlike in readPolygon.
	 */
	private void readRectangle(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		int left = reader.readWord();
		int top = reader.readWord();
		int right = reader.readWord();
		int bottom = reader.readWord();

		MetafileRecord rect = new MetafileRecord();
		rect.type = 0x41B;

		rect.addParam(left);
		rect.addParam(top);
		rect.addParam(right);
		rect.addParam(bottom);

		queue.add(rect);
	}

	private void skipRealizePalette(byte[] data) {

	}

	private void readPolyPolyline16(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		int boundsLeft = reader.readWord();
		int boundsTop = reader.readWord();
		int boundsRight = reader.readWord();
		int boundsBottom = reader.readWord();

		int numberOfPolylines = reader.readWord();
		// The total point count is read only to advance the reader. The per-polyline counts read
		// below decide how many pairs are consumed.
		int totalPointCount = reader.readWord(); // ignoring

		// Caps the array size at the payload length in bytes, so a corrupt count cannot allocate a
		// huge array. A negative or too-large count queues nothing.
		if (numberOfPolylines < 0 || numberOfPolylines > data.length) {
			return;
		}

		int[] points = new int[numberOfPolylines];

		for (int i = 0; i < numberOfPolylines; i++) {
			points[i] = reader.readWord();
		}

		// Each polyline becomes its own plain MetafileRecord, without bounds. Counts of 2 and 3
		// produce two records: [2, x, y, x, y] and [3, x, y, x, y, x, y].
		for (int i = 0; i < numberOfPolylines; i++) {

			MetafileRecord polyline16 = new MetafileRecord();
			polyline16.type = 0x325;

			polyline16.addParam(points[i]);
			for (int z = 0; z < points[i]; z++) {
				// The x and y values go in as plain parameters, so each point stays an x and y pair.
				polyline16.addParam(reader.readDword());
				polyline16.addParam(reader.readDword());
			}

			queue.add(polyline16);
		}

	}

	private void readPolyPolygon16(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		int left = reader.readWord();
		int top = reader.readWord();
		int right = reader.readWord();
		int bottom = reader.readWord();

		int numberOfPolygons = reader.readWord();

		MetafileRecord polyPolygon = new PolyPolygonRecord(left, top, right,
				bottom);
		polyPolygon.type = 0x538;

		polyPolygon.addParam(numberOfPolygons);
		int totalCount = reader.readWord();
		// The polygon count has already been added as a param at this point, but when the guard
		// rejects the count the record is never queued.
		if (numberOfPolygons < 0 || numberOfPolygons > data.length) {
			return;
		}
		int[] counts = new int[numberOfPolygons];

		// All counts come before all coordinates. Two polygons of 3 and 4 points give params 2, 3,
		// 4 followed by 14 coordinate values.
		for (int i = 0; i < numberOfPolygons; i++) {
			counts[i] = reader.readWord();
			polyPolygon.addParam(counts[i]);
		}

		for (int i = 0; i < numberOfPolygons; i++) {
			for (int z = 0; z < counts[i]; z++) {
				polyPolygon.addParam(reader.readDword());
				polyPolygon.addParam(reader.readDword());
			}
		}

		queue.add(polyPolygon);
	}

	private void readPolyLineTo16(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		int boundsLeft = reader.readWord();
		int boundsTop = reader.readWord();
		int boundsRight = reader.readWord();
		int boundsBottom = reader.readWord();

		// This method and the next four share one layout: bounds, a point count, then x,y pairs.
		// They differ only in the type code they set.
		MetafileRecord polyPolygon = new PolyPolygonRecord(boundsLeft,
				boundsTop, boundsRight, boundsBottom);
		polyPolygon.type = 0x1006;

		int points = reader.readWord();

		polyPolygon.addParam(points);

		for (int i = 0; i < points; i++) {
			polyPolygon.addParam(reader.readDword());
			polyPolygon.addParam(reader.readDword());
		}

		queue.add(polyPolygon);
	}

	/**
	 * The same layout as readPolyLineTo16, with its own type code.
	 */
	private void readPolyline16(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		int boundsLeft = reader.readWord();
		int boundsTop = reader.readWord();
		int boundsRight = reader.readWord();
		int boundsBottom = reader.readWord();

		MetafileRecord polyPolygon = new PolyPolygonRecord(boundsLeft,
				boundsTop, boundsRight, boundsBottom);
		polyPolygon.type = 0x325;

		int points = reader.readWord();

		polyPolygon.addParam(points);

		for (int i = 0; i < points; i++) {
			polyPolygon.addParam(reader.readDword());
			polyPolygon.addParam(reader.readDword());
		}

		queue.add(polyPolygon);
	}

	/**
	 * The same layout as readPolyLineTo16. Unlike readPolygon, the bounds are not reordered.
	 */
	private void readPolygon16(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		int boundsLeft = reader.readWord();
		int boundsTop = reader.readWord();
		int boundsRight = reader.readWord();
		int boundsBottom = reader.readWord();

		MetafileRecord polyPolygon = new PolyPolygonRecord(boundsLeft,
				boundsTop, boundsRight, boundsBottom);
		polyPolygon.type = 0x324;

		int points = reader.readWord();

		polyPolygon.addParam(points);
		for (int i = 0; i < points; i++) {
			polyPolygon.addParam(reader.readDword());
			polyPolygon.addParam(reader.readDword());
		}

		queue.add(polyPolygon);
	}

	/**
	 * Bezier points are stored as flat pairs, and the params do not group them into curve
	 * segments.
	 */
	private void readPolyBezierTo16(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));
		int boundsLeft = reader.readWord();
		int boundsTop = reader.readWord();
		int boundsRight = reader.readWord();
		int boundsBottom = reader.readWord();

		MetafileRecord polyPolygon = new PolyPolygonRecord(boundsLeft,
				boundsTop, boundsRight, boundsBottom);
		polyPolygon.type = 0x1001;

		int points = reader.readWord();

		polyPolygon.addParam(points);
		for (int i = 0; i < points; i++) {
			polyPolygon.addParam(reader.readDword());
			polyPolygon.addParam(reader.readDword());
		}

		queue.add(polyPolygon);

	}

	/**
	 * Shares the bounds, count and pairs layout with the other 16-suffixed point readers.
	 */
	private void readPolyBezier16(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));
		int boundsLeft = reader.readWord();
		int boundsTop = reader.readWord();
		int boundsRight = reader.readWord();
		int boundsBottom = reader.readWord();

		MetafileRecord polyPolygon = new PolyPolygonRecord(boundsLeft,
				boundsTop, boundsRight, boundsBottom);
		polyPolygon.type = 0x1000;

		int points = reader.readWord();

		polyPolygon.addParam(points);
		for (int i = 0; i < points; i++) {
			polyPolygon.addParam(reader.readDword());
			polyPolygon.addParam(reader.readDword());
		}

		queue.add(polyPolygon);
	}

	private void readMoveToEx(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		// The point is stored as x then y, with no coordinate mapping applied here.
		int x = reader.readWord();
		int y = reader.readWord();

		MetafileRecord moveto = new MetafileRecord();
		moveto.type = 0x214;

		moveto.addParam(x);
		moveto.addParam(y);

		queue.add(moveto);
	}

	private void readLineTo(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		// Same param layout as readMoveToEx, with a different type code.
		int x = reader.readWord();
		int y = reader.readWord();

		MetafileRecord lineto = new MetafileRecord();
		lineto.type = 0x213;

		lineto.addParam(x);
		lineto.addParam(y);

		queue.add(lineto);
	}

	private void readIntersectClipRect(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		int left = reader.readWord();
		int top = reader.readWord();
		int right = reader.readWord();
		int bottom = reader.readWord();

		// The four edges are stored in left, top, right, bottom order without reordering.
		MetafileRecord rect = new MetafileRecord();
		rect.addParam(left);
		rect.addParam(top);
		rect.addParam(right);
		rect.addParam(bottom);
		rect.type = 0x416;

		queue.add(rect);
	}

	/**
	 * Sets the queue's size, bounds and origin from the frame rectangle, scaled into pixels. No
	 * record is added, and a later readSetWindowExtEx overrides the window size set here.
	 */
	private void readHeader(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		// Bounds, not used
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();

		// Frame rect left, top, right, bottom
		int winlefthimetric = reader.readWord(); // left
		int wintophimetric = reader.readWord(); // top
		int winrighthimetric = reader.readWord(); // right
		int winbottomhimetric = reader.readWord(); // bottom

		// Not used
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();

		// Device size in pixels and in millimeters
		int devicePixelsX = reader.readWord();
		int devicePixelsY = reader.readWord();
		int deviceMillimetersX = reader.readWord();
		int deviceMillimetersY = reader.readWord();

		// Converts frame units to pixels as pixels divided by hundredths of a millimetre. For
		// example, 1920 pixels over 320 mm gives 1920 / 32000 = 0.06. If the millimetre value is
		// 0, float division yields Infinity or NaN, and the int casts below turn these into
		// Integer.MAX_VALUE or 0.
		float xscale = (float) devicePixelsX / (deviceMillimetersX * 100);
		float yscale = (float) devicePixelsY / (deviceMillimetersY * 100);

		// With a scale of 0.06, a frame from 0 to 21000 gives a width of (int)(21000 * 0.06) =
		// 1260.
		int width = (int) ((winrighthimetric - winlefthimetric) * xscale);
		int height = (int) ((winbottomhimetric - wintophimetric) * yscale);

		queue.width = width;
		queue.height = height;

		// The window size starts equal to the frame size in pixels.
		queue.windowHeight = queue.height;
		queue.windowWidth = queue.width;

		queue.left = (int) (winlefthimetric * xscale);
		// right and bottom are derived from the scaled left and top plus the width and height.
		// This keeps right - left equal to width after truncation.
		queue.right = queue.left + width;
		queue.top = (int) (wintophimetric * yscale);
		queue.bottom = queue.top + height;

		// The origin is placed at the frame's top-left corner in pixels.
		queue.originX = queue.left;
		queue.originY = queue.top;

		// For longer headers, further words are consumed but not stored, so these reads have no
		// effect on the queue.
		if (data.length >= 92) {

			reader.readWord();
			reader.readWord();
			reader.readWord();

			if (data.length >= 100) {
				reader.readWord();
				reader.readWord();
			}
		}

	}

	/**
	 * Queued without params; path state is handled by whatever consumes the queue.
	 */
	private void readFillPath(byte[] data) {

		MetafileRecord fillPath = new MetafileRecord();
		fillPath.type = 0x103e;

		queue.add(fillPath);
	}

	private void readExtTextOutW(byte[] data) throws IOException {

		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		// Bounds and graphics mode, not used
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();

		// Scale factors, not used
		reader.readFloat();
		reader.readFloat();

		int x = reader.readWord();
		int y = reader.readWord();

		// The stored count is in two-byte characters, so it is doubled to get a byte length. For
		// example, 5 characters give 10 bytes.
		int length = reader.readWord() * 2;

		int textOffset = reader.readWord();
		int options = reader.readWord();

		// As elsewhere, textOffset counts from 8 bytes before data[0]. With textOffset 76 and
		// length 10, bytes data[68..77] are copied. A text run that would go past the end of the
		// payload queues nothing.
		if (length < 0 || textOffset < 8 || textOffset - 8 > data.length
				|| length > data.length - (textOffset - 8)) {
			return;
		}

		byte[] textData = new byte[length];
		System.arraycopy(data, textOffset - 8, textData, 0, length);

		// When this option bit is set, four more words are consumed before the final word. These
		// reads only advance the reader and are not stored.
		if ((options & 0x100) != 0) {
			reader.readWord();
			reader.readWord();
			reader.readWord();
			reader.readWord();
		}

		reader.readWord();

		MetafileRecord.RecordData textOut = new MetafileRecord.RecordData(
				textData);

		textOut.type = 0xa32;

		// The params are the position followed by a constant 0. The text bytes travel as the
		// record's data.
		textOut.addParam(x);
		textOut.addParam(y);
		textOut.addParam(0);

		queue.add(textOut);
	}

	private void readStrokeAndFillPath(byte[] data) {

		MetafileRecord strokeAndFillPath = new MetafileRecord();
		strokeAndFillPath.type = 0x103f;

		queue.add(strokeAndFillPath);
	}

	private void readExtSelectClipRgn(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		// The region length and mode are read first. The region bytes themselves are then copied
		// directly from data[8] onward, not through the reader.
		int regionDataLength = reader.readWord();
		int iMode = reader.readWord();

		// Rejects a negative length, a payload shorter than 8 bytes, or a length running past the
		// payload end. In each of these cases no clip record is queued.
		if (regionDataLength < 0 || data.length < 8
				|| regionDataLength > data.length - 8) {
			return;
		}

		byte[] regionData = new byte[regionDataLength];
		System.arraycopy(data, 8, regionData, 0, regionDataLength);

		MetafileRecord.RecordData record = new MetafileRecord.RecordData(
				regionData);

		record.type = 0x12c;

		record.addParam(iMode);

		queue.add(record);
	}

	private void readSetViewportOrgEx(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		// The origin is stored as x then y; the queue's own fields are not touched here.
		int x = reader.readWord();
		int y = reader.readWord();

		MetafileRecord viewportorg = new MetafileRecord();
		viewportorg.type = 0x20d;

		viewportorg.addParam(x);
		viewportorg.addParam(y);

		queue.add(viewportorg);
	}

	private void readSetViewportExtEx(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		// Extents are only queued as a record; unlike readSetWindowExtEx, this does not update the
		// queue's size fields.
		int x = reader.readWord();
		int y = reader.readWord();

		MetafileRecord viewportext = new MetafileRecord();
		viewportext.type = 0x20e;

		viewportext.addParam(x);
		viewportext.addParam(y);

		queue.add(viewportext);
	}

	private void readSetWindowOrgEx(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		// Only the record is queued; queue.originX and originY keep the values set by readHeader.
		int x = reader.readWord();
		int y = reader.readWord();

		MetafileRecord windoworg = new MetafileRecord();
		windoworg.type = 0x20b;

		windoworg.addParam(x);
		windoworg.addParam(y);

		queue.add(windoworg);
	}

	private void readSetWindowExtEx(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		int x = reader.readWord();
		int y = reader.readWord();

		MetafileRecord windowex = new MetafileRecord();
		windowex.type = 0x20c;

		windowex.addParam(x);
		windowex.addParam(y);

		queue.add(windowex);

		// Besides queuing the record, this overwrites the window size that readHeader derived from
		// the frame. The last window-extent record dispatched before rendering wins.
		queue.windowWidth = x;
		queue.windowHeight = y;
	}

	/**
	 * Call this after all records have been dispatched. The renderer is built over this reader's
	 * queue at a fixed scale of 1.0f, and the result is wrapped so the given colors and the image
	 * cropping apply.
	 */
	public Drawable createRenderer(int[] colors, FontResolver fontResolver) {
		EmfRenderer renderer = new EmfRenderer(queue, 1.0f,
				fontResolver);
		return new CroppedImageDrawer(renderer, colors);
	}

	/**
	 * Combines two little-endian bytes into a value from 0 to 65535. For example, bytes 0x34, 0x12
	 * give 0x1234. The mask on the shifted high byte removes sign extension.
	 */
	private int readUnsignedShort(byte[] data, int index) {

		return (data[index] & 0xff) | ((data[index + 1] << 8) & 0xff00);

	}

	/**
	 * Combines four little-endian bytes into an int. A high byte of 0x80 or more makes the result
	 * negative, since no long is used.
	 */
	private int readInt32(byte[] data, int index) {

		return (data[index] & 0xff) | ((data[index + 1] & 0xff) << 8)
				| ((data[index + 2] & 0xff) << 16)
				| ((data[index + 3] & 0xff) << 24);

	}

	private void skipComment(byte[] data) throws IOException {

	}

	/**
	 * Queued without params.
	 */
	private void readCloseFigure(byte[] data) {
		MetafileRecord closefigure = new MetafileRecord();
		closefigure.type = 0x103d;

		queue.add(closefigure);
	}

	private void readBitBlt(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		// Bounds, not used
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();

		int xDest = reader.readWord();
		int yDest = reader.readWord();
		int dstWidth = reader.readWord();
		int dstHeight = reader.readWord();

		int rop = reader.readWord();

		// Records with this raster-operation value stop here, before the source fields are read,
		// and nothing is queued for them.
		if (rop == 0xAA0029) {
			return;
		}

		int xSrc = reader.readWord();
		int ySrc = reader.readWord();

		// The source transform, background colour, mode and bitmap offsets are read to keep the
		// reader in step. Apart from bitmapInfoOffset, bitmapInfoLength and bitmapLength, none of
		// them reaches the record.
		float m11 = reader.readFloat(); // xformSrc 0
		float m12 = reader.readFloat(); // xform src 1
		float m21 = reader.readFloat(); // xform src 2
		float m22 = reader.readFloat(); // xform src 3
		float dx = reader.readFloat(); // xform src 4
		float dy = reader.readFloat(); // xform src 5

		int bkColor = reader.readWord();
		int mode = reader.readWord();

		int bitmapInfoOffset = reader.readWord();
		int bitmapInfoLength = reader.readWord();

		int bitmapOffset = reader.readWord();
		int bitmapLength = reader.readWord();

		MetafileRecord drawImage = null;

		// Image bytes are attached only when the info offset lies within the payload and both
		// lengths are positive. The copy starts at the info offset and runs to the payload end, so
		// it covers everything after that point.
		if (bitmapInfoOffset >= 8 && bitmapInfoOffset - 8 <= data.length
				&& (bitmapInfoLength > 0) && (bitmapLength > 0)) {
			int imageDataSize = data.length - (bitmapInfoOffset - 8);
			byte[] imageData = new byte[imageDataSize];

			System.arraycopy(data, bitmapInfoOffset - 8, imageData, 0,
					data.length - (bitmapInfoOffset - 8));
			drawImage = new MetafileRecord.RecordData(imageData);
		} else {
			// Without valid image data, a plain record with the same params is still queued. The
			// draw call stays in the stream even without a bitmap.
			drawImage = new MetafileRecord();
		}

		drawImage.type = 0x922;

		// BitBlt params use forward order (rop, x, y, width, height), unlike the reversed order
		// used by the stretch readers.
		drawImage.addParam(rop);
		drawImage.addParam(xDest);
		drawImage.addParam(yDest);
		drawImage.addParam(dstWidth);
		drawImage.addParam(dstHeight);

		queue.add(drawImage);

	}

	/**
	 * Queued without params; it marks the start of the path records that follow.
	 */
	private void readBeginPath(byte[] data) {
		MetafileRecord beginpath = new MetafileRecord();
		beginpath.type = 0x103b;

		queue.add(beginpath);
	}

	/**
	 * Reads the same field layout as readStretchBlt and produces the same type code. The only
	 * difference is that 0 replaces the raster operation.
	 */
	private void readAlphaBlend(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		// Bounds, not used
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();

		int xDest = reader.readWord();
		int yDest = reader.readWord();
		int dstWidth = reader.readWord();
		int dstHeight = reader.readWord();

		// Not used
		reader.readWord();

		int xSrc = reader.readWord();
		int ySrc = reader.readWord();

		// Source transform, background color and usage, not used
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();

		int bitmapInfoOffset = reader.readWord();

		// Not used
		reader.readWord();
		reader.readWord();
		reader.readWord();

		int srcWidth = reader.readWord();
		int srcHeight = reader.readWord();

		// The same offset rule as the other image readers: a bitmapInfoOffset outside the range 8
		// to data.length + 8 queues nothing.
		if (bitmapInfoOffset < 8 || bitmapInfoOffset - 8 > data.length) {
			return;
		}

		int imageDataSize = data.length - (bitmapInfoOffset - 8);
		byte[] imageData = new byte[imageDataSize];

		System.arraycopy(data, bitmapInfoOffset - 8, imageData, 0, data.length
				- (bitmapInfoOffset - 8));
		MetafileRecord.RecordData stretchDiBits = new MetafileRecord.RecordData(
				imageData);

		stretchDiBits.type = 0xB41;
		// 0 fills the slot where readStretchBlt puts its raster operation, so both record kinds
		// keep the same param positions.
		stretchDiBits.addParam(0);
		stretchDiBits.addParam(srcHeight);
		stretchDiBits.addParam(srcWidth);
		stretchDiBits.addParam(ySrc);
		stretchDiBits.addParam(xSrc);
		stretchDiBits.addParam(dstHeight);
		stretchDiBits.addParam(dstWidth);
		stretchDiBits.addParam(yDest);
		stretchDiBits.addParam(xDest);

		queue.add(stretchDiBits);
	}

	private void readSetBkColor(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));
		int color = reader.readWord();

		MetafileRecord record = new MetafileRecord();
		record.type = 0x201;

		// The same byte split as readSetTextColor. For example, 0x0000FF00 gives r = 0, g = 255
		// and b = 0.
		int color_r = color & 0xff;
		int color_g = (color & 0xff00) >> 8;
		int color_b = (color & 0xff0000) >> 16;

		record.addParam(color_r); // r
		record.addParam(color_g); // g
		record.addParam(color_b); // b

		queue.add(record);
	}

	/**
	 * Reads the brush origin but queues nothing, so the brush origin never reaches the renderer.
	 */
	private void skipSetBrushOrgEx(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));
		int x = reader.readWord();
		int y = reader.readWord();
	}

	/**
	 * Produces no record; the end of the record stream is implied by dispatch simply not being
	 * called again.
	 */
	private void skipEof(byte[] data) {

	}

	private void readEllipse(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		// The bounding box is stored as read, with no reordering.
		int left = reader.readWord();
		int top = reader.readWord();
		int right = reader.readWord();
		int bottom = reader.readWord();

		MetafileRecord record = new MetafileRecord();
		record.type = 0x418;

		record.addParam(left);
		record.addParam(top);
		record.addParam(right);
		record.addParam(bottom);

		queue.add(record);
	}

	/**
	 * The single param is the handle index to release, matching the index given to ObjectRecord
	 * when the object was created.
	 */
	private void readDeleteObject(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		MetafileRecord record = new MetafileRecord();
		record.type = 0x1f0;

		record.addParam(reader.readWord());
		queue.add(record);
	}

	private void readCreateBrushIndirect(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		// iBrush becomes the ObjectRecord handle that later select and delete records refer to by
		// index.
		int iBrush = reader.readWord();
		int brushStyle = reader.readWord();
		int color = reader.readWord();

		int color_r = color & 0xff;
		int color_g = (color & 0xff00) >> 8;
		int color_b = (color & 0xff0000) >> 16;

		int brushHatch = reader.readWord();

		MetafileRecord objectRecord = new ObjectRecord(iBrush);

		objectRecord.type = 0x2fc;

		// The param order is style, r, g, b, hatch. The renderer reads the params by position.
		objectRecord.addParam(brushStyle); // type
		objectRecord.addParam(color_r); // r
		objectRecord.addParam(color_g); // g
		objectRecord.addParam(color_b); // b
		objectRecord.addParam(brushHatch); // hatch

		queue.add(objectRecord);
	}

	private void readCreatePen(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		int iPen = reader.readWord();
		int penStyle = reader.readWord();

		int width_y = reader.readWord(); // width_x not used.
		int width_x = reader.readWord();
		int color = reader.readWord();

		int color_r = color & 0xff;
		int color_g = (color & 0xff00) >> 8;
		int color_b = (color & 0xff0000) >> 16;

		// Builds the same record type as readExtCreatePen, so both pen sources share one param
		// layout: style, r, g, b, width.
		MetafileRecord objectPen = new ObjectRecord(iPen);
		objectPen.type = 0x2fa;

		objectPen.addParam(penStyle); // style
		objectPen.addParam(color_r); // r
		objectPen.addParam(color_g); // g
		objectPen.addParam(color_b); // b
		objectPen.addParam(width_y); // width

		queue.add(objectPen);
	}

	private void readExtCreatePen(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		// Only the handle, style, width and colour are kept. The surrounding words are consumed
		// solely to reach these fields.
		int iPen = reader.readWord();

		// Not used
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();

		int penStyle = reader.readWord();
		int width = reader.readWord();

		reader.readWord();

		int color = reader.readWord();

		int color_r = color & 0xff;
		int color_g = (color & 0xff00) >> 8;
		int color_b = (color & 0xff0000) >> 16;

		// The trailing words are read but discarded, and no style entries are carried into the
		// record.
		reader.readWord();
		reader.readWord();

		MetafileRecord objectPen = new ObjectRecord(iPen);
		objectPen.type = 0x2fa;

		objectPen.addParam(penStyle); // style
		objectPen.addParam(color_r); // r
		objectPen.addParam(color_g); // g
		objectPen.addParam(color_b); // b
		objectPen.addParam(width); // width

		queue.add(objectPen);
	}

	private void readCreatePalette(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		// Only the handle index is recorded. No palette entries are read, so the handle slot is
		// registered without colour data.
		int iPalette = reader.readWord();

		MetafileRecord record = new ObjectRecord(iPalette);
		record.type = 0xf7;

		queue.add(record);
	}

	/**
	 * Queued without params.
	 */
	private void readStrokePath(byte[] data) {
		MetafileRecord strokePath = new MetafileRecord();
		strokePath.type = 0x1040;

		queue.add(strokePath);
	}

	private void readStretchBlt(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		// Bounds, not used
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();

		int xDest = reader.readWord();
		int yDest = reader.readWord();
		int dstWidth = reader.readWord();
		int dstHeight = reader.readWord();

		int rop = reader.readWord();

		int xSrc = reader.readWord();
		int ySrc = reader.readWord();

		// Source transform, background color and usage, not used
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();
		reader.readWord();

		int bitmapInfoOffset = reader.readWord();

		// Not used
		reader.readWord();
		reader.readWord();
		reader.readWord();

		int srcWidth = reader.readWord();
		int srcHeight = reader.readWord();

		// An offset below 8, or beyond data.length + 8, drops the record. The image copy starts at
		// the info offset and runs to the payload end.
		if (bitmapInfoOffset < 8 || bitmapInfoOffset - 8 > data.length) {
			return;
		}

		int imageDataSize = data.length - (bitmapInfoOffset - 8);
		byte[] imageData = new byte[imageDataSize];

		System.arraycopy(data, bitmapInfoOffset - 8, imageData, 0, data.length
				- (bitmapInfoOffset - 8));
		MetafileRecord.RecordData stretchDiBits = new MetafileRecord.RecordData(
				imageData);

		// Params are added in reverse order, from rop down to xDest, matching readStretchDiBits
		// and readAlphaBlend.
		stretchDiBits.addParam(rop);

		stretchDiBits.addParam(srcHeight);
		stretchDiBits.addParam(srcWidth);

		stretchDiBits.addParam(ySrc);
		stretchDiBits.addParam(xSrc);

		stretchDiBits.addParam(dstHeight);
		stretchDiBits.addParam(dstWidth);

		stretchDiBits.addParam(yDest);
		stretchDiBits.addParam(xDest);

		stretchDiBits.type = 0xB41;

		queue.add(stretchDiBits);
	}

	private void readDibPatternBrushPt(byte[] data) throws IOException {
		WmfInputReader reader = new WmfInputReader(new ByteArrayInputStream(
				data));

		int iBrush = reader.readWord();

		int colorSpace = reader.readWord();

		// The 8 is subtracted to turn the payload-relative offset into an index into data, as the
		// other image readers do.
		int bitmapOffset = reader.readWord();
		bitmapOffset = bitmapOffset - 8;

		// These three values are read but not stored in the record.
		int brushTransform_y = reader.readWord();
		int brushTransform_x = reader.readWord();
		int brushHeight = reader.readWord();

		// The bitmap is attached only when the index points inside the payload. Unlike the stretch
		// readers, an offset equal to the length is rejected, so the copied array is never empty.
		if ((bitmapOffset >= 0) && (bitmapOffset < data.length)) {
			byte[] bitmapData = new byte[data.length - bitmapOffset];

			System.arraycopy(data, bitmapOffset, bitmapData, 0,
					bitmapData.length);

			// BytesRecord ties the bitmap bytes to the brush handle iBrush. The colour-space value
			// is the only param.
			MetafileRecord bitmap = new BytesRecord(bitmapData, iBrush);

			bitmap.type = 0x142;

			bitmap.addParam(colorSpace);

			queue.add(bitmap);
		} else {
			return;
		}

	}

	/**
	 * Queued without params; it closes the path opened by the matching begin-path record.
	 */
	private void readEndPath(byte[] data) {
		MetafileRecord endPath = new MetafileRecord();
		endPath.type = 0x103c;

		queue.add(endPath);
	}

}
