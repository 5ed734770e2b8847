/*
 * One entry in the browser's page list, showing a page's name in bold above its description in two
 * rows. Clicking it asks the browser to select its page. Hovering swaps in a white line border,
 * and a selected entry gets a translucent overlay in the list's background colour.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.gui.LineBorder;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class BasicInfoListElement extends JPanel implements MouseListener
{
   private BasicInfoPage infoPage;
   
   private BasicInfoBrowser browser;
   
   private JLabel lblName;
   private JLabel lblDesc;
   
   private LineBorder lineBorder = new LineBorder(Color.white, true, true, false, false, new Insets(2, 2, 2, 2));
   
   /**
    * Reserves the same 2 pixels on each side as the Insets given to the line border, which it
    * replaces when the mouse leaves.
    */
   private EmptyBorder emptyBorder = new EmptyBorder(2, 2, 2, 2);
   
   private boolean selected = false;
   
   public BasicInfoListElement(BasicInfoPage infoPage, BasicInfoBrowser browser)
   {
      super(new GridLayout(2, 1));
      this.infoPage = infoPage;
      this.browser = browser;
      
      lblName = new JLabel(infoPage.getName());
      lblName.setFont(lblName.getFont().deriveFont(Font.BOLD, 12f));
      lblName.setForeground(Color.white);
      add(lblName);
      
      lblDesc = new JLabel(infoPage.getDescription());
      lblDesc.setForeground(Color.white);
      add(lblDesc);
      
      // Children and the panel are made transparent so the list's background shows through.
      GuiUtil.opaqueChildren(this, false);
      
      setOpaque(false);     
      addMouseListener(this);
      setBorder(emptyBorder);
   }
   
   public void setSelected(boolean selected)
   {
      // repaint only queues a paint, so the flag set on the next line is in place by the time
      // paint runs.
      repaint();
      this.selected = selected;
   }
   
   @Override
   public void paint(Graphics g)
   {
      Graphics2D gfx = (Graphics2D) g;
      
      super.paint(g);
      if (selected)
      {
         Composite current = gfx.getComposite();
         // Fills the whole entry at 20% opacity over the content already painted, then restores
         // the original composite so later painting is not faded.
         gfx.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
         gfx.setColor(getParent().getBackground());
         Rectangle bounds = getBounds();
         gfx.fillRect(0, 0, bounds.width, bounds.height);
         gfx.setComposite(current);
      }
   }
   
   @Override
   public Dimension getPreferredSize()
   {
      int descwidth = lblDesc.getPreferredSize().width;
      int namewidth = lblName.getPreferredSize().width;
      // Width is the wider label plus 20. For example, labels of 120 and 90 pixels give 140.
      // Height is left to the layout.
      return new Dimension(Math.max(descwidth, namewidth) + 20, super.getPreferredSize().height);
   }

   public void mouseClicked(MouseEvent e)
   {
      browser.pageSelected(this, infoPage);
   }

   public void mousePressed(MouseEvent e)
   {   
   }

   public void mouseReleased(MouseEvent e)
   {   
   }

   public void mouseEntered(MouseEvent e)
   {
      setBorder(lineBorder);      
   }

   public void mouseExited(MouseEvent e)
   {
      setBorder(emptyBorder);
   }
}
