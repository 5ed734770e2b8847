/*
 * Static helpers shared by the suite's windows, most of them relying on one stored main frame.
 * Error methods log first, then show either the installed ReportErrorDialogInterface or a
 * JOptionPane. Every message is shown on the event dispatch thread, the caller waits for it, and
 * the main frame is the fallback parent. Window helpers size, centre and show frames that end the
 * program on close. The rest walk component trees recursively, adjust tables and text, and build
 * icons, colours and HTML line breaks.
 */
package com.dx.common;

import com.dx.gui.KeyboardManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Helpers for the windows of every program: the main frame, error and info messages, placing and
 * showing windows, icons, colours and small component chores.
 */
public class GuiUtil {

	/**
	 * Null until setMainFrame. getMainFrame, getFrame and showMessage fall back on it, so messages
	 * shown before it is set have no parent.
	 */
	private static JFrame mainFrame;

	public static JFrame getMainFrame() {
		return mainFrame;
	}

	/**
	 * The main frame, or where none is set (a program started on its own), the frame that holds
	 * the given component.
	 */
	public static JFrame getMainFrame(Object component) {
		return mainFrame != null ? mainFrame : getFrame(component);
	}

	/** The frame that holds the given component, else the main frame. */
	public static JFrame getFrame(Object component) {
		// A frame passed in is its own frame. Anything inside a JDialog, not yet in a window, or
		// not a Component falls through to mainFrame, which may be null.
		if (component instanceof JFrame) return (JFrame) component;
		if (component instanceof Component) {
			Window window = SwingUtilities.getWindowAncestor((Component) component);
			if (window instanceof JFrame) return (JFrame) window;
		}
		return mainFrame;
	}

	public static void setMainFrame(JFrame frame) {
		mainFrame = frame;
	}

	// ----- messages -----

	public static void showError(Throwable t) {
		showError(null, t);
	}

	public static void showError(Component parent, Throwable t) {
		// The text is the exception's message, or its toString when it has none, so a bare
		// NullPointerException shows its class name.
		showError(parent, message(t), "Feil", t);
	}

	/** Shows a plain error message. */
	public static void showError(String message, String title) {
		showMessage(null, message, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Logs the error and shows it, through the installed ReportErrorDialogInterface when there is
	 * one (it may offer to report the error), else in a message box.
	 */
	public static void showError(final Component parent, final String message, final String title, final Throwable t) {
		StringWriter trace = new StringWriter();
		// t must not be null. The trace is logged before anything is shown, so it is in the log
		// even if the dialog fails.
		t.printStackTrace(new PrintWriter(trace));
		Logger.log(Logger.LogType.ERROR, "%s: %s", message, trace);
		final ReportErrorDialogInterface dialog = ReportErrorDialogManager.getReportErrorDialogInterface();
		if (dialog == null) {
			showMessage(parent, message, title, JOptionPane.ERROR_MESSAGE);
			return;
		}
		runOnEventThread(new Runnable() {
			public void run() {
				// Only a JDialog parent is passed on; any other parent is dropped and the variant
				// without a parent is used.
				if (parent instanceof JDialog) dialog.showError((JDialog) parent, t, title, message);
				else dialog.showError(t, title, message);
			}
		});
	}

	public static void showInfo(String title, String message) {
		showMessage(null, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	private static String message(Throwable t) {
		return t.getMessage() != null ? t.getMessage() : t.toString();
	}

	private static void showMessage(final Component parent, final String message, final String title, final int type) {
		runOnEventThread(new Runnable() {
			public void run() {
				// With no parent and no main frame, JOptionPane uses its own default frame.
				JOptionPane.showMessageDialog(parent != null ? parent : mainFrame, message, title, type);
			}
		});
	}

	/** Runs on the event thread and waits for it, so a message box blocks its caller on any thread. */
	private static void runOnEventThread(Runnable runnable) {
		// invokeAndWait cannot be called on the event thread itself, so there the work runs at
		// once.
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(runnable);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller; the message may then not have been
			// shown.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			// An exception thrown by the runnable is logged here rather than passed back to the
			// caller.
			ExceptionHandler.handle(e.getCause());
		}
	}

	// ----- placing and showing windows -----

	public static void center(Window window) {
		window.setLocationRelativeTo(null);
	}

	public static void centerOn(Window window, Component component) {
		window.setLocationRelativeTo(component);
	}

	public static void centerAndCloseOnExitAndShowIt(JFrame frame) {
		// Packs only a frame that has no size yet, so a size set beforehand, as createFrame does,
		// is kept.
		if (frame.getWidth() == 0 || frame.getHeight() == 0) frame.pack();
		center(frame);
		// Closing this frame ends the whole JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

	/** Shows the frame over the whole usable screen, optionally without decoration. */
	public static void fillAndCloseOnExitAndShowIt(JFrame frame, boolean undecorated) {
		// Decoration can change only before the frame is displayable, so a frame already shown
		// keeps its current decoration.
		if (!frame.isDisplayable()) frame.setUndecorated(undecorated);
		// The maximum window bounds leave out areas such as the taskbar.
		frame.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

	public static void showAndCloseOnExit(JFrame frame, int x, int y, int width, int height) {
		frame.setBounds(x, y, width, height);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

	/** Shows the component alone in a new centred frame that ends the program when closed. */
	public static JFrame createFrame(Component content, int width, int height) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(content);
		frame.setSize(width, height);
		centerAndCloseOnExitAndShowIt(frame);
		return frame;
	}

	public static int getScreenWidth() {
		return Toolkit.getDefaultToolkit().getScreenSize().width;
	}

	public static int getScreenHeight() {
		return Toolkit.getDefaultToolkit().getScreenSize().height;
	}

	/** Escape closes the dialog, also where no KeyboardManager handles Escape. */
	public static void enableEscape(final JDialog dialog) {
		// Bound in the root pane's in-focused-window map, so Escape works whichever child has
		// focus. The dialog is disposed rather than hidden.
		dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "dx-escape");
		dialog.getRootPane().getActionMap().put("dx-escape", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
	}

	/** Dialogs of this class (and its subclasses) are not closed by Escape. */
	public static void disableEscape(Class<?> dialogClass) {
		KeyboardManager.disableEscape(dialogClass);
	}

	public static void runSwingSafeLater(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	/** Runs the work on a thread of its own, off the event thread. */
	public static void runNotSwingSafeLater(Runnable runnable) {
		// Starts a new thread on every call. Work in it that touches components must go back
		// through runSwingSafeLater.
		new Thread(runnable).start();
	}

	// ----- component chores -----

	public static Component getParent(Component component, Class<?> type) {
		// The walk starts at the component itself, so a matching component is returned. The result
		// is null if nothing up to the top matches.
		for (Component c = component; c != null; c = c.getParent()) {
			if (type.isInstance(c)) return c;
		}
		return null;
	}

	/** The outermost container of the given type that holds the component. */
	public static Component getSuperParent(Component component, Class<?> type) {
		Component found = null;
		for (Component c = component; c != null; c = c.getParent()) {
			// The walk keeps going after a match, so the last match found is the outermost one.
			if (type.isInstance(c)) found = c;
		}
		return found;
	}

	/** The component's position in its window's coordinates. */
	public static Point getLocationInWindow(Component component) {
		return SwingUtilities.convertPoint(component, 0, 0, SwingUtilities.getWindowAncestor(component));
	}

	public static int getRowForY(JTable table, int y) {
		// Gives -1 when y lies below the last row.
		return table.rowAtPoint(new Point(0, y));
	}

	/** The model column under x, or -1. */
	public static int getColumnForX(JTable table, int x) {
		int column = table.columnAtPoint(new Point(x, 0));
		// The view column is mapped to the model, so a column the user has dragged still gives its
		// model index.
		return column < 0 ? -1 : table.convertColumnIndexToModel(column);
	}

	public static void scrollVerticallyTo(JTable table, int row) {
		Rectangle cell = table.getCellRect(row, 0, true);
		Rectangle visible = table.getVisibleRect();
		// Keeps the visible x and width, so only the vertical scroll position changes.
		table.scrollRectToVisible(new Rectangle(visible.x, cell.y, visible.width, cell.height));
	}

	public static void requestFocus(final Component component) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Deferred so the request comes after the current event, e.g. once a component
				// that was just shown can take focus.
				component.requestFocusInWindow();
			}
		});
	}

	/** Selects the text once pending focus events have passed, so the selection stays. */
	public static void selectAll(final JTextField field) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				field.selectAll();
			}
		});
	}

	public static ButtonGroup groupButtons(AbstractButton... buttons) {
		ButtonGroup group = new ButtonGroup();
		for (AbstractButton button : buttons) group.add(button);
		return group;
	}

	/** Makes every component inside (not the container itself) opaque or see-through. */
	public static void opaqueChildren(JComponent container, boolean opaque) {
		for (Component c : container.getComponents()) {
			// Only JComponents are changed and searched. Other components, and anything inside
			// them, are left as they are.
			if (c instanceof JComponent) {
				((JComponent) c).setOpaque(opaque);
				opaqueChildren((JComponent) c, opaque);
			}
		}
	}

	/** Enables or disables the container and everything in it. */
	public static void setEnabled(Container container, boolean enabled) {
		container.setEnabled(enabled);
		for (Component c : container.getComponents()) {
			// Swing components are Containers, so nearly all of them take the recursive path,
			// which calls setEnabled on them itself.
			if (c instanceof Container) setEnabled((Container) c, enabled);
			else c.setEnabled(enabled);
		}
	}

	public static void add(JPanel panel, JComponent... components) {
		for (JComponent c : components) panel.add(c);
	}

	/** Applies the configurator to the container and every component in it. */
	public static void configure(Container container, ComponentConfigurator configurator) {
		configurator.configure(container);
		for (Component c : container.getComponents()) {
			// Each component gets the configurator exactly once: containers through the recursive
			// call, the others directly.
			if (c instanceof Container) configure((Container) c, configurator);
			else configurator.configure(c);
		}
	}

	/** Large type for touch screens; tables get rows to match. */
	public static <T extends JComponent> T configureLargeComponent(T component) {
		Font font = component.getFont();
		if (font != null) {
			// The font becomes 20 points. A component without a font is returned unchanged.
			component.setFont(font.deriveFont(20f));
			// A table's row height becomes the new font's line height plus 6 pixels, e.g. 24 gives
			// rows of 30.
			if (component instanceof JTable) {
				((JTable) component).setRowHeight(component.getFontMetrics(component.getFont()).getHeight() + 6);
			}
		}
		return component;
	}

	public static void configureLineWrap(JTextArea textArea) {
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
	}

	// ----- images and colours -----

	public static Image createEmptyImage(int width, int height) {
		// TYPE_INT_ARGB starts with every pixel fully transparent.
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	public static Icon createEmptyIcon(int width, int height) {
		return new ImageIcon(createEmptyImage(width, height));
	}

	public static ImageIcon resize(ImageIcon icon, int width, int height) {
		// Scales to exactly width by height, without keeping the icon's proportions.
		return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}

	/**
	 * An icon of exactly the given size: the image is centred on a transparent canvas, and scaled
	 * down (keeping its proportions) only if it is larger.
	 */
	public static ImageIcon ensureSize(ImageIcon icon, int width, int height) {
		int w = icon.getIconWidth(), h = icon.getIconHeight();
		if (w == width && h == height) return icon;
		// The scale is capped at 1, and max(…, 1) keeps a zero or negative size from dividing by
		// zero. A 64x32 icon into 32x32 gives scale min(1, 0.5, 1) = 0.5, so it becomes 32x16.
		double scale = Math.min(1.0, Math.min((double) width / Math.max(w, 1), (double) height / Math.max(h, 1)));
		int sw = (int) Math.round(w * scale), sh = (int) Math.round(h * scale);
		BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = canvas.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// Centred on the canvas: the 32x16 image goes to (0, 8), and an unscaled 16x16 image goes
		// to (8, 8).
		g.drawImage(icon.getImage(), (width - sw) / 2, (height - sh) / 2, sw, sh, null);
		g.dispose();
		return new ImageIcon(canvas);
	}

	/** Adds amount to each colour component, at most 255. */
	public static Color brighter(Color color, int amount) {
		return shift(color, amount);
	}

	public static Color darker(Color color) {
		return darker(color, 20);
	}

	/** Takes amount from each colour component, at least 0. */
	public static Color darker(Color color, int amount) {
		return shift(color, -amount);
	}

	private static Color shift(Color c, int amount) {
		// Alpha is kept. brighter((250, 10, 0), 20) clamps to (255, 30, 20).
		return new Color(clamp(c.getRed() + amount), clamp(c.getGreen() + amount), clamp(c.getBlue() + amount), c.getAlpha());
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}

	/** Breaks the text with &lt;br&gt; between words so no line is longer than width characters. */
	public static String breakLinesForHtml(String text, int width) {
		StringBuilder result = new StringBuilder();
		String[] paragraphs = text.split("\r?\n");
		for (int p = 0; p < paragraphs.length; p++) {
			// Each input line break becomes a <br>, and line length starts again at 0.
			if (p > 0) result.append("<br>");
			int lineLength = 0;
			for (String word : paragraphs[p].split(" ")) {
				// Words are never split, so a word longer than width stands alone on its line. "aa
				// bb cc" at width 5 gives "aa bb<br>cc", since 5 + 1 + 2 > 5.
				if (lineLength > 0 && lineLength + 1 + word.length() > width) {
					result.append("<br>");
					lineLength = 0;
				} else if (lineLength > 0) {
					result.append(' ');
					lineLength++;
				}
				result.append(word);
				lineLength += word.length();
			}
		}
		return result.toString();
	}
}
