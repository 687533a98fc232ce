/*
 * Holds the same kind of rule set as the registry, labelled as the PDF/A-2 transparency check. Its
 * listeners are GraphicIssueReporter and BlendModeIssueReporter, which add messages rather than
 * page results. The lists are built once here and exposed directly by the getters.
 */
package com.solvalio.tb.k.d.c.transparency;

import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.k.d.c.transparency.rules.BlendModeChecker;
import com.solvalio.tb.k.d.c.transparency.rules.BlendModeIssueReporter;
import com.solvalio.tb.k.d.c.transparency.rules.GraphicIssueReporter;
import com.solvalio.tb.k.d.c.transparency.rules.TransparencyBlendingCheck;
import com.solvalio.tb.k.d.c.transparency.rules.TransparencyCheckCollector;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.visitor.Visitable;

import java.util.ArrayList;
import java.util.List;

public class TransparencyRules extends Check {

	private List<Visitable> objectChecks = new ArrayList<Visitable>();
	private List<Notifiable> reportRules = new ArrayList<Notifiable>();
	private List<Subscriber> resourceRules = new ArrayList<Subscriber>();
	
	/**
	 * Each list keeps insertion order: visited checks are the collector then the blend mode
	 * checker, and listeners are the blending check, the graphic reporter, then the blend mode
	 * reporter.
	 */
	public TransparencyRules() {
		TransparencyCheckCollector checkCollector = new TransparencyCheckCollector();
		objectChecks.add(checkCollector);
		resourceRules.add(checkCollector);
		
		BlendModeChecker blendModeChecker = new BlendModeChecker();
		objectChecks.add(blendModeChecker);
		resourceRules.add(blendModeChecker);
		
		TransparencyBlendingCheck transparencyBlendingTask = new TransparencyBlendingCheck();		
		resourceRules.add(transparencyBlendingTask);
		reportRules.add(transparencyBlendingTask);
		
		reportRules.add(new GraphicIssueReporter());
		reportRules.add(new BlendModeIssueReporter());
		
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<? extends Visitable> getObjectChecks() {
		return objectChecks;
	}

	public List<? extends Notifiable> getReportRules() {
		return reportRules;
	}
	
	public List<? extends Subscriber> getResourceRules() {
		return resourceRules;
	}
	
	@Override
	public String getTitle() {
		return "Transparency";
	}

	@Override
	public String getCheckpointName() {
		return "PDF/A-2 6.2.10, Transparency";
	}

}
