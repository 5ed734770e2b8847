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

/**
 * Self-registration panel for choosing a price category and a school. Apply is enabled only when
 * the search panel is ready and a category is chosen.
 */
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
    // Builds the components first; the steps below use them.
    $$$setupUI$$$();
    this.categoryModel = new DXDataObjectComboModel();
    this.schoolModel = new DXDataObjectComboModel();
    this.searchPanel = selfRegisterSearchPanel;
    Connection.getInstance().addConnectionListener(this);
    // The free-text school field stays hidden until "Annen skole" is chosen.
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

  public void reset() {
    btnApply.setEnabled(false);
    txtSchool.setText("");
    // Clears both selections; the school combo is also set to index -1 so no entry remains
    // highlighted.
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
      // Index 1 is the "Annen skole" entry that connect inserts; index 0 is "Ingen skole".
      txtSchool.setVisible(cmbSchool.getSelectedIndex() == 1);
      revalidate();
    }
  }

  public void validateButton() {
    btnApply.setEnabled(searchPanel.isGoodToGo() && cmbCategory.getSelectedIndex() >= 0);
  }

  @Override
  public void connect() throws Exception {
    Show show = TopTourShowManager.getInstance().getShow();
    // Lists the show's prices visible at the user's level. A null auth_level counts as 9, and 0 is
    // visible to all. A user at level 3 sees prices at 5 or null, not at 2. Deleted rows are
    // excluded, ordered by rank.
    categoryModel.load(Category.class,
        "select * from ixshow_prices where show_id = ? and (ifnull(auth_level, 9) >= ? or auth_level = 0) and (deleted is null or deleted = false) order by rank",
        new Object[] { show.getShowID(), Connection.getInstance().getAccessToken().getAuthorizationLevel() });
    // loadSynched returns the row count. The two fixed entries are inserted on the event thread
    // afterwards, so they sit at indexes 0 and 1.
    int loaded = schoolModel.loadSynched(Supplier.class, "select * from leverandor where partner_id = ? and ikke_leverandor and kategori_id = ? order by navn", new Object[] {
        Connection.getInstance().getPartner().getPartnerID(), TopTourConstants.DELTAKER_KATEGORI_ID });
    if (loaded > 0) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          schoolModel.insert(0, "Ingen skole");
          schoolModel.insert(1, "Annen skole");
        }
      });
    }
    else {
      // Without any schools, the school combo and its label are hidden.
      cmbSchool.setVisible(false);
      lblSchool.setVisible(false);
    }
  }

  @Override
  public void disconnect() {
    // Releases both models when the connection ends.
    categoryModel.release();
    schoolModel.release();
  }

  @Override
  public String getDescription() {
    return "Kategorier";
  }

  private void $$$setupUI$$$() {
    panel = new JPanel();
    // Seven columns: label, gap, 280px field, gap, apply, gap, cancel. Five rows: category, gap,
    // school, gap, free-text school.
    panel.setLayout(
        new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:280px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow",
            "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;28px):noGrow"));
    final JLabel label1 = new JLabel();
    label1.setText("Priskategori");
    Font label1Font = label1.getFont();
    // Every component is set to 16pt, keeping family and style; the null check covers a component
    // with no font.
    if (label1Font != null) label1.setFont(new Font(label1Font.getName(), label1Font.getStyle(), 16));
    // Color(-1) has all RGB bits set, giving white.
    label1.setForeground(new Color(-1));
    panel.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JComboBox comboBox1 = new JComboBox();
    cmbCategory = comboBox1;
    Font comboBox1Font = comboBox1.getFont();
    if (comboBox1Font != null) comboBox1.setFont(new Font(comboBox1Font.getName(), comboBox1Font.getStyle(), 16));
    panel.add(comboBox1, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel label2 = new JLabel();
    lblSchool = label2;
    label2.setText("Elev ved skole");
    Font label2Font = label2.getFont();
    if (label2Font != null) label2.setFont(new Font(label2Font.getName(), label2Font.getStyle(), 16));
    label2.setForeground(new Color(-1));
    panel.add(label2, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JComboBox comboBox2 = new JComboBox();
    cmbSchool = comboBox2;
    Font comboBox2Font = comboBox2.getFont();
    if (comboBox2Font != null) comboBox2.setFont(new Font(comboBox2Font.getName(), comboBox2Font.getStyle(), 16));
    panel.add(comboBox2, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JTextField textField1 = new JTextField();
    txtSchool = textField1;
    Font textField1Font = textField1.getFont();
    if (textField1Font != null) textField1.setFont(new Font(textField1Font.getName(), textField1Font.getStyle(), 16));
    panel.add(textField1, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JButton button1 = new JButton();
    btnApply = button1;
    button1.setText("Meld på");
    Font button1Font = button1.getFont();
    if (button1Font != null) button1.setFont(new Font(button1Font.getName(), button1Font.getStyle(), 16));
    panel.add(button1, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JButton button2 = new JButton();
    btnCancel = button2;
    button2.setEnabled(true);
    button2.setText("Avbryt");
    Font button2Font = button2.getFont();
    if (button2Font != null) button2.setFont(new Font(button2Font.getName(), button2Font.getStyle(), 16));
    panel.add(button2, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return panel;
  }

}
