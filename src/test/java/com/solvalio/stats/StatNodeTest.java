package com.solvalio.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.solvalio.optimizer.AuditResult;
import com.solvalio.xml.Attributes2;

/**
 * The audit of the optimizer (job: OptimizerPanel) rests on StatNode: a parent counts the items of
 * its children, and its result node holds one child node per child.
 */
public class StatNodeTest {

	@Test
	public void parentCountsItsChildrenAndBuildsNestedResult() {
		AuditResult images = new AuditResult("Images", 3, 3000L);
		AuditResult fonts = new AuditResult("Fonts", 2, 500L);
		AuditResult all = new AuditResult("All", Arrays.asList(images, fonts));

		// 3 + 2 = 5 items and 3000 + 500 = 3500 bytes.
		assertEquals(5, all.getSize());
		assertEquals(3500L, all.getBytes());

		Attributes2 node = all.buildResultNode();
		assertEquals("All", node.getAttribute("description"));
		// Attribute values are strings.
		assertEquals("5", node.getAttribute("count"));
		assertEquals(2, node.getChildren().size());
		// Child nodes keep the order of the children list.
		assertEquals("Images", node.getChildren().get(0).getAttribute("description"));
	}

	@Test
	public void countIsTakenWhenBuiltNotLater() {
		List<AuditResult> children = new ArrayList<AuditResult>();
		AuditResult child = new AuditResult("Pages", 4, 0L);
		children.add(child);
		AuditResult parent = new AuditResult("All", children);

		child.setSize(10);
		// The parent summed its children when it was built, so the later change to the child does
		// not reach it.
		assertEquals(4, parent.getSize());
	}
}
