/*
 * Non-modal dialog for numbering seat groups by move priority. While it is shown, each seat
 * selection whose first seat belongs to a group gives that group the next number and saves it at
 * once. The counter starts at 0 and rises by one per assignment, and the label shows its current
 * value. display attaches the dialog as a seat selection listener and dispose detaches it, so
 * selections stop counting once the dialog closes.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class MovePriorityDialog extends JDialog implements SeatSelectionListener, ActionListener {
  private SeatSelectionModel selectionModel;
  private SectionModel model;
  /**
   * Last priority handed out; the first group gets 1.
   */
  private int nextPriority = 0;
  private JLabel label;

  public MovePriorityDialog(SeatSelectionModel selectionModel, SectionModel model) throws HeadlessException {
    super(GuiUtil.getMainFrame(), "Sett flytteprioritet", false);
    this.selectionModel = selectionModel;
    this.model = model;
    // Closing the window disposes it like OK, so the listener is detached.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    Container content = getContentPane();
    content.setLayout(new FlowLayout());
    label = new JLabel(getLabelText());
    content.add(label);
    JButton btnOK = new JButton("OK");
    content.add(btnOK);
    btnOK.addActionListener(this);
  }

  private String getLabelText() {
    return "Neste prioritet er " + TextUtil.format(nextPriority, '0', 3);
  }

  public void valueChanged(List<Seat> newSelection) {
    // Only the first selected seat decides the group; selecting the same group again gives it a
    // new, higher number.
    if (newSelection != null && newSelection.size() > 0 && SectionInternalModel.getInstance().getGroup(newSelection.get(0)) != null) {
      nextPriority++;
      SeatGroup group = SectionInternalModel.getInstance().getGroup(newSelection.get(0));
      group.setMovePriority(nextPriority);
      label.setText(getLabelText());
      // If saving fails, the error is shown but the counter and the in-memory priority stay
      // raised.
      try {
        group.save();
      } catch (DatabaseException e) { GuiUtil.showError(e); }
    }
  }

  public void display() {
    pack();
    GuiUtil.center(this);
    // The listener is added only here, so selections made before display are not counted.
    selectionModel.addSeatSelectionListener(this);
    setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {
    dispose();
  }

  /**
   * Also reached through the window close button, so the listener is always removed before the
   * dialog goes away.
   */
  public void dispose() {
    selectionModel.removeSeatSelectionListener(this);
    super.dispose();
  }
}
