/*
 * Lets the cashier choose, ticket by ticket, how each ticket in the shopping basket is settled:
 * card, cash, reservation or nothing. Model expands each basket row into one Entry per ticket.
 * Renderer draws the entries, and Editor edits the four choice columns. Each model change
 * refreshes the total label and the Pay button. The amount field with the Cash or Card button
 * fills choices up to a sum, and letter keys tick choices on the selected row. Pay closes the
 * modal dialog and hands a copy of the entries to a background thread, which runs one combined
 * card-and-cash transaction and then offers the reservations.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.Logger;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.gui.SalModel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

public class ComplexTransactionDialog extends JDialog implements ActionListener {
	/**
	 * NONE is the starting choice of every Entry, and it is also the result of unticking any box
	 * or ticking the Ingen column.
	 */
	private enum PayWay {CASH, CARD, RESERVE, NONE};

	private JTable table;
	private JButton btnCash;
	private JButton btnCard;
	private JLabel lblTotal;
	private JButton btnCancel;
	private JButton btnPay;
	private JPanel mainPanel;
	/**
	 * Holds the per-ticket entries; Renderer reads model.data directly to compare neighbouring
	 * rows, and actionPerformed copies it for pay.
	 */
	private Model model;
	/**
	 * Default-locale number format used by Renderer for the price column.
	 */
	private NumberFormat format;
	/**
	 * Sum typed by the user; the Cash and Card buttons parse it with Integer.parseInt.
	 */
	private JTextField txtAmount;
	private JScrollPane scrollPane;

	public ComplexTransactionDialog() throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Gjennomf\u00f8r transaksjon", true);
		// Creates mainPanel and every widget field; the fields are null until this has run, so it
		// must come before anything below.
		$$$setupUI$$$();

		format = NumberFormat.getNumberInstance();


		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(mainPanel, BorderLayout.CENTER);

		// The model reads the basket once here; later basket changes are not picked up while the
		// dialog is open.
		model = new Model();
		table.setModel(model);
		// setModel has already created the seven columns; turning auto-creation off keeps the
		// headers and widths set below if the model ever reports a structure change.
		table.setAutoCreateColumnsFromModel(false);
		table.setDefaultRenderer(Object.class, new Renderer());

		// Columns 0 to 2 show title, category text and price without headers; columns 3 to 6 are
		// the card, cash, reserve and none check boxes, matching Model.getValueAt.
		TableColumnModel columnModel = table.getColumnModel();
		columnModel.getColumn(0).setHeaderValue("");
		columnModel.getColumn(0).setPreferredWidth(150);
		columnModel.getColumn(1).setHeaderValue("");
		columnModel.getColumn(1).setPreferredWidth(100);
		columnModel.getColumn(2).setHeaderValue("");
		columnModel.getColumn(2).setPreferredWidth(60);
		columnModel.getColumn(3).setHeaderValue("Kort");
		columnModel.getColumn(3).setPreferredWidth(20);
		columnModel.getColumn(4).setHeaderValue("Kontant");
		columnModel.getColumn(4).setPreferredWidth(20);
		columnModel.getColumn(5).setHeaderValue("Reserver");
		columnModel.getColumn(5).setPreferredWidth(20);
		columnModel.getColumn(6).setHeaderValue("Ingen");
		columnModel.getColumn(6).setPreferredWidth(20);

		// This is an ugly hack to get the viewport background white, as this refuses to just simply work otherwise.

		scrollPane.getViewport().setOpaque(true);
		scrollPane.getViewport().setBackground(Color.white);

		// Editor commits as soon as it is clicked, so a single click on a box changes the row's
		// choice.
		table.setDefaultEditor(Object.class, new Editor());

		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {

				// Hooking a quick and dirty keyboard handler onto this bastard.
				int row = table.getSelectedRow();
				if (row >= 0) {
					// -1 marks a key that is not a choice shortcut; only values above zero reach
					// the model.
					int columnIndex = -1;
					switch (e.getKeyChar()) {

						// N/P move the selection to the next/previous row.
						case 'N': case 'n':
							if (row < model.getRowCount() - 1) {
								table.getSelectionModel().setSelectionInterval(row + 1, row + 1);
							}
							break;
						case 'P': case 'p':
							if (row > 0) {
								table.getSelectionModel().setSelectionInterval(row - 1, row - 1);
							}
							break;
						// C/K/R/V tick the card, cash, reserve or none column of the selected row.
						case 'C': case 'c':
							columnIndex = 3;
							break;
						case 'K': case 'k':
							columnIndex = 4;
							break;
						case 'R': case 'r':
							columnIndex = 5;
							break;
						case 'V': case 'v':
							columnIndex = 6;
							break;
					}
					if (columnIndex > 0) {
						// Writing through the model still fires a row update, so the total and the
						// Pay button refresh; for V, column 6 falls into the default branch of
						// Model.setValueAt and sets NONE.
						table.getModel().setValueAt(Boolean.TRUE, row, columnIndex);
					}
				}
			}
		});

		// Preselects the first row so the letter shortcuts act without a prior click.
		table.getSelectionModel().setSelectionInterval(0, 0);
		table.setShowHorizontalLines(false);
		scrollPane.setOpaque(true);
		scrollPane.setBackground(Color.white);

		// Every Entry starts as NONE, so the total is 0 and Pay stays off until some card or cash
		// choice exists.
		btnPay.setEnabled(false);

		lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		// String.valueOf on a float, so a total of 250 shows as "250.0,-".
		lblTotal.setText(String.valueOf(model.getTotalAmount()) + ",-");

		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				float amount = model.getTotalAmount();
				lblTotal.setText(String.valueOf(amount) + ",-");
				// Only card and cash choices count toward the amount, so a selection made up only
				// of reservations leaves Pay disabled.
				btnPay.setEnabled(amount > 0);
			}
		});

		btnCancel.addActionListener(this);
		btnCard.addActionListener(this);
		btnCash.addActionListener(this);
		btnPay.addActionListener(this);
	}

	public void displayDialog() {
		pack();
		GuiUtil.center(this);



		// Focus goes to the table so the letter shortcuts reach its key listener; if focus is
		// refused, that is only logged.
		if (!table.requestFocusInWindow()) {
			Logger.log(Logger.LogType.DEBUG, "uhuhu... kunne ikke f\u00e5 fokus");
		}

		// The dialog is modal, so this call returns only after dispose closes it.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// With an empty field, a Cash or Card press matches no branch below and does nothing.
		String amountTxt = txtAmount.getText();

		if (source == btnCancel) {
			dispose();
		} else if (source == btnCard && amountTxt.length() > 0) {
			// The text must be a plain whole number; anything else makes Integer.parseInt throw
			// NumberFormatException.
			model.updateStatusToAmount(Integer.parseInt(amountTxt), PayWay.CARD);
		} else if (source == btnCash && amountTxt.length() > 0) {
			model.updateStatusToAmount(Integer.parseInt(amountTxt), PayWay.CASH);
		} else if (source == btnPay) {
			// The dialog closes before paying, and pay gets its own copy of the list, though the
			// Entry objects inside are shared.
			dispose();
			pay(new ArrayList<Entry>(model.data));
		} else if (source != btnCard && source != btnCash) {
			dispose();
		}
	}

	/**
	 * Sells the tickets marked card or cash in one transaction (the card part through the
	 * terminal first, then the cash part), then offers to reserve those marked reserve. Tickets
	 * marked none stay in the basket.
	 */
	private void pay(final List<Entry> entries) {
		// The sale runs off the event thread; any exception ends in GuiUtil.showError, and the
		// finally block always runs.
		new Thread(new Runnable() {
			public void run() {
				ShoppingBasket basket = ShoppingBasket.getInstance();
				try {
					LoadingPage.getInstance().showLoading("Gjennomf\u00f8rer kj\u00f8p");
					double card = 0;
					double cash = 0;
					// One basket row per ticket, in the order of the dialog's rows.
					basket.splitRows();
					// Keeps the basket entry objects in dialog order, so that after the
					// transaction each can be matched back to its dialog entry by indexOf,
					// whatever the basket's row order is then.
					List<ShoppingBasket.Entry> rows = new ArrayList<ShoppingBasket.Entry>();
					for (int i = 0; i < entries.size(); i++) {
						PayWay payWay = entries.get(i).payWay;
						card += payWay == PayWay.CARD ? entries.get(i).category.getPrice() : 0;
						cash += payWay == PayWay.CASH ? entries.get(i).category.getPrice() : 0;
						// Column 0 of basket row i is set true only for card or cash tickets; for
						// example, choices CARD, RESERVE, CASH give true, false, true.
						basket.setValueAt(payWay == PayWay.CARD || payWay == PayWay.CASH, i, 0);
						rows.add(basket.getEntry(i));
					}
					// Copied into final locals for the anonymous PaymentMethod; for example, two
					// 100 card tickets and one 50 cash ticket give 200 and 50.
					final double cardAmount = card;
					final double cashAmount = cash;
					basket.doTransaction(new PaymentMethod() {
						// The amount argument is ignored. The card sum is charged first, and a
						// card refusal returns false before any cash is taken; a zero sum skips
						// its method.
						public boolean handlePayment(SaleTransaction transaction, double amount) throws Exception {
							PaymentManager manager = PaymentManager.getInstance();
							if (cardAmount > 0 && !manager.getPaymentMethod(Payment.PaymentMethod.CARD).handlePayment(transaction, cardAmount)) {
								return false;
							}
							return cashAmount <= 0 || manager.getPaymentMethod(Payment.PaymentMethod.CASH).handlePayment(transaction, cashAmount);
						}

						public String getName() {
							return "Kort og kontant";
						}
					});
					SalModel.getInstance().reload(basket.getLastTransactionShows());
					boolean reserve = false;
					// Each remaining basket row is flagged only if its entry, found by equals
					// through indexOf in rows, was marked RESERVE; rows not found (index -1) are
					// cleared, and reserve records whether any row was flagged.
					for (int i = 0; i < basket.getRowCount(); i++) {
						int index = rows.indexOf(basket.getEntry(i));
						boolean include = index >= 0 && entries.get(index).payWay == PayWay.RESERVE;
						basket.setValueAt(include, i, 0);
						reserve |= include;
					}
					// The loading page is closed before the reservation dialog opens; the finally
					// block closes it again on every path.
					LoadingPage.getInstance().dispose();
					if (reserve) {
						new ReservationDialog().displayDialog();
					}
				} catch (Exception e) {
					GuiUtil.showError(e);
				} finally {
					LoadingPage.getInstance().dispose();
					// Clears the column 0 flags whether the sale succeeded or threw.
					basket.resetIncluded();
				}
			}
		}).start();
	}

	private class Model extends AbstractTableModel {
		private ArrayList<Entry> data = new ArrayList<Entry>();

		/**
		 * The data is built once, here; the dialog never re-reads the basket.
		 */
		public Model() {
			ShoppingBasket shoppingBasket = ShoppingBasket.getInstance();
			int rows = shoppingBasket.getRowCount();
			for (int i = 0; i < rows; i++) {
				Show show = shoppingBasket.getShow(i);
				int antall = shoppingBasket.getAntall(i);
				Category category = shoppingBasket.getCategory(i);
				// A basket row with antall 3 becomes three consecutive Entries sharing the same
				// Show and Category objects, which is what lets Renderer blank the repeated cells.
				for (int j = 0; j < antall; j++) {
					data.add(new Entry(show, category));
				}
			}
		}

		/**
		 * Adds up the category price of CARD and CASH entries only, as a float; RESERVE and NONE
		 * add nothing.
		 */
		public float getTotalAmount() {
			float amount = 0;
			for (int i = 0; i < data.size(); i++) {
				Entry entry = data.get(i);
				if (entry.payWay == PayWay.CARD || entry.payWay == PayWay.CASH) {
					amount += entry.category.getPrice();
				}
			}
			return amount;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Entry entry = data.get(rowIndex);
			// Editor and the key handler both pass a Boolean; unticking any box sets NONE.
			boolean selected = (Boolean) aValue;

			if (!selected) {
				entry.payWay = PayWay.NONE;
			} else {
				// Ticking sets exactly one choice, so the row's other boxes read unticked after
				// the row update; column 6 lands in default and means NONE.
				switch (columnIndex) {
					case 3:
						entry.payWay = PayWay.CARD;
						break;
					case 4:
						entry.payWay = PayWay.CASH;
						break;
					case 5:
						entry.payWay = PayWay.RESERVE;
						break;
					default:
						entry.payWay = PayWay.NONE;
						break;
				}
			}
			// Notifies the dialog's listener, which refreshes the total and the Pay button.
			fireTableRowsUpdated(rowIndex, rowIndex);
		}

		/**
		 * Fills rows greedily in order: a row takes payWay while its price still fits under
		 * amount, otherwise it becomes NONE, and a later cheaper row can still fit. For example,
		 * prices 100, 150, 80 with amount 200 give payWay, NONE, payWay, totalling 180. Every
		 * earlier choice, reservations included, is overwritten.
		 */
		public void updateStatusToAmount(int amount, PayWay payWay) {
			int newAmount = 0;
			for (int i = 0; i < data.size(); i++) {
				Entry entry = data.get(i);
				if (newAmount + entry.category.getPrice() <= amount) {
					entry.payWay = payWay;
					newAmount += entry.category.getPrice();
				} else {
					entry.payWay = PayWay.NONE;
				}
			}
			fireTableRowsUpdated(0, data.size() - 1);
		}

		/**
		 * Same walk as updateStatusToAmount, but it stops at the first row that does not fit and
		 * returns the sum so far: prices 100, 150, 80 with amount 200 return 100. If every row
		 * fits, the loop ends and 0 is returned.
		 */
		public int calculateAmount(int amount) {
			int newAmount = 0;
			for (int i = 0; i < data.size(); i++) {
				Entry entry = data.get(i);
				if (newAmount + entry.category.getPrice() <= amount) {
					newAmount += entry.category.getPrice();
				} else {
					return newAmount;
				}
			}
			return 0;
		}

		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			return 7;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch (columnIndex) {
				case 0:
				case 1:
				case 2:
					return false;
				default: return true;
			}
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Entry entry = data.get(rowIndex);
			switch (columnIndex) {
				case 0: return entry.show.getTittel();
				case 1: return entry.category.getTekst();
				case 2: return entry.category.getPrice();
				case 3: return entry.payWay == PayWay.CARD;
				case 4: return entry.payWay == PayWay.CASH;
				case 5: return entry.payWay == PayWay.RESERVE;
				case 6: return entry.payWay == PayWay.NONE;
				default:
					return null;
			}
		}
	}

	/**
	 * Draws the text columns itself and hands out one shared check box for columns 3 to 6, setting
	 * its state on each call.
	 */
	private class Renderer extends DefaultTableCellRenderer {
		private JCheckBox checkBox;

		public Renderer() {
			checkBox = new JCheckBox();
			checkBox.setOpaque(true);
			checkBox.setBackground(Color.white);
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		}

		/**
		 * True when a title or category cell repeats the row above and should be drawn blank.
		 * Column 0 blanks when the show equals the previous row's show; column 1 blanks only when
		 * both category and show match. Row 0 and columns 2 and up are never blanked. For example,
		 * rows (A, Adult), (A, Adult), (A, Child) show the title once and Adult once.
		 */
		public boolean isSupressed(int row, int column) {
			if (row == 0) {
				return false;
			}
			if (column > 1) {
				return false;
			}

			Entry thisRow = model.data.get(row);
			Entry previousRow = model.data.get(row - 1);
			if (column == 1) {
				if (!thisRow.category.equals(previousRow.category)) {
					return false;
				}
			}
			return thisRow.show.equals(previousRow.show);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// hasFocus is forced to false, so no cell gets the focus border.
			super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			setHorizontalAlignment(SwingUtilities.LEFT);

			switch (column) {
				case 0:
					setText(isSupressed(row, column) ? "" : value.toString());
					return this;
				case 1:
					setText(isSupressed(row, column) ? "" : value.toString());
					return this;
				case 2:
					setHorizontalAlignment(SwingUtilities.RIGHT);
					// The price follows the default locale's number separators.
					setText(format.format(value));
					return this;
				case 3:
					setHorizontalAlignment(SwingUtilities.CENTER);
					// The check box keeps its white background whatever isSelected is, so the
					// choice cells do not show the row highlight.
					checkBox.setSelected((Boolean) value);
					return checkBox;
				case 4:
					setHorizontalAlignment(SwingUtilities.CENTER);
					checkBox.setSelected((Boolean) value);
					return checkBox;
				case 5:
					setHorizontalAlignment(SwingUtilities.CENTER);
					checkBox.setSelected((Boolean) value);
					return checkBox;
				case 6:
					setHorizontalAlignment(SwingUtilities.CENTER);
					checkBox.setSelected((Boolean) value);
					return checkBox;
				default:
					setText("What the fuck??");
					return this;
			}
		}
	}

	/**
	 * One ticket: its show, its category and its current choice.
	 */
	private class Entry {
		Show show;
		Category category;
		PayWay payWay;

		public Entry(Show show, Category category) {
			this.show = show;
			this.category = category;
			this.payWay = PayWay.NONE;
		}
	}

	/**
	 * Check-box editor that commits at once: its own action listener calls stopCellEditing, the
	 * table as listener then reads getCellEditorValue and writes the value through
	 * Model.setValueAt.
	 */
	private class Editor implements TableCellEditor, ActionListener {
		private JCheckBox checkBox;
		private ArrayList<CellEditorListener> listeners;

		public Editor() {
			listeners = new ArrayList<CellEditorListener>();
			checkBox = new JCheckBox();
			checkBox.setOpaque(true);
			checkBox.setBackground(Color.white);
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			checkBox.addActionListener(this);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The box is primed with the cell's Boolean, and the click toggles it, so clicking a
			// ticked box yields false and the row becomes NONE.
			checkBox.setSelected((Boolean) value);
			return checkBox;
		}

		public Object getCellEditorValue() {
			return checkBox.isSelected();
		}

		public boolean isCellEditable(EventObject anEvent) {
			// Any event starts editing, so one click is enough.
			return true;
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			// Returning false tells the table not to move the selection for the click that starts
			// editing.
			return false;
		}

		public boolean stopCellEditing() {
			// Always succeeds; the listeners then take the value.
			fireEditingStopped();
			return true;
		}

		public void cancelCellEditing() {
			fireEditingCancelled();
		}

		private void fireEditingStopped() {
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).editingStopped(event);
			}
		}

		private void fireEditingCancelled() {
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).editingCanceled(event);
			}
		}

		public void addCellEditorListener(CellEditorListener l) {
			listeners.add(l);
		}

		public void removeCellEditorListener(CellEditorListener l) {
			listeners.remove(l);
		}

		public void actionPerformed(ActionEvent e) {
			// Fired by the check box's own click, so the value is committed without leaving the
			// cell.
			stopCellEditing();
		}
	}

	/**
	 * Method generated by IntelliJ IDEA GUI Designer
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		// mainPanel stacks three rows: the amount bar, the table's scroll pane and the button bar;
		// only the scroll pane wants extra space when the dialog grows.
		mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayoutManager(3, 1, new Insets(3, 3, 3, 3), -1, -1));
		final Container amountPanel = new JPanel();
		amountPanel.setLayout(new GridLayoutManager(1, 7, new Insets(0, 0, 0, 0), -1, -1));
		mainPanel.add(amountPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		final JLabel amountLabel = new JLabel();
		amountLabel.setText("Bel\u00f8p");
		amountPanel.add(amountLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final Spacer amountSpacer = new Spacer();
		// The spacer in the last column takes the spare width, so the amount controls stay at the
		// left.
		amountPanel.add(amountSpacer, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		txtAmount = new JTextField();
		amountPanel.add(txtAmount, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
		btnCash = new JButton();
		btnCash.setText("Kontant");
		amountPanel.add(btnCash, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		btnCard = new JButton();
		btnCard.setText("Kredittkort");
		amountPanel.add(btnCard, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JLabel payLabel = new JLabel();
		payLabel.setText("\u00c5 betale");
		amountPanel.add(payLabel, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		lblTotal = new JLabel();
		lblTotal.setText("");
		amountPanel.add(lblTotal, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(60, -1), null));
		final Container buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
		mainPanel.add(buttonPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		btnCancel = new JButton();
		btnCancel.setText("Avbryt");
		buttonPanel.add(btnCancel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final Spacer buttonSpacer = new Spacer();
		// The spacer in column 0 pushes Pay and Cancel to the right edge.
		buttonPanel.add(buttonSpacer, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		btnPay = new JButton();
		btnPay.setText("Betal");
		buttonPanel.add(btnPay, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JScrollPane pane = new JScrollPane();
		// Kept in a field so the constructor can whiten its viewport.
		scrollPane = pane;
		pane.setBackground(new Color(-1));
		mainPanel.add(pane, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		table = new JTable();
		pane.setViewportView(table);
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		// The same panel the constructor places in the content pane.
		return mainPanel;
	}
}
