/*
 * Holds the details of one reported error (the affected item's name, the error message and the
 * name of a log file) and gives read access to them; the error type constants are not referenced
 * by the class itself.
 */
package objects;

public class ANerrorObject
{
public static final String sectionN = "ANerrorObject";
// --------------------------------------------------------------------------------
//                 constants which define error types
// --------------------------------------------------------------------------------
public static final int          ERROR_UNKNOWN       = 0;
public static final int          ERROR_ACTION        = 1;
public static final int          ERROR_ACTIVITY      = 2;
public static final int          ERROR_ITEMERROR     = 3;
private String itemname = null;
private String errmsg = null;
private String logfilename = null;

/**
 * Each argument is stored as given, so any of the three may be null, and no setter exists to
 * change them later.
 */
public ANerrorObject( String itemname, String errmsg, String logfilename )
{
	this.itemname = itemname;
	this.errmsg = errmsg;
	this.logfilename = logfilename;
}

// =========================================================
// read access
// =========================================================
public String getItemname()
{ return itemname;
}

public String getErrMsg()
{ return errmsg;
}

public String getLogfilename()
{ return logfilename;
}

}
