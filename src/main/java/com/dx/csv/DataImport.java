/*
 * A modal dialog that maps the columns of a UTF-8 delimited text file onto the fields of an
 * ImportTemplate and hands each data line to an ImportHandler. Choosing a file, separator or
 * header option calls readColumns, which rereads the first line to fill one combo box per template
 * field; only after that is the import button enabled. startImport copies the combo choices back
 * into the template, then reads the file on a separate thread through importLines and split. It
 * shows the counts on the event thread and then closes the dialog, which lets display return.
 */
package com.dx.csv;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Imports a text file of separated values (UTF-8): the user picks the file, its separator and
 * whether the first line holds headers, and which column fills each field of the template. Every
 * line is then handed to the ImportHandler, keyed by the template's field names; the choices are
 * kept in the template. display() tells whether the import was run.
 */
public class DataImport extends JDialog {
	/** The form of dates in imported files. */
	public static DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Indexed in step with the entries of cmbSeparator, so a combo index picks the separator
	 * string and back.
	 */
	private static final String[] SEPARATORS = { ";", ",", "\t" };

	private final ImportHandler handler;
	private final ImportTemplate template;
	private final JTextField txtFile = new JTextField(30);
	private final JComboBox<String> cmbSeparator = new JComboBox<String>(new String[] { "Semikolon", "Komma", "Tabulator" });
	private final JCheckBox chkHeader = new JCheckBox("Første linje er overskrifter");
	/**
	 * One combo per template field, in the order of template.fields; index i here always belongs
	 * to field i.
	 */
	private final List<JComboBox<String>> cmbColumns = new ArrayList<JComboBox<String>>();
	private final JButton btnImport = new JButton("Importer");
	/**
	 * Set by the import thread only when the file was read without an IOException; display returns
	 * it.
	 */
	private boolean imported;

	public DataImport(JFrame owner, ImportHandler handler, ImportTemplate template) {
		super(owner, "Importer data", true);
		this.handler = handler;
		this.template = template;
		// When no entry equals the template's separator, the combo keeps its first entry selected.
		for (int i = 0; i < SEPARATORS.length; i++) {
			if (SEPARATORS[i].equals(template.separator)) {
				cmbSeparator.setSelectedIndex(i);
			}
		}
		chkHeader.setSelected(template.header);
		txtFile.setEditable(false);
		JButton btnFile = new JButton("Velg fil...");
		btnFile.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				txtFile.setText(chooser.getSelectedFile().getPath());
				readColumns();
			}
		});
		// Changing the separator or header option rereads the columns, since both change how the
		// first line is split and labelled.
		cmbSeparator.addActionListener(e -> readColumns());
		chkHeader.addActionListener(e -> readColumns());
		JPanel file = new JPanel(new FlowLayout(FlowLayout.LEFT));
		file.add(new JLabel("Fil:"));
		file.add(txtFile);
		file.add(btnFile);
		file.add(cmbSeparator);
		file.add(chkHeader);
		JPanel mapping = new JPanel(new GridLayout(0, 2, 4, 2));
		for (ImportTemplate.Field field : template.fields) {
			JComboBox<String> cmb = new JComboBox<String>();
			cmbColumns.add(cmb);
			mapping.add(new JLabel(field.title));
			mapping.add(cmb);
		}
		// Stays off until readColumns has read a file, so startImport always has a file name and
		// filled combos.
		btnImport.setEnabled(false);
		btnImport.addActionListener(e -> startImport());
		JButton btnCancel = new JButton("Avbryt");
		btnCancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnImport);
		buttons.add(btnCancel);
		getContentPane().add(file, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(mapping), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * The dialog is modal, so setVisible blocks until dispose, after an import or on cancel; only
	 * then is imported read.
	 */
	public boolean display() {
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return imported;
	}

	/** Offers the chosen file's columns (header names or numbers) for each field, the template's choice selected. */
	private void readColumns() {
		// The choices are written to the template even when no file is chosen yet, so they are
		// kept with it.
		template.separator = SEPARATORS[cmbSeparator.getSelectedIndex()];
		template.header = chkHeader.isSelected();
		if (txtFile.getText().length() == 0) {
			return;
		}
		List<String> first;
		try (BufferedReader in = open(new File(txtFile.getText()))) {
			String line = in.readLine();
			// Only the first line decides how many columns are offered; an empty file offers none,
			// leaving only the no-column entry.
			first = line == null ? new ArrayList<String>() : split(line, template.separator);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Kan ikke lese filen", JOptionPane.ERROR_MESSAGE);
			return;
		}
		for (int i = 0; i < cmbColumns.size(); i++) {
			JComboBox<String> cmb = cmbColumns.get(i);
			cmb.removeAllItems();
			// Entry 0 means no column, so a combo index is always the column number plus one.
			cmb.addItem("(ingen)");
			for (int c = 0; c < first.size(); c++) {
				cmb.addItem(template.header ? first.get(c) : String.format("Kolonne %d", c + 1));
			}
			int column = template.fields.get(i).column;
			// A stored column outside this file falls back to no column: with column 2, a
			// five-column file selects index 3 and a two-column file index 0.
			cmb.setSelectedIndex(column >= 0 && column < first.size() ? column + 1 : 0);
		}
		btnImport.setEnabled(true);
	}

	private void startImport() {
		for (int i = 0; i < cmbColumns.size(); i++) {
			// Index 0 (no column) becomes -1, which importLines treats as unmapped.
			template.fields.get(i).column = cmbColumns.get(i).getSelectedIndex() - 1;
		}
		btnImport.setEnabled(false);
		final File file = new File(txtFile.getText());
		// Reading runs off the event thread so the dialog stays responsive; the message box and
		// dispose go back to that thread through invokeLater.
		new Thread(() -> {
			String message;
			try (BufferedReader in = open(file)) {
				int[] counts = importLines(in);
				imported = true;
				message = String.format("%d linjer importert, %d feilet", counts[0], counts[1]);
			} catch (IOException e) {
				message = e.getMessage();
			}
			final String text = message;
			SwingUtilities.invokeLater(() -> {
				JOptionPane.showMessageDialog(this, text, "Import", JOptionPane.INFORMATION_MESSAGE);
				dispose();
			});
		}).start();
	}

	private static BufferedReader open(File file) throws IOException {
		return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
	}

	/** Hands every line (after the header, if any) to the handler; returns {lines imported, lines failed}. */
	int[] importLines(Reader reader) throws IOException {
		// Wrapping gives readLine on any Reader; a BufferedReader passed from startImport is
		// simply wrapped again.
		BufferedReader in = new BufferedReader(reader);
		int[] counts = new int[2];
		if (template.header) {
			// The header line is skipped without being counted.
			in.readLine();
		}
		for (String line; (line = in.readLine()) != null;) {
			// Blank or whitespace-only lines are skipped and counted neither way.
			if (line.trim().length() == 0) {
				continue;
			}
			List<String> cells = split(line, template.separator);
			Map<String, String> values = new HashMap<String, String>();
			for (ImportTemplate.Field field : template.fields) {
				if (field.column >= 0) {
					// A line with fewer cells than the mapped column gives an empty value instead
					// of failing: with column 3 and only the cells a;b, the field gets an empty
					// string.
					values.put(field.name, field.column < cells.size() ? cells.get(field.column) : "");
				}
			}
			// The handler's answer picks the counter: true adds to counts[0], false to counts[1].
			counts[handler.lineParsed(line, values) ? 0 : 1]++;
		}
		return counts;
	}

	/** Splits one line; a value in double quotes may hold the separator, and "" inside it is one quote. */
	static List<String> split(String line, String separator) {
		List<String> cells = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		// Quotes toggle quoted mode wherever they appear in a cell and are not kept; a doubled
		// quote is read as a literal only while quoted. Example with ';': a;"b;c";"d""e" gives a,
		// b;c and d"e.
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
				cell.append(c);
				i++;
			} else if (c == '"') {
				quoted = !quoted;
			} else if (!quoted && line.startsWith(separator, i)) {
				cells.add(cell.toString());
				cell.setLength(0);
			} else {
				cell.append(c);
			}
		}
		// The last cell is always added, so an empty line gives one empty cell and a trailing
		// separator gives an empty last cell.
		cells.add(cell.toString());
		return cells;
	}
}
