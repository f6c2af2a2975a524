/*
 * Checks that BranchTree.create(3) builds 1 + 2 + 4 = 7 nodes listed in pre-order, with each child
 * shorter than its parent and at most 60 from it in angle.
 */
package com.fs.starfarer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class BranchTreeTest {
	
	@Test
	public void threeLevelsGiveSevenNodesInPreOrder() {
		List<BranchTree.TreeNode> nodes = BranchTree.create(3).getNodes();
		assertEquals(7, nodes.size());
		BranchTree.TreeNode root = nodes.get(0);
		assertNull(root.parent);
		assertSame(root.children.get(0), nodes.get(1));
		assertSame(nodes.get(1).children.get(0), nodes.get(2));
		assertNull(nodes.get(2).children);
		// The root's second child comes after the whole three-node subtree of its first child, at
		// index 4.
		assertSame(root.children.get(1), nodes.get(4));
		for (BranchTree.TreeNode node : nodes) {
			if (node.parent == null) continue;
			assertTrue(node.length < node.parent.length);
			assertTrue(Math.abs(node.angle - node.parent.angle) <= 60f);
		}
	}
}
