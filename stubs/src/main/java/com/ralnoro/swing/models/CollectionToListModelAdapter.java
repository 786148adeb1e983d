/*
 * Stand-in for the console host's CollectionToListModelAdapter: shows a Collection as a Swing
 * ListModel, in the collection's iteration order. addElement and removeElement change the
 * collection itself, so the caller's collection follows what the user moves in the list.
 */
package com.ralnoro.swing.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;

public class CollectionToListModelAdapter extends AbstractListModel<Object>
{
	private static final long serialVersionUID = 1L;

	private Collection<Object> m_collection;
	private List<Object> m_items = new ArrayList<Object>();

	public CollectionToListModelAdapter()
	{
	}

	@SuppressWarnings("unchecked")
	public void setModel(Collection<?> collection)
	{
		m_collection = (Collection<Object>) collection;
		update();
	}

	public int getSize()
	{
		return m_items.size();
	}

	public Object getElementAt(int index)
	{
		return m_items.get(index);
	}

	public void addElement(Object item)
	{
		m_collection.add(item);
		update();
	}

	public void removeElement(Object item)
	{
		m_collection.remove(item);
		update();
	}

	private void update()
	{
		int old = m_items.size();
		m_items = new ArrayList<Object>();
		if (old > 0)
			fireIntervalRemoved(this, 0, old - 1);
		if (m_collection != null)
			m_items.addAll(m_collection);
		if (m_items.size() > 0)
			fireIntervalAdded(this, 0, m_items.size() - 1);
	}
}
