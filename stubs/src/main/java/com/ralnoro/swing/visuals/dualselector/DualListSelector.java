/*
 * Stand-in for the console host's DualListSelector: a source list and a target list with buttons
 * that move the selected items (or all items) from one to the other, optional up/down buttons
 * that reorder the target ("target controls"), optional drag and drop between the lists, and an
 * alternating style in which one button moves in the direction of the list last selected in.
 * The models must be DefaultListModel or CollectionToListModelAdapter, which it edits.
 */
package com.ralnoro.swing.visuals.dualselector;

import com.ralnoro.swing.models.CollectionToListModelAdapter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;

public class DualListSelector extends JPanel
{
	private static final long serialVersionUID = 1L;

	protected JLabel sourceLabel = new JLabel("Available:");
	protected JLabel targetLabel = new JLabel("Selected:");
	protected JButton rightButton = new JButton(">");
	protected JButton allRightButton = new JButton(">>");
	protected JButton leftButton = new JButton("<");
	protected JButton allLeftButton = new JButton("<<");
	private JButton upButton = new JButton("Up");
	private JButton downButton = new JButton("Down");

	private JList<Object> m_source = new JList<Object>(new DefaultListModel<Object>());
	private JList<Object> m_target = new JList<Object>(new DefaultListModel<Object>());
	private JPanel m_targetControls = new JPanel(new GridLayout(2, 1, 0, 5));
	private boolean m_altSingle = false;
	private boolean m_altMultiple = false;
	private boolean m_fromTarget = false;
	private JList<Object> m_dragSource = null;

	public DualListSelector()
	{
		JPanel buttons = new JPanel(new GridLayout(4, 1, 0, 5));
		buttons.add(rightButton);
		buttons.add(allRightButton);
		buttons.add(leftButton);
		buttons.add(allLeftButton);
		m_targetControls.add(upButton);
		m_targetControls.add(downButton);
		sourceLabel.setLabelFor(m_source);
		targetLabel.setLabelFor(m_target);

		setLayout(new GridBagLayout());
		Insets in = new Insets(2, 5, 2, 5);
		add(sourceLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		add(targetLabel, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		add(new JScrollPane(m_source), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, in, 0, 0));
		add(buttons, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, in, 0, 0));
		add(new JScrollPane(m_target), new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, in, 0, 0));
		add(m_targetControls, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, in, 0, 0));

		rightButton.addActionListener(e -> move(!(m_altSingle && m_fromTarget), false));
		allRightButton.addActionListener(e -> move(!(m_altMultiple && m_fromTarget), true));
		leftButton.addActionListener(e -> move(false, false));
		allLeftButton.addActionListener(e -> move(false, true));
		upButton.addActionListener(e -> reorder(-1));
		downButton.addActionListener(e -> reorder(1));
		m_source.addListSelectionListener(e -> selected(e, false));
		m_target.addListSelectionListener(e -> selected(e, true));
	}

	public JComponent getSourceComponent()
	{
		return m_source;
	}

	public JComponent getTargetComponent()
	{
		return m_target;
	}

	@SuppressWarnings("unchecked")
	public void setModel(ListModel<?> model)
	{
		m_source.setModel((ListModel<Object>) model);
	}

	@SuppressWarnings("unchecked")
	public void setTargetModel(ListModel<?> model)
	{
		m_target.setModel((ListModel<Object>) model);
	}

	/** Shows or hides the up/down buttons beside the target list. */
	public void setTargetControlsVisible(boolean visible)
	{
		m_targetControls.setVisible(visible);
	}

	/** Lets the user drag selected items from one list and drop them on the other. */
	public void setDragAndDropEnabled(boolean enabled)
	{
		TransferHandler handler = enabled ? new MoveHandler() : null;
		m_source.setDragEnabled(enabled);
		m_target.setDragEnabled(enabled);
		m_source.setTransferHandler(handler);
		m_target.setTransferHandler(handler);
	}

	/** With true, the single-item button moves toward the list not last selected in; "<" is hidden. */
	public void setAlternatingSingleButtonStyle(boolean alternating)
	{
		m_altSingle = alternating;
		leftButton.setVisible(!alternating);
		updateButtons();
	}

	/** With true, the all-items button moves toward the list not last selected in; "<<" is hidden. */
	public void setAlternatingMultipleButtonStyle(boolean alternating)
	{
		m_altMultiple = alternating;
		allLeftButton.setVisible(!alternating);
		updateButtons();
	}

	private void selected(ListSelectionEvent e, boolean target)
	{
		if (!e.getValueIsAdjusting() && !((JList<?>) e.getSource()).isSelectionEmpty())
		{
			m_fromTarget = target;
			updateButtons();
		}
	}

	private void updateButtons()
	{
		rightButton.setText(m_altSingle && m_fromTarget ? "<" : ">");
		allRightButton.setText(m_altMultiple && m_fromTarget ? "<<" : ">>");
	}

	private void move(boolean toTarget, boolean all)
	{
		JList<Object> from = toTarget ? m_source : m_target;
		JList<Object> to = toTarget ? m_target : m_source;
		List<Object> items = from.getSelectedValuesList();
		if (all)
		{
			items = new ArrayList<Object>();
			for (int i = 0; i < from.getModel().getSize(); i++)
				items.add(from.getModel().getElementAt(i));
		}
		from.clearSelection();
		for (Object item : items)
		{
			edit(from.getModel(), item, false);
			edit(to.getModel(), item, true);
		}
	}

	/** Moves the selected target item up (-1) or down (1); the target must be a DefaultListModel. */
	private void reorder(int step)
	{
		int i = m_target.getSelectedIndex();
		if (!(m_target.getModel() instanceof DefaultListModel) || i < 0 || i + step < 0 || i + step >= m_target.getModel().getSize())
			return;
		DefaultListModel<Object> model = (DefaultListModel<Object>) m_target.getModel();
		model.add(i + step, model.remove(i));
		m_target.setSelectedIndex(i + step);
	}

	private static void edit(ListModel<Object> model, Object item, boolean add)
	{
		if (model instanceof DefaultListModel)
		{
			if (add)
				((DefaultListModel<Object>) model).addElement(item);
			else
				((DefaultListModel<Object>) model).removeElement(item);
		}
		else if (add)
			((CollectionToListModelAdapter) model).addElement(item);
		else
			((CollectionToListModelAdapter) model).removeElement(item);
	}

	private class MoveHandler extends TransferHandler
	{
		private static final long serialVersionUID = 1L;

		public int getSourceActions(JComponent c)
		{
			return MOVE;
		}

		@SuppressWarnings("unchecked")
		protected Transferable createTransferable(JComponent c)
		{
			m_dragSource = (JList<Object>) c;
			return new StringSelection("");
		}

		public boolean canImport(TransferSupport support)
		{
			return m_dragSource != null && support.getComponent() != m_dragSource;
		}

		public boolean importData(TransferSupport support)
		{
			if (!canImport(support))
				return false;
			move(m_dragSource == m_source, false);
			return true;
		}

		protected void exportDone(JComponent source, Transferable data, int action)
		{
			m_dragSource = null;
		}
	}
}
