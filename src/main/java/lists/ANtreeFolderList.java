package lists;

import objects.ANtopicObject;

import tree.ANtree;

/**
 * Liste der Ordnerbaeume (ANtree, je Wurzel einer), Listentyp 2.
 */
public class ANtreeFolderList extends ANtopicList
	{
	public ANtreeFolderList()
		{
		super(2, null);
		}

	// Baum mit der Wurzel-ID rootId
	public ANtree search(String rootId)
		{
		// Entries that are not ANtree are skipped. Returns null if no tree matches rootId,
		// including for an empty list.
		for (int i = 0; i < size(); i++)
			{
			Object obj = get(i);
			if (obj instanceof ANtree && ((ANtree) obj).hasId(rootId))
				return (ANtree) obj;
			}
		return null;
		}

	// Topic in allen Baeumen suchen, der erste Treffer zaehlt
	public ANtopicObject searchTopicRecursive(String topicID)
		{
		// Trees are searched in list order, so a topic ID found in several trees resolves to the
		// earliest tree.
		for (int i = 0; i < size(); i++)
			{
			Object obj = get(i);
			if (obj instanceof ANtree)
				{
				ANtopicObject found = ((ANtree) obj).searchTopic(topicID);
				if (found != null) return found;
				}
			}
		return null;
		}
	}
