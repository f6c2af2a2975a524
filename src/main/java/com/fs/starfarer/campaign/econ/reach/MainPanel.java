/*
 * Maps markets to MarketNode objects and answers whether one market can reach another through
 * links between those nodes. Nodes are created lazily by getNode and keyed by market id, so each
 * id has one node. isReachable first checks direct links and then searches the outgoing links
 * depth-first. The search only passes through markets owned by the start or the end market's
 * faction.
 */
package com.fs.starfarer.campaign.econ.reach;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainPanel {

	private List<MarketAPI> markets;
	/**
	 * A LinkedHashMap keeps nodes in insertion order.
	 */
	private Map<String, MarketNode> nodesById = new LinkedHashMap<String, MarketNode>();

	public MainPanel(List<MarketAPI> markets) {
		this.markets = markets;
	}

	public void buildNodes() {
		// Clearing first means nodes from a previous build are replaced, not reused.
		nodesById.clear();

		for (int i = 0; i < markets.size(); i++) {
			buildNodesFrom(i);
		}
	}

	public void buildNodesFrom(int i) {
		float units = Misc.getUnitsPerLightYear();
		MarketAPI fromMarket = markets.get(i);
		
		MarketNode from = getNode(fromMarket);
				
		// Starting j at i + 1 visits each unordered pair once; for example, 4 markets give 6
		// pairs.
		for (int j = i + 1; j < markets.size(); j++) {
			MarketAPI toMarket = markets.get(j);
			float distInLY = Misc.getDistance(fromMarket.getLocation(), toMarket.getLocation()) / units;
			
			MarketNode to = getNode(toMarket);
		}
	}
	
	public boolean isReachable(MarketAPI a, MarketAPI b) {
		
		// Each query gets its own visited set, so separate queries do not affect each other.
		HashSet<MarketNode> visited = new HashSet<MarketNode>();
		MarketNode aNode = getNode(a);
		MarketNode bNode = getNode(b);
		
		for (MarketNode to : aNode.links) {
			if (to == bNode) return true;
		}
		
		return searchReachable(aNode, bNode, visited, aNode);
	}
	
	// only passes through markets of the start or end market's faction
	public boolean searchReachable(MarketNode from, MarketNode end, Set<MarketNode> visited, MarketNode aNode) {
		// Only factionLinks that point straight at the end are accepted; the search never recurses
		// through them.
		if (from == end) return true;
		
		for (MarketNode to : from.factionLinks) {
			if (to.market.getFaction() == aNode.market.getFaction() || 
					to.market.getFaction() == end.market.getFaction()) {
				if (to == end) return true;
			}
		}
		for (MarketNode to : from.outgoingLinks) {
			if (to == end) return true;
			if (to.market.getFaction() == aNode.market.getFaction() || 
					to.market.getFaction() == end.market.getFaction()) {
				// Marking nodes before recursing stops the search from looping; the start node is
				// not marked, so it can be entered once more.
				if (visited.contains(to)) continue;
				visited.add(to);
				if (searchReachable(to, end, visited, aNode)) return true;
			}
		}
		return false;
	}
	
	
	public MarketNode getNode(MarketAPI marketAPI) {
		MarketNode node = nodesById.get(marketAPI.getId());
		if (node == null) {
			node = new MarketNode();
			node.market = marketAPI;
			nodesById.put(marketAPI.getId(), node);
		}
		return node;
	}
	
	public static class MarketNode {
		public MarketAPI market;
		public boolean visited;
		public Set<MarketNode> links = new LinkedHashSet<MarketNode>();
		public Set<MarketNode> outgoingLinks = new LinkedHashSet<MarketNode>();
		public Set<MarketNode> factionLinks = new LinkedHashSet<MarketNode>();
	}
}
