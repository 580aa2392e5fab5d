package lists;

/**
 * Die Seiten (ANpageObject) eines Auftrags.
 */
public class ANpageList extends ANitemList
	{
	public ANpageList(int sort)
		{
		// The sort argument is handed on unchanged to ANitemList.
		super(sort);
		}
	}
