/*
 * Table of the current partner's transport vehicles with six columns: name, registration,
 * certificate, type, size and description. A background thread loads the vehicles and adds them on
 * the Swing thread. After that, the DataObjectContainer callbacks add, remove and update rows,
 * each on the Swing thread.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.DXAbstractTableModel;

import java.util.List;

import javax.swing.SwingUtilities;

public class VehicleTableModel extends DXAbstractTableModel<TransportVehicle>
    implements
        DataObjectContainer
{
    public VehicleTableModel()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // The model itself is passed as the DataObjectContainer for the loaded
                    // vehicles.
                    final List<TransportVehicle> list =
                        DataObject
                            .load(
                                TransportVehicle.class,
                                VehicleTableModel.this,
                                "select * from transportmiddel where partner_id = ?",
                                new Object[] { Long.valueOf(Connection.getInstance().getPartner().getPartnerID()) });
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            addAll(list);
                        }
                    });
                }
                catch (DatabaseException e)
                {
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }

    @Override
    public int getColumnCount()
    {
        return 6;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // data is the inherited row list, indexed directly by rowIndex.
        TransportVehicle vehicle = data.get(rowIndex);
        switch (columnIndex)
        {
            case 0:
                return vehicle.getName();
            case 1:
                return vehicle.getRegistration();
            case 2:
                return vehicle.getCertificate();
            case 3:
                return vehicle.getType();
            case 4:
                return vehicle.getSize();
            // Column 5, and any index past it, gives the description.
            default:
                return vehicle.getDescription();
        }
    }

    @Override
    public void objectsRemoved(final List<DataObject> objects)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                for (int i = 0; i < objects.size(); i++)
                {
                    // Every object is cast to TransportVehicle, so any other type would throw
                    // ClassCastException on the Swing thread.
                    TransportVehicle vehicle = (TransportVehicle) objects.get(i);
                    remove(vehicle);
                }
            }
        });
    }

    @Override
    public void objectsAdded(final List<DataObject> objects)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                for (int i = 0; i < objects.size(); i++)
                {
                    TransportVehicle vehicle = (TransportVehicle) objects.get(i);
                    // Skips vehicles already present by equals, so a vehicle reported again does
                    // not get a second row.
                    if (!data.contains(vehicle))
                    {
                        add(vehicle);
                    }
                }
            }
        });
    }

    @Override
    public void objectsChanged(final List<DataObject> objects)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                for (int i = 0; i < objects.size(); i++)
                {
                    TransportVehicle vehicle = (TransportVehicle) objects.get(i);
                    // Each incoming vehicle is handed to the inherited update, one call per
                    // changed object.
                    update(vehicle);
                }
            }
        });
    }
}
