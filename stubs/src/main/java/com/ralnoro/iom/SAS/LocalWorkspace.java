/*
 * Part of the workspace server stand-in: a workspace whose file service works on this machine's
 * file system, reading and writing text for real. Opened by
 * com.ralnoro.iom.WorkspaceFactory.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.omg.CORBA.StringHolder;

/**
 * Keeps each assigned fileref in a map under its given or generated name, with the path and the
 * charset taken from the host options' encoding (UTF-8 when none is given or it is unsupported). A
 * fileref opens a reader or a writer depending on the mode; writing first creates the missing
 * parent directories. I/O failures come back as GenericError with the IOException as cause.
 */
public class LocalWorkspace implements IWorkspace, IFileService
{
	private static final Pattern ENCODING = Pattern.compile("encoding\\s*=\\s*\"?([^\"\\s]+)\"?", Pattern.CASE_INSENSITIVE);

	private final Map<String, Fileref> m_filerefs = new HashMap<>();
	private int m_count;

	public IFileService FileService()
	{
		return this;
	}

	public synchronized void Close()
	{
		m_filerefs.clear();
	}

	public synchronized IFileref AssignFileref(String name, String deviceType, String path, String hostOptions, StringHolder assignedName) throws GenericError
	{
		if (path == null || path.isEmpty())
		{
			throw new GenericError("No path for fileref " + name);
		}
		String used = name == null || name.isEmpty() ? "#LN" + String.format("%05d", ++m_count) : name;
		Matcher m = ENCODING.matcher(hostOptions == null ? "" : hostOptions);
		Charset charset = m.find() && Charset.isSupported(m.group(1)) ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
		Fileref ref = new Fileref(Paths.get(path), charset);
		m_filerefs.put(used, ref);
		if (assignedName != null)
		{
			assignedName.value = used;
		}
		return ref;
	}

	public synchronized void DeassignFileref(String name) throws GenericError
	{
		if (m_filerefs.remove(name) == null)
		{
			throw new GenericError("No fileref " + name);
		}
	}

	public void DeleteFile(String path) throws GenericError
	{
		try
		{
			Files.delete(Paths.get(path));
		}
		catch (IOException e)
		{
			throw error(e);
		}
	}

	private static GenericError error(IOException e)
	{
		GenericError error = new GenericError(e.toString());
		error.initCause(e);
		return error;
	}

	private static final class Fileref implements IFileref
	{
		private final Path m_path;
		private final Charset m_charset;

		Fileref(Path path, Charset charset)
		{
			m_path = path;
			m_charset = charset;
		}

		public ITextStream OpenTextStream(StreamOpenMode mode, int bufferSize) throws GenericError
		{
			try
			{
				if (mode == StreamOpenMode.StreamOpenModeForReading)
				{
					return new TextStream(Files.newBufferedReader(m_path, m_charset), null);
				}
				if (m_path.getParent() != null)
				{
					Files.createDirectories(m_path.getParent());
				}
				return new TextStream(null, Files.newBufferedWriter(m_path, m_charset));
			}
			catch (IOException e)
			{
				throw error(e);
			}
		}

		public boolean FileExists()
		{
			return Files.isRegularFile(m_path);
		}

		public void DeleteFile() throws GenericError
		{
			try
			{
				Files.delete(m_path);
			}
			catch (IOException e)
			{
				throw error(e);
			}
		}
	}

	private static final class TextStream implements ITextStream
	{
		private final Reader m_reader;
		private final Writer m_writer;

		TextStream(Reader reader, Writer writer)
		{
			m_reader = reader;
			m_writer = writer;
		}

		public String Read(int numChars) throws GenericError
		{
			if (m_reader == null)
			{
				throw new GenericError("Stream is open for writing");
			}
			try
			{
				char[] buffer = new char[numChars];
				int n = m_reader.read(buffer);
				return n < 0 ? "" : new String(buffer, 0, n);
			}
			catch (IOException e)
			{
				throw error(e);
			}
		}

		public void Write(String text) throws GenericError
		{
			if (m_writer == null)
			{
				throw new GenericError("Stream is open for reading");
			}
			try
			{
				m_writer.write(text);
			}
			catch (IOException e)
			{
				throw error(e);
			}
		}

		public void Close() throws GenericError
		{
			try
			{
				if (m_reader != null)
				{
					m_reader.close();
				}
				else
				{
					m_writer.close();
				}
			}
			catch (IOException e)
			{
				throw error(e);
			}
		}
	}
}
