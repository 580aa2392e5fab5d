/*
 * Renders an item list as HTML, either as a text table with one row per item or as an icon grid of
 * thumbnail cards, and can group items into two-page spreads held in a doublelist built from the
 * item list. The public entry points getHtml, getHtmlForm and getHtmlWithAllItems store the list
 * and pager, rebuild the doublelist, and then dispatch to a text or icon table builder.
 * innerHtmlItem and innerHtmlToggle return the markup of a single item so one row, card or
 * checkbox can be rendered again on its own. Display state lives in fields that stay set across
 * calls: icon or text mode, line and column counts, spread mode, JavaScript use, form number and
 * the all-items flag. Setters such as setAsIcon, setTopicType and setSpecDispMode therefore shape
 * every later render. The pager decides which slice is emitted and which scroll buttons appear,
 * and all visible labels come from LanguageBundle in the user's language.
 */
package viewer;

import dradanix.ANstatus;
import dradanix.Userdata;

import base.ANbase;
import base.ANlogger;
import base.BITSET;
import base.DirAcces;
import base.LanguageBundle;

import client_server.ANprotocol;

import lists.ANdoubleList;
import lists.ANitemList;

import objects.ANdoubleObject;
import objects.ANitemObject;
import objects.ANtopicObject;

/**
 * One instance is reused across renders. Each getHtml variant overwrites itemlist, pager, formNum
 * and deliverAllItems, so the output depends on the last call's arguments and also on every setter
 * called earlier.
 */
public class ANitemListView
{
    /**
     * Section name used by the one-argument getMsg, so keys such as html.listEmpty or
     * balloon.reload are looked up under this class's section of the language bundle.
     */
    private static final String sectionN = "ANitemListView";

    public static final int LIST_AS_TEXT = 0;
    public static final int LIST_AS_ICON = 1;

    /**
     * Selects the icon grid instead of the text table in getHtml, getHtmlWithAllItems and
     * innerHtmlItem. setAsIcon and setAsText set it, and it also switches off separated forms in
     * getFormsSeparated.
     */
    public boolean asIcon = false;
    /**
     * When true, text tables get the thumbnail column (ovwColumn). The column spec and the footer
     * also add one extra cell for it.
     */
    public boolean  textListWithOvw = true;
    /**
     * Chooses between a link or pop-up that opens the display page and a submit control that posts
     * copypage<count> or icon_copypage<count> back to the form. It also picks the window.open
     * target.
     */
    public boolean  openPDFinNewWindow = true;
    /**
     * Only has an effect in text mode, and only when formNum is positive. That combination is what
     * the text builders call formwise mode.
     */
    public boolean  formsSeparated = false;
    /**
     * Current JavaScript switch, read by the link, popup and sort-header builders. setSpecDispMode
     * may force it on.
     */
    public boolean  useJavaScript = false;
    /**
     * Keeps the value passed to the constructor so setSpecDispMode can restore it when the special
     * display mode is left again.
     */
    private boolean savedUseJavaScript = false;

    /**
     * True only for the two display modes tested in setSpecDispMode. It adds the annotation-status
     * column and icons and forces JavaScript on.
     */
    public boolean  specDispMode = false;
    /**
     * Starts at -1, which matches neither orderMode nor treeMode. The constructor's orderMode
     * check runs before any setTopicType call, so it compares this initial value; the render entry
     * points rebuild the doublelist after the type has been set.
     */
    private int topictype = -1;
    
    /**
     * Replaced by every getHtml variant, and by innerHtmlItem when a different list instance is
     * passed in.
     */
    public  ANitemList   itemlist = null;
    /**
     * Set to null by getHtmlWithAllItems. Only the paged text and icon builders and the footer
     * read it.
     */
    public  ANlistPager pager = null;
    
    /**
     * Source of the language code and of the client JavaScript flag. lang() tolerates null, but
     * toggles and status menus call its methods without a check, so rendering those needs a
     * non-null ud.
     */
    private Userdata ud = null;
    
    /**
     * When true and a doublelist exists, listSize and every render loop index the doublelist
     * instead of the item list. If the doublelist is null, they fall back to single items.
     */
    private boolean    dispAsDoublePages = false;
    /**
     * Built from itemlist only for order topics, or for tree topics whose list has page numbers,
     * and null otherwise. Callers of findDoubleItem and the previous/next lookups need it to be
     * non-null.
     */
    private ANdoubleList  doublelist = null;
    /**
     * -1 means all forms. getHtmlForm stores a form number so the text table can show only that
     * form's rows when forms are separated.
     */
    private int     formNum = -1;
    /**
     * Set only by getHtmlWithAllItems. Icon rendering then skips the pager, both pager bars and
     * the empty-list message, and emits every grid line.
     */
    private boolean deliverAllItems = false;
    /**
     * Lines per screen. setAsText and setAsIcon set it and push it to the pager, which the paged
     * builders then read back.
     */
    private int  dispLines = -1;
    /**
     * Cells per grid row in icon mode (always 1 in text mode). It is also the divisor that scales
     * icon captions, so it has to be positive before an icon render.
     */
    private int  dispCols = -1;
    
    /**
     * When on, thumbnails are wrapped in span rel="balloon<count>", and getBalloonContent emits
     * hidden divs with the matching id balloon<count>. The pager bar then shows the switch-off
     * button instead of the switch-on button.
     */
    private boolean imgBalloontips = false;
    
    /**
     * Stores the user data, list, pager and switches. It builds the doublelist here only when a
     * list is given and orderMode already holds; otherwise the field stays null until a render
     * call rebuilds it.
     */
    public ANitemListView (       Userdata ud,
            ANitemList  itemlist,
            ANlistPager  pager,
            boolean useJavaScript,
            boolean dispAsDoublePages,
            boolean imgBalloontips)
    {
        this.ud = ud;
        this.asIcon = false;
        this.itemlist = itemlist;
        this.pager = pager;
        this.useJavaScript = useJavaScript;
        // Captured before anything can change useJavaScript, so setSpecDispMode can go back to the
        // caller's choice.
        this.savedUseJavaScript = this.useJavaScript;
        this.specDispMode = false;
        this.dispAsDoublePages = dispAsDoublePages;
        if (this.itemlist != null && this.orderMode())
        {
            debug ("init: generating ANdoubleList...");
            this.generateDoublelItemlist ();
        }
        else
        {
            this.doublelist = null;
        }
        
        // Set last, but none of the work above reads it.
        this.imgBalloontips = imgBalloontips;
    }
    
    public Userdata ud()
    {
        return this.ud;
    }
    
    /**
     * Prefixes every message with the class name before passing it to the shared logger.
     */
    public void debug (String msg)
    {
        ANlogger.debug("ANitemListView: "+msg);
    }
    /**
     * With no user data, the language passed to LanguageBundle is an empty string.
     */
    private String lang ()
    {
        if (this.ud != null) return this.ud.lang();
        return "";
    }
    public String getMsg (String msgID)
    {
        return LanguageBundle.getMsg (this.lang(), sectionN, msgID);
    }
    /**
     * Looks a key up in another section. The pager bar uses it with section "" for button values.
     */
    public String getMsg (String section, String msgID)
    {
        return LanguageBundle.getMsg (this.lang(), section, msgID);
    }
    
    /**
     * Linear search over the doublelist comparing getCount (not the id). It returns the list
     * index, or -1 when no spread has that count, and needs a non-null doublelist.
     */
    protected int findIndexOfItem (int count)
    {
        for (int i=0; i < this.doublelist.size(); i++)
        {
            ANdoubleObject dbl = (ANdoubleObject)this.doublelist.get(i);
            if (dbl.getCount() == count)
            {
                return i;
            }
        }
        return -1;
    }
    public ANdoubleList getDoublelist ()
    {
        return this.doublelist;
    }
    public ANdoubleObject findDoubleItem (int id)
    {
        return this.doublelist.findItem (id);
    }
    /**
     * index < 1 covers both "not found" (-1) and "first spread" (0). Example: counts [3,5,7] with
     * count 5 gives index 1, so the spread with count 3 is returned; count 3 gives index 0 and
     * null.
     */
    public ANdoubleObject findPreviousDoubleItem (int count)
    {
        int index = this.findIndexOfItem (count);
        if (index < 1) return null;
        return (ANdoubleObject)this.doublelist.get(index-1);
    }
    /**
     * Returns null when the count is unknown or belongs to the last spread. Example: counts
     * [3,5,7] with count 7 gives index 2; since 2+1 >= 3, the result is null.
     */
    public ANdoubleObject findNextDoubleItem (int count)
    {
        int index = this.findIndexOfItem (count);
        if (index < 0 || index+1 >= this.doublelist.size()) return null;
        return (ANdoubleObject)this.doublelist.get(index+1);
    }
    
    /**
     * Without a list this is false, which leaves status-change menus enabled in the row and card
     * builders.
     */
    public boolean displayOnly ()
    {
        if (this.itemlist == null) return false;
        return this.itemlist.getDisplayOnly ();
    }
    
    /**
     * A non-positive line count means all lines: linesInList with -1 columns returns the list size
     * unchanged. For example, 42 items give 42 lines. The column count is forced to 1, and both
     * values go to the pager when there is one.
     */
    public void setAsText (int dispLines)
    {
        this.asIcon = false;
        if (dispLines <= 0)
        {
            dispLines = linesInList(this.listSize(), -1);
        }
        this.dispLines = dispLines;
        this.dispCols = 1;
        if (this.pager != null)
        {
            this.pager.setDispCols (this.dispCols);
            this.pager.setDispLen  (this.dispLines);
        }
    }
    /**
     * Missing lines are computed from the list size with the columns as passed, before a negative
     * column count is replaced by 5. For example, (-1, 4) with 10 items gives 3 lines and 4
     * columns, while (-1, -1) gives 10 lines and 5 columns. Only negative values are replaced, so
     * 0 stays 0, unlike in setAsText.
     */
    public void setAsIcon (int dispLines, int dispCols)
    {
        this.asIcon = true;
        if (dispLines < 0)
        {
            dispLines = linesInList(this.listSize(), dispCols);
        }
        this.dispLines = dispLines;
        if (dispCols < 0)
        {
            dispCols = 5;
        }
        this.dispCols = dispCols;
        if (this.pager != null)
        {
            this.pager.setDispCols (dispCols);
            this.pager.setDispLen  (dispLines);
        }
    }
    public boolean getAsIcon()
    {
        return this.asIcon;
    }
    /**
     * Does nothing unless a doublelist exists. When it switches, the pager counts spreads instead
     * of single pages, so its paging matches the doublelist indices used by the render loops.
     */
    public void setDispAsDoublePages ()
    {
        this.debug("####### setDispAs_Double_Pages ##########");
        if (this.doublelist != null)
        {
            this.dispAsDoublePages = true;
            if (this.pager != null)
            {
                this.pager.setNumbersOfElements(this.doublelist.size());
            }
        }
    }
    /**
     * Always switches back. The pager is reset to the item count, which needs a non-null itemlist
     * whenever a pager is set.
     */
    public void setDispAsSinglePages ()
    {
        this.debug("####### setDispAs_Single_Pages #########");
        this.dispAsDoublePages = false;
        if (this.pager != null)
        {
            this.pager.setNumbersOfElements(this.itemlist.size());
        }
    }
    public boolean getDispAsDoublePages ()
    {
        return this.dispAsDoublePages;
    }
    public void setImgBalloontips (boolean on)
    {
        this.imgBalloontips = on;
    }
    public boolean getImgBalloontips()
    {
        return this.imgBalloontips;
    }
    public void setPDFinNewWindow (boolean switchOn)
    {
        this.openPDFinNewWindow = switchOn;
    }
    public boolean getPDFinNewWindow ()
    {
        return this.openPDFinNewWindow;
    }
    public void setFormsSeparated (boolean switchOn)
    {
        this.formsSeparated = switchOn;
    }
    /**
     * Icon mode never separates forms, whatever the stored switch says.
     */
    public boolean getFormsSeparated ()
    {
        return (!this.asIcon && this.formsSeparated);
    }
    public void setTextListWithOvw (boolean switchOn)
    {
        this.textListWithOvw = switchOn;
    }
    public boolean getTextListWithOvw ()
    {
        return this.textListWithOvw;
    }
    /**
     * The two special modes force JavaScript on. Any other mode restores the constructor's value,
     * so a value written directly to useJavaScript is lost at the next call.
     */
    public void setSpecDispMode (int displayMode)
    {
        this.specDispMode = ((displayMode == ANtopicObject.SP_SOLBEVIO) || (displayMode == ANtopicObject.SP_WEBCHECKVIEWER));
        if (this.specDispMode)
        {
            this.useJavaScript = true;
        }
        else
        {
            this.useJavaScript = this.savedUseJavaScript;
        }
    }
    public boolean getSpecDispMode ()
    {
        return this.specDispMode;
    }
    

    public void setTopicType (int topictype)
    {
        this.topictype = topictype;
    }
    public int getTopicType ()
    {
        return this.topictype;
    }
    
    /**
     * Number of entries the render loops walk: spreads in double-page mode when the doublelist
     * exists, otherwise items, and 0 without a list.
     */
    protected int listSize ()
    {
        if (this.itemlist == null) return 0;
        if (this.getDispAsDoublePages() && this.doublelist != null)
        {
            return this.doublelist.size();
        }
        return this.itemlist.size();
    }
    
    /**
     * -1 stands for "no page number". The callers test for >= 0 before printing a page label.
     */
    protected int getNumber (ANitemObject obj)
    {
        if (obj == null) return -1;
        return obj.getNumber();
    }
    protected int getMode ()
    {
        return -1;
    }
    /**
     * Order topics enable the page, multi-use and form columns, the spread toggle in the pager
     * bar, and doublelist generation.
     */
    private boolean orderMode ()
    {
        return (this.topictype == ANprotocol.I2K_ORDER_TOPIC);
    }
    /**
     * Tree topics enable the activity, preflight and variant icons and the version row on icon
     * cards.
     */
    private boolean treeMode ()
    {
        return (this.topictype == ANprotocol.TREEFOLDER_TOPIC);
    }

    protected String emitEmptyList ()
    {
        return "<h3 color=\"#FF0000\">"+this.getMsg("html.listEmpty")+"</h3>";
    }
    
    /**
     * Delegates to the status object's HTML menu. It passes the item count so the submitted choice
     * maps back to the item, along with the item's allowed-status bitset and the user's JavaScript
     * flag.
     */
    private String emitStatusChangeMenu (ANitemObject obj, boolean colored)
    {
        return obj.getStatus().getHtmlMenuSegment (this.lang(), obj.getCount(), colored, obj.getAllowedStatus(), this.ud.getJavaScriptEnabled());
    }
    
    /**
     * Read-only status name inside the same status-menu div class that the change menu uses, so
     * both take the same place in the layout.
     */
    private String emitStatus (ANitemObject obj)
    {
        String s = "";
        s += "<DIV class=\"status-menu\">";
        s += obj.statusName(this.lang());
        s += "</DIV>";
        return s;
    }
    
    /**
     * One pass that replaces the five characters that can end a quoted attribute or open a tag.
     * Because each input character is handled once, the produced entities are never escaped again.
     * Example: R&D's <b> becomes R&amp;D&#39;s &lt;b&gt;. A null input stays null.
     */
    private static String escapeHtml (String text)
    {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&':  sb.append("&amp;");  break;
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * An escaped name, or the localized unknown text when the name is null or empty. Either way a
     * newline is appended, and that newline is part of what alignString receives from the callers.
     */
    private String emitName (String name)
    {
        String s = "";
        if (name != null && name.length() > 0)
        {
            s += escapeHtml(name);
        }
        else
        {
            s += this.getMsg("html.unknown");
        }
        s += "\n";
        return s;
    }
    
    public String emitPageTableNameString (ANitemObject obj)
    {
        return this.emitName (obj.getFilename()); 
    }
    /**
     * Builds a relative display URL keyed by the item count. In booklet mode it uses formcount and
     * adds the special-character-encoded filename joined to the pool topic directory; otherwise it
     * uses pgcount only. The random x parameter makes each URL unique so a browser cannot answer
     * it from its cache.
     */
    public String emitDisplayJSPwithPageRef (ANitemObject obj, boolean booklet)
    {
        String s = "";
        if (booklet)
        {
            s += "displaybookletPDF.jsp?formcount=";
            s += obj.getCount();
            String name = obj.getFilename();
            if (name != null && name.length() > 0)
            {
                String pooltopicdir = obj.getPoolTopicDir();
                String fname = DirAcces.includePath (pooltopicdir, 
                                                     ANbase.encodeSpecCharsForHTML(name));
                s += "&filename="+fname;
            }
        }
        else
        {
            s += "displayPDF.jsp?pgcount=";
            s += obj.getCount();
        }
        s += "&x="+Math.random();
        return s;
    }
    
    /**
     * The spread counterpart: the spread's count goes to the double-page display page, with the
     * same random cache parameter.
     */
    public String emitDisplayJSPwithPageRef_Double (ANdoubleObject dbl)
    {
        String s = "";
        s += "displaydoublePDF.jsp?pgcount=";
        s += dbl.getCount();
        s += "&x="+Math.random();
        return s;
    }
    
    /**
     * Small thumbnail for the text table. A bad status replaces the image with the bad-status icon
     * and supplies a help text. The alt text is the list's not-found message when there is no
     * overview name; otherwise it is the escaped filename plus the page number, for example
     * x.pdf[12]. The title is the filename, followed by ": help" when the status is bad.
     */
    private String emitIcon_text (ANitemObject obj)
    {
        String s = "";
        String ovwname = obj.uniqueOvwName();
        String imagename = ovwname;
        String title = null;

        if (obj.badStatus())
        {
            imagename = obj.badStatusIcon();
            title = obj.badStatusBubbleHelp(this.lang());
        }
        s += "<img class=\"ovw-image-small\"";
        s += " src=\""+imagename+"\"";
        if (ovwname == null || ovwname.equals(""))
        {
            s += " alt=\""+this.itemlist.getImageNotFoundMsg(this.lang())+"\"";
            s += " title=\""+title+"\"";
        }
        else
        {
            s += " alt=\""+escapeHtml(obj.getFilename());
            if (this.getNumber(obj) >= 0)
            {
                s += "["+this.getNumber(obj)+"]"+"\"";
            }
            else
            {
                s += "\"";
            }
            if (title == null)
            {
                s += " title=\""+escapeHtml(obj.getFilename())+"\"";
            }
            else
            {
                s += " title=\""+escapeHtml(obj.getFilename())+": "+title+"\"";
            }
        }
        s += "/>\n";
        return s;
    }

    /**
     * Fallback label for rows and cards. Items with a cache file show only the name, padded to 50
     * characters. Other items show a name if they have one, and then a bracketed page label when
     * the page number is known. The form number is added only when the list has several forms,
     * giving for example "[<page> 3, <form> 2]".
     */
    private String emitPageTableNumString (ANitemObject obj)
    {
        String s = "";
        int chars = 50;

        if (obj.hasCacheFile())
        {
            String name = DirAcces.alignString (this.emitPageTableNameString(obj), chars);

            s += "    "+name;
        }
        else
        {
            if (obj.getFilename() != null && obj.getFilename().length() > 0)
            {
                String name = DirAcces.alignString (this.emitPageTableNameString(obj), chars);

                s += "    "+name;
                if (this.getNumber(obj) >= 0)
                {
                }
            }
            if (this.getNumber(obj) >= 0)
            {
                s += "[";
                s += this.getMsg("html.page")+" "+this.getNumber(obj);
                // moreThanOneFormNum rescans the whole list on every call, so this costs a list
                // scan per row.
                if (this.moreThanOneFormNum())
                {
                    s += ", "+this.getMsg("html.formnum")+" "+obj.getFormNum();
                }
                s += "]\n";
            }
        }
        
        return s;
    }
    
    /**
     * Name cell of a text row. Without JavaScript and outside the special mode, a plain anchor
     * opens the display page in a new tab. Otherwise a div opens it through window.open with a
     * fixed feature string. Items without a filename fall back to the page-number label.
     */
    private String emitPageTableNameButtonNewWindow_text (ANitemObject obj)
    {
        String s = "";
        int count = obj.getCount();
        String name = obj.getFilename();

        if (name != null && name.length() > 0)
        {
            if (!this.useJavaScript && !this.getSpecDispMode())
            {
                s += "<a style=\"border-width: 0\" target=\"_blank\" href=\""+this.emitDisplayJSPwithPageRef(obj, false)+"\">";
                s += this.emitPageTableNameString(obj);
                s += "</a>\n";
            }
            else
            {
                // The only caller runs this method only when openPDFinNewWindow is true, so from
                // there the target resolves to _blank.
                String target = null;
                if (this.openPDFinNewWindow)
                {
                    target = "_blank";
                }
                else
                {
                    target = "_self";
                }
                s += "     <div onmouseup='window.open(\""+this.emitDisplayJSPwithPageRef(obj, false)+"\","+"\""+target+"\","+"\"";
                s += "location=no";
                s += ",menubar=no";
                s += ",personalbar=no";
                s += ",status=yes";
                s += ",toolbar=no";
                s += ",scrollbars=yes";
                s += ",resizable=yes";
                s += ",alwaysRaised=yes"+"\""+")'";
                s += "style='cursor:pointer;'"+">\n";
                // The div reacts only through its onmouseup handler, so the noscript text tells
                // users without scripting why nothing happens.
                s += "     "+"<noscript>"+this.getMsg("html.noscript")+"</noscript>"+"\n";
                s += "     "+this.emitPageTableNameString(obj)+"\n";
                s += "     "+"</div>\n";
            }
        }
        else
        {
            s += this.emitPageTableNumString (obj);
        }
        return s;
    }
    
    /**
     * Same-window variant: a submit input named copypage<count>, so the posted form identifies the
     * item by its count. Its background uses the status colour, and its caption is the escaped
     * filename or the page-number label.
     */
    private String emitPageTableNameButtonSameWindow_text (ANitemObject obj, int i)
    {
        String s = "";
        int count = obj.getCount();

        s += "<input style=\"border-width:0px; background-color: "+obj.statusColor()+"\";\n";
        s += " type=\"submit\""+" name=\"copypage"+count+"\""+" value=\"";
        String name = obj.getFilename();
        if (name != null && name.length() > 0)
        {
            s += escapeHtml(name);
        }
        else
        {
            s += this.emitPageTableNumString(obj);
        }
        s += "\"/>\n"; 

        return s;
    }
    
    /**
     * Header label that requests sorting by id. With JavaScript it is an anchor sending
     * tablesort_<id>, for example tablesort_items-sortByName. Without it, it is a submit input
     * named by the id. When sel is set, the label is underlined and uses the selected header
     * class.
     */
    private String emitColumnSortSwitch (boolean sel, String label, String id)
    {
        String s = "";
        
        String title = "";
        String classid = "item-header";
        if (sel)
        {
            classid = "item-header-selected";
        }
        if (sel)
        {
            s+= "<u>";
        }
        if (this.useJavaScript)
        {
            String onclick = " onclick=\"dradanix_xmlhttp.sendAction('tablesort_"+id+"')\"";
           
            s+= "<a href=\"#\""+title+onclick+">";
            s+= label;
            s+= "</a>\n";
        }
        else
        {
            s+= "<INPUT class=\""+classid+"\"\n";
            s+= "       name=\""+id+"\"\n";
            s+= "       value=\""+label+"\"\n";
            s+= "       type=\"submit\">\n";
            s+= "</INPUT>\n";
        }
        if (sel)
        {
            s+= "</u>";
        }
        return s;
    }
    
    /**
     * Returns 0 without a list, and 0 is also one of the codes that marks the status column as the
     * active sort.
     */
    private int getSortBy ()
    {
        if (this.itemlist == null)
        {
            return 0;
        }
        return this.itemlist.getSort();
    }

    /**
     * Header row of the text table. The first empty cell sits above the checkbox column, and the
     * optional cells follow the same order as the cells in emitTextElement: overview, annotation,
     * file, page, version, activity, date, multi-use, form, current status and new status.
     */
    private String emitPageTableHead (boolean ovwColumn, 
                                      boolean annoColumn, 
                                      boolean pagenumColumn,
                                      boolean activityColumn,
                                      boolean multiuseColumn,
                                      boolean formnumColumn,
                                      boolean actstatColumn,
                                      boolean newstatColumn,
                                      boolean versionColumn,
                                      boolean dateColumn)
    {
        String s = "";
        boolean sel = false;
        
        s += "<THEAD>\n";
        s += "<TR>\n";
        s += "<TD class=\"item-header\" title=\""+this.getMsg("balloon.select")+"\">";
        s += "&nbsp;";
        s += "</TD>\n";
        if (ovwColumn)
        {
            s += "<TD class=\"item-header\" title=\""+this.getMsg("balloon.ovwimg")+"\">";
            s += "&nbsp;";
            s += "</TD>\n";
        }
        if (annoColumn)
        {
            s += "<TD class=\"item-header\" title=\""+this.getMsg("balloon.annostat")+"\">";
            s += "&nbsp;";
            s += "</TD>\n";
        }
        // Sort codes 5 and 6 mark the file column as active. For example, getSort() == 6
        // underlines the file header and leaves the other headers plain.
        sel = (this.getSortBy() == 5) || (this.getSortBy() == 6);
        s += "<TD class=\"item-header\" align=\"left\" nowrap>\n";
        s += this.emitColumnSortSwitch(sel, this.getMsg("html.file"), "items-sortByName");
        s += "</TD>\n";
        if (pagenumColumn)
        {
            // Codes 1 and 2 mark the page column as active.
            sel = (this.getSortBy() == 1 || this.getSortBy() == 2);
            s += "<TD class=\"item-header\" align=\"center\" nowrap title=\""+this.getMsg("balloon.pagenum")+"\">";
            s+= this.emitColumnSortSwitch(sel, 
                    this.getMsg("html.page"),
                    "items-sortByPage");
            s += "</TD>\n";
        }
        if (versionColumn)
        {
          s += "<TD class=\"item-header\" title=\""+this.getMsg("balloon.version")+"\">";
          s += "V";
          s += "</TD>\n";
        }
        if (activityColumn)
        {
            s += "<TD class=\"item-header\" title=\""+this.getMsg("balloon.acti")+"\">";
            s += this.getMsg("html.acti");
            s += "</TD>\n";
        }
        if (dateColumn)
        {
            s += "<TD class=\"item-header\" title=\""+this.getMsg("balloon.moddate")+"\">";
            s += this.getMsg("html.moddate");
            s += "</TD>\n";
        }
        if (multiuseColumn)
        {
            s += "<TD class=\"item-header\" title=\""+this.getMsg("balloon.multuse")+"\">";
            s += this.getMsg("html.nutzen");
            s += "</TD>\n";
        }
        if (formnumColumn)
        {
            // Codes 7 and 12 mark the form column as active.
            sel = (this.getSortBy() == 7) 
			|| (this.getSortBy() == 7) 
			|| (this.getSortBy() == 12);
            s += "<TD class=\"item-header\" align=\"center\" nowrap title=\""+this.getMsg("balloon.formnum")+"\">";
            s += this.emitColumnSortSwitch(sel, 
                    this.getMsg("html.formnum"),
            "items-sortByForm");
            s += "</TD>\n";
        }
        if (actstatColumn)
        {
            // Codes 0, 8, 10 and 11 mark the status column. Because getSortBy returns 0 without a
            // list, the status header is also shown as selected then.
            sel = (this.getSortBy() == 0)
            || (this.getSortBy() == 8)
            || (this.getSortBy() == 10)
            || (this.getSortBy() == 11);
            s += "<TD class=\"item-header\" align=\"center\" nowrap title=\""+this.getMsg("balloon.actstat")+"\">";
            s += this.emitColumnSortSwitch(sel, 
                    this.getMsg("html.actstatus"),
            "items-sortByStat");
            s += "</TD>\n";
        }
        if (newstatColumn)
        {
        	s += "<TD class=\"item-header\" align=\"center\" nowrap title=\""+this.getMsg("balloon.newstat")+"\">";
            s += this.getMsg("html.newstatus");
            s += "</TD>\n";
        }
        s += "</TR>\n";
        s += "</THEAD>\n";
        return s;
    }

    /**
     * Cells of one text row, without the surrounding TR, so innerHtmlItem can reuse them. A bad
     * status puts its help text as the title on several cells, and a preflight error frames the
     * overview cell in red and shows the name in bold red. The column flags must match the header
     * built with the same flags.
     */
    private String emitTextElement (ANitemObject obj,
            boolean ovwColumn, 
            boolean annoColumn, 
            boolean pagenumColumn,
            boolean activityColumn,
            boolean multiuseColumn,
            boolean formnumColumn,
            boolean actstatColumn,
            boolean newstatColumn,
            boolean versionColumn,
            boolean dateColumn)
    {
        String name  = "";
        String status = this.getMsg("unchecked");
        status = obj.statusName(this.lang());
        String s = "";
        String classstr = "";
        String textcolor_ON = "";
        String textcolor_OFF = "";
        
        String title = "";

        if (obj != null)
        {
            if (obj.badStatus())
            {
                title = " title=\""+obj.badStatusBubbleHelp(this.lang())+"\"";
            }
            if (obj.hasPreflightError())
            {
                classstr = " class=\"framed-red\"";
                textcolor_ON = "<font color=\"red\"><b>";
                textcolor_OFF = "</font></b>";
            }
        }


        // The checkbox cell is always first and is wrapped in a div whose id is sel_item<count>.
        s += "<TD width=\"30\"><CENTER>\n";
        s += this.emitToggle(obj);
        s+= "</CENTER></TD>\n";
        if (ovwColumn)
        {
            s += "<TD"+title+classstr+" width=\"30\"><CENTER>\n";

            String rel = "";
            // The rel value matches the id of the hidden div that getBalloonContent_divs emits for
            // this item.
            rel = " rel=\"balloon"+obj.getCount()+"\"";
            
            // Bad-status items get neither a balloon span here nor a balloon div in
            // getBalloonContent_divs, so every span has a div to match.
            if (!obj.badStatus () && this.getImgBalloontips())
            {
                s += "<span "+rel+">\n";
            }
            s += this.emitIcon_text (obj);
            if (!obj.badStatus () && this.getImgBalloontips())
            {
                s += "</span>\n";
            }
            s+= "</CENTER></TD>\n";
        }
        if (annoColumn)
        {
            s += "<TD><CENTER>\n";
            String ansIcon = obj.getAnnoStatusIconname(); 
            if (ansIcon != null && !ansIcon.equals(""))
            {
                s += "      <img src=\""+ansIcon+"\"" +
                                    " title=\""+obj.getAnnoStatusIconBubbleHelp(this.lang())+"\"" +
                                    " border=\"0\" width=\"16px\" height=\"16px\">\n";
            }
            s+= "</CENTER></TD>\n";
        }

        
        s += "<TD"+title+">\n";
        
        s += textcolor_ON;
        // The name cell is either a link or pop-up opener, or a submit button that posts back, as
        // openPDFinNewWindow selects.
        if (this.openPDFinNewWindow)
        {
            s += this.emitPageTableNameButtonNewWindow_text (obj);
        }
        else
        {
            s += this.emitPageTableNameButtonSameWindow_text (obj, obj.getCount());
        }
        s += textcolor_OFF;
        s+= "</TD>\n";
  
        if (pagenumColumn)
        {
            s += "<TD"+title+">\n";
            // Only positive page numbers are printed; 0 and below show "--".
            if (obj.getNumber() > 0)
            {
                s += obj.getNumber();
            }
            else
            {
                s += "--";
            }
            s+= "</TD>\n";
        }


        if (versionColumn)
        {
            String vtitle = "";
            // getVersion must not return null here, because equals is called on it. An empty
            // version gets the "version unknown" balloon text, and any other version gets
            // "version: <v>".
            if (obj.getVersion().equals(""))
            {
                vtitle = " title=\""+this.getMsg("balloon.versionunknown")+"\"";
            }
            else 
            {
                vtitle = " title=\""+this.getMsg("balloon.version")+": "+obj.getVersion()+"\"";
            }
            s += "<TD"+vtitle+">\n";
            s += obj.getVersion();
            s+= "</TD>\n";
        }

        
        // The cell appears when the activity column is on, and also for every variant item.
        if (activityColumn || obj.isVariant())
        {
            s+= "<TD>\n";
        
            String icon = null;
            String bubl = "";
        
            // Print and fetch icons appear only with the activity column in tree mode and when the
            // item has an action status. Each icon is skipped when its name is empty.
            if (activityColumn && this.treeMode() && obj.hasActionStatus())
            {
                icon = obj.getActionStatusIcon(ANitemObject.ACTION_PRINT);
                bubl = obj.getActionStatusBubbleHelp(this.lang(), ANitemObject.ACTION_PRINT);
                if (icon != null && !icon.equals(""))
                {
                    s += "<img class=\"icon-img\" src=\""+icon+"\"" +
                    " title=\""+bubl+"\"" +
                    " border=\"0\" height=\"16px\">\n";
                }
                icon = obj.getActionStatusIcon(ANitemObject.ACTION_FETCH);
                bubl = obj.getActionStatusBubbleHelp(this.lang(), ANitemObject.ACTION_FETCH);
                if (icon != null && !icon.equals(""))
                {
                    s += "<img class=\"icon-img\" src=\""+icon+"\"" +
                    " title=\""+bubl+"\"" +
                    " border=\"0\" height=\"16px\">\n";   
                }
            }
            // In tree mode the overridden-preflight icon and the variant merge icon follow,
            // whether or not the activity column is on.
            if (this.treeMode())
            {
                if (obj.getPreflightWarningOverridden())
                {
                    icon = obj.getPreflightStatusIcon();
                    bubl = obj.getPreflightStatusBubbleHelp(this.lang());
                    if (icon != null && !icon.equals(""))
                    {
                        s += "<img class=\"icon-img\" src=\""+icon+"\"" +
                                " title=\""+bubl+"\"" +
                                " border=\"0\" height=\"16px\">\n";
                    }
                }
                if (obj.isVariant())
                {
                    icon = obj.getVariantMergeStatusIcon();
                    bubl = obj.getVariantMergeStatusBubbleHelp(this.lang());
                    if (icon != null && !icon.equals(""))
                    {
                        s += "<img class=\"icon-img\" src=\""+icon+"\"" +
                                " title=\""+bubl+"\"" +
                                " border=\"0\" height=\"16px\">\n";
                    }
                }
        }
            s+= "</TD>\n";
        }
        if (dateColumn)
        {
            // The title and the cell call getDateAsStr with the two values of its boolean
            // argument. Dates of 0 or less print "-".
            String mytitle = " title=\""+this.getMsg("balloon.moddate")+": "+obj.getDateAsStr(this.lang(), false)+"\""; 
            s+= "<TD "+mytitle+" nowrap>\n";
            if (obj.getDate() > 0)
            {
                s += obj.getDateAsStr(this.lang(), true);
            }
            else
            {
                s += "-";
            }
            s+= "</TD>\n";
        }
    
        if (multiuseColumn)
        {
            s+= "<TD>\n"+obj.getOneupNum()+"</TD>\n"; 
        }
    
        if (formnumColumn)
        {
            s+= "<TD>\n"+obj.getFormNum()+"</TD>\n"; 
        }
        
        if (actstatColumn)
        {
            s += "<TD"+ title +">\n";
            // The current status name is printed only for editable states; other rows get an empty
            // cell.
            if (obj.getStateEditable())
            {
                s += "" + status;
            }
            s+= "</TD>\n";
        }


        // New-status cell: empty when the state is not editable or there is no cache file.
        // Otherwise it shows the change menu when the list is not display-only and the item allows
        // changes, "???" when the item has no filename, and the read-only status name in every
        // other case.
        if (newstatColumn)
        {
            s+= "<TD"+title+">\n";
            if (!obj.getStateEditable())
            {
                s += "";
            }
            else if (!obj.hasCacheFile())
            {
                s += "";
            }
            else 
            { 
                name = obj.getFilename ();
                if (!this.displayOnly() && !obj.noStatusChangeAllowed())
                {
                    if (name != null && name.length() > 0)
                    {
                        s += this.emitStatusChangeMenu (obj, false);
                    }
                    else
                    {
                        s += "???";
                    }
                }
                else
                {
                    s += this.emitStatus (obj);
                }
            }
            s+= "</TD>\n";
        }

        return s;
    }
    
    // Text rows for double pages are emitted empty
    private String emitPageTableLine_text_double (ANdoubleObject dbl)
    {
        String name  = "";
        String status = this.getMsg("unchecked");
        String s = "";
        
        return s;
    }
    
    /**
     * One COL element per column. Widths use relative values: 3* for the name column, 1* for the
     * first and the last three, and 0* for the narrow optional ones. The thumbnail, special-mode
     * and order-mode entries are added under the same conditions they test.
     */
    private String emitPageTableColumnsSpec_text ()
    {
        String s = "";
    
        s += "<COL width=\"1*\" align=\"center\">\n";

        if (this.getTextListWithOvw())
        {
            s += "<COL width=\"0*\" align=\"center\">\n";
        }

        if (this.getSpecDispMode())
        {
            s += "<COL width=\"0*\" align=\"center\">\n";
        }
    
        s += "<COL width=\"3*\" align=\"left\">\n";
        if (this.orderMode())
        {
            s += "<COL width=\"0*\" align=\"center\">\n";
        }
        s += "<COL width=\"0*\" align=\"center\">\n";
        if (this.orderMode())
        {
            if (!this.itemlist.commonProcessing)
            {
                s += "<COL width=\"0*\" align=\"center\">\n";
            }
        }
        s += "<COL width=\"0*\" align=\"center\">\n";
        if (this.orderMode())
        {
            s += "<COL width=\"0*\" align=\"center\">\n";
        }
        s += "<COL width=\"1*\" align=\"center\">\n";
        s += "<COL width=\"1*\" align=\"center\">\n";
        s += "<COL width=\"1*\" align=\"center\">\n";
        
        return s;
    }

    /**
     * Three-part footer: back buttons on the left, the visible range in the middle, and forward
     * buttons on the right. In order mode the middle cell spans 4 columns without common
     * processing and 3 with it, and 1 otherwise. A non-null pager is required.
     */
    private String emitPageTableFoot_text ()
    {
        String s = "";
        
        s +=    "<TFOOT>";
        s +=      "<TR class=\"txt-small\">\n";
        
        if (this.getTextListWithOvw())
        {
            s += "<TD colspan=\"1\" align=\"left\" nowrap> </TD>";
        }
        s += "<TD colspan=\"1\" align=\"left\" nowrap>";
        
        // The jump-to-start button appears only when not all lines fit and the view is not at the
        // top. Example: 30 lines, 10 shown and first at 10 show it; first at 0 hides it.
        if (this.pager.dispLines() < this.pager.linesInList() && this.pager.first() > 0)
        {
            s += "<input "+
                    "class=\"pager-txt\""+
                    " type=\"image\" "+
                    " title=\""+this.getMsg("balloon.tostart")+"\" "+
                    " name=\"scrolllist-start\" "+
                    " value=\"scrolllist-start\" "+
                    " src=\"nav_z1.jpg\" "+
                    " alt=\"|<\" "+
                    " align=\"left\"/>\n";
        }
        
        if (this.pager.linesInList() > 0 && this.pager.first() > 0)
        {
            s+=  "<input "+
                   "class=\"pager-txt\""+
                   " type=\"image\" "+
                   " title=\""+this.getMsg("balloon.pgback")+"\" "+
                   " name=\"scrolllist-backward\" "+
                   " value=\"scrolllist-backward\" "+
                   " src=\"nav_z2.jpg\" "+
                   " alt=\"<<\" "+ 
                   " align=\"left\"/>\n";
        }
        
        if (this.pager.first() > 0 && this.pager.dispLines() < this.pager.linesInList())
        {
            s+=  "<input "+
                    "class=\"pager-txt\""+
                   " type=\"image\" "+
                   " title=\""+this.getMsg("balloon.lineback")+"\" "+
                   " name=\"scrolllist-one-backward\" "+
                   " value=\"scrolllist-one-backward\" "+
                   " src=\"nav_z3.jpg\" "+
                   " alt=\"<\" "+ 
                   " align=\"left\"/>\n";
        }
        
        s += "</TD>\n";
        
        if (this.orderMode())
        {
            if (!this.itemlist.commonProcessing)
            {
                s +=      "<TD colspan=\"4\" align=\"center\" nowrap>";
            }
            else
            {
                s +=      "<TD colspan=\"3\" align=\"center\" nowrap>";
            }
        }
        else
        {
            s +=      "<TD colspan=\"1\" align=\"center\" nowrap>";
        }
        // Range text, shown only when paging is needed: first+1 up to min(first+dispLines,
        // listSize), then the "from" label and the size. Example: first 20, 10 lines and 25
        // entries give "21-25 <from> 25".
        if (this.pager.linesInList() > this.pager.dispLines()) {
        s += (this.pager.first()+1)+"-"+
            Math.min(this.pager.first()+this.pager.dispLines(), this.listSize())+
            " "+this.getMsg("html.from")+" ";
        s += this.listSize()+"\n";
        }
        s += "</TD>\n";
        s +=      "<TD style=\"width: 100px;\" align=\"right\" nowrap>";
        
        // The forward buttons need room left below the screen: first < linesInList - dispLines.
        // Example: 30 lines and 10 shown give a limit of 20, so first 15 shows them and first 20
        // hides them.
        if (this.pager.first() < this.pager.linesInList()-this.pager.dispLines() &&
            this.pager.dispLines() < this.pager.linesInList())
        {
            s+= "<input "+
                    "class=\"pager-txt\""+
                   " type=\"image\" "+
                   " title=\""+this.getMsg("balloon.toend")+"\" "+
                   " name=\"scrolllist-end\" "+
                   " value=\"scrolllist-end\" "+
                   " src=\"nav_v3.jpg\" "+ 
                   " alt=\">|\" "+
                   " align=\"right\"/>\n";
        }
        if (this.pager.linesInList() > 0 && this.pager.first() < this.pager.linesInList()-this.pager.dispLines())
        {
            s+= "<input "+
                     "class=\"pager-txt\""+
                   " type=\"image\" "+
                   " title=\""+this.getMsg("balloon.pgforward")+"\" "+
                   " name=\"scrolllist-forward\" "+
                   " value=\"scrolllist-forward\" "+
                   " src=\"nav_v2.jpg\" "+
                   " alt=\">>\" "+
                   " align=\"right\"/>\n";
        }
        
        if (this.pager.first() < this.pager.linesInList()-this.pager.dispLines() &&
            this.pager.dispLines() < this.pager.linesInList())
        {
            s += "<input "+
                     "class=\"pager-txt\""+
                   " type=\"image\" "+
                   " title=\""+this.getMsg("balloon.lineforward")+"\" "+
                   " name=\"scrolllist-one-forward\" "+
                   " value=\"scrolllist-one-forward\" "+
                   " src=\"nav_v1.jpg\" "+ 
                   " alt=\">\" "+
                   " align=\"right\"/>\n";
        }
        
        s += "</TD>\n";
        
        s += "</TR>";
        s +=  "</TFOOT>";
        
        return s;
    }

    /**
     * Wraps the empty line builder, so in text mode a spread row is only a TR with its id and
     * status colour and no cells.
     */
    private String emitTextElement_Double (ANdoubleObject dbl)
    {
        String s = "";
    
        s += this.emitPageTableLine_text_double (dbl);
        
        return s;
    }
    
    /**
     * Paged text table. The column flags are fixed here: no activity column, and page, multi-use
     * and form columns only in order mode. The pager is sized before anything reads from it, and
     * then the top bar, the header, the rows from pager.first() up to lastIndex, and the bottom
     * bar are emitted.
     */
    protected String getHtml_page_table_text ()
    {
        StringBuffer buf = new StringBuffer();
        int linecounter = 1;
    
        if (this != null && this.itemlist != null && this.listSize() > 0)
        {
            boolean ovwColumn = getTextListWithOvw();
            boolean annoColumn = this.getSpecDispMode();
            boolean pagenumColumn = orderMode();
            boolean activityColumn = false;
            boolean multiuseColumn = orderMode() && !itemlist.getCommonProcessing();
            boolean formnumColumn = orderMode();
            boolean actstatColumn = true;
            boolean newstatColumn = true;
            boolean versionColumn = true;
            boolean dateColumn = true;
            boolean formwiseMode = this.getFormsSeparated() && this.formNum > 0;
            // Fetched even when formNum is -1, but it is used only in formwise mode.
            int numItems = this.itemlist.getNumOfFormItems(this.formNum);
            if (formwiseMode)
            {
                debug("getHtml_page_table_text, formwiseMode="+formwiseMode+", formNum="+formNum+", numItems="+numItems);                    
            }
            // In formwise mode the pager is sized from the selected form's item count instead of
            // the whole list; otherwise resetSize restores its normal size.
            if (formwiseMode)
            {
                this.pager.newSize(0, numItems, -1, numItems);
            }
            else
            {
                this.pager.resetSize();
            }
            
            // Computed after the resize, so in formwise mode it reflects the form's item count.
            boolean pagingNeeded = (this.pager != null && this.pager.linesInList() > this.pager.dispLines());
    
            // The top bar always receives true for pagingNeeded, so its scroll buttons depend only
            // on the pager position. The bottom bar receives the computed value and the inverse
            // style class.
            buf.append(this.emitPageTablePager_icon(true, true));
            buf.append("\n"+ "<TABLE class=\"page-table-text\" id=\"item-table\" border = \"0\" cellspacing=\"1\" cellpadding=\"1\">\n");
            buf.append(this.emitPageTableHead(ovwColumn, annoColumn, pagenumColumn, activityColumn, multiuseColumn, formnumColumn, actstatColumn, newstatColumn, versionColumn, dateColumn));
            if (this.pager != null)
            {
            }
            buf.append("<TBODY>\n");
            if (this.itemlist != null)
            {
            }
            if (this.itemlist != null && this.listSize() > 0)
            {
                ANitemObject obj = null;
                ANdoubleObject dbl = null;
                int i = -1;
    
                // Last index shown: first plus lines × columns, capped by the list size, minus
                // one. Example: first 20, 10 lines × 1 column and 25 entries give min(30,25)-1 =
                // 24, so rows 20 to 24 are emitted.
                int lastIndex = Math.min (this.pager.first() + this.pager.dispLines()*this.pager.dispColumns(), this.listSize()) - 1;
                // The rows of one form can lie anywhere in the list, so formwise mode walks from
                // first to the end and keeps only rows whose form number matches.
                if (formwiseMode)
                {
                    lastIndex = this.listSize()-1;
                }
                for (i = this.pager.first(); i <= lastIndex; i++)
                {
                    obj = null;
                    dbl = null;
    
                    if (this.getDispAsDoublePages() && this.doublelist != null)
                    {
                        dbl = (ANdoubleObject)this.doublelist.get(i);
                        if (dbl != null && dbl.passedFilter())
                        {
                            // linecounter counts only emitted rows, so the HTML comment numbers
                            // leave out filtered entries.
                            buf.append ("<!-- Start Zeile "+linecounter+" -->\n");
                            buf.append ("<TR id=\""+dbl.getDIVId()+"\""+" style=\"background-color: "+dbl.statusColor()+"\">\n");
                            buf.append (this.emitTextElement_Double (dbl));
                            buf.append ("</TR>\n");
                            linecounter++;
                        }
                    }
                    else
                    {
                        obj = (ANitemObject)this.itemlist.get(i);
                        if (obj != null && obj.passedFilter() && (!formwiseMode || obj.getFormNum() == this.formNum))
                        {
                            buf.append ("<!-- Start Zeile "+linecounter+" -->\n");
                            // The row id from getDIVId and the background status colour sit on the
                            // TR, and the cells come from emitTextElement, which is the same
                            // markup innerHtmlItem returns for one item.
                            buf.append ("<TR id=\""+obj.getDIVId()+"\""+" style=\"background-color: "+obj.statusColor()+"\">\n");
                            buf.append (this.emitTextElement (obj,
                                    ovwColumn, 
                                    annoColumn,
                                    pagenumColumn,
                                    activityColumn,
                                    multiuseColumn, 
                                    formnumColumn, 
                                    actstatColumn, 
                                    newstatColumn,
                                    versionColumn,
                                    dateColumn));
                            buf.append ("</TR>\n");
                            linecounter++;
                        }
                    }
                }
            }
            buf.append ( "</TBODY>\n");
            buf.append ("</TABLE>\n" );
            buf.append(this.emitPageTablePager_icon(false, pagingNeeded));
        }
        else
        {
            buf.append(this.emitEmptyList());
        }
        return buf.toString();
    }
    
    /**
     * Unpaged text table with every row. Unlike the paged version, the page column also appears in
     * tree mode, the activity column is on, and no pager or pager bars are used. Without a list it
     * returns null instead of the empty-list message.
     */
    protected String getHtml_page_table_text_all ()
    {
        if (this == null || this.itemlist == null) return null;

        StringBuffer buf = new StringBuffer();
        int linecounter = 1;
    
        boolean ovwColumn = getTextListWithOvw();
        boolean annoColumn = this.getSpecDispMode();
        boolean pagenumColumn = orderMode() || treeMode();
        boolean activityColumn = true;
        boolean multiuseColumn = orderMode() && !itemlist.getCommonProcessing();
        boolean formnumColumn = orderMode();
        boolean actstatColumn = true;
        boolean newstatColumn = true;
        boolean versionColumn = true;
        boolean dateColumn = true;
        boolean formwiseMode = this.getFormsSeparated() && this.formNum > 0;
        int numItems = this.itemlist.getNumOfFormItems(this.formNum);
        if (formwiseMode)
        {
            debug("getHtml_page_table_text_all, formwiseMode="+formwiseMode+", formNum="+formNum+", numItems="+numItems);                    
        }
    
        buf.append("\n"+ "<TABLE class=\"page-table-text\" id=\"item-table\" border = \"0\" cellspacing=\"1\" cellpadding=\"1\">\n");
        buf.append(this.emitPageTableHead(ovwColumn, annoColumn, pagenumColumn, activityColumn, multiuseColumn, formnumColumn, actstatColumn, newstatColumn, versionColumn, dateColumn));
        buf.append("<TBODY>\n");
        // In double-page mode this counts spreads, so the loop below indexes the doublelist.
        int listsize = this.listSize();
        String s = null;
        String title = "";
        String color = "";
        if (listsize > 0)
        {
            for (int num=0; num < listsize; num++)
            {
                ANitemObject obj = null;
                ANdoubleObject dbl = null;
    
                if (this.getDispAsDoublePages() && this.doublelist != null)
                {
                    dbl = (ANdoubleObject)this.doublelist.get(num);
                    if (dbl != null && dbl.passedFilter())
                    {
                        buf.append ("<!-- Start Zeile "+linecounter+" -->\n");
                        buf.append ("<TR id=\""+dbl.getDIVId()+"\""+" style=\"background-color: "+dbl.statusColor()+"\">\n");
                        buf.append (this.emitTextElement_Double (dbl));
                        buf.append ("</TR>\n");
                        linecounter++;
                    }
                }
                else
                {
                    obj = (ANitemObject)this.itemlist.get(num);
                    if (obj != null && obj.passedFilter() && (!formwiseMode || obj.getFormNum() == this.formNum))
                    {
                        buf.append ("<!-- Start Zeile "+linecounter+" -->\n");
                        buf.append ("<TR id=\""+obj.getDIVId()+"\""+" style=\"background-color: "+obj.statusColor()+"\">\n");
                        buf.append (this.emitTextElement (obj,
                                ovwColumn, 
                                annoColumn,
                                pagenumColumn,
                                activityColumn,
                                multiuseColumn, 
                                formnumColumn, 
                                actstatColumn, 
                                newstatColumn,
                                versionColumn,
                                dateColumn));
                        buf.append ("</TR>\n");
                        linecounter++;
                    }
                }
            }
        }
        buf.append ( "</TBODY>\n");
        buf.append ("</TABLE>\n" );

        return buf.toString();
    }

    private boolean isValidName (String fullname)
    {
        return true;
    }
    
    /**
     * Picks the thumbnail class by precedence: bad status, then double-page mode, then portrait,
     * then landscape, then the default. Example: a bad-status landscape page gets
     * ovw-image-badstatus.
     */
    private String getClassStr (ANitemObject obj)
    {
        if (obj.badStatus()) return "ovw-image-badstatus";
        if (this.getDispAsDoublePages()) return "ovw-image-doublepage";
        if (obj.hasPortraitFormat())  return "ovw-image-portrait";
        if (obj.hasLandscapeFormat()) return "ovw-image-landscape";
        return "ovw-image";
    }
    
    /**
     * Shared builder for items and spreads. It passes the count so the chosen status maps back to
     * the entry, and takes the JavaScript flag from the user data.
     */
    private String emitIconStatusChangeMenu (ANstatus stat, int count, boolean colored, BITSET allowedstatusbitset)
    {
        return stat.getHtmlMenuSegment (this.lang(), count, colored, allowedstatusbitset, this.ud.getJavaScriptEnabled());
    }
    private String emitIconStatusChangeMenu (ANitemObject obj, boolean colored)
    {
        return this.emitIconStatusChangeMenu (obj.getStatus(), obj.getCount(), colored, obj.getAllowedStatus());
    }
    private String emitIconStatusChangeMenu (ANdoubleObject dbl, boolean colored)
    {
        return this.emitIconStatusChangeMenu (dbl.getStatus(), dbl.getCount(), colored, dbl.getAllowedStatus());
    }

    /**
     * Same-window thumbnail: an image submit input named icon_copypage<count> with the count as
     * its value. A bad status shows the bad-status icon with the not-found alt and help title;
     * otherwise the alt is filename[page] and the title is the filename.
     */
    private String emitIconSameWindow (ANitemObject obj)
    {
        String s = "";
        String ovwname = obj.uniqueOvwName();
        String imagename = ovwname;
        
        int count = obj.getCount();

        s += "<input class=\""+this.getClassStr(obj) +"\" "+
             "type=\"image\" name=\"icon_copypage"+count+"\" "+
             "value=\""+count+"\""; 
        String title = null;
        if (obj.badStatus ())
        {
            imagename = obj.badStatusIcon();
            title = obj.badStatusBubbleHelp(this.lang());
            s += " alt=\""+this.itemlist.getImageNotFoundMsg(this.lang())+"\"";
            s += " title=\""+title+"\"";
        }
        else
        {
            s += " alt=\""+escapeHtml(obj.getFilename());
            if (obj.getNumber() >= 0)
            {
                s += "["+obj.getNumber()+"]";
            }
            s += "\"";
            s += " title=\""+escapeHtml(obj.getFilename())+"\"";
        }
        s += " src=\""+imagename+"\"";
        s+= "/>";

        return s;
    }

    /**
     * Thumbnail that opens a display page: an anchor without JavaScript, or a window.open div with
     * it. When forDouble and a spread are given, the target is the double-page display; otherwise
     * it is the single-page display of obj.
     */
    private String emitIconNewWindow (ANitemObject obj, ANdoubleObject dbl, boolean forDouble)
    {
        String s = "";
        String ovwname = obj.uniqueOvwName();
        String imagename = ovwname;
        
        if (!this.useJavaScript)
        {
            s += "<a style=\"border-width: 0\" target=\"_blank\"   href=\"";

            // Builds the same double-page URL as emitDisplayJSPwithPageRef_Double, random cache
            // parameter included.
            if (forDouble && dbl != null)
            {
                s += "displaydoublePDF.jsp?pgcount=";
                s += dbl.getCount();
                s += "&x="+Math.random();
            }
            else
            {
                s += this.emitDisplayJSPwithPageRef(obj, false);
            }
            s += "\">";
        }
        else
        {
            s += "     <div onmouseup='window.open(\"";
            if (forDouble && dbl != null)
            {
                s += this.emitDisplayJSPwithPageRef_Double(dbl);
            }
            else
            {
                s += this.emitDisplayJSPwithPageRef(obj, false);
            }
            String target = null;
            if (this.openPDFinNewWindow)
            {
                target = "_blank";
            }
            else
            {
                target = "_self";
            }
            s += "\",\""+target+"\","+"\"";
            s += "location=no";
            s += ",menubar=no";
            s += ",personalbar=no";
            s += ",status=yes";
            s += ",toolbar=no";
            s += ",scrollbars=yes";
            s += ",resizable=yes";
            s += ",alwaysRaised=yes"+"\""+")'";
            s += "style='cursor:pointer;'"+">\n";
        }
        if (this.useJavaScript)
        {
            s += "     "+"<noscript>"+this.getMsg("html.noscript")+"</noscript>"+"\n";
        }
        String classStr = "class=\""+this.getClassStr(obj)+"\"";
        // The class is cleared, so only the bad-status branch below gives the image a class.
        classStr = "";

        String title = null;
        if (obj.badStatus())
        {
            imagename = obj.badStatusIcon();
            title = obj.badStatusBubbleHelp(this.lang());
            classStr = "class=\""+this.getClassStr(obj)+"\"";
        }
        s += "<img "+classStr;
        s += " src=\""+imagename+"\"";
        if (ovwname == null || ovwname.equals(""))
        {
            s += " alt=\""+this.itemlist.getImageNotFoundMsg(this.lang())+"\"";
        }
        else
        {
            s += " alt=\""+escapeHtml(obj.getFilename());
        }
        // The page number is appended in both alt branches, so a missing overview image reads, for
        // example, "<not found text>[3]".
        if (obj.getNumber() >= 0)
        {
            s += "["+obj.getNumber()+"]";
        }
        s += "\"";
        // Good items with a filename use it as the title. All others use the bad-status help,
        // which is set only for bad status.
        if (!obj.badStatus() && obj.getFilename() != null && !obj.getFilename().equals(""))
        {
            s += " title=\""+escapeHtml(obj.getFilename())+"\"";
        }
        else
        {
            s += " title=\""+title+"\"";
        }
        s += "/>\n";
        if (!this.useJavaScript) s += "</a>\n";
        else
        {
            s += "     "+"</div>\n";
        }

        return s;
    }

    /**
     * Transparent 1×1 placeholder for a spread half that is empty by design: a missing half at
     * isFirstOrLastHalf, or a half whose filename is empty.
     */
    private String emitEmptyImage ()
    {
        String classStr = "class=\"ovw-image-doublepage\"";
        classStr = "";

        return "<img "+classStr+" src=\"transparent-1x1.png\" border=\"0\" " +"alt=\"blank page\"/>";
    }
    /**
     * Warning icon used when a page that should be there is not. Its title is the list's not-found
     * message.
     */
    private String emitNotThereImage ()
    {
        String classStr = "class=\"ovw-image-doublepage\"";
        classStr = "";

        return "<img "+classStr+" "+
                "src=\""+"icon_achtung.png"+"\" "+
                "border=\"0\" "+
                "alt=\"blank page\"" +
                "title=\""+this.itemlist.getImageNotFoundMsg(this.lang())+"\"/>";
    }
    
    /**
     * Plain thumbnail without link or button, with the same alt and title rules as the same-window
     * variant.
     */
    private String emitIconViewOnly (ANitemObject obj)
    {
        String s = "";
        String ovwname = obj.uniqueOvwName();
        String imagename = ovwname;

        String title = null;
        if (obj.badStatus())
        {
            imagename = obj.badStatusIcon();
            title = obj.badStatusBubbleHelp(this.lang());
        }
        s += "<img class=\""+this.getClassStr(obj)+"\"";
        s += " src=\""+imagename+"\"";
        if (obj.badStatus ())
        {
            s += " alt=\""+this.itemlist.getImageNotFoundMsg(this.lang())+"\"";
            s += " title=\""+title+"\"";
        }
        else
        {
            s += " alt=\""+escapeHtml(obj.getFilename());
            if (obj.getNumber() >= 0)
            {
                s += "["+obj.getNumber()+"]";
            }
            s += "\"";
            s += " title=\""+escapeHtml(obj.getFilename())+"\"";
        }
        s+= "/>\n";

        return s;
    }
    
    /**
     * Selection checkbox named sel_item<count>, with the count as value and checked when the item
     * is selected. With client JavaScript, onclick reports the count through selectItem. withdiv
     * wraps it in a div with the same id, so the markup from innerHtmlToggle (without div) can
     * replace that div's content. A null item gives "".
     */
    private String emitToggle (ANitemObject obj, boolean withdiv)
    {
    	String s = "";
        if (obj == null) return s;
        String selected = "";
        if (obj.getSelected())
        {
            selected = "checked=\"checked\"";
        }
        String name = "sel_item"+obj.getCount();
        String onclick = "";
        if (this.ud.getJavaScriptEnabled())
        {
            onclick = "onclick=\"dradanix_xmlhttp.selectItem ("+obj.getCount()+")\"";
        }
        if (withdiv)
        {
            s = "<div id=\""+name+"\">\n";
        }
        s+= "    <input "+selected+" type=\"checkbox\" "+
                       " name=\""+name+"\""+
                       " value=\""+obj.getCount()+"\" "+
                       (onclick)+
                       "/>\n";
        if (withdiv)
        {
            s += "</div>\n";
        }
        return s;
    }
    private String emitToggle (ANitemObject obj)
    {
        return emitToggle (obj, true);
    }
    
    /**
     * Same naming and wrapping as emitToggle, but the count is the spread's and the onclick calls
     * selectDouble.
     */
    private String emitToggle_Double (ANdoubleObject dbl, boolean withdiv)
    {
        String s = "";
        if (dbl == null) return s;
        String selected = "";
        if (dbl.getSelected())
        {
            selected = "checked=\"checked\"";
        }
        String name = "sel_item"+dbl.getCount();
        String onclick = "";
        if (this.ud.getJavaScriptEnabled())
        {
            onclick = "onclick=\"dradanix_xmlhttp.selectDouble ("+dbl.getCount()+")\"";
        }
        if (withdiv)
        {
            s = "<div id=\""+name+"\">\n";
        }
        s += "    <input "+selected+" type=\"checkbox\" "+
                       " name=\""+name+"\""+
                       " value=\""+dbl.getCount()+"\" "+
                       (onclick)+
                       "/>\n";
        if (withdiv)
        {
            s += "</div>\n";
        }
        return s;
    }
    private String emitToggle_Double (ANdoubleObject dbl)
    {
        return emitToggle_Double (dbl, true);
    }
    
    /**
     * One icon card as a nested table: a header with checkbox and page label, a caption with the
     * padded filename, the thumbnail, a tree-mode row with version and status icons, an optional
     * date, and an option box with the status control. moreThanOneFormnum and minOneHasDate are
     * computed by the callers over the whole list.
     */
    private String emitIconElement (ANitemObject obj, boolean moreThanOneFormnum, boolean minOneHasDate, int maxCols, int currCols)
    {
        String s = "";
        int chars = 30;
        boolean withAnnoStatusIcon = this.getSpecDispMode() && obj.getAnnoStatus() != null;

        // The caption width grows as fewer columns share the row: 30 × maxCols / currCols in
        // integer arithmetic. Example: maxCols 10 gives 60 characters for 5 columns and 30 for 10;
        // currCols must not be 0.
        chars = (chars * maxCols) / currCols;
        
        s += "<TABLE class=\"module\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n";
        s += "<TBODY>\n";
        s += "<TR style=\"\">\n";
        s += "  <TD class=\"topl_g\" nowrap>\n";
        // Cards without a checkbox centre their header instead of splitting it 20/80.
        if (!obj.selectable())
        {
            s += "      <center>\n";
        }
        s += "\n";
        s += "     <TABLE class=\"toggle_table\" style=\"background-color: transparent;\" align=\"left\">\n";
        s += "       <TBODY><TR>\n";
        if (obj.selectable())
        {
            s += "         <TD style=\"width:20%\">\n";
            s += this.emitToggle (obj);
            s += "         </TD>\n";
            s += "         <TD style=\"width:80%\" nowrap>\n";
        }
        else
        {
            s += "         <TD style=\"width:100%\" nowrap>\n";
        }
        // The page label is a link to the single-page display only when the item is selectable.
        // The form number is added only when the list has several forms.
        if (this.getNumber(obj) >= 0)
        {
            s += "       <DIV align=\"center\" class=\"txt-small\">\n";
            s+= "<b>";
            if (obj.selectable())
            {
                s += "<a target=\"_blank\" href=\" "+this.emitDisplayJSPwithPageRef(obj, false)+"\">";
            }
            s += " ["+this.getMsg("html.page")+" "+this.getNumber(obj);
            if (moreThanOneFormnum)
            {
                s += ", "+this.getMsg("html.formnum")+" "+obj.getFormNum();
            }
            s += "]";
            if (obj.selectable())
            {
                s += "</a>";
            }
            s+= "</b>";
            s += "       </DIV>\n";
            s += "       </TD>\n";        
        }
        else
        {
            s += "       <DIV class=\"txt-small\">";
            s += "&nbsp;";
            s += "       </DIV>\n";
            s += "       </TD>\n";        
        }

        s += "     </TR></TBODY>\n</TABLE>\n";
        if (!obj.selectable())
        {
            s += "      </center>\n";
        }
        s += "  </TD>\n";
        s += "  <TD class=\"topr_g\">";
        s += "  </TD>\n";
        s += "</TR>\n";

        s += "<TR style=\"\">\n";
        s += "  <TD class=\"boxmid\">\n";
        s += "    <DIV class=\"txt-small\">";
        s += "      <center>\n";
        // Cached items and items with a filename get the padded name as caption; others get an
        // empty caption line.
        if (obj.hasCacheFile())
        {
            String name = DirAcces.alignString(this.emitPageTableNameString(obj), chars);
            s += "    "+name;
        }
        else if (obj.getFilename() != null && obj.getFilename().length() > 0)
        {
            String name = DirAcces.alignString(this.emitPageTableNameString(obj), chars);
            s += "    "+name;
        }
        s += "      </center>\n";
        s += "    </DIV>";
        s += "  </TD>\n";
        s += "  <TD class=\"boxmidr\" >";
        s += "  </TD>\n";
        s += "</TR>\n";
        s += "<TR style=\"\">\n";
        s += "  <TD class=\"boxmid\">\n";
        s += "    <div class=\"boxgrid\">\n";
        s += "      <div class=\"thumbbox\" id=\"frame_1\" style=\"\">\n";

        String rel = "";
        rel = " rel=\"balloon"+obj.getCount()+"\"";
        
        s += "        <div class=\"thumb\">\n";
        s += "          <center>\n";

        if (!obj.badStatus() && this.getImgBalloontips())
        {
            s += "          <span"+rel+" >\n";
        }

        // As in text mode, this choice decides between an opener link or div and an image submit
        // button.
        if (this.openPDFinNewWindow)
        {
            s += this.emitIconNewWindow (obj, null, false);
        }
        else
        {
            s += this.emitIconSameWindow (obj);
        }
        if (!obj.badStatus() && this.getImgBalloontips())
        {
            s += "\n          </span>\n";
        }
        
        s += "          </center>\n";
        s += "        </div>\n";

        // Tree-mode row: a version cell only for a non-empty version, then annotation and
        // preflight icons on the left and action and variant icons on the right.
        if (treeMode())
        {
            s += "\n";
            s += "     <TABLE style=\"background-color: transparent;\">\n";
            s += "       <TBODY>\n";
            s += "         <TR>\n";
            if (obj.getVersion() != null && !obj.getVersion().equals(""))
            {
                String title = ""; 
                if (obj.getVersion().equals(""))
                {
                    title = this.getMsg("balloon.versionunknown");
                }
                else 
                {
                    title = this.getMsg("balloon.version")+": "+obj.getVersion();
                }
                s += "<TD align=\"left\" title=\""+title+"\">";
                // Major versions above 1 are printed in red.
                if (obj.getMajorVersion() > 1)
                {
                    s+= "<font color=\"red\">"+obj.getVersion()+"</font>";
                }
                else
                {
                    s+= obj.getVersion();
                }
                s += "</TD>\n";
            }
            String icon = null;
            String bubl = "";
            s += "<TD align=\"left\">";
            // In tree mode the annotation icon sits in this row; outside tree mode it goes into
            // the option box below, so it appears once either way.
            if (withAnnoStatusIcon)
            {
                String ansIcon = obj.getAnnoStatusIconname(); 
                String ansBubl = obj.getAnnoStatusIconBubbleHelp(this.lang());
                if (ansIcon != null && !ansIcon.equals(""))
                {
                    s += "      <img class=\"icon-img\" src=\""+ansIcon+"\"" +
                                        " title=\""+ansBubl+"\"" +
                                        " border=\"0\" height=\"16px\">\n";
                }
            }
            if (obj.getPreflightWarningOverridden())
            {
                icon = obj.getPreflightStatusIcon();
                bubl = obj.getPreflightStatusBubbleHelp(this.lang());
                if (icon != null && !icon.equals(""))
                {
                    s += "<img class=\"icon-img\" src=\""+icon+"\"" +
                            " title=\""+bubl+"\"" +
                            " border=\"0\" height=\"16px\">\n";
                }
            }
            s += "</TD>";
            icon = null; bubl = "";
            s += "<TD align=\"right\">";
            if (obj.hasActionStatus())
            {
                icon = obj.getActionStatusIcon(ANitemObject.ACTION_PRINT);
                bubl = obj.getActionStatusBubbleHelp(this.lang(), ANitemObject.ACTION_PRINT);
                if (icon != null && !icon.equals(""))
                {
                    s += "<img class=\"icon-img\" src=\""+icon+"\"" +
                    " title=\""+bubl+"\"" +
                    " border=\"0\" height=\"16px\">\n";
                }
                icon = obj.getActionStatusIcon(ANitemObject.ACTION_FETCH);
                bubl = obj.getActionStatusBubbleHelp(this.lang(), ANitemObject.ACTION_FETCH);
                if (icon != null && !icon.equals(""))
                {
                    s += "<img class=\"icon-img\" src=\""+icon+"\"" +
                    " title=\""+bubl+"\"" +
                    " border=\"0\" height=\"16px\">\n";
                }
            }
            if (obj.isVariant())
            {
                icon = obj.getVariantMergeStatusIcon();
                bubl = obj.getVariantMergeStatusBubbleHelp(this.lang());
                if (icon != null && !icon.equals(""))
                {
                    s += "<img class=\"icon-img\" src=\""+icon+"\"" +
                            " title=\""+bubl+"\"" +
                            " border=\"0\" height=\"16px\">\n";
                }
            }
            s += "</TD>";
            s += "         </TR>\n";
            s += "       </TBODY>\n";
            s += "     </TABLE>\n";
        }
        s += "      </DIV>\n";
        // The date block appears only when some item in the list has a date and this item has a
        // positive date.
        if (minOneHasDate)
        {
            if (obj.getDate() > 0)
            {
                String title = this.getMsg("balloon.moddate")+": "+obj.getDateAsStr(this.lang(), false); 
                s += "      <DIV class=\"txt-small\" title=\""+title+"\">";
                s += "      <center>\n";
                s += obj.getDateAsStr(this.lang(), true);
                s += "      </center>\n";
                s += "      </DIV>\n";
            }
        }

        s += "     <DIV class=\"optionbox\">\n";
        s += "      <center>\n";
        // The counterpart of the tree-mode annotation icon above.
        if (!this.treeMode() && withAnnoStatusIcon)
        {
            String ansIcon = obj.getAnnoStatusIconname(); 
            String ansBubl = obj.getAnnoStatusIconBubbleHelp(this.lang());
            if (ansIcon != null && !ansIcon.equals(""))
            {
                s += "      <img src=\""+ansIcon+"\"" +
                                    " title=\""+ansBubl+"\"" +
                                    " border=\"0\" width=\"16px\" height=\"16px\">\n";
            }
        }

        String name = obj.getFilename();
        // Same rules as the new-status cell of the text table: empty for non-editable states or
        // without a cache file, the change menu when allowed, "???" for nameless items, and
        // read-only status text otherwise.
        if (!obj.getStateEditable())
        {
            s += "";
        }
        else if (!obj.hasCacheFile())
        {
            s += "";
        }
        else 
        { 
            name = obj.getFilename ();
            if (!this.displayOnly() && !obj.noStatusChangeAllowed())
            {
                if (name != null && name.length() > 0)
                {
                    s += this.emitIconStatusChangeMenu (obj, false);
                }
                else
                {
                    s += "???";
                }
            }
            else
            {
                if (this.displayOnly ())
                {
                    
                }
                s += this.emitStatus (obj);
            }
        }
        s += "      </center>\n";
        s += "\n     </DIV>\n";
        s += "    </DIV>\n";
        s += "  </TD>\n";
        s += "  <TD class=\"boxmidr\" >";
        s += "  </TD>";
        s += "</TR>\n";
        s += "<TR style=\"\">\n";
        s += "  <TD class=\"botl\">";
        s += "  </TD>\n";

        s += "  <TD class=\"botr\">";
        s += "  </TD>\n";
        s += "</TR>\n";
        s += "</TBODY>";
        s += "</TABLE>\n";
    
        return s;
    }
    
    /**
     * Read-only status taken from a status object rather than an item, so spreads can show their
     * shared status.
     */
    private String emitIconStatus (ANstatus stat)
    {
        String s = "";
        s += "<DIV class=\"status-menu\">";
        s += stat.getDispName (this.lang());
        s += "</DIV>";
        return s;
    }
    
    /**
     * Overview name only for pages that ANdoubleObject.pageDefined accepts. The empty string it
     * returns otherwise counts as "page not defined" in emitIconElement_Double.
     */
    private String pageOvwName (ANitemObject obj)
    {
        if (ANdoubleObject.pageDefined (obj))
        {
            return obj.getOvwName();
        }
        return "";
    }
    
    /**
     * One link per present half, each to the single-page display of that half. The form number is
     * added in parentheses when positive. Example: left page 4 in form 2 and right page 5 in form
     * 0 give "[ <page> 4 (2) ]" and "[ <page> 5 ]".
     */
    public String emitDisplayJSPwith2SinglePagesRefs (ANdoubleObject dbl, boolean booklet)
    {
        String s = "";
        String formnumstr="";
    
        if (dbl.leftItem() != null)
        {
            if (dbl.leftItem().getFormNum()>0)
            {
                formnumstr = " ("+dbl.leftItem().getFormNum()+")";
            }
            s+= "<a target=\"_blank\" href=\" "+
                emitDisplayJSPwithPageRef (dbl.leftItem(), booklet)+
                "\">";
            s+= "    [ "+this.getMsg("html.page")+" "+dbl.leftItem().getNumber()+formnumstr+" ]";
            s+= " </a>"; 
        }
        formnumstr="";
        if (dbl.rightItem() != null)
        {
            if (dbl.rightItem().getFormNum()>0)
            {
                formnumstr = " ("+dbl.rightItem().getFormNum()+")";
            }
            s += "<a target=\"_blank\" href=\" "+
                    emitDisplayJSPwithPageRef (dbl.rightItem(), booklet)+
                    "\">";
            s += "    [ "+this.getMsg("html.page")+" "+dbl.rightItem().getNumber()+formnumstr+" ]";
            s += " </a>";
        }
        return s;
    }
    /**
     * Joins the page numbers of both halves with "+". Example: halves 4 and 5 give "[ <page> 4+5
     * ]", a lone right half 7 gives "[ <page> 7 ]", and no halves give "".
     */
    private String getPageNumString (ANdoubleObject dbl)
    {
        String pagenum = "";
        if (dbl == null || (dbl.leftItem() == null && dbl.rightItem() == null)) return "";

        pagenum += "[ "+this.getMsg("html.page")+" ";
        if (dbl.leftItem() != null)
        {
            pagenum += ""+dbl.leftItem().getNumber();
        }
        if (dbl.rightItem() != null)
        {
            if (dbl.leftItem() != null)
            {
                pagenum += "+"+dbl.rightItem().getNumber();
            }
            else
            {
                pagenum += ""+dbl.rightItem().getNumber();
            }
        }
        pagenum += " ]";
        return pagenum;
    }
    
    /**
     * Single link to the double-page display labelled with the joined page numbers. Unlike the
     * other URL builders it adds no random parameter.
     */
    private String emitDisplayJSPwithPagesRefs_ForDoublePDF (ANdoubleObject dbl)
    {
        String s = "";
        s += "<a target=\"_blank\" "+
             "href=\"displaydoublePDF.jsp?pgcount="+
             dbl.getCount()+"\">\n"+
             this.getPageNumString(dbl)+
             "</a>\n";
        return s;
    }
    
    /**
     * Image submit named startdoublepages<n>, with n taken from the right half, else the left
     * half, else -1. Example: right page 5 gives name startdoublepages5 and value 5.
     */
    private String emitGoDoubleIcon (ANdoubleObject dbl)
    {
        String s = "";
        String name = "startdoublepages";
        String value = "-1";
        if (dbl.rightItem() != null) value = dbl.rightItem().getNumber()+"";
        else if (dbl.leftItem() != null) value = dbl.leftItem().getNumber()+"";
        
        s += "<input type=\"image\" title=\""+this.getMsg("html.dispDoublePage")+"\""+
             " name=\""+name+value+"\""+
             " value=\""+value+"\""+
             " src=\""+ "go_double_view.png\""+
             " width=\"20\" height=\"20\"" +
             " />";
        return s;
    }

    /**
     * Two thumbnail cells for a spread, or one warning cell when neither half is defined. A
     * missing half becomes a blank at isFirstOrLastHalf and a warning otherwise. A present half
     * with an empty filename becomes a blank. Real halves open the double-page display through
     * emitIconNewWindow with forDouble true.
     */
    private String emitTwoPages (ANdoubleObject dbl, boolean leftdef, boolean rightdef)
    {
        String s = "";

        s += "<table class=\"boxgrid\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\"><tbody>\n";
        s += "  <tr>\n";
        if (!leftdef && !rightdef)
        {
            s += "    <td align=\"center\">\n";
            s += this.emitNotThereImage();
            s += "    </td>\n";
        }
        else
        {
            s += "    <td align=\"right\">\n";
            if (dbl.leftItem() == null)
            {
                if (dbl.isFirstOrLastHalf ())
                {
                    s += this.emitEmptyImage();
                }
                else
                {
                    s += this.emitNotThereImage();
                }
            }
            else
            {
                debug ("left=["+dbl.leftItem().getFilename()+"]");
                // getFilename must not be null here, because equals is called on it directly.
                if (dbl.leftItem().getFilename().equals(""))
                {
                    s += this.emitEmptyImage();                    
                }
                else
                {
                    s += this.emitIconNewWindow (dbl.leftItem(), dbl, true);
                }
            }
            s += "    </td>\n";
            s += "    <td align=\"left\">\n";
            if (dbl.rightItem() == null)
            {
                if (dbl.isFirstOrLastHalf())
                {
                    s += this.emitEmptyImage();
                }
                else
                {
                    s += this.emitNotThereImage();
                }
            }
            else
            {
                debug ("right=["+dbl.rightItem().getFilename()+"]");
                if (dbl.rightItem().getFilename().equals(""))
                {
                    s += this.emitEmptyImage();
                }
                else
                {
                    s += this.emitIconNewWindow (dbl.rightItem(), dbl, true);
                }
            }
            s += "    </td>\n";
        }
        s += "  </tr>\n";
        s += "</tbody></table>\n";
        return s;
    }

    /**
     * Spread card: a header with checkbox, page links and the go-double button, a caption, one or
     * two thumbnails, and an option box with the shared status. A null spread gives "".
     */
    private String emitIconElement_Double (ANdoubleObject dbl, boolean moreThanOneFormnum, int maxCols, int currCols)
    {
        String s = "";
        if (dbl == null) return "";
        
        // A half counts as defined only if it exists and has a page overview name. These flags
        // choose between real thumbnails, blanks and warnings, and decide whether the option box
        // and the go-double button appear.
        boolean leftdef  = dbl.leftItem() != null && !this.pageOvwName(dbl.leftItem()).equals("");
        boolean rightdef = dbl.rightItem() != null && !this.pageOvwName(dbl.rightItem()).equals("");
        int chars = 30;
        // The status icon takes room in the caption, so the base width drops from 30 to 22 before
        // scaling. Example: 22 × 10 / 5 = 44 characters.
        boolean withStatusIcon = this.getSpecDispMode() && dbl.getAnnoStatus() != null;
        if (withStatusIcon)
        {
            chars = chars-8;
        }
        chars = (chars * maxCols)/currCols;
        
        s += "\n\n<TABLE cellpadding=\"0\" cellspacing=\"0\" border=\"0\" class=\"module\">\n";
        s += "<TBODY>\n";
        s += "<TR style=\"\">\n";
        s += "  <TD class=\"topl_g\">\n";
        s += "     <TABLE style=\"background-color: transparent;\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\" class=\"toggle_table\"><TBODY>\n";
        s += "       <TR>\n";
        // Only a numbered, selectable spread gets the checkbox and links. In the special mode
        // these are two single-page links; otherwise it is one double-page link. With several
        // forms the form number goes into the cell title.
        if (dbl.getNumber() != null && dbl.selectable())
        {
            s += "       <TD style=\"width:10%\">\n";
            s += this.emitToggle_Double (dbl)+"\n"; 
            s += "       </TD>\n";
            String formnumstr = "";
            String title = "";
            if (moreThanOneFormnum)
            {
                formnumstr = this.getMsg("html.formnum")+" "+dbl.getFormNum();
                title = " title=\""+formnumstr+"\"";
            }
            s += "       <TD style=\"width:75%\""+title+" nowrap>\n";
            s += "    <DIV class=\"txt-small\">";
            s += "      <center>\n";
            s += "        <p>";
            if (this.getSpecDispMode())
            {
                s += "          "+this.emitDisplayJSPwith2SinglePagesRefs (dbl, false);
            }
            else
            {
                s += "          "+this.emitDisplayJSPwithPagesRefs_ForDoublePDF(dbl);
            }
            s += "        </p>\n";
            s += "      </center>\n";
            s += "    </DIV>";
            s += "       </TD>\n";
            s += "       <TD style=\"width:10%\" align=\"right\">\n";
            if (leftdef || rightdef)
            {
                s += this.emitGoDoubleIcon (dbl);
            }
            s += "       </TD>\n";
        }
        else
        {
            s += "<TD>\n";
            s += "    <DIV class=\"txt-small\">";
            s += "      <center>\n";
            s += "        <p>";
            s += "&nbsp;";
            s += "        </p>\n";
            s += "      </center>\n";
            s += "    </DIV>\n";
                
            s += "</TD>\n";
        }
        s += "     </TR></TBODY></TABLE>\n";
        s += "  </TD>\n";

        s += "  <TD class=\"topr_g\">";
        s += "  </TD>\n";
        s += "</TR>\n";

        s += "<TR style=\"\">\n";
        s += "  <TD class=\"boxmid\" nowrap>\n";
        s += "    <DIV class=\"txt-small\">\n";
        // Centring is left out only when the status icon stands beside a cached name.
        if (!withStatusIcon || !dbl.hasCacheFile()) s += "      <center>\n";
        if (withStatusIcon)
        {
            String ansIcon = dbl.getAnnoStatusIconname(); 
            String ansBubl = dbl.getAnnoStatusIconBubbleHelp(this.lang());
            if (ansIcon != null && !ansIcon.equals(""))
            {
                s += "      <img src=\""+ansIcon+"\"" +
                " title=\""+ansBubl+"\"" +
                " border=\"0\" width=\"16px\" height=\"16px\">\n";
            }
        }
        // Caption from the cached page names, else a bracketed page label, else the unknown text.
        if (dbl.hasCacheFile())
        {
            String name = DirAcces.alignString(this.emitName (dbl.getPagenames()), chars);
            s += "    "+name;
        }
        else if (dbl.getNumber() != null)
        {
            s += "[";
            s += this.getMsg("html.page")+" "+dbl.getNumber();
            if (moreThanOneFormnum)
            {
                s += ", "+this.getMsg("html.formnum")+" "+dbl.getFormNum();
            }
            s += "]\n";
        }
        else
        {
            s += this.getMsg("html.unknown");
        }
        if (!withStatusIcon || !dbl.hasCacheFile()) s += "      </center>\n";
        s += "    </DIV>";
        s += "  </TD>\n";
        s += "  <TD class=\"boxmidr\" >";
        s += "  </TD>";
        s += "</TR>\n";

        s += "<TR style=\"\">\n";
        s += "  <TD class=\"boxmid\">\n";
        s += "    <div class=\"boxgrid\">\n";
        s += "      <div class=\"thumbbox\" id=\"frame_1\" style=\"\">\n";
        
        String rel = "";
        rel = " rel=\"balloon"+dbl.getCount()+"\"";
        
        s += "        <div class=\"thumb_double\">\n";
        s += "           <center>\n";
        if (!dbl.badStatus() && this.getImgBalloontips())
        {
            s += "          <span"+rel+" >\n";
        }
        // Two-page spreads go through emitTwoPages. A single page shows its left half with a
        // single-page link, or the warning icon.
        if (!dbl.isSinglePage())
        {
            s += this.emitTwoPages(dbl, leftdef, rightdef);
        }
        else
        {
            if (dbl.leftItem() != null)
            {
                s += this.emitIconNewWindow (dbl.leftItem(), dbl, false);
            }
            else
            {
                s += this.emitNotThereImage();
            }
        }
        if (!dbl.badStatus () && this.getImgBalloontips())
        {
            s += "\n          </span>\n";
        }
        s += "           </center>\n";
        s += "        </div>\n";
        s += "      </div>\n";
        // Without any defined half the option box stays blank. Otherwise: nothing when the spread
        // has no shared status, read-only text when it is not editable, nothing without a cache
        // file, and the change menu when the spread has a name and changes are allowed.
        if (!leftdef && !rightdef)
        {
            s += "      <div class=\"optionbox\">\n";
            s += "         <center>\n";
            s += "&nbsp;";
            s += "         </center>\n";
            s += "\n    </div>\n";
        }
        else
        {
            s += "      <div class=\"optionbox\">\n";
            s += "         <center>\n";
            String name = dbl.getFilename();
            if (dbl.getStatus() == null)
            {
                s += "";
            }
            else if (!dbl.getStateEditable())
            {
                s += this.emitIconStatus (dbl.getStatus());
            }
            else if (!dbl.hasCacheFile())
            {
                s += "";
            }
            else if (name != null && name.length() > 0)
            {
                if (!this.displayOnly() && !dbl.noStatusAllowed())
                {
                    s += this.emitIconStatusChangeMenu (dbl, false);
                }
                else
                {
                    s += "";
                }
            }
            else
            {
                s += "???";
            }
            s += "         </center>\n";
            s += "\n    </div>\n";
        }
        s += "    </div>\n";
        s += "  </TD>\n";
        s += "  <TD class=\"boxmidr\" >";
        s += "  </TD>";
        s += "</TR>\n";
        
        s += "<TR style=\"\">\n";
        s += "  <TD class=\"botl\">";
        s += "  </TD>\n";

        s += "  <TD class=\"botr\">";
        s += "  </TD>\n";
        s += "</TR>\n";
        s += "</TBODY>";
        s += "</TABLE>\n\n";
        
        return s;
    }
    
    /**
     * One grid cell for index num, or null when the entry is missing or filtered out, so callers
     * can skip it. Spreads get a TD with id statcol_<id> around a DIV with id <id>; single items
     * get a TD with id <id>. The width base is fixed at 10 columns.
     */
    protected String emitIconPage (int num, boolean moreThanOneFormnum, boolean minOneHasDate)
    {
        StringBuffer buf = new StringBuffer();
    
        String color = "";
        String title = "";
        String statusname = "";
        String statuslabel = ", "+this.getMsg("html.actstatus")+"=";
        ANdoubleObject dbl = null;
        ANitemObject   obj = null;
        if (this.getDispAsDoublePages() && this.doublelist != null)
        {
            dbl = (ANdoubleObject)this.doublelist.get(num);
            if (dbl == null || !dbl.passedFilter()) return null;
            title = dbl.getBubbleHelp(1);
            // A spread without a shared status gets an explanatory balloon text instead of a
            // status name.
            if (dbl.getStatus() == null)
            {
                statusname = " "+this.getMsg("balloon.dblpgstatusdiff");
            }
            else
            {
                statusname = statuslabel+dbl.getStatusName (this.lang(), dbl.getStatus());
            }
            // The status text is added only when there is bubble help; an empty help text drops
            // the title entirely.
            if (title != null && !title.equals(""))
            {
                title = " title=\""+title+statusname+"\"";
            }
            else title = "";
    
            color = dbl.statusColor();
            buf.append("<TD id=\"statcol_"+dbl.getDIVId()+"\""+" align=\"center\" valign=\"top\""+title+" style=\"background-color: "+color+"\">\n");
            buf.append("<DIV id=\""+dbl.getDIVId()+"\">\n");
            buf.append (this.emitIconElement_Double (dbl, moreThanOneFormnum, 10, this.dispCols));
            buf.append("</DIV>\n");
            buf.append("</TD>\n");
        }
        else
        {
            obj = (ANitemObject)this.itemlist.get(num);
            boolean passed = obj != null && obj.passedFilter();
            if (obj == null || !passed) return null;
            title = obj.getBubbleHelp(1);
            
            statusname = statuslabel+obj.getStatusName (this.lang(), obj.getStatus());
            
            if (title != null && !title.equals(""))
            {
                title = " title=\""+title+statusname+"\"";
            }
            else title = "";
    
            color = obj.statusColor();
            buf.append("  <TD id=\""+obj.getDIVId()+"\""+" align=\"center\" valign=\"top\""+title+" style=\"background-color: "+color+"\">\n");
            buf.append(this.emitIconElement (obj, moreThanOneFormnum, minOneHasDate, 10, this.dispCols));
            buf.append("  </TD>\n");
        }
        return buf.toString();
    }

    protected String emitIconPageTableLine (int line, int maxCols, int dispCols, int nums, boolean moreThanOneFormnum, boolean minOneHasDate)
    {
        StringBuffer buf = new StringBuffer();
        int num = 0;
        String color = "";
        String title = "";
        String statusname = "";
        String statuslabel = ", "+this.getMsg("html.actstatus")+"=";
    
        for (int col = 0; col < dispCols; col++)
        {
            num = line * dispCols + col;
            if (num < nums)
            {
                ANdoubleObject dbl = null;
                ANitemObject   obj = null;
                if (this.getDispAsDoublePages() && this.doublelist != null)
                {
                    dbl = (ANdoubleObject)this.doublelist.get(num);
                    if (dbl == null || !dbl.passedFilter())
                    {
                    }
                    else
                    {
                        title = dbl.getBubbleHelp(1);
                        
                        if (dbl.getStatus() == null)
                        {
                            statusname = " "+this.getMsg("balloon.dblpgstatusdiff");
                        }
                        else
                        {
                            statusname = statuslabel+dbl.getStatusName (this.lang(), dbl.getStatus());
                        }
                        if (title != null && !title.equals(""))
                        {
                            title = " title=\""+title+statusname+"\"";
                        }
                        else title = "";
    
                        color = dbl.statusColor();
                        buf.append("<TD id=\""+dbl.getDIVId()+"\""+" align=\"center\" valign=\"top\""+title+" style=\"background-color: "+color+"\">\n");
                        buf.append("<DIV id=\""+dbl.getDIVId()+"\">\n");
                        buf.append (this.emitIconElement_Double (dbl, moreThanOneFormnum, maxCols, dispCols));
                        buf.append("</DIV>\n");
                        buf.append("</TD>");
                    }
                }
                else
                {
                    obj = (ANitemObject)this.itemlist.get(num);
                    if (obj != null && obj.passedFilter())
                    {
                        title = obj.getBubbleHelp(1);
                        statusname = statuslabel+obj.getStatusName (this.lang(), obj.getStatus());
                        if (title != null && !title.equals(""))
                        {
                            title = " title=\""+title+statusname+"\"";
                        }
                        else title = "";
                        
                        color = obj.statusColor();
                        buf.append("<TD id=\""+obj.getDIVId()+"\""+" align=\"center\" valign=\"top\""+title+" style=\"background-color: "+color+"\">\n");
                        buf.append(this.emitIconElement (obj, moreThanOneFormnum, minOneHasDate, maxCols, dispCols));
                        buf.append("</TD>\n");
                    }
                    else
                    {
                        debug("emitIconPageTableLine, obj NULL");
                        buf.append(obj == null ? "<TD>" : "<TD id=\""+obj.getDIVId()+"\">");
                        buf.append("&nbsp;");
                        buf.append("</TD>\n");
                    }
                }
            }
        }
        return buf.toString();
    }

    /**
     * Pager bar in two styles (fadeIn selects pager-table, otherwise pager-table-inv). The left
     * cell holds the reload, balloon, icon-view and text-view buttons, plus the spread toggle in
     * order mode. Then come the back buttons, the range text and the forward buttons.
     */
    public String emitPageTablePager_icon (boolean fadeIn, boolean pagingNeeded)
    {       
        StringBuffer buf = new StringBuffer();
    
        if (fadeIn)
        {
            buf.append("<TABLE class=\"pager-table\" border = \"0\">\n");
        }
        else
        {
            buf.append("<TABLE class=\"pager-table-inv\" border = \"0\">\n");
        }
        buf.append("<TBODY>\n");
        buf.append("<TR class=\"txt-small\">\n");
        buf.append("<TD style=\"width: 125px;\" align=\"right\" nowrap>");

        buf.append("<input type=\"image\" title=\""+this.getMsg("balloon.reload")+"\""+
                " name=\"reread\""+
                " value=\""+this.getMsg ("", "dradanix.rereadButton")+"\""+
                " src=\"reload.png\" width=\"24\" height=\"24\" align=\"left\" />");
        
        // The button shows the current balloon state through its image and requests the opposite
        // state through its name.
        if (!this.getImgBalloontips())
        {
            buf.append("<input type=\"image\" title=\""+this.getMsg("balloon.balloontipON")+"\""+
                " name=\"ballontips_on\""+
                " value=\""+this.getMsg ("", "dradanix.rereadButton")+"\""+
                " src=\"balloontipOff.png\" width=\"24\" height=\"24\" align=\"left\" />");
        }
        else
        {
            buf.append("<input type=\"image\" title=\""+this.getMsg("balloon.balloontipOFF")+"\""+
                " name=\"ballontips_off\""+
                " value=\""+this.getMsg ("", "dradanix.rereadButton")+"\""+
                " src=\"balloontipOn.png\" width=\"24\" height=\"24\" align=\"left\" />");
        }

        buf.append("<input type=\"image\" title=\""+
                this.getMsg("balloon.listAsIcon")+"\""+
                " name=\"listtypeicon\""+
                " value=\""+this.getMsg ("", "dradanix.pref.listAsIcon")+"\""+
                " src=\""+
                "icon_view.png\""+
                " width=\"24\" height=\"24\""+
                " align=\"left\" />");
        buf.append("<input type=\"image\" title=\""+
                this.getMsg("balloon.listAsText")+"\""+
                " name=\"listtypetext\""+
                " value=\""+this.getMsg ("", "dradanix.pref.listAsText")+"\""+
                " src=\""+
                "text_view.png\""+
                " width=\"24\" height=\"24\""+
                " align=\"left\" />");

        if (this.orderMode())
        {
            if (!this.getDispAsDoublePages())
            {
                buf.append("<input type=\"image\" title=\""+
                        this.getMsg("balloon.doublePages")+"\""+
                        " name=\"listtypedoublepages\""+
                        " value=\""+this.getMsg ("", "dradanix.pref.doublePages")+"\""+
                        " src=\""+
                        "doublepage_view.png\""+
                        " width=\"24\" height=\"24\""+
                        " align=\"left\" />");
            }
            else
            {
                buf.append("<input type=\"image\" title=\""+
                        this.getMsg("balloon.singlePages")+"\""+
                        " name=\"listtypesinglepages\""+
                        " value=\""+this.getMsg ("", "dradanix.pref.singlePages")+"\""+
                        " src=\""+
                        "singlepage_view.png\""+
                        " width=\"24\" height=\"24\""+
                        " align=\"left\" />");
            }
        }
                
        buf.append("</TD>\n");
        buf.append("<TD class=\"pager-txt\" style=\"width: 100px;\" align=\"left\" nowrap>");
        // Start and page-back buttons need paging and a first position above 0. Line-back needs at
        // least one full row above, so first >= dispColumns.
        if (pagingNeeded && this.pager.first() > 0)
        {
            buf.append("<input "+
                    "class=\"pager-txt\""+
                   " type=\"image\" "+
                   " title=\""+this.getMsg("balloon.tostart")+"\" "+
                   " name=\"scrolllist-start\" "+
                   " value=\"scrolllist-start\" "+
                   " src=\""+ "nav_z1.jpg\" "+
                   " alt=\"|<\" "+
                   " align=\"left\"/>\n");
        }
        if (pagingNeeded && this.pager.first() > 0)
        {
            buf.append("<input "+
                    "class=\"pager-txt\""+
                   " type=\"image\" "+
                   " title=\""+this.getMsg("balloon.pgback")+"\" "+
                   " name=\"scrolllist-backward\" "+
                   " value=\"scrolllist-backward\" "+
                   " src=\""+ "nav_z2.jpg\" "+
                   " alt=\"<<\" "+ 
                   " align=\"left\"/>\n");
        }
        if (pagingNeeded && this.pager.first() >= this.pager.dispColumns() )
        {
            buf.append("<input "+
                    "class=\"pager-txt\""+
                   " type=\"image\" "+
                   " title=\""+this.getMsg("balloon.lineback")+"\" "+
                   " name=\"scrolllist-one-backward\" "+
                   " value=\"scrolllist-one-backward\" "+
                   " src=\""+ "nav_z3.jpg\" "+
                   " alt=\"<\" "+ 
                   " align=\"left\"/>\n");
        }
        buf.append("</TD>\n");

        buf.append("<TD align=\"center\" nowrap>");
        if (this.pager != null)
        {
            // The range counts entries per screen as lines × columns. Example: first 10, 3 lines ×
            // 5 columns and 42 entries give "11-25 <from> 42".
            buf.append((this.pager.first()+1)+"-"+
                    Math.min(this.pager.first()+this.pager.dispLines()*this.pager.dispColumns(), this.listSize())+
                    " "+this.getMsg("html.from")+" ");
            buf.append(this.listSize()+"\n");
        }
        buf.append("</TD>\n");
        
        buf.append("<TD style=\"width: 100px;\" align=\"right\" nowrap>");
        // The forward buttons need first < (linesInList − dispLines) × dispColumns. Example: 9
        // lines, 3 shown and 5 columns give a limit of 30, so first 25 shows them and first 30
        // hides them.
        if (pagingNeeded && this.pager.first() < this.pager.linesInList()*this.pager.dispColumns()-this.pager.dispColumns()*this.pager.dispLines())
        {
            buf.append("<input "+
                    "class=\"pager-txt\""+
                   " type=\"image\" "+
                   " title=\""+this.getMsg("balloon.toend")+"\" "+
                   " name=\"scrolllist-end\" "+
                   " value=\"scrolllist-end\" "+
                   " src=\""+ "nav_v3.jpg\" "+
                   " alt=\">|\" "+
                   " align=\"right\"/>\n");
        }
        if (pagingNeeded && this.pager.first() < this.pager.linesInList()*this.pager.dispColumns()-this.pager.dispColumns()*this.pager.dispLines())
        {
            buf.append("<input "+
                    "class=\"pager-txt\""+
                   " type=\"image\" "+
                   " title=\""+this.getMsg("balloon.pgforward")+"\" "+
                   " name=\"scrolllist-forward\" "+
                   " value=\"scrolllist-forward\" "+
                   " src=\""+ "nav_v2.jpg\" "+
                   " alt=\">>\" "+
                   " align=\"right\"/>\n");
        }
        if (pagingNeeded && this.pager.first() < this.pager.linesInList()*this.pager.dispColumns()-this.pager.dispLines()*this.pager.dispColumns())
        {
            buf.append("<input "+
                    "class=\"pager-txt\""+
                   " type=\"image\" "+
                   " title=\""+this.getMsg("balloon.lineforward")+"\" "+
                   " name=\"scrolllist-one-forward\" "+
                   " value=\"scrolllist-one-forward\" "+
                   " src=\""+ "nav_v1.jpg\" "+
                   " alt=\">\" "+
                   " align=\"right\"/>\n");
        }
        buf.append("</TD>\n");
        buf.append("</TR>\n");
        buf.append("</TBODY>\n");
        buf.append("</TABLE>\n");
    
        return buf.toString();
    }
    
    /**
     * Only order topics can report several forms. The first non-null item's form number is the
     * reference, and the scan returns true at the first item that differs. While the reference is
     * still -1, the next item replaces it, so for forms [-1, 2, 3] the reference becomes 2 and the
     * third item returns true.
     */
    private boolean moreThanOneFormNum ()
    {
        int formnum = -1;
        ANitemObject obj = null;
        
        if (this.listSize() > 0 && orderMode())
        {
            for (int num = 0; num < this.listSize(); num++)
            {
                obj = (ANitemObject)this.itemlist.get(num);
                if (obj != null)
                {   
                    if (formnum <= -1)
                    {
                        formnum = obj.getFormNum();
                    }
                    else
                    {
                        if (obj.getFormNum() != formnum) return true;
                    }
                }
            }
            return false;
        }
        return false;
    }
    /**
     * Ceiling division for more than one column, otherwise the plain size. Example: 42 entries in
     * 5 columns give 8 full lines plus 1, so 9.
     */
    public int linesInList (int listSize, int dispColumns)
    {
        if (dispColumns > 1)
        {
            int count = listSize / dispColumns;
            if ((listSize % dispColumns) > 0) count++;
            return count;
        }
        return listSize;
    }
    /**
     * Returns true at the first item with a positive date. This decides whether icon cards reserve
     * the date block and whether innerHtmlItem adds the date column.
     */
    private boolean minOneHasDate ()
    {
        ANitemObject obj = null;
        
        if (this.listSize() <= 0) return false;
        for (int num = 0; num < this.listSize(); num++)
        {
            obj = (ANitemObject)this.itemlist.get(num);
            if (obj != null)
            {   
                if (obj.getDate() > 0) return true;
            }
        }
        return false;
    }
    
    /**
     * Paged icon grid. An empty list returns the empty-list message unless all items are
     * requested. resetSize runs before pagingNeeded is computed, so the line counts are current.
     * Without a pager, or in all-items mode, every line is emitted.
     */
    protected String getHtml_page_table_icon ()
    {
        if (!this.deliverAllItems && (this == null || this.itemlist == null || this.listSize() <= 0))
        {
            debug("getHtml_page_table_icon, list empty");
            return this.emitEmptyList ();
        }

        StringBuffer buf = new StringBuffer();
        int line = -1;
        if (this.pager != null)
        {
            this.pager.resetSize();
        }

        int listsize = this.listSize();
        int firstLine = -1;
        int lastLine = -1;
        boolean pagingNeeded = (!this.deliverAllItems && this.pager != null && this.pager.linesInList() > this.pager.dispLines());
        
        if (!this.deliverAllItems)
        {
            buf.append(this.emitPageTablePager_icon(true, pagingNeeded));
        }
    
        if (this.deliverAllItems)
        {
            buf.append("<TABLE class=\"page-table-icon-all\" id=\"item-table\" border = \"0\">\n");
        }
        else
        {
            buf.append("<TABLE class=\"page-table-icon\" id=\"item-table\" border = \"0\">\n");
        }
        buf.append("<TBODY>\n");
        if (listsize > 0)
        {
            if (!this.deliverAllItems && this.pager != null)
            {
                firstLine = this.pager.first()/this.pager.dispColumns();
                lastLine = Math.min (firstLine + this.pager.dispLines(), this.pager.linesInList())-1;
            }
            else
            {
                firstLine = 0;
                lastLine = linesInList (listsize, this.dispCols)-1;
            }

            for (line=firstLine; line <= lastLine; line++)
            {
                buf.append("<TR>\n");
                // The form and date checks are passed to every line and are recomputed over the
                // whole list for each one.
                buf.append(this.emitIconPageTableLine (line, 10, this.dispCols, listsize, this.moreThanOneFormNum (), this.minOneHasDate ())); 
                buf.append("</TR>\n");
            }
        }
        else if (!this.deliverAllItems)
        {
        	debug("getHtml_page_table_icon: list empty");
            buf.append(this.emitEmptyList ());
        }
        buf.append("</TBODY>\n");
        buf.append("</TABLE>\n");
        // The bottom bar appears only when the list has more lines than one screen shows.
        if (!this.deliverAllItems && this.pager != null && listsize > 0 &&
            this.pager.dispLines() < this.pager.linesInList())
        {
            buf.append(this.emitPageTablePager_icon(false, pagingNeeded));
        }
        return buf.toString();
    }
    
    /**
     * Unpaged icon grid that counts only emitted cells. Filtered entries leave no gaps, and a row
     * closes after dispCols cells. Example: 5 columns and 12 passing items give rows of 5, 5 and
     * 2.
     */
    protected String getHtml_page_table_icon_all ()
    {
        StringBuffer buf = new StringBuffer();
        
        this.debug("getHtml_page_table_icon_all, start...");
        
        buf.append("<TABLE class=\"page-table-icon-all\" id=\"item-table\" border = \"0\">\n");
        buf.append("<TBODY>\n");

        int listsize = this.listSize();
        if (listsize > 0)
        {
            this.debug("getHtml_page_table_icon_all, getDispAsDoublePages ()="+this.getDispAsDoublePages ());
            this.debug("getHtml_page_table_icon_all, doublelist <> null?    ="+(this.doublelist != null ? true : false));
            int line = 0, col = 0;
            String s = null;

            for (int num=0; num < listsize; num++)
            {
                s = this.emitIconPage (num, this.moreThanOneFormNum (), this.minOneHasDate()); 
                if (s != null && !s.equals(""))
                {
                    if (col == 0)
                    {
                        buf.append("<TR>\n");
                        col = 0;
                    }
                    
                    buf.append(s);
                    col++;
                    
                    if (col >= this.dispCols)
                    {
                        buf.append("</TR>\n");
                        col = 0; line++;
                    }
                }
            }
            // Padding cells are added only when the whole list is shorter than one row. Example: 3
            // items with 5 columns get 2 empty thumb cells before the row is closed.
            if (listsize < this.dispCols && col > 0 && col < this.dispCols)
            {
                for (int i=col; i < this.dispCols; i++) buf.append("<TD><div class=\"thumb\">&nbsp;</div></TD>\n");
            }
            if (col > 0 && col < this.dispCols)
            {
                buf.append("\n</TR>\n");
            }
        }
        buf.append("</TBODY>\n");
        buf.append("</TABLE>\n");
        return buf.toString();
    }
    
    /**
     * Always drops the old doublelist first, so one is present only for order topics or for tree
     * topics with page numbers. The pager is then told how many entries to page over: spreads in
     * double-page mode, items otherwise. The double-page flag itself is not cleared when no
     * doublelist is built; listSize then falls back to items.
     */
    private void generateDoublelItemlist ()
    {
        if (this.doublelist != null) this.doublelist.clear();
        this.doublelist = null;
        if (this.orderMode() || (this.treeMode() && this.itemlist.hasPageNums()))
        {
            this.debug("generateDoublelItemlist, generating doublelist...");
            this.doublelist = new ANdoubleList (this.itemlist);
            if (this.pager != null)
            {
                if (getDispAsDoublePages() && doublelist != null)
                {
                    this.pager.setNumbersOfElements(doublelist.size());
                }
                else
                {
                    this.pager.setNumbersOfElements(this.listSize());
                }
            }
        }
    }

    /**
     * Resets formNum and the all-items flag before rendering, so a previous getHtmlForm or
     * getHtmlWithAllItems call does not leak into this one.
     */
    public String getHtml (Userdata ud, ANitemList list, ANlistPager pager)
    {
        this.itemlist = list;
        this.pager = pager;
        this.formNum = -1;
        this.deliverAllItems = false;
        this.generateDoublelItemlist ();
        if (this.asIcon)
        {
            return this.getHtml_page_table_icon ();
        }
        return this.getHtml_page_table_text ();
    }
    /**
     * Always renders the text table, even in icon mode. The form filter takes effect only when
     * formNr is positive and forms are separated in text mode.
     */
    public String getHtmlForm (Userdata ud, ANitemList list, ANlistPager pager, int formNr)
    {
        this.itemlist = list;
        this.pager = pager;
        this.formNum = formNr;
        this.deliverAllItems = false;
        this.generateDoublelItemlist ();
        return this.getHtml_page_table_text ();
    }
    /**
     * The pager is cleared because the all-items builders never page. The text path walks every
     * row, and the icon path builds its rows from emitted cells only.
     */
    public String getHtmlWithAllItems (Userdata ud, ANitemList list)
    {
        this.itemlist = list;
        this.pager = null;
        this.formNum = -1;
        this.deliverAllItems = true;
        this.generateDoublelItemlist ();
        if (this.asIcon)
        {
            debug("getHtmlWithAllItems: as ICON");
            return this.getHtml_page_table_icon_all ();
        }
        debug("getHtmlWithAllItems: as TEXT");
        return this.getHtml_page_table_text_all ();
    }
        
    /**
     * Markup for one item, matching a row's cells or a card. If a different list instance is
     * passed, it is adopted and the doublelist rebuilt first. The text columns follow the unpaged
     * table, except that the date column depends on minOneHasDate.
     */
    public String innerHtmlItem (ANitemList list, ANitemObject obj)
    {
        if (obj == null) return "";
        
        debug ("innerHtmlItem...");
        
        if (this.itemlist != list)
        {
            debug("innerHtmlItem: Uebernahme list nach this.itemlist");
            this.itemlist = list;
            this.generateDoublelItemlist ();
        }
        
        String s = "";
        boolean moreThanOneFormnum = this.moreThanOneFormNum ();
        boolean minOneHasDate = this.minOneHasDate ();
        
        if (this.asIcon)
        {
            debug ("innerHtmlItem: as ICON...");
            s = this.emitIconElement (obj, moreThanOneFormnum, minOneHasDate, 10, this.dispCols);
        }
        else
        {
            debug ("innerHtmlItem: as TEXT...");
            boolean ovwColumn = this.getTextListWithOvw();
            boolean annoColumn = this.getSpecDispMode();
            boolean pagenumColumn = orderMode() || treeMode();
            boolean activityColumn = true;
            boolean multiuseColumn = orderMode() && !this.itemlist.getCommonProcessing();
            boolean formnumColumn = orderMode();
            boolean actstatColumn = true;
            boolean newstatColumn = true;
            boolean versionColumn = true; 
            boolean dateColumn = minOneHasDate;
            s = this.emitTextElement (obj,
                                 ovwColumn,
                                 annoColumn,
                                 pagenumColumn,
                                 activityColumn,
                            multiuseColumn,
                            formnumColumn,
                            actstatColumn,
                            newstatColumn,
                            versionColumn,
                            dateColumn);
        }
        return s;
    }
    /**
     * Spread counterpart of innerHtmlItem: an icon card, or the empty text row content in text
     * mode.
     */
    public String innerHtmlItem (ANitemList list, ANdoubleObject dbl)
    {
        if (dbl == null) return "";
        
        if (this.itemlist != list)
        {
            debug("innerHtmlItem (double): Uebernahme list nach this.itemlist");
            this.itemlist = list;
            this.generateDoublelItemlist ();
        }
        
        String s = "";
        boolean moreThanOneFormnum = this.moreThanOneFormNum ();
        boolean minOneHasDate = this.minOneHasDate ();
        
        if (this.asIcon)
        {
            s += this.emitIconElement_Double (dbl, moreThanOneFormnum, 10, this.dispCols);
        }
        else
        {
            s += this.emitTextElement_Double (dbl);
        }
        return s;
    }
    
    /**
     * Looks the id up in the stored item list or doublelist, depending on the mode, before any
     * list adoption. It returns null without a list, or without a doublelist in double-page mode,
     * and "" when the id is not found.
     */
    public String innerHtmlItem (ANitemList list, String itemid)
    {
        if (this.itemlist == null) return null;

        if (!this.getDispAsDoublePages())
        {
            ANitemObject obj = this.itemlist.searchId(itemid);
            if (obj != null) return this.innerHtmlItem (list, obj);
        }
        else
        {
            if (this.doublelist == null) return null;
            ANdoubleObject dbl = this.doublelist.searchId(itemid);
            if (dbl != null) return this.innerHtmlItem (list, dbl);
        }
        return "";
    }
    /**
     * Checkbox without its div wrapper, for replacing the content of the sel_item<count> div.
     */
    public String innerHtmlToggle (ANitemObject obj)
    {
        return this.emitToggle (obj, false);
    }
    public String innerHtmlToggle (ANdoubleObject dbl)
    {
        return this.emitToggle_Double (dbl, false);
    }
    
    /**
     * Hidden balloon divs for the current pager slice, or for the whole list without a pager. Each
     * id is balloon<count>, matching the rel attributes; bad-status entries are skipped in both
     * places. Spread balloons show both halves, with a transparent image for a missing half.
     */
    private String getBalloonContent_divs (ANlistPager pager)
    {
        if (this.itemlist == null) return "";
        
        StringBuffer buf = new StringBuffer();
        int count = this.itemlist.getNumOfFormItems(this.formNum);
        
        int firstIndex = 0, lastIndex = this.listSize()-1;
        if (pager != null)
        {
            pager.resetSize();
            firstIndex = pager.first();
            // Same slice formula as the paged text table, applied after resetSize so it matches
            // what was rendered.
            lastIndex = Math.min (pager.first()+pager.dispLines()*pager.dispColumns(), this.listSize()) - 1;
        }

        if (this.itemlist != null && this.listSize() > 0)
        {
            ANitemObject obj = null;
            ANdoubleObject dbl = null;

            for (int i=firstIndex; i <= lastIndex; i++)
            {
                obj = null;
                dbl = null;
                if (this.getDispAsDoublePages() && this.doublelist != null)
                {
                    dbl = (ANdoubleObject)this.doublelist.get(i);
                    if (dbl != null && dbl.passedFilter() && !dbl.badStatus () )
                    {
                        String relid = "balloon"+dbl.getCount();
                        
                        buf.append("<div id=\""+relid+"\" class=\"balloonstyle\">\n");
                            buf.append("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\"><tbody><tr>");
                            // The alignment pulls the two halves together: the left image is
                            // right-aligned against the right one, and a lone half keeps its own
                            // side.
                            if (dbl.rightItem () == null) buf.append("<td align=\"left\">");
                            else                          buf.append("<td align=\"right\">");
                            if (dbl.leftItem () == null) buf.append("<img class=\"balloonimg-dbl\"  src=\"transparent-1x1.png\" border=\"0\" alt=\"blank page\"/>");
                            else buf.append("<img class=\"balloonimg-dbl\" src=\""+dbl.leftItem().uniqueOvwName()+"\"/>");
                            buf.append("</td>");
                            if (dbl.leftItem () == null) buf.append("<td align=\"right\">");
                            else                         buf.append("<td align=\"left\">");
                            if (dbl.rightItem () == null) buf.append("<img class=\"balloonimg-dbl\" src=\"transparent-1x1.png\" border=\"0\" alt=\"blank page\"/>");
                            else buf.append("<img class=\"balloonimg-dbl\" src=\""+dbl.rightItem().uniqueOvwName()+"\"/>");                            
                            buf.append("</td>");
                            buf.append("</tr></tbody></table>\n");
                        buf.append("</div>\n");
                    }
                }
                else
                {
                    obj = (ANitemObject)this.itemlist.get(i);
                    if (obj != null && obj.passedFilter() && !obj.badStatus () )
                    {
                        String relid = "balloon"+obj.getCount();
                        
                        buf.append("<div id=\""+relid+"\" class=\"balloonstyle\">\n");
                            buf.append("<img class=\"balloonimg\" src=\""+obj.uniqueOvwName()+"\"/>\n");
                        buf.append("</div>\n");
                    }
                }
            }
        }
        return buf.toString();
    }

    /**
     * Empty when balloon tips are off or there is no list. Icon and text modes both produce the
     * same divs.
     */
    public String getBalloonContent (Userdata ud, ANitemList list, ANlistPager pager)
    {
        if (!this.getImgBalloontips()) return "";

        if (this.itemlist == null) return "";
        
        if (this.asIcon)
        {
            return getBalloonContent_divs (pager);
        }
        return getBalloonContent_divs(pager);
    }
    /**
     * Passing a null pager makes the balloon builder cover the whole list, matching
     * getHtmlWithAllItems.
     */
    public String getBalloonContent_All (Userdata ud, ANitemList list)
    {
        if (!this.getImgBalloontips()) return "";

        return this.getBalloonContent (ud, list, null);
    }
}
