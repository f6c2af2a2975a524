/*
 * Groups two GlowPanel fields and a StaticNoiseOverlay behind width-only and width-height setSize
 * overloads.
 */
package com.fs.starfarer.fluxbar;

public class Resizable {
	private GlowPanel panel;
	private GlowPanel label;
	private StaticNoiseOverlay layout;
	
	public void setSize(float width) {
		
	}
	
	public void setSize(float width, float height) {
		
	}
}
