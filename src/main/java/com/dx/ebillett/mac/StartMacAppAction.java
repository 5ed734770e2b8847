/*
 * Provides a menu action that opens a new eBillett process on macOS for the given application.
 */
package com.dx.ebillett.mac;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.IOUtil;

import java.awt.event.ActionEvent;
import java.io.IOException;

public class StartMacAppAction extends GenericAction {
	private String app;
	
	public StartMacAppAction(String app) {
		super("Åpne "+app,String.format("Åpner %s", app));
		this.app=app;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// "open -n" starts a new instance even when one is already running. "--args" passes
			// app as the first argument, which EbillettMac.main uses to choose the application.
			IOUtil.exec("open -n -a eBillett --args "+app);
		} catch (IOException e1) {
			ExceptionHandler.handle(e1);
		}
	}

}
