package objects;

import dradanix.ANannoStatus;
import dradanix.ANstatus;

import base.ANbase;
import base.ANlogger;
import base.BITSET;
import base.DirAcces;
import base.LanguageBundle;

import client_server.ANprotocol;

import java.io.Serializable;

// =========================================================================
// ANdoubleObject - a display object which holds one or two page objects
//					(left and right) and shows them like a single entry
//
// Each ``page'' shows one or two objects.
// A single page is held by one side only:
//  * when left is not defined the right side holds a page
//  * when right is not defined the left side holds a page
// =========================================================================
public class ANdoubleObject implements Serializable
{
private static final String sectionN = "ANdoubleObject";
private ANitemObject left = null;
private ANitemObject right = null;
private boolean singlePage = false;
private boolean firstOrLastHalf = false;
// ----------------------------------------------------------------
// the status derived from the status of left and right;
// null if the pages of a form topic differ in their status
// ----------------------------------------------------------------
private ANstatus status = null;
// this is the derived anno status
// on basis of the anno status of left + right!
private ANstatus annostatus = null;
// the allowed status values common to left and right
private BITSET allowedStatus = new BITSET();
// the potentially assigned pdfname of the pages stored in this
// ANdoubleObject
private String pdfname = null;
// a display counter for display purposes!
private int count = 0;


public ANdoubleObject( ANitemObject left, ANitemObject right )
{
	// remember the two parts
	this.left  = left;
	this.right = right;
	this.singlePage = false;
	this.firstOrLastHalf = false;
	// merge the derived status values from the two parts
	joinStatus();
	joinAllowedStatus();
	joinAnnoStatus();
}

private void debug( String msg )
{ ANlogger.debug( "ANdoubleObject: " + msg );
}

// =======================================================
// local support, language handling
// =======================================================
private String getMsg( String lang, String msgID )
{ return LanguageBundle.getMsg( lang, sectionN, msgID );
}

// =======================================================
// local support<BR>
// join the internal status information<BR>
// <BR>
// Me as internal object have to derive - based on the two
// left/right status information - a real status information
// which I use here as if I were an ONE normal single page entry!
// =======================================================
private void joinStatus()
{
	// Without any page the derived status keeps its previous value, so a setPages(null, null)
	// leaves the old status in place.
	if (( left == null ) && ( right==null ))
		return;
	// pages of a form topic (type 2) with differing status values
	// have no common status
	if (( left != null ) && ( right != null ) && ( left.getTopicType()==ANprotocol.TREEFOLDER_TOPIC )
		&& ( left.getStatus().getValue() != right.getStatus().getValue() ))
	{ status = null;
	}
	else if ( left != null )
	{	status = left.getStatus().copy();
		if ( right != null )
		{ status.join( right.getStatus() );
		}
	}
	else
	{	status = right.getStatus().copy();
		// This check never succeeds, because this branch runs only when left is null and right
		// therefore holds the page. The status stays a copy of right's.
		if ( left != null )
		{ status.join( left.getStatus() );
		}
	}
}

// =======================================================
// local support, join the internal statusset information
// => NOTE allowedStatus is not a single ANstatus but a BITSET!
// Nothing is allowed without a status or without pages.
// =======================================================
private void joinAllowedStatus()
{
	// The set is cleared first so that a missing status or a missing page yields an empty set,
	// meaning nothing is allowed.
	allowedStatus.clear();
	if (( status == null ) ||
		(( left==null) && ( right==null )))
		return;
	if (( left != null ) && ( left.getAllowedStatus() != null ))
	{
		// The result is copied before the AND so the left page's own set is not narrowed. If right
		// has no allowed set, the AND receives null.
		allowedStatus = left.getAllowedStatus().copy();
		if (( allowedStatus != null ) && ( right != null ))
			allowedStatus.and( right.getAllowedStatus() );
	}
	else if (( right != null ) && ( right.getAllowedStatus() != null ))
	{
		// one must copy before any change should be made!
		allowedStatus = right.getAllowedStatus().copy();
		if (( allowedStatus != null ) && ( left != null ))
			allowedStatus.and( left.getAllowedStatus() );
	}
}

// =======================================================
// local support - joinning annotation status
// =======================================================
private void joinAnnoStatus()
{
	// Without pages the anno status keeps any earlier value. Otherwise it is null unless one of
	// the parts has an anno status.
	if (( left == null ) && ( right==null ))
		return;
	annostatus = null;
	if (( left != null ) && ( left.getAnnoStatus() != null ))
	{
		annostatus = left.getAnnoStatus().copy();
		// Only the status value is replaced with the joined value. The other fields of the copy
		// still come from the left page.
		if (( annostatus != null ) && ( right != null ))
			annostatus.setValue( ANannoStatus.join( annostatus, right.getAnnoStatus() ));
	}
	else if (( right != null ) && ( right.getAnnoStatus() != null ))
	{
		annostatus = right.getAnnoStatus().copy();
		if (( annostatus != null ) && ( left != null ))
			annostatus.setValue( ANannoStatus.join( annostatus, left.getAnnoStatus() ));
	}
}

public static boolean pageDefined( ANitemObject  o )
{
	// A page counts as defined only when it exists, has a cache file and has a non-empty overview
	// name.
	return ( o !=null ) && o.hasCacheFile() && ( o.getOvwName() != null ) && (!o.getOvwName().equals( "" ));
}

// =======================================================
// count is a display counter related to the display
// sequence one has chosen for the double items.
// =======================================================
public void setCount( int count )
{ this.count = count;
}

public int getCount()
{ return count;
}

// the display counter serves as id
public String getId()
{ return "" + count;
}

// =======================================================
// marks that this double object should be used
// as a single page
// =======================================================
public void setUseAsSinglePage()
{ singlePage = true;
}

public boolean isSinglePage()
{ return singlePage;
}

public void setFirstOrLastHalf( boolean yes )
{ this.firstOrLastHalf = yes;
}

public boolean isFirstOrLastHalf()
{ return this.firstOrLastHalf;
}

// =======================================================
// left/rightItem are used to get the two
// seperate ANitemObjects associated
// to the pages included within this object!
// =======================================================
public ANitemObject leftItem()
{ return left;
}

public ANitemObject rightItem()
{ return right;
}

// =======================================================
// setPages - replace the two parts
// =======================================================
public void setPages( ANitemObject left, ANitemObject right )
{
	// remember the two changed parts
	this.left  = left;
	this.right = right;
	// merge the derived status values from the two parts
	joinStatus();
	joinAllowedStatus();
	joinAnnoStatus();
}

// =======================================================
// special pdf name support
// =======================================================
public void setPdfName( String pdfname )
{ this.pdfname = pdfname;
}

public String getPdfName()
{ return this.pdfname;
}

// =======================================================
// local support - the topic directory of the
// contained items (left first)
// =======================================================
private String topicdir()
{
	if ( left != null )
		return left.getTopicDir();
	else if ( right != null )
		return right.getTopicDir();
	else
		return "";
}

public String getDisplayJSPName()
{
	// Without a PDF name no JSP path is built. Otherwise the path is pools, then the topic
	// directory, then the HTML-encoded name without its leading slash.
	if (( pdfname == null ) || pdfname.equals( "" ))
		return "";
	else	
	{
		String jsp = DirAcces.includePath( "pools", topicdir() );
		String name = DirAcces.stripLeadingSlash( ANbase.encodeSpecCharsForHTML( pdfname ));
		jsp = DirAcces.includePath( jsp, name );
		return jsp;
	}
}

// =======================================================
// Report whether the defined pages are editable
// =======================================================
public boolean getStateEditable()
{
	// Both defined pages must be editable. In the one-sided branches the extra null test always
	// holds. With both sides null the last branch throws a NullPointerException.
	if (( left != null ) && ( right != null ))
	{	return ( left.getStateEditable() &&
				 right.getStateEditable() );
	}
	else if ( left != null )
		return ( left.getStateEditable() && ( right==null ));
	else
		return ( left==null && right.getStateEditable() );
}

// =======================================================
// Report my names
// =======================================================
public String getFilename()
{ String filenames = "";

	if ( left != null )
	{ filenames += left.getFilename();
	}
	// The separator is added only when a right page follows.
	if ( !filenames.equals( "" ) && ( right != null ))
		filenames += "+";
	if ( right != null )
	{ filenames += right.getFilename();
	}
	return filenames;
}

// =======================================================
// ARE BOTH (possibly left and right) OBJECTS RELEASED!
// =======================================================
public boolean istFreigegeben()
{
	// Released means every defined page has status value 1. This follows the same two-sided
	// pattern as getStateEditable, including the exception when both sides are null.
	if (( left != null ) && ( right != null ))
	{	return ( left.istFreigegeben() &&
				 right.istFreigegeben() );
	}
	else if ( left != null )
		return ( left.istFreigegeben() && ( right==null ));
	else
		return ( left==null && right.istFreigegeben() );
}

// =======================================================
// Report my internal status
// =======================================================
public ANstatus getStatus()
{ return status;
}

public void setStatusValue( int status )
{
	// Without pages nothing is set and the derived status stays unchanged.
	if (( left == null ) && ( right==null ))
		return;
	// first set in both left and right the INTERNAL status!!
	if ( left != null )
		left.setStatusValue( status );
	// Both pages get the same value. A null derived status, such as one from a form topic whose
	// pages differed, is rebuilt from the first defined page before the value is written.
	if ( right != null )
		right.setStatusValue( status );
	// now accordingly to that also recompute my INTERNAL status!
	if ( this.status == null )
	{
		// which part can help me?
		if ( left != null )
			this.status = left.getStatus().copy();
		else
			this.status = right.getStatus().copy();
	}
	// and set it accordingly now!
	this.status.setValue( status );
}

public int getStatusValue()
{
	// -1 stands for "no common status", for example when the pages of a form topic differ.
	if ( status == null )
		return -1;
	else
		return status.getValue();
}

public String getStatusName( String lang, ANstatus status )
{
	// "???" is shown when no status is passed in. The object's own status is not consulted here.
	String statusStr = "???";
	if ( status != null )
		statusStr = status.getDispName( lang );
	return statusStr;
}

// =======================================================
// report my allowed status set
// =======================================================
public BITSET getAllowedStatus()
{ return allowedStatus;
}

public boolean statusAllowed( int statusvaluebit )
{
	// allowedStatus is replaced by a copy from a page, and that copy may be null. Callers
	// therefore get false instead of an exception.
	if ( allowedStatus==null )
		return false;
	else
		return allowedStatus.hasBitSet( statusvaluebit );
}

public boolean noStatusChangeAllowed()
{
	if ( allowedStatus == null )
		return true;
	else
		return allowedStatus.isEmpty();
}

// =======================================================
// report my ANnoStatus (only NOT NULL if one of the
// values is not null)
// =======================================================
public ANstatus getAnnoStatus()
{ return annostatus;
}

// =======================================================
// report whether the page could be selected on the
// orderview page: it has a cache file or an allowed
// status set
// =======================================================
public boolean selectable()
{
	// The allowed set is almost never null, because it starts as an empty BITSET. An empty set
	// still makes the object selectable.
	return ( hasCacheFile() || getAllowedStatus() != null );
}

// =======================================================
// => attention this BOTH members have to be set /general!
// =======================================================
public void setCommitNeeded( boolean b )
{
	if ( left != null )
		left.setCommitNeeded( b );
	if ( right != null )
		right.setCommitNeeded( b );
}

public boolean getCommitNeeded()
{
	// A commit is needed as soon as either page needs one.
	return (( left != null ) && left.getCommitNeeded() ) || (( right != null ) && right.getCommitNeeded() );
}


// =======================================================
// forward the mailing flag to both pages
// =======================================================
public void setMailingNeeded( boolean b )
{
	if ( left != null )
		left.setMailingNeeded( b );
	if ( right != null )
		right.setMailingNeeded( b );
}

public boolean hasNegativeStatus()
{
	return (( left != null ) && left.hasNegativeStatus() ) || (( right != null ) && right.hasNegativeStatus() );
}

// =======================================================
// report whether a non-empty page has a bad status
// =======================================================
public boolean badStatus()
{
	// Empty pages are ignored, so a bad status on an empty page does not count.
	return ( left != null && left.badStatus() && !left.isEmptyPage()  ) || ( right != null && right.badStatus() && !right.isEmptyPage() );
}

// =======================================================
// A simple support to put togehter a bubblehelp dialog about the
// negative status of the pages
// =======================================================
public String badStatusBubbleHelp( String lang )
{
	String s = "";
	if (( left != null ) && left.hasNegativeStatus() )
	{ s += left.badStatusBubbleHelp( lang );
	}
 	if (( right != null ) && right.hasNegativeStatus() )
	{	if ( !s.equals( "" ))
			s += " + ";
		s += right.badStatusBubbleHelp( lang );
	}
	return s;
}

// =======================================================
// report whether either of our pages is a valid page
// =======================================================
public boolean areValidPages()
{
	return ( left != null && left.isValidPage() ) || ( right != null && right.isValidPage() );
}

// =======================================================
// report either page being an empty page
// =======================================================
public boolean emptyPages()
{
	return ( left != null && left.isEmptyPage() ) || ( right != null && right.isEmptyPage() );
}

// =======================================================
// report the ANnoStatus related iconname
// =======================================================
public String getAnnoStatusIconname()
{
	return ANannoStatus.getIconname( annostatus );
}

// =======================================================
// report a bubblehelp for the iconname
// =======================================================
public String getAnnoStatusIconBubbleHelp( String lang )
{
	return ANannoStatus.getIconBubbleHelp( lang, annostatus );
}

// =======================================================
// selection => just forward to both pages
// =======================================================
public void setSelected()
{
	if ( left != null )
		left.setSelected();
	if ( right != null )
		right.setSelected();
}

public void setUnselected()
{
	if ( left != null )
		left.setUnselected();
	if ( right != null )
		right.setUnselected();
}

public boolean getSelected()
{
	return ( left != null && left.getSelected() ) || ( right != null && right.getSelected() );
}

// =======================================================
// modified status
// => getModified returns the positive value, left first
// =======================================================
public void setModified( int mod )
{
	if ( left != null )
		left.setModified( mod );
	if ( right != null )
		right.setModified( mod );
}

public int getModified()
{ int lm = -1, rm = -1;
	if ( left != null )
		lm = left.getModified();
	if ( right != null )
		rm = right.getModified();
	// Values of 0 or less count as "not modified" and are all reported as 0. For example, left 3
	// and right 5 gives 3, and left -1 and right 4 gives 4.
	if (( lm <= 0 ) && ( rm <= 0 ))
		return 0;
	else if (( lm > 0 ) && ( rm > 0 ))
	{
		if ( lm == rm )
			return lm;
		// Here lm is already known to be greater than 0, so with two different positive values
		// left always wins.
		if ( lm > 0 )	// left DOMINANT
			return lm;
		else			// right DOMINANT
			return rm;
	}
	else
	{	// only one of them is positive
		if ( lm > 0 )
			return lm;
		else
			return rm;
	}
}

public boolean modified()
{ return ( left != null && left.modified() ) || ( right != null && right.modified() );
}

// =======================================================
// display filter methods
// =======================================================
public void setDisplayFilter( int mode, int value )
{ if ( left != null )
	left.setDisplayFilter( mode, value );
if ( right != null )
	right.setDisplayFilter( mode, value );
}

/**
 * The mode and value arguments are ignored. Each page's filter is simply turned off.
 */
public void disableDisplayFilter( int mode, int value )
{ if ( left != null )
	left.disableDisplayFilter();
if ( right != null )
	right.disableDisplayFilter();
}

public boolean passedFilter()
{
	// Both defined pages must pass the filter. With no pages at all the last branch throws a
	// NullPointerException.
	if (( left != null ) && ( right != null ))
	{	return ( left.passedFilter() &&
				 right.passedFilter() );
	}
	else if ( left != null )
		return ( left.passedFilter() && ( right==null ));
	else
		return ( left==null && right.passedFilter() );
}

// =======================================================
// get the balloon help string!
// for column 1: the file names of the defined pages,
// each followed by its [number]
// =======================================================
public String getBubbleHelp( int column )
{
String s = "";

	if ( column == 1 )
	{
		if ( left != null )
			s += left.getFilename() +" ["+left.getNumber()+"]";
		if ( right != null )
		{	if ( !s.equals( "" ))
				s += " + ";
			s += right.getFilename() +" ["+right.getNumber()+"]";
		}
	}
	return s;
}

public boolean hasCacheFile()
{
	return ( left != null && left.hasCacheFile() ) || ( right != null && right.hasCacheFile() );
}

public String getFormNum()
{ String ln = "", rn = "";

	if (( left != null ) && ( left.getFormNum() > 0 ))
		ln = ""+left.getFormNum();
	if (( right != null ) && ( right.getFormNum() > 0 ))
		rn = ""+right.getFormNum();
	// Form numbers of 0 or less are left out. For example, 4 and 4 gives "4", 4 and 6 gives "4,6",
	// and 0 and 6 gives "6".
	if ( !ln.equals( "" ) && !rn.equals( "" ) )
	{
		if ( ln.equals( rn ))
			return ln;
		else
			return (ln+","+rn);
	}
	else if ( !ln.equals( "" ))
		return ln;
	else
		return rn;
}

public String getNumber()
{ int ln = -1, rn = -1;

	if ( left != null )
		ln = left.getNumber();
	if ( right != null )
		rn = right.getNumber();
	//
	if (( ln < 0 ) && ( rn < 0 ))
		return null;
	else if (( ln >= 0 ) && ( rn >= 0 ))
	{
		// Negative numbers mean "no number". For example, 3 and 4 gives "3+4", 3 and 3 gives "3",
		// and no number on either side gives null.
		if ( ln != rn )
			return (""+ln+"+"+rn);
		else
			return (""+ln);
	}
	else if ( ln >= 0 )
	{
		return (""+ln);
	}
	else
	{
		return (""+rn);
	}
}

public String getDIVId()
{ String ldiv = null, rdiv = null;

	// always use something if it can be used!
	if ( left != null )
		ldiv = left.getDIVId();
	if ( right != null )
		rdiv = right.getDIVId();
	//
	if (( ldiv == null ) && ( rdiv == null ))
		return null;
	else if (( ldiv != null ) && ( rdiv != null ))
	{
		// Equal DIV ids collapse to one. Different ids are joined with "+", and null is returned
		// only when both are missing.
		if ( !ldiv.equals( rdiv ))
			return (ldiv+"+"+rdiv);
		else
			return ldiv;
	}
	else if ( ldiv != null )
	{
		return ldiv;
	}
	else
	{
		return rdiv;
	}
}

public String statusColor()
{
	return getStatuscolor();
}

// =======================================================
// report whether no status change is allowed for
// the defined pages
// =======================================================
public boolean noStatusAllowed()
{
	// The same two-sided pattern as passedFilter, including the exception when both sides are
	// null.
	if (( left != null ) && ( right != null ))
	{	return ( left.noStatusChangeAllowed() &&
				 right.noStatusChangeAllowed() );
	}
	else if ( left != null )
		return ( left.noStatusChangeAllowed() && ( right==null ));
	else
		return ( left==null && right.noStatusChangeAllowed() );
}

// =======================================================
// return the filename/filenames of the page/pages
// of that double object.
//
// If only one side has a file name we get that one with
// its number.
// If both file names are the same then we take the name
// without suffix once and add the two numbers.
// Otherwise we get both names.
// =======================================================
public String getPagenames()
{ String s = "";

	if (( leftItem() != null ) && ( rightItem() != null ))
	{

		// An empty file name on one side shows only the other side with its number. Equal names
		// lose their suffix, for example "a.pdf" with 2 and 3 gives "a[2 + 3]".
		if ( rightItem().getFilename().equals( "" ))
			s += leftItem().getFilename() +"["+leftItem().getNumber()+"]";
		else if ( leftItem().getFilename().equals( "" ))
			s += rightItem().getFilename() +"["+rightItem().getNumber()+"]";
		else if ( leftItem().getFilename().equals( rightItem().getFilename() ))
			s += DirAcces.stripAnySuffix( leftItem().getFilename() ) +"["+leftItem().getNumber()+" + "+rightItem().getNumber()+"]";
		else
			s += leftItem().getFilename() + " + " + rightItem().getFilename();
	}
	else
	{
		if ( leftItem() != null )
			s += leftItem().getFilename() +"["+leftItem().getNumber()+"]";
		else if ( rightItem() != null )
			s += rightItem().getFilename() +"["+rightItem().getNumber()+"]";
	}
	return s;
}

public String getStatuscolor()
{
	// A missing status is checked first, so the display colour of the status is only read when a
	// status exists.
	if ( getStatus() == null )
		return "rgb(196, 196, 196)";	// fallback grey without a status
	else if ( !ANdoubleObject.pageDefined( leftItem() ) && !ANdoubleObject.pageDefined( rightItem() ))
		return "rgb(196, 196, 196)";	// the same grey for a page without defined pages
	else
		return getStatus().getDispColor();
}

public String toString()
{ String l = "--", r = "--";

	if ( left != null )
	{	l = ""+left.getNumber();
		// A form number of 0 is shown here, although getFormNum leaves it out.
		if ( left.getFormNum() >= 0 )
			l += "("+left.getFormNum()+")";
	}
	if ( right != null )
	{	r = ""+right.getNumber();
		if ( right.getFormNum() >= 0 )
			r += "("+right.getFormNum()+")";
	}
	String stat = "" + status;
	return "[ left="+l+" & right="+r+", status="+stat+" ]";
}

}
