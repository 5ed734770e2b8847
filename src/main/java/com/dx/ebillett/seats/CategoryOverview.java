/*
 * Panel that lists the price categories of the selected show in a grid. Each cell shows mnemonic,
 * text, an optional minimum and the price. The panel registers for show selection and category
 * events when constructed. A new selection, or any category change for the show on display,
 * rebuilds the grid from InternalModel. The current show is the state shared between calls, and it
 * decides which category events are ignored.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.ShowSelectionFunnel;
import com.dx.ebillett.ShowSelectionListener;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.CategoryListener;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;
import com.dx.gui.LineBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class CategoryOverview extends JPanel implements ShowSelectionListener, CategoryListener {

	private class CategoryEntry extends JPanel {

		private JLabel nameLabel = new JLabel();
		private JLabel priceLabel = new JLabel();

		public CategoryEntry(Category category) {

			setLayout(new BorderLayout());
			priceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			// A fixed preferred width of 60 keeps prices lined up across cells; the height of -1
			// is passed as given.
			priceLabel.setPreferredSize(new Dimension(60, -1));
			add(nameLabel, BorderLayout.CENTER);
			add(priceLabel, BorderLayout.EAST);
			
			// The minimum appears in parentheses only when above zero. For example, mnemonic A,
			// text X and minimum 2 give "A - X (2)".
			if (category.getMinimum() > 0) {

				nameLabel.setText(category.getMnemonic() + " - " + category.getTekst() + " (" + category.getMinimum() + ")");
			} else {

				nameLabel.setText(category.getMnemonic() + " - " + category.getTekst());
			}
			
			// Formatted with the default locale's number format plus a ",-" suffix, so 150 becomes
			// "150,-".
			priceLabel.setText(numberFormat.format(category.getPrice()) + ",-");
		}
	}

	private JPanel content;
	private NumberFormat numberFormat = NumberFormat.getNumberInstance();
	private Show show;

	public CategoryOverview() {
		// Because GridLayout's row count is nonzero, it stays at three rows and the column count
		// follows from the number of components added.
		content = new JPanel(new GridLayout(3, 5));

		ShowSelectionFunnel.getInstance().addShowSelectionListener(this);

		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		content.setBorder(new EmptyBorder(2, 6, 2, 4));
		// Three blank labels give the panel its height before any show is selected.
		content.add(new JLabel(" "));
		content.add(new JLabel(" "));
		content.add(new JLabel(" "));
		add(content);
		
		InternalModel.getInstance().addCategoryListener(this);
	}

	public void select(Show show) {

		this.show = show;
		
		// Old entries are removed first, so every call rebuilds the grid from scratch, including
		// for a null show.
		content.removeAll();

		if (show != null) {

			List<Category> categories = InternalModel.getInstance().getCategories(show, false);

			if (categories != null) {

				for (int i = 0; i < categories.size(); i++) {

					CategoryEntry label = new CategoryEntry(categories.get(i));
					label.setBorder(new LineBorder(false, false, true, false, new Insets(0, 3, 0, 20)));

					content.add(label);
				}

				// Pads the last row with blank bordered labels up to a multiple of three cells.
				// For example, 7 categories leave 7 % 3 = 1, so 2 blanks are added, making 9
				// cells.
				if (categories.size() % 3 > 0) {

					int leftOvers = 3 - (categories.size() % 3);

					for (int i = 0; i < leftOvers; i++) {

						JLabel label = new JLabel(" ");
						label.setBorder(new LineBorder(false, false, true, false, new Insets(0, 3, 0, 20)));
						content.add(label);
					}
				}
			}
		}

		// revalidate is needed after removing and adding children so the layout is recomputed;
		// repaint then redraws the result.
		revalidate();
		repaint();
	}

	/**
	 * Antialiasing is turned on only while the children paint, then switched off again on the same
	 * Graphics.
	 */
	@Override
	public void paint(Graphics g) {

		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		super.paint(g);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	@Override
	public void showSelected(Object source, Show show) {

		select(show);
	}

	public void categoryAdded(Show show, Category category) {
		
		// Events for other shows, or arriving while no show is selected, are ignored; otherwise
		// the whole grid is rebuilt.
		if(this.show!=null && this.show.equals(show)) {
			
			select(this.show);
		}
	}

	public void categoryRemoved(Show show, Category category) {
		
		if(this.show!=null && this.show.equals(show)) {
			
			select(this.show);
		}
	}

	public void categoryChanged(Show show, Category category) {
		
		if(this.show!=null && this.show.equals(show)) {
			
			select(this.show);
		}
	}
}
