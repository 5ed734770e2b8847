/*
 * Writes the distinct, non-empty email addresses of people who took part in the partner's shows to
 * a file, one address per line with no header. actionPerformed first shows UniqueEmailSetupDialog,
 * whose optional participation and birth date bounds become extra SQL conditions. It then asks for
 * the target file on the calling thread, and only after that starts a RunnableDialog task that
 * runs the query and writes the file.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ExportUniqueEmailAction extends GenericAction
{
	/**
	 * Created on first use and kept, so the chooser remembers its directory between exports.
	 */
	private JFileChooser fileChooser;
	
	public ExportUniqueEmailAction()
	{
		super("Eksporter unike epost-adresser");
	}

	public void actionPerformed(ActionEvent e)
	{
		final UniqueEmailSetupDialog setupDialog = new UniqueEmailSetupDialog();
		// A false result from display means the setup was cancelled, and no file is asked for.
		if (setupDialog.display()) {
			if (fileChooser == null) {
				fileChooser = new JFileChooser();
				fileChooser.setFileFilter(new FileFilter() {
					public boolean accept(File f)
					{
						// Matches the extension without regard to case, the same way the chosen
						// save path is checked below.
						return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
					}

					public String getDescription()
					{
						return "CSV-filer (.csv)";
					}
				});
			}
			if (fileChooser.showSaveDialog(GuiUtil.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				if (!file.getName().toLowerCase().endsWith(".csv"))
					file = new File(file.getPath() + ".csv");
				// A final copy is needed because the anonymous task below can only capture final
				// locals.
				final File theFile = file;
				new RunnableDialog(GuiUtil.getMainFrame(), "Henter epostadresser", "Henter epostadresser", new RunnableTask() {
					public void run() {
						Date participatedFrom = setupDialog.getParticipatedFrom();
						Date participatedTo = setupDialog.getParticipatedTo();
						Date bornFrom = setupDialog.getBornFrom();
						Date bornTo = setupDialog.getBornTo();
						// Each bound left null in the setup dialog adds an empty string, so with
						// no bounds only the partner filter and the non-empty email check apply;
						// dates go in as quoted TextUtil.dbFormat text.
						String sql = String.format("select distinct person.epost from ixshow join aktivitet on ixshow.frs_id = aktivitet.frs_id join aktivitet_person on aktivitet.id = aktivitet_person.aktivitet_id join person on aktivitet_person.person_id = person.id where ixshow.p_id = %d and person.epost is not null and person.epost != '' %s %s %s %s",
								Connection.getInstance().getPartner().getPartnerID(),
								participatedFrom != null ? String.format(" and ixshow.dato >= '%s'", TextUtil.dbFormat(participatedFrom)) : "",
								participatedTo != null ? String.format(" and ixshow.dato <= '%s'", TextUtil.dbFormat(participatedTo)) : "",
								bornFrom != null ? String.format(" and person.fodselsdato >= '%s'", TextUtil.dbFormat(bornFrom)) : "",
								bornTo != null ? String.format(" and person.fodselsdato <= '%s'", TextUtil.dbFormat(bornTo)) : "");
						System.out.println(sql);
						try {
							System.out.println(sql);
							List<DefaultDataObject> result = DataObject.load(DefaultDataObject.class, sql);
							int hits = result.size();
							PrintStream output = new PrintStream(new FileOutputStream(theFile));
							for (int i = 0; i < result.size(); i++) {
								DefaultDataObject participant = result.get(i);
								output.println(participant.getValue("epost"));
								// Progress counts from 1, so the first of 250 addresses shows
								// "Lagrer 1 av 250".
								setMessage(String.format("Lagrer %d av %d", i + 1, hits));
							}
							output.close();
						}
						catch (Exception e) {
							// A query or file error ends the task and is shown in an error dialog.
							GuiUtil.showError(e);
						}
					}
				}, true);
			}
		}
	}
}
