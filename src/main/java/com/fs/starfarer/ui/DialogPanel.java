/*
 * The dialog keeps the parent panel it adds itself to on show and removes itself from on dismiss.
 * The showing flag makes dismiss act at most once per show, so the listener hears exactly one
 * option per showing. Input goes through the base handling first, then the Escape check, and then
 * every remaining event is consumed. Rendering dims the parent's whole rectangle, draws the Holo
 * background, and then draws the children.
 */
package com.fs.starfarer.ui;

import com.fs.starfarer.UIColors;
import com.fs.starfarer.renderers.RectDraw;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.awt.Color;

import org.lwjgl.input.Keyboard;

/**
 * A modal dialog: shown centred in its parent panel over a dimmed background, it takes all input
 * until it is dismissed. Escape dismisses it with option -1. Its content goes in the inner panel.
 */
public class DialogPanel extends ChildContainerPanel implements Dialog {

	/**
	 * The combat HUD's name for Dialog.DismissListener.
	 */
	public static interface DialogDismissListener extends Dialog.DismissListener {
	}

	/**
	 * The dialog's background: a dark fill and a border.
	 */
	public static class Holo {
		/**
		 * Alpha values on java.awt.Color's 0 to 255 scale. By default the fill is mostly opaque
		 * and the border fully opaque.
		 */
		private int fillAlpha = 230, borderAlpha = 255;

		public void setBackgroundAlpha(int fillAlpha, int borderAlpha) {
			this.fillAlpha = fillAlpha;
			this.borderAlpha = borderAlpha;
		}

		public void render(Position p, float alphaMult) {
			float x = p.getX(), y = p.getY(), w = p.getWidth(), h = p.getHeight();
			// The corners go bottom-left, top-left, top-right, bottom-right.
			RectDraw.drawQuad(x, y, x, y + h, x + w, y + h, x + w, y, new Color(0, 0, 0, fillAlpha), alphaMult, false);
			Color border = UIColors.GRID_LINE;
			// The border keeps the grid-line colour's red, green and blue but uses its own alpha.
			RectDraw.drawOutline(x, y, w, h, 2f, new Color(border.getRed(), border.getGreen(), border.getBlue(), borderAlpha), alphaMult);
		}
	}

	/**
	 * The gap on every side between the dialog's edge and the inner panel.
	 */
	public static final float PAD = 7f;

	private ChildContainerPanel parent;
	private Dialog.DismissListener listener;
	private ChildContainerPanel innerPanel = new ChildContainerPanel();
	private Holo holo = new Holo();
	/**
	 * Scales the alpha of the black quad drawn over the parent; at zero no dimming is drawn.
	 */
	private float backgroundDimAmount = 0f;
	private boolean showing = false;

	public DialogPanel(ChildContainerPanel parent, Dialog.DismissListener listener) {
		this.parent = parent;
		this.listener = listener;
		// The inner panel sits PAD in from the bottom-left, and sizeChanged keeps it PAD in from
		// the top and right as well.
		add(innerPanel).inBL(PAD, PAD);
	}

	public Holo getHolo() {
		return holo;
	}

	public ChildContainerPanel getInnerPanel() {
		return innerPanel;
	}

	public void setBackgroundDimAmount(float dimAmount) {
		this.backgroundDimAmount = dimAmount;
	}

	@Override
	public void sizeChanged(float width, float height) {
		// innerPanel is null for any call made before this class's field initialisers have run,
		// such as one from a superclass constructor. Example: a 300 by 200 dialog gives an inner
		// panel of 286 by 186.
		if (innerPanel != null) innerPanel.setSize(width - PAD * 2f, height - PAD * 2f);
	}

	/**
	 * Adds the dialog on top of the parent, its centre at the given fractions of the parent's
	 * width and height, and fades it in.
	 */
	public void show(float xFraction, float yFraction) {
		// The dialog must be sized before show, because its width and height are used to centre
		// it. Example: in a parent 1000 wide, a 400-wide dialog with xFraction 0.5 sits 300 from
		// the parent's left edge.
		parent.add(this).inBL(parent.getWidth() * xFraction - getWidth() / 2f,
				parent.getHeight() * yFraction - getHeight() / 2f);
		// Forcing out first makes every show fade in from fully transparent, even if an earlier
		// fade has not finished.
		getFader().forceOut();
		getFader().fadeIn();
		showing = true;
	}

	public void dismiss(int option) {
		// Ignores repeat calls, for example Escape arriving after a button has already dismissed
		// the dialog.
		if (!showing) return;
		showing = false;
		// The dialog is already off the parent and marked hidden when the listener runs.
		parent.remove(this);
		if (listener != null) listener.dialogDismissed(this, option);
	}

	@Override
	public void processInput(EventList events) {
		// Base handling runs before the Escape check, so an Escape event it consumes never closes
		// the dialog.
		super.processInput(events);
		for (InputEventImpl event : events) {
			if (event.isConsumed()) continue;
			if (event.isKeyDownEvent() && event.getEventValue() == Keyboard.KEY_ESCAPE) {
				event.consume();
				dismiss(-1);
			}
		}
		// modal: nothing beneath the dialog sees the events
		for (InputEventImpl event : events) {
			if (!event.isConsumed()) event.consume();
		}
	}

	@Override
	protected void renderImpl(float alphaMult) {
		// The dim is drawn before the holo background, so the dialog itself is not darkened. The
		// dim's alpha also follows the dialog's fade.
		if (backgroundDimAmount > 0) {
			Position p = parent.getPosition();
			RectDraw.drawQuad(p.getX(), p.getY(), p.getX(), p.getY() + p.getHeight(),
					p.getX() + p.getWidth(), p.getY() + p.getHeight(), p.getX() + p.getWidth(), p.getY(),
					Color.black, alphaMult * backgroundDimAmount, false);
		}
		holo.render(getPosition(), alphaMult);
		super.renderImpl(alphaMult);
	}
}
