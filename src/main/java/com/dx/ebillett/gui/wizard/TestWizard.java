/*
 * Sample Wizard that WizardDialog's main uses to exercise page navigation. It has three pages, and
 * each one decides canContinue in its own way. When a page's input changes, it notifies the dialog
 * through its inherited dialog reference. The wizard callbacks do nothing and no finish tasks are
 * given, so Finish simply closes the dialog.
 */
package com.dx.ebillett.gui.wizard;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TestWizard implements Wizard 
{
	public void nextPage(WizardDialog source, WizardPage page) {}
	public void previousPage(WizardDialog source, WizardPage page) {}
	public void cancelled(WizardDialog source) {}
	public void finished(WizardDialog source) {}
	public List<FinishTask> getFinishTasks() {return null;};

	public List<WizardPage> getPages() 
	{
		// The list order sets the navigation order. TestPage3 comes first and always allows
		// continuing, so Next is enabled as soon as the dialog opens.
		ArrayList<WizardPage> list = new ArrayList<WizardPage>();
		list.add(new TestPage3());
		list.add(new TestPage1());
		list.add(new TestPage2());
		return list;
	}
	
	public String getName() {return "Test Wizard";}
	public String getDescription1() {return "This is a test wizard";}
	public String getDescription2() {return "Use with care";}
	
	
	/**
	 * Allows continuing only while the box is checked. Each toggle calls fireChanged, so the
	 * dialog checks canContinue again and switches Next or Finish on or off.
	 */
	private class TestPage1 extends WizardPage implements ActionListener
	{
		private JCheckBox checkBox;
		
		public TestPage1()
		{
			super("Test page 1", "Test page");
			setLayout(new FlowLayout());
			checkBox = new JCheckBox("Hit me");
			checkBox.addActionListener(this);
			add(checkBox);
		}

		public void actionPerformed(ActionEvent e) 
		{
			dialog.fireChanged(this);
		}

		public boolean canContinue() {return checkBox.isSelected();}		
	}

	/**
	 * Allows continuing while the field holds at least one character. Every insert, removal or
	 * attribute change in its document calls fireChanged, so the button state follows each
	 * keystroke.
	 */
	private class TestPage2 extends WizardPage implements DocumentListener
	{
		private JTextField textField = new JTextField(20);
		
		public TestPage2()
		{
			super("Test page 2", "Test page");
			setLayout(new FlowLayout());
			textField.getDocument().addDocumentListener(this);
			add(textField);
		}

		public boolean canContinue() 
		{
			return textField.getText().length()>0;
		}

		public void insertUpdate(DocumentEvent e) {dialog.fireChanged(this);}
		public void removeUpdate(DocumentEvent e) {dialog.fireChanged(this);}
		public void changedUpdate(DocumentEvent e) {dialog.fireChanged(this);}		
	}
	
	private class TestPage3 extends WizardPage
	{
		public TestPage3()
		{
			super("Test page 3", "Test page");
			setLayout(new FlowLayout());
			add(new JLabel("OK, good to go"));
		}

		public boolean canContinue() 
		{
			return true;
		}

		public void insertUpdate(DocumentEvent e) {dialog.fireChanged(this);}
		public void removeUpdate(DocumentEvent e) {dialog.fireChanged(this);}
		public void changedUpdate(DocumentEvent e) {dialog.fireChanged(this);}		
	}
}
