/*
 * Lets the user set or remove the partner's default ticket advertisement image. The chosen JPG is
 * shown scaled to fit the page. On save, the file bytes are uploaded to the partner's remote
 * customer files and the image's public location is recorded on the partner. If no file is chosen,
 * save deletes the remote image and clears that field instead. select downloads any existing image
 * in a background thread and makes it the tracker's baseline. LogoChange reports a change only
 * when the base tracker does and saveLogo is set; imageLoaded and the remove action set saveLogo,
 * and background threads share origImage, file and saveLogo with the GUI actions.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.server.RemoteCustomerFiles;
import com.dx.gui.ImagePanel;
import com.dx.gui.ObjectChange;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class NyEditBillettReklamePage extends BasicInfoPage implements ImagePanel.Listener {
    /**
     * Gate for the change tracker. It is false when the panel reports an image larger than
     * 504x142, so an oversize image never counts as a pending change.
     */
    private boolean saveLogo;
    /**
     * Starts with null as its original value; select resets it to the downloaded image.
     */
    private LogoChange change;
    /**
     * Relative path of the image in the partner's remote files, used for exists, write and delete
     * and when building the stored location.
     */
    private static final String IMAGES_BILLETTREKLAME_JPG = "images/billettreklame.jpg";
    /**
     * Full-size image, either downloaded by select or read from the chosen file; the panel only
     * ever gets a scaled copy from resizeAndSetImage.
     */
    private BufferedImage origImage;
    /**
     * Non-null makes save upload this file; null makes save delete the remote image. It is set by
     * the open action and cleared by the remove action.
     */
    private File file;
    private RemoveImageAction removeAction = new RemoveImageAction();
    /**
     * Keeps the remove action enabled exactly while the panel holds an image.
     */
    private ImagePanel imagePanel = new ImagePanel() {
        @Override
        public void setImage(Image image) {
            removeAction.setEnabled(image != null);
            super.setImage(image);
        }
    };
    private ArrayList<Action> actions = new ArrayList<>(Arrays.asList(new Action[]{new OpenImageAction(), removeAction}));

    /**
     * Starts with an empty panel, which also disables remove, registers the tracker with the base
     * page and subscribes to the panel's imageLoaded callbacks.
     */
    public NyEditBillettReklamePage(BasicInfoBrowser basicInfoBrowser) throws HeadlessException {
        super(basicInfoBrowser);
        imagePanel.setImage((Image) null);
        setLayout(new BorderLayout());
        add(imagePanel, BorderLayout.CENTER);
        change = new LogoChange(null);
        addChange(change);
        imagePanel.addListener(this);
    }

    @Override
    public void cleanup() {

    }

    @Override
    public List<Action> getActions() {
        return actions;
    }

    @Override
    public String getName() {
        return "Billettreklame";
    }

    @Override
    public String getDescription() {
        return "Rediger standard billettreklame";
    }

    @Override
    public void save() throws Exception {
        // Remote calls run on a new thread, so save returns before the upload finishes; failures
        // are shown through GuiUtil.showError rather than thrown to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Partner partner = Connection.getInstance().getPartner();
                    RemoteCustomerFiles files = RemoteHttpProxy.getInstance(RemoteCustomerFiles.class);
                    if (file != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        IOUtil.copy(new FileInputStream(file), baos);
                        files.writeFile(partner.getPartnerID(), IMAGES_BILLETTREKLAME_JPG, baos.toByteArray());
                        // The base address, partner id and image path are joined with slashes, so
                        // partner 42 gives a location ending in /42/images/billettreklame.jpg.
                        partner.setBillettReklame(String.format("%s/%d/%s", "https://files.vendor.example/customerfiles", partner.getPartnerID(), IMAGES_BILLETTREKLAME_JPG));
                        partner.save();
                    } else {
                        // The delete runs only if the file exists remotely, but the partner field
                        // is cleared and saved either way.
                        if (files.exists(partner.getPartnerID(), IMAGES_BILLETTREKLAME_JPG)) {
                            files.deleteFile(partner.getPartnerID(), IMAGES_BILLETTREKLAME_JPG);
                        }
                        partner.setBillettReklame("");
                        partner.save();
                    }
                } catch (Exception ex) {
                    GuiUtil.showError(ex);
                }
            }
        }).start();
    }

    @Override
    public void select() {
        // If the partner has no remote image, the panel and tracker are left as they are.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteCustomerFiles files = RemoteHttpProxy.getInstance(RemoteCustomerFiles.class);
                    long pid = Connection.getInstance().getPartner().getPartnerID();
                    if (files.exists(pid, IMAGES_BILLETTREKLAME_JPG)) {
                        origImage = ImageIO.read(IOUtil.openConnection(new URL(String.format("%s/%d/%s", "https://files.vendor.example/customerfiles", pid, IMAGES_BILLETTREKLAME_JPG))).getInputStream());
                        resizeAndSetImage();
                        // The value is set and then the changes are cleared, so the downloaded
                        // image becomes the baseline and is not reported as an unsaved edit.
                        change.setValue(origImage);
                        change.clearChanges();
                    }
                } catch (IOException e) {
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }


    /**
     * Does nothing while origImage is null; otherwise it scales on a new thread using the page
     * size at the moment the thread runs.
     */
    private void resizeAndSetImage() {
        if (origImage != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Dimension md = getSize();
                    int w = origImage.getWidth(NyEditBillettReklamePage.this);
                    int h = origImage.getHeight(NyEditBillettReklamePage.this);
                    Image image = origImage;
                    // Shrink the image to fit inside the page, keeping its aspect ratio
                    if (w > md.width || h > md.height) {
                        double wp = (double) (md.width) / w;
                        double hp = (double) (md.height) / h;
                        // Scales both sides by the smaller factor so the image fits both ways.
                        // Example: an 800x200 image on a 400x300 page gives wp 0.5 and hp 1.5, so
                        // wp is used and the result is 400x100; a 200x600 image gives hp 0.5 and a
                        // result of 100x300.
                        if (wp > hp) {
                            image = origImage.getScaledInstance((int) (w * hp), (int) (h * hp), java.awt.Image.SCALE_AREA_AVERAGING);
                        } else {
                            image = origImage.getScaledInstance((int) (w * wp), (int) (h * wp), java.awt.Image.SCALE_AREA_AVERAGING);
                        }
                    }
                    imagePanel.setImage(image);
                }
            }).start();
        }
    }

    @Override
    public void imageLoaded(ImagePanel source, Image image, int width, int height) {
        if (image != null) {
            // Both limits are inclusive: 504x142 is accepted and 505x142 is rejected. fireChange
            // then lets listeners re-query isChanged with the new saveLogo.
            if (width <= 504 && height <= 142) {
                saveLogo = true;
            } else {
                saveLogo = false;
                JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), String.format("Billettreklamen er for stor (%dx%d). Skal ikke være mer enn 504x142. Reklame vil ikke bli lagret", width, height));
            }
            change.doFireChange();
        }
    }

    private class RemoveImageAction extends GenericAction {

        public RemoveImageAction() {
            super("Fjern reklame", "Fjern billettreklame", ImageLoader.loadImageIcon("dx", "delete.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            file = null;
            // saveLogo is set so the removal itself counts as a change, and file is nulled so save
            // deletes the remote image.
            saveLogo = true;
            imagePanel.setImage((Image) null);
            change.setValue(null);
        }
    }

    private class OpenImageAction extends GenericAction {

        private JFileChooser fileChooser;

        public OpenImageAction() {
            super("Åpne fil", "Åpne ny billedfil for billettreklame", ImageLoader.loadImageIcon("dx", "picture.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The chooser is built once and reused, so it keeps its current directory. Its filter
            // shows directories for navigation and names ending in .jpg in any case.
            if (fileChooser == null) {
                fileChooser = new JFileChooser();
                fileChooser.setFileFilter(new FileFilter() {

                    @Override
                    public boolean accept(File f) {
                        String fn = f.getName().toUpperCase();
                        return f.isDirectory() || fn.endsWith(".JPG");
                    }

                    @Override
                    public String getDescription() {
                        return ".jpg";
                    }
                });
            }
            if (fileChooser.showOpenDialog(GuiUtil.getMainFrame()) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File f = fileChooser.getSelectedFile();
            if (f != null) {
                try {
                    origImage = ImageIO.read(f);
                    // file is assigned only after the read succeeds, so a failed read keeps the
                    // earlier selection.
                    file = f;
                    change.setValue(origImage);
                    resizeAndSetImage();
                } catch (IOException e1) {
                    GuiUtil.showError(e1);
                }
            }
        }
    }

    private class LogoChange extends ObjectChange {

        public LogoChange(Object org) {
            super(org);
        }

        @Override
        public boolean isChanged() {
            return super.isChanged() && saveLogo;
        }

        /**
         * Lets the outer page trigger fireChange after saveLogo changes.
         */
        public void doFireChange() {
            fireChange();
        }
    }
}
