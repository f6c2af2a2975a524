package com.fs.starfarer.campaign.util;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.renderers.HudDrawing;
import com.fs.starfarer.renderers.ShapeRenderer;

import java.awt.Color;

/**
 * The circle indicator of a campaign entity: a UIIndicator circle around it in its idle colour,
 * or in its selection colour while the mouse is over it or it is selected. A selected entity also
 * gets a ring of dashes (a solid ring for 0 segments) in the circle colour.
 */
public class MainPanel extends UIIndicator {

	public static enum Shape {
		SQUARE,
		DIAMOND,
		CIRCLE,
	}

	public static enum State {
		IDLE,
		MOUSE_OVER,
		SELECTED;

		public boolean isIdle() {
			return this == IDLE;
		}
	}

	public static final float PAD = 10f;
	public static final float LINE_WIDTH = 2f;
	public static final float RING_GAP = 6f;

	private State state = State.IDLE;
	private Color baseColor = Color.white, selectionColor = Color.white, circleColor = Color.white;
	private int segments = 0;

	public MainPanel(SectorEntityToken entity) {
		super(IndicatorType.CIRCLE, Color.white, entity.getRadius() + PAD, LINE_WIDTH);
	}

	public void setColors(Color baseColor, Color selectionColor, Color circleColor) {
		this.baseColor = baseColor;
		this.selectionColor = selectionColor;
		this.circleColor = circleColor;
		updateColor();
	}

	/**
	 * The bright colour serves for the selection and the ring, which gets the given number of
	 * dashes.
	 */
	public void setColors(Color baseColor, Color brightColor, int segments) {
		this.segments = segments;
		setColors(baseColor, brightColor, brightColor);
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
		updateColor();
	}

	/**
	 * Sets the radius of the circle; a colour, when given, replaces the circle colour.
	 */
	public void applyBounds(float radius, Color circleColor, int segments) {
		setRadius(radius);
		if (circleColor != null) this.circleColor = circleColor;
		this.segments = segments;
	}

	private void updateColor() {
		setColor(state.isIdle() ? baseColor : selectionColor);
	}

	@Override
	public void render(float x, float y, float alpha) {
		super.render(x, y, alpha);
		if (state != State.SELECTED) return;
		float radius = getRadius() + RING_GAP;
		float a = alpha * getFader().getBrightness();
		if (segments <= 0) {
			ShapeRenderer.drawArc(HudDrawing.lineTexture, x, y, 0, 360, 20, radius, LINE_WIDTH, circleColor, 255, 255, a, false);
			return;
		}
		float step = 360f / segments;
		for (int i = 0; i < segments; i++) {
			ShapeRenderer.drawArc(HudDrawing.lineTexture, x, y, i * step, i * step + step * 0.5f, 20, radius, LINE_WIDTH, circleColor, 255, 255, a, false);
		}
	}
}
