/*
 * Edits the partner's ticket advertisement as raw HTML in a text area, with an HTML preview on a
 * second card of a CardLayout. PreviewAction flips its selected flag and moves to the other card,
 * rebuilding the preview when it becomes visible. InsertLinkAction puts an img tag at the caret.
 * Change tracking compares the text area against the text read from the partner at construction,
 * and save writes the current text back to the partner.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Partner;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DocumentChangeAdapter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;

public class EditBillettReklamePage extends BasicInfoPage implements Change{

	/**
	 * Holds exactly two cards, so calling next always switches to the card that is not showing.
	 */
	private CardLayout layout = new CardLayout();
	private JTextArea editor = new JTextArea();
	private JEditorPane preview = new JEditorPane();
	private static final String EDITOR = "EDITOR";
	private static final String PREVIEW = "PREVIEW";
	
	private JPanel pnlContents;
	/**
	 * Baseline for isChanged; it can be null when the partner has no advertisement stored.
	 */
	private String origText;
	private ArrayList<Action> actions = new ArrayList<Action>();
	private PreviewAction previewAction;
	
	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
	
	public EditBillettReklamePage(BasicInfoBrowser browser)
			throws HeadlessException {
		super(browser);
		
		setLayout(new BorderLayout());
		
		pnlContents = new JPanel(layout);
		pnlContents.add(new JScrollPane(editor), EDITOR);
		pnlContents.add(new JScrollPane(preview), PREVIEW);
		layout.show(pnlContents, EDITOR);
		
		actions.add(new InsertLinkAction());
		
		previewAction = new PreviewAction();
		actions.add(previewAction);
		
		preview.setContentType("text/html");
		preview.setEditable(false);
		
		origText = Connection.getInstance().getPartner().getBillettReklame();
		editor.setText(origText);
		
		addChange(this);
		
		add(pnlContents, BorderLayout.CENTER);
		
		// The listener is added after the initial setText, so loading the stored text does not
		// notify listeners of a change.
		editor.getDocument().addDocumentListener(new DocumentChangeAdapter() {
			
			@Override
			public void documentChanged(DocumentEvent e) {
				
				fireChange();
				
			}
		});
		
	}

	private void fireChange(){
		
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).change(this);
		}
		
	}
	
	public List<Action> getActions() {
		return actions;
	}

	private void updatePreview(){
		
		// The preview wraps the typed HTML in a white page with a print-only style that hides the
		// elements with ids print1 and print2; it is rebuilt only when preview is turned on or a
		// link is inserted, not on every keystroke.
		StringBuffer buffer = new StringBuffer("<html bgcolor=\"white\">");
		buffer.append("<style type=\"text/css\" media=\"print\" id=\"print-style\">#print1, #print2 {display : none;}</style>");
		buffer.append("<body>");
		buffer.append(editor.getText());
		buffer.append("</body></html>");
		preview.setText(buffer.toString());
		
	}
	
	public class InsertLinkAction extends GenericAction{
		
		public InsertLinkAction(){
			
			super("Link til bilde", "Sett inn link til et bilde",
					ImageLoader.loadImageIcon("dx", "picture.png"));
			
		}
		
		public void actionPerformed(ActionEvent e) {
			SimpleInputDialog inputDialog = new SimpleInputDialog(MainFrame.getMainFrame(), "Sett inn bilde", "Legg inn link til et bilde");
			String input = inputDialog.getInput();
			if (input != null){
				// Replaces the current selection, or inserts at the caret, with an img tag whose
				// src is the entered text as typed; a cancelled dialog (null input) changes
				// nothing.
				editor.replaceSelection("<img src=\"" + input + "\">");
				if (previewAction.isSelected())
					updatePreview();
			}
				
		}
		
	}
	
	public class PreviewAction extends GenericAction{
		
		public PreviewAction() {
			
			super("Forhåndsvis", "Forhåndsvis reklame", ImageLoader.loadImageIcon("dx", "preview.png"));
			setSelected(false);
			
		}

		public void actionPerformed(ActionEvent e) {
			// The flag is flipped before the card switch; starting from the EDITOR card with the
			// flag off, a selected flag always means the preview card is showing.
			setSelected(!isSelected());
			if (isSelected()){
				updatePreview();
			}
			layout.next(pnlContents);
		}

	}
	
	@Override
	public boolean isChanged() {
		
		// With no stored text, only a non-empty editor counts as changed; with stored text "abc",
		// editing to "abd" is a change and editing back to "abc" is not.
		if (origText == null){
			return editor.getText().length() != 0;
		}else
			return !origText.equals(editor.getText());
	}

	@Override
	public void clearChanges() {
		origText = editor.getText();
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	public String getName() {
		return "Billettreklame";
	}

	public String getDescription() {
		return "Regier standard billettreklame";
	}

	public void save() throws Exception {
		// Saves the current text without resetting origText, so isChanged stays true until
		// clearChanges is called.
		Partner partner = Connection.getInstance().getPartner();
		partner.setBillettReklame(editor.getText());
		partner.save();
	}

	public void select() {
		
	}

}
