/*
 * One entry of an item history, built in one of two forms: an action record (user, action code,
 * success flag) or a kind-tagged message. version2 picks the form from the stored fields, and
 * toHtml turns the entry into table cells for an ANtopic page. That page supplies the language
 * and, in order mode, the item lookup that swaps a name for a page number. Selection is a plain
 * flag, and the before/after comparisons order entries by date.
 */
package objects;

import dradanix.ANtopic;

import base.ANbase;
import base.DirAcces;
import base.LanguageBundle;

import client_server.ANprotocol;

import java.io.Serializable;
import java.util.Date;

public class ANhistoryObject implements Serializable
{
private static final String sectionN = "ANhistoryObject";
private static final int	 ENTRY_UNKNOWN			= 0;
private static final int	 ENTRY_STATUSCHANGE     = 1;	// means a status change of a item
private static final int	 ENTRY_UPLOAD			= 2;	// means a log of an upload to an item
private static final int    ENTRY_ACTION			= 3;
private static final int    ENTRY_ERROR		     	= 4;
private static final int    ENTRY_NEWITEMVERSION	= 5;
private Date date = null;
private String name = null;
private String username = null;
private int action = -1;
private boolean successful = false;
// =======================================================
// NOTE: entries with a message or without a username
//		 are rendered in the second format (version2)
// =======================================================
private int kind = -1;
private String mess = null;
private boolean selected = false;

public ANhistoryObject( Date date, String username, String name, int action, boolean successful )
{
	this.date 			= date;
	this.username		= username;
	this.name 			= name;
	this.action 		= action;
	this.successful 	= successful;
	// 
	this.selected = false;
	// 
	this.kind  = -1;
	this.mess = null;
}

/**
 * The message form leaves the username null, so version2 is always true for these entries. action
 * stays -1 and successful stays false.
 */
public ANhistoryObject( int kind, Date date, String itemname, String mess )
{
	this.username	= null;
	this.kind 		= kind;
	this.date 		= date;
	this.name 		= itemname;
	this.mess 		= mess;
}

public boolean version2()
{ return ( mess != null ) || ( username==null );
}

// =======================================================
// local support - language handling
// =======================================================
private String getMsg( String lang, String msgID )
{ return LanguageBundle.getMsg( lang, sectionN, msgID );   
}

private String getMsg( String lang, String section, String msgID )
{ return LanguageBundle.getMsg( lang, section, msgID );   
}

public void setSelected()
{ selected = true;
}

public void setUnselected()
{ selected = false;
}

public boolean getSelected()
{ return selected;
}

public String getName()
{ return name;
}

/**
 * The suffix is stripped first and then the first "_#" becomes "_}". For example, a stripped name
 * "plan_#3" yields "plan_}3".
 */
public String getNameWithoutVersion()
{ String nm = "";

	nm = DirAcces.stripAnySuffix( name );
	// Only the first "_#" is replaced.
	if ( nm.lastIndexOf( "_#" ) > -1 )
	{
		nm = nm.replaceFirst( "_#", "_}" );
	}
	return nm;
}

public int getKind()
{ return kind;
}

public Date getDate()
{ return date;
}

/**
 * A missing date on either side makes this entry count as later, while before returns false in
 * that case.
 */
public boolean after( ANhistoryObject obj )
{
	if (( date != null ) && ( obj.date != null ))
		return date.after( obj.date );
	else
		return true;
}

public boolean before( ANhistoryObject obj )
{
	if (( date != null ) && ( obj.date != null ))
		return date.before( obj.date );
	else
		return false;
}

public String getDateTime( String lang )
{ return LanguageBundle.getDateTime( lang, date );
}

public String getUsername()
{ return username;
}

public int getAction()
{ return action;
}

/**
 * Any unlisted code falls through the default into case 0 and shows the "unknownAct" text.
 */
public String getActionName( String lang, int act )
{ String msgId = "unknownAct";

	switch( act )
	{
		default:
		case 0: 	msgId = "unknownAct";  	break;
		case ANprotocol.PASSED_ACT: 	msgId = "passedAct"; 	break;
		case ANprotocol.REFUSED_ACT: 	msgId = "refusedAct"; 	break;
		case ANprotocol.UPLOAD_ACT:	msgId = "uploadAct"; 	break;
	}
	return getMsg( lang, msgId );
}

public String getActionName( String lang )
{
	return getActionName( lang, action );
}


public String getErrorPrefix( String lang )
{
	// Unsuccessful entries get the localized "msg.error" text, looked up with an empty section,
	// followed by ": ".
	if ( successful )
		return "";
	else
		return getMsg( lang, "", "msg.error" )+": ";
}


public String statusColor()
{ String color = "rgb(255, 255, 255)";

	return "";
}

private String displayname()
{
	return name+"  ["+username+", "+getDateTime( null )+"]";
}

private String balloonHelp()
{
	return displayname();
}

private static String html( String text )
{
	// A null text is rendered as the literal word "null" instead of failing; any other text gets
	// its special characters encoded for HTML.
	return ( text == null ) ? "null" : ANbase.encodeSpecCharsForHTML( text );
}

private String toHtml_V1( ANtopic to )
{ String s = "";
  String lang = to.ud().lang();
  // The raw item name is shown unless the order-mode lookup below finds the item.
  String dispname = name;
    
	// passed (1) or refused (2) actions show the page number in order mode
	if ( to.isOrderMode() && (( action == ANprotocol.PASSED_ACT ) || ( action == ANprotocol.REFUSED_ACT )))
	{ ANitemObject io = to.searchId( name );
		
		if ( io != null )
		{
			dispname = getMsg( lang, "ANitemListView", "html.page" )+" "+io.getNumber();
			// The one-up number is added only when it is greater than 1, so single-use pages show
			// just their page number.
			if ( io.getOneupNum() > 1 )
				dispname += ", "+getMsg( lang, "ANitemListView", "html.nutzen" )+" "+io.getOneupNum();
		}
	}
	s += "  <TD>\n";
	// Both branches build the same line; the failed one adds the error prefix and wraps the line
	// in red.
	if ( successful )
		s += getDateTime( lang ) +": ["+getActionName( lang ) + "] " + getMsg( lang, "actionBy" ) + " " + html( username ) + " &lt;-- "+html( dispname );
	else
		s += "<font color=\"red\">"+getErrorPrefix( lang )+getDateTime( lang ) +": ["+getActionName( lang ) + "] " + getMsg( lang, "actionBy" ) + " " + html( username ) + " &lt;-- "+html( dispname )+"</font>";
	s += "  </TD>\n";
	return s;
}


private String toHtml_V2( ANtopic to )
{ String s = "";
  String lang = to.ud().lang();

	s += "<TD class=\"history-cell-nowrap\" width=\"10%\">" + getDateTime( lang ) + "</TD>";
	s += "<TD class=\"history-cell-nowrap\" width=\"10%\">" + html( name ) + "</TD>";
	s += "<TD class=\"history-cell\" width=\"80%\">";
	// Only ENTRY_ERROR messages are shown in red; every other kind is rendered as plain encoded
	// text.
	if ( kind == ENTRY_ERROR )
		s += "<font color=\"red\">"+html( mess )+"</font>";
	else
		s += html( mess );
	s += "</TD>\n";
	return s;
}

public String toHtml( ANtopic to )
{
	// Entries from the action constructor have a message of null, so they use the single-cell form
	// unless their username is null.
	if ( version2() )
		return toHtml_V2( to );
	else
		return toHtml_V1( to );
}

public String toString()
{
	return displayname()+": "+getDateTime( null );
}

}
