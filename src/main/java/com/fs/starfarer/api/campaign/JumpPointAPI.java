/*
 * A sector entity that holds JumpDestination entries and sets its own radius and wormhole visual.
 * In a JumpDestination, the target and dialog label are fixed at construction, while the exit
 * distance range can be changed later through setters.
 */
package com.fs.starfarer.api.campaign;

public interface JumpPointAPI extends SectorEntityToken {

	/**
	 * Where a jump leads: a fleet comes out between the minimum and maximum distance from the
	 * destination token.
	 */
	public static class JumpDestination {
		private SectorEntityToken destination;
		private String labelInInteractionDialog;
		/**
		 * Both bounds start at 0, which puts the exit on the destination token until they are set.
		 * The setters do not check that the minimum stays at or below the maximum.
		 */
		private float minDistFromToken = 0;
		private float maxDistFromToken = 0;

		public JumpDestination(SectorEntityToken destination, String labelInInteractionDialog) {
			this.destination = destination;
			this.labelInInteractionDialog = labelInInteractionDialog;
		}
		public SectorEntityToken getDestination() {
			return destination;
		}
		public float getMinDistFromToken() {
			return minDistFromToken;
		}
		public void setMinDistFromToken(float minDistFromToken) {
			this.minDistFromToken = minDistFromToken;
		}
		public float getMaxDistFromToken() {
			return maxDistFromToken;
		}
		public void setMaxDistFromToken(float maxDistFromToken) {
			this.maxDistFromToken = maxDistFromToken;
		}
	}

	void addDestination(JumpDestination destination);
	void setRadius(float radius);
	/**
	 * This visual variant takes the star or planet at the far end, while the starfield variant
	 * takes nothing.
	 */
	void setStandardWormholeToStarOrPlanetVisual(SectorEntityToken entity);
	void setStandardWormholeToStarfieldVisual();
}
