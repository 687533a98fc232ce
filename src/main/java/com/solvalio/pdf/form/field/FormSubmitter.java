/*
 * Submits a form's data to the URL of a submit action. For HTTP(S) URLs it sends a POST whose
 * response is passed back to a callback, and for mailto URLs it writes a temporary file handed to
 * a mail handler. submit checks the URL, protocol and required fields first, then reads the
 * action's flag bits to pick one output format: PDF from the callback, XFDF, URL-encoded HTML, XML
 * or FDF. The private writers share that format choice and the field filter built from the
 * action's field list. I/O and encoding failures are rethrown as PDFException with a localized
 * message.
 */
package com.solvalio.pdf.form.field;

import com.solvalio.pdf.form.AcroFormField;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.FileActionHandler;
import com.solvalio.pdf.actions.SubmitFormAction;
import com.solvalio.pdf.action.ActionUtil;
import com.solvalio.pdf.form.FormData;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.UrlConnectionFactory;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.util.LicenseValidator;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FormSubmitter {
	/**
	 * Bit masks tested against the action's flag word. Format bits are checked in the order PDF,
	 * XFDF, HTML, and when none is set the output is XML or FDF depending on the action's
	 * include-empty setting.
	 */
	public static final int FLAG_INCLUDE_EMPTY = 1 << 0;
	public static final int FLAG_INCLUDE_ANNOTS = 1 << 1;
	public static final int FLAG_HTML = 1 << 2;
	public static final int FLAG_XFDF = 1 << 5;
	public static final int FLAG_PDF = 1 << 8;

	/**
	 * The first four types make up the Accept header of each POST, and Content-Type is chosen from
	 * these plus the URL-encoded form type.
	 */
	public static final String HTML_MIME_TYPE = "text/html";
	public static final String TEXT_MIME_TYPE = "text/plain";
	public static final String FDF_MIME_TYPE = "application/vnd.fdf";
	public static final String XFDF_MIME_TYPE = "application/vnd.adobe.xfdf";
	public static final String XDP_MIME_TYPE = "application/vnd.adobe.xdp+xml";
	public static final String PDF_MIME_TYPE = "application/pdf";
	public static final String XML_MIME_TYPE = "application/xml";

	/**
	 * All checks run before any connection or file is opened, so an empty required field or a
	 * mailto URL without a file handler fails with no side effects. Protocols other than http,
	 * https and mailto are rejected, and ftp gets its own message.
	 */
	public static void submit(SubmitFormAction action, FormData fData, SubmitCallback sc, FileActionHandler fileHandler, String product) throws PDFException {
		try {
			HttpURLConnection urlConn = null;
			URL url = action.getUrl();
			if (url == null) {
				throw new PDFException(Messages.instance.getMessage("InvalidURL"));
			}

			String protocol = url.getProtocol();
			if (protocol == null) {
				throw new PDFException(Messages.instance.getMessage("UnrecognizedProtocolError") + ": null");
			}

			if (protocol.equalsIgnoreCase("ftp")) {
				throw new PDFException(Messages.instance.getMessage("SubmitFTPNotSupported"));
			}

			if (protocol.equalsIgnoreCase("mailto")) {
				if (fileHandler == null) {
					throw new PDFException(Messages.instance.getMessage("NoEmailHandlerError"));
				}
			}

			if (sc.hasEmptyRequiredFields()) {
				throw new PDFException(Messages.instance.getMessage("EmptyRequiredFields"));
			}

			int flags = action.getFlags();
			boolean bIncludeAnnots = (flags & FLAG_INCLUDE_ANNOTS) != 0;
			// These two bits are passed to every writer, while the XML-versus-FDF choice below
			// reads action.isIncludeEmpty() instead.
			boolean bIncludeEmpty = (flags & FLAG_INCLUDE_EMPTY) != 0;

			PdfArray fields = ActionUtil.toPdfArray(action.getFields());

			if (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https")) {
				UrlConnectionFactory urlConnFactory = new UrlConnectionFactory(url);
				urlConn = (HttpURLConnection) urlConnFactory.openConnection();
				urlConn.setUseCaches(false);
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);

				urlConn.setInstanceFollowRedirects(true);

				urlConn.setConnectTimeout(120000); // Wait 2 min for a connection
				urlConn.setReadTimeout(120000); // Wait 2 min for responses

				urlConn.setRequestMethod("POST");
				urlConn.setRequestProperty("Accept", HTML_MIME_TYPE + ", " + TEXT_MIME_TYPE + ", " + FDF_MIME_TYPE + ", " + XFDF_MIME_TYPE);
				urlConn.setRequestProperty("Solvalio-Product", product);

				// Content-Type follows the same precedence as the writer chosen below, so the
				// header matches the body; for example, flags 36 (the XFDF and HTML bits) give
				// XFDF.
				if ((flags & FLAG_PDF) != 0) {
					urlConn.setRequestProperty("Content-Type", PDF_MIME_TYPE);
				} else if ((flags & FLAG_XFDF) != 0) {
					urlConn.setRequestProperty("Content-Type", XFDF_MIME_TYPE);
				} else if ((flags & FLAG_HTML) != 0) {
					urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				} else {
					if (action.isIncludeEmpty()) {
						urlConn.setRequestProperty("Content-Type", XML_MIME_TYPE);
					} else {
						urlConn.setRequestProperty("Content-Type", FDF_MIME_TYPE);
					}
				}

				LicenseValidator.devPrint("Writing XFDF to URLConnection");
				DataOutputStream stream = new DataOutputStream(urlConn.getOutputStream());

				if ((flags & FLAG_PDF) != 0) {
					writeViaCallback(stream, sc);
				} else if ((flags & FLAG_XFDF) != 0) {
					if (LicenseValidator.isDevEnabled()) {
						// Dump the XFDF to the console for debugging
						File xfdfFile = File.createTempFile("XFDF", "xfdf");
						xfdfFile.deleteOnExit();
						OutputStream xfdfOut = new FileOutputStream(xfdfFile);
						writeXfdf(fData, xfdfOut, bIncludeAnnots, bIncludeEmpty, fields);
						InputStream xfdfIn = new FileInputStream(xfdfFile);
						byte[] buf = new byte[1024];
						int len;
						while ((len = xfdfIn.read(buf)) != -1) {

							System.out.write(buf, 0, len);

						}
						System.out.println();
						xfdfIn.close();
					}
					writeXfdf(fData, stream, bIncludeAnnots, bIncludeEmpty, fields);
				} else if ((flags & FLAG_HTML) != 0) {
					writeHtml(fData, stream, bIncludeAnnots, bIncludeEmpty, fields);
				} else {
					if (action.isIncludeEmpty()) {
						writeXml(fData, stream, bIncludeAnnots, bIncludeEmpty, fields);
					} else {
						writeFdf(fData, stream, bIncludeAnnots, bIncludeEmpty, fields);
					}
				}
				stream.flush();
				stream.close();

				LicenseValidator.devPrint("Done writing, waiting for response");
				// getInputStream throws IOException for HTTP error statuses (400 and up), so such
				// responses surface as a SendingFormError instead of reaching handleResponse.
				sc.handleResponse(urlConn.getResponseCode(), urlConn.getContentType(), urlConn.getInputStream());
				LicenseValidator.devPrint("Response received, disconnecting");
				urlConn.disconnect();

			} else if (protocol.equalsIgnoreCase("mailto")) {
				// The mailto body goes to a temp file deleted at JVM exit, and its extension tells
				// the handler which format was written.
				File outputFile = File.createTempFile("TMP_", ".tmp");
				outputFile.deleteOnExit();
				OutputStream stream = new FileOutputStream(outputFile);

				String extension = "";
				String encodedFileName = "";

				if ((flags & FLAG_PDF) != 0) {
					extension = ".pdf";
					writeViaCallback(stream, sc);
				} else if ((flags & FLAG_XFDF) != 0) {
					extension = ".xfdf";
					writeXfdf(fData, stream, bIncludeAnnots, bIncludeEmpty, fields);
				} else if ((flags & FLAG_HTML) != 0) {
					extension = ".html";
					writeHtml(fData, stream, bIncludeAnnots, bIncludeEmpty, fields);
				} else {
					if (action.isIncludeEmpty()) {
						extension = ".xml";
						writeXml(fData, stream, bIncludeAnnots, bIncludeEmpty, fields);
					} else {
						extension = ".fdf";
						writeFdf(fData, stream, bIncludeAnnots, bIncludeEmpty, fields);
					}
				}
				// Closed before handleFile so the handler sees the complete file.
				stream.close();

				encodedFileName = url.getPath();
				if (encodedFileName.startsWith("//")) {
					encodedFileName = encodedFileName.substring(2);
				}

				// subject and body come from the URL query and are null when absent or given with
				// an empty value.
				fileHandler.handleFile(encodedFileName, outputFile, extension, getQueryParameter(url, "subject"), getQueryParameter(url, "body"));

			} else {
				throw new PDFException(Messages.instance.getMessage("UnrecognizedProtocolError") + ": " + protocol);
			}

		} catch (UnsupportedEncodingException uex) {
			// Caught before IOException, its superclass, so encoding failures get their own
			// message and are not logged.
			throw new PDFException(Messages.instance.getMessage("EncodingFormError"), uex);
		} catch (IOException ioe) {
			LicenseValidator.logThrowable(ioe);
			throw new PDFException(Messages.instance.getMessage("SendingFormError"), ioe);
		}
	}

	/**
	 * Returns the value of the first "param=value" pair in the query that has a non-empty value,
	 * or null. For example, query "subject=Hi&body=a=b" gives "Hi" for subject and "a=b" for body,
	 * since the value starts after the first "=". The param is placed inside a regular expression,
	 * so any regex characters in it act as syntax.
	 */
	private static String getQueryParameter(URL url, String param) {
		if (url.getQuery() != null) {
			for (String s : url.getQuery().split("&")) {
				if (!StringUtil.isEmpty((Object) s) && s.matches(param + "=.+")) return s.substring(s.indexOf("=") + 1, s.length());
			}
		}
		return null;
	}

	/**
	 * Joins each renderable field's value text with "&" and no leading separator; for example, two
	 * fields give "first&second".
	 */
	private static void writeHtml(FormData formData, OutputStream stream, boolean bIncludeAnnots, boolean bIncludeEmpty, PdfArray fields) throws UnsupportedEncodingException,
			IOException, PDFException {
		StringBuffer buf = new StringBuffer();
		List<AcroFormField> fieldList = ActionUtil.filterByNames(bIncludeEmpty, fields, formData.getFieldList());
		for (int i = 0; i < fieldList.size(); i++) {
			// Every element of the filtered list must be a FormField, or this cast throws
			// ClassCastException.
			FormField field = (FormField) fieldList.get(i);
			if (field.isRenderable(bIncludeAnnots)) {
				if (buf.length() > 0) {
					buf.append("&");
				}

				field.appendValueXml(buf, bIncludeAnnots);
			}
		}

		// writeBytes writes only the low eight bits of each char, whereas the other branch encodes
		// with the platform default charset.
		if (stream instanceof DataOutputStream) {
			((DataOutputStream) stream).writeBytes(buf.toString());
		} else {
			stream.write(buf.toString().getBytes());
		}
	}

	private static void writeViaCallback(OutputStream stream, SubmitCallback sc) throws IOException, PDFException {
		sc.writeData(stream);
	}

	/**
	 * This writer and the two below all cast fData to AcroForm and pass the same filtered field
	 * list that writeHtml uses.
	 */
	private static void writeFdf(FormData fData, OutputStream stream, boolean bIncludeAnnots, boolean bIncludeEmpty, PdfArray fields) throws IOException, PDFException {
		((AcroForm) fData).writeFdfTo(stream, null, bIncludeAnnots, ActionUtil.filterByNames(bIncludeEmpty, fields, fData.getFieldList()));
	}

	private static void writeXfdf(FormData fData, OutputStream stream, boolean bIncludeAnnots, boolean bIncludeEmpty, PdfArray fields) throws IOException, PDFException {
		((AcroForm) fData).writeXfdfWithFields(stream, null, bIncludeAnnots, ActionUtil.filterByNames(bIncludeEmpty, fields, fData.getFieldList()));
	}

	private static void writeXml(FormData fData, OutputStream stream, boolean bIncludeAnnots, boolean bIncludeEmpty, PdfArray fields) throws IOException, PDFException {
		((AcroForm) fData).writeXmlTo(stream, true, bIncludeAnnots, ActionUtil.filterByNames(bIncludeEmpty, fields, fData.getFieldList()));
	}

	/**
	 * Supplies the bytes for PDF-flagged submissions and receives the status, content type and
	 * body after an HTTP POST. It is also asked first whether required fields are empty, which
	 * aborts the submit.
	 */
	static public interface SubmitCallback {
		void writeData(OutputStream os) throws IOException, PDFException;

		void handleResponse(int respCode, String contentType, InputStream is) throws PDFException;

		boolean hasEmptyRequiredFields();
	}

}
