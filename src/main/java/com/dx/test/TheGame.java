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
        final JPanel pnlSpill = new JPanel();
        pnlSpill.setLayout(new FormLayout("fill:10px:grow,left:4dlu:noGrow,fill:10px:grow,left:4dlu:noGrow,fill:10px:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:6dlu:noGrow,center:140px:noGrow"));
        main.add(pnlSpill, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlSpill.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Spill", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final SmoothLabel lblEarned = new SmoothLabel();
        label = lblEarned;
        label.setText("Du har tjent: 0,-");
        Font lblEarnedFont = lblEarned.getFont();
        if (lblEarnedFont != null) lblEarned.setFont(new Font(lblEarnedFont.getName(), lblEarnedFont.getStyle(), 26));
        pnlSpill.add(lblEarned, new CellConstraints(1, 1, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton btnKr10 = new JButton();
        btnTen = btnKr10;
        Font btnKr10Font = btnKr10.getFont();
        if (btnKr10Font != null) btnKr10.setFont(new Font(btnKr10Font.getName(), btnKr10Font.getStyle(), 20));
        btnKr10.setText("10,-");
        pnlSpill.add(btnKr10, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton btnKr20 = new JButton();
        btnTwenty = btnKr20;
        Font btnKr20Font = btnKr20.getFont();
        if (btnKr20Font != null) btnKr20.setFont(new Font(btnKr20Font.getName(), btnKr20Font.getStyle(), 20));
        btnKr20.setText("20,-");
        pnlSpill.add(btnKr20, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton btnKr50 = new JButton();
        btnFifty = btnKr50;
        Font btnKr50Font = btnKr50.getFont();
        if (btnKr50Font != null) btnKr50.setFont(new Font(btnKr50Font.getName(), btnKr50Font.getStyle(), 20));
        btnKr50.setText("50,-");
        pnlSpill.add(btnKr50, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        SmoothLabel lblSeconds = new SmoothLabel();
        lblTimer = lblSeconds;
        lblSeconds.setHorizontalAlignment(SwingConstants.RIGHT);
        lblSeconds.setText("0 sekunder");
        Font lblSecondsFont = lblSeconds.getFont();
        if (lblSecondsFont != null) lblSeconds.setFont(new Font(lblSecondsFont.getName(), lblSecondsFont.getStyle(), 26));
        pnlSpill.add(lblSeconds, new CellConstraints(1, 5, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        SmoothLabel lblNotNow = new SmoothLabel();
        lblWarning = lblNotNow;
        lblNotNow.setText("");
        Font lblNotNowFont = lblNotNow.getFont();
        if (lblNotNowFont != null) lblNotNow.setFont(new Font(lblNotNowFont.getName(), lblNotNowFont.getStyle(), 72));
        pnlSpill.add(lblNotNow, new CellConstraints(1, 7, 5, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        JButton btnEndGame = new JButton();
        btnStopp = btnEndGame;
        Font btnEndGameFont = btnEndGame.getFont();
        if (btnEndGameFont != null) btnEndGame.setFont(new Font(btnEndGameFont.getName(), btnEndGameFont.getStyle(), 20));
        btnEndGame.setText("Stopp");
        pnlSpill.add(btnEndGame, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlOppsett = new JPanel();
        pnlOppsett.setLayout(new FormLayout("fill:d:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(pnlOppsett, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlOppsett.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Oppsett", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JRadioButton rdGoal1000 = new JRadioButton();
        rdThousand = rdGoal1000;
        rdGoal1000.setText("Tjen 1000,-");
        rdGoal1000.setSelected(true);
        pnlOppsett.add(rdGoal1000, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JRadioButton rdGoal5000 = new JRadioButton();
        rdFiveTousand = rdGoal5000;
        rdGoal5000.setText("Tjen 5000,-");
        pnlOppsett.add(rdGoal5000, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton rdGoal10000 = new JRadioButton();
        rdTenThousand = rdGoal10000;
        rdGoal10000.setText("Tjen 10000,-");
        pnlOppsett.add(rdGoal10000, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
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
