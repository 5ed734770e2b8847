/*
 * Copies each xforest row with sal 6 from a fixed start date into sal 75 under new arr_nr values,
 * together with its xforexp price rows. A first query groups the matching xforexp rows by
 * ID_FOREST in a map. A second query walks the xforest rows themselves, inserting one copy per row
 * and then copies of that row's xforexp entries keyed to the new number. The arr_nr counter is
 * handed out in code, one value per copied row, rather than read from the database.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AalesundGenerateGalleri
{
    public static void main(String[] args) throws Exception
    {
        Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:ålesund");
        Database.setCloseResultSet(false);
        // Next arr_nr to assign: the first copy gets 42441, the second 42442, and so on.
        long arr_nr = 42441L;
        // Maps a source ID_FOREST value to the list of its xforexp rows. Lookups later use the
        // xforest row's ARR_NR, so both values must come back as equal objects of the same type.
        HashMap categories = new HashMap();

        {
            // Uses the same date and sal filter as the xforest query below, so it loads exactly
            // the xforexp rows joined to the rows being copied.
            List<DefaultDataObject> extraCategories = DataObject.load(DefaultDataObject.class, "select xforexp.* from xforest, xforexp where dato >= {d'2012-09-19'} and sal = 6 and xforest.arr_nr = xforexp.id_forest", new Object[0]);
            for (int i = 0; i < extraCategories.size(); i++)
            {
                DefaultDataObject category = extraCategories.get(i);
                List showCategories = (List) categories.get(category.getValue("ID_FOREST"));
                // The first xforexp row for a key creates its list; for example, two rows with
                // ID_FOREST 10 end up in one list under key 10.
                if (showCategories == null)
                {
                    showCategories = new ArrayList();
                    categories.put(category.getValue("ID_FOREST"), showCategories);
                }
                showCategories.add(category);
            }
        }

        {
            List<DefaultDataObject> forests = DataObject.load(DefaultDataObject.class, "select * from xforest where dato >= {d'2012-09-19'} and sal = 6", new Object[0]);

            for (int i = 0; i < forests.size(); i++)
            {
                DefaultDataObject forest = forests.get(i);
                System.out.println("inserting " + forest.getValue("TITTEL"));

                // The copy gets sal 75, billettsalg 1, nummerert 0, ledig 100 and ant_plasser 100.
                // Every other listed column comes from the source row, with arr_nr replaced by the
                // counter.
                Database.execute("insert into xforest (dato, kl, sal, tittel, ordre_nr, arr_nr, leietakernr, billettsalg, nummerert, kl_inn, kl_ut, ledig, ant_plasser, ba1, ba2, ba3, ba4, ba9, bp1, bp2, bp3, bp4, bp9, til_kl, vask_etter)  "
                        + "values (?, ?, 75, ?, ?, ?, ?, 1, 0, ?, ?, 100, 100, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{
                            forest.getValue("DATO"),
                            forest.getValue("KL"),
                            forest.getValue("TITTEL"),
                            forest.getValue("ORDRE_NR"),
                            arr_nr,
                            forest.getValue("LEIETAKERNR"),
                            forest.getValue("KL_INN"),
                            forest.getValue("KL_UT"),
                            forest.getValue("BA1"),
                            forest.getValue("BA2"),
                            forest.getValue("BA3"),
                            forest.getValue("BA4"),
                            forest.getValue("BA9"),
                            forest.getValue("BP1"),
                            forest.getValue("BP2"),
                            forest.getValue("BP3"),
                            forest.getValue("BP4"),
                            forest.getValue("BP9"),
                            forest.getValue("TIL_KL"),
                            forest.getValue("VASK_ETTER")
                        });

                List showCategories = (List) categories.get(forest.getValue("ARR_NR"));
                // Source rows without xforexp entries get no price copies.
                if (showCategories != null)
                {
                    for (int j = 0; j < showCategories.size(); j++)
                    {
                        DefaultDataObject category = (DefaultDataObject) showCategories.get(j);
                        // Each copied price row points at the new arr_nr, not at the source row's
                        // number.
                        Database.execute("insert into xforexp (id_forest, id_expris, pris) "
                                + "values (?, ?, ?)", new Object[]{
                                    arr_nr,
                                    category.getValue("ID_EXPRIS"),
                                    category.getValue("PRIS")
                                });
                    }
                }

                // The counter advances only after the price rows are written, because they must
                // share the number used for the xforest insert.
                arr_nr++;
            }
        }
        System.exit(0);
    }
}
