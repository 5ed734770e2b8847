/*
 * Shows a modal dialog for choosing a Leietaker from a table, with toolbar actions to create a new
 * entry or edit the selected one. Calling getLeietaker shows the dialog, blocks until it closes
 * and returns the chosen entry, or null after Cancel. Table events, the Velg button and the Avbryt
 * button all go to actionPerformed, which records the selection unless Cancel was the source and
 * then closes the dialog.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.ebillett.backend.actions.EditLeietakerAction;
import com.dx.ebillett.backend.actions.NyLeietakerAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.ToolbarPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SelectLeietakerDialog extends JDialog implements ActionListener
  {
    private JButton btnOK;
    private JButton btnCancel;
    private LeietakerTable table;
    /**
     * Stays null unless actionPerformed reads a selection from the table.
     */
    private com.dx.ebillett.backend.models.Leietaker leietaker = null;

    /**
     * Owned by the main frame; the constructor taking a JDialog is used when the picker is opened
     * from another dialog.
     */
    public SelectLeietakerDialog() throws HeadlessException
      {
        super(MainFrame.getMainFrame(), "Velg leietaker", true);
        init();
      }

    public SelectLeietakerDialog(JDialog dialog) throws HeadlessException
      {
        super(dialog, "Velg leietaker", true);
        init();
      }

    private void init()
      {
        table = new LeietakerTable();
        // Table events are sent to actionPerformed, the same handler as the buttons.
        table.setActionListener(this);
        ToolbarPanel toolbarPanel = new ToolbarPanel(table);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(toolbarPanel, BorderLayout.CENTER);
        NyLeietakerAction nyAction = new NyLeietakerAction();
        // Both actions get this dialog as their parent, and the edit action also gets the table so
        // it can find the selected row.
        nyAction.setParent(this);
        toolbarPanel.add(nyAction);
        EditLeietakerAction editAction = new EditLeietakerAction();
        editAction.setParent(this);
        editAction.setTable(table);
        toolbarPanel.add(editAction);
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnOK = new JButton("Velg");
        btnCancel = new JButton("Avbryt");
        pnlButtons.add(btnOK);
        pnlButtons.add(btnCancel);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        content.add(pnlButtons, BorderLayout.SOUTH);
      }

    public void actionPerformed(ActionEvent e)
      {
        // events from the table itself also pick the selected row
        if(e.getSource() == btnOK || e.getSource() != btnCancel)
          leietaker = table.getSelectedLeietaker();
        dispose();
      }

    /**
     * Shows the dialog and, because it is modal, returns only after actionPerformed has disposed
     * it.
     */
    public com.dx.ebillett.backend.models.Leietaker getLeietaker()
      {
        pack();
        GuiUtil.center(this);
        setVisible(true);
        return leietaker;
      }
  }
