/*
 * Rewrites a content operator vector so that each render item needing a clip gets its own clip
 * operator. reorder first strips every clip path operator in place. It then inserts a new clip
 * before each such item's operation and adds a save/restore pair when no restore follows. Every
 * removal and insertion is logged as an undo command.
 */
package com.solvalio.jb.f.path;

import com.solvalio.r.undo.InsertRangeCommand;
import com.solvalio.r.undo.RemoveItemCommand;
import com.solvalio.pdf.content.operator.ClipPathOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.rb.command.Annotation;

import java.util.Vector;

/**
 * Utility class for placing the clip path operators of render items into the content stream.
 */
public class ItemOrdering  {

	
	/**
	 * Removes all clip path operators from the raw stream, recording a command for each removal.
	 */
	private static void moveDeferred(Vector<ContentOperator> raw, Vector<Annotation> commands) {
		ContentOperator aop;
		int count = 0;
		synchronized(raw) {
			for(int i = 0; i < raw.size(); i++) {
				aop = raw.get(i);
				if(aop instanceof ClipPathOperator) {
					
					commands.add(new RemoveItemCommand(aop, raw, count));
					
				} else {
					// Kept operators are compacted toward the front; with [a, clip, b], b moves to
					// index 1 and count ends at 2.
					if(count < i) {
						raw.set(count, aop);
					}
					count++;
				}
			}
			
			// Truncates the leftover tail after compaction.
			raw.setSize(count);
		}
	}
	
	public static void reorder(Vector<ContentOperator> raw, Vector<AbstractRenderObject> items, Vector<Annotation> commands) {
		
		moveDeferred(raw, commands);		
		int insert;		
		AbstractRenderObject ae;
		ClipPathOperator cli;
		SaveStateOperator sop;
		RestoreStateOperator rop;	
		for(int i = 0; i < items.size(); i++) {
			ae = items.get(i);
			if(ae.needsClip()) {
				
				cli = ae.createClip();
				
				synchronized(raw) {
					insert = raw.indexOf(ae.getCurrentOperation());
					// If a restore already follows the operation, only the clip goes before it;
					// otherwise restore, clip and save are inserted in that order, giving save,
					// clip, operation, restore.
					if(insert + 1 < raw.size() && raw.get(insert + 1) instanceof RestoreStateOperator) {
						commands.add(new InsertRangeCommand(cli, raw, insert));					
						raw.add(insert, cli);
					} else {
						rop = new RestoreStateOperator();
						commands.add(new InsertRangeCommand(rop, raw, insert + 1));
						raw.add(insert + 1, rop);
						
						commands.add(new InsertRangeCommand(cli, raw, insert));
						raw.add(insert, cli);
						
						sop = new SaveStateOperator();
						commands.add(new InsertRangeCommand(sop, raw, insert));
						raw.add(insert, sop);
					}
				}
				
				ae.clipPath = cli;
			} else {
				ae.clipPath = null;
			}
			
		}
	}
}
