/*
 * Stand-in for the metadata client's MdFactoryImpl. Instead of a metadata server it keeps one
 * repository in an XML file, named by the system property "metadata.repository.file" or else the
 * environment variable METADATA_REPOSITORY_FILE. The file is reread whenever another process has
 * changed it and written back, under a file lock, when a store commits, so every process that
 * names the same file shares the repository. Listeners hear of changes made by any of them: while
 * there are listeners, the file is checked for changes every two seconds.
 *
 * File layout: <Repository Id="A0000001.XXXXXXXX" Name="..."> holds one element per object, named
 * after its type, with Id and its attributes as XML attributes; each association is a child
 * element named after the association, listing the associated objects as <Type ObjRef="id"/>.
 */
package com.ralnoro.metadata.remote;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MdFactoryImpl implements MdFactory
{
	public static final String REPOSITORY_PROPERTY = "metadata.repository.file";
	public static final String REPOSITORY_ENV = "METADATA_REPOSITORY_FILE";

	private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom m_random = new SecureRandom();

	private Path m_path;
	private String m_stamp;
	private String m_reposId;
	private String m_reposName;
	private Map<String, MdRecord> m_objects = new LinkedHashMap<>();
	private final Map<MdFactoryListener, Set<String>> m_listeners = new LinkedHashMap<>();
	private Timer m_watch;

	public void makeOMRConnection(String host, String port, String user, String password) throws MdException
	{
		String file = System.getProperty(REPOSITORY_PROPERTY, System.getenv(REPOSITORY_ENV));
		if (file == null || file.isEmpty())
		{
			throw new MdException("No metadata repository: set the system property " + REPOSITORY_PROPERTY + " or the environment variable " + REPOSITORY_ENV);
		}
		m_path = Paths.get(file).toAbsolutePath();
		synchronized (MdFactoryImpl.class)
		{
			refresh(new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>());
		}
	}

	public MdObjectStore createObjectStore()
	{
		return new MdObjectStoreImpl(this, null);
	}

	public MdObjectStore createObjectStore(Object parent, String name)
	{
		return new MdObjectStoreImpl(this, name);
	}

	public Root createComplexMetadataObject(MdObjectStore store, Object parent, String name, String type, String repos) throws MdException
	{
		checkRepository(repos);
		MdRecord rec = new MdRecord(type, newId());
		rec.m_attrs.put("Name", name);
		return (Root) ((MdObjectStoreImpl) store).add(rec, null);
	}

	public RepositoryUtil getRepositoryUtil()
	{
		return new RepositoryUtil(this);
	}

	public OMIUtil getOMIUtil()
	{
		return new OMIUtil(this);
	}

	public SecurityUtil getSecurityUtil()
	{
		return new SecurityUtil();
	}

	public synchronized void addMdFactoryListener(MdFactoryListener listener, String[] types)
	{
		m_listeners.put(listener, types == null ? null : new HashSet<>(Arrays.asList(types)));
		if (m_watch == null)
		{
			m_watch = new Timer("metadata repository watch", true);
			m_watch.schedule(new TimerTask()
			{
				public void run()
				{
					try
					{
						records();
					}
					catch (MdException e)
					{
						// the file is being replaced or is unreadable: look again next time
					}
				}
			}, 2000, 2000);
		}
	}

	public synchronized void removeMdFactoryListener(MdFactoryListener listener)
	{
		m_listeners.remove(listener);
		if (m_listeners.isEmpty() && m_watch != null)
		{
			m_watch.cancel();
			m_watch = null;
		}
	}

	String getRepositoryId()
	{
		return m_reposId;
	}

	String getRepositoryName()
	{
		return m_reposName;
	}

	/** Accepts the repository's full id or its short id; anything else is an unknown repository. */
	void checkRepository(String repos) throws MdException
	{
		if (m_reposId == null)
		{
			throw new MdException("Not connected to a metadata repository");
		}
		if (!m_reposId.equals(repos) && !m_reposId.substring(9).equals(repos))
		{
			throw new MdException("Unknown repository: " + repos);
		}
	}

	/** The stored object with that id, as last read, or null. */
	synchronized MdRecord record(String id)
	{
		return m_objects.get(id);
	}

	/** The stored objects, after taking in changes other processes wrote. */
	List<MdRecord> records() throws MdException
	{
		Map<String, String> created = new LinkedHashMap<>();
		Map<String, String> modified = new LinkedHashMap<>();
		Map<String, String> removed = new LinkedHashMap<>();
		List<MdRecord> records;
		synchronized (MdFactoryImpl.class)
		{
			refresh(created, modified, removed);
			synchronized (this)
			{
				records = new ArrayList<>(m_objects.values());
			}
		}
		fire(created, modified, removed);
		return records;
	}

	/**
	 * Writes a store's new and changed objects and its deletions: the file is reread under the
	 * lock first, so only what this store changed replaces what is there, and a changed object
	 * that another process has deleted stays deleted. Deleted objects also leave every
	 * association that named them.
	 */
	void commit(List<MdRecord> created, List<MdRecord> changed, Set<String> deleted) throws MdException
	{
		Map<String, String> added = new LinkedHashMap<>();
		Map<String, String> modified = new LinkedHashMap<>();
		Map<String, String> removed = new LinkedHashMap<>();
		synchronized (MdFactoryImpl.class)
		{
			try (FileChannel channel = FileChannel.open(Paths.get(m_path + ".lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE); FileLock lock = channel.lock())
			{
				refresh(added, modified, removed);
				synchronized (this)
				{
					String now = timestamp(new Date());
					changed.removeIf(rec -> !m_objects.containsKey(rec.m_id));
					for (MdRecord rec : created)
					{
						rec.m_attrs.put("MetadataCreated", now);
					}
					List<MdRecord> all = new ArrayList<>(created);
					all.addAll(changed);
					for (MdRecord rec : all)
					{
						rec.m_attrs.put("MetadataUpdated", now);
						(changed.contains(rec) ? modified : added).put(rec.m_id, rec.m_type);
						m_objects.put(rec.m_id, rec.copy());
					}
					for (String id : deleted)
					{
						MdRecord old = m_objects.remove(id);
						if (old != null)
						{
							removed.put(id, old.m_type);
						}
					}
					for (MdRecord rec : m_objects.values())
					{
						for (List<String> ids : rec.m_assocs.values())
						{
							if (ids.removeAll(deleted))
							{
								rec.m_attrs.put("MetadataUpdated", now);
								modified.put(rec.m_id, rec.m_type);
							}
						}
						rec.m_assocs.values().removeIf(List::isEmpty);
					}
					save();
				}
			}
			catch (IOException e)
			{
				throw new MdException("Cannot write the metadata repository " + m_path + ": " + e.getMessage(), e);
			}
		}
		fire(added, modified, removed);
	}

	/** Rereads the file when it has changed since last read, noting what differs for the listeners. */
	private void refresh(Map<String, String> created, Map<String, String> modified, Map<String, String> removed) throws MdException
	{
		try
		{
			String stamp = Files.getLastModifiedTime(m_path).toMillis() + "/" + Files.size(m_path);
			if (stamp.equals(m_stamp))
			{
				return;
			}
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(m_path.toFile()).getDocumentElement();
			Map<String, MdRecord> objects = new LinkedHashMap<>();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n instanceof Element)
				{
					MdRecord rec = read((Element) n);
					objects.put(rec.m_id, rec);
				}
			}
			synchronized (this)
			{
				if (m_stamp != null)
				{
					for (MdRecord rec : objects.values())
					{
						MdRecord old = m_objects.get(rec.m_id);
						if (old == null)
						{
							created.put(rec.m_id, rec.m_type);
						}
						else if (!old.same(rec))
						{
							modified.put(rec.m_id, rec.m_type);
						}
					}
					m_objects.values().stream().filter(r -> !objects.containsKey(r.m_id)).forEach(r -> removed.put(r.m_id, r.m_type));
				}
				m_reposId = root.getAttribute("Id");
				m_reposName = root.getAttribute("Name");
				m_objects = objects;
				m_stamp = stamp;
			}
		}
		catch (Exception e)
		{
			throw new MdException("Cannot read the metadata repository " + m_path + ": " + e.getMessage(), e);
		}
	}

	private static MdRecord read(Element e)
	{
		MdRecord rec = new MdRecord(e.getTagName(), e.getAttribute("Id"));
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			if (!"Id".equals(attrs.item(i).getNodeName()))
			{
				rec.m_attrs.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
			}
		}
		for (Node a = e.getFirstChild(); a != null; a = a.getNextSibling())
		{
			if (a instanceof Element)
			{
				List<String> ids = new ArrayList<>();
				for (Node r = a.getFirstChild(); r != null; r = r.getNextSibling())
				{
					if (r instanceof Element)
					{
						ids.add(((Element) r).getAttribute("ObjRef"));
					}
				}
				rec.m_assocs.put(a.getNodeName(), ids);
			}
		}
		return rec;
	}

	private void save() throws IOException
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("Repository");
			root.setAttribute("Id", m_reposId);
			root.setAttribute("Name", m_reposName);
			doc.appendChild(root);
			for (MdRecord rec : m_objects.values())
			{
				Element e = doc.createElement(rec.m_type);
				e.setAttribute("Id", rec.m_id);
				rec.m_attrs.forEach(e::setAttribute);
				rec.m_assocs.forEach((name, ids) -> {
					Element a = doc.createElement(name);
					for (String id : ids)
					{
						MdRecord target = m_objects.get(id);
						Element r = doc.createElement(target == null ? "Root" : target.m_type);
						r.setAttribute("ObjRef", id);
						a.appendChild(r);
					}
					e.appendChild(a);
				});
				root.appendChild(e);
			}
			Path tmp = Paths.get(m_path + ".tmp");
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.transform(new DOMSource(doc), new StreamResult(tmp.toFile()));
			Files.move(tmp, m_path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			m_stamp = Files.getLastModifiedTime(m_path).toMillis() + "/" + Files.size(m_path);
		}
		catch (ParserConfigurationException | TransformerException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	private void fire(Map<String, String> created, Map<String, String> modified, Map<String, String> removed)
	{
		Map<MdFactoryListener, Set<String>> listeners;
		synchronized (this)
		{
			listeners = new LinkedHashMap<>(m_listeners);
		}
		listeners.forEach((l, types) -> {
			try
			{
				Map<String, String> c = only(created, types), m = only(modified, types), d = only(removed, types);
				if (!c.isEmpty())
				{
					l.MdObjectsCreated(new MdFactoryEvent(this, c));
				}
				if (!m.isEmpty())
				{
					l.MdObjectsModified(new MdFactoryEvent(this, m));
				}
				if (!d.isEmpty())
				{
					l.MdObjectsDeleted(new MdFactoryEvent(this, d));
				}
			}
			catch (RemoteException e)
			{
				// a listener that fails does not stop the others
			}
		});
	}

	private static Map<String, String> only(Map<String, String> objects, Set<String> types)
	{
		Map<String, String> result = new LinkedHashMap<>(objects);
		if (types != null)
		{
			result.values().removeIf(t -> !types.contains(t));
		}
		return result;
	}

	/** A new object id: the repository's short id, a dot and eight letters or digits. */
	private synchronized String newId()
	{
		String id;
		do
		{
			StringBuilder b = new StringBuilder(m_reposId.substring(9)).append('.');
			for (int i = 0; i < 8; i++)
			{
				b.append(ID_CHARS.charAt(m_random.nextInt(ID_CHARS.length())));
			}
			id = b.toString();
		}
		while (m_objects.containsKey(id));
		return id;
	}

	/** Metadata times are ddMMMyyyy:HH:mm:ss in GMT. */
	static String timestamp(Date date)
	{
		SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}
}
