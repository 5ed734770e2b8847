/*
 * Side-list entry for WizardDialog: a fixed-size component that draws a page name, with a filled
 * rounded background when it is selected. The selected flag only takes effect on the next paint,
 * so callers must trigger a repaint themselves, as WizardDialog.showPage and this class's main do.
 */
package com.dx.ebillett.gui.wizard;

import com.dx.common.GuiUtil;
import com.dx.common.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class WizardItem extends JComponent
{
	private String name;
	private boolean selected;

	public WizardItem(String name)
	{
		this.name = name;
		setFont(new JLabel().getFont());	// Use default label font
		setBorder(new EmptyBorder(3, 3, 3, 3));
	}
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	@Override
	protected void paintComponent(Graphics g) 
	{
		// Saves the color and font so they can be restored at the end, leaving the shared Graphics
		// unchanged for later painting.
		Color origColor = g.getColor();
		Font origFont = g.getFont();
		Rectangle clip = new Rectangle(0, 0, getWidth(), getHeight());
		FontMetrics fontMetrics = g.getFontMetrics();
		float height = fontMetrics.getLineMetrics(name, g).getHeight();
		// Centres the text baseline vertically. With a component 20 high and a line height of 14, textY
		// = 20 - 3 = 17, and the text is drawn at 15.
		int textY = (int)(clip.height-(clip.height-height)/2.0f);
		
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Antialiasing is on for the rounded fill and switched off before the text is drawn.
		if (selected)
		{
			g.setColor(Util.parseColor("008080"));
			g.fillRoundRect(clip.x, clip.y, clip.width, clip.height, 5, 5);
			g.setColor(Color.white);
		}
		else
			g.setColor(Color.black);
		
		g.setFont(getFont());
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.drawString(name, 4, textY-2);
		g.setColor(origColor);
		g.setFont(origFont);
	}

	/**
	 * The size is fixed at 140 by 20 whatever the name's length, so longer names are cut off at
	 * the edge.
	 */
	@Override
	public Dimension getPreferredSize() 
	{
		return new Dimension(140, 20);
	}
	
	/**
	 * Demo that selects the item while the mouse is over it, repainting after each change because
	 * setSelected does not repaint.
	 */
	public static void main(String[] args)
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		final WizardItem comp = new WizardItem("Test");
		panel.add(comp);
		
		comp.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseEntered(MouseEvent e) 
			{
				comp.setSelected(true);
				comp.repaint();
			}
			
			@Override
			public void mouseExited(MouseEvent e) 
			{
				comp.setSelected(false);
				comp.repaint();
			}
		});

		GuiUtil.createFrame(panel, 400, 300);
	}
}
