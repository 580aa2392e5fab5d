package lists;

/**
 * Die Dateien (ANfileObject) eines Workflows oder eines Baumordners.
 */
public class ANfileList extends ANitemList
	{
	// true: files of a tree folder topic (topic type 2)
	private boolean treeMode = false;

	/**
	 * sort is passed on as the initial ANitemList sort code.
	 */
	public ANfileList(int sort, boolean treeMode)
		{
		super(sort);
		this.treeMode = treeMode;
		}
	}
