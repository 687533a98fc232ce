/*
 * Builds and holds a transparency rule set in three lists. One holds visitor-driven checks, one
 * holds event sources that raise transparency and blend-mode events, and one holds listeners that
 * turn those events into page results. The lists are filled once in the constructor and returned
 * directly by the getters, so callers share the same mutable lists. Nothing here attaches
 * listeners to sources.
 */
package com.solvalio.tb.k.d.c.transparency;

import com.solvalio.tb.k.d.c.transparency.rules.BlendModeChecker;
import com.solvalio.tb.k.d.c.transparency.rules.InvalidBlendModeIssueReporter;
import com.solvalio.tb.k.d.c.transparency.rules.ObjectIssueReporter;
import com.solvalio.tb.k.d.c.transparency.rules.TransparencyBlendingCheck;
import com.solvalio.tb.k.d.c.transparency.rules.TransparencyCheckCollector;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.visitor.Visitable;

import java.util.ArrayList;
import java.util.List;

public class TransparencyRegistry {

	private List<Visitable> objectChecks = new ArrayList<Visitable>();
	private List<Notifiable> reportRules = new ArrayList<Notifiable>();
	private List<Subscriber> resourceRules = new ArrayList<Subscriber>();
	
	/**
	 * The collector and the blend mode checker are both visited and both raise events. The
	 * blending check is an event source and also a listener, but it is not visited itself.
	 */
	public TransparencyRegistry() {
		TransparencyCheckCollector checkCollector = new TransparencyCheckCollector();
		objectChecks.add(checkCollector);
		this.resourceRules.add(checkCollector);
		
		BlendModeChecker fgColorSpaceChecker = new BlendModeChecker();
		objectChecks.add(fgColorSpaceChecker);
		this.resourceRules.add(fgColorSpaceChecker);
		
		TransparencyBlendingCheck transparencyBlendingTask = new TransparencyBlendingCheck();		
		this.resourceRules.add(transparencyBlendingTask);
		reportRules.add(transparencyBlendingTask);
		
		reportRules.add(new ObjectIssueReporter());
		reportRules.add(new InvalidBlendModeIssueReporter());
		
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
}
