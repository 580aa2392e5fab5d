/*
 * Describes a file uploaded through the browser, with its browser-side name, web path, topic,
 * timestamp and size, and renders it as an HTML submit button with a tooltip. Labels and tooltips
 * are built from browsername, topic and the date formatted by LanguageBundle. htmlAttr escapes
 * them for attribute values and is package-visible, so the order buttons use it too.
 */
package objects;

import base.LanguageBundle;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public class ANuploadedFileObject implements Serializable
{
	private String name = null;
	private String browsername = null;
	private String fullwebname = null;
	private String topic = null;
	private Date date = null;
	private long filesize = -1;
	private String encoding = null;
	private String contentType = null;
	private int status = -1;

	private boolean selected = false;

	public ANuploadedFileObject(String lang, String browsername, String fullwebname)
	{
		selected = false;
		this.browsername = browsername;
		this.fullwebname = fullwebname;
		topic = null;
		// The timestamp defaults to the moment of construction; setDateTime can replace it.
		date = new Date();
		filesize = -1;
		encoding = null;
		contentType = null;
		status = -1;
		// name is computed once, while topic is still null, so it shows "null" as the topic. Later
		// setTopic or setDateTime calls change the toHtml label, which is rebuilt on each call,
		// but not getName.
		name = displayname(lang);
	}

	public void setSelected()
	{
		selected = true;
	}

	public void setUnselected()
	{
		selected = false;
	}

	public boolean getSelected()
	{
		return selected;
	}

	public void setDateTime(Date date)
	{
		this.date = date;
	}

	public void setFilesize(long filesize)
	{
		this.filesize = filesize;
	}

	public void setTopic(String topic)
	{
		this.topic = topic;
	}

	public String getName()
	{
		return name;
	}

	public String getFullwebname()
	{
		return fullwebname;
	}

	public String getBrowsername()
	{
		return browsername;
	}

	public long getFileSize()
	{
		return filesize;
	}

	public int getStatus()
	{
		return status;
	}

	public String statusColor()
	{
		String color = "rgb(255, 255, 255)";
		return "";
	}

	private String displayname(String lang)
	{
		return browsername + "  [" + topic + ", " + LanguageBundle.getDateTime(lang, date) + "]";
	}

	private String balloonHelp(String lang)
	{
		return LanguageBundle.getDateTime(lang, date) + ": " + getBrowsername() + "  -->  " + topic;
	}

	// text for a double-quoted HTML attribute (also for the order and workflow buttons)
	static String htmlAttr(String s)
	{
		// null becomes an empty string. Each character is handled once, so nothing is escaped
		// twice: a"b&c turns into a&quot;b&amp;c.
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&':  sb.append("&amp;");  break;
				case '<':  sb.append("&lt;");   break;
				case '>':  sb.append("&gt;");   break;
				case '"':  sb.append("&quot;"); break;
				case '\'': sb.append("&#39;");  break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}

	public String toHtml(String lang)
	{
		String style = "";
		String onMouseEvent = "";

		// statusColor returns an empty string here, so no style attribute is written.
		String statusColor = statusColor();
		if (!statusColor.equals(""))
			style = "style=\"background-color:" + statusColor + ";\" ";

		return
				"  <INPUT class=\"folder-item\" " + style + onMouseEvent + "\n" +
				"         name=\"selectUploadFile\"\n" +
				"         value=\"" + htmlAttr(displayname(lang)) + "\"\n" +
				"         title=\"" + htmlAttr(balloonHelp(lang)) + "\"\n" +
				"         type=\"submit\">\n" +
				"  </INPUT>\n";
	}

	public String toString()
	{
		return getBrowsername() + ": " + getFullwebname() + "\n" + "  [" + topic + ", " + LanguageBundle.getDateTime(null, date) + "]";
	}

} // End of class ANuploadedFileObject
