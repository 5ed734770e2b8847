/*
 * Prints tickets for unsold places of the selected show after the user confirms a warning dialog.
 * The action follows the show container's selection and is enabled only while a show is selected.
 * Printing runs on a new thread: for a show with seats it prints from a non-empty shopping basket,
 * or else from a query of every available seat; for a show without seats it prints one blank
 * ticket per place not sold or reserved.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.printer.PrinterManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Skriv ut tomme billetter - kun for billetter som IKKE er solgt, IKKE har kategori og IKKE har pris
 */
public class PrintEmptySeatsAction extends GenericAction implements ListSelectionListener 
{
	/**
	 * Last settled selection from the container; copied into theShow before the thread starts so a
	 * later selection change does not affect a running print.
	 */
	private Show show;
	private ShowContainer container;

	public PrintEmptySeatsAction()
	{
		super("Skriv ut tomme", "Skriv ut billetter for seter som ikke er solgt");
		// Stays disabled until valueChanged sees a selected show.
		setEnabled(false);
	}
	
	public void setShowContainer(ShowContainer container)
	{
		this.container = container;
		container.addListSelectionListener(this);
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		int n = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
				"<html><body><b>Vær oppmerksom</b><br>" +
				"Denne funksjonen skriver ut billetter for usolgte seter.<br>" +
				"<b>Billettsalg på internett MÅ være stoppet før du gjør dette</b> slik at de tomme setene ikke blir solgt.<br>" +
				"Billettene vil ikke ha noen kategori eller pris og de registreres ikke som solgt.<br>" +
				"<b>Vil du fortsette?</b>" +
				"</body></html>", 
				"Skriv ut tomme billetter", 
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (n == JOptionPane.YES_OPTION)
		{
			final Show theShow = show;
			new Thread(new Runnable() 
			{
				public void run() 
				{
					if (theShow.hasSeats())
					{
						try
						{
							Database.now();
							// When the basket exists and holds rows, its own printEmpty is used
							// instead of the database query below.
							if (ShoppingBasket.isInitialized() && ShoppingBasket.getInstance().getRowCount() > 0)
							{
								ShoppingBasket.getInstance().printEmpty();
							} else
							{
								LoadingPage.getInstance().showLoading("Skriver ut");
								// Selects this show's seats whose sale status maps from AVAILABLE,
								// ordered by section, seat group and seat number, so tickets print
								// in that order.
								java.util.List<NotSoldSeatPrintable> printables = 
								DataObject.load(NotSoldSeatPrintable.class, 
										"select ixshow.frs_id, ixshow.tittel, ixshow.salversjon_id, ixshow.heading, ixshow.kl, ixshow.dato, ixshow.ferdig_dato, ixshow.ferdig_kl, " +
										"Sal.navn as salnavn, Seksjon.description as seksjonnavn, ixshow_sale.info_bsalg, Sete.id, Sete.number, Seatgroup.name as gruppenavn \n" +
										"from ixshow, salversjon, Seksjon, Sete, Seatgroup, ixshow_sale, sete_salg, Sal\n" +
										"where ixshow.frs_id = ?\n" +
										"and ixshow.frs_id = ixshow_sale.ixshow_id\n" +
										"and Sal.id = salversjon.sal_id and ixshow.salversjon_id = salversjon.id\n" +										
										"and Seksjon.sal_versjon_id = salversjon.id\n" +
										"and Seksjon.id = Sete.seksjon_id\n" +
										"and Sete.group_id = Seatgroup.id\n" +
										"and ixshow.frs_id = sete_salg.show_id\n" +
										"and Sete.id = sete_salg.sete_id\n" +
										"and sete_salg.status = ? " +
										" order by Seksjon.description, Seatgroup.name, Sete.number",
										new Object[] { theShow.getShowID(), SoldSeat.mapStatus(SeatStatus.AVAILABLE) });								
								PrinterManager.getInstance().getPrinter().print(printables);
							}
						} catch(Exception e)
						{
							GuiUtil.showError(e);
						} finally
						{
							// Runs in finally so the loading page is closed whether printing
							// succeeds or throws.
							LoadingPage.getInstance().dispose();
						}
					} else
					{
						// Denne forestillingen er ikke seksjonert, print tomme plasser
						try
						{
							// sjekk hvor mange som er solgt eller reservert
							int solgtAntall = Database.count("select sum(antall) from ixshow_tickets where show_id = ?", new Object[] { theShow.getShowID() });
	
							// Only reservation details that are not used, deleted, dropped or
							// cleared count as still holding a place.
							int reservertAntall = Database.count("select count(*) from reservasjon_detaljer where show_id = ? and brukt is null and deleted is null and not dropped and not cleared",
									new Object[] { theShow.getShowID() });
							
							// Places to print are total capacity minus sold minus reserved; e.g.
							// 200 total, 150 sold and 20 reserved gives 30 blank tickets, and a
							// zero or negative result adds none.
							int toSell = theShow.getTotalt() - solgtAntall - reservertAntall;
							ArrayList<NotSoldPrintable> printables = new ArrayList<NotSoldPrintable>();
							for (int i = 0; i < toSell; i++)
							{
								printables.add(new NotSoldPrintable(theShow));
							}
							LoadingPage.getInstance().showLoading("Skriver ut");
							PrinterManager.getInstance().getPrinter().print(printables);
						} catch (Exception x)
						{
							GuiUtil.showError(x);
						} finally
						{
							LoadingPage.getInstance().dispose();
						}
					}
				}
			}).start();
		}
	}

	public void valueChanged(ListSelectionEvent e) 
	{
		// Events fired while the selection is still being adjusted are ignored; only the settled
		// selection is used.
		if (!e.getValueIsAdjusting())
		{
			show = container.getSelectedShow();
			setEnabled(show != null);
		}
	}

}
