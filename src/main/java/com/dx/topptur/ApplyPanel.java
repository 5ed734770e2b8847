/*
 * A self-registration panel with a price-category combo, a school combo, a hidden free-text school
 * field, and apply and cancel buttons. connect fills the categories for the current show and the
 * partner's schools. When there is at least one school, it adds "Ingen skole" and "Annen skole" at
 * indexes 0 and 1, and choosing index 1 shows the free-text field. With no schools, the school row
 * is hidden. The apply button is enabled only when the SelfRegisterSearchPanel reports isGoodToGo
 * and a category is selected.
 */
package com.dx.topptur;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Supplier;
import com.dx.gui.DXDataObjectComboModel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class ApplyPanel extends JPanel implements ActionListener, ConnectionListener {
  JPanel panel;
  JComboBox cmbCategory;
  JComboBox cmbSchool;
  JTextField txtSchool;
  JButton btnApply;
  private JLabel lblSchool;
  JButton btnCancel;

  DXDataObjectComboModel categoryModel, schoolModel;
  private SelfRegisterSearchPanel searchPanel;

  public ApplyPanel(SelfRegisterSearchPanel selfRegisterSearchPanel) {
    super(new BorderLayout());
    // Must run first, because it creates panel and every combo, field and button the constructor
    // uses below.
    $$$setupUI$$$();
    this.categoryModel = new DXDataObjectComboModel();
    this.schoolModel = new DXDataObjectComboModel();
    this.searchPanel = selfRegisterSearchPanel;
    Connection.getInstance().addConnectionListener(this);
    txtSchool.setVisible(false);
    panel.setOpaque(false);
    setOpaque(false);
    panel.setBorder(new EmptyBorder(5, 5, 5, 5));
    add(panel, BorderLayout.CENTER);
    cmbCategory.setModel(categoryModel);
    cmbCategory.addActionListener(this);
    cmbSchool.setModel(schoolModel);
    cmbSchool.addActionListener(this);
    btnApply.setEnabled(false);
  }

  /**
   * JComboBox fires an action event from setSelectedItem, so these calls also run actionPerformed.
   * That re-checks the apply button and hides the free-text field once the school index is -1.
   */
  public void reset() {
    btnApply.setEnabled(false);
    txtSchool.setText("");
    cmbCategory.setSelectedItem(null);
    cmbSchool.setSelectedItem(null);
    cmbSchool.setSelectedIndex(-1);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == cmbCategory) {
      validateButton();
    }
    else if (e.getSource() == cmbSchool) {
      // Index 1 is the "Annen skole" entry added in connect. revalidate lays the panel out again
      // after the field is shown or hidden.
      txtSchool.setVisible(cmbSchool.getSelectedIndex() == 1);
      revalidate();
    }
  }

  public void validateButton() {
    // Index -1 means no category is chosen. Choosing a category calls this, but a change in the
    // search panel only updates the button if something calls validateButton.
    btnApply.setEnabled(searchPanel.isGoodToGo() && cmbCategory.getSelectedIndex() >= 0);
  }

  @Override
  public void connect() throws Exception {
    Show show = TopTourShowManager.getInstance().getShow();
    // A null auth_level counts as 9, and a category is listed when its level is at least the
    // user's or is 0. Example: for a user at level 3, levels 5, null and 0 are listed and level 2
    // is not. Deleted rows are excluded, and the list is ordered by rank.
    categoryModel.load(Category.class,
        "select * from ixshow_prices where show_id = ? and (ifnull(auth_level, 9) >= ? or auth_level = 0) and (deleted is null or deleted = false) order by rank",
        new Object[] { show.getShowID(), Connection.getInstance().getAccessToken().getAuthorizationLevel() });
    // The returned count decides whether the school row is shown.
    int loaded = schoolModel.loadSynched(Supplier.class, "select * from leverandor where partner_id = ? and ikke_leverandor and kategori_id = ? order by navn", new Object[] {
        Connection.getInstance().getPartner().getPartnerID(), TopTourConstants.DELTAKER_KATEGORI_ID });
    if (loaded > 0) {
      // The two fixed entries are added on the Swing event thread, after the loaded schools.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          schoolModel.insert(0, "Ingen skole");
          schoolModel.insert(1, "Annen skole");
        }
      });
    }
    else {
      // Hides the school combo and its label when the partner has no schools in the participant
      // category.
      cmbSchool.setVisible(false);
      lblSchool.setVisible(false);
    }
  }

  @Override
  public void disconnect() {
    // Models are released but not emptied here.
    categoryModel.release();
    schoolModel.release();
  }

  @Override
  public String getDescription() {
    return "Kategorier";
  }

  private void $$$setupUI$$$() {
    panel = new JPanel();
    // Components sit in columns 1, 3, 5 and 7, separated by 4dlu gap columns. Column 3 is fixed at
    // 280px and holds the combos and the free-text field.
    panel.setLayout(
        new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:280px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow",
            "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;28px):noGrow"));
    final JLabel categoryLabel = new JLabel();
    categoryLabel.setText("Priskategori");
    Font categoryLabelFont = categoryLabel.getFont();
    if (categoryLabelFont != null) categoryLabel.setFont(new Font(categoryLabelFont.getName(), categoryLabelFont.getStyle(), 16));
    // The RGB value -1 is opaque white, so the labels show up against the see-through panel.
    categoryLabel.setForeground(new Color(-1));
    panel.add(categoryLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JComboBox categoryBox = new JComboBox();
    cmbCategory = categoryBox;
    Font categoryBoxFont = categoryBox.getFont();
    if (categoryBoxFont != null) categoryBox.setFont(new Font(categoryBoxFont.getName(), categoryBoxFont.getStyle(), 16));
    panel.add(categoryBox, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel schoolLabel = new JLabel();
    lblSchool = schoolLabel;
    schoolLabel.setText("Elev ved skole");
    Font schoolLabelFont = schoolLabel.getFont();
    if (schoolLabelFont != null) schoolLabel.setFont(new Font(schoolLabelFont.getName(), schoolLabelFont.getStyle(), 16));
    schoolLabel.setForeground(new Color(-1));
    panel.add(schoolLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JComboBox schoolBox = new JComboBox();
    cmbSchool = schoolBox;
    Font schoolBoxFont = schoolBox.getFont();
    if (schoolBoxFont != null) schoolBox.setFont(new Font(schoolBoxFont.getName(), schoolBoxFont.getStyle(), 16));
    panel.add(schoolBox, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JTextField schoolField = new JTextField();
    txtSchool = schoolField;
    Font schoolFieldFont = schoolField.getFont();
    if (schoolFieldFont != null) schoolField.setFont(new Font(schoolFieldFont.getName(), schoolFieldFont.getStyle(), 16));
    // The free-text field goes in row 5, under the school combo, stretched to the full column
    // width.
    panel.add(schoolField, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JButton applyButton = new JButton();
    btnApply = applyButton;
    applyButton.setText("Meld på");
    Font applyButtonFont = applyButton.getFont();
    if (applyButtonFont != null) applyButton.setFont(new Font(applyButtonFont.getName(), applyButtonFont.getStyle(), 16));
    panel.add(applyButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JButton cancelButton = new JButton();
    btnCancel = cancelButton;
    cancelButton.setEnabled(true);
    cancelButton.setText("Avbryt");
    Font cancelButtonFont = cancelButton.getFont();
    if (cancelButtonFont != null) cancelButton.setFont(new Font(cancelButtonFont.getName(), cancelButtonFont.getStyle(), 16));
    panel.add(cancelButton, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    // Returns the inner form panel, the same one the constructor adds to the center of this panel.
    return panel;
  }

}
