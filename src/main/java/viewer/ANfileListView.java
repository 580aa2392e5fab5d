package viewer;

import dradanix.Userdata;

import lists.ANitemList;

/**
 * Anzeige der Dateien eines Workflows oder Baumordners; das Rendern macht ANitemListView nach
 * dem Topic-Typ.
 */
public class ANfileListView extends ANitemListView
{
    /**
     * All arguments go unchanged to ANitemListView; this class adds no rendering of its own.
     */
    public ANfileListView (Userdata ud,
            ANitemList list,
            ANlistPager pager,
            boolean specMode,
            boolean dispAsDoublePages,
            boolean imgBalloontips)
    {
        super(ud, list, pager, specMode, dispAsDoublePages, imgBalloontips);
    }
}
