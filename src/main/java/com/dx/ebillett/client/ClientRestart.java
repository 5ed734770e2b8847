/*
 * Restarts the client by ending the JVM and relaunching it from a shutdown hook. restart registers
 * an instance as a shutdown hook and then calls System.exit, so run executes while the process is
 * shutting down. run writes a batch script that waits briefly and then starts the executable named
 * in the connection's application values.
 */
package com.dx.ebillett.client;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class ClientRestart implements Runnable
{
	public void run()
	{
		try
		{
			File scriptFile = new File(Util.getWorkingDirectory(), "restart.bat");
			PrintStream out = new PrintStream(new FileOutputStream(scriptFile));
			out.println("@echo off");
			// Pinging localhost three times acts as a short delay, so the old process can finish
			// exiting before the new one starts.
			out.println("ping localhost -n 3");
			out.println("\"" + 
				Util.getWorkingDirectory() + 
				"\\" + Connection.getInstance().getApplicationValues().getExecutable() + "\"");
			out.flush();
			out.close();
			// The script is written and closed before it is executed, so the launched process
			// reads the complete file.
			Runtime.getRuntime().exec("\"" + Util.getWorkingDirectory() + "\\restart.bat\"");
		} catch (FileNotFoundException e)
		{
			ExceptionHandler.handle(e);
		} catch (IOException e)
		{
			ExceptionHandler.handle(e);
		}
	}
	
	public static void restart()
	{
		ClientRestart restarter = new ClientRestart();
		Runtime.getRuntime().addShutdownHook(new Thread(restarter));
		System.exit(0);
	}
	
	public static void main(String[] args)
	{
		try
		{
			new BufferedReader(new InputStreamReader(new FileInputStream("test")));
		} catch (FileNotFoundException e)
		{	
			GuiUtil.showError(e);
		}
	}
}
