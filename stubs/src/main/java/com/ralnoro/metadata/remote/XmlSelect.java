/*
 * Part of the metadata stand-in: evaluates the search attribute of an XMLSELECT element over the
 * stored objects. The forms read are
 *   [Type|*][ '[' condition ']' ]  or a bare condition,
 *   condition: term {or term}, term: factor {and factor}, factor: ( condition ) | @Attr op 'value'
 *              | Association/[*]Type[ '[' condition ']' ] (some associated object matches),
 *   op: = (a value starting with * matches the end), =: (starts with), ? (contains),
 *       GT LT GE LE EQ NE (as times ddMMMyyyy:HH:mm:ss, else as numbers, else as text).
 */
package com.ralnoro.metadata.remote;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

final class XmlSelect
{
	private final MdFactoryImpl m_factory;
	private final String m_text;
	private int m_pos;

	private XmlSelect(MdFactoryImpl factory, String text)
	{
		m_factory = factory;
		m_text = text;
	}

	/** The test an object of the queried type must pass; null or empty search matches all. */
	static Predicate<MdRecord> parse(MdFactoryImpl factory, String search) throws MdException
	{
		if (search == null || search.trim().isEmpty())
		{
			return r -> true;
		}
		XmlSelect p = new XmlSelect(factory, search);
		Predicate<MdRecord> result;
		p.skip();
		if (p.peek() == '@' || p.peek() == '(')
		{
			result = p.condition();
		}
		else
		{
			String type = p.peek() == '*' ? String.valueOf(p.next()) : p.name();
			Predicate<MdRecord> cond = p.filter();
			result = r -> MdObjectStoreImpl.isA(r.m_type, type) && cond.test(r);
		}
		p.skip();
		if (p.m_pos < p.m_text.length())
		{
			throw p.error();
		}
		return result;
	}

	private Predicate<MdRecord> filter() throws MdException
	{
		skip();
		if (peek() != '[')
		{
			return r -> true;
		}
		m_pos++;
		Predicate<MdRecord> cond = condition();
		expect(']');
		return cond;
	}

	private Predicate<MdRecord> condition() throws MdException
	{
		Predicate<MdRecord> left = term();
		while (keyword("or"))
		{
			left = left.or(term());
		}
		return left;
	}

	private Predicate<MdRecord> term() throws MdException
	{
		Predicate<MdRecord> left = factor();
		while (keyword("and"))
		{
			left = left.and(factor());
		}
		return left;
	}

	private Predicate<MdRecord> factor() throws MdException
	{
		skip();
		if (peek() == '(')
		{
			m_pos++;
			Predicate<MdRecord> cond = condition();
			expect(')');
			return cond;
		}
		if (peek() == '@')
		{
			m_pos++;
			String attr = name();
			skip();
			String op;
			if (m_text.startsWith("=:", m_pos))
			{
				op = "=:";
				m_pos += 2;
			}
			else if (peek() == '=' || peek() == '?')
			{
				op = String.valueOf(next());
			}
			else
			{
				op = name().toUpperCase(Locale.ROOT);
			}
			String value = value();
			return r -> compare(r.attr(attr), op, value);
		}
		String assoc = name();
		expect('/');
		if (peek() == '*')
		{
			m_pos++;
		}
		String type = name();
		Predicate<MdRecord> cond = filter();
		return r -> r.assoc(assoc).stream().map(m_factory::record).anyMatch(o -> o != null && MdObjectStoreImpl.isA(o.m_type, type) && cond.test(o));
	}

	private static boolean compare(String actual, String op, String value)
	{
		switch (op)
		{
			case "=":
				return value.startsWith("*") ? actual.endsWith(value.substring(1)) : actual.equals(value);
			case "=:":
				return actual.startsWith(value);
			case "?":
				return actual.contains(value);
		}
		int c = order(actual, value);
		switch (op)
		{
			case "GT":
				return c > 0;
			case "LT":
				return c < 0;
			case "GE":
				return c >= 0;
			case "LE":
				return c <= 0;
			case "EQ":
				return c == 0;
			case "NE":
				return c != 0;
		}
		return false;
	}

	private static int order(String a, String b)
	{
		SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try
		{
			return format.parse(a).compareTo(format.parse(b));
		}
		catch (ParseException e)
		{
			// not times
		}
		try
		{
			return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
		}
		catch (NumberFormatException e)
		{
			return a.compareTo(b);
		}
	}

	private String value() throws MdException
	{
		skip();
		char quote = peek();
		if (quote != '\'' && quote != '"')
		{
			throw error();
		}
		int end = m_text.indexOf(quote, m_pos + 1);
		if (end < 0)
		{
			throw error();
		}
		String value = m_text.substring(m_pos + 1, end);
		m_pos = end + 1;
		return value;
	}

	private String name() throws MdException
	{
		skip();
		int start = m_pos;
		while (m_pos < m_text.length() && (Character.isLetterOrDigit(m_text.charAt(m_pos)) || m_text.charAt(m_pos) == '_'))
		{
			m_pos++;
		}
		if (start == m_pos)
		{
			throw error();
		}
		return m_text.substring(start, m_pos);
	}

	private boolean keyword(String word)
	{
		skip();
		int end = m_pos + word.length();
		if (m_text.regionMatches(true, m_pos, word, 0, word.length()) && end < m_text.length() && !Character.isLetterOrDigit(m_text.charAt(end)))
		{
			m_pos = end;
			return true;
		}
		return false;
	}

	private void expect(char c) throws MdException
	{
		skip();
		if (peek() != c)
		{
			throw error();
		}
		m_pos++;
	}

	private char peek()
	{
		return m_pos < m_text.length() ? m_text.charAt(m_pos) : '\0';
	}

	private char next()
	{
		return m_text.charAt(m_pos++);
	}

	private void skip()
	{
		while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos)))
		{
			m_pos++;
		}
	}

	private MdException error()
	{
		return new MdException("Invalid XMLSELECT search at position " + m_pos + ": " + m_text);
	}
}
