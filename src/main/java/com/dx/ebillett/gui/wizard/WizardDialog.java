/*
 * Modal Swing dialog that steps through a Wizard's pages, showing one page at a time next to a
 * side list of WizardItem labels and Previous, Next, Finish and Cancel buttons. The constructor
 * wraps each page in a PageEntry and registers itself with the page, so pages call fireChanged
 * when their input changes and the dialog re-enables Next or Finish from canContinue. The index
 * field is the cursor: showNextPage and showPreviousPage move it, showPage swaps the visible
 * panel, and isLastPage decides whether Next or Finish is live. Finish runs the wizard's
 * FinishTasks on a separate thread and closes once all of them succeed; display reports whether
 * Cancel was not pressed.
 */
package com.dx.ebillett.gui.wizard;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.LineBorder;
import com.dx.gui.ListLayout;
import com.dx.gui.SplitLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class WizardDialog extends JDialog implements ActionListener
{
	/**
	 * One entry per wizard page, in getPages order; index points into this list.
	 */
	private ArrayList<PageEntry> pages = new ArrayList<PageEntry>();
	private JPanel itemPanel = new SidePanel(ImageLoader.loadImage("images", "desktop-computer.png"));
	private JPanel mainPanel = new JPanel(new BorderLayout());
	/**
	 * Only set from the first page in the constructor, so the wizard must return at least one
	 * page.
	 */
	private PageEntry currentPage = null;
	private Wizard wizard;
	private JButton btnNext;
	private JButton btnPrevious;
	private JButton btnCancel;
	private JButton btnFinished;
	/**
	 * Starts at 0, matching the currentPage that the constructor selects.
	 */
	private int index;
	/**
	 * Result of display; it starts true and only Cancel sets it to false.
	 */
	private boolean finished = true;
	private JLabel lblDescription;

	public WizardDialog(Wizard wizard)
	{
		super(MainFrame.getMainFrame(), wizard.getName(), true);
		JPanel rightPanel = new JPanel(new BorderLayout()); 
		this.wizard = wizard;
		itemPanel.setLayout(new ListLayout());
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
		lblDescription = new JLabel("");
		topPanel.add(lblDescription);

		// Non-opaque so that the background fill in super.paint does not cover the image SidePanel
		// draws underneath.
		itemPanel.setOpaque(false);
		itemPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
		btnNext = new JButton("Neste");
		btnPrevious = new JButton("Forrige");
		btnCancel = new JButton("Avbryt");
		btnFinished = new JButton("Ferdig");
		btnNext.addActionListener(this);
		btnPrevious.addActionListener(this);
		btnCancel.addActionListener(this);
		btnFinished.addActionListener(this);
		buttonPanel.add(btnPrevious);
		buttonPanel.add(btnNext);
		buttonPanel.add(btnFinished);
		buttonPanel.add(btnCancel);

		// This local list shadows the field. Each page is paired with its side-list item, and
		// setDialog gives the page the reference it uses to call fireChanged.
		List<WizardPage> pages = wizard.getPages();
		for (int i = 0; i < pages.size(); i++)
		{
			WizardPage wizardPage = pages.get(i);
			WizardItem item = new WizardItem(wizardPage.getName());
			PageEntry pageEntry = new PageEntry(wizardPage, item);
			if (i == 0)
			{
				item.setSelected(true);
				currentPage = pageEntry; 
			}
			this.pages.add(pageEntry );
			wizardPage.setDialog(this);
			itemPanel.add(item);
		}

		// On the first page there is nothing to go back to. Next and Finish depend on that page's
		// canContinue and on whether it is also the last one, so a one-page wizard offers only
		// Finish.
		btnPrevious.setEnabled(false);
		btnNext.setEnabled(currentPage.page.canContinue() && !isLastPage());
		btnFinished.setEnabled(currentPage.page.canContinue() && isLastPage());

		this.mainPanel.add(currentPage.page);
		lblDescription.setText(generateDescription(currentPage.page));
		
		this.mainPanel.setBorder(new LineBorder(true, true, true, true, new Insets(2,2,2,2)));
		Container contentPane = getContentPane();		
		contentPane.setLayout(new SplitLayout(true, 80));

		//--- Right side ----
		rightPanel.setLayout(new BorderLayout()); 
		rightPanel.setBorder(new EmptyBorder(0, 0, 0, 5));
		
		rightPanel.add(itemPanel, BorderLayout.WEST);
		rightPanel.add(buttonPanel, BorderLayout.SOUTH);
		rightPanel.add(this.mainPanel, BorderLayout.CENTER);
		
		contentPane.add(topPanel, "LEFT");
		contentPane.add(rightPanel, "RIGHT");
		setSize(640, 480);
	}

	private String generateDescription(WizardPage wizardPage)
	{
		// Builds the label HTML with the wizard name as a heading, followed by the page
		// description unless it is null. For example, name "Test Wizard" and description "Step
		// two" give <html><body><h3>Test Wizard</h3>Step two</body></html>.
		return "<html><body>" +
				"<h3>" + wizard.getName() + "</h3>" +
						(wizardPage.getDescription() == null ? "</body></html>" : wizardPage.getDescription() + "</body></html>");
	}
	
	public boolean display()
	{
		GuiUtil.centerOn(this, MainFrame.getMainFrame());
		// A modal dialog's setVisible returns when it closes. It runs without the dialog's lock,
		// which the event thread takes (addComponentListener) to paint the dialog.
		setVisible(true);
		return finished;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Cancel clears the result before disposing, so display returns false.
		if (e.getSource() == btnCancel)
		{
			finished = false;
			dispose();
		}
		else if (e.getSource() == btnNext)
			showNextPage();
		else if (e.getSource() == btnPrevious)
			showPreviousPage();
		else 
			finishUp();
	}
	
	private void showPreviousPage()
	{
		// The pre-decrement moves the cursor before showPage, so currentPage is already the new
		// page when the wizard callback and pageSelected run. A previous page can never be the
		// last one, so Finish is turned off and Next is turned on without asking canContinue.
		showPage(--index);
		if (index == 0)
			btnPrevious.setEnabled(false);
		btnFinished.setEnabled(false);
		btnNext.setEnabled(true);
		wizard.previousPage(this, currentPage.page);
		currentPage.page.pageSelected();
		lblDescription.setText(generateDescription(currentPage.page));
	}

	private void showNextPage()
	{
		// Next is only enabled when the current page is not the last, so the increment stays
		// inside pages. With three pages, moving from index 1 to 2 reaches the last page: Finish
		// then follows its canContinue and Next is disabled.
		showPage(++index);
		if (isLastPage())
		{
			btnFinished.setEnabled(currentPage.page.canContinue());
			btnNext.setEnabled(false);
		}
		else
		{
			btnNext.setEnabled(currentPage.page.canContinue());
			btnFinished.setEnabled(false);
		}
		wizard.nextPage(this, currentPage.page);
		currentPage.page.pageSelected();
		btnPrevious.setEnabled(true);
		lblDescription.setText(generateDescription(currentPage.page));
	}
	
	/**
	 * Moves the highlight from the old item to the new one and swaps the page panel.
	 * WizardItem.setSelected does not repaint, so the dialog repaint here is what redraws the side
	 * list.
	 */
	private void showPage(int index)
	{
		currentPage.item.setSelected(false);
		currentPage = pages.get(index);
		currentPage.item.setSelected(true);
		mainPanel.removeAll();
		mainPanel.add(currentPage.page);
	    mainPanel.revalidate();
	    mainPanel.repaint();
		invalidate();
		repaint();
	}

	private void finishUp()
	{
		// A null or empty task list just closes the dialog; TestWizard's null return takes this
		// path.
		List<FinishTask> tasks = wizard.getFinishTasks();
		if (tasks != null && tasks.size() > 0)
		{
			JPanel panel = new JPanel(new ListLayout());
			panel.setBorder(new EmptyBorder(7, 7, 3, 3));
			panel.add(new JLabel("<html><body><h3>Gjennomfører oppgaver</h3></body></html>"));
			
			// Declared final so the anonymous Runnable below can read it.
			final ArrayList<FinishTaskEntry> entries = new ArrayList<FinishTaskEntry>();
			for (int i = 0; i < tasks.size(); i++)
			{
				FinishTask finishTask = tasks.get(i);
				FinishTaskEntry entry = new FinishTaskEntry(finishTask);
				panel.add(entry.label);
				entries.add(entry);
			}
			
			mainPanel.removeAll();
			mainPanel.add(panel);
		    mainPanel.revalidate();
		    mainPanel.repaint();
		    
		    // Every button is disabled while the tasks run, so no page change or second Finish can
		    // start.
		    btnNext.setEnabled(false);
		    btnPrevious.setEnabled(false);
		    btnCancel.setEnabled(false);
		    btnFinished.setEnabled(false);
		    
		    // The tasks run away from the event thread, one after another, and each updates its
		    // own label when it ends.
		    new Thread(new Runnable() 
		    {
				public void run() 
				{
					boolean ok = true;
					for (int i = 0; i < entries.size(); i++) 
					{
						FinishTaskEntry entry = entries.get(i);
						// execute is evaluated before ok, so every task runs even after an earlier
						// one fails. ok ends false if any task failed, and in that case the dialog
						// stays open showing the results.
						ok = entry.execute() && ok;
					}
					if (ok)
						WizardDialog.this.dispose();
				}
			}).start();
		}
		else
			dispose();
	}
	
	/**
	 * Pages call this when their input changes. The dialog's own index, not the page passed in,
	 * decides whether to update Finish (on the last page) or Next.
	 */
	public void fireChanged(WizardPage page)
	{
		if (isLastPage())
				btnFinished.setEnabled(page.canContinue());
		else
			btnNext.setEnabled(page.canContinue());
	}

	private class PageEntry
	{
		WizardPage page;
		WizardItem item;
		
		public PageEntry(WizardPage page, WizardItem item)
		{
			this.page = page;
			this.item = item;
		}
	}
	
	
	/**
	 * True when the cursor is on the final entry; with a single page this holds from the start.
	 */
	private boolean isLastPage()
	{
		return index == pages.size() - 1;
	}

	
	/**
	 * Standalone demo that opens the dialog on TestWizard.
	 */
	public static void main(String[] args)
	{
		TestWizard wizard = new TestWizard();
		WizardDialog dialog = new WizardDialog(wizard);
		GuiUtil.center(dialog);
		dialog.setVisible(true);
	}
	
	/**
	 * Pairs a task with the status label shown while finishUp runs.
	 */
	private class FinishTaskEntry
	{
		private JLabel label;
		private FinishTask task;

		public FinishTaskEntry(FinishTask task)
		{
			this.task = task;
			// Starts with an empty 11 by 11 icon, which the outcome icon later replaces.
			label = new JLabel(task.getName(), GuiUtil.createEmptyIcon(11, 11), JLabel.LEFT);
			label.setBorder(new EmptyBorder(3, 3, 0, 0));
			label.setFont(label.getFont().deriveFont(Font.BOLD, 12.0f));
		}
		
		/**
		 * Returns whether the task completed. On an exception it does not rethrow: the label shows
		 * the task name and the message with an error icon.
		 */
		public boolean execute()
		{
			try
			{
				task.execute();
				label.setIcon(ImageLoader.loadImageIcon("dx", "check.png"));
				return true;
			}
			catch (Exception e)
			{
				label.setText(task.getName() + ": " + e.getMessage());
				label.setIcon(ImageLoader.loadImageIcon("dx", "error.png"));
				return false;
			}
		}
	}
	
	/**
	 * Panel that paints an image anchored to its bottom-right corner before painting its own
	 * content.
	 */
	private class SidePanel extends JPanel
	{
		private Image image;
		
		public SidePanel(Image image)
		{
			this.image = image;
		}
		
		@Override
		public void paint(Graphics g)
		{
			int width = image.getWidth(this);
			int height = image.getHeight(this);
			// Offsetting by the image size lines up the image's lower-right corner with the
			// panel's; super.paint then draws the items on top of it.
			g.drawImage(image, getWidth() - width, getHeight() - height, this);
			super.paint(g);
		}
	}
}
