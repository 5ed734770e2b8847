/*
 * Swing action that assigns the currently selected seats to a seat group chosen by the user. It is
 * enabled only while a Section node is selected in a tree and the seat selection is not empty.
 * When triggered, it asks GroupList for a group, then sets and saves the group id of each selected
 * seat on a background thread behind a LoadingPage. setSelectionModel must be called before the
 * action fires, since actionPerformed reads the seats from that model.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class JoinGroupAction extends GenericAction implements SeatSelectionListener, TreeSelectionListener {
  private SeatSelectionModel selectionModel;
  private Section section;
  
  public JoinGroupAction() {
    super("Legg til gruppe", "Legg til Gruppe", ImageLoader.loadImageIcon("dx", "target.png"));
    setEnabled(false);
  }

  public void setSelectionModel(SeatSelectionModel selectionModel) {
    this.selectionModel = selectionModel;
    selectionModel.addSeatSelectionListener(this);
  }
  
  public void actionPerformed(ActionEvent e) {
    // A null result means no group was chosen, and nothing changes.
    final SeatGroup group = new GroupList(section).selectGroup();
    if (group != null) {
      new Thread(new Runnable() {
        public void run() {
          try {
            LoadingPage.getInstance().setText("Endrer gruppe");
            List<Seat> seats = selectionModel.getSelectedSeats();
            // A DatabaseException stops the loop; seats saved before it keep the new group.
            for(int i = 0; i < seats.size(); i++) {
              Seat seat = seats.get(i);
              seat.setGroupID(group.getId());
              seat.save();
            }
          } catch(DatabaseException e) {
            MainFrame.showError(e);
          } finally {
            // Runs whether or not saving failed, so the loading page always closes.
            LoadingPage.getInstance().dispose();
          }
        }
      }).start();
    }
  }

  public void valueChanged(List<Seat> newSelection) {
    setEnabled(section != null && newSelection != null && newSelection.size() > 0);
  }

  public void valueChanged(TreeSelectionEvent e) {
    // After a tree change the action stays disabled until the next seat selection event
    // re-evaluates it.
    setEnabled(false);
    TreePath path = e.getNewLeadSelectionPath();
    section = null;
    if (path != null) {
      DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)path.getLastPathComponent();
      // Only a node whose user object is a Section enables the action; any other node leaves
      // section null.
      if (treeNode != null && treeNode.getUserObject() != null && treeNode.getUserObject() instanceof Section) {
        section = (Section)treeNode.getUserObject();
      }
    }
  }
}
