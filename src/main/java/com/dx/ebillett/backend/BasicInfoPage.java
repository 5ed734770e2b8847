/*
 * A base class for settings pages that tracks a list of Change sources registered through
 * addChange. isChanged is true if any of them is changed, and clearChanges clears them all.
 * Whenever one of them fires, the page passes itself on to its own listener, so the listener is
 * told which page changed and not which field.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;

public abstract class BasicInfoPage extends JPanel implements ChangeListener, Change
{
   /**
    * Null when the no-argument constructor is used and setListener has not been called, in which
    * case change events are dropped.
    */
   private ChangeListener listener;
   
   private ArrayList<Change> changes = new ArrayList<Change>();
   
   protected BasicInfoPage(ChangeListener listener)
   {
      this.listener = listener;  
   }
   
   public void setListener(ChangeListener listener)
   {
      this.listener = listener;
   }
   
   protected BasicInfoPage()
   {      
   }
   
   public void cleanup()
   {      
   }
   
   @Override
   public abstract String getName();

   public abstract String getDescription();

   public Icon getIcon()
   {
      return GuiUtil.createEmptyIcon(16, 16);
   }
   
   public void change(Change change)
   {
      if (listener != null)
      {
         // Passes this page, not the source change, so the listener can ask the page as a whole
         // whether it is changed.
         listener.change(this);
      }
   }
   
   /**
    * Both registration methods do nothing, so the only listener a page reports to is the one from
    * the constructor or setListener.
    */
   public void addChangeListener(ChangeListener listener)
   {      
   }
   
   public void removeChangeListener(ChangeListener listener)
   {   
   }
   
   protected void addChange(Change change)
   {
      changes.add(change);
      // The page subscribes to each change it tracks, which is how edits reach change above.
      change.addChangeListener(this);
   }
   
   public abstract void save() throws Exception;
   
   public abstract void select();
   
   
   public List<Action> getActions()
   {
      // Null means the page adds no toolbar actions; the browser checks for null before using the
      // list.
      return null;
   }
   
   public boolean isChanged()
   {
      for (int i = 0; i < changes.size(); i++)
      {
         Change c = changes.get(i);
         if (c.isChanged())
         {
            return true;
         }
      }
      
      return false;
   }
   
   public void clearChanges()
   {
      for (int i = 0; i < changes.size(); i++)
      {
         Change c = changes.get(i);
         c.clearChanges();
      }  
   }
}
