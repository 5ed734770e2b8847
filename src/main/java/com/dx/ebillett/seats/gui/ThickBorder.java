/*
 * Paints a border made of a four-pixel band in the look-and-feel panel background colour, with a
 * one-pixel black rectangle drawn just inside it.
 */
package com.dx.ebillett.seats.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.Border;

public class ThickBorder implements Border {
  private static final int WIDTH = 4;
  private Insets insets;

  public ThickBorder() {
    // Top and left get one pixel more than the band so content clears the black line; right and
    // bottom stay at four.
    insets = new Insets( WIDTH + 1, WIDTH + 1, WIDTH, WIDTH );
  }

  public void paintBorder( Component c, Graphics g, int x, int y, int w, int h ) {
    g.setColor( UIManager.getColor( "Panel.background" ) );

    // left
    g.fillRect( x, y, WIDTH, h );
    // right
    g.fillRect( w - WIDTH, 0, WIDTH, h );
    // top
    g.fillRect( x, y, w, WIDTH );
    // bottom
    g.fillRect( x, h - WIDTH, w, WIDTH );

    // inner border
    g.setColor( Color.black );
    g.drawRect( x + WIDTH, y + WIDTH, w - 2 * WIDTH, h - 2 * WIDTH );

  }

  public Insets getBorderInsets( Component c ) {
    return insets;
  }

  public boolean isBorderOpaque() {
    return true;
  }
}
