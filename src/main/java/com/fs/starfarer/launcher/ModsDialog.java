/*
 * Builds a modal, undecorated dialog once, from ModManager's scan: one checkbox per mod, checked
 * when its id is enabled. Each click saves at once through setEnabled, so nothing waits for the
 * Close button, which only disposes the dialog.
 */
package com.fs.starfarer.launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The launcher's mod list: every mod that ModManager finds, with a checkbox that enables or
 * disables it for the next start.
 */
@SuppressWarnings("serial")
public class ModsDialog extends JDialog {

	private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(ModsDialog.class);

	public ModsDialog(JFrame frame) {
		super(frame, "Mods", true);
		setUndecorated(true);

		// Zero rows gives a single column that grows by one row per added component.
		JPanel list = new JPanel(new GridLayout(0, 1));
		StarfarerLauncherUI.makeTransparent(list);
		// spec and box are final so that the listener created inside the loop can use this
		// iteration's values.
		for (final ModManager.ModSpec spec : ModManager.getInstance().getAvailableMods()) {
			final JCheckBox box = new JCheckBox(spec.getName(), ModManager.getInstance().isEnabled(spec.getId()));
			StarfarerLauncherUI.styleComponents(box);
			box.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						ModManager.getInstance().setEnabled(spec.getId(), box.isSelected());
					} catch (Exception ex) {
						logger.error("Could not save the enabled mods", ex);
						// On a failed save the box is flipped back, so it shows the state from
						// before the click.
						box.setSelected(!box.isSelected());
					}
				}
			});
			list.add(box);
		}
		// Only checkboxes have been added to list at this point, so a count of zero means the scan
		// found no mods.
		if (list.getComponentCount() == 0) {
			JLabel none = new JLabel("No mods found");
			StarfarerLauncherUI.styleLabels(none);
			list.add(none);
		}

		JButton close = new JButton("Close");
		StarfarerLauncherUI.styleButtons(close);
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBackground(Color.black);
		content.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(StarfarerLauncherUI.TEXT_COLOR),
				BorderFactory.createEmptyBorder(10, 20, 10, 20)));
		content.add(list, BorderLayout.CENTER);
		content.add(StarfarerLauncherUI.centerInPanel(close), BorderLayout.SOUTH);
		setContentPane(content);
		// pack must come before setLocationRelativeTo so that the dialog has its final size when
		// it is centred over the frame.
		pack();
		setLocationRelativeTo(frame);
	}
}
