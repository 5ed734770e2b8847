/*
 * Switches the graphics panel to a new drawing tool. Each click creates a fresh handler of the
 * given class through its no-argument constructor, initialises it with the panel's foreground and
 * background colours, and installs it on the panel; any failure is shown as an error.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class GraphicAction extends GenericAction {
	private Class drawHandlerClass;
	private GraphicsPanel graphicsPanel;
	public GraphicAction(String name,String icon,Class drawHandlerClass,GraphicsPanel graphicsPanel) {
		super(name, "Legg til " + name);
		this.drawHandlerClass = drawHandlerClass;
		this.graphicsPanel = graphicsPanel;
		// The icon is loaded from the seats set and sized to 16x16.
		setSmallIcon(GuiUtil.ensureSize(ImageLoader.loadImageIcon("seats", icon),16,16));
	}
	public void actionPerformed(ActionEvent e) {
		try {
			DrawHandler drawHandler = constructHandler();
			drawHandler.initialize(graphicsPanel.getForeground(),graphicsPanel.getBackground());
			graphicsPanel.setDrawHandler(drawHandler);
		} catch (Exception e1) { GuiUtil.showError(e1); }
	}
	/**
	 * The class given to the constructor must be a DrawHandler with an accessible no-argument
	 * constructor; otherwise creation or the cast throws, and actionPerformed shows the error.
	 */
	private DrawHandler constructHandler() throws Exception {
		return (DrawHandler) drawHandlerClass.newInstance();
	}
}
