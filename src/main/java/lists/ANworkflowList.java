package lists;

/**
 * Liste der Workflows (ANworkflowObject), Listentyp 1.
 */
public class ANworkflowList extends ANtopicList
	{
	public ANworkflowList()
		{
		// Type 1 matches the value ANworkflowObject.getTopicType() returns.
		super(1, null);
		}
	}
