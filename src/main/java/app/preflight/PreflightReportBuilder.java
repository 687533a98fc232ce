/*
 * Turns a preflight result into a Swing tree whose root holds a results branch, a document
 * information branch and a preflight information branch. Results are first split into
 * document-wide entries, those with page number -1, and page entries, and each set is grouped by
 * name into Vectors. addIssueNodes then turns each name into either a single leaf or a counted
 * group node, picking icons from the static icons by each entry's marked and enabled flags.
 * hideAutofixed drops entries that are both marked and enabled, and colorAutoFixed moves marked
 * entries from the error icon to the warn or could-fix icon.
 */
package app.preflight;

import com.solvalio.db.compliance.Profile;
import com.solvalio.db.document.DocumentMetadata;
import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.Document2;
import com.solvalio.pdf.DocumentInfo;

import java.text.DateFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class PreflightReportBuilder {
	
	/**
	 * The icons are loaded once, from resources beside this class, when the class initialises, and
	 * every report built shares them.
	 */
	public static final Icon errorIcon = new ImageIcon(PreflightReportBuilder.class.getResource("pferror.png")); //$NON-NLS-1$
	public static final Icon infoIcon = new ImageIcon(PreflightReportBuilder.class.getResource("pfinfo.png")); //$NON-NLS-1$
	public static final Icon checkIcon = new ImageIcon(PreflightReportBuilder.class.getResource("pfcheck.png")); //$NON-NLS-1$
	public static final Icon warnIcon = new ImageIcon(PreflightReportBuilder.class.getResource("pfwarn.png")); //$NON-NLS-1$
	public static final Icon couldFixIcon = new ImageIcon(PreflightReportBuilder.class.getResource("pfcouldfix.png")); //$NON-NLS-1$
	
	public static DefaultMutableTreeNode buildReport(Document2 doc, Profile profile, boolean hideAutofixed, boolean colorAutoFixed, DocumentInfo docInfo){
		// allglobals is a TreeMap, so document-wide issues come out in name order; allpages is a
		// Hashtable, whose iteration order is not defined.
		Hashtable<String, Vector<PageInfo>> allpages = new Hashtable<String, Vector<PageInfo>>(); 
		TreeMap<String, Vector<PageInfo>> allglobals = new TreeMap<String, Vector<PageInfo>>();
		
		List pages = doc.getPages();
		for (int i = 0; i<pages.size(); i++){
			PageInfo info = (PageInfo) pages.get(i);
			
			// When hideAutofixed is set, entries that are both marked and enabled are skipped
			// here, so they never reach either group.
			if (hideAutofixed && info.isMarked() && info.isEnabled()){
				//if the page was autofixed, hide if it is set.
			} else if (info.getPageNumber() == -1){
				addToGroup(info, allglobals);
			} else {
				addToGroup(info, allpages);
			}
		}
		
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Results"); //$NON-NLS-1$
		
		DefaultMutableTreeNode verificationResults = new DefaultMutableTreeNode("Preflight Results - " + profile.getName()); //$NON-NLS-1$
		addIssueNodes(allglobals, verificationResults, hideAutofixed, colorAutoFixed);
		addIssueNodes(allpages, verificationResults, hideAutofixed, colorAutoFixed);
		
		// If neither call added a node, a single check-icon leaf stands in, so the results branch
		// is never empty.
		if (verificationResults.getChildCount() == 0){
			verificationResults.add(new IconTreeNode("No problems found", checkIcon)); //$NON-NLS-1$
		}
		
		root.add(verificationResults);
		root.add(createDocumentInfoNode(doc, docInfo));
		root.add(createPreflightInfoNode(doc, profile));
		
		return root;
	}

	private static DefaultMutableTreeNode createPreflightInfoNode(Document2 doc, Profile profile) {
		DocumentMetadata info = doc.getMetadata();
		
		DefaultMutableTreeNode node = new DefaultMutableTreeNode("Preflight Information"); //$NON-NLS-1$
		node.add(new IconTreeNode("Profile: " + profile.getName(), infoIcon)); //$NON-NLS-1$
		node.add(new IconTreeNode("Version: " + info.getSourceName(), infoIcon)); //$NON-NLS-1$
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		node.add(new IconTreeNode("Date: " + format.format(info.getCreationDate()), infoIcon)); //$NON-NLS-1$
		node.add(new IconTreeNode("User: " + info.getVersion(), infoIcon)); //$NON-NLS-1$
		node.add(new IconTreeNode("Computer: " + info.getHostName2(), infoIcon)); //$NON-NLS-1$
		node.add(new IconTreeNode("Oper System: " + info.getPlatform(), infoIcon)); //$NON-NLS-1$
		node.add(new IconTreeNode("Duration: " + formatDuration(info.getLength()), infoIcon)); //$NON-NLS-1$
		
		return node;
	}

	/**
	 * Integer division truncates to one unit: 999 gives "999 ms", 59999 gives "59 s" and 90500
	 * gives "1 mins"; negative values fall into the ms branch.
	 */
	private static String formatDuration(long millis) {
		if (millis < 1000){
			return millis + " ms"; //$NON-NLS-1$
		} else if (millis < 1000*60){
			return (millis/1000) + " s"; //$NON-NLS-1$
		}
		return (millis/(60*1000)) + " mins"; //$NON-NLS-1$
	}

	private static DefaultMutableTreeNode createDocumentInfoNode(Document2 doc, DocumentInfo docInfo) {
		DefaultMutableTreeNode infoNode = new DefaultMutableTreeNode("Document Information"); //$NON-NLS-1$
		
		// Each optional field is added only when it is non-null, while the page count line is
		// always added.
		if (docInfo.getTitle() != null)
			infoNode.add(new IconTreeNode("Title: " + docInfo.getTitle(), infoIcon)); //$NON-NLS-1$
		
		if (docInfo.getAuthor() != null)
			infoNode.add(new IconTreeNode("Author: " + docInfo.getAuthor(), infoIcon)); //$NON-NLS-1$
		
		if (docInfo.getCreator() != null)
			infoNode.add(new IconTreeNode("Creator: " + docInfo.getCreator(), infoIcon)); //$NON-NLS-1$
		
		if (docInfo.getProducer() != null)
			infoNode.add(new IconTreeNode("Producer: " + docInfo.getProducer(), infoIcon)); //$NON-NLS-1$
		
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		if (docInfo.getCreationDate() != null)
			infoNode.add(new IconTreeNode("Created: " + format.format(docInfo.getCreationDate()), infoIcon)); //$NON-NLS-1$
		
		if (docInfo.getModDate() != null)
			infoNode.add(new IconTreeNode("Modified: " + format.format(docInfo.getModDate()), infoIcon)); //$NON-NLS-1$
		
		infoNode.add(new IconTreeNode("Page Count: " + docInfo.getPageCount(), infoIcon)); //$NON-NLS-1$
		return infoNode;
	}
	
	/**
	 * Keys on info.getName() and creates the Vector the first time a name appears, so entries
	 * sharing a name share one Vector in the order they were added.
	 */
	private static void addToGroup(PageInfo info, Map group){
		
		Vector<PageInfo> messages = (Vector<PageInfo>) group.get(info.getName());
		if (messages == null){
			//put a new vector with this page in the group.
			messages = new Vector<PageInfo>();
			group.put(info.getName(), messages);
		}
		
		messages.add(info);
	}
	
	private static void addIssueNodes(Map allmessages, DefaultMutableTreeNode root, boolean hideAutofixed, boolean colorAutoFixed){
		
		for (Iterator iterator = allmessages.keySet().iterator(); iterator.hasNext();) {
			String msgName = (String) iterator.next();
			
			Vector pages = (Vector) allmessages.get(msgName);
			
			// A name seen only once becomes a bare leaf rather than a group, and it is still
			// skipped if hidden.
			if (pages.size() == 1){
				PageInfo page = (PageInfo) pages.get(0);
				
				if (hideAutofixed && page.isMarked() && page.isEnabled())
					continue;
				
				// For marked entries under colorAutoFixed, not enabled gives couldFixIcon and
				// enabled gives warnIcon; any other entry, or every entry when colorAutoFixed is
				// false, gives errorIcon.
				if (colorAutoFixed && page.isMarked() && !page.isEnabled())
					root.add(new IconTreeNode(page, couldFixIcon));
				else if (colorAutoFixed && page.isMarked() && page.isEnabled())
					root.add(new IconTreeNode(page, warnIcon));
				else
					root.add(new IconTreeNode(page, errorIcon));
			} else {
				
				// This label uses the full Vector size and is rewritten below once hidden entries
				// have been left out of the count.
				IconTreeNode group = new IconTreeNode(msgName + ": " + pages.size() + " times." , warnIcon); //$NON-NLS-1$ //$NON-NLS-2$
				// The group icon starts as warn; a could-fix child raises it to could-fix unless
				// an error child came earlier, and any error child fixes it at error. Children
				// [could-fix, error, could-fix] give error, and [warn, could-fix] give could-fix.
				Icon groupIcon = warnIcon;
				int pgCount = 0;
				for (int i = 0; i < pages.size(); i++) {
					PageInfo page = (PageInfo) pages.get(i);
					
					if (hideAutofixed && page.isMarked() && page.isEnabled())
						continue;
					
					pgCount++;
						
					if (colorAutoFixed && page.isMarked() && !page.isEnabled()){
						group.add(new IconTreeNode(page, couldFixIcon));
						if (groupIcon != errorIcon){
							groupIcon = couldFixIcon;
						}
					} else if (colorAutoFixed && page.isMarked() && page.isEnabled()){
						group.add(new IconTreeNode(page, warnIcon));
					} else {
						group.add(new IconTreeNode(page, errorIcon));
						groupIcon = errorIcon;
					}
				}
				group.setIcon(groupIcon);
				// pgCount leaves out skipped entries, so a group of 3 with one hidden entry reads
				// "name: 2 times.".
				group.setUserObject(msgName + ": " + pgCount + " times." ); //$NON-NLS-1$ //$NON-NLS-2$
				root.add(group);
			}
		}
	}
}
