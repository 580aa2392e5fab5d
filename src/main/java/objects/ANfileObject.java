/*
 * File page that records its topic type and maps the integer value of its status onto simple
 * status checks. hasNegativeStatus combines these checks, plus the inherited bad status for
 * tree-folder topics.
 */
package objects;

import dradanix.ANstatus;

import client_server.ANprotocol;

import java.io.Serializable;

public class ANfileObject extends ANitemObject implements Serializable
{
// the type of the topic this file belongs to
private int topictype = -1;

public ANfileObject(	String topicdir, String topicname, int topictype, String id, String filename,
						ANstatus status,
						int cachestatus, int count )
{
	super( topicdir, topicname, id, filename, cachestatus, count  );
	super.setStatus( status );
	// The topic type stays -1 only if the caller passes -1, and hasNegativeStatus depends on it.
	this.topictype = topictype;
}

public int getTopicType()
{ return topictype;
}

public String getBubbleHelp( int column )
{
	return getFilename();
}

// ----------------------------------------------------
// status checks
// ----------------------------------------------------
public boolean istUngeprueft()
{ return getStatus().getValue() == 0;
}

public boolean fuerKorrektur()
{ return getStatus().getValue() == 2;
}

public boolean istFreigegeben()
{ return getStatus().getValue() == 1;
}

/**
 * For tree-folder topics a bad status from ANitemObject also counts as negative; other topic types
 * count only the status value 2 tested by fuerKorrektur.
 */
public boolean hasNegativeStatus()
{
	// topic type 2 also counts a bad status as negative
	if ( topictype == ANprotocol.TREEFOLDER_TOPIC )
	{
		if ( fuerKorrektur() || super.badStatus() )
			return true;
		else
			return false;
	}
	else
		return fuerKorrektur();
}

public boolean hasLandscapeFormat()
{ return true;
}

}
