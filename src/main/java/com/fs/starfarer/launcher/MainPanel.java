/*
 * Paints the launcher background and lets the mouse move the frame that holds it; setLaunchMode
 * only switches the header height and repaints.
 */
package com.fs.starfarer.launcher;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The launcher's painted background: a dark field framed by a line, with a header band at the top
 * that is 75 pixels tall on the activation screen and 25 in launch mode. The frame is undecorated,
 * so dragging the background moves it.
 */
@SuppressWarnings("serial")
public class MainPanel extends JPanel {

	private static final Color HEADER_COLOR = new Color(12, 24, 40);

	private final JFrame frame;
	private boolean launchMode = false;
	private Point dragStart;

	public MainPanel(JFrame frame) {
		this.frame = frame;
		setBackground(Color.black);
		MouseAdapter drag = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// The grab point, in panel coordinates.
				dragStart = e.getPoint();
			}
			public void mouseDragged(MouseEvent e) {
				Point p = frame.getLocation();
				// The panel moves with the frame, so the pointer's offset from the grab point is
				// the frame's shift: a press at (10, 10) dragged to (15, 12) moves the frame 5
				// right and 2 down.
				frame.setLocation(p.x + e.getX() - dragStart.x, p.y + e.getY() - dragStart.y);
			}
		};
		addMouseListener(drag);
		addMouseMotionListener(drag);
	}

	public void setLaunchMode(boolean launchMode) {
		this.launchMode = launchMode;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int header = launchMode ? 25 : 75;
		g.setColor(HEADER_COLOR);
		g.fillRect(0, 0, getWidth(), header);
		g.setColor(StarfarerLauncherUI.TEXT_COLOR);
		// The line under the band sits at y = header, just below the filled rows 0 to header - 1.
		g.drawLine(0, header, getWidth(), header);
		// The outline is one pixel smaller than the panel so that its right and bottom edges fall
		// inside the painted area.
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}
}
