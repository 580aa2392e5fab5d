package login;

import base.ANlogger;
import base.Attribute;
import base.DataIO;
import base.DirAcces;
import base.Path;

import java.io.File;
import java.io.IOException;

/**
** class for managing the user level database
*/
public class UserDatabase {

private static final String CLASS_NAME 		= "UserDatabase";

private static final String BASE_PATH 		= "/customer/dradanix-userprefs";
private static final String DEFAULT_SRV 		= "default";
private static final String DEFAULT_USER 		= "default";

private static final String SECTION_NAME 		= "USER";
private static final String SECTION_BEGIN 	= "USER = {";
private static final String USER_NAME			= "NAME";
private static final String USER_PERMISSIONS 	= "PERMISSIONS";
private static final String USER_LINES 		= "LINES";
private static final String USER_COLUMNS 		= "COLUMNS";
private static final String USER_ICONLINES 	= "ICONLINES";
private static final String USER_ICONCOLUMNS 	= "ICONCOLUMNS";
private static final String USER_SORTING 		= "SORTING";
private static final String USER_PSORTING 	= "PAGESORTING";
private static final String USER_FSORTING 	= "FILESORTING";
private static final String USER_LANG 		= "LANGUAGE";
private static final String USER_LISTTYPE 	= "LISTTYPE";
private static final String USER_PDFINNEWWINDOW 	= "PDF_IN_NEW_WINDOW";
private static final String USER_COMMONPROCESSING 	= "COMMON_PROCESSING";
private static final String USER_TEXTLISTWITHOVW 	= "TEXTLIST_WITH_OVW";
private static final String USER_FORMSSEPARATED 	= "FORMSSEPARATED";
private static final String USER_ICONPAGESASDOUBLE 	= "ICONPAGESASDOUBLE";
private static final String USER_TOPICSORTING 	= "TOPICSORTING";
private static final String USER_TOPICDISPNAMEMODE 	= "TOPICDISPNAMEMODE";
private static final String USER_TOPICUPLOADMODE 	= "TOPICUPLOADMODE";
private static final String USER_SMALLSIZE 	= "SMALLSIZE";
private static final String USER_IMGBALLOONTIPS 	= "IMGBALLOONTIPS";
private static final String USER_NEWSTYLE_WITH_JAVASCRIPT 	= "NEWSTYLE_WITH_JAVASCRIPT";
private static final String USER_TREEWIDTH 	= "USER_TREEWIDTH";
private static final String USER_LASTICCPROFILE 	= "LASTPROFILE";
private static final String SECTION_END 		= "}";

private static final String COMMENT 			= "#";

//--------------------------------------------------------------------------------

private User 		user		= null;

private String	serverName 	= DEFAULT_SRV;

private User  	defaultUser = null;

private String 	error		= "";


/** constructor:
*/
public UserDatabase() {
	// Creates the base directory up front; per-server directories are made in registerUser once
	// the name has been checked.
	DirAcces.mkDir(BASE_PATH);
	user = null;
	serverName = DEFAULT_SRV;
	error = "";
}

/** private standard debug message
*/
private void debug(String msg) {
	ANlogger.debug(CLASS_NAME + ": " + msg);
}

/** private standard error message
*/
private void error(String msg) {
	// Keeps the last message so write() can tell success from failure by checking for an empty
	// string.
	error = msg;
	ANlogger.error(CLASS_NAME + ": " + msg);
}

/**
* clears last error string, called at beginning of each read and write
*/
protected void clearError() {
	error = "";
}


/**
 * return the full qualified filename
 */
private String constructFilename(String serverName, String userID) {
Path path = new Path();

	path.newpath(BASE_PATH);
	return( path.addname(serverName).addname(userID).fullname() );
}

/**
 * checks whether a filename resolves to a location below the given directory
 */
private boolean isBelow(String dirName, String fname) {
	try {
		String dir = new File(dirName).getCanonicalPath();
		String target = new File(fname).getCanonicalPath();
		// Appending File.separator means the directory itself does not count as below; the user
		// file must be a real child entry.
		return target.startsWith(dir + File.separator);
	}
	catch(IOException e) {
		// A path that cannot be canonicalised is treated as outside, so registerUser rejects the
		// name.
		return false;
	}
}


private User readUser(DataIO fd) throws IOException {
User u = null;
Attribute attr = null;

// These defaults apply to every key missing from the file. They match the standard settings used
// in registerUser when no default user exists.
String name  			= "";
int    perm				= User.VIEW_PERMISSION;
int	 lines				= 8;
int	 columns			= 1;
int	 iconlines			= 4;
int	 iconcolumns		= 5;
int  	 sorting			= 0;
int  	 fsorting			= 0;
int  	 topicsorting	= 0;
String topicdispnamemode	= "";
int  	 topicuploadmode 	= 0;
String lang 			= "<default>";
int	 listtype			= User.LIST_AS_TEXT;
boolean pdfInNewWindow = false;
boolean formsSeparated = false;
boolean iconPagesAsDouble = false;
boolean commonProcessing = true;
boolean newstyleWithJS = true;
String  lastICCProfile = "";
int treewidth =200;
int smallsize = 0;
boolean imgballoontips = false;



	// Stops at SECTION_END or at end of input. If the input ends before the closing brace, attr is
	// null and no user is built.
	for(attr = fd.readAttribute() ;
		    attr != null
		&&	!attr.is(SECTION_END) ;
			attr = fd.readAttribute() ) {

		if(attr.is(USER_NAME)) {
			name = attr.getValueAsStr();
		}
		else if(attr.is(USER_PERMISSIONS)) {
		String v=attr.getValueAsStr();
			// 1 = edit, 0 = view
			if(v.equals("edit") ) {
				perm = User.EDIT_PERMISSION;
			}
			else if(v.equals("view") ) {
				perm = User.VIEW_PERMISSION;
			}
			else {
				// Any value other than "edit", including a misspelt one, falls back to view
				// rights.
				perm = User.VIEW_PERMISSION;
			}
		}
		else if(attr.is(USER_LINES)) {
			lines = attr.getValueAsInt();
		}
		else if(attr.is(USER_COLUMNS)) {
			columns = attr.getValueAsInt();
		}
		else if(attr.is(USER_ICONLINES)) {
			iconlines = attr.getValueAsInt();
		}
		else if(attr.is(USER_ICONCOLUMNS)) {
			iconcolumns = attr.getValueAsInt();
		}
		else if(attr.is(USER_SORTING)) {
			sorting = attr.getValueAsInt();
		}
		else if(attr.is(USER_PSORTING)) {
			// PAGESORTING and SORTING both feed the page list sorting. Whichever comes later in
			// the file wins, and writeUser only writes PAGESORTING.
			sorting = attr.getValueAsInt();
		}
		else if(attr.is(USER_FSORTING)) {
			fsorting = attr.getValueAsInt();
		}
		else if(attr.is(USER_TOPICSORTING)) {
			topicsorting = attr.getValueAsInt();
		}
		else if(attr.is(USER_TOPICDISPNAMEMODE)) {
			topicdispnamemode = attr.getValueAsStr();
		}
		else if(attr.is(USER_TOPICUPLOADMODE)) {
			topicuploadmode = attr.getValueAsInt();
		}
		else if(attr.is(USER_SMALLSIZE)) {
			smallsize = attr.getValueAsInt();
		}
		else if(attr.is(USER_IMGBALLOONTIPS)) {
			imgballoontips = attr.getValueAsBool();
		}
		else if(attr.is(USER_LANG)) {
			lang = attr.getValueAsStr();
		}
		else if(attr.is(USER_LISTTYPE)) {
		String v = attr.getValueAsStr();
			// 0 = text, 1 = icon
			if(v.equals("text"))
				listtype = User.LIST_AS_TEXT;
			else if(v.equals("icon"))
				listtype = User.LIST_AS_ICON;
			else listtype = User.LIST_AS_TEXT;
		}
		else if(attr.is(USER_PDFINNEWWINDOW)) {
			pdfInNewWindow = attr.getValueAsBool();
		}
		else if(attr.is(USER_FORMSSEPARATED)) {
			formsSeparated = attr.getValueAsBool();
		}
		else if(attr.is(USER_ICONPAGESASDOUBLE)) {
			iconPagesAsDouble = attr.getValueAsBool();
		}
		else if(attr.is(USER_COMMONPROCESSING)) {
			commonProcessing = attr.getValueAsBool();
		}
		else if(attr.is(USER_LASTICCPROFILE)) {
			lastICCProfile = attr.getValueAsStr();
		}
		else if(attr.is(USER_TREEWIDTH)) {
			treewidth = attr.getValueAsInt();
		}
		else if(attr.is(USER_NEWSTYLE_WITH_JAVASCRIPT)) {
			// The stored value is ignored; the flag stays true whatever the file says. writeUser
			// no longer writes this key.
			newstyleWithJS = true;
			debug("******* NEWSTYLE_WITH_JAVASCRIPT is obsolet (set to true in any cases)");
		}
		else if(attr.is(COMMENT)) {
		}
	}

	// attr is only non-null here when the closing "}" was read, so a truncated file yields null
	// and registerUser creates a fresh user instead.
	if (attr != null) {
		u = new User(name);
		u.setPermissions(perm);
		u.setPageListNrOfLines(lines);
		u.setPageListNrOfColumns(columns);
		u.setIconPageListNrOfLines(iconlines);
		u.setIconPageListNrOfColumns(iconcolumns);
		u.setPageListSorting(sorting);
		u.setFileListSorting(fsorting);
		u.setTopicSorting(topicsorting);
		u.setTopicDispNameMode(topicdispnamemode);
		u.setTopicUploadMode(topicuploadmode);
		u.setSmallSize(smallsize);
		u.setLanguage(lang);
		u.setPageListType(listtype);
		u.setPDFinNewWindow(pdfInNewWindow);
		u.setFormsSeparated(formsSeparated);
		u.setIconPagesAsDouble(iconPagesAsDouble);
		u.setCommonProcessing(commonProcessing);
		u.setLastICCProfile(lastICCProfile);
		u.setNewStyleWithJS(newstyleWithJS);
		u.setTreeWidth(treewidth);
		u.setImgBalloonTips(imgballoontips);
	}

	return(u);
}

/**
 * reads the user and returns its data
 */
private User read(String userID) {
DataIO 	fd;
Attribute 	sectionID;
String 	fname;
User 		u = null;

	clearError();

	fname = constructFilename(serverName, userID);
	debug("read: reading dataBase " + fname + "...");



	try {
		fd = new DataIO(fname, true);
		sectionID = fd.readSection();
		// Only a file whose first section is named USER (any case) and opens with "{" is parsed.
		// Anything else leaves u null, as if the file were absent.
		if(sectionID != null)
		if (!sectionID.isEmpty()  &&  sectionID.is("{")) {
			if (sectionID.value().equalsIgnoreCase(SECTION_NAME)) {
				u = readUser(fd);
			}
		}
		fd.close();
	}
	catch(IOException e) {
		error( "IOException while reading " + fname);
	}
	// A null result also covers a failed read; in that case the error string is set by error() as
	// well.
	if(u == null)
		debug("..." + fname + " not exist [read]");
	else
		debug("...done [read]");
	return(u);
}

/**
 * writes a user object to a file
 */
private void writeUser(DataIO fd, User u) throws IOException {
	// A null user or a user with an empty name writes nothing, so the file is created but left
	// empty and reads back as no user.
	if (u != null)
	if (!u.getName().equalsIgnoreCase("")) {
		fd.setIndent(0);
		fd.writeSectionBegin(SECTION_BEGIN);
		fd.writeAttribute( new Attribute(USER_NAME, u.getName()) );
		// 1 = edit
		if (u.getPermissions() == User.EDIT_PERMISSION)
			fd.writeAttribute( new Attribute(USER_PERMISSIONS, "edit")	);
		else
			fd.writeAttribute( new Attribute(USER_PERMISSIONS, "view")	);
		fd.writeAttribute( new Attribute(USER_LINES, u.getPageListNrOfLines()) );
		fd.writeAttribute( new Attribute(USER_COLUMNS, u.getPageListNrOfColumns()) );
		fd.writeAttribute( new Attribute(USER_ICONLINES, u.getIconPageListNrOfLines()) );
		fd.writeAttribute( new Attribute(USER_ICONCOLUMNS, u.getIconPageListNrOfColumns()) );
		fd.writeAttribute( new Attribute(USER_PSORTING, u.getPageListSorting()) );
		fd.writeAttribute( new Attribute(USER_FSORTING, u.getFileListSorting()) );
		fd.writeAttribute( new Attribute(USER_TOPICSORTING, u.getTopicSorting()) );
		fd.writeAttribute( new Attribute(USER_TOPICDISPNAMEMODE, u.getTopicDispNameMode()) );
		fd.writeAttribute( new Attribute(USER_TOPICUPLOADMODE, u.getTopicUploadMode()) );
		fd.writeAttribute( new Attribute(USER_SMALLSIZE, u.getSmallSize()) );
		fd.writeAttribute( new Attribute(USER_IMGBALLOONTIPS, u.getImgBalloonTips()) );
		fd.writeAttribute( new Attribute(USER_LANG, u.getLanguage()) );
		// 1 = icon
		if (u.getPageListType() == User.LIST_AS_ICON)
			fd.writeAttribute( new Attribute(USER_LISTTYPE, "icon") );
		else
			fd.writeAttribute( new Attribute(USER_LISTTYPE, "text") );
		fd.writeAttribute( new Attribute(USER_PDFINNEWWINDOW, u.getPDFinNewWindow()) );
		fd.writeAttribute( new Attribute(USER_FORMSSEPARATED, u.getFormsSeparated()) );
		fd.writeAttribute( new Attribute(USER_ICONPAGESASDOUBLE, u.getIconPagesAsDouble()) );
		fd.writeAttribute( new Attribute(USER_COMMONPROCESSING, u.getCommonProcessing()) );
		fd.writeAttribute( new Attribute(USER_LASTICCPROFILE, u.getLastICCProfile()) );
		fd.writeAttribute( new Attribute(USER_TREEWIDTH, u.getTreeWidth()) );
		fd.writeSectionEnd();
	}
}

/**
 * writes the user to the proper location
 */
private void write() {
DataIO 	fd;
String 	fname;

	clearError();

	// Requires user to be non-null with a name; both callers check this first.
	fname = constructFilename(serverName, user.getName());
	debug("write: writing dataBase " + fname + "...");


	try {
		fd = new DataIO(fname, false);
		writeUser(fd, user);
		// The file is made world readable and writable after closing, so it stays usable whatever
		// the writing process's umask and owner are.
		fd.close();
		// need to set the rights for reading/ writing:
		DirAcces.chMod(fname, "666");
	}
	catch(IOException e) {
		error("IOException while writing " + fname);
	}

	if (error.equals(""))
		debug("...done [write]");
	else
		debug("...couldn't write " + fname + " [write]");
}

/** Copies content of a user object into a second user object.
* @param from The user to read from.
* @param to The user to write (modify) the data to.
*/
private void copyContent(User from, User to) {
	// Name, topic display and upload modes, small size, forms separation, icon page doubling, ICC
	// profile, tree width and balloon tips are not copied, so a new user keeps the User defaults
	// for those rather than the default user's values.
	to.setPermissions(from.getPermissions());
	to.setPageListNrOfColumns(from.getPageListNrOfColumns());
	to.setPageListNrOfLines(from.getPageListNrOfLines());
	to.setIconPageListNrOfColumns(from.getIconPageListNrOfColumns());
	to.setIconPageListNrOfLines(from.getIconPageListNrOfLines());
	to.setPageListSorting(from.getPageListSorting());
	to.setFileListSorting(from.getFileListSorting());
	to.setTopicSorting(from.getTopicSorting());
	to.setLanguage(from.getLanguage());
	to.setPageListType(from.getPageListType());
	to.setPDFinNewWindow(from.getPDFinNewWindow());
	to.setCommonProcessing(from.getCommonProcessing());
	to.setNewStyleWithJS(from.getNewStyleWithJS());
}


/** looks up the user in the database and returns it
*/
private User lookup(String userID) {
	return(read(userID));
}

/**
* modifies the existing user entry
*/
private void modifyUser() {
	if (user != null) {
		if(!user.getName().equalsIgnoreCase("")) {
			debug("modifyUser: user " + user + " actualized");
			write();
		}
	}
}

/**
* Adds a new user into database (in the user-level).
*/
private void addUser() {
	if (user != null) {
		if(!user.getName().equalsIgnoreCase("")) {
			debug("addUser: user " + user + " added");
			write();
		}
	}
}


/** Register a server-user.
* @param servername String with servernamen.
* @param username String with username.
* @param permissions int with view/edit permissions (0 = view, 1 = edit).
*/
public void registerUser(String servername, String username, int permissions) {

	// An empty user name clears the current user. Later setter calls would then throw a
	// NullPointerException, because the setters do not check for null.
	if(username.equals("")) {
		user = null;
		return;
	}

	// An empty server name maps to the shared "default" server directory.
	if(servername.equals("")) {
		serverName = DEFAULT_SRV;
	}
	else {
		serverName = servername;
	}

	// make sure the servername dir is existent:
	String serverDirName = constructFilename(serverName, "");
	// Both checks compare canonical paths, so ".." or separators in the server or user name cannot
	// make the files land outside BASE_PATH. The trailing separator added in isBelow keeps a
	// sibling like "default2" from passing as below "default". On failure user becomes null, so
	// the public setters must not be called until a later successful registerUser.
	if (!isBelow(BASE_PATH, serverDirName)
		|| !isBelow(serverDirName, constructFilename(serverName, username))) {
		error("invalid server or user name: " + servername + "/" + username);
		user = null;
		return;
	}
	DirAcces.mkDir(serverDirName);


	user = lookup(username);

	if (user == null) {
		user = new User(username);

		// The default user is read from disk once per instance and then cached. Later edits to the
		// default file are not seen by this object, and a missing default file is looked up again
		// on each new registration.
		if (defaultUser == null) {
			debug("registerUser, reading default settings...");
			defaultUser = lookup(DEFAULT_USER);
			debug("...done. default: " + defaultUser);
		}

		if (defaultUser != null) {
		debug("registerUser, using default user settings");
			copyContent(defaultUser, user);
			// now we need the actual permissions:
			user.setPermissions(permissions);
		}
		else {
			debug("registerUser, using standard settings");
			user.setPermissions(permissions);
			user.setPageListNrOfColumns(1);
			user.setIconPageListNrOfColumns(5);
			user.setPageListNrOfLines(8);
			user.setIconPageListNrOfLines(4);
			user.setPageListSorting(0);
		}

		debug("registerUser new user: " + user);
		addUser();
	}
	else
	{
		// The user file is rewritten only when the permissions change; otherwise an existing
		// user's file is left untouched.
		if (user.getPermissions() != permissions) {
			user.setPermissions(permissions);
			modifyUser();
		}
		debug("registerUser, user found: " + user);
	}



}

/**
 * Returns currently logged in user
 */
public User getUser() {
	return(user);
}

/**
* Sets the user permissions.
* Change the permission of the currently logged in user.
* @param permissions read/write permissions for User (0 = view, 1 = edit).
*/
public void setPermissions(int permissions) {
	// Each setter writes the whole user file immediately, and all of them need a registered user.
	user.setPermissions(permissions);
	modifyUser();
}

/** Set the number of lines displayed in the page list.
* @param len Number of lines.
*
*/
public void setPageListDispLen(int len) {
	user.setPageListNrOfLines(len);
	modifyUser();
}

/**
* Sets the number of lines displayed in the iconlist.
*/
public void setIconPageListDispLen(int len) {
	user.setIconPageListNrOfLines(len);
	modifyUser();
}

/** Set the number of columns for the pagelist.
* @param cols Number of columns.
*/
public void setPageListDispCols(int cols) {
	user.setPageListNrOfColumns(cols);
	modifyUser();
}

/** Set the number of columns for the iconlist.
* @param cols Number of columns.
*/
public void setIconPageListDispCols(int cols) {
	user.setIconPageListNrOfColumns(cols);
	modifyUser();
}

/** Store the page list sorting criteria.
* @param sort Value of sorting.
*/
public void setSort(int sort) {
	user.setPageListSorting(sort);
	modifyUser();
}


/** Set the sorting value for pages.
* @param sort The sort criteria value.
*/
public void setPageSort(int sort) {
	user.setPageListSorting(sort);
	modifyUser();
}

/** Set the sorting value for files.
* @param sort The sort criteria value.
*/
public void setFileSort(int sort) {
	user.setFileListSorting(sort);
	modifyUser();
}


/** Set the language used as string.
* @param lang The language as string (e.g. "de").
*/
public void setLanguage(String lang) {
	user.setLanguage(lang);
	modifyUser();
}

/** Set the pagelist type icon or text.
* @param listtype 0 for text, 1 for icon.
**/
public void setListType(int listtype) {
	user.setPageListType(listtype);
	modifyUser();
}

/** Set the property if pdf contained in a Page should be shown
* in a new window.
* @param switchOn Set "true" for open new PDF documents in a new window.
*/
public void setPDFinNewWindow(boolean switchOn) {
	user.setPDFinNewWindow(switchOn);
	modifyUser();
}

/**
 * set the common processing mode.
 *
 */
public void setCommonProcessing(boolean switchOn) {
	user.setCommonProcessing(switchOn);
	modifyUser();
}

public void setTopicUploadMode(int val) {
	user.setTopicUploadMode(val);
	modifyUser();
}

public void setSmallSize( int val ) {
	user.setSmallSize(val);
	modifyUser();
}

public void setFormsSeparated( boolean switchOn) {
	user.setFormsSeparated(switchOn);
	modifyUser();
}

public void setIconPagesAsDouble(boolean switchOn) {
	user.setIconPagesAsDouble(switchOn);
	modifyUser();
}

public void setTopicSorting(int sort)
{
	user.setTopicSorting(sort);
	modifyUser();
}

public void setTopicDispNameMode( String modeStr ) {
	user.setTopicDispNameMode(modeStr);
	modifyUser();
}

/**
 * The three-int form builds the mode inside User; only the resulting string is stored, through
 * setTopicDispNameMode.
 */
public void setTopicDispNameMode( int mode1, int mode2, int mode3 ) {
	user.setTopicDispNameMode(mode1, mode2, mode3);
	modifyUser();
}

public void setLastICCProfile(String lastProfile) {
	user.setLastICCProfile(lastProfile);
	modifyUser();
}

public void setTreeWidth(int treewidth) {
	user.setTreeWidth(treewidth);
	modifyUser();
}

public void setImgBalloonTips(boolean on) {
	user.setImgBalloonTips(on);
	modifyUser();
}

}
