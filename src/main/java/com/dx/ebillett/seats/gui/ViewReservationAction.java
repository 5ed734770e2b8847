/*
 * Swing action bound to alt control R that opens a reservations dialog for the show selected in a
 * show container, enabled only while that container reports a selected show.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.ShowContainer;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ViewReservationAction extends GenericAction implements ListSelectionListener {
  private ShowContainer showContainer;

  public ViewReservationAction() {
    super( "Vis reservasjoner", "Vis reservasjoner", null, "alt control R" );
    setEnabled( false );
  }

  public void actionPerformed( ActionEvent e ) {
    new ViewReservationsDialog( showContainer.getSelectedShow() );
  }

  /**
   * This must be called before the action fires or a list event arrives, since both read the
   * container.
   */
  public void setShowContainer( ShowContainer showContainer ) {
    this.showContainer = showContainer;
    showContainer.addListSelectionListener( this );
  }

  public void valueChanged( ListSelectionEvent e ) {
    if ( !e.getValueIsAdjusting() ) {
      setEnabled( showContainer.getSelectedShow() != null );
    }
  }
}
