/*
 * Stand-in for the metadata client's AssociationList: the objects at the other end of one named
 * association. Like the original, reading past the end throws ArrayIndexOutOfBoundsException.
 * Adding or removing an object also updates the inverse association of that object, when the
 * association has one (see MdObjectStoreImpl).
 */
package com.ralnoro.metadata.remote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.BiConsumer;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class AssociationList extends ArrayList
{
	/** Told of each object added (true) or removed (false); null when there is no inverse. */
	BiConsumer<Object, Boolean> m_link;

	@Override
	public Object get(int index)
	{
		if (index < 0 || index >= size())
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return super.get(index);
	}

	@Override
	public boolean add(Object o)
	{
		super.add(o);
		link(o, true);
		return true;
	}

	@Override
	public void add(int index, Object o)
	{
		super.add(index, o);
		link(o, true);
	}

	@Override
	public boolean addAll(Collection c)
	{
		for (Object o : c)
		{
			add(o);
		}
		return !c.isEmpty();
	}

	@Override
	public Object set(int index, Object o)
	{
		Object old = super.set(index, o);
		link(old, false);
		link(o, true);
		return old;
	}

	@Override
	public boolean remove(Object o)
	{
		boolean removed = super.remove(o);
		if (removed)
		{
			link(o, false);
		}
		return removed;
	}

	@Override
	public Object remove(int index)
	{
		Object old = super.remove(index);
		link(old, false);
		return old;
	}

	@Override
	public void clear()
	{
		while (!isEmpty())
		{
			remove(size() - 1);
		}
	}

	/** Changes the list without touching inverse associations. */
	void change(Object o, boolean add)
	{
		if (!add)
		{
			super.remove(o);
		}
		else if (!contains(o))
		{
			super.add(o);
		}
	}

	private void link(Object o, boolean added)
	{
		if (m_link != null && o != null)
		{
			m_link.accept(o, added);
		}
	}
}
