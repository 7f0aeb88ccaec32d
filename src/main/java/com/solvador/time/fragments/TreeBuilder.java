/*
 * Turns the Hdt map from TrackingDao into a forest of TreeNode objects, each styled from its Hdt's
 * colors and title and keyed by its prime key. buildTree picks roots and clears onlyRoots on any
 * other entry. For each root it calls addChildNodes, which recursively rescans the whole map to
 * attach the entries whose parent equals the node's id. Only the top-level list is sorted by
 * title; children keep the map's iteration order.
 */
package com.solvador.time.fragments;

import com.solvador.time.dao.TrackingDao;
import com.solvador.time.entities.Hdt;
import com.dravavik.commons.treeview.TreeNode;
import com.dravavik.commons.util.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class TreeBuilder {

	public List<TreeNode> nodes = new ArrayList<TreeNode>();
	/**
	 * Static, so every constructor call overwrites it for all TreeBuilder instances and for every
	 * node built afterwards.
	 */
	public static float scale = 1;
    public static Integer defaultColor = android.R.color.darker_gray;
	/**
	 * Stays true for an empty map or one holding only roots.
	 */
	public boolean onlyRoots = true;
	private TrackingDao dataSource;

	public TreeBuilder(float scale,TrackingDao source) {
		TreeBuilder.scale = scale;
		this.dataSource = source;
	}
	
	public void buildTree() {
		
		Map<Long, Hdt> hdtMap = dataSource.getHdtMap();
		
		
		for (Entry<Long, Hdt> entry : hdtMap.entrySet()) {
			Hdt current = entry.getValue();
			
			// A parent of null, -1 or 0 marks a root; for example, an Hdt with parent 0 becomes a
			// top-level node. Missing colors fall back to defaultColor for background and
			// highlight, and to black for text.
			if (current.getParent() == null || current.getParent().equals(-1L)||current.getParent().equals(0L)) {
				TreeNode root = new TreeNode(scale);
				
				// Color bg and font
                if (current.getColor() != null) {
                    root.setBackgroundColor(current.getColor());
                } else {
                    root.setBackgroundColor(defaultColor);
                }

                if (current.getDarkerColor() != null) {
                    root.setHighlightColor(current.getDarkerColor());
                } else {
                    root.setHighlightColor(defaultColor);
                }

                if (current.getHighContrastColor() != null) {
                    root.setTextColor(current.getHighContrastColor());
                } else {
                    root.setTextColor(ColorUtils.black());
                }
				
				// Title
				root.setText(current.getTitle());
				
				
				// Store primekey
				root.setId(current.getPrimeKey());
				
				// The child scan compares entries against this node's id, so setId must come
				// before this call.
				addChildNodes(root, hdtMap);
				
				nodes.add(root);
					
				
			} else {
				this.onlyRoots = false; // Found non root, so not only roots
			}
		}
		// Sort nodes
		Collections.sort(nodes, new NodeComparator());
	}
	
	public void addChildNodes(TreeNode parent, Map<Long, Hdt> hdtMap) {
		for (Entry<Long, Hdt> entry : hdtMap.entrySet()) {
			Hdt current = entry.getValue();
			
			// Every call walks the full map, so building costs one full scan per node.
			if (current.getParent() != null && current.getParent().equals(parent.getId())) {
				TreeNode newNode = new TreeNode(scale);
				
				// Color bg and font
                if (current.getColor() != null) {
                    newNode.setBackgroundColor(current.getColor());
                } else {
                    newNode.setBackgroundColor(defaultColor);
                }

                if (current.getDarkerColor() != null) {
                    newNode.setHighlightColor(current.getDarkerColor());
                } else {
                    newNode.setHighlightColor(defaultColor);
                }

                if (current.getHighContrastColor() != null) {
                    newNode.setTextColor(current.getHighContrastColor());
                } else {
                    newNode.setTextColor(ColorUtils.black());
                }
				
				// Title
				newNode.setText(current.getTitle());
				
				
				// Store primekey
				newNode.setId(current.getPrimeKey());
				
				addChildNodes(newNode,hdtMap);
				
				parent.getChildren().add(newNode);
				
			}
			
		}
	}

	class NodeComparator implements Comparator {
	    @Override
	    public int compare(Object object1, Object object2) {
	        return compareNodes( (TreeNode)object1, (TreeNode)object2);
	    }

	    /**
	     * For example, "Alpha" sorts before "beta" despite case. "apple" and "Apple" tie ignoring
	     * case, and compareTo then puts "Apple" first because uppercase letters have lower char
	     * values.
	     */
	    public int compareNodes( TreeNode node1, TreeNode node2 )
	    {
	        int compare = String.CASE_INSENSITIVE_ORDER.compare( node1.getText(), node2.getText() );
	        // Titles equal ignoring case fall back to case-sensitive order so the sort is stable
	        // and deterministic.
	        return ( compare == 0 ) ? node1.getText().compareTo( node2.getText() ) : compare;
	    }
	}
}
