package lists;

/**
 * Liste der Auftraege (ANorderObject), Listentyp 0.
 */
public class ANorderList extends ANtopicList
	{
	public ANorderList()
		{
		// Type 0 marks order lists; workflow lists use 1 and folder tree lists use 2.
		super(0, null);
		}
	}
