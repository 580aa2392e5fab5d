package lists;

/**
 * Die Booklets (ANbookletObject) eines Auftrags.
 */
public class ANbookletList extends ANitemList
	{
	/**
	 * sort is the initial ANitemList sort code; the list is not sorted until resort().
	 */
	public ANbookletList(int sort)
		{
		super(sort);
		}
	}
