/*
 * Stand-in for the metadata client's OMI utility: searches. The XMLSELECT search of the request
 * is evaluated over the stored objects of the type asked for (XmlSelect); the Templates part
 * needs no work here, as every association of an object can be read once it is loaded. The
 * flags are accepted as given: every attribute and association is always at hand.
 */
package com.ralnoro.metadata.remote;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OMIUtil
{
	private final MdFactoryImpl m_factory;

	OMIUtil(MdFactoryImpl factory)
	{
		m_factory = factory;
	}

	/** The objects of type (or a subtype) in repos that the XMLSELECT in xml selects, loaded into store. */
	@SuppressWarnings("rawtypes")
	public List getMetadataObjectsSubset(MdStore store, String repos, String type, int flags, String xml) throws MdException, RemoteException
	{
		m_factory.checkRepository(repos);
		Predicate<MdRecord> test = XmlSelect.parse(m_factory, search(xml));
		List<Object> result = new ArrayList<>();
		for (MdRecord rec : m_factory.records())
		{
			if (MdObjectStoreImpl.isA(rec.m_type, type) && test.test(rec))
			{
				Object o = ((MdObjectStoreImpl) store).load(rec.m_id);
				if (o != null)
				{
					result.add(o);
				}
			}
		}
		return result;
	}

	/** As the five-argument form; the flag is accepted for the original's sake. */
	@SuppressWarnings("rawtypes")
	public List getMetadataObjectsSubset(MdStore store, String repos, String type, int flags, String xml, boolean flag) throws MdException, RemoteException
	{
		return getMetadataObjectsSubset(store, repos, type, flags, xml);
	}

	private static String search(String xml) throws MdException
	{
		if (xml == null || xml.trim().isEmpty())
		{
			return null;
		}
		try
		{
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader("<Request>" + xml + "</Request>")))
					.getElementsByTagName("XMLSELECT");
			return list.getLength() == 0 ? null : ((Element) list.item(0)).getAttribute("search");
		}
		catch (Exception e)
		{
			throw new MdException("Invalid request: " + xml, e);
		}
	}
}
