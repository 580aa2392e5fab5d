/*
 * Renders the collected uploaded files as one HTML string by appending, in list order, each
 * non-null element's own toHtml output for the given language.
 */
package lists;

import java.util.ArrayList;

import objects.ANuploadedFileObject;

/**
 * Die in dieser Sitzung hochgeladenen Dateien (ANuploadedFileObject).
 */
public class ANuploadedFileList extends ArrayList
	{
	public ANuploadedFileList()
		{
		}

	public String toHtml(String lang)
		{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < size(); i++)
			{
			ANuploadedFileObject obj = (ANuploadedFileObject) get(i);
			if (obj != null) buf.append(obj.toHtml(lang));
			}
		return buf.toString();
		}
	}
