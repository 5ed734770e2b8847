package com.dx.ebillett.gui.admin;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.ChangeListener;
import com.dx.ebillett.gui.FocusButton;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowListener;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EditConsertPane extends JDialog implements ListSelectionListener, ActionListener, ChangeListener{
    private JList consertList;
    private JTextField txtTittel;
    private JSpinner spnDato;
    private JSpinner spnStart;
    private JTextField txtSal;
    private JSpinner spnAntall;
    private JTextField txtAlder;
    private JPanel mainPanel;
    private JTable categoryTable;
    private JSpinner spnFerdig;
    private JPanel addRemovePanel;
    private SelectCategoryModel categoryModel;
    private ArrayList<Change> changes;
    private JButton applyButton;
    private ShowModel showModel;
    private JTextField txtInfo;
    private JTextField txtHeading;
    private JSpinner spnStartSalg;
    private JPanel pnlDetails;
    private JSpinner spnStoppSalg;
    private JSpinner spnStartSalgLuke;
    private JCheckBox chkStoppSalg;
    private JPanel pnlStoppSalg;
    private Show lastCreatedShow;

    public EditConsertPane() throws HeadlessException {
        super(MainFrame.getMainFrame(), "Editer forestilling", true);
        $$$setupUI$$$();
        changes = new ArrayList<Change>();

        Date now = new Date();
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(now);
        cal.set(GregorianCalendar.HOUR_OF_DAY, 20);
        cal.set(GregorianCalendar.MINUTE, 0);
        now.setTime(cal.getTime().getTime());
        
        spnDato.setModel(new SpinnerDateModel(now, null, null, GregorianCalendar.DAY_OF_MONTH));
        spnDato.setEditor(new JSpinner.DateEditor(spnDato, "dd.MM.yyyy"));
        spnStart.setModel(new SpinnerDateModel(now, null, null, GregorianCalendar.HOUR_OF_DAY));
        spnStart.setEditor(new JSpinner.DateEditor(spnStart, "HH:mm"));
        spnFerdig.setModel(new SpinnerDateModel(now, null, null, GregorianCalendar.HOUR_OF_DAY));
        spnFerdig.setEditor(new JSpinner.DateEditor(spnFerdig, "HH:mm"));
        spnStartSalg.setModel(new SpinnerDateModel(now, null, null, GregorianCalendar.DAY_OF_MONTH));
        spnStartSalg.setEditor(new JSpinner.DateEditor(spnStartSalg, "dd.MM.yyyy"));
        spnStoppSalg.setModel(new SpinnerDateModel(now, null, null, GregorianCalendar.DAY_OF_MONTH));
        spnStoppSalg.setEditor(new JSpinner.DateEditor(spnStoppSalg, "HH:mm"));
        spnStartSalgLuke.setModel(new SpinnerDateModel(now, null, null, GregorianCalendar.DAY_OF_MONTH));
        spnStartSalgLuke.setEditor(new JSpinner.DateEditor(spnStartSalgLuke, "HH:mm"));

        chkStoppSalg.addActionListener(this);


        addToChange(spnAntall);
        addToChange(spnDato);
        addToChange(spnFerdig);
        addToChange(spnStart);
        addToChange(spnStartSalg);
        addToChange(spnStartSalgLuke);
        addToChange(spnStoppSalg);


        changes.add(new TxtChange(txtAlder));
        changes.add(new TxtChange(txtSal));
        changes.add(new TxtChange(txtTittel));
        changes.add(new TxtChange(txtInfo));
        changes.add(new TxtChange(txtHeading));
        changes.add(new CheckboxChange(chkStoppSalg));

        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(mainPanel, BorderLayout.CENTER);

        JButton closeButton = new JButton("Lukk");
        applyButton = new JButton("Lagre");
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
        applyButton.setEnabled(false);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(closeButton);
        buttonPanel.add(applyButton);

        content.add(buttonPanel, BorderLayout.SOUTH);

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (isChanged()) {
                    int answer = JOptionPane.showConfirmDialog(EditConsertPane.this, "Endringer er gjort, vil du lagre?", "Lagre endringer?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (answer == JOptionPane.YES_OPTION) {
                        apply();
                        dispose();
                    } else if (answer == JOptionPane.NO_OPTION) {
                        dispose();
                    }
                } else {
                    dispose();
                }
            }
        });

        addRemovePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        AddAction addAction = GenericAction.loadAction(AddAction.class);
        addAction.setEditPane(this);
        addRemovePanel.add(new FocusButton(addAction));
        RemoveAction removeAction = GenericAction.loadAction(RemoveAction.class);
        removeAction.setEditorPanel(this);
        addRemovePanel.add(new FocusButton(removeAction));
        CopyLinkAction copyLinkAction = GenericAction.loadAction(CopyLinkAction.class);
        consertList.addListSelectionListener(copyLinkAction);
        addRemovePanel.add(new FocusButton(copyLinkAction));
        consertList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        consertList.addListSelectionListener(this);
        consertList.setCellRenderer(new ListRenderer());

        setSize(850, 495);
        GuiUtil.centerOn(this, MainFrame.getMainFrame());
        GuiUtil.setEnabled(pnlDetails, false);
        GuiUtil.setEnabled(pnlStoppSalg, false);

    }

    private void addToChange(JSpinner spinner) {
        changes.add(new TxtChange(((JSpinner.DefaultEditor)spinner.getEditor()).getTextField()));
    }

    public JList getConsertList() {
        return consertList;
    }

    @Override
    public void dispose() {
        cleanup();
        super.dispose();
    }

    private void cleanup() {
        if (showModel != null) {
            InternalModel.getInstance().removeShowListener(showModel);
        }
    }

    public void display() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    LoadingPage.getInstance().showLoading("Klargjør...");
                    showModel = new ShowModel();
                    InternalModel.getInstance().addShowListener(showModel);
                    consertList.setModel(showModel);
                    categoryModel = new SelectCategoryModel(EditConsertPane.this);
                    categoryTable.setModel(categoryModel);
                    consertList.addListSelectionListener(categoryModel);

                    categoryModel.configureTable(categoryTable);
                    setVisible(true);
                } catch (DatabaseException e) {
                    MainFrame.showError("Feil under lasting av data", e.getMessage(), e);
                } finally {
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }

    private void apply() {
        final JDialog dialog = new JDialog(EditConsertPane.this, "Lagrer", true);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new FlowLayout(FlowLayout.LEFT));
        contentPane.add(new JLabel("Lagrer, vent litt..."));
        dialog.pack();
        GuiUtil.centerOn(dialog, EditConsertPane.this);


        new Thread(new Runnable() {
            public void run() {
                Show show = (Show) consertList.getSelectedValue();
                try {
                    show.lock();
                    show.setTittel(txtTittel.getText());
                    show.setSal(txtSal.getText());
                    Date date = (Date) spnDato.getValue();
                    show.setDato(date);
                    show.setTidspunkt((Date) spnStart.getValue());
                    show.setStartSalg((Date) spnStartSalg.getValue());
                    show.setSlutt((Date) spnFerdig.getValue());
                    show.setAntall(((Number) spnAntall.getValue()).intValue());
                    show.setAlder(txtAlder.getText());
                    show.setBillettInfo(txtInfo.getText());
                    show.setHeading(txtHeading.getText());
                    show.setStartSalgLuke(chkStoppSalg.isSelected() ? (Date) spnStartSalgLuke.getValue() : null);
                    show.setStoppSalg(chkStoppSalg.isSelected() ? (Date) spnStoppSalg.getValue() : null);
                    show.save();
                    InternalModel.getInstance().fireShowChanged(Connection.getInstance().getPartner(),show);
                    categoryModel.save();
                    clearChanges();
                } catch (Exception e) {
                    MainFrame.showError(dialog, e.getMessage(), "Feil under lagring", e);
                } finally {
                    show.unlock();
                }

                try {
                    InternalModel.getInstance().reloadCategories(show);
                } catch (DatabaseException e) {
                    MainFrame.showError(dialog, e.getMessage(), "Feil under oppdatering", e);
                }
                dialog.dispose();
            }
        }).start();


        dialog.setVisible(true);


    }

    private Date getDate(Date date, Date time) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        GregorianCalendar timeCal = new GregorianCalendar();
        timeCal.setTime(time);
        cal.set(GregorianCalendar.HOUR_OF_DAY, timeCal.get(GregorianCalendar.HOUR_OF_DAY));
        cal.set(GregorianCalendar.MINUTE, timeCal.get(GregorianCalendar.MINUTE));
        cal.add(GregorianCalendar.HOUR_OF_DAY, -1);
        return cal.getTime();
    }

    void changeUpdate() {
        applyButton.setEnabled(isChanged());
    }

    private void clearChanges() {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            change.clear();
        }
        categoryModel.clearChanges();
        applyButton.setEnabled(isChanged());
    }

    private boolean isChanged() {
        if (consertList.getSelectedIndices().length == 0) {
            return false;
        }
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            if (change.isChanged()) {
                return true;
            }
        }
        if (categoryModel.isChanged()) {
            return true;
        }
        return false;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            if (((JList) e.getSource()).getSelectedIndices().length > 0) {
                Show show = ((ShowModel) consertList.getModel()).shows.get(consertList.getSelectedIndex());
                txtAlder.setText(show.getAlder());
                txtSal.setText(show.getSal());
                txtTittel.setText(show.getTittel());
                txtTittel.setCaretPosition(0);
                txtInfo.setText(show.getBillettInfo());
                txtInfo.setCaretPosition(0);
                spnAntall.setValue(show.getTotalt());
                spnDato.setValue(show.getDato());
                spnStart.setValue(show.getTidspunkt());
                
                if(show.getStartSalg() != null) {
                    spnStartSalg.setValue(show.getStartSalg());
                } else {
                    spnStartSalg.setValue(Util.nullOut(new Date(), Calendar.MINUTE));
                }
                spnFerdig.setValue(show.getSlutt());
                txtHeading.setText(show.getHeading());
                spnStartSalgLuke.setValue(show.getStartSalgLuke()==null?getDate(show.getDato(), show.getTidspunkt()):show.getStartSalgLuke());
                spnStoppSalg.setValue(show.getStoppSalg()==null?getDate(show.getDato(), show.getTidspunkt()):show.getStoppSalg());
                chkStoppSalg.setSelected(show.getStoppSalg() != null);
                GuiUtil.setEnabled(pnlDetails, true);
                GuiUtil.setEnabled(pnlStoppSalg, true);
                actionPerformed(null);

                categoryModel.select(show);
            } else {
                txtAlder.setText("");
                txtSal.setText("");
                txtTittel.setText("");
                txtInfo.setText("");
                spnAntall.setValue(0);
                Date now = Util.nullOut(new Date(), Calendar.MINUTE);
                spnDato.setValue(now);
                spnStart.setValue(now);
                spnFerdig.setValue(now);
                spnStartSalgLuke.setValue(now);
                spnStoppSalg.setValue(now);
                txtHeading.setText("");
                spnStartSalg.setValue(now);
                chkStoppSalg.setSelected(false);
                GuiUtil.setEnabled(pnlDetails, false);
                GuiUtil.setEnabled(pnlStoppSalg, false);
                actionPerformed(null);

                categoryModel.select(null);
            }
        }
        clearChanges();
        changeUpdate();
    }

    public void addShow(final Show show) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showModel.add(show);
                consertList.setSelectedIndex(showModel.shows.size()-1);
            }
        });
    }

    public void setLastCreated(Show show) throws DatabaseException {
        this.lastCreatedShow = show;
        reload();
    }

    public void reload() throws DatabaseException {
        InternalModel.getInstance().reloadShows(Connection.getInstance().getPartner());
    }

    public void actionPerformed(ActionEvent e) {
        boolean selected = chkStoppSalg.isSelected();
        spnStoppSalg.setEnabled(selected);
        spnStartSalgLuke.setEnabled(selected);

    }

    public void change(Object source, Object change) {
        changeUpdate();
    }


    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel pnlForestilling = new JPanel();
        pnlForestilling.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(pnlForestilling, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        pnlForestilling.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Forestilling", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        addRemovePanel = new JPanel();
        pnlForestilling.add(addRemovePanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JPanel pnlListAndDetails = new JPanel();
        pnlListAndDetails.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        pnlForestilling.add(pnlListAndDetails, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JScrollPane scrollConsertList = new JScrollPane();
        pnlListAndDetails.add(scrollConsertList, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(250, -1), new Dimension(250, -1), null));
        consertList = new JList();
        scrollConsertList.setViewportView(consertList);
        final JPanel pnlDetailsColumn = new JPanel();
        pnlDetailsColumn.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        pnlListAndDetails.add(pnlDetailsColumn, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        pnlDetails = new JPanel();
        pnlDetails.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        pnlDetailsColumn.add(pnlDetails, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JPanel pnlLabels = new JPanel();
        pnlLabels.setLayout(new GridLayoutManager(10, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        pnlDetails.add(pnlLabels, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel lblTittel = new JLabel();
        lblTittel.setText("Tittel");
        pnlLabels.add(lblTittel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblDato = new JLabel();
        lblDato.setText("Dato");
        pnlLabels.add(lblDato, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblStart = new JLabel();
        lblStart.setText("Start");
        pnlLabels.add(lblStart, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblFerdig = new JLabel();
        lblFerdig.setText("Ferdig");
        pnlLabels.add(lblFerdig, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblSal = new JLabel();
        lblSal.setText("Sal");
        pnlLabels.add(lblSal, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblAntall = new JLabel();
        lblAntall.setText("Antall");
        pnlLabels.add(lblAntall, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblAlder = new JLabel();
        lblAlder.setText("Alder");
        pnlLabels.add(lblAlder, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblInfo = new JLabel();
        lblInfo.setText("Info");
        pnlLabels.add(lblInfo, new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblHeading = new JLabel();
        lblHeading.setText("Heading");
        pnlLabels.add(lblHeading, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblStartSalg = new JLabel();
        lblStartSalg.setText("Start salg");
        pnlLabels.add(lblStartSalg, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel pnlInfoForestilling = new JPanel();
        pnlInfoForestilling.setLayout(new GridLayoutManager(10, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        pnlDetails.add(pnlInfoForestilling, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        pnlInfoForestilling.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Info forestilling", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        txtTittel = new JTextField();
        pnlInfoForestilling.add(txtTittel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        spnDato = new JSpinner();
        pnlInfoForestilling.add(spnDato, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(85, -1), null));
        spnStart = new JSpinner();
        pnlInfoForestilling.add(spnStart, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(85, -1), null));
        spnFerdig = new JSpinner();
        pnlInfoForestilling.add(spnFerdig, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(85, -1), null));
        txtSal = new JTextField();
        pnlInfoForestilling.add(txtSal, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        spnAntall = new JSpinner();
        pnlInfoForestilling.add(spnAntall, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(50, -1), null));
        txtAlder = new JTextField();
        pnlInfoForestilling.add(txtAlder, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        txtInfo = new JTextField();
        pnlInfoForestilling.add(txtInfo, new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        txtHeading = new JTextField();
        pnlInfoForestilling.add(txtHeading, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        spnStartSalg = new JSpinner();
        pnlInfoForestilling.add(spnStartSalg, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(85, -1), null));
        final Spacer spacerDetailsBottom = new Spacer();
        pnlDetailsColumn.add(spacerDetailsBottom, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel pnlFiller = new JPanel();
        pnlFiller.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        pnlDetailsColumn.add(pnlFiller, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final Spacer spacerFiller = new Spacer();
        pnlFiller.add(spacerFiller, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        pnlStoppSalg = new JPanel();
        pnlStoppSalg.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        pnlDetailsColumn.add(pnlStoppSalg, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        pnlStoppSalg.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Internettsalg", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        chkStoppSalg = new JCheckBox();
        chkStoppSalg.setText("Stopp salg");
        pnlStoppSalg.add(chkStoppSalg, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        spnStoppSalg = new JSpinner();
        pnlStoppSalg.add(spnStoppSalg, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(85, -1), null));
        spnStartSalgLuke = new JSpinner();
        pnlStoppSalg.add(spnStartSalgLuke, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(85, -1), null));
        final JLabel lblStoppSalg = new JLabel();
        lblStoppSalg.setText("Stopp salg");
        pnlStoppSalg.add(lblStoppSalg, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblStartSalgInnslipp = new JLabel();
        lblStartSalgInnslipp.setText("Start salg innslipp");
        pnlStoppSalg.add(lblStartSalgInnslipp, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacerForestillingBottom = new Spacer();
        pnlForestilling.add(spacerForestillingBottom, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel pnlCategories = new JPanel();
        pnlCategories.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(pnlCategories, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JScrollPane scrollCategories = new JScrollPane();
        pnlCategories.add(scrollCategories, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        scrollCategories.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Kategorier", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        categoryTable = new JTable();
        scrollCategories.setViewportView(categoryTable);
        final Spacer spacerCategoriesBottom = new Spacer();
        pnlCategories.add(spacerCategoriesBottom, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, 1, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    private class ShowModel extends AbstractListModel implements ShowListener {
        private List<Show> shows;

        public ShowModel() throws DatabaseException {
            super();
            shows = InternalModel.getInstance().getShows(Connection.getInstance().getPartner());
            Collections.sort(shows, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return ((Show) o1).getTittel().compareTo(((Show) o2).getTittel());
                }
            });
        }

        public int getSize() {
            return shows.size();
        }

        public Object getElementAt(int index) {
            return shows.get(index);
        }

        public void add(Show show) {
            shows.add(show);
            fireIntervalAdded(this, shows.size()-1, shows.size()-1);
        }


        public void showAdded(Partner partner,final Show show) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    shows.add(show);
                    fireIntervalAdded(ShowModel.this, shows.size()-1, shows.size()-1);
                    if (EditConsertPane.this.lastCreatedShow != null && EditConsertPane.this.lastCreatedShow.getShowID() == show.getShowID()) {
                        consertList.setSelectedIndex(showModel.shows.size() - 1);
                    }

                }
            });
        }

        public void showRemoved(Partner partner, final Show show) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    int index = shows.indexOf(show);
                    if (index >= 0) {
                        shows.remove(index);
                        fireIntervalRemoved(ShowModel.this, index, index);
                    }
                }
            });
        }

        public void showChanged(Partner partner, final Show show) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    int index = shows.indexOf(show);
                    if (index >= 0) {
                        shows.get(index).update(show);
                        fireContentsChanged(ShowModel.this, index, index);
                    }
                }
            });
        }
    }

    private static class ListRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            Show show = (Show) value;
            setText(show.getTittel() + " (" + show.getShowID() + ")");
            return this;
        }
    }

    private interface Change {
        boolean isChanged();

        void clear();
    }

    private class CheckboxChange implements Change,ActionListener {
        private boolean origValue;
        private JCheckBox checkBox;

        public CheckboxChange(JCheckBox checkBox) {
            this.checkBox = checkBox;
            origValue = checkBox.isSelected();
            checkBox.addActionListener(this);
        }

        public boolean isChanged() {
            return checkBox.isSelected() != origValue;
        }

        public void clear() {
            origValue = checkBox.isSelected();
        }

        public void actionPerformed(ActionEvent e) {
            changeUpdate();
        }
    }

    private class TxtChange implements Change, DocumentListener {
        private JTextField textField;
        private Object origValue;

        public TxtChange(JTextField textField) {
            this.textField = textField;
            origValue = textField.getText();
            textField.getDocument().addDocumentListener(this);
        }

        public void clear() {
            origValue = textField.getText();
        }

        public boolean isChanged() {
            return !origValue.equals(textField.getText());
        }

        public void insertUpdate(DocumentEvent e) {
            documentChanged();
        }

        private void documentChanged() {
            changeUpdate();
        }

        public void removeUpdate(DocumentEvent e) {
            documentChanged();
        }

        public void changedUpdate(DocumentEvent e) {
            documentChanged();
        }
    }


}
