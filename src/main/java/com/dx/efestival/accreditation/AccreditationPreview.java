/*
 * Shows one side of an accreditation card as HTML, produced by a Velocity template evaluated with
 * the print-card singleton as ctx. A background thread waits for a connection, reads the named
 * template from the partner's layout, and then renders any person selected in the meantime. Until
 * the template is read, select only records the person.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GuiUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.AccreditetPerson;
import com.dx.gui.PageBorder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.swing.JEditorPane;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class AccreditationPreview extends JEditorPane {

	private String template;
	private AccreditetPerson person;

	public AccreditationPreview(final String filename) {
		setBorder(new PageBorder());
		setEditable(false);
		setContentType("text/html");

		new Thread(new Runnable() {
			public void run() {
				try {
					// AccreditationApp builds its panel before the login; the layout is the partner's.
					while (!Connection.getInstance().isConnected()) {
						Thread.sleep(500);
					}
					Properties props = new Properties();
					props.put("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.AvalonLogChute");

					Velocity.init(props);

					Velocity.init();

					StringBuffer buf = new StringBuffer();

					BufferedReader in = new BufferedReader(new InputStreamReader(getLayoutInputStream(filename)));
					// readLine drops line endings, so the template lines are joined with no
					// separator.
					String line = in.readLine();
					while (line != null) {
						buf.append(line);
						line = in.readLine();
					}

					template = buf.toString();
				} catch (Exception e) {
					GuiUtil.showError(e);
					// An empty template makes later selections render empty output instead of
					// waiting for a load.
					template = "";
				}

				if (person != null) {
					select(person);
				}

			}
		}).start();
	}

	public InputStream getLayoutInputStream(String filename) throws IOException {
		return AccreditationLayout.findLayout().getInputStream(filename);

	}

	public void select(AccreditetPerson person) {
		this.person = person;

		// null clears the preview, even before the template has loaded.
		if (person == null) {
			setText("");
		} else if (template != null) {
			try {
				StringWriter writer = new StringWriter();
				VelocityContext context = new VelocityContext();
				// The template sees only the PrintAccreditCard singleton as ctx, so that singleton
				// must already hold the person being shown.
				context.put("ctx", PrintAccreditCard.getInstance());
				Velocity.evaluate(context, writer, "accreditation", template);
				setText(writer.getBuffer().toString());
				repaint();
			} catch (Exception e) {
				GuiUtil.showError(e);
			}
		}
	}

}
