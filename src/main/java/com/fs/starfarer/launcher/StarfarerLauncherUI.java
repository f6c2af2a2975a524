/*
 * Builds the undecorated Swing launcher window. It first asks for a four-part serial number and,
 * once that validates, swaps in a panel for choosing resolution, fullscreen and sound.
 * createLauncher must run first: it stores the skip-settings flag, the fixed resolution and the
 * aspect ratio, and loads the font that every styling helper derives from. It then builds the
 * frame, the root panel, the activation panel and the options panel into shared static fields, and
 * returns a LauncherWindow view over them. The Activate button stores the code through
 * LauncherPreferences and calls switchToLaunchPanel, which swaps the center content on the event
 * thread. The play button writes changed choices back to LauncherPreferences and also notifies the
 * caller's listener.
 */
package com.fs.starfarer.launcher;

import com.fs.graphics.DisplayManager;
import com.fs.starfarer.launcher.opengl.LauncherWindow;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

@SuppressWarnings("serial")
public class StarfarerLauncherUI {
	
	private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(com.fs.starfarer.StarfarerLauncher.class);	
	
	/**
	 * Preferred size of the frame's content pane in pixels; the header takes 75 of the height at
	 * first and shrinks to 25 once the launch panel is shown.
	 */
	private static final int WIDTH = 500;
	private static final int HEIGHT = 373;
	
	public static final Color TEXT_COLOR = new Color(147, 203, 251, 255);
	public static final Color HOVER_COLOR = new Color(216, 240, 255, 255);
	/**
	 * These statics stay null until createLauncher assigns them, and they are read later from
	 * Runnables queued on the event thread, so any method that touches them must not run before
	 * createLauncher.
	 */
	private static volatile LauncherOptionsPanel optionsPanel;
	private static volatile JPanel contentPanel;
	private static volatile JPanel headerPanel;
	private static volatile ActivationPanel activationPanel;
	
	private static volatile JFrame frame;
	
	private static volatile MainPanel rootPanel;
	
	/**
	 * Turns on antialiasing before the default label painting so the loaded font draws smoothly;
	 * the other Styled classes and the options check boxes repeat this pattern.
	 */
	private static class StyledLabel extends JLabel {
		public StyledLabel(String text) {
			super(text);
		}

		public void paint(Graphics gpx) {
			Graphics2D g = (Graphics2D) gpx;
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

			super.paint(gpx);
		}
	};

	/**
	 * When true, the options panel neither restores stored resolution, fullscreen and sound
	 * choices nor saves them on play, and both check boxes start unchecked.
	 */
	private static volatile boolean skipSettings = false;
	/**
	 * Dereferences the static font, so it needs createLauncher to have loaded the font first;
	 * every label gets a 16-point copy of it.
	 */
	public static void styleLabels(JLabel ... ls) {
		for (JLabel l : ls) {
			l.setFont(font.deriveFont(16f));
			l.setBackground(new Color(0, 0, 0, 0));
			l.setForeground(TEXT_COLOR);
		}
	}
	
	/**
	 * Font size depends on the smaller-fonts setting, 18 or 20 point; only check boxes also get a
	 * hover listener that switches between TEXT_COLOR and HOVER_COLOR.
	 */
	public static void styleComponents(JComponent ... cs) {
		for (final JComponent c : cs) {
			if (StarfarerSettings.useSmallerFonts()) {
				c.setFont(font.deriveFont(18f));
			} else {
				c.setFont(font.deriveFont(20f));
			}
			c.setBackground(new Color(0, 0, 0, 0));
			c.setOpaque(false);
			c.setForeground(TEXT_COLOR);
			
			if (c instanceof JCheckBox) {
				c.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent e) {
						c.setForeground(HOVER_COLOR);
					}
					public void mouseExited(MouseEvent e) {
						c.setForeground(TEXT_COLOR);
					}
				});				
			} 
		}
	}
	
	/**
	 * makeTransparent runs first because it also clears the foreground, so the later setForeground
	 * here is what makes the text visible; the 80x25 size fits the five characters each code field
	 * accepts.
	 */
	private static void styleTextFields(JTextField ... fs) {
		for (final JTextField f : fs) {
			makeTransparent(f);
			f.setFont(font.deriveFont(16f));
			f.setBackground(new Color(0, 0, 0, 0));
			f.setForeground(TEXT_COLOR);
			f.setBorder(BorderFactory.createLineBorder(TEXT_COLOR));
			f.setPreferredSize(new Dimension(80, 25));
			f.setSelectionColor(Color.white);
			f.setDisabledTextColor(new Color(0, 0, 0, 0));
			f.setCaretColor(Color.white);
		}
	}
	
	private static class StyledTextField extends JTextField {
		public void paint(Graphics gpx) {
			Graphics2D g = (Graphics2D) gpx;
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
			
			super.paint(gpx);
		}
	};
	
	private static class StyledButton extends JButton {
		public StyledButton(String text) {
			super(text);
		}

		public void paint(Graphics gpx) {
			Graphics2D g = (Graphics2D) gpx;
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
			super.paint(gpx);
		}
	};

	/**
	 * Clears any icon so the buttons draw as plain text, which means a button that should show an
	 * image must get its icon after this call, as the play button does.
	 */
	public static void styleButtons(JButton ... bs) {
		for (final JButton b : bs) {
			b.setIcon(null);
			b.setFont(font);
			b.setBackground(new Color(0, 0, 0, 0));
			b.setForeground(TEXT_COLOR);
			b.setBorder(null);
			b.setContentAreaFilled(false);
			b.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent e) {
					b.setForeground(HOVER_COLOR);
				}
				public void mouseExited(MouseEvent e) {
					b.setForeground(TEXT_COLOR);
				}
			});
		}
	}
	
	/**
	 * A GridBagLayout with default constraints keeps a single child at its preferred size and
	 * centers it, instead of stretching it as BorderLayout regions would.
	 */
	public static JPanel centerInPanel(JComponent c) {
		JPanel p = new JPanel(new GridBagLayout());
		makeTransparent(p);
		p.add(c);
		return p;
	}
	
	public static JPanel anchorTopLeft(JComponent c) {
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		g.anchor = GridBagConstraints.NORTHWEST;
		p.add(c, g);
		return p;
	}
	
	/**
	 * Selecting on focus lets a keystroke or paste replace a field's whole content; clearing on
	 * focus loss leaves a visible selection only in the focused field.
	 */
	public static void addSelectAllOnFocus(final JTextField ... fs) {
		for (final JTextField f : fs) {
			f.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					f.selectAll();
				}

				public void focusLost(FocusEvent e) {
					f.select(0, 0);
				}
			});
		}
	}
	
	/**
	 * Key listeners fire only for the component that holds keyboard focus, so Escape ends the
	 * process from whichever listed component is focused.
	 */
	public static void addEscapeToExit(JComponent ... cs) {
		for (JComponent c : cs) {
			c.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						System.exit(0);
					}
				}
				public void keyReleased(KeyEvent e) {
				}
				public void keyTyped(KeyEvent e) {
				}
			});
		}
	}
	
	public static class UppercaseLimitedDocument extends PlainDocument {

		/**
		 * Makes all inserted text uppercase, limits its length and moves focus
		 * to the next component once the limit is reached.
		 */
		private static final long serialVersionUID = 1L;
		private int maxLength;
		private boolean uppercase = true;
		private JComponent nextComponent = null;

		UppercaseLimitedDocument(int maxLen, JComponent next) {
			maxLength = maxLen;
			this.nextComponent = next;
		}

		/**
		 * Null input is ignored.
		 */
		public void insertString(int offset, String str, AttributeSet attr)
				throws BadLocationException {
			if (str == null) {
				return;
			}
			// An insert that would pass the limit is dropped whole, not truncated: a field already
			// holding three characters rejects a three-character paste, since 3 + 3 = 6 is more
			// than 5.
			if ((getLength() + str.length()) <= maxLength) {
				if (uppercase) {
					str = str.toUpperCase();
				}
				super.insertString(offset, str, attr);
				// Focus moves only when the length lands exactly on the limit, so typing the fifth
				// character jumps to the next field; shorter edits keep focus.
				if (nextComponent != null && getLength() == maxLength) {
					nextComponent.requestFocus();
				}
			}
		}
	}


	
	/**
	 * Four five-character fields separated by dash labels; the field documents are chained so that
	 * typing a full code flows from field to field.
	 */
	public static class SerialNumberPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		private JTextField codeField1;
		private JTextField codeField2;
		private JTextField codeField3;
		private JTextField codeField4;
		private JLabel dash1;
		private JLabel dash2;
		private JLabel dash3;
		
		public SerialNumberPanel() {
			this.setLayout(new FlowLayout());
			
			codeField1 = new StyledTextField();
			codeField2 = new StyledTextField();
			codeField3 = new StyledTextField();
			codeField4 = new StyledTextField();

			dash1 = new StyledLabel("-");
			dash2 = new StyledLabel("-");
			dash3 = new StyledLabel("-");

			makeTransparent(this);
			
			styleLabels(dash1, dash2, dash3);	
			styleTextFields(codeField1, codeField2, codeField3, codeField4);
			addEscapeToExit(codeField1, codeField2, codeField3, codeField4,
					dash1, dash2, dash3);
			addSelectAllOnFocus(codeField1, codeField2, codeField3, codeField4);
			
			// Each document hands focus to the next field once full; the last one has no
			// successor, so focus stays in the fourth field.
			codeField1.setDocument(new UppercaseLimitedDocument(5, codeField2));
			codeField2.setDocument(new UppercaseLimitedDocument(5, codeField3));
			codeField3.setDocument(new UppercaseLimitedDocument(5, codeField4));
			codeField4.setDocument(new UppercaseLimitedDocument(5, null));

			this.add(codeField1);
			this.add(dash1);
			this.add(codeField2);
			this.add(dash2);
			this.add(codeField3);
			this.add(dash3);
			this.add(codeField4);
		}

		/**
		 * Input that does not split into exactly four dash-separated parts is ignored. Each
		 * five-character part filling a field also triggers that field's focus hand-off, so a full
		 * code leaves focus in the fourth field.
		 */
		public void setCode(String serial) {
			String [] cs = serial.split("-");
			if (cs.length != 4) return;
			
			codeField1.setText(cs[0]);
			codeField2.setText(cs[1]);
			codeField3.setText(cs[2]);
			codeField4.setText(cs[3]);
		}
		
		/**
		 * Always yields three dashes, even for empty fields: a code with only the first field
		 * filled gives "ABCDE---".
		 */
		public String getCode() {
			return String.format("%s-%s-%s-%s",
					codeField1.getText(), codeField2.getText(), codeField3.getText(), codeField4.getText());
		}
	}
	
	/**
	 * Returns an empty string when the clipboard is empty or holds no text, and also when reading
	 * it fails; failures are printed, not thrown.
	 */
	public static String getClipboardText() {
		String result = "";
		Clipboard clipboard = Toolkit.getDefaultToolkit()
				.getSystemClipboard();
		Transferable contents = clipboard.getContents(null);
		boolean hasTransferableText = (contents != null)
				&& contents
						.isDataFlavorSupported(DataFlavor.stringFlavor);
		if (hasTransferableText) {
			try {
				result = (String) contents
						.getTransferData(DataFlavor.stringFlavor);
			} catch (UnsupportedFlavorException ex) {
				System.out.println(ex);
				ex.printStackTrace();
			} catch (IOException ex) {
				System.out.println(ex);
				ex.printStackTrace();
			}
		}
		return result;
	}
	

	/**
	 * Stacks the paste button, the serial fields, the Activate button and a three-line error area;
	 * Activate is the only way this panel moves the launcher on to the options panel.
	 */
	public static class ActivationPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		private SerialNumberPanel serialPanel;
		private JButton pasteButton;
		private JButton activateButton;
		private JLabel errorLine1;
		private JLabel errorLine2;
		private JLabel errorLine3;
		
		
		public ActivationPanel() {
			this.setLayout(new BorderLayout());
			
			makeTransparent(this);
			
			this.setPreferredSize(new Dimension(500, 155));
			
			serialPanel = new SerialNumberPanel();
			
			pasteButton = new StyledButton("click here to paste code");
			activateButton = new StyledButton("Activate!");
			
			errorLine1 = new JLabel();
			errorLine2 = new JLabel();
			errorLine3 = new JLabel();
			
			styleLabels(errorLine1, errorLine2, errorLine3);
			styleButtons(pasteButton, activateButton);

			JPanel errorPanel = new JPanel(new GridLayout(3, 1));
			makeTransparent(errorPanel);
			errorPanel.setPreferredSize(new Dimension(450, 65));
			errorPanel.add(centerInPanel(errorLine1));
			errorPanel.add(centerInPanel(errorLine2));
			errorPanel.add(centerInPanel(errorLine3));
			
			addEscapeToExit(pasteButton, activateButton, errorPanel,
				errorLine1, errorLine2, errorLine3);

			pasteButton.setFont(font.deriveFont(16f));
			activateButton.setFont(font.deriveFont(20f));
			
			pasteButton.setPreferredSize(new Dimension(260, 20));
			activateButton.setPreferredSize(new Dimension(150, 25));
			
			
			
			this.add(centerInPanel(serialPanel), BorderLayout.CENTER);
			
			this.add(centerInPanel(pasteButton), BorderLayout.NORTH);
			
			BorderLayout bl = new BorderLayout();
			bl.setVgap(5);
			JPanel bottomPanel = new JPanel(bl);
			makeTransparent(bottomPanel);

			
			bottomPanel.add(centerInPanel(activateButton), BorderLayout.NORTH);
			bottomPanel.add(centerInPanel(errorPanel), BorderLayout.SOUTH);
			this.add(centerInPanel(bottomPanel), BorderLayout.SOUTH);
			
			pasteButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String text = getClipboardText();
					
					// (?is) makes matching case-insensitive and lets . cross line breaks, so the
					// code can sit anywhere inside pasted email text. The leading greedy .* means
					// that with several codes the last one wins. Example: "Key:
					// abcde-12345-fghij-67890\n" yields group 1 "abcde-12345-fghij-67890", which
					// the field documents then uppercase.
					Pattern p = Pattern.compile("(?is).*((\\w{5})-(\\w{5})-(\\w{5})-(\\w{5})).*");

					Matcher m = p.matcher(text);
					if (m.find()) {
						String match = m.group(1);
						serialPanel.setCode(match);
					}
				}
			});
			
			activateButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The code is stored before the validity check because isSerialValid judges
					// what LauncherPreferences currently holds.
					LauncherPreferences.getInstance().setSerial(serialPanel.getCode());
					if (!LauncherPreferences.getInstance().isSerialValid()) {
						errorLine1.setText("The serial number you entered appears to");
						errorLine2.setText("be invalid. Please ensure that it matches the");
						errorLine3.setText("code in your confirmation email and try again.");
					} else {
						errorLine1.setText("");
						errorLine2.setText("");
						errorLine3.setText("");
						switchToLaunchPanel();
					}
				}
			});
		}
		
	}
	
	/**
	 * Runs on the event thread. It replaces the activation content with the options panel and
	 * shrinks the header, then shows the glass pane holding the Mods and close buttons. pack
	 * resizes the frame to the new layout.
	 */
	public static void switchToLaunchPanel() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				rootPanel.remove(contentPanel);
				rootPanel.add(centerInPanel(optionsPanel), BorderLayout.CENTER);
				rootPanel.setLaunchMode(true);
				headerPanel.setPreferredSize(new Dimension(WIDTH, 25));
				frame.getGlassPane().setVisible(true);
				frame.pack();
				
				optionsPanel.getResolutionBox().requestFocus();
			}
		});
	}
	
	/**
	 * Called from the LauncherOptionsPanel constructor, so fixedResolution and aspectRatio must
	 * already be set by createLauncher. With a fixed resolution the box holds only that string.
	 * Otherwise it holds every filtered mode, and the default is the 1280-wide mode with the
	 * greatest height not above 800: from 1280x720, 1280x800 and 1280x1024 it picks 1280x800. If
	 * no mode qualifies, the box keeps its first item selected.
	 */
	private static JComboBox createResolutionBox() {
		JComboBox resolutionBox = new JComboBox();
		
		resolutionBox.setMaximumRowCount(6);
		
		List<DisplayMode> modes = DisplayManager.getInstance().getDisplayModes();
		for (DisplayMode mode : modes) {
			logger.info("Found display mode: " + mode.getWidth() + "x" + mode.getHeight() + ", " + 
					mode.getFrequency() + "Hz, " + mode.getBitsPerPixel() + "bpp");
		}
		
		int maxIndex = -1;
		int maxHeight = 0;
		int i = 0;
		// No usable mode means the launcher cannot offer any resolution, so construction stops
		// with a RuntimeException.
		if (fixedResolution == null) {
				List<DisplayMode> options = filterDisplayModes(modes);
				if (options.isEmpty()) {
					throw new RuntimeException("No valid display modes found. " +
							"Stafarer requires at least a 1024x768 screen to run.");
				}
				
				for (DisplayMode d : options) {
					resolutionBox.addItem(d.getWidth() + "x" + d.getHeight());
					i++;
					if (d.getWidth() == 1280 && d.getHeight() > maxHeight && d.getHeight() <= 800) {
						maxIndex = i - 1;
						maxHeight = d.getHeight();
					}
				}
		} else {
			resolutionBox.addItem(fixedResolution);
			i++;
		}
		
		if (maxIndex >= 0) {
			resolutionBox.setSelectedIndex(maxIndex);
		}
		
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		float ar = 0;
		// A nonzero aspect ratio passed to createLauncher wins. Otherwise it is the screen's width
		// over its height, for example 1920 / 1080 ≈ 1.778. Either way it is pushed into the
		// screen settings as a side effect of building the box.
		if (aspectRatio != 0) {
			ar = aspectRatio;
		} else {
			ar = (float) dim.width / (float) dim.height;
		}
		StarfarerSettings.getScreenSettings().setAspectRatio(ar);
		
		return resolutionBox;
	}
	
	/**
	 * Drops modes below 1024x768. When the screen is at least as wide as the 4kThreshold setting,
	 * it also drops modes wider than half the screen: a 3840-wide screen at or above the threshold
	 * caps modes at 1920. It keeps one mode per "WxH" key and returns them sorted by width, then
	 * height.
	 */
	public static List<DisplayMode> filterDisplayModes(List<DisplayMode> modes) {
		Map<String, DisplayMode> withoutDups = new HashMap<String, DisplayMode>();
		
		int max4kWidth = (int) StarfarerSettings.getFloat("4kThreshold");
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		
		int maxWidth = 10000000;
		if (dim.width >= max4kWidth) {
			maxWidth = dim.width/2;
		}
		Display.getWidth();
		
		for (DisplayMode mode : modes) {
			if (mode.getWidth() < 1024 || mode.getHeight() < 768) continue;
			
			if (mode.getWidth() > maxWidth) continue;
			
			String res = mode.getWidth() + "x" + mode.getHeight();
			
			DisplayMode prev = withoutDups.get(res);
			
			// one mode per resolution, replaced by modes with a refresh rate at least as high
			boolean greaterBpp = prev == null || mode.getBitsPerPixel() >= prev.getBitsPerPixel();
			boolean same = prev == null || mode.getFrequency() >= prev.getFrequency();
			
			boolean greaterFrequency = prev == null || mode.getFrequency() >= prev.getFrequency();
			
			if (greaterFrequency || (same && greaterBpp)) {
				withoutDups.put(res, mode);
			}
		}
		
		// HashMap values come out in no fixed order, so the sort is what makes the combo box list
		// ascending; the subtraction comparator is fine because widths and heights are small
		// positive ints.
		ArrayList<DisplayMode> result = new ArrayList<DisplayMode>(withoutDups.values());
		Collections.sort(result, new Comparator<DisplayMode>() {
			public int compare(DisplayMode o1, DisplayMode o2) {
				int diff = o1.getWidth() - o2.getWidth();
				if (diff != 0) {
					return diff;
				}
				return o1.getHeight() - o2.getHeight();
			}
		});
		
		return result;
	}
	
	
	/**
	 * Zero-alpha colors plus setOpaque(false) let the root panel's painting show through. The
	 * foreground is cleared too, so callers that need visible text must set it after this call.
	 */
	public static void makeTransparent(JComponent ... cs) {
		for (final JComponent c : cs) {
			c.setBackground(new Color(0, 0, 0, 0));
			c.setForeground(new Color(0, 0, 0, 0));
			c.setOpaque(false);
		}
	}
	
	public static LauncherOptionsPanel getOptionsPanel() {
		return optionsPanel;
	}

	/**
	 * Base font for all styling helpers, loaded by createLauncher and null until then.
	 */
	private static volatile Font font; 
	
	/**
	 * When non-null, the resolution box offers only this string and no display-mode list.
	 */
	private static volatile String fixedResolution = null;

	/**
	 * Zero means derive the ratio from the screen size in createLauncher's resolution box setup.
	 */
	private static volatile float aspectRatio = 0;
	
	/**
	 * Order matters here. The font must load before any panel is styled. The frame must exist
	 * before LauncherOptionsPanel is built, since that constructor replaces the frame's glass
	 * pane. The glass pane is then hidden until switchToLaunchPanel shows it.
	 */
	public static LauncherWindow createLauncher(
			ActionListener actionListener, boolean skipSettings, String fixedResolution,
			float aspectRatio) throws FontFormatException, IOException {
		StarfarerLauncherUI.skipSettings =  skipSettings;
		StarfarerLauncherUI.fixedResolution = fixedResolution;
		StarfarerLauncherUI.aspectRatio = aspectRatio;
		
		InputStream stream = LoadingUtils.openResource("graphics/fonts/orbitron-light.ttf"); 
		font = Font.createFont(Font.TRUETYPE_FONT, stream);
		font = font.deriveFont(Font.PLAIN, 20);
		
		
		
		
		// Shifts glyphs down by two units without changing their size; the bold style is applied
		// together with the transform.
		AffineTransform fontAT = new AffineTransform();
	    fontAT.translate(0, 2.0); 
	    fontAT.scale(1.0, 1.0);
		
	    font = font.deriveFont(Font.BOLD, fontAT);
		
		frame = new JFrame("Starsector 0.9.1a-RC7");
		frame.setUndecorated(true);
		
		Container content = frame.getContentPane();
		content.setLayout(new BorderLayout());
		content.setPreferredSize(new Dimension(WIDTH, HEIGHT));
	
		BufferedImage image = ImageIO.read(LoadingUtils.openResource("graphics/ui/s_icon32.png"));
		frame.setIconImage(image);
		
		rootPanel = new MainPanel(frame);
		rootPanel.setLayout(new BorderLayout());
		frame.getContentPane().add(rootPanel, BorderLayout.CENTER);
		
		rootPanel.setBounds(0, 0, WIDTH, HEIGHT);
		
		headerPanel = new JPanel();
		makeTransparent(headerPanel);
		headerPanel.setPreferredSize(new Dimension(WIDTH, 75));
		
		rootPanel.add(headerPanel, BorderLayout.NORTH);
		
		
		activationPanel = new ActivationPanel();
		contentPanel = centerInPanel(activationPanel);
		rootPanel.add(contentPanel, BorderLayout.CENTER);
		
		
		optionsPanel = new LauncherOptionsPanel(actionListener);
		
		frame.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					System.exit(0);
				}
			}
			public void keyReleased(KeyEvent e) {
			}
			public void keyTyped(KeyEvent e) {
			}
		});
		
		frame.addWindowListener(new WindowAdapter () {
			 public void windowClosing(WindowEvent e) {
				 System.exit(0);
			 }
		});
		
		// The options panel constructor made its glass pane visible, so it is hidden here to keep
		// the Mods and close buttons off the activation screen.
		frame.getGlassPane().setVisible(false);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		
		
		// Adapter through which the caller drives the window. The size and option getters read
		// live Swing state, and the focus and switch methods defer their work to the event thread.
		LauncherWindow impl 
			= new LauncherWindow() {
			public int getHeight() {
				return frame.getSize().height;
			}
			public int getWidth() {
				return frame.getSize().width;
			}
			public boolean isFullscreen() {
				boolean toUse = getOptionsPanel().getFullscreenBox().getModel().isSelected();
				return toUse;
			}
			public void setLocation(int x, int y) {
				frame.setLocation(x, y);
			}
			public boolean isSoundOn() {
				return getOptionsPanel().getSoundBox().getModel().isSelected();
			}
			public void preCenter() {
				frame.pack();
			}
			public String getResolution() {
				String resolution = (String) getOptionsPanel().getResolutionBox().getSelectedItem();
				return resolution;
			}
			public void focusOnResComboBox() {
				focusResolutionBox();
			}
			public void show() {
				frame.setVisible(true);
			}
			public void switchToLaunch() {
				switchToLaunchPanel();
			}
			public void dispose() {
				frame.setVisible(false);
				frame.dispose();
			}
			public void focusOnFirstInputField() {
				focusFirstInputField();
			}
		};
		
		return impl;
	}
	
	/**
	 * Deferred with invokeLater so the focus request runs after pending show and layout events on
	 * the event thread.
	 */
	public static void focusFirstInputField() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				activationPanel.serialPanel.codeField1.requestFocus();
			}
		});
	}
	
	public static void focusResolutionBox() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				optionsPanel.getResolutionBox().requestFocus();
			}
		});
	}
	
	/**
	 * Holds the resolution box, the two check boxes and the play button. It also installs the
	 * frame's glass pane, which carries the Mods and close buttons, and doubles as the action
	 * listener for those buttons.
	 */
	public static class LauncherOptionsPanel extends JPanel implements ActionListener {
		private static final long serialVersionUID = 1L;
		
		private JComboBox resolutionBox;
		private JCheckBox fullscreenBox;
		private JCheckBox soundBox;
		private JButton playButton;
		private JButton closeButton;
		private JButton modsButton;

		/**
		 * Create the panel.
		 */
		public LauncherOptionsPanel(ActionListener al) throws IOException {
			makeTransparent(this);
			
			resolutionBox = createResolutionBox();
			
			// Restores the stored resolution when it is still offered. Otherwise it selects the
			// last, widest item: a stored "1600x900" that is no longer listed falls back to the
			// top entry, such as "1920x1080".
			if (!skipSettings) {
				String res = LauncherPreferences.getInstance().getString("resolution");
				boolean found = false;
				for (int i = 0; i < resolutionBox.getItemCount(); i++) {
					String resBox = (String) resolutionBox.getItemAt(i);
					if (resBox != null && resBox.equals(res)) {
						resolutionBox.setSelectedIndex(i);
						found = true;
						break;
					}
				}
				
				if (!found) {
					resolutionBox.setSelectedIndex(resolutionBox.getItemCount() - 1);
				}
			}			
			
			// Short-circuit evaluation means preferences are never read when skipSettings is true,
			// so both boxes start unchecked.
			boolean fullscreenSelected = !skipSettings && LauncherPreferences.getInstance().getBoolean("fullscreen");
			boolean soundSelected = !skipSettings && LauncherPreferences.getInstance().getBoolean("sound");
			
			fullscreenBox = new JCheckBox("fullscreen", fullscreenSelected) {
				public void paint(Graphics gpx) {
					Graphics2D g = (Graphics2D) gpx;
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
					super.paint(gpx);
				}
			};
			soundBox = new JCheckBox("sound", soundSelected) {
				public void paint(Graphics gpx) {
					Graphics2D g = (Graphics2D) gpx;
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
					super.paint(gpx);
				}
			};
			
			
			// The play button gets both this panel, which saves choices, and the caller's
			// listener, which handles launching.
			playButton = new JButton("");
			playButton.addActionListener(this);
			playButton.addActionListener(al);
			closeButton = new JButton("X");
			closeButton.addActionListener(this);
			modsButton = new JButton("Mods...");
			modsButton.addActionListener(this);
			
			resolutionBox.setPreferredSize(new Dimension(200, 32));
			fullscreenBox.setPreferredSize(new Dimension(150, 32));
			soundBox.setPreferredSize(new Dimension(150, 32));
			playButton.setPreferredSize(new Dimension(160, 36));
			modsButton.setPreferredSize(new Dimension(120, 70));
			closeButton.setPreferredSize(new Dimension(40, 40));
			
			makeTransparent(resolutionBox);
			styleComponents(resolutionBox, fullscreenBox, soundBox);
			styleButtons(playButton, modsButton, closeButton);
			closeButton.setForeground(new Color(147, 203, 251, 155));
			
			resolutionBox.setFont(font.deriveFont(16f));
			modsButton.setFont(font.deriveFont(16f));
			closeButton.setFont(font.deriveFont(16f).deriveFont(Font.BOLD));
            
			// Icons are set only after styleButtons, which would otherwise clear them; the two
			// images swap on hover and press.
			ImageIcon icon = new ImageIcon(ImageIO.read(LoadingUtils.openResource("graphics/ui/play_button0.png")));
			ImageIcon iconHover = new ImageIcon(ImageIO.read(LoadingUtils.openResource("graphics/ui/play_button1.png")));
			playButton.setIcon(icon);
			playButton.setPressedIcon(iconHover);
			playButton.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent e) {
					playButton.setIcon(iconHover);
				}

				@Override
				public void mouseExited(MouseEvent e) {
					playButton.setIcon(icon);
				}
			});
			
			
			playButton.setFont(font.deriveFont(20f));
			resolutionBox.setBackground(Color.black);
			
			addEscapeToExit(resolutionBox, fullscreenBox, soundBox, playButton, modsButton, closeButton);
			
			this.setLayout(new BorderLayout());
			
			JPanel contentMain = new JPanel();
			JPanel spotlightPanel = new JPanel();
			JPanel bottomOptionsPanel = new JPanel();
			makeTransparent(contentMain, spotlightPanel, bottomOptionsPanel);
			
			contentMain.setLayout(new BorderLayout());
			
			spotlightPanel.setLayout(new GridLayout(3, 1));
			
			spotlightPanel.add(resolutionBox);
			spotlightPanel.add(centerInPanel(fullscreenBox));
			spotlightPanel.add(centerInPanel(soundBox));
			
			contentMain.add(spotlightPanel, BorderLayout.CENTER);
			contentMain.add(centerInPanel(playButton), BorderLayout.SOUTH);
			BorderLayout bl = (BorderLayout) contentMain.getLayout();
			bl.setVgap(21);
			
			JPanel rightSide = new JPanel();
			rightSide.setPreferredSize(new Dimension(250, 200));
			
			this.add(contentMain, BorderLayout.CENTER);
			
			// This panel becomes the frame's glass pane, overlaying the whole window with Mods at
			// the bottom center and close at the top right.
			JPanel p = new JPanel();
			makeTransparent(p);
			frame.setGlassPane(p);
			p.setVisible(true);
			
			p.setLayout(new BorderLayout(0, 0));
			
			
			p.add(centerInPanel(modsButton), BorderLayout.SOUTH);
			
			

			JPanel closePanel = new JPanel(new BorderLayout());
			makeTransparent(closePanel);
			closePanel.add(closeButton, BorderLayout.EAST);
			p.add(closePanel, BorderLayout.NORTH);
		}

		public JComboBox getResolutionBox() {
			return resolutionBox;
		}

		public JCheckBox getFullscreenBox() {
			return fullscreenBox;
		}

		public JCheckBox getSoundBox() {
			return soundBox;
		}

		/**
		 * Play saves only the values that differ from the stored preferences, and never an empty
		 * resolution, and does nothing here when skipSettings is set. Mods opens the mods dialog
		 * over the frame, and close ends the process.
		 */
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == playButton && !skipSettings) {
				String res = (String) resolutionBox.getSelectedItem();
				boolean fullscreen = fullscreenBox.getModel().isSelected();
				boolean sound = soundBox.getModel().isSelected();
				
				if (res != null) {
					String oldRes = LauncherPreferences.getInstance().getString("resolution");
					if (res != null && !res.equals("") && (oldRes == null || !oldRes.equals(res))) {
						LauncherPreferences.getInstance().setString("resolution", res);
					}
				}

				if (fullscreen != LauncherPreferences.getInstance().getBoolean("fullscreen")) {
					LauncherPreferences.getInstance().setBoolean("fullscreen", fullscreen);
				}
				if (sound != LauncherPreferences.getInstance().getBoolean("sound")) {
					LauncherPreferences.getInstance().setBoolean("sound", sound);
				}
			} else if (event.getSource() == modsButton) {
				ModsDialog dialog = new ModsDialog(frame);
				dialog.show();
				dialog.repaint();
			} else if (event.getSource() == closeButton) {
				System.exit(0);
			}
		}
	}
}
