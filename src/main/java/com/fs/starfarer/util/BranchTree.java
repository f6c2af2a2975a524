/*
 * Builds a random binary tree of branch segments: create makes the root and buildBranches recurses
 * depth-first, appending each node to the nodes list in pre-order (node, left subtree, right
 * subtree). Depth n yields 2^n - 1 nodes; leaves keep children null and the root keeps parent
 * null.
 */
package com.fs.starfarer.util;

import java.util.LinkedList;
import java.util.List;

public class BranchTree {
        public static class TreeNode {
                public float length;
                public float angle;
                
                public List<TreeNode> children;
                public TreeNode parent;
        }
        
        private TreeNode root;
        
        private List<TreeNode> nodes = new LinkedList<TreeNode>();
        public List<TreeNode> getNodes() {
                return nodes;
        }

        public static BranchTree create(int n) {
                BranchTree r = new BranchTree();
                
                
                r.root = new TreeNode();
                r.root.angle = 0;
                // rand() returns values in [0.5, 1.5), so the root length falls in [0.25, 0.75).
                r.root.length = 0.5f * rand();
                buildBranches(r, r.root, 1, n);
                return r;
        }
        
        private static void buildBranches(BranchTree tree, TreeNode node, int n, int max) {
           
                tree.nodes.add(node);
                
                if (n == max) return;
                
                
                node.children = new LinkedList<TreeNode>();
                
                
                // Children shrink faster at each level: at depth 1 the factor is 0.25, at depth 2
                // it is 0.125, before the random scale is applied.
                float factor = (float) Math.pow(0.5f, n + 1);
                
                TreeNode l = new TreeNode();
                l.parent = node;
                l.length = node.length * factor * rand();
                // The left child turns up to 60 above its parent's angle and the right child up to
                // 60 below.
                l.angle = node.angle + (float)Math.random() * 60;
                
                TreeNode r = new TreeNode();
                r.parent = node;
                r.length = node.length * factor * rand();
                r.angle = node.angle - (float)Math.random() * 60;
                
                node.children.add(l);
                node.children.add(r);
                
                buildBranches(tree, l, n + 1, max);
                buildBranches(tree, r, n + 1, max);
                
                
        }
        
        private static float rand() {
                return (float)Math.random() + 0.5f;
        }
}
