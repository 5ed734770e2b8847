/*
 * A settings screen. A list down the left side names each settings page, the centre shows the
 * selected page, and a toolbar at the top holds a Save action plus whatever actions the selected
 * page adds. Every page reports its edits to this browser, which then turns Save on or off
 * depending on whether any page has unsaved changes. Save runs on a new thread, saving and
 * clearing each changed page in list order behind a loading dialog.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXToolbar;
import com.dx.gui.LineBorder;
import com.dx.gui.ListLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;

public class BasicInfoBrowser extends JPanel implements ChangeListener
{
   /**
    * The order of this list sets both the order of the list entries and the order in which pages
    * are saved.
    */
   private ArrayList<BasicInfoPage> pages = new ArrayList<BasicInfoPage>();

   private BasicInfoPage currentInfoPage;

   private JPanel mainPanel = new JPanel(new BorderLayout());

   private BasicInfoListElement currentListElement;

   private DXToolbar toolbar;
   
   private SaveAction saveAction;

   public BasicInfoBrowser()
   {
      setLayout(new BorderLayout());

      PartnerInfoPage partnerInfoPage = new PartnerInfoPage(this);
      pages.add(partnerInfoPage);

      pages.add(new StandardCategoryPage(this));
      pages.add(new ShowTypePage(this));
      RoomPage roomPage = new RoomPage(this);
      pages.add(roomPage);
      pages.add(new CashRegisterInfoPage(this));
      pages.add(new UserSetupPage(this));
      pages.add(new NyEditBillettReklamePage(this));

      JPanel pnlList = new JPanel(new ListLayout());
      pnlList.setOpaque(true);
      BasicInfoListElement defaultElement = null;
      pnlList.setBackground(Util.parseColor("008080"));
      for (int i = 0; i < pages.size(); i++)
      {
         BasicInfoPage p = pages.get(i);
         BasicInfoListElement bil = new BasicInfoListElement(p, this);
         pnlList.add(bil);
         // Remembers the PartnerInfoPage entry so it can be preselected below.
         if (p instanceof PartnerInfoPage)
         {
            defaultElement = bil;
         }
      }
      pnlList.setBorder(new LineBorder(false, false, true, false));

      toolbar = new DXToolbar();
      
      saveAction = new SaveAction();
      // Stays disabled until change reports that some page is changed.
      saveAction.setEnabled(false);
      toolbar.add(saveAction);

      toolbar.addSeparator();
      
      add(pnlList, BorderLayout.WEST);
      // Preselects the PartnerInfoPage entry. This must run before currentInfoPage is added below,
      // because it is what sets currentInfoPage.
      pageSelected(defaultElement, partnerInfoPage);
      mainPanel.add(currentInfoPage, BorderLayout.CENTER);
      add(mainPanel, BorderLayout.CENTER);
      add(toolbar, BorderLayout.NORTH);

   }
   
   private class SaveAction extends GenericAction
   {
      public SaveAction()
      {
         super("Lagre", "Lagre grunnopplysninger", ImageLoader.loadImageIcon("dx", "save.png"));
      }

      public void actionPerformed(ActionEvent e)
      {
         // Runs on a new thread, so the saves do not run on the thread that fired the action.
         new Thread(new Runnable()
         {
            public void run()
            {
               try
               {
                  LoadingPage.getInstance().showLoading("Lagrer...");
                  for (int i = 0; i < pages.size(); i++)
                  {
                     BasicInfoPage bp = pages.get(i);
                     if (bp.isChanged())
                     {
                        LoadingPage.getInstance().setText("Lagrer " + bp.getName());
                        bp.save();
                        // Clearing right after each save stops that page from being saved again.
                        // If a save throws, the loop stops: later pages stay unsaved, and Save
                        // stays enabled because setEnabled(false) is skipped.
                        bp.clearChanges();
                     }
                  }
                  setEnabled(false);
               }
               catch (Exception ex)
               {
                  GuiUtil.showError(ex);
               }
               finally
               {
                  LoadingPage.getInstance().dispose();
               }
            }
         }).start();
      }
   }

   /**
    * Swaps the selected page. The old page's toolbar actions are removed before the new page's are
    * added, so the toolbar only shows actions for the page on screen. bil must not be null.
    */
   public void pageSelected(BasicInfoListElement bil, BasicInfoPage bp)
   {
      if (currentInfoPage != null)
      {
         mainPanel.remove(currentInfoPage);
         
         List<Action> actions = currentInfoPage.getActions();
         if (actions != null)
         {
            for (int i = 0; i < actions.size(); i++)
            {
               Action a = actions.get(i);
               toolbar.removeAction(a);
            }
         }
         
      }
      
      if (currentListElement != null)
      {
         currentListElement.setSelected(false);
      }

      bil.setSelected(true);
      currentListElement = bil;

      currentInfoPage = bp;
      
      List<Action> actions = currentInfoPage.getActions();
      if (actions != null)
      {
         for (int i = 0; i < actions.size(); i++)
         {
            Action a = actions.get(i);
            toolbar.add(a);
         }
      }
      
      
      // select is called on every switch, including the first one made by the constructor.
      currentInfoPage.select();

      mainPanel.add(bp, BorderLayout.CENTER);
      // Revalidating and repainting makes the replaced child in the centre of mainPanel show up
      // straight away.
      mainPanel.invalidate();
      mainPanel.revalidate();
      mainPanel.repaint();
   }
   
   private boolean isChanged()
   {
      for (int i = 0; i < pages.size(); i++)
      {
         BasicInfoPage bp = pages.get(i);
         if (bp.isChanged())
         {
            return true;
         }
      }
   
      return false;      
   }

   public void change(Change change)
   {
      // The pages are created with this browser as their listener before saveAction is assigned,
      // so a change fired in that window would find it null.
      if (saveAction != null)
      {
        saveAction.setEnabled(isChanged());
      }
   }

}
