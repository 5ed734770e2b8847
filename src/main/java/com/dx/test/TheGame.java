package com.dx.test;

import com.dx.common.GuiUtil;
import com.dx.common.SmoothLabel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class TheGame extends JPanel implements ActionListener {
    private JLabel label;
    private JButton btnTen;
    private JButton btnTwenty;
    private JButton btnFifty;
    private int best = 0;
    private int earned = 0;
    private JLabel lblWarning;
    private JLabel lblTimer;
    private long start;
    private JPanel main;
    private JRadioButton rdThousand;
    private JRadioButton rdFiveTousand;
    private JRadioButton rdTenThousand;
    private JButton btnStopp;
    private boolean playing;
    private int goal;

    public TheGame() {
        start = System.currentTimeMillis();
        playing = false;
        goal = 1000;

        btnTen.addActionListener(new Aksjon(10));
        btnTwenty.addActionListener(new Aksjon(20));
        btnFifty.addActionListener(new Aksjon(50));
        setLayout(new BorderLayout());
        add(main, BorderLayout.CENTER);
        ActionListener resetActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                best = 0;
            }
        };
        rdFiveTousand.addActionListener(resetActionListener);
        rdTenThousand.addActionListener(resetActionListener);
        rdThousand.addActionListener(resetActionListener);
        btnStopp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                endGame();
            }
        });
        lblWarning.setBorder(new LineBorder(Color.black, 1, true));
        GuiUtil.groupButtons(new AbstractButton[]{rdFiveTousand, rdTenThousand, rdThousand});
        new Timer(100, this).start();
    }

    public static void main(String[] args) {
        GuiUtil.createFrame(new TheGame(), 400, 500);
    }

    private void doIt(int amount) {
        earned += amount;

        GregorianCalendar cal = new GregorianCalendar();
        if (cal.get(Calendar.SECOND) % 3 == 0 && amount == 50) {
            earned = 0;
        }
        if (earned >= goal) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    long seconds = (now - start) / 1000;
                    if (best == 0 || seconds < best) {
                        best = (int) seconds;
                        JOptionPane.showMessageDialog(GuiUtil.getMainFrame(),
                                String.format("GRATULERER!!!! Ny rekord: %d sekunder", best), "Vunnet", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(GuiUtil.getMainFrame(),
                                String.format("Beklager, men du slo ikke rekorden på %d sekunder, du klarte bare %d", best,
                                        seconds), "Vunnet", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            });
            endGame();
        }
        label.setText(String.format("Du har tjent kr: %d,-", earned));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (playing) {
            GregorianCalendar cal = new GregorianCalendar();
            if (cal.get(Calendar.SECOND) % 3 == 0){
                lblWarning.setText("IKKE NÅ!!!");
            } else {
                lblWarning.setText("");
            }
            lblTimer.setText(String.format("%d sekunder", (System.currentTimeMillis() - start) / 1000));
        } else {
            lblWarning.setText("");
            lblTimer.setText("0 sekunder");
        }
    }

    private void endGame() {
        playing = false;
        rdFiveTousand.setEnabled(true);
        rdThousand.setEnabled(true);
        rdTenThousand.setEnabled(true);
        btnStopp.setEnabled(false);
    }

    private void startGame() {
        earned = 0;
        rdFiveTousand.setEnabled(false);
        rdThousand.setEnabled(false);
        rdTenThousand.setEnabled(false);
        playing = true;
        btnStopp.setEnabled(true);
        start = System.currentTimeMillis();
        if (rdTenThousand.isSelected()) {
            goal = 10000;
        } else if (rdThousand.isSelected()) {
            goal = 1000;
        } else {
            goal = 5000;
        }
    }

    {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
        $$$setupUI$$$();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        main = new JPanel();
        main.setLayout(new FormLayout("fill:120px:grow", "center:230px:grow(2.0),top:4dlu:noGrow,center:max(d;4px):grow"));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FormLayout("fill:10px:grow,left:4dlu:noGrow,fill:10px:grow,left:4dlu:noGrow,fill:10px:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:6dlu:noGrow,center:140px:noGrow"));
        main.add(panel1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Spill", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final SmoothLabel smoothLabel1 = new SmoothLabel();
        label = smoothLabel1;
        label.setText("Du har tjent: 0,-");
        Font labelFont = smoothLabel1.getFont();
        if (labelFont != null) smoothLabel1.setFont(new Font(labelFont.getName(), labelFont.getStyle(), 26));
        panel1.add(smoothLabel1, new CellConstraints(1, 1, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton button1 = new JButton();
        btnTen = button1;
        Font buttonFont = button1.getFont();
        if (buttonFont != null) button1.setFont(new Font(buttonFont.getName(), buttonFont.getStyle(), 20));
        button1.setText("10,-");
        panel1.add(button1, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton button2 = new JButton();
        btnTwenty = button2;
        Font button2Font = button2.getFont();
        if (button2Font != null) button2.setFont(new Font(button2Font.getName(), button2Font.getStyle(), 20));
        button2.setText("20,-");
        panel1.add(button2, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton button3 = new JButton();
        btnFifty = button3;
        Font button3Font = button3.getFont();
        if (button3Font != null) button3.setFont(new Font(button3Font.getName(), button3Font.getStyle(), 20));
        button3.setText("50,-");
        panel1.add(button3, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        SmoothLabel smoothLabel2 = new SmoothLabel();
        lblTimer = smoothLabel2;
        smoothLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        smoothLabel2.setText("0 sekunder");
        Font label1Font = smoothLabel2.getFont();
        if (label1Font != null) smoothLabel2.setFont(new Font(label1Font.getName(), label1Font.getStyle(), 26));
        panel1.add(smoothLabel2, new CellConstraints(1, 5, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        SmoothLabel smoothLabel3 = new SmoothLabel();
        lblWarning = smoothLabel3;
        smoothLabel3.setText("");
        Font label2Font = smoothLabel3.getFont();
        if (label2Font != null) smoothLabel3.setFont(new Font(label2Font.getName(), label2Font.getStyle(), 72));
        panel1.add(smoothLabel3, new CellConstraints(1, 7, 5, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        JButton button4 = new JButton();
        btnStopp = button4;
        Font button4Font = button4.getFont();
        if (button4Font != null) button4.setFont(new Font(button4Font.getName(), button4Font.getStyle(), 20));
        button4.setText("Stopp");
        panel1.add(button4, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FormLayout("fill:d:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(panel2, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Oppsett", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JRadioButton radioButton1 = new JRadioButton();
        rdThousand = radioButton1;
        radioButton1.setText("Tjen 1000,-");
        radioButton1.setSelected(true);
        panel2.add(radioButton1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JRadioButton radioButton2 = new JRadioButton();
        rdFiveTousand = radioButton2;
        radioButton2.setText("Tjen 5000,-");
        panel2.add(radioButton2, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton radioButton3 = new JRadioButton();
        rdTenThousand = radioButton3;
        radioButton3.setText("Tjen 10000,-");
        panel2.add(radioButton3, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }

    private class Aksjon implements ActionListener {
        private int amount;

        private Aksjon(int amount) {
            this.amount = amount;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (!playing) {
                startGame();
            }
            doIt(amount);
        }
    }
}
