/*
 * Imports people from a file through the DataImport dialog. It first asks whether the imported
 * people should be linked to the open project, then does the rest on a new thread. That thread
 * picks the partner's stored import template from the vedlegg table or the one bundled with the
 * class, and runs the import with a PersonImportHandler. It saves the template back to the
 * database and reloads the cached people, suppliers and accreditation groups, which the handler
 * may have added to.
 */
package com.dx.efestival;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.csv.DataImport;
import com.dx.csv.ImportTemplate;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseWatcher;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;

import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.List;

import javax.swing.JOptionPane;

public class PersonImportAction extends GenericAction{
    public PersonImportAction() {
        super("Import personell", "Importer personell", ImageLoader.loadImageIcon("icons", "table_row_insert.png"));
    }

    public void actionPerformed(ActionEvent e) {
        // Stays null when no project is open or the user answers no; the handler then adds people
        // without any project link.
        Ordre tmpProject = null;
        if (ProjectSelectionManager.getInstance().isProjectOpen() &&
                JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
                        String.format("Vil du legge personene til prosjektet %s?", ProjectSelectionManager.getInstance().getOrdre().getName()),
                        "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION){
            tmpProject = ProjectSelectionManager.getInstance().getOrdre();
        }
        // tmpProject is assigned in two places, so this final copy is what the anonymous Runnable
        // captures.
        final Ordre project = tmpProject;
        
        final Runnable run = new Runnable(){
            public void run() {
                ResultSet result = null;
                try{
                    // First try to load from database
                    List<DefaultDataObject> ids = DataObject.load(DefaultDataObject.class, "select id from vedlegg where partner_id = ? and filnavn = 'importtemplate.xml'", new Object[]{Connection.getInstance().getPartner().getPartnerID()});
                    Long importTemplateID = null;
                    ImportTemplate importTemplate = new ImportTemplate(PersonImportAction.class); // Load the one in the jar file initially
                    // With no stored template, importTemplateID stays null and the bundled
                    // template is used; a later save then inserts a new row.
                    if (ids != null && ids.size() > 0){
                        // Only the first matching row is used, even if the partner has several.
                        result = Database.query("select * from vedlegg where id = ?", new Object[]{ids.get(0).getValue("id")});
                        if (result.next()){
                            // This id decides below whether the template is updated in place or
                            // inserted as a new row.
                            importTemplateID = result.getLong("id");
                            InputStream is = result.getBinaryStream("data");
                            ImportTemplate loaded = new ImportTemplate(is);

                            // Use the stored template unless the jar file one reports a change
                            if (!importTemplate.isChanged(loaded)){
                                importTemplate = loaded;
                            }
                        }
                    }

                    DataImport dataImport = new DataImport(GuiUtil.getMainFrame(), new PersonImportHandler(project), importTemplate);
                    // The template is saved and the caches reloaded only when display returns
                    // true.
                    if (dataImport.display()){
                        // Save the template to the database
                        String xml = importTemplate.toXml();
                        if (importTemplateID != null){
                            // Update
                            Database.execute("update vedlegg set data = ? where id = ?", new Object[]{xml.getBytes("UTF-8"), importTemplateID});
                        }
                        else{
                            // Create
                            Database.execute("insert into vedlegg (partner_id, filnavn, mime, data, lengde) values (?,'importtemplate.xml','text/xml',?,?)",
                                    new Object[]{Connection.getInstance().getPartner().getPartnerID(), xml.getBytes("UTF-8"), xml.getBytes("UTF-8").length});
                        }

                        // People are reloaded because of the new rows; suppliers and accreditation
                        // groups are reloaded because the handler creates any that are missing.
                        DatabaseWatcher.getInstance().reload(Person.class);
                        DatabaseWatcher.getInstance().reload(Supplier.class);
                        DatabaseWatcher.getInstance().reload(AcreditationGroup.class);
                    }
                }
                catch(Exception ex){
                    GuiUtil.showError(ex);
                }
                finally {
                    // Runs after both success and failure, so the result set from the template
                    // query is always handed back to Database.
                    Database.release(result);
                }
            }
        };
        
        // Runs the whole import on a separate thread so the action returns at once.
        new Thread(run).start();
    }
}
