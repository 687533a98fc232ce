/*
 * Sets the MIME type of an embedded file stream in a PDF document, working from the extension of
 * the embedded file's name. A static table, filled once when the class is loaded, maps extension
 * strings to MIME type strings, and handle only reads it. When an EmbeddedFileStreamContext event
 * arrives, handle goes from the context's dictionary through its EF entry to the F stream. It then
 * looks up the text after the last dot of the file name and writes the result as the stream's
 * Subtype name, using application/octet-stream for extensions the table lacks. If the stream
 * cannot be reached or the name has no dot, handle throws a ConformanceException instead.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.parser.ConformanceException;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements Notifiable through handle and getHandledEventType. It keeps no per-instance fields,
 * so every instance shares the one static table, and the outcome of handle depends only on the
 * event passed in and that table.
 */
public class EmbeddedFileMimeTypeSetter implements Notifiable  {
	// File extension to MIME type
	private static final Map<String, String> mimeTypes = new HashMap<String, String>();
	static {
		// The table is a plain HashMap filled by this static initializer in the order shown.
		// Insertion order has no effect on lookups, but when a key is put twice, the later put
		// replaces the earlier value. Keys are compared exactly, case included, against the text
		// after the last dot of the file name. Each value is passed unchanged into a PdfName, so
		// the string on the right is the exact Subtype text the stream receives.
		mimeTypes.put("gmx", "application/vnd.gmx");
		mimeTypes.put("mods", "application/mods+xml");
		mimeTypes.put("csh", "application/x-csh");
		mimeTypes.put("vcx", "application/vnd.vcx");
		mimeTypes.put("hps", "application/vnd.hp-hps");
		mimeTypes.put("ics", "text/calendar");
		mimeTypes.put("ez3", "application/vnd.ezpix-package");
		mimeTypes.put("cdmiq", "application/cdmi-queue");
		mimeTypes.put("spq", "application/scvp-vp-request");
		mimeTypes.put("rif", "application/reginfo+xml");
		mimeTypes.put("cww", "application/prs.cww");
		mimeTypes.put("3dml", "text/vnd.in3d.3dml");
		mimeTypes.put("mcurl", "text/vnd.curl.mcurl");
		mimeTypes.put("jad", "text/vnd.sun.j2me.app-descriptor");
		mimeTypes.put("f4v", "video/x-f4v");
		mimeTypes.put("ghf", "application/vnd.groove-help");
		mimeTypes.put("rnc", "application/relax-ng-compact-syntax");
		mimeTypes.put("fvt", "video/vnd.fvt");
		mimeTypes.put("kwd", "application/vnd.kde.kword");
		mimeTypes.put("zir", "application/vnd.zul");
		mimeTypes.put("xdssc", "application/dssc+xml");
		mimeTypes.put("trm", "application/x-msterminal");
		mimeTypes.put("etx", "text/x-setext");
		mimeTypes.put("dvi", "application/x-dvi");
		mimeTypes.put("xps", "application/vnd.ms-xpsdocument");
		// Single-letter keys such as t, s, f, p and c match names whose last dot is followed by
		// one character. For example, main.c gives the extension c and so the value text/x-c.
		mimeTypes.put("t", "text/troff");
		mimeTypes.put("icc", "application/vnd.iccprofile");
		mimeTypes.put("xar", "application/vnd.xara");
		mimeTypes.put("xltm", "application/vnd.ms-excel.template.macroenabled.12");
		mimeTypes.put("pbd", "application/vnd.powerbuilder6");
		mimeTypes.put("xul", "application/vnd.mozilla.xul+xml");
		mimeTypes.put("rtf", "application/rtf");
		mimeTypes.put("pskcxml", "application/pskc+xml");
		mimeTypes.put("oas", "application/vnd.fujitsu.oasys");
		mimeTypes.put("xyz", "chemical/x-xyz");
		mimeTypes.put("tei", "application/tei+xml");
		mimeTypes.put("wmx", "video/x-ms-wmx");
		mimeTypes.put("sxw", "application/vnd.sun.xml.writer");
		mimeTypes.put("adp", "audio/adpcm");
		mimeTypes.put("wmv", "video/x-ms-wmv");
		mimeTypes.put("ait", "application/vnd.dvb.ait");
		mimeTypes.put("seed", "application/vnd.fdsn.seed");
		mimeTypes.put("ipfix", "application/ipfix");
		mimeTypes.put("bmi", "application/vnd.bmi");
		mimeTypes.put("mj2", "video/mj2");
		mimeTypes.put("uvh", "video/vnd.dece.hd");
		mimeTypes.put("wpd", "application/vnd.wordperfect");
		mimeTypes.put("avi", "video/x-msvideo");
		mimeTypes.put("jisp", "application/vnd.jisp");
		mimeTypes.put("scm", "application/vnd.lotus-screencam");
		mimeTypes.put("xlsm", "application/vnd.ms-excel.sheet.macroenabled.12");
		mimeTypes.put("pptm", "application/vnd.ms-powerpoint.presentation.macroenabled.12");
		mimeTypes.put("x3d", "application/vnd.hzn-3d-crossword");
		mimeTypes.put("tfm", "application/x-tex-tfm");
		mimeTypes.put("msh", "model/mesh");
		mimeTypes.put("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
		mimeTypes.put("wspolicy", "application/wspolicy+xml");
		mimeTypes.put("sdd", "application/vnd.stardivision.impress");
		mimeTypes.put("rtx", "text/richtext");
		mimeTypes.put("sus", "application/vnd.sus-calendar");
		mimeTypes.put("xsm", "application/vnd.syncml+xml");
		mimeTypes.put("3gp", "video/3gpp");
		mimeTypes.put("xenc", "application/xenc+xml");
		mimeTypes.put("ltf", "application/vnd.frogans.ltf");
		mimeTypes.put("c11amz", "application/vnd.cluetrust.cartomobile-config-pkg");
		mimeTypes.put("qt", "video/quicktime");
		// mp4a and mp4 are separate keys. Because the lookup uses the whole extension, a file
		// ending in .mp4a gets audio/mp4 from this entry and is never affected by the mp4 entries.
		mimeTypes.put("mp4a", "audio/mp4");
		mimeTypes.put("fm", "application/vnd.framemaker");
		mimeTypes.put("mpp", "application/vnd.ms-project");
		mimeTypes.put("wri", "application/x-mswrite");
		mimeTypes.put("nbp", "application/vnd.wolfram.player");
		mimeTypes.put("rpss", "application/vnd.nokia.radio-presets");
		mimeTypes.put("dtd", "application/xml-dtd");
		mimeTypes.put("mseq", "application/vnd.mseq");
		mimeTypes.put("wmf", "application/x-msmetafile");
		mimeTypes.put("kon", "application/vnd.kde.kontour");
		mimeTypes.put("sldm", "application/vnd.ms-powerpoint.slide.macroenabled.12");
		mimeTypes.put("cdbcmsg", "application/vnd.contact.cmsg");
		mimeTypes.put("pgn", "application/x-chess-pgn");
		mimeTypes.put("hlp", "application/winhlp");
		mimeTypes.put("ttf", "application/x-font-ttf");
		mimeTypes.put("atx", "application/vnd.antix.game-component");
		mimeTypes.put("odft", "application/vnd.oasis.opendocument.formula-template");
		mimeTypes.put("tpt", "application/vnd.trid.tpt");
		mimeTypes.put("ifm", "application/vnd.shana.informed.formdata");
		mimeTypes.put("sh", "application/x-sh");
		mimeTypes.put("otf", "application/x-font-otf");
		mimeTypes.put("torrent", "application/x-bittorrent");
		mimeTypes.put("nc", "application/x-netcdf");
		mimeTypes.put("aac", "audio/x-aac");
		mimeTypes.put("mmd", "application/vnd.chipnuts.karaoke-mmd");
		mimeTypes.put("gram", "application/srgs");
		mimeTypes.put("sldx", "application/vnd.openxmlformats-officedocument.presentationml.slide");
		mimeTypes.put("sti", "application/vnd.sun.xml.impress.template");
		mimeTypes.put("uoml", "application/vnd.uoml+xml");
		mimeTypes.put("pki", "application/pkixcmp");
		mimeTypes.put("vsd", "application/vnd.visio");
		mimeTypes.put("sse", "application/vnd.kodak-descriptor");
		mimeTypes.put("ogx", "application/ogg");
		mimeTypes.put("efif", "application/vnd.picsel");
		mimeTypes.put("wbmp", "image/vnd.wap.wbmp");
		mimeTypes.put("svd", "application/vnd.svd");
		mimeTypes.put("fly", "text/vnd.fly");
		mimeTypes.put("ngdat", "application/vnd.nokia.n-gage.data");
		mimeTypes.put("atomsvc", "application/atomsvc+xml");
		mimeTypes.put("saf", "application/vnd.yamaha.smaf-audio");
		mimeTypes.put("itp", "application/vnd.shana.informed.formtemplate");
		mimeTypes.put("gnumeric", "application/x-gnumeric");
		mimeTypes.put("sis", "application/vnd.symbian.install");
		mimeTypes.put("tmo", "application/vnd.tmobile-livetv");
		mimeTypes.put("vcf", "text/x-vcard");
		mimeTypes.put("cmp", "application/vnd.yellowriver-custom-menu");
		mimeTypes.put("wmls", "text/vnd.wap.wmlscript");
		mimeTypes.put("ai", "application/postscript");
		mimeTypes.put("fcs", "application/vnd.isac.fcs");
		mimeTypes.put("mcd", "application/vnd.mcd");
		mimeTypes.put("xpm", "image/x-xpixmap");
		mimeTypes.put("ppm", "image/x-portable-pixmap");
		mimeTypes.put("gxt", "application/vnd.geonext");
		mimeTypes.put("tfi", "application/thraud+xml");
		mimeTypes.put("dfac", "application/vnd.dreamfactory");
		mimeTypes.put("aab", "application/x-authorware-bin");
		mimeTypes.put("xdm", "application/vnd.syncml.dm+xml");
		mimeTypes.put("fst", "image/vnd.fst");
		mimeTypes.put("xer", "application/patch-ops-error+xml");
		mimeTypes.put("dis", "application/vnd.mobius.dis");
		mimeTypes.put("hal", "application/vnd.hal+xml");
		mimeTypes.put("asf", "video/x-ms-asf");
		mimeTypes.put("otp", "application/vnd.oasis.opendocument.presentation-template");
		mimeTypes.put("sdkm", "application/vnd.solent.sdkm+xml");
		mimeTypes.put("xbap", "application/x-ms-xbap");
		mimeTypes.put("sru", "application/sru+xml");
		mimeTypes.put("dwf", "model/vnd.dwf");
		mimeTypes.put("wml", "text/vnd.wap.wml");
		mimeTypes.put("ssml", "application/ssml+xml");
		mimeTypes.put("odt", "application/vnd.oasis.opendocument.text");
		mimeTypes.put("kia", "application/vnd.kidspiration");
		mimeTypes.put("ez2", "application/vnd.ezpix-album");
		mimeTypes.put("mxs", "application/vnd.triscape.mxs");
		mimeTypes.put("pcx", "image/x-pcx");
		mimeTypes.put("psb", "application/vnd.3gpp.pic-bw-small");
		mimeTypes.put("ext", "application/vnd.novadigm.ext");
		mimeTypes.put("hvd", "application/vnd.yamaha.hv-dic");
		mimeTypes.put("lasxml", "application/vnd.las.las+xml");
		mimeTypes.put("pre", "application/vnd.lotus-freelance");
		mimeTypes.put("clkt", "application/vnd.crick.clicker.template");
		mimeTypes.put("rar", "application/x-rar-compressed");
		mimeTypes.put("shf", "application/shf+xml");
		mimeTypes.put("scurl", "text/vnd.curl.scurl");
		mimeTypes.put("xap", "application/x-silverlight-app");
		mimeTypes.put("bdm", "application/vnd.syncml.dm+wbxml");
		mimeTypes.put("osf", "application/vnd.yamaha.openscoreformat");
		mimeTypes.put("wad", "application/x-doom");
		mimeTypes.put("rld", "application/resource-lists-diff+xml");
		mimeTypes.put("js", "application/javascript");
		mimeTypes.put("pml", "application/vnd.ctc-posml");
		mimeTypes.put("std", "application/vnd.sun.xml.draw.template");
		mimeTypes.put("c11amc", "application/vnd.cluetrust.cartomobile-config");
		mimeTypes.put("gsf", "application/x-font-ghostscript");
		mimeTypes.put("aif", "audio/x-aiff");
		mimeTypes.put("cla", "application/vnd.claymore");
		mimeTypes.put("pcl", "application/vnd.hp-pcl");
		mimeTypes.put("atc", "application/vnd.acucorp");
		mimeTypes.put("stf", "application/vnd.wt.stf");
		mimeTypes.put("irm", "application/vnd.ibm.rights-management");
		mimeTypes.put("gtw", "model/vnd.gtw");
		mimeTypes.put("hpid", "application/vnd.hp-hpid");
		mimeTypes.put("mpga", "audio/mpeg");
		mimeTypes.put("mmr", "image/vnd.fujixerox.edmics-mmr");
		mimeTypes.put("dpg", "application/vnd.dpgraph");
		mimeTypes.put("cryptonote", "application/vnd.rig.cryptonote");
		mimeTypes.put("snf", "application/x-font-snf");
		mimeTypes.put("rpst", "application/vnd.nokia.radio-preset");
		// A key may contain a hyphen, as here, or an underscore, as fe_launch does, because the
		// extension is everything after the last dot. Only a key that itself contained a dot could
		// never match, since the extracted text never holds a dot.
		mimeTypes.put("sfd-hdstx", "application/vnd.hydrostatix.sof-data");
		mimeTypes.put("htke", "application/vnd.kenameaapp");
		mimeTypes.put("uvv", "video/vnd.dece.video");
		mimeTypes.put("kml", "application/vnd.google-earth.kml+xml");
		mimeTypes.put("cu", "application/cu-seeme");
		mimeTypes.put("wbs", "application/vnd.criticaltools.wbs+xml");
		mimeTypes.put("s", "text/x-asm");
		mimeTypes.put("cml", "chemical/x-cml");
		mimeTypes.put("aas", "application/x-authorware-seg");
		mimeTypes.put("ppd", "application/vnd.cups-ppd");
		mimeTypes.put("kfo", "application/vnd.kde.kformula");
		mimeTypes.put("mts", "model/vnd.mts");
		mimeTypes.put("sxd", "application/vnd.sun.xml.draw");
		// This value equals the fallback that handle uses for unknown extensions. A file named
		// data.bin and a file whose extension has no entry therefore end up with the same Subtype.
		mimeTypes.put("bin", "application/octet-stream");
		mimeTypes.put("wtb", "application/vnd.webturbo");
		mimeTypes.put("der", "application/x-x509-ca-cert");
		mimeTypes.put("wmd", "application/x-ms-wmd");
		mimeTypes.put("xif", "image/vnd.xiff");
		mimeTypes.put("mus", "application/vnd.musician");
		mimeTypes.put("fig", "application/x-xfig");
		mimeTypes.put("mpc", "application/vnd.mophun.certificate");
		// Keys may begin with a digit, as 7z and 3dml do; they are plain strings and are matched
		// the same way as alphabetic ones, so archive.7z gives application/x-7z-compressed.
		mimeTypes.put("7z", "application/x-7z-compressed");
		mimeTypes.put("vxml", "application/voicexml+xml");
		mimeTypes.put("nml", "application/vnd.enliven");
		mimeTypes.put("java", "text/x-java-source,java");
		mimeTypes.put("nnw", "application/vnd.noblenet-web");
		mimeTypes.put("pgp", "application/pgp-signature");
		mimeTypes.put("wrl", "model/vrml");
		mimeTypes.put("mets", "application/mets+xml");
		mimeTypes.put("vtu", "model/vnd.vtu");
		mimeTypes.put("hpgl", "application/vnd.hp-hpgl");
		mimeTypes.put("mrcx", "application/marcxml+xml");
		mimeTypes.put("p7b", "application/x-pkcs7-certificates");
		mimeTypes.put("bh2", "application/vnd.fujitsu.oasysprs");
		mimeTypes.put("rgb", "image/x-rgb");
		mimeTypes.put("docm", "application/vnd.ms-word.document.macroenabled.12");
		mimeTypes.put("src", "application/x-wais-source");
		mimeTypes.put("skp", "application/vnd.koan");
		mimeTypes.put("les", "application/vnd.hhe.lesson-player");
		mimeTypes.put("cdmio", "application/cdmi-object");
		mimeTypes.put("cil", "application/vnd.ms-artgalry");
		mimeTypes.put("ram", "audio/x-pn-realaudio");
		mimeTypes.put("jlt", "application/vnd.hp-jlyt");
		mimeTypes.put("ots", "application/vnd.oasis.opendocument.spreadsheet-template");
		mimeTypes.put("p7r", "application/x-pkcs7-certreqresp");
		mimeTypes.put("mxl", "application/vnd.recordare.musicxml");
		mimeTypes.put("hvs", "application/vnd.yamaha.hv-script");
		mimeTypes.put("spot", "text/vnd.in3d.spot");
		mimeTypes.put("lrm", "application/vnd.ms-lrm");
		mimeTypes.put("meta4", "application/metalink4+xml");
		mimeTypes.put("portpkg", "application/vnd.macports.portpkg");
		mimeTypes.put("mxml", "application/xv+xml");
		mimeTypes.put("wps", "application/vnd.ms-works");
		mimeTypes.put("gv", "text/vnd.graphviz");
		mimeTypes.put("opf", "application/oebps-package+xml");
		mimeTypes.put("mlp", "application/vnd.dolby.mlp");
		mimeTypes.put("ser", "application/java-serialized-object");
		mimeTypes.put("sda", "application/vnd.stardivision.draw");
		mimeTypes.put("mdb", "application/x-msaccess");
		mimeTypes.put("cod", "application/vnd.rim.cod");
		mimeTypes.put("lvp", "audio/vnd.lucent.voice");
		mimeTypes.put("uvm", "video/vnd.dece.mobile");
		mimeTypes.put("xpw", "application/vnd.intercon.formnet");
		mimeTypes.put("nlu", "application/vnd.neurolanguage.nlu");
		mimeTypes.put("air", "application/vnd.adobe.air-application-installer-package+zip");
		mimeTypes.put("jpm", "video/jpm");
		mimeTypes.put("sxm", "application/vnd.sun.xml.math");
		mimeTypes.put("m4v", "video/x-m4v");
		mimeTypes.put("joda", "application/vnd.joost.joda-archive");
		mimeTypes.put("crd", "application/x-mscardfile");
		mimeTypes.put("davmount", "application/davmount+xml");
		mimeTypes.put("aam", "application/x-authorware-map");
		mimeTypes.put("xbd", "application/vnd.fujixerox.docuworks.binder");
		mimeTypes.put("dna", "application/vnd.dna");
		mimeTypes.put("igl", "application/vnd.igloader");
		mimeTypes.put("dp", "application/vnd.osgi.dp");
		mimeTypes.put("cmdf", "chemical/x-cmdf");
		mimeTypes.put("sxi", "application/vnd.sun.xml.impress");
		mimeTypes.put("xfdf", "application/vnd.adobe.xfdf");
		mimeTypes.put("pbm", "image/x-portable-bitmap");
		mimeTypes.put("obd", "application/x-msbinder");
		mimeTypes.put("zip", "application/zip");
		mimeTypes.put("p12", "application/x-pkcs12");
		mimeTypes.put("aw", "application/applixware");
		mimeTypes.put("mrc", "application/marc");
		mimeTypes.put("odb", "application/vnd.oasis.opendocument.database");
		mimeTypes.put("xop", "application/xop+xml");
		mimeTypes.put("par", "text/plain-bas");
		mimeTypes.put("sv4crc", "application/x-sv4crc");
		mimeTypes.put("ktx", "image/ktx");
		mimeTypes.put("f", "text/x-fortran");
		mimeTypes.put("scd", "application/x-msschedule");
		mimeTypes.put("grxml", "application/srgs+xml");
		mimeTypes.put("prc", "application/x-mobipocket-ebook");
		mimeTypes.put("igx", "application/vnd.micrografx.igx");
		mimeTypes.put("slt", "application/vnd.epson.salt");
		mimeTypes.put("jnlp", "application/x-java-jnlp-file");
		mimeTypes.put("gac", "application/vnd.groove-account");
		mimeTypes.put("fti", "application/vnd.anser-web-funds-transfer-initiation");
		mimeTypes.put("cdxml", "application/vnd.chemdraw+xml");
		mimeTypes.put("kpr", "application/vnd.kde.kpresenter");
		mimeTypes.put("n-gage", "application/vnd.nokia.n-gage.symbian.install");
		mimeTypes.put("xspf", "application/xspf+xml");
		mimeTypes.put("qps", "application/vnd.publishare-delta-tree");
		mimeTypes.put("dae", "model/vnd.collada+xml");
		mimeTypes.put("rmp", "audio/x-pn-realaudio-plugin");
		mimeTypes.put("p7s", "application/pkcs7-signature");
		// mp4 is put again further down with application/mp4. HashMap.put replaces the value of an
		// existing key, and that later put runs after this one. Lookups of mp4 therefore return
		// application/mp4, not the value set here.
		mimeTypes.put("mp4", "video/mp4");
		mimeTypes.put("cdy", "application/vnd.cinderella");
		mimeTypes.put("plc", "application/vnd.mobius.plc");
		mimeTypes.put("nsf", "application/vnd.lotus-notes");
		mimeTypes.put("irp", "application/vnd.irepository.package+xml");
		mimeTypes.put("latex", "application/x-latex");
		mimeTypes.put("btif", "image/prs.btif");
		mimeTypes.put("sgl", "application/vnd.stardivision.writer-global");
		mimeTypes.put("daf", "application/vnd.mobius.daf");
		mimeTypes.put("hqx", "application/mac-binhex40");
		mimeTypes.put("wma", "audio/x-ms-wma");
		mimeTypes.put("car", "application/vnd.curl.car");
		mimeTypes.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		// Replaces the video/mp4 value stored for mp4 earlier in this initializer, so clip.mp4
		// receives application/mp4 as its Subtype.
		mimeTypes.put("mp4", "application/mp4");
		mimeTypes.put("wmz", "application/x-ms-wmz");
		mimeTypes.put("odp", "application/vnd.oasis.opendocument.presentation");
		mimeTypes.put("dxp", "application/vnd.spotfire.dxp");
		mimeTypes.put("igm", "application/vnd.insors.igm");
		mimeTypes.put("grv", "application/vnd.groove-injector");
		mimeTypes.put("es", "application/ecmascript");
		mimeTypes.put("cmx", "image/x-cmx");
		mimeTypes.put("txd", "application/vnd.genomatix.tuxedo");
		mimeTypes.put("wmlc", "application/vnd.wap.wmlc");
		mimeTypes.put("rdf", "application/rdf+xml");
		mimeTypes.put("tao", "application/vnd.tao.intent-module-archive");
		mimeTypes.put("oth", "application/vnd.oasis.opendocument.text-web");
		mimeTypes.put("uvi", "image/vnd.dece.graphic");
		mimeTypes.put("pfr", "application/font-tdpfr");
		mimeTypes.put("nnd", "application/vnd.noblenet-directory");
		mimeTypes.put("azw", "application/vnd.amazon.ebook");
		mimeTypes.put("rq", "application/sparql-query");
		mimeTypes.put("yaml", "text/yaml");
		mimeTypes.put("wbxml", "application/vnd.wap.wbxml");
		mimeTypes.put("cpio", "application/x-cpio");
		mimeTypes.put("mads", "application/mads+xml");
		mimeTypes.put("mqy", "application/vnd.mobius.mqy");
		mimeTypes.put("spl", "application/x-futuresplash");
		mimeTypes.put("pvb", "application/vnd.3gpp.pic-bw-var");
		mimeTypes.put("mpm", "application/vnd.blueice.multipass");
		mimeTypes.put("mwf", "application/vnd.mfer");
		mimeTypes.put("str", "application/vnd.pg.format");
		mimeTypes.put("res", "application/x-dtbresource+xml");
		// m3u and m3u8 are distinct keys, and the lookup never matches a prefix. playlist.m3u8
		// takes its value from the m3u8 entry, while playlist.m3u takes this one.
		mimeTypes.put("m3u", "audio/x-mpegurl");
		mimeTypes.put("fsc", "application/vnd.fsc.weblaunch");
		mimeTypes.put("yang", "application/yang");
		mimeTypes.put("ncx", "application/x-dtbncx+xml");
		mimeTypes.put("rm", "application/vnd.rn-realmedia");
		mimeTypes.put("deb", "application/x-debian-package");
		mimeTypes.put("ptid", "application/vnd.pvi.ptid1");
		mimeTypes.put("ggb", "application/vnd.geogebra.file");
		mimeTypes.put("css", "text/css");
		mimeTypes.put("zaz", "application/vnd.zzazz.deck+xml");
		mimeTypes.put("eol", "audio/vnd.digital-winds");
		mimeTypes.put("acc", "application/vnd.americandynamics.acc");
		mimeTypes.put("xls", "application/vnd.ms-excel");
		mimeTypes.put("csv", "text/csv");
		mimeTypes.put("cdx", "chemical/x-cdx");
		mimeTypes.put("smi", "application/smil+xml");
		mimeTypes.put("vsf", "application/vnd.vsf");
		mimeTypes.put("tiff", "image/tiff");
		mimeTypes.put("tex", "application/x-tex");
		mimeTypes.put("uva", "audio/vnd.dece.audio");
		mimeTypes.put("apk", "application/vnd.android.package-archive");
		mimeTypes.put("sc", "application/vnd.ibm.secure-container");
		mimeTypes.put("sxg", "application/vnd.sun.xml.writer.global");
		mimeTypes.put("rdz", "application/vnd.data-vision.rdz");
		mimeTypes.put("ras", "image/x-cmu-raster");
		mimeTypes.put("kne", "application/vnd.kinar");
		mimeTypes.put("mbox", "application/mbox");
		mimeTypes.put("gtar", "application/x-gtar");
		mimeTypes.put("tpl", "application/vnd.groove-tool-template");
		mimeTypes.put("qxd", "application/vnd.quark.quarkxpress");
		mimeTypes.put("curl", "text/vnd.curl");
		mimeTypes.put("csml", "chemical/x-csml");
		mimeTypes.put("rs", "application/rls-services+xml");
		mimeTypes.put("ttl", "text/turtle");
		mimeTypes.put("dtb", "application/x-dtbook+xml");
		mimeTypes.put("dxf", "image/vnd.dxf");
		mimeTypes.put("hdf", "application/x-hdf");
		mimeTypes.put("pya", "audio/vnd.ms-playready.media.pya");
		mimeTypes.put("lwp", "application/vnd.lotus-wordpro");
		mimeTypes.put("mscml", "application/mediaservercontrol+xml");
		mimeTypes.put("weba", "audio/webm");
		mimeTypes.put("xfdl", "application/vnd.xfdl");
		mimeTypes.put("clkp", "application/vnd.crick.clicker.palette");
		mimeTypes.put("lbd", "application/vnd.llamagraphics.life-balance.desktop");
		mimeTypes.put("mathml", "application/mathml+xml");
		mimeTypes.put("mdi", "image/vnd.ms-modi");
		mimeTypes.put("cdmic", "application/cdmi-container");
		mimeTypes.put("setreg", "application/set-registration-initiation");
		mimeTypes.put("rep", "application/vnd.businessobjects");
		mimeTypes.put("tsd", "application/timestamped-data");
		mimeTypes.put("sdp", "application/sdp");
		mimeTypes.put("wav", "audio/x-wav");
		mimeTypes.put("fnc", "application/vnd.frogans.fnc");
		mimeTypes.put("xslt", "application/xslt+xml");
		mimeTypes.put("pwn", "application/vnd.3m.post-it-notes");
		mimeTypes.put("clkk", "application/vnd.crick.clicker.keyboard");
		mimeTypes.put("dwg", "image/vnd.dwg");
		mimeTypes.put("potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
		mimeTypes.put("tra", "application/vnd.trueapp");
		mimeTypes.put("msl", "application/vnd.mobius.msl");
		mimeTypes.put("qbo", "application/vnd.intu.qbo");
		mimeTypes.put("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
		mimeTypes.put("tcl", "application/x-tcl");
		mimeTypes.put("3g2", "video/3gpp2");
		mimeTypes.put("pkipath", "application/pkix-pkipath");
		mimeTypes.put("p8", "application/pkcs8");
		mimeTypes.put("edm", "application/vnd.novadigm.edm");
		mimeTypes.put("h263", "video/h263");
		mimeTypes.put("uvu", "video/vnd.uvvu.mp4");
		mimeTypes.put("h261", "video/h261");
		mimeTypes.put("dd2", "application/vnd.oma.dd2+xml");
		mimeTypes.put("osfpvg", "application/vnd.yamaha.openscoreformat.osfpvg+xml");
		mimeTypes.put("h264", "video/h264");
		mimeTypes.put("wax", "audio/x-ms-wax");
		mimeTypes.put("box", "application/vnd.previewsystems.box");
		mimeTypes.put("bz", "application/x-bzip");
		mimeTypes.put("swf", "application/x-shockwave-flash");
		mimeTypes.put("c4g", "application/vnd.clonk.c4group");
		mimeTypes.put("texinfo", "application/x-texinfo");
		mimeTypes.put("gqf", "application/vnd.grafeq");
		mimeTypes.put("svg", "image/svg+xml");
		mimeTypes.put("oga", "audio/ogg");
		mimeTypes.put("txf", "application/vnd.mobius.txf");
		mimeTypes.put("xdf", "application/xcap-diff+xml");
		mimeTypes.put("class", "application/java-vm");
		mimeTypes.put("musicxml", "application/vnd.recordare.musicxml+xml");
		mimeTypes.put("eot", "application/vnd.ms-fontobject");
		mimeTypes.put("odm", "application/vnd.oasis.opendocument.text-master");
		mimeTypes.put("msf", "application/vnd.epson.msf");
		mimeTypes.put("cat", "application/vnd.ms-pki.seccat");
		mimeTypes.put("potm", "application/vnd.ms-powerpoint.template.macroenabled.12");
		mimeTypes.put("ssf", "application/vnd.epson.ssf");
		mimeTypes.put("mgz", "application/vnd.proteus.magazine");
		mimeTypes.put("p7m", "application/pkcs7-mime");
		mimeTypes.put("dotm", "application/vnd.ms-word.template.macroenabled.12");
		mimeTypes.put("pfa", "application/x-font-type1");
		mimeTypes.put("bmp", "image/bmp");
		mimeTypes.put("pgm", "image/x-portable-graymap");
		mimeTypes.put("flw", "application/vnd.kde.kivio");
		mimeTypes.put("tar", "application/x-tar");
		mimeTypes.put("unityweb", "application/vnd.unity");
		mimeTypes.put("ecelp7470", "audio/vnd.nuera.ecelp7470");
		mimeTypes.put("see", "application/vnd.seemail");
		mimeTypes.put("vcg", "application/vnd.groove-vcard");
		mimeTypes.put("sema", "application/vnd.sema");
		mimeTypes.put("mxu", "video/vnd.mpegurl");
		mimeTypes.put("djvu", "image/vnd.djvu");
		mimeTypes.put("cif", "chemical/x-cif");
		mimeTypes.put("dsc", "text/prs.lines.tag");
		mimeTypes.put("xhtml", "application/xhtml+xml");
		mimeTypes.put("semd", "application/vnd.semd");
		mimeTypes.put("plf", "application/vnd.pocketlearn");
		mimeTypes.put("semf", "application/vnd.semf");
		mimeTypes.put("st", "application/vnd.sailingtracker.track");
		mimeTypes.put("fzs", "application/vnd.fuzzysheet");
		mimeTypes.put("ahead", "application/vnd.ahead.space");
		mimeTypes.put("pls", "application/pls+xml");
		mimeTypes.put("cpt", "application/mac-compactpro");
		mimeTypes.put("rms", "application/vnd.jcp.javame.midlet-rms");
		mimeTypes.put("wpl", "application/vnd.ms-wpl");
		mimeTypes.put("png", "image/png");
		mimeTypes.put("dra", "audio/vnd.dra");
		mimeTypes.put("mxf", "application/mxf");
		mimeTypes.put("thmx", "application/vnd.ms-officetheme");
		mimeTypes.put("uu", "text/x-uuencode");
		mimeTypes.put("oa3", "application/vnd.fujitsu.oasys3");
		mimeTypes.put("ief", "image/ief");
		mimeTypes.put("esf", "application/vnd.epson.esf");
		mimeTypes.put("oa2", "application/vnd.fujitsu.oasys2");
		mimeTypes.put("ims", "application/vnd.ms-ims");
		mimeTypes.put("edx", "application/vnd.novadigm.edx");
		mimeTypes.put("sbml", "application/sbml+xml");
		mimeTypes.put("mid", "audio/midi");
		mimeTypes.put("chat", "application/x-chat");
		mimeTypes.put("exi", "application/exi");
		mimeTypes.put("flo", "application/vnd.micrografx.flo");
		mimeTypes.put("jpeg", "image/jpeg");
		mimeTypes.put("apr", "application/vnd.lotus-approach");
		mimeTypes.put("prf", "application/pics-rules");
		mimeTypes.put("wg", "application/vnd.pmi.widget");
		mimeTypes.put("crl", "application/pkix-crl");
		mimeTypes.put("p", "text/x-pascal");
		mimeTypes.put("odc", "application/vnd.oasis.opendocument.chart");
		mimeTypes.put("igs", "model/iges");
		mimeTypes.put("xbm", "image/x-xbitmap");
		mimeTypes.put("fli", "video/x-fli");
		mimeTypes.put("vcd", "application/x-cdlink");
		mimeTypes.put("pclxl", "application/vnd.hp-pclxl");
		mimeTypes.put("g2w", "application/vnd.geoplan");
		mimeTypes.put("fh", "image/x-freehand");
		mimeTypes.put("cdmia", "application/cdmi-capability");
		mimeTypes.put("ivp", "application/vnd.immervision-ivp");
		mimeTypes.put("ksp", "application/vnd.kde.kspread");
		mimeTypes.put("sgml", "text/sgml");
		mimeTypes.put("rsd", "application/rsd+xml");
		mimeTypes.put("wm", "video/x-ms-wm");
		mimeTypes.put("sdc", "application/vnd.stardivision.calc");
		mimeTypes.put("pcurl", "application/vnd.curl.pcurl");
		mimeTypes.put("scs", "application/scvp-cv-response");
		mimeTypes.put("ivu", "application/vnd.immervision-ivu");
		mimeTypes.put("mag", "application/vnd.ecowin.chart");
		mimeTypes.put("azf", "application/vnd.airzip.filesecure.azf");
		mimeTypes.put("rip", "audio/vnd.rip");
		mimeTypes.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		mimeTypes.put("webp", "image/webp");
		mimeTypes.put("npx", "image/vnd.net-fpx");
		mimeTypes.put("qfx", "application/vnd.intu.qfx");
		mimeTypes.put("jam", "application/vnd.jam");
		mimeTypes.put("pic", "image/x-pict");
		mimeTypes.put("azs", "application/vnd.airzip.filesecure.azs");
		mimeTypes.put("org", "application/vnd.lotus-organizer");
		mimeTypes.put("m21", "application/mp21");
		mimeTypes.put("ace", "application/x-ace-compressed");
		mimeTypes.put("ustar", "application/x-ustar");
		mimeTypes.put("ma", "application/mathematica");
		mimeTypes.put("dts", "audio/vnd.dts");
		mimeTypes.put("mpy", "application/vnd.ibm.minipay");
		mimeTypes.put("hvp", "application/vnd.yamaha.hv-voice");
		mimeTypes.put("setpay", "application/set-payment-initiation");
		mimeTypes.put("bdf", "application/x-font-bdf");
		mimeTypes.put("m3u8", "application/vnd.apple.mpegurl");
		mimeTypes.put("pcf", "application/x-font-pcf");
		mimeTypes.put("sfs", "application/vnd.spotfire.sfs");
		mimeTypes.put("cgm", "image/cgm");
		mimeTypes.put("utz", "application/vnd.uiq.theme");
		mimeTypes.put("ddd", "application/vnd.fujixerox.ddd");
		mimeTypes.put("ppsm", "application/vnd.ms-powerpoint.slideshow.macroenabled.12");
		mimeTypes.put("tsv", "text/tab-separated-values");
		mimeTypes.put("psf", "application/x-font-linux-psf");
		mimeTypes.put("mfm", "application/vnd.mfmp");
		mimeTypes.put("onetoc", "application/onenote");
		mimeTypes.put("au", "audio/basic");
		mimeTypes.put("mpeg", "video/mpeg");
		mimeTypes.put("ecelp9600", "audio/vnd.nuera.ecelp9600");
		mimeTypes.put("mpn", "application/vnd.mophun.application");
		mimeTypes.put("sm", "application/vnd.stepmania.stepchart");
		mimeTypes.put("smf", "application/vnd.stardivision.math");
		mimeTypes.put("msty", "application/vnd.muvee.style");
		mimeTypes.put("ggt", "application/vnd.geogebra.tool");
		mimeTypes.put("fg5", "application/vnd.fujitsu.oasysgp");
		mimeTypes.put("bcpio", "application/x-bcpio");
		mimeTypes.put("gph", "application/vnd.flographit");
		mimeTypes.put("ppt", "application/vnd.ms-powerpoint");
		mimeTypes.put("lbe", "application/vnd.llamagraphics.life-balance.exchange+xml");
		mimeTypes.put("spp", "application/scvp-vp-response");
		mimeTypes.put("oti", "application/vnd.oasis.opendocument.image-template");
		mimeTypes.put("otc", "application/vnd.oasis.opendocument.chart-template");
		mimeTypes.put("odf", "application/vnd.oasis.opendocument.formula");
		mimeTypes.put("fpx", "image/vnd.fpx");
		mimeTypes.put("atom", "application/atom+xml");
		mimeTypes.put("cmc", "application/vnd.cosmocaller");
		mimeTypes.put("gif", "image/gif");
		mimeTypes.put("sub", "image/vnd.dvb.subtitle");
		mimeTypes.put("eml", "message/rfc822");
		mimeTypes.put("stw", "application/vnd.sun.xml.writer.template");
		mimeTypes.put("pnm", "image/x-portable-anymap");
		mimeTypes.put("xpr", "application/vnd.is-xpr");
		mimeTypes.put("dtshd", "audio/vnd.dts.hd");
		mimeTypes.put("ice", "x-conference/x-cooltalk");
		mimeTypes.put("aso", "application/vnd.accpac.simply.aso");
		mimeTypes.put("qam", "application/vnd.epson.quickanime");
		mimeTypes.put("g3", "image/g3fax");
		mimeTypes.put("n3", "text/n3");
		mimeTypes.put("nns", "application/vnd.noblenet-sealer");
		mimeTypes.put("xml", "text/xml");
		mimeTypes.put("uvp", "video/vnd.dece.pd");
		mimeTypes.put("twd", "application/vnd.simtech-mindmapper");
		mimeTypes.put("rss", "application/rss+xml");
		mimeTypes.put("flx", "text/vnd.fmi.flexstor");
		mimeTypes.put("mc1", "application/vnd.medcalcdata");
		mimeTypes.put("odg", "application/vnd.oasis.opendocument.graphics");
		mimeTypes.put("otg", "application/vnd.oasis.opendocument.graphics-template");
		mimeTypes.put("odi", "application/vnd.oasis.opendocument.image");
		mimeTypes.put("chm", "application/vnd.ms-htmlhelp");
		mimeTypes.put("json", "application/json");
		mimeTypes.put("cab", "application/vnd.ms-cab-compressed");
		mimeTypes.put("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
		mimeTypes.put("swi", "application/vnd.aristanetworks.swi");
		mimeTypes.put("karbon", "application/vnd.kde.karbon");
		mimeTypes.put("pub", "application/x-mspublisher");
		// The key application matches only names ending in .application. As with every entry, the
		// left string is compared with the extension, and the right string is only ever output,
		// never looked up.
		mimeTypes.put("application", "application/x-ms-application");
		mimeTypes.put("geo", "application/vnd.dynageo");
		mimeTypes.put("wqd", "application/vnd.wqd");
		mimeTypes.put("xdp", "application/vnd.adobe.xdp+xml");
		mimeTypes.put("pdb", "application/vnd.palm");
		mimeTypes.put("xwd", "image/x-xwindowdump");
		mimeTypes.put("fdf", "application/vnd.fdf");
		mimeTypes.put("ac", "application/pkix-attr-cert");
		mimeTypes.put("ccxml", "application/ccxml+xml");
		mimeTypes.put("oxt", "application/vnd.openofficeorg.extension");
		mimeTypes.put("vis", "application/vnd.visionary");
		mimeTypes.put("tcap", "application/vnd.3gpp2.tcap");
		// doc and docx are separate entries. report.docx gives the extension docx and the Office
		// Open XML type, never application/msword, because HashMap.get matches whole keys.
		mimeTypes.put("doc", "application/msword");
		mimeTypes.put("uri", "text/uri-list");
		mimeTypes.put("ei6", "application/vnd.pg.osasli");
		mimeTypes.put("flv", "video/x-flv");
		mimeTypes.put("dcurl", "text/vnd.curl.dcurl");
		mimeTypes.put("c", "text/x-c");
		mimeTypes.put("mgp", "application/vnd.osgeo.mapguide.package");
		mimeTypes.put("zmm", "application/vnd.handheld-entertainment+xml");
		mimeTypes.put("stl", "application/vnd.ms-pki.stl");
		mimeTypes.put("viv", "video/vnd.vivo");
		mimeTypes.put("bed", "application/vnd.realvnc.bed");
		mimeTypes.put("gim", "application/vnd.groove-identity-message");
		mimeTypes.put("wvx", "video/x-ms-wvx");
		mimeTypes.put("svc", "application/vnd.dvb.service");
		mimeTypes.put("dssc", "application/dssc+der");
		mimeTypes.put("sv4cpio", "application/x-sv4cpio");
		mimeTypes.put("epub", "application/epub+zip");
		mimeTypes.put("mif", "application/vnd.mif");
		mimeTypes.put("es3", "application/vnd.eszigno3+xml");
		mimeTypes.put("gdl", "model/vnd.gdl");
		mimeTypes.put("xlsb", "application/vnd.ms-excel.sheet.binary.macroenabled.12");
		mimeTypes.put("umj", "application/vnd.umajin");
		mimeTypes.put("txt", "text/plain");
		mimeTypes.put("cdmid", "application/cdmi-domain");
		mimeTypes.put("iif", "application/vnd.shana.informed.interchange");
		mimeTypes.put("wsdl", "application/wsdl+xml");
		// An embedded PDF gets application/pdf only when its extension is exactly pdf in lower
		// case. A name such as REPORT.PDF misses this entry and falls back to the generic type.
		mimeTypes.put("pdf", "application/pdf");
		mimeTypes.put("gtm", "application/vnd.groove-tool-message");
		mimeTypes.put("i2g", "application/vnd.intergeo");
		mimeTypes.put("cdkey", "application/vnd.mediastation.cdkey");
		mimeTypes.put("wgt", "application/widget");
		mimeTypes.put("bz2", "application/x-bzip2");
		mimeTypes.put("sdw", "application/vnd.stardivision.writer");
		mimeTypes.put("spf", "application/vnd.yamaha.smaf-phrase");
		mimeTypes.put("sxc", "application/vnd.sun.xml.calc");
		mimeTypes.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		mimeTypes.put("xlam", "application/vnd.ms-excel.addin.macroenabled.12");
		mimeTypes.put("webm", "video/webm");
		mimeTypes.put("vcs", "text/x-vcalendar");
		mimeTypes.put("sitx", "application/x-stuffitx");
		mimeTypes.put("dir", "application/x-director");
		mimeTypes.put("plb", "application/vnd.3gpp.pic-bw-large");
		mimeTypes.put("xdw", "application/vnd.fujixerox.docuworks");
		mimeTypes.put("mvb", "application/x-msmediaview");
		mimeTypes.put("xo", "application/vnd.olpc-sugar");
		mimeTypes.put("ppam", "application/vnd.ms-powerpoint.addin.macroenabled.12");
		mimeTypes.put("hbci", "application/vnd.hbci");
		mimeTypes.put("html", "text/html");
		mimeTypes.put("g3w", "application/vnd.geospace");
		mimeTypes.put("fxp", "application/vnd.adobe.fxp");
		mimeTypes.put("cer", "application/pkix-cert");
		mimeTypes.put("acu", "application/vnd.acucobol");
		mimeTypes.put("ico", "image/x-icon");
		mimeTypes.put("wmlsc", "application/vnd.wap.wmlscriptc");
		mimeTypes.put("psd", "image/vnd.adobe.photoshop");
		mimeTypes.put("ami", "application/vnd.amiga.ami");
		mimeTypes.put("ogv", "video/ogg");
		mimeTypes.put("clkw", "application/vnd.crick.clicker.wordbank");
		mimeTypes.put("paw", "application/vnd.pawaafile");
		mimeTypes.put("stc", "application/vnd.sun.xml.calc.template");
		mimeTypes.put("jpgv", "video/jpeg");
		mimeTypes.put("csp", "application/vnd.commonspace");
		mimeTypes.put("fbs", "image/vnd.fastbidsheet");
		mimeTypes.put("rlc", "image/vnd.fujixerox.edmics-rlc");
		mimeTypes.put("movie", "video/x-sgi-movie");
		mimeTypes.put("gex", "application/vnd.geometry-explorer");
		mimeTypes.put("jar", "application/java-archive");
		mimeTypes.put("emma", "application/emma+xml");
		mimeTypes.put("woff", "application/x-font-woff");
		mimeTypes.put("uvs", "video/vnd.dece.sd");
		mimeTypes.put("mmf", "application/vnd.smaf");
		mimeTypes.put("exe", "application/x-msdownload");
		mimeTypes.put("xpi", "application/x-xpinstall");
		mimeTypes.put("aep", "application/vnd.audiograph");
		mimeTypes.put("ktz", "application/vnd.kahootz");
		mimeTypes.put("clp", "application/x-msclip");
		mimeTypes.put("rp9", "application/vnd.cloanto.rp9");
		mimeTypes.put("kmz", "application/vnd.google-earth.kmz");
		mimeTypes.put("sit", "application/x-stuffit");
		mimeTypes.put("ods", "application/vnd.oasis.opendocument.spreadsheet");
		mimeTypes.put("chrt", "application/vnd.kde.kchart");
		mimeTypes.put("rl", "application/resource-lists+xml");
		mimeTypes.put("ott", "application/vnd.oasis.opendocument.text-template");
		mimeTypes.put("cii", "application/vnd.anser-web-certificate-issue-initiation");
		mimeTypes.put("p10", "application/pkcs10");
		mimeTypes.put("link66", "application/vnd.route66.link66+xml");
		mimeTypes.put("srx", "application/sparql-results+xml");
		mimeTypes.put("shar", "application/x-shar");
		mimeTypes.put("pyv", "video/vnd.ms-playready.media.pyv");
		mimeTypes.put("mbk", "application/vnd.mobius.mbk");
		mimeTypes.put("fe_launch", "application/vnd.denovo.fcselayout-link");
		mimeTypes.put("mny", "application/x-msmoney");
		mimeTypes.put("yin", "application/yin+xml");
		mimeTypes.put("stk", "application/hyperstudio");
		mimeTypes.put("scq", "application/scvp-cv-request");
		mimeTypes.put("ufd", "application/vnd.ufdl");
		mimeTypes.put("ftc", "application/vnd.fluxtime.clip");
		mimeTypes.put("abw", "application/x-abiword");
		mimeTypes.put("mpkg", "application/vnd.apple.installer+xml");
		mimeTypes.put("clkx", "application/vnd.crick.clicker");
		mimeTypes.put("imp", "application/vnd.accpac.simply.imp");
		mimeTypes.put("rcprofile", "application/vnd.ipunplugged.rcprofile");
		mimeTypes.put("afp", "application/vnd.ibm.modcap");
		mimeTypes.put("ipk", "application/vnd.shana.informed.package");
		mimeTypes.put("atomcat", "application/atomcat+xml");
		mimeTypes.put("oda", "application/oda");
		mimeTypes.put("ecelp4800", "audio/vnd.nuera.ecelp4800");
		// Last entry of the table. After this block the table is read only by the get in handle,
		// and every put here runs once at class load, so a new extension is added by writing
		// another put inside this block.
		mimeTypes.put("teacher", "application/vnd.smart.teacher");
	}
	
	/**
	 * Returns normally in two places: the early return for other event types, and the return after
	 * the Subtype has been written. The second needs EF to be a dictionary, its F entry to be a
	 * stream, and the file name to contain a dot. Every other path falls out of the nested if
	 * blocks to the ConformanceException at the end. A caller therefore gets an exception, not a
	 * silent skip, whenever a matching event could not be given a MIME type.
	 */
	@Override
	public void handle(Event2 event) throws PDFException, ConformanceException {
		// Events of other types are ignored without error. getHandledEventType already names this type,
		// but the check keeps the cast below from failing if another event is delivered.
		if(!(event instanceof EmbeddedFileStreamContext)) {
			// Leaving here means nothing below runs, including the throw at the end of the method,
			// so the caller sees a normal return and the document is unchanged.
			return;
		}
		
		// The cast cannot fail after the instanceof check above. The context supplies two separate
		// inputs: the dictionary searched for EF, and the embedded file object whose name decides
		// the type.
		EmbeddedFileStreamContext context = (EmbeddedFileStreamContext) event;
		
		// The local named filespec holds the value of the EF key, not a file specification. In
		// PDF, a file specification's EF entry is a dictionary whose F key holds the embedded file
		// stream. Any result that is not a PdfDictionary, including null, makes the test below
		// false and leads to the exception.
		PdfObject filespec = context.getDictionary().getResolved("EF");
		// Testing with instanceof both filters wrong types and guards the cast on the next line,
		// so a malformed EF entry produces the ConformanceException rather than a
		// ClassCastException.
		if(filespec instanceof PdfDictionary) {
			PdfDictionary filespecDictionary = (PdfDictionary)filespec;
			// Only the F key of the EF dictionary is consulted. A dictionary that holds a stream
			// under some other key still ends in the exception.
			PdfObject stream = filespecDictionary.getResolved("F");
			// The Subtype entry is written onto this object, so it must be a PdfStream. Any other
			// value here, such as a dictionary or null, skips the whole block and reaches the
			// throw.
			if(stream instanceof PdfStream) {
				// Any null left by the lookup is replaced with the fallback before use, so
				// putEntry never receives a PdfName built from null.
				String mimeTypeString = null;
				// The type is chosen from this name alone, not from the bytes in the stream. The
				// name comes from the context's embedded file object rather than from the
				// dictionaries walked above, so the Subtype reflects whatever name that object
				// reports.
				String filename = context.getEmbeddedFile().getFileName();
				
				// lastIndexOf finds the final dot, so for a name with several dots only the last
				// part counts: backup.tar.gz yields gz, and report.v2.pdf yields pdf. A name with
				// no dot gives -1, skips this block and reaches the throw.
				int index = filename.lastIndexOf(".");
				if(index != -1) {
					// For data.csv the dot is at index 4 and the length is 8, so substring(5, 8)
					// gives csv. The call cannot go out of range, because index + 1 is at most the
					// length. A name that ends in a dot, such as notes., gives an empty extension
					// rather than an error, and then passes through the same lookup and fallback.
					String extension = filename.substring(index + 1, filename.length());
					
					// HashMap.get compares with equals, which is case-sensitive. REPORT.PDF gives
					// the extension PDF, which does not equal the key pdf, so the lookup returns
					// null and the fallback below applies.
					mimeTypeString = mimeTypes.get(extension);
					
					// No put in the table stores a null value, so a null result here can only mean
					// the extension has no entry.
					if(mimeTypeString == null) {
						// An unknown extension still succeeds, with a generic binary type instead
						// of an exception. Only a missing dot, not an unfamiliar extension, makes
						// this method fail on the name.
						mimeTypeString = "application/octet-stream";
					}
					
					((PdfStream) stream).putEntry("Subtype", new PdfName(mimeTypeString));
					
					// Returning here, after putEntry has set Subtype, keeps control from falling
					// through to the throw below. The PdfName is built from the full MIME string,
					// slash included, and that putEntry is the only write this method makes to the
					// document.
					return;
				}
			}
		}
		
		// Reached when EF is not a dictionary, when F is not a stream, or when the file name
		// contains no dot. All three cases share this one message, so the message alone does not
		// say which check failed.
		throw new ConformanceException("Failed to set emebdded file MIME type");
	}

	/**
	 * Reports the single event class that handle acts on. handle still checks instanceof itself
	 * rather than relying on this value, so if the two ever disagreed, handle would return without
	 * doing anything instead of failing on a cast.
	 */
	@Override
	public Class<? extends Event2> getHandledEventType() {
		// Must name the same class that handle casts to. If this returned another event class, any
		// event of that class would hit the early return in handle, and no Subtype would be
		// written.
		return EmbeddedFileStreamContext.class;
	}
	
}
