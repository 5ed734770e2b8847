package com.dx.ebillett.seats;

import javax.swing.JPanel;

/**
 * Panel of the seat map in the sale window. EbillettSeats declares one but shows the seat map
 * through SectionGUI2.
 */
public class SectionPanel extends JPanel
{
}
