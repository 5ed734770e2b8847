/*
 * Builds a Swing panel that edits HTML in a JEditorPane backed by an HTMLEditorKit, with an
 * optional toolbar for bold, italic, underline, font size and a Normal, Heading 1 or Heading 2
 * text type. The formatting controls write into the kit's input attributes, which apply to the
 * text typed next. The toggle buttons listen to caret moves and read those attributes back to show
 * their state. The toolbar is built once, lazily, and is then only added to or removed from the
 * panel's north slot. Building the text-type box also registers it with the panel, which turns on
 * the custom Enter handling in the editor.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.gui.DXToolbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A simple WYSIWYG html-editor
 * <p/>
 * Currently the editor supports the following;
 * - bold, italic and underline
 * - text size (6, 8, 10, 12, 14, 16, 18, 20, 24, 30 and 36)
 * - heading 1 (size 20, bold+underline)
 * - heading 2 (size 18, bold)
 * <ul>
 */
public class SimpleFormattedTextEditor extends JPanel
{
	/**
	 * Stays null until the toolbar is first built, when the TextTypeSelecter constructor assigns
	 * it. While it is null, Enter goes straight to the pane's default handling.
	 */
	private TextTypeSelecter textTypeSelecter = null;
	private HTMLEditorKit editorKit;
	/**
	 * Anonymous subclass so that typing Enter can be intercepted. It reads editorKit and
	 * textTypeSelecter, so it relies on the constructor having set the kit first.
	 */
	private JEditorPane editor = new JEditorPane()
	{
		@Override
		public void replaceSelection(String content)
		{
			// Enter is handled here. It switches the text type back to Normal and inserts a <br>
			// at the caret. The newline is only passed on to the default handling without a selector.
			boolean lineBreak = content.equals("\n");
			if (lineBreak && textTypeSelecter != null)
			{
				textTypeSelecter.updateToNormalIfApplicable();
				try
				{
					final int caretPosition = editor.getCaretPosition();
					// Inserts a single BR element at the caret. The 0, 0 pop and push depths mean
					// no enclosing tags are closed or opened around it.
					editorKit.insertHTML((HTMLDocument)editor.getDocument(), caretPosition,
							"<br>", 0, 0, HTML.Tag.BR);
				}
				catch (Exception exception)
				{
					// A failed insert is only printed. The newline is then lost, because the
					// default handling is skipped on this path too.
					exception.printStackTrace();
				}
			}

			if (!lineBreak || textTypeSelecter == null)
				super.replaceSelection(content);
		}
	};

	private DXToolbar toolbar;

	public SimpleFormattedTextEditor()
	{
		this(false);
	}

	public SimpleFormattedTextEditor(boolean showToolbar)
	{
		editorKit = new HTMLEditorKit();
		// The kit must be set before the toolbar is built, since the font-size box reads the kit's
		// input attributes in its constructor.
		editor.setEditorKit(editorKit);

		setLayout(new BorderLayout());
		if (showToolbar)
			showToolbar();
		add(editor, BorderLayout.CENTER);
	}

	public JTextComponent getTextComponent()
	{
		return editor;
	}

	public void setShowToolbar(boolean showToolbar)
	{
		if (showToolbar)
			showToolbar();
		else
			removeToolbar();
	}

	private void removeToolbar()
	{
		// Does nothing when the toolbar was never built or is not on the panel right now.
		final int index = getToolbarIndex();
		if (index >= 0)
			remove(index);
	}

	private int getToolbarIndex()
	{
		if (toolbar != null)
		{
			// Finds the toolbar by identity among the panel's children, so it can be removed by
			// index and is never added twice.
			for (int i = 0; i < getComponentCount(); i++)
				{
				Component component = getComponent(i);
				if (component == toolbar)
					return i;
			}
		}
		return -1;
	}

	private void showToolbar()
	{
		if (getToolbarIndex() < 0)
		{
			// The toolbar and its controls are created once. Hiding and showing it again reuses
			// the same instances and the caret listeners they registered.
			if (toolbar == null)
			{
				toolbar = new DXToolbar();
				toolbar.add(new BoldAction());
				toolbar.add(new ItalicAction());
				toolbar.add(new UnderlineAction());
				toolbar.addSeparator();
				toolbar.add(new FontSizeSelecter());
				toolbar.add(new TextTypeSelecter());
			}
			add(toolbar, BorderLayout.NORTH);
		}
	}

	public String getText()
	{
		return editor.getText();
	}

	public void setText(String text)
	{
		editor.setText(text);
	}

	/**
	 * Demo entry point: a shutdown hook prints the editor's current HTML to standard output when
	 * the JVM exits.
	 */
	public static void main(String[] args) throws Exception
	{
		final SimpleFormattedTextEditor editor = new SimpleFormattedTextEditor(true);
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
		{
			public void run()
			{
				System.out.println(editor.getText());
			}
		}));
		GuiUtil.createFrame(editor, 640, 480);
	}

	private class FontSizeSelecter extends JComboBox implements CaretListener
	{
		public FontSizeSelecter()
		{
			// The sizes are Integer values, which keeps the cast in the listener below valid. A
			// font size not in this list leaves the selection unchanged.
			super(new Object[] {6, 8, 10, 12, 14, 16, 18, 20, 24, 30, 36});
			setSelectedItem(StyleConstants.getFontSize(editorKit.getInputAttributes()));
			setPreferredSize(new Dimension(60, getPreferredSize().height));
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					// Only the input attributes change, so the size applies to text typed after
					// this, not to an existing selection.
					StyleConstants.setFontSize(editorKit.getInputAttributes(), (Integer)getSelectedItem());
				}
			});
		}

		/**
		 * Shows the size held in the input attributes and sends focus back to the editor so that
		 * typing continues there.
		 */
		public void caretUpdate(CaretEvent e)
		{
			setSelectedItem(StyleConstants.getFontSize(editorKit.getInputAttributes()));
			SimpleFormattedTextEditor.this.editor.requestFocusInWindow();
		}
	}

	private class TextTypeSelecter extends JComboBox
	{
		public static final String NORMAL = "Normal";
		public static final String HEADING_1 = "Heading 1";
		public static final String HEADING_2 = "Heading 2";

		public TextTypeSelecter()
		{
			super(new Object[] {NORMAL, HEADING_1, HEADING_2});
			// Publishes this box to the panel so the editor's Enter handling can switch the type
			// back to Normal.
			textTypeSelecter = this;
			setSelectedItem(NORMAL);
			addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					String item = (String)getSelectedItem();
					if (item.equals(NORMAL))
					{
						// Each branch first clears bold, italic and underline. Switching from
						// Heading 1 to Heading 2 therefore drops the underline and gives size 18,
						// bold, not underlined.
						reset();
						StyleConstants.setFontSize(editorKit.getInputAttributes(), 14);
					} else if (item.equals(HEADING_1))
					{
						reset();
						StyleConstants.setFontSize(editorKit.getInputAttributes(), 20);
						StyleConstants.setBold(editorKit.getInputAttributes(), true);
						StyleConstants.setUnderline(editorKit.getInputAttributes(), true);
					} else
					{
						reset();
						StyleConstants.setFontSize(editorKit.getInputAttributes(), 18);
						StyleConstants.setBold(editorKit.getInputAttributes(), true);
					}
				}
			});
		}

		public void select(String type)
		{
			setSelectedItem(type);
		}

		public void updateToNormalIfApplicable()
		{
			// Selecting Normal fires the action listener above, which resets the input attributes
			// to size 14 with no bold, italic or underline.
			if (! getSelectedItem().equals(NORMAL))
			{
				select(NORMAL);
			}
		}

		private void reset()
		{
			StyleConstants.setBold(editorKit.getInputAttributes(), false);
			StyleConstants.setItalic(editorKit.getInputAttributes(), false);
			StyleConstants.setUnderline(editorKit.getInputAttributes(), false);
		}
	}

	/**
	 * Wraps a StyledEditorKit action and registers itself on the editor as a caret listener when
	 * constructed, so its selected state follows the attributes at the caret.
	 */
	private abstract class EditorAction extends GenericAction implements CaretListener
	{
		private Action action;

		public EditorAction(String name, String description, Icon icon, Action action)
		{
			super(name, description, icon);
			this.action = action;
			editor.addCaretListener(this);
		}

		public void actionPerformed(final ActionEvent e)
		{
			// The selected state is flipped before the wrapped action toggles the attribute, and
			// caretUpdate later resets it from the input attributes.
			if (isSelectable())
				flipSelected();

			action.actionPerformed(e);
			// Focus returns to the editor so that clicking a toolbar button does not take typing
			// focus away.
			editor.requestFocusInWindow();
		}

		public void caretUpdate(CaretEvent e)
		{
			if (isSelectable())
				setSelected(shouldEnable(editorKit.getInputAttributes()));
		}

		protected abstract boolean shouldEnable(MutableAttributeSet inputAttributes);
	}

	private class BoldAction extends EditorAction
	{
		public BoldAction()
		{
			super("Fet", "Fet tekst", ImageLoader.loadImageIcon("dx", "copy.png"),
					new StyledEditorKit.BoldAction());
		}

		@Override
		public boolean isSelectable()
		{
			return true;
		}

		@Override
		protected boolean shouldEnable(MutableAttributeSet inputAttributes)
		{
			return StyleConstants.isBold(inputAttributes);
		}
	}

	private class ItalicAction extends EditorAction
	{
		public ItalicAction()
		{
			super("Kursiv", "Kursiv tekst", ImageLoader.loadImageIcon("dx", "sortAsc.png"),
					new StyledEditorKit.ItalicAction());
		}

		@Override
		public boolean isSelectable()
		{
			return true;
		}

		@Override
		protected boolean shouldEnable(MutableAttributeSet inputAttributes)
		{
			return StyleConstants.isItalic(inputAttributes);
		}
	}

	private class UnderlineAction extends EditorAction
	{
		public UnderlineAction()
		{
			super("Understrek", "Understreket tekst", ImageLoader.loadImageIcon("dx", "sortDesc.png"),
					new StyledEditorKit.UnderlineAction());
		}

		@Override
		public boolean isSelectable()
		{
			return true;
		}

		@Override
		protected boolean shouldEnable(MutableAttributeSet inputAttributes)
		{
			return StyleConstants.isUnderline(inputAttributes);
		}
	}
}
