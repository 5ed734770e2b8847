package com.dx.efestival.accreditation;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.ebillett.gui.LoadingDialog;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.AccreditetPerson;
import com.dx.gui.ImagePanel;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class AccreditPersonDetailPanel implements ActionListener {
    private JPanel mainPanel;
    private JLabel lblFirstname;
    private JLabel lblLastname;
    private JLabel lblAddr1;
    private JLabel lblAddr2;
    private JLabel lblBirth;
    private JLabel lblEmail;
    private JLabel lblPhone;
    private JLabel lblMobile;
    private JLabel lblPostalCode;
    private JLabel lblPost;
    private ImagePanel imagePanel;
    private JLabel lblGruppe;
    private JButton btnAccredit;
    private JButton btnAscuirePicture;
    private JButton btnChangePicture;

    private PrintAccreditCard printAccreditCard;
    private DateFormat dateFormat;
    private AccreditationPersonTable table;
    private AccreditetPerson person;

    public AccreditPersonDetailPanel(AccreditationPersonTable table) {
        $$$setupUI$$$();
        this.printAccreditCard = PrintAccreditCard.getInstance();
        this.dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
        this.table = table;

        reset();
        btnAccredit.addActionListener(this);
        btnChangePicture.addActionListener(this);
        btnAscuirePicture.addActionListener(this);

        btnAccredit.setEnabled(false);
        btnChangePicture.setEnabled(false);
        btnAscuirePicture.setEnabled(false);
    }

    public void reset() {
        lblFirstname.setText("");
        lblLastname.setText("");
        lblAddr1.setText("");
        lblAddr2.setText("");
        lblBirth.setText("");
        lblEmail.setText("");
        lblPhone.setText("");
        lblMobile.setText("");
        lblPostalCode.setText("");
        lblPost.setText("");
        lblGruppe.setOpaque(false);
        lblGruppe.setForeground(Color.black);
        lblGruppe.setText(" ");
        imagePanel.setImage((Image)null);
        btnAccredit.setEnabled(false);
        btnChangePicture.setEnabled(false);
        btnAscuirePicture.setEnabled(false);
    }

    public void select(AccreditetPerson person) {
        this.person = person;

        if (person == null) {
            reset();
        } else {
            lblFirstname.setText(person.getFirstName());
            lblLastname.setText(person.getLastName());
            lblAddr1.setText(person.getAddr1());
            lblAddr2.setText(person.getAddr2());
            Date birth = person.getBirth();
            lblBirth.setText(birth != null ? dateFormat.format(birth) : "");
            lblEmail.setText(person.getEmail());
            lblPhone.setText(person.getTelephone());
            lblMobile.setText(person.getMobilePhone());
            lblPostalCode.setText(person.getPostalCode());
            lblPost.setText(person.getPost());

            lblGruppe.setOpaque(false);
            lblGruppe.setForeground(Color.black);
            String background = person.getBackground();
            if (background != null && background.length() > 0) {
                lblGruppe.setOpaque(true);
                lblGruppe.setBackground(Util.parseColor(background));
            }
            String foreground = person.getForeground();
            if (foreground != null && foreground.length() > 0) {
                lblGruppe.setForeground(Util.parseColor(foreground));
            }
            lblGruppe.setText(person.getGroup());

            Image image = person.getImage();
            if (image != null)
                image = image.getScaledInstance(100, 120, Image.SCALE_SMOOTH);
            else
                image = ImageLoader.loadImage("images", "genericperson.gif");


            imagePanel.setImage(image);

            btnAccredit.setEnabled(ProjectSelectionManager.getInstance().getOrdre() != null);
            btnChangePicture.setEnabled(true);
            btnAscuirePicture.setEnabled(true);
        }
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnAccredit) {
            new RunnableDialog("Akkrediterer", "Skriver ut akkrediteringskort", new RunnableTask() {
                public void run() {
                    try {
                        printAccreditCard.print();
                        if (!person.isAcredited()) {
                            ProjectSelectionManager.getInstance().getOrdre();

                            person.setAcredited(true);
                            table.personAccredited(person);
                        }
                    } catch (Exception e) {
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        } else if (e.getSource() == btnChangePicture) {
            new Thread(new Runnable() {
                public void run() {
                    final JFileChooser fileChooser = new JFileChooser();
                    fileChooser.setFileFilter(new FileFilter() {
                        public boolean accept(File f) {
                            return f.isDirectory() || f.getAbsolutePath().endsWith(".jpg");
                        }

                        public String getDescription() {
                            return ".jpg";
                        }
                    });
                    if (fileChooser.showOpenDialog(GuiUtil.getMainFrame()) != JFileChooser.APPROVE_OPTION) {
                        return;
                    }

                    File file = fileChooser.getSelectedFile();
                    if (file != null) {
                        LoadingDialog loadingDialog = new LoadingDialog("Lagrer bilde");
                        try {
                            BufferedImage image = ImageIO.read(file);
                            person.setImage(image);
                            imagePanel.setImage(image.getScaledInstance(100, 200, Image.SCALE_SMOOTH));
                        } catch (Exception e1) {
                            GuiUtil.showError(e1);
                        } finally {
                            loadingDialog.dispose();
                        }
                    }
                }
            }).start();
        } else if (e.getSource() == btnAscuirePicture) {
            final BufferedImage image = new AscuirePictureDialog().getImage();
            if (image != null) {
                new RunnableDialog("Lagrer bilde", "Lagrer bilde", new RunnableTask() {
                    public void run() {
                        try {
                            person.setImage(image);
                        } catch (Exception e1) {
                            GuiUtil.showError(e1);
                        }
                    }
                }, true);
                imagePanel.setImage(image.getScaledInstance(100, 200, Image.SCALE_SMOOTH));
            }
        }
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
        mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:173px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:100px:noGrow", "center:18px:noGrow,top:2dlu:noGrow,center:max(d;4px):noGrow,top:2dlu:noGrow,center:max(d;4px):noGrow,top:2dlu:noGrow,center:16px:noGrow,top:2dlu:noGrow,center:15px:noGrow,top:2dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JLabel firstnameCaption = new JLabel();
        firstnameCaption.setText("Fornavn");
        mainPanel.add(firstnameCaption, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lastnameCaption = new JLabel();
        lastnameCaption.setText("Etternavn");
        mainPanel.add(lastnameCaption, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel addressCaption = new JLabel();
        addressCaption.setText("Addresse");
        mainPanel.add(addressCaption, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblFirstname = new JLabel();
        lblFirstname.setText("Label");
        mainPanel.add(lblFirstname, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblLastname = new JLabel();
        lblLastname.setText("Label");
        mainPanel.add(lblLastname, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblAddr1 = new JLabel();
        lblAddr1.setText("Label");
        mainPanel.add(lblAddr1, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblAddr2 = new JLabel();
        lblAddr2.setText("Label");
        mainPanel.add(lblAddr2, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel birthCaption = new JLabel();
        birthCaption.setText("Fødselsdato");
        mainPanel.add(birthCaption, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblBirth = new JLabel();
        lblBirth.setText("Label");
        mainPanel.add(lblBirth, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel emailCaption = new JLabel();
        emailCaption.setText("E-post");
        mainPanel.add(emailCaption, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblEmail = new JLabel();
        lblEmail.setText("Label");
        mainPanel.add(lblEmail, new CellConstraints(3, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel phoneCaption = new JLabel();
        phoneCaption.setText("Telefon");
        mainPanel.add(phoneCaption, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel mobileCaption = new JLabel();
        mobileCaption.setText("Mobil");
        mainPanel.add(mobileCaption, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel postalCodeCaption = new JLabel();
        postalCodeCaption.setText("Postnummer");
        mainPanel.add(postalCodeCaption, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel postCaption = new JLabel();
        postCaption.setText("Poststed");
        mainPanel.add(postCaption, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblPhone = new JLabel();
        lblPhone.setText("Label");
        mainPanel.add(lblPhone, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblMobile = new JLabel();
        lblMobile.setText("Label");
        mainPanel.add(lblMobile, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblPostalCode = new JLabel();
        lblPostalCode.setText("Label");
        mainPanel.add(lblPostalCode, new CellConstraints(7, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblPost = new JLabel();
        lblPost.setText("Label");
        mainPanel.add(lblPost, new CellConstraints(7, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        imagePanel = new ImagePanel();
        mainPanel.add(imagePanel, new CellConstraints(9, 1, 1, 11, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblGruppe = new JLabel();
        lblGruppe.setText("Label");
        final Font lblGruppeFont = lblGruppe.getFont();
        if (lblGruppeFont != null)
            lblGruppe.setFont(new Font(lblGruppeFont.getName(), Font.BOLD, 20));
        mainPanel.add(lblGruppe, new CellConstraints(3, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnAccredit = new JButton();
        btnAccredit.setText("Akkrediter");
        mainPanel.add(btnAccredit, new CellConstraints(3, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnAscuirePicture = new JButton();
        btnAscuirePicture.setText("Ta bilde");
        mainPanel.add(btnAscuirePicture, new CellConstraints(9, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnChangePicture = new JButton();
        btnChangePicture.setText("Endre bilde");
        mainPanel.add(btnChangePicture, new CellConstraints(9, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
