// Stand-in for the platform job-flow server's client API (com.platform.LSFJobFlow.api). That server
// commands other machines and is not rebuilt here: this stand-in keeps what is submitted to it and
// answers from that.
package com.platform.LSFJobFlow.api;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A job of a flow: its command, the user it runs as, the files for its output and errors, the condition it waits for and its
 * exception handlers, each a pair {exception, action} (for example {"exit 3", "rerun"}), kept in
 * the definition "&lt;ExceptionHandlers&gt;&lt;Handler exception=".." action=".."/&gt;...".
 */
public class JFJob
{
	private String m_name;
	private String m_command;
	private String m_user;
	private String m_output;
	private String m_error;
	private JFEvent m_dependency;
	private List<String[]> m_handlers = new ArrayList<String[]>();

	public JFJob(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	public String getCommand()
	{
		return m_command;
	}

	public void setCommand(String command)
	{
		m_command = command;
	}

	public String getUser()
	{
		return m_user;
	}

	public void setUser(String user)
	{
		m_user = user;
	}

	/** The stand-in runs no jobs, so it does not keep this. */
	public void setRerunnable(boolean rerunnable)
	{
	}

	public String getOutput()
	{
		return m_output;
	}

	public void setOutput(String output)
	{
		m_output = output;
	}

	public String getError()
	{
		return m_error;
	}

	public void setError(String error)
	{
		m_error = error;
	}

	public JFEvent getDependency()
	{
		return m_dependency;
	}

	public void setDependency(JFEvent dependency)
	{
		m_dependency = dependency;
	}

	public List<String[]> getHandlers()
	{
		return m_handlers;
	}

	public void setHandlers(List<String[]> handlers)
	{
		m_handlers = handlers;
	}

	public void initHandlersFromDefinition(String definition) throws JFException
	{
		try
		{
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			        .parse(new InputSource(new StringReader(definition))).getElementsByTagName("Handler");
			m_handlers = new ArrayList<String[]>();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Element handler = (Element) nodes.item(i);
				m_handlers.add(new String[] { handler.getAttribute("exception"), handler.getAttribute("action") });
			}
		}
		catch (Exception e)
		{
			throw new JFException(e.getMessage());
		}
	}

	public String getHandlersDefinition()
	{
		StringBuilder xml = new StringBuilder("<ExceptionHandlers>");
		for (String[] handler : m_handlers)
			xml.append("<Handler exception=\"").append(escape(handler[0])).append("\" action=\"").append(escape(handler[1])).append("\"/>");
		return xml.append("</ExceptionHandlers>").toString();
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
