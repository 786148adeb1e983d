/*
 * Part of the metadata stand-in: the store MdFactoryImpl hands out. Each object it loads is its
 * own copy of the stored record, shown through the typed interface named after the object's type
 * (Root where there is none). A getter returning a list or a metadata object reads the
 * association of that name, any other getter the attribute of that name; setters write them.
 * Associations that have an inverse (INVERSES) keep it up to date on the objects at the other end.
 * updateMetadataAll sends the objects that differ from what was loaded, the new ones and the
 * deleted ones to the factory.
 */
package com.ralnoro.metadata.remote;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class MdObjectStoreImpl implements MdObjectStore
{
	private static final Map<String, Class<?>> m_types = new ConcurrentHashMap<>();
	private static final String[][] INVERSES = { { "UsedByComponents", "UsingComponents" }, { "DeployedComponents", "AssociatedMachine" }, { "SourceConnections", "Source" },
			{ "SubTrees", "ParentTree" }, { "Members", "Trees" }, { "Directories", "Files" }, { "Predecessors", "SuccessorDependencies" },
			{ "Successors", "PredecessorDependencies" }, { "Properties", "AssociatedObject" }, { "JobActivities", "Jobs" } };

	private final MdFactoryImpl m_factory;
	private final String m_name;
	private final Map<String, Handler> m_loaded = new LinkedHashMap<>();
	private final Set<String> m_deleted = new HashSet<>();
	private boolean m_disposed;

	MdObjectStoreImpl(MdFactoryImpl factory, String name)
	{
		m_factory = factory;
		m_name = name;
	}

	public MdFactory getFactory()
	{
		return m_factory;
	}

	public synchronized Object getObject(String id)
	{
		Handler h = m_loaded.get(id);
		return h == null ? null : h.m_proxy;
	}

	public synchronized void updateMetadataAll() throws MdException
	{
		List<MdRecord> created = new ArrayList<>();
		List<MdRecord> changed = new ArrayList<>();
		for (Handler h : m_loaded.values())
		{
			h.sync();
			if (!h.m_rec.same(h.m_base))
			{
				(h.m_base == null ? created : changed).add(h.m_rec);
			}
		}
		m_factory.commit(created, changed, m_deleted);
		created.addAll(changed);
		for (MdRecord rec : created)
		{
			m_loaded.get(rec.m_id).m_base = rec.copy();
		}
		m_deleted.clear();
	}

	public synchronized void dispose()
	{
		m_loaded.clear();
		m_deleted.clear();
		m_disposed = true;
	}

	public boolean isDisposed()
	{
		return m_disposed;
	}

	@Override
	public String toString()
	{
		return m_name == null ? super.toString() : m_name;
	}

	/** The store's copy of the object with that id, loading it if needed; null if there is none. */
	synchronized Object load(String id)
	{
		Handler h = m_loaded.get(id);
		if (h != null)
		{
			return h.m_proxy;
		}
		MdRecord rec = m_factory.record(id);
		return rec == null || m_deleted.contains(id) ? null : add(rec.copy(), rec);
	}

	/** Shows rec through its typed interface; base is the stored state it came from, null when new. */
	synchronized Object add(MdRecord rec, MdRecord base)
	{
		Handler h = new Handler(rec, base);
		m_loaded.put(rec.m_id, h);
		return h.m_proxy;
	}

	/** The record behind an object of any store, with its associations brought up to date. */
	static MdRecord record(Object object)
	{
		Handler h = (Handler) Proxy.getInvocationHandler(object);
		h.sync();
		return h.m_rec;
	}

	private synchronized void delete(Handler h)
	{
		m_loaded.remove(h.m_rec.m_id);
		if (h.m_base != null)
		{
			m_deleted.add(h.m_rec.m_id);
		}
		for (Handler other : m_loaded.values())
		{
			for (AssociationList list : other.m_lists.values())
			{
				list.change(h.m_proxy, false);
			}
		}
	}

	/** The association that mirrors association name of an object of type, or null. */
	private static String inverse(String type, String name)
	{
		if ("Steps".equals(name))
		{
			return isA(type, "TransformationActivity") ? "Activities" : "Transformations";
		}
		if ("Transformations".equals(name) || "Activities".equals(name))
		{
			return "Steps";
		}
		for (String[] pair : INVERSES)
		{
			if (pair[0].equals(name) || pair[1].equals(name))
			{
				return pair[0].equals(name) ? pair[1] : pair[0];
			}
		}
		return null;
	}

	private static Class<?> type(String type)
	{
		return m_types.computeIfAbsent(type, t -> {
			try
			{
				Class<?> c = Class.forName(Root.class.getPackageName() + "." + t);
				return c.isInterface() && CMetadata.class.isAssignableFrom(c) ? c : Root.class;
			}
			catch (ClassNotFoundException e)
			{
				return Root.class;
			}
		});
	}

	/** True when an object of type is a wanted: the same type, a subtype of it, or wanted is "*". */
	static boolean isA(String type, String wanted)
	{
		if ("*".equals(wanted) || type.equals(wanted))
		{
			return true;
		}
		Class<?> w = type(wanted);
		return (w != Root.class || "Root".equals(wanted)) && w.isAssignableFrom(type(type));
	}

	private final class Handler implements InvocationHandler
	{
		final MdRecord m_rec;
		MdRecord m_base;
		final Map<String, AssociationList> m_lists = new LinkedHashMap<>();
		final Object m_proxy;

		Handler(MdRecord rec, MdRecord base)
		{
			m_rec = rec;
			m_base = base;
			m_proxy = Proxy.newProxyInstance(MdObjectStoreImpl.class.getClassLoader(), new Class<?>[] { type(rec.m_type) }, this);
		}

		@SuppressWarnings("unchecked")
		AssociationList list(String name)
		{
			synchronized (MdObjectStoreImpl.this)
			{
				AssociationList list = m_lists.get(name);
				if (list == null)
				{
					list = new AssociationList();
					for (String id : m_rec.assoc(name))
					{
						Object o = load(id);
						if (o != null)
						{
							list.change(o, true);
						}
					}
					String inverse = inverse(m_rec.m_type, name);
					if (inverse != null)
					{
						list.m_link = (o, added) -> ((Handler) Proxy.getInvocationHandler(o)).list(inverse).change(m_proxy, added);
					}
					m_lists.put(name, list);
				}
				return list;
			}
		}

		/** Copies the associations as the code left them back into the record. */
		void sync()
		{
			synchronized (MdObjectStoreImpl.this)
			{
				m_lists.forEach((name, list) -> {
					List<String> ids = new ArrayList<>();
					for (Object o : list)
					{
						ids.add(((Handler) Proxy.getInvocationHandler(o)).m_rec.m_id);
					}
					if (ids.isEmpty())
					{
						m_rec.m_assocs.remove(name);
					}
					else
					{
						m_rec.m_assocs.put(name, ids);
					}
				});
			}
		}

		@SuppressWarnings("unchecked")
		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
		{
			String name = m.getName();
			switch (name)
			{
				case "getId":
				case "getFQID":
					return m_rec.m_id;
				case "getCMetadataType":
					return m_rec.m_type;
				case "getObjectStore":
					return MdObjectStoreImpl.this;
				case "delete":
					MdObjectStoreImpl.this.delete(this);
					return Boolean.TRUE;
				case "updateMetadataAll":
					MdObjectStoreImpl.this.updateMetadataAll();
					return null;
				case "toString":
					return m_rec.attr("Name");
				case "hashCode":
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
			}
			Class<?> type = m.getReturnType();
			if (name.startsWith("set"))
			{
				String key = name.substring(3);
				if (CMetadata.class.isAssignableFrom(m.getParameterTypes()[0]))
				{
					AssociationList list = list(key);
					list.clear();
					if (args[0] != null)
					{
						list.add(args[0]);
					}
				}
				else if (args[0] == null)
				{
					m_rec.m_attrs.remove(key);
				}
				else
				{
					m_rec.m_attrs.put(key, String.valueOf(args[0]));
				}
				return null;
			}
			String key = name.substring(name.startsWith("is") ? 2 : 3);
			if (type.isAssignableFrom(AssociationList.class))
			{
				return list(key);
			}
			if (CMetadata.class.isAssignableFrom(type))
			{
				AssociationList list = list(key);
				return list.isEmpty() ? null : list.get(0);
			}
			String value = m_rec.attr(key);
			if (type == int.class)
			{
				return value.isEmpty() ? 0 : Integer.parseInt(value.trim());
			}
			if (type == boolean.class)
			{
				return Boolean.parseBoolean(value);
			}
			return value;
		}
	}
}
