/*
 * Builds detached CMS signatures from a SigningInformation and can add a timestamp from an RFC
 * 3161 server. Both signing paths follow the same steps. They build a signer-info generator from
 * the content signer and the signer certificate, then add the certificate chain and generate the
 * signature without embedding the content. If asked, and a server is set, they send the first
 * signer's signature value for a timestamp and attach the token as an unsigned attribute. The
 * estimate methods run the same paths over absent content with no server contact, then add the
 * server's length estimate. createTimestampToken instead timestamps the document bytes directly,
 * and every public method reports failure as PDFException.
 */
package com.solvalio.jb.signing;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.TimestampServer;
import com.solvalio.pdf.crypto.Sha1DigestCalculator;
import com.solvalio.pdf.io.Base64;
import com.solvalio.pdf.io.UrlConnectionFactory;
import com.solvalio.util.LicenseValidator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSAttributeTableGenerationException;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

public class CmsSignatureBuilder {
	/**
	 * Connect and read timeout for every HTTP request to the timestamp server, in milliseconds.
	 */
	public static final int TIMEOUT_MILLIS = 10000;
	/**
	 * Shared random source for the 64-bit nonce sent with each timestamp request.
	 */
	private static final SecureRandom NONCE_RANDOM = new SecureRandom();
	/**
	 * Signs absent content with the timestamp step turned off, so no network call is made. It then
	 * adds the timestamp server's own length estimate when a server is set, so the result is a
	 * size estimate and not an exact encoded length.
	 */
	public static int estimateSignedLength(SigningInformation si, String providerName) throws PDFException {
		int len = signCms(si, new CMSAbsentContent(), false, providerName).length;
		if (si.getTimestampServer() != null) {
			len += si.getTimestampServer().getLengthEstimate();
		}
		return len;
	}



	/**
	 * Same estimate as estimateSignedLength, but over the variant whose signed attributes carry
	 * signingCertificate and no signingTime.
	 */
	public static int estimateCmsLength(SigningInformation si, String providerName) throws PDFException {
		int len = signCmsWithCertAttribute(si, new CMSAbsentContent(), false, providerName).length;
		if (si.getTimestampServer() != null) {
			len += si.getTimestampServer().getLengthEstimate();
		}
		return len;
	}



	/**
	 * Produces the final detached signature, timestamped only when the signing information has a
	 * timestamp server.
	 */
	public static byte[] createCmsSignature(SigningInformation si, CMSTypedData content, String providerName) throws PDFException {
		return signCms(si, content, true, providerName);
	}



	/**
	 * Creates a CMS signature, adding a timestamp from the signing information's
	 * timestamp server when requested.
	 */
	private static byte[] signCms(SigningInformation si, CMSTypedData content, boolean bAddTimestamp, String providerName)
			throws PDFException {
		try {
			// The content signer is looked up for the named provider. The signer certificate must
			// be an X509Certificate, or the cast below fails and surfaces as PDFException.
			ContentSigner signer = si.getContentSigner(providerName);

			JcaSignerInfoGeneratorBuilder sigInfoBuilder = new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().build());

			SignerInfoGenerator sigInfoGenerator = sigInfoBuilder.build(signer, (X509Certificate) si.getSignerCertificate());

			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();

			gen.addSignerInfoGenerator(sigInfoGenerator);
			// The whole chain is embedded so the signature carries the certificates needed to
			// build the signer's path.
			gen.addCertificates(new JcaCertStore(Arrays.asList(si.getCertificateChain())));

			// Passing false keeps the content out of the structure, giving a detached signature in
			// which the content is only digested.
			CMSSignedData cmsSig = gen.generate(content, false);

			if (bAddTimestamp && si.getTimestampServer() != null) {
				cmsSig = addTimestampToSignature(cmsSig, si.getTimestampServer());
			}

			return cmsSig.getEncoded();

		} catch (Throwable e) {
			// Any failure, including runtime errors, becomes a PDFException with the original
			// exception as its cause.
			e.printStackTrace();
			throw new PDFException(e.getMessage(), e);
		}

	}

	/**
	 * Like the normal CMS signing, but this one also adds the SigningCertificate attribute
	 * and removes the signing time attribute.
	 */
	public static byte[] createCmsSignatureWithCertAttribute(final SigningInformation si, CMSTypedData content, String providerName)
			throws PDFException {
		return signCmsWithCertAttribute(si, content, true, providerName);
	}



	private static byte[] signCmsWithCertAttribute(final SigningInformation si, CMSTypedData content, boolean addTimestamp, String providerName)
			throws PDFException {
		try {
			ContentSigner signer = si.getContentSigner(providerName);

			JcaSignerInfoGeneratorBuilder sigInfoBuilder = new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().build());

			// The issuer name and serial number identify the signer certificate inside the
			// ESSCertID, next to the digest of its encoding computed below.
			IssuerSerial issuerSerial = new IssuerSerial(new GeneralNames(new GeneralName(
					new X509CertificateHolder(si.getSignerCertificate().getEncoded()).getIssuer())),
					((X509Certificate) si.getSignerCertificate()).getSerialNumber());
			DigestCalculator digestCalc = new Sha1DigestCalculator();
			OutputStream digestOut = digestCalc.getOutputStream();
			digestOut.write(si.getSignerCertificate().getEncoded());
			digestOut.close();
			byte[] digest = digestCalc.getDigest();

			final ESSCertID essCertID = new ESSCertID(digest, issuerSerial);

			// Called by the generator at signing time. It starts from the default signed
			// attributes for the given parameters, adds signingCertificate with the ESSCertID,
			// then removes signingTime.
			sigInfoBuilder.setSignedAttributeGenerator(new CMSAttributeTableGenerator() {

				public AttributeTable getAttributes(Map parameters) throws CMSAttributeTableGenerationException {
					CMSAttributeTableGenerator atg = new DefaultSignedAttributeTableGenerator();
					AttributeTable attTbl = atg.getAttributes(parameters);
					attTbl = attTbl.add(PKCSObjectIdentifiers.id_aa_signingCertificate, new SigningCertificate(essCertID));
					attTbl = attTbl.remove(CMSAttributes.signingTime);

					return attTbl;
				}
			});

			SignerInfoGenerator sigInfoGenerator = sigInfoBuilder.build(signer, (X509Certificate) si.getSignerCertificate());

			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();

			gen.addSignerInfoGenerator(sigInfoGenerator);
			gen.addCertificates(new JcaCertStore(Arrays.asList(si.getCertificateChain())));
			CMSSignedData cmsSig = gen.generate(content, false);

			if (addTimestamp && si.getTimestampServer() != null) {
				cmsSig = addTimestampToSignature(cmsSig, si.getTimestampServer());
			}

			return cmsSig.getEncoded();

		} catch (Throwable e) {
			e.printStackTrace();
			throw new PDFException(e.getMessage(), e);
		}

	}



	public static byte[] createTimestampToken(SigningInformation si, CMSTypedData content, String providerName)
			throws PDFException {
		try {
			// The content must be a PdfRangeContent; any other type fails the cast and is reported
			// as PDFException.
			PdfRangeContent pc = (PdfRangeContent) content;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			pc.write(baos);
			// The raw range bytes are passed, and sendTimestampRequest hashes them with the chosen
			// algorithm. The token therefore covers the document bytes, not a signature value. The
			// signing information must have a timestamp server.
			TimeStampToken tsToken = requestTimestamp(si.getTimestampServer(), baos.toByteArray());
			// Returns the bare encoded token, not a CMS signature wrapping it.
			return tsToken.getEncoded();
		} catch (Throwable e) {
			throw new PDFException(e.getMessage(), e);
		}
	}



	/**
	 * Timestamps only the first signer. Its signature value is hashed and sent, and the token
	 * becomes that signer's only unsigned attribute, replacing any it had before.
	 */
	private static CMSSignedData addTimestampToSignature(CMSSignedData input, TimestampServer tsServer) throws PDFException {
		Collection signers = input.getSignerInfos().getSigners();
		Iterator it = signers.iterator();
		// A signature without signers has nothing to timestamp and is rejected before any network
		// call.
		if (!it.hasNext())
			throw new PDFException("Invalid Signature State: No Signers");
		SignerInformation signer = (SignerInformation) it.next();
		try {
			TimeStampToken tsToken = requestTimestamp(tsServer, signer.getSignature());
			System.out.println(tsToken.getTimeStampInfo().getGenTime());

			signers = input.getSignerInfos().getSigners();
			SignerInformation signerStore = (SignerInformation) signers.iterator().next();

			// The token's encoding is parsed back into an ASN.1 object so it can be the single
			// value in the attribute's set.
			ASN1InputStream is1 = new ASN1InputStream(tsToken.getEncoded());
			ASN1Primitive v2 = is1.readObject();
			is1.close();
			DERSet set = new DERSet(v2);
			Attribute a = new Attribute(new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.14"), set);

			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(a);
			AttributeTable at = new AttributeTable(v);

			SignerInformation newSi = SignerInformation.replaceUnsignedAttributes(signerStore, at);

			// The collection is refilled with only the updated signer, so any further signers in
			// the input are left out of the result.
			signers.clear();
			signers.add(newSi);

			CMSSignedData newCMS = CMSSignedData.replaceSigners(input, new SignerInformationStore(signers));

			return newCMS;
		} catch (IOException e) {
			throw new PDFException("Error connecting to Timestamp server: " + e.getMessage());
		} catch (TSPException e) {
			throw new PDFException("Error processing Timestamp request.", e);
		} catch (NoSuchAlgorithmException e) {
			throw new PDFException("Error getting SHA1 message digest.", e);
		} catch (Throwable e) {
			// PDFExceptions from the request path, such as a non-200 response, pass through
			// unchanged instead of being wrapped again.
			if (e instanceof PDFException) {
				throw (PDFException) e;
			}
			throw new PDFException("Error applying timestamp" + (e.getMessage() == null ? "." : ": " + e.getMessage()), e);
		}
	}



	/**
	 * hashBytes is the data to hash, not a finished hash. If the server names an algorithm, only
	 * that one is tried. Otherwise SHA-512, then SHA-1, then SHA-256 are tried in that order. The
	 * first two attempts swallow exceptions and fall through when no token comes back, while the
	 * SHA-256 attempt lets its exceptions propagate.
	 */
	private static TimeStampToken requestTimestamp(TimestampServer tsServer, byte[] hashBytes) throws NoSuchAlgorithmException, IOException,
			PDFException, TSPException {

		long start = System.currentTimeMillis();
		;
		TimeStampRequestGenerator tsqGenerator = new TimeStampRequestGenerator();

		// Asks the server to include its certificate in the returned token.
		tsqGenerator.setCertReq(true);

		TimeStampToken token = null;
		if (tsServer.getTspAlgorithm() != null) {
			token = sendTimestampRequest(tsqGenerator, tsServer, hashBytes, tsServer.getTspAlgorithm());
		} else {
			try {
				LicenseValidator.debugPrint("Try SHA512");
				token = sendTimestampRequest(tsqGenerator, tsServer, hashBytes, TSPAlgorithms.SHA512);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (token == null) {
				try {
					LicenseValidator.debugPrint("Try SHA1");
					token = sendTimestampRequest(tsqGenerator, tsServer, hashBytes, TSPAlgorithms.SHA1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (token == null) {
				LicenseValidator.debugPrint("Try SHA256");
				token = sendTimestampRequest(tsqGenerator, tsServer, hashBytes, TSPAlgorithms.SHA256);
			}

		}
		System.out.println(System.currentTimeMillis() - start);
		return token;
	}



	/**
	 * Sends a timestamp request for the digest of the given bytes, computed with the given
	 * hash algorithm, to the timestamp server.
	 */
	private static TimeStampToken sendTimestampRequest(TimeStampRequestGenerator tsqGenerator, TimestampServer tsServer, byte[] hashBytes,
			ASN1ObjectIdentifier algorithm) throws IOException, PDFException, TSPException, NoSuchAlgorithmException {

		// The string form of the algorithm identifier is used as the digest name; an unsupported
		// one throws NoSuchAlgorithmException.
		MessageDigest digest = MessageDigest.getInstance(algorithm.toString());

		// Each request gets a fresh random nonce between 0 and 2^64 - 1, which validate later
		// checks against the response.
		TimeStampRequest tsReq = tsqGenerator.generate(algorithm, digest.digest(hashBytes), new BigInteger(64, NONCE_RANDOM));

		byte[] request = tsReq.getEncoded();

		HttpURLConnection httpConn = (HttpURLConnection) new UrlConnectionFactory(tsServer.getServerURL()).openConnection();
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("Content-type", "application/timestamp-query");
		httpConn.setRequestProperty("Content-length", String.valueOf(request.length));
		httpConn.setConnectTimeout(TIMEOUT_MILLIS);
		httpConn.setReadTimeout(TIMEOUT_MILLIS);

		// Basic authentication is sent only when both user and password are non-null, encoded as
		// user:password.
		if (tsServer.getUser() != null && tsServer.getPWD() != null) {
			String uNpwd = tsServer.getUser() + ":" + tsServer.getPWD();
			httpConn.setRequestProperty("Authorization", "Basic " + Base64.encode(uNpwd.getBytes(), false));
		}

		OutputStream out = httpConn.getOutputStream();

		out.write(request);

		out.flush();

		// Any status other than 200 is fatal. The error body, if present, is logged line by line
		// through debugPrint, and then a PDFException with the status code and message is thrown.
		if (httpConn.getResponseCode() != 200) {
			InputStream es = httpConn.getErrorStream();
			if (es != null) {
				BufferedReader in = new BufferedReader(new InputStreamReader(es));

				LicenseValidator.debugPrint("ErrorStream:");
				String line;
				line = in.readLine();
				while (line != null) {
					LicenseValidator.debugPrint(line);
					line = in.readLine();
				}
			}
			throw new PDFException("Error getting timestamp from server: " + httpConn.getResponseCode() + " - "
					+ httpConn.getResponseMessage());
		}

		InputStream in = httpConn.getInputStream();

		TimeStampResponse tsResp = new TimeStampResponse(in);

		// validate throws TSPException when the response does not match this request.
		tsResp.validate(tsReq);

		TimeStampToken timeStampToken = tsResp.getTimeStampToken();
		// A rejected request can yield no token. Its status and failure info are only logged, and
		// null is returned so requestTimestamp can fall back to the next algorithm.
		if (timeStampToken == null) {
			LicenseValidator.debugPrint("Null timestamp token for hash algorithm " + algorithm.toString());

			LicenseValidator.debugPrint("Response status string:" + tsResp.getStatusString());
			LicenseValidator.debugPrint(tsResp.getFailInfo().toString());
		}
		return timeStampToken;
	}
}
