/*
 * Renders one order's booklets as the text table of the list view: the table method asks the pager
 * for the visible index range, and each ANbookletObject in that range becomes one row. A row holds
 * the form number, the pages, a name linked to the PDF, two dates, and a submit button. The
 * button's name carries the booklet's count, so the submitted form tells which booklet to load.
 */
package viewer;

import dradanix.Userdata;

import base.ANbase;
import base.LanguageBundle;

import java.util.Date;

import lists.ANbookletList;

import objects.ANbookletObject;

/**
 * Anzeige der Booklets eines Auftrags als Tabelle: Form, Seiten, Name (oeffnet das PDF),
 * Stand und letzter Download, Knopf "copybooklet<count>" zum (Neu-)Laden.
 * getHtml comes from ANitemListView; only the text table is replaced.
 */
public class ANbookletListView extends ANitemListView
{
    private static final String sectionN = "ANbookletListView";

    public ANbookletListView (Userdata ud, ANbookletList list, ANlistPager pager, boolean specMode)
    {
        super(ud, list, pager, specMode, false, false);
    }

    private String lang ()
    {
        if (this.ud() != null) return this.ud().lang();
        return "";
    }

    private String getBookletMsg (String msgID)
    {
        return LanguageBundle.getMsg(this.lang(), sectionN, msgID);
    }

    private String emitDate (long msecs)
    {
        // A zero or negative time means the date is unknown and prints as "-", instead of being
        // formatted as a date near the epoch.
        if (msecs <= 0) return "-";
        return ANbase.getDateTime(this.lang(), new Date(msecs));
    }

    private String emitBookletRow (ANbookletObject obj)
    {
        String s = "";

        s += "<TR id=\""+obj.getDIVId()+"\">\n";
        // A negative form number shows as "--".
        s += "<TD>"+(obj.getFormNum() >= 0 ? ""+obj.getFormNum() : "--")+"</TD>\n";
        s += "<TD>"+obj.getPageNums()+"</TD>\n";
        s += "<TD align=\"left\">";
        s += "<a target=\"_blank\" href=\""+this.emitDisplayJSPwithPageRef(obj, true)+"\">";
        s += this.emitPageTableNameString(obj);
        s += "</a></TD>\n";
        s += "<TD nowrap>"+this.emitDate(obj.getActualDate())+"</TD>\n";
        s += "<TD nowrap>";
        // The download column shows the last download date only when the booklet exists. A red
        // "newer" marker is added after it when a newer version exists; otherwise the column is
        // "-".
        if (obj.bookletExists())
        {
            s += this.emitDate(obj.getLastDownloadDate());
            if (obj.newerVersionExist())
            {
                s += " <font color=\"red\">"+this.getBookletMsg("html.newer")+"</font>";
            }
        }
        else
        {
            s += "-";
        }
        s += "</TD>\n";
        s += "<TD><input type=\"submit\" name=\"copybooklet"+obj.getCount()+"\""+
             " value=\""+this.getBookletMsg("html.load")+"\"/></TD>\n";
        s += "</TR>\n";
        return s;
    }

    protected String getHtml_page_table_text ()
    {
        if (this.itemlist == null || this.itemlist.size() <= 0)
        {
            return this.emitEmptyList();
        }
        StringBuffer buf = new StringBuffer();

        buf.append("<TABLE class=\"page-table-text\" id=\"item-table\" border = \"0\" cellspacing=\"1\" cellpadding=\"1\">\n");
        buf.append("<THEAD>\n<TR>\n");
        buf.append("<TD class=\"item-header\">"+this.getMsg("html.formnum")+"</TD>\n");
        buf.append("<TD class=\"item-header\">"+this.getMsg("html.page")+"</TD>\n");
        buf.append("<TD class=\"item-header\">"+this.getMsg("html.file")+"</TD>\n");
        buf.append("<TD class=\"item-header\">"+this.getMsg("html.moddate")+"</TD>\n");
        // The other headers come from getMsg, but the download column's header comes from this
        // view's own message section.
        buf.append("<TD class=\"item-header\">"+this.getBookletMsg("html.loaded")+"</TD>\n");
        buf.append("<TD class=\"item-header\">&nbsp;</TD>\n");
        buf.append("</TR>\n</THEAD>\n");
        buf.append("<TBODY>\n");

        int firstIndex = 0;
        int lastIndex = this.itemlist.size() - 1;
        if (this.pager != null)
        {
            // resetSize brings back the pager's normal size if newSize set a temporary one, so
            // first() and the line counts below describe this list.
            this.pager.resetSize();
            firstIndex = this.pager.first();
            // This shows one screen of dispLines*dispColumns elements, cut at the list end. For
            // example, first 10, 5 lines, 2 columns and 15 items give lastIndex min(20,15)-1 = 14.
            lastIndex = Math.min(this.pager.first()+this.pager.dispLines()*this.pager.dispColumns(), this.itemlist.size()) - 1;
        }
        for (int i = firstIndex; i <= lastIndex; i++)
        {
            Object obj = this.itemlist.get(i);
            // Elements that are not booklets are skipped and produce no row.
            if (obj instanceof ANbookletObject)
            {
                buf.append(this.emitBookletRow((ANbookletObject)obj));
            }
        }
        buf.append("</TBODY>\n");
        buf.append("</TABLE>\n");
        return buf.toString();
    }
}
