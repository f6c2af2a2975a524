/*
 * Keeps a short, newest-first list of messages and ages it each frame. addMessage inserts at the
 * front and trims the oldest, and advanceImpl adds the elapsed time and drops expired entries.
 * renderImpl stacks what is left upward from the widget's position, with an alpha that falls
 * linearly during the last FADE_TIME seconds.
 */
package com.fs.starfarer.fluxbar;

import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.UIColors;
import com.fs.starfarer.ui.ComponentBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The HUD's message log: the newest message at the bottom of the widget, older ones above it. Each
 * shows for SHOW_TIME seconds and then fades out over FADE_TIME; at most MAX_MESSAGES show.
 */
public class MessageWidget extends ComponentBase {

	public static final float SHOW_TIME = 5f, FADE_TIME = 1f;
	public static final int MAX_MESSAGES = 6;
	public static final String FONT = "graphics/fonts/orbitron12condensed.fnt";

	static class Message {
		String text;
		float age;
		Message(String text) { this.text = text; }
	}

	private List<Message> messages = new ArrayList<Message>();
	private TextRenderer renderer = new TextRenderer("", FONT);

	public void addMessage(String text) {
		// Index 0 always holds the newest message and the loop trims from the end, so a seventh
		// message pushes out the oldest.
		messages.add(0, new Message(text));
		while (messages.size() > MAX_MESSAGES) messages.remove(messages.size() - 1);
	}

	@Override
	protected void advanceImpl(float amount) {
		// Walking backwards lets remove(i) run without skipping the element that follows.
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message m = messages.get(i);
			m.age += amount;
			// Removal at SHOW_TIME + FADE_TIME, 6 seconds, means render never sees a fade below
			// zero.
			if (m.age >= SHOW_TIME + FADE_TIME) messages.remove(i);
		}
	}

	@Override
	protected void renderImpl(float alphaMult) {
		float x = getPosition().getX(), y = getPosition().getY();
		renderer.setColor(UIColors.TEXT);
		for (Message m : messages) {
			renderer.setText(m.text);
			// At age 5.5, for example, fade = 1 - 0.5 / 1 = 0.5.
			float fade = m.age <= SHOW_TIME ? 1f : 1f - (m.age - SHOW_TIME) / FADE_TIME;
			renderer.setAlphaMult(alphaMult * fade);
			// y grows before each draw, so the newest message sits one line above the widget's
			// origin and each older one a line higher.
			y += renderer.getHeight();
			renderer.render(x, y);
		}
	}
}
