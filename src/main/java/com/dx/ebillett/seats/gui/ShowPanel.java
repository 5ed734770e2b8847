package com.dx.ebillett.seats.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.common.SettingsListener;
import com.dx.ebillett.ShowSelectionFunnel;
import com.dx.ebillett.ShowSelectionListener;
import com.dx.ebillett.gui.Theme;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowListener;
import com.dx.ebillett.seats.SeatRenderer;
import com.dx.ebillett.seats.SeatStatus;
import com.intellij.uiDesigner.core.Spacer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ShowPanel extends JPanel implements ShowListener, ShowSelectionListener, SettingsListener {
  private JLabel lblShow;
  private JLabel lblDato;
  private JLabel lblTime;
  private JLabel lblSted;
  private JLabel lblTotalt;
  private JLabel lblSolgt;
  private JLabel lblLedig;
  private JLabel lblAlder;
  private JPanel mainPanel;
  private JLabel lblPretextTotalt;
  private JLabel lblPretextSolgt;
  private JLabel lblPretextLedig;
  private JLabel lblReservert;
  private JLabel lblPretextReservert;
  private JLabel lblMaxReservasjoner;
  private DateFormat dateFormat;
  private DateFormat timeFormat;
  private Show show;

  /**
   * Constructor
   */
  public ShowPanel() {
    super( new BorderLayout() );

    $$$setupUI$$$();

    dateFormat = SimpleDateFormat.getDateInstance( SimpleDateFormat.SHORT );
    timeFormat = SimpleDateFormat.getTimeInstance( SimpleDateFormat.SHORT );

    // add to event mechanism
    ShowSelectionFunnel.getInstance().addShowSelectionListener( this );
    InternalModel.getInstance().addShowListener( this );
    Settings.getInstance().addSettingsListener( "seat-renderer-type", this );

    // panel to get some insets around the table
    JPanel panel = new JPanel( new BorderLayout() );
    panel.add( mainPanel, BorderLayout.CENTER );
    add( panel, BorderLayout.CENTER );

    // clean up default
    lblShow.setText( "" );
    lblDato.setText( "" );
    lblTime.setText( "" );
    lblSted.setText( "" );
    lblTotalt.setText( "" );
    lblSolgt.setText( "" );
    lblLedig.setText( "" );
    lblReservert.setText( "" );
    lblPretextLedig.setText( "" );
    lblPretextSolgt.setText( "" );
    lblPretextTotalt.setText( "" );
    lblPretextReservert.setText( "" );
    lblMaxReservasjoner.setText("");

    lblAlder.setText( "" );
    lblSolgt.setHorizontalAlignment( SwingUtilities.RIGHT );
    lblTotalt.setHorizontalAlignment( SwingUtilities.RIGHT );
    lblLedig.setHorizontalAlignment( SwingUtilities.RIGHT );
    lblReservert.setHorizontalAlignment( SwingUtilities.RIGHT );

    // colors
    mainPanel.setOpaque( true );
    mainPanel.setBackground( Theme.getInstance().getColor( "TABLE_BACKGROUND" ) );

    panel.setBorder( new LineBorder( false, false, true, true, new Insets( 0, 3, 0, 3 ) ) );
  }

  public void paint( Graphics g ) {
    // turn on anti aliasing
    ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

    // call superclass to do the regular paint
    super.paint( g );

    // turn off the anti aliasing
    ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
  }

  public void select( Show show ) {
    this.show = show;
    if ( show != null ) {
      setValues( show );
    } else {
      resetValues();
    }
  }

  private void setValues( Show show ) {
    lblPretextLedig.setIcon( SeatRenderer.getIcon( SeatStatus.AVAILABLE ) );
    lblPretextSolgt.setIcon( SeatRenderer.getIcon( SeatStatus.SOLD ) );
    lblPretextTotalt.setIcon( GuiUtil.createEmptyIcon( 12, 12 ) );
    lblPretextReservert.setIcon( SeatRenderer.getIcon( SeatStatus.RESERVED ) );

    lblShow.setText( show.getTittel() );
    lblDato.setText( dateFormat.format( show.getDato() ) );
    lblTime.setText( timeFormat.format( show.getTidspunkt() ) );
    lblSted.setText( show.getSal() );
    lblTotalt.setText( String.valueOf( show.getTotalt() ) );
    lblSolgt.setText( String.valueOf( show.getSolgt() ) );
    lblLedig.setText( String.valueOf( show.getLedig() ) );
    lblReservert.setText( String.valueOf( show.getReservert() ) );

    lblMaxReservasjoner.setText( show.getMaxReservations() != show.getTotalt() ?
        " (" + String.valueOf( show.getMaxReservations() ) + ")" : "" );

    lblPretextLedig.setText( "Ledig" );
    lblPretextSolgt.setText( "Solgt" );
    lblPretextTotalt.setText( "Totalt" );
    lblPretextReservert.setText( "Reservert" );

    String alder = show.getAlder();
    lblAlder.setText( alder == null || alder.length() == 0 ? " " : getAlderText( alder ) );
  }

  private void resetValues() {
    lblPretextLedig.setIcon( null );
    lblPretextSolgt.setIcon( null );
    lblPretextTotalt.setIcon( null );
    lblPretextReservert.setIcon( null );
  
    Date now = new Date();
    lblShow.setText( "" );
    lblDato.setText( "" );
    lblTime.setText( "" );
    lblSted.setText( "" );
    lblTotalt.setText( String.valueOf( "" ) );
    lblSolgt.setText( String.valueOf( "" ) );
    lblLedig.setText( String.valueOf( "" ) );
    lblPretextLedig.setText( "" );
    lblPretextSolgt.setText( "" );
    lblPretextTotalt.setText( "" );
    lblPretextReservert.setText( "" );
    
    lblReservert.setText( "" );
    lblAlder.setText( "" );
    lblMaxReservasjoner.setText( "" );
  }

  private String getAlderText( String alder ) {
    try
    {
      Integer.parseInt(alder.trim());
      return alder + " år";
    } catch (NumberFormatException nfe)
    {
      return alder;
    }
  }

  // --------
  // interface implementation
  // --------


  public void showAdded( Partner partner, Show show ) {
    // nothing to do here
  }

  public void showRemoved( Partner partner, Show show ) {
    // reset panel if current show has been removed
    if ( this.show != null && this.show.equals( show ) ) {
      this.show = null;
      resetValues();
    }
  }

  public void showChanged( Partner partner, Show show ) {
    // refresh panel values if current show has been changed
    if ( this.show != null && this.show.equals( show ) ) {
      setValues( show );
    }
  }

  public void showSelected( Object source, Show show ) {
    select( show );
  }


  // --------
  // SettingsListener implementation
  // --------

  public void settingChanged( String key, Object oldValue, Object newValue ) {
    select( show );
  }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new FormLayout("fill:53dlu:noGrow,left:4dlu:noGrow,fill:42px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:41px:noGrow,left:6dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:0dlu:noGrow,center:30px:noGrow,top:0dlu:noGrow,center:27px:noGrow,top:0dlu:noGrow,center:22px:noGrow,top:0dlu:noGrow,center:19px:noGrow,top:0dlu:noGrow,center:18px:noGrow,top:0dlu:noGrow,center:18px:noGrow,top:0dlu:noGrow,center:20px:noGrow,top:0dlu:noGrow,center:d:grow"));
        lblShow = new JLabel();
        lblShow.setText("Label");
        Font lblShowFont = lblShow.getFont();
        if (lblShowFont != null) lblShow.setFont(new Font(lblShowFont.getName(), Font.BOLD, 26));
        mainPanel.add(lblShow, new CellConstraints(1, 1, 9, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblTime = new JLabel();
        lblTime.setText("Label");
        Font lblTimeFont = lblTime.getFont();
        if (lblTimeFont != null) lblTime.setFont(new Font(lblTimeFont.getName(), Font.BOLD, 22));
        mainPanel.add(lblTime, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblSted = new JLabel();
        lblSted.setText("Label");
        Font lblStedFont = lblSted.getFont();
        if (lblStedFont != null) lblSted.setFont(new Font(lblStedFont.getName(), lblStedFont.getStyle(), 20));
        mainPanel.add(lblSted, new CellConstraints(1, 5, 9, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblTotalt = new JLabel();
        lblTotalt.setVerticalAlignment(SwingUtilities.BOTTOM);
        lblTotalt.setHorizontalTextPosition(SwingUtilities.RIGHT);
        lblTotalt.setText("Label");
        Font lblTotaltFont = lblTotalt.getFont();
        if (lblTotaltFont != null) lblTotalt.setFont(new Font(lblTotaltFont.getName(), lblTotaltFont.getStyle(), 14));
        mainPanel.add(lblTotalt, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblPretextTotalt = new JLabel();
        lblPretextTotalt.setVerticalAlignment(SwingUtilities.BOTTOM);
        lblPretextTotalt.setText("Totalt");
        Font lblPretextTotaltFont = lblPretextTotalt.getFont();
        if (lblPretextTotaltFont != null)
            lblPretextTotalt.setFont(new Font(lblPretextTotaltFont.getName(), lblPretextTotaltFont.getStyle(), 14));
        mainPanel.add(lblPretextTotalt, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblDato = new JLabel();
        lblDato.setText("Label");
        Font lblDatoFont = lblDato.getFont();
        if (lblDatoFont != null) lblDato.setFont(new Font(lblDatoFont.getName(), lblDatoFont.getStyle(), 22));
        mainPanel.add(lblDato, new CellConstraints(3, 3, 6, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblPretextSolgt = new JLabel();
        lblPretextSolgt.setText("Solgt");
        Font lblPretextSolgtFont = lblPretextSolgt.getFont();
        if (lblPretextSolgtFont != null)
            lblPretextSolgt.setFont(new Font(lblPretextSolgtFont.getName(), lblPretextSolgtFont.getStyle(), 14));
        mainPanel.add(lblPretextSolgt, new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblSolgt = new JLabel();
        lblSolgt.setHorizontalTextPosition(SwingUtilities.RIGHT);
        lblSolgt.setText("Label");
        Font lblSolgtFont = lblSolgt.getFont();
        if (lblSolgtFont != null) lblSolgt.setFont(new Font(lblSolgtFont.getName(), lblSolgtFont.getStyle(), 14));
        mainPanel.add(lblSolgt, new CellConstraints(3, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblAlder = new JLabel();
        lblAlder.setText("Label");
        Font lblAlderFont = lblAlder.getFont();
        if (lblAlderFont != null) lblAlder.setFont(new Font(lblAlderFont.getName(), lblAlderFont.getStyle(), 18));
        mainPanel.add(lblAlder, new CellConstraints(1, 7, 7, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblPretextReservert = new JLabel();
        lblPretextReservert.setText("Reservert");
        Font lblPretextReservertFont = lblPretextReservert.getFont();
        if (lblPretextReservertFont != null)
            lblPretextReservert.setFont(new Font(lblPretextReservertFont.getName(), lblPretextReservertFont.getStyle(), 14));
        mainPanel.add(lblPretextReservert, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblPretextLedig = new JLabel();
        lblPretextLedig.setText("Ledig");
        Font lblPretextLedigFont = lblPretextLedig.getFont();
        if (lblPretextLedigFont != null)
            lblPretextLedig.setFont(new Font(lblPretextLedigFont.getName(), lblPretextLedigFont.getStyle(), 14));
        mainPanel.add(lblPretextLedig, new CellConstraints(1, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblReservert = new JLabel();
        lblReservert.setHorizontalTextPosition(SwingUtilities.RIGHT);
        lblReservert.setText("Label");
        Font lblReservertFont = lblReservert.getFont();
        if (lblReservertFont != null) lblReservert.setFont(new Font(lblReservertFont.getName(), lblReservertFont.getStyle(), 14));
        mainPanel.add(lblReservert, new CellConstraints(3, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblLedig = new JLabel();
        lblLedig.setHorizontalTextPosition(SwingUtilities.RIGHT);
        lblLedig.setText("Label");
        Font lblLedigFont = lblLedig.getFont();
        if (lblLedigFont != null) lblLedig.setFont(new Font(lblLedigFont.getName(), lblLedigFont.getStyle(), 14));
        mainPanel.add(lblLedig, new CellConstraints(3, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblMaxReservasjoner = new JLabel();
        lblMaxReservasjoner.setHorizontalTextPosition(SwingUtilities.LEFT);
        lblMaxReservasjoner.setText("Label");
        Font lblMaxReservasjonerFont = lblMaxReservasjoner.getFont();
        if (lblMaxReservasjonerFont != null)
            lblMaxReservasjoner.setFont(new Font(lblMaxReservasjonerFont.getName(), lblMaxReservasjonerFont.getStyle(), 14));
        mainPanel.add(lblMaxReservasjoner, new CellConstraints(5, 11, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final Spacer spacerBottom = new Spacer();
        mainPanel.add(spacerBottom, new CellConstraints(1, 17, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

}
