/*
 * Runs a full-screen self-registration kiosk. main sets up the connection, look and feel, locale,
 * keyboard handling and show manager, then places the panel built by the constructor in an
 * undecorated main frame. The screen is a CardLayout with main, search, basket and
 * new-registration cards. The header's "new" and "prev" links switch cards through activated, and
 * other panels call back through the static instance. register decides where a chosen entry goes:
 * an error if the person already has a ticket for the show, the registration form if the person is
 * imported, and otherwise the basket.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.BlowMeUpAction;
import com.dx.ebillett.EbillettBackgroundPanel;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.HtmlPanel;
import com.dx.gui.KeyboardManager;
import com.dx.gui.LineBorder;
import com.dx.gui.LinkListener;
import com.dx.net.EBConnect;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class TopTourSelfRegister implements LinkListener
{
   private EbillettBackgroundPanel background = new EbillettBackgroundPanel();
   
   private CardLayout cardLayout = new CardLayout();
   private SelfRegisterSearchPanel searchPanel = new SelfRegisterSearchPanel();
   private static final String CARD_SEARCH = "SEARCH";
   private static final String CARD_MAIN = "MAIN";
   private static final String CARD_SHOPPING_BASKET = "SHOPPING_BASKET";
   private static final String CARD_REGISTER = "REGISTER";
   private JPanel contentMain = new JPanel(cardLayout);
   private JPanel mainCardPanel = new JPanel();
   
   private SelfRegisterNewPanel selfRegisterNewPanel = new SelfRegisterNewPanel();
   
   /**
    * Set by the constructor, so it is null before one is built, and the newest instance replaces
    * any older one.
    */
   private static TopTourSelfRegister instance;
   private SelfRegisterShoppingBasket shoppingBasket = new SelfRegisterShoppingBasket();
   private SelfRegisterShoppingBasketPanel shoppingBasketPanel = new SelfRegisterShoppingBasketPanel(shoppingBasket);
   
   public TopTourSelfRegister()
   {
      instance = this;
      background.setHeaderLogo(null);
      
      JPanel content = background.getContentPane();
      contentMain.setOpaque(false);
      
      contentMain.add(mainCardPanel, CARD_MAIN);
      contentMain.add(searchPanel, CARD_SEARCH);
      contentMain.add(shoppingBasketPanel, CARD_SHOPPING_BASKET);
      contentMain.add(selfRegisterNewPanel, CARD_REGISTER);
      
      // Starts on the main card, which is an empty transparent panel over the background.
      cardLayout.show(contentMain, CARD_MAIN);
      
      mainCardPanel.setOpaque(false);
      
      content.setLayout(new BorderLayout());
      content.setBorder(new EmptyBorder(10, 10, 10, 10));
      
      HtmlPanel pnlTop = new HtmlPanel();
      // Both link names are sent to activated, which treats every name other than "new" the way it
      // treats "prev".
      pnlTop.registerAction("new", this);
      pnlTop.registerAction("prev", this);
      
      
      
      pnlTop.setSmooth(true);
      pnlTop.setOpaque(false);
      
      pnlTop.setBorder(new LineBorder(Color.white, true, true, false, false, new Insets(3, 0, 3, 0)));
      
      try
      {
         // Read as a resource next to this class, and decoded with the platform default charset.
         // If it is missing, the error is shown and the header stays empty, but the window is
         // still built.
         String html = new String(IOUtil.readFile(TopTourSelfRegister.class, "header.html"));
         pnlTop.setText(html);
      }
      catch (IOException e)
      {
         GuiUtil.showError(e);
      }
      
      // In BorderLayout.NORTH only the preferred height is used and the width is stretched, so the
      // width of 1 has no effect.
      pnlTop.setPreferredSize(new Dimension(1, 80));
      
      content.add(pnlTop, BorderLayout.NORTH);
      
      content.add(contentMain, BorderLayout.CENTER);
   }
   
   public void register(SelfRegisterEntry entry)
   {
      try
      {
         // Counts this person's tickets for the current show; zero means the person has not
         // registered yet.
         int count = Database.count("select count(*) from ixshow_tickets where show_id = ? and person_id = ?", new Object[] {TopTourShowManager.getInstance().getShow().getShowID(), entry.person.getId() });
         if (count == 0)
         {
            // Imported persons go through the registration form, filled from the entry, instead of
            // going straight into the basket.
            if (entry.person.isImported())
            {
               selfRegisterNewPanel.setup(entry);
               cardLayout.show(contentMain, CARD_REGISTER);
            }
            else
            {
               shoppingBasket.add(entry);
               cardLayout.show(contentMain, CARD_SHOPPING_BASKET);
            }
         }
         else
            GuiUtil.showError(String.format("%s er allerede p\u00e5meldt", entry.person.getName()), "Allerede p\u00e5meldt");
      }
      catch (DatabaseException e)
      {
         GuiUtil.showError(e);
      }
   }
   
   public void cancel()
   {
      // Returns to the basket when it holds rows, so a cancelled step does not hide items already
      // chosen.
      if (shoppingBasket.getRowCount() > 0)
         cardLayout.show(contentMain, CARD_SHOPPING_BASKET);
      else
         cardLayout.show(contentMain, CARD_MAIN);
   }
   
   public static TopTourSelfRegister getInstance()
   {
      return instance;
   }
   
   public static void main(String args[]) throws Exception
   {
      // The application values are given to the connection before any other setup.
      Connection.getInstance().setApplicationValues(new TopTourApplicationValues("registrering.exe", "Registrering"));
      System.setProperty("apple.laf.useScreenMenuBar", "true");
      
      // Set before any Swing component is made, so every component uses this look and feel; if the
      // class cannot be loaded, the exception ends main.
      UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");

      Locale.setDefault(new Locale("no", "NO"));
      
      KeyboardManager.setInstance(new DXKeyboardManager());
      
      Setup.initialize();
      Setup.getInstance();

      EBConnect.initialize();
      
      Connection.getInstance().addConnectionListener(new TopTourConstants());
      
      GenericAction.loadAction(BlowMeUpAction.class);
      // Initialized before the UI is built, since register reads the current show from it.
      TopTourShowManager.initialize();
      
      TopTourSelfRegister selfRegister = new TopTourSelfRegister();
      
      MainFrame frame = new MainFrame("Registrering", selfRegister.background);
      frame.blowUp(true);
      GuiUtil.center(frame);
      // dispose makes the frame non-displayable, and setUndecorated is only allowed on a frame
      // that is not displayable, so this order is required before showing it borderless.
      frame.dispose();
      frame.setUndecorated(true);
      frame.setVisible(true);
      
      GuiUtil.setMainFrame(frame);
      frame.getContentPane().invalidate();
   }

   public void activated(String name, String... args)
   {
      // "new" opens an empty registration form; any other name resets and shows the search card.
      if (name.equals("new"))
      {
         selfRegisterNewPanel.setup(null);
         cardLayout.show(contentMain, CARD_REGISTER);
      }
      else
      {
         searchPanel.reset();
         cardLayout.show(contentMain, CARD_SEARCH);
      }
   }

   public String getDescription(String[] args)
   {
      return null;
   }

   public void registrationCompleted()
   {
      cardLayout.show(contentMain, CARD_MAIN);
   }
   
   public void autoSearch(final String firstName, final String lastName, final Date birth, final Category category, final int selectedSchool, final String school)
   {
      // invokeLater lets this be called from any thread; the card is switched before the search
      // panel is filled and searches.
      SwingUtilities.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            cardLayout.show(contentMain, CARD_SEARCH);
            searchPanel.autoSearch(firstName, lastName, birth, category, selectedSchool, school);
         }
      });
   }

   public void showMain()
   {
      cardLayout.show(contentMain, CARD_MAIN);
   }
}
