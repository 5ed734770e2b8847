package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.ActivityResource;
import com.dx.efestival.model.Resource;
import com.dx.gui.DateTimeField;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.TxtChange;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class ActivityResourceEdit extends ReferenceDataEditor<ActivityResource> {
    private JTextField resourceField;
    private JButton selectResourceButton;
    private JTextArea merknadArea;
    private JTextArea beskrivelseArea;
    private JPanel mainPanel;
    private DateTimeField fraDateTime;
    private DateTimeField tilDateTime;
    private JTextField antallField;
    private DXPopup popup;
    private JPanel editPanel;

    public ActivityResourceEdit() {
        this(null);
    }

    public ActivityResourceEdit(ActivityResource obj) {
        $$$setupUI$$$();
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        addChange(new TxtChange(antallField, this));
        addChange(new TxtChange(merknadArea, this));
        addChange(new TxtChange(beskrivelseArea, this));

        selectResourceButton.addActionListener(new GenericAction() {
            private JButton chooseButton;
            private SearchAndSortTable table;

            public void actionPerformed(ActionEvent e) {
                table = new SearchAndSortTable();
                table.setModel(new ResourceTableModel());

                table.configureColumn(0, "Navn", 200);
                table.configureColumn(1, "Enhet", 60);
                table.configureColumn(2, "Antall", 90);

                table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        chooseButton.setEnabled(table.getSelectedRow() != -1);
                    }
                });

                table.addMouseListener(new MouseListener() {
                    public void mouseClicked(MouseEvent e) {
                        if (e.getClickCount() == 2) {
                            long resourceId = table.getSelectedRow() >= 0 ? (Long) table.getModel().getValueAt(table.getSelectedRow(), -1) : -1;
                            ArrayList<Resource> resources = null;
                            try {
                                resources = (ArrayList<Resource>) Resource.load(Resource.class, "select ressurs.*, ressurs_gruppe.navn as gruppe_navn, leverandor.navn as leverandor_navn from ressurs left join ressurs_gruppe on ressurs_gruppe_id = ressurs_gruppe.id left join leverandor on leverandor_id = leverandor.id where ressurs.id = ?", resourceId);
                            } catch (DatabaseException e1) {
                                e1.printStackTrace();
                            }
                            if (resources != null && !resources.isEmpty()) {
                                setResource(resources.get(0));
                            }
                            popup.close();
                        }
                    }

                    public void mousePressed(MouseEvent e) {
                    }

                    public void mouseReleased(MouseEvent e) {
                    }

                    public void mouseEntered(MouseEvent e) {
                    }

                    public void mouseExited(MouseEvent e) {
                    }
                });

                JScrollPane scroll = new JScrollPane(table);

                editPanel = new JPanel(new BorderLayout());
                editPanel.add(scroll);
                JPanel bPanel = new JPanel(new FlowLayout());
                bPanel.add(new JButton(new GenericAction("Avbryt") {
                    public void actionPerformed(ActionEvent e) {
                        popup.close();
                    }
                }));
                chooseButton = new JButton(new GenericAction("Velg") {
                    public void actionPerformed(ActionEvent e) {
                        long resourceId = table.getSelectedRow() >= 0 ? (Long) table.getModel().getValueAt(table.getSelectedRow(), -1) : -1;
                        ArrayList<Resource> resources = null;
                        try {
                            resources = (ArrayList<Resource>) Resource.load(Resource.class, "select ressurs.*, ressurs_gruppe.navn as gruppe_navn, leverandor.navn as leverandor_navn from ressurs left join ressurs_gruppe on ressurs_gruppe_id = ressurs_gruppe.id left join leverandor on leverandor_id = leverandor.id where ressurs.id = ?", resourceId);
                        } catch (DatabaseException e1) {
                            e1.printStackTrace();
                        }
                        if (resources != null && !resources.isEmpty()) {
                            setResource(resources.get(0));
                        }
                        popup.close();
                    }
                });
                bPanel.add(chooseButton);
                editPanel.add(bPanel, BorderLayout.SOUTH);

                popup = new DXPopup(ActivityResourceEdit.this, editPanel, "Velg ressurs");
                popup.open();
            }
        });

        if (obj != null) {
            select(obj);
        }
    }

    private void setResource(Resource r) {
        object.setRessurs(r);
        resourceField.setText(object.getRessurs().getName());
    }

    @Override
    protected void doSelect(ActivityResource object) {
        if (object.getRessurs() != null) {
            resourceField.setText(object.getRessurs().getName());
        }

        fraDateTime.setDate(object.getFraTid());
        tilDateTime.setDate(object.getTilTid());

        antallField.setText(object.getAntall() != null ? String.format("%.2f", object.getAntall()) : "");
        merknadArea.setText(object.getMerknad());
        beskrivelseArea.setText(object.getBeskrivelse());
    }

    @Override
    protected void resetForm() {
        resourceField.setText("");
        fraDateTime.setDate(null);
        tilDateTime.setDate(null);
        antallField.setText("");
        merknadArea.setText("");
        beskrivelseArea.setText("");
    }

    @Override
    public void doSave() throws DatabaseException {
        object.setFraTid(fraDateTime.getDate());
        object.setTilTid(tilDateTime.getDate());
        try {
            object.setAntall(Float.parseFloat(antallField.getText().replace(',', '.')));
        } catch (NumberFormatException nfe) {
            object.setAntall(null);
        }
        object.setMerknad(merknadArea.getText());
        object.setBeskrivelse(beskrivelseArea.getText());
    }

    @Override
    public String getDescription() {
        return "Ressurstildeling" + (object != null && object.getRessurs() != null ? " - " + object.getRessurs().getName() : "");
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
        mainPanel.setLayout(new GridLayoutManager(8, 7, new Insets(0, 0, 0, 0), -1, -1, false, false));
        resourceField = new JTextField();
        resourceField.setEditable(false);
        mainPanel.add(resourceField, new GridConstraints(0, 0, 1, 5, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel fraLabel = new JLabel();
        fraLabel.setText("Fra");
        mainPanel.add(fraLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel antallLabel = new JLabel();
        antallLabel.setText("Antall");
        mainPanel.add(antallLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel merknadLabel = new JLabel();
        merknadLabel.setText("Merknad");
        mainPanel.add(merknadLabel, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel beskrivelseLabel = new JLabel();
        beskrivelseLabel.setText("Beskrivelse");
        mainPanel.add(beskrivelseLabel, new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JScrollPane merknadScroll = new JScrollPane();
        mainPanel.add(merknadScroll, new GridConstraints(4, 0, 1, 6, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        merknadArea = new JTextArea();
        merknadArea.setRows(3);
        merknadScroll.setViewportView(merknadArea);
        final JScrollPane beskrivelseScroll = new JScrollPane();
        mainPanel.add(beskrivelseScroll, new GridConstraints(6, 0, 1, 6, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        beskrivelseArea = new JTextArea();
        beskrivelseArea.setRows(3);
        beskrivelseScroll.setViewportView(beskrivelseArea);
        fraDateTime = new DateTimeField();
        mainPanel.add(fraDateTime, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel tilLabel = new JLabel();
        tilLabel.setText("Til");
        mainPanel.add(tilLabel, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        tilDateTime = new DateTimeField();
        mainPanel.add(tilDateTime, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        selectResourceButton = new JButton();
        selectResourceButton.setText("...");
        mainPanel.add(selectResourceButton, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, new Dimension(40, -1), new Dimension(40, -1), new Dimension(40, -1)));
        final Spacer bottomSpacer = new Spacer();
        mainPanel.add(bottomSpacer, new GridConstraints(7, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        antallField = new JTextField();
        mainPanel.add(antallField, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    private static class ResourceTableModel extends AbstractTableModel {
        private ArrayList<Resource> data;

        public ResourceTableModel() {
            try {
                data = (ArrayList<Resource>) Resource.load(Resource.class, Resource.sql, Connection.getInstance().getPartner().getPartnerID());
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        }

        public int getRowCount() {
            return data.size();
        }

        public int getColumnCount() {
            return 3;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Resource resource = data.get(rowIndex);
            switch (columnIndex) {
                case -1:
                    return resource.getId();
                case 0:
                    return resource.getName();
                case 1:
                    return resource.getUnit();
                case 2:
                    return resource.getNumber() != null ? String.format("%.2f", resource.getNumber()) : "";
                default:
                    return null;
            }
        }

        public Resource getRow(int i) {
            return data.get(i);
        }
    }
}
