package viewer;

import java.io.Serializable;

/**
 * Blaettern in einer Liste, die in Zeilen zu dispColumns Elementen angezeigt wird, dispLines
 * Zeilen je Bildschirm. first() is the index of the first element shown; a page step is
 * dispLines*dispColumns elements, a line step dispColumns. first stays between 0 and
 * (linesInList-dispLines)*dispColumns, so the last screen is always full.
 */
public class ANlistPager implements Serializable
{
    private int numElements = 0;
    private int dispCols = 1;
    // <= 0: alle Zeilen
    private int dispLen = -1;
    private int first = 0;

    // normal size, kept while newSize() is in force
    private boolean tempSize = false;
    private int savedFirst = 0;
    private int savedNumElements = 0;
    private int savedDispCols = 1;
    private int savedDispLen = -1;

    /**
     * dispCols -1 = one column, dispLines -1 = all lines on one screen.
     */
    public ANlistPager (int numElements, int dispCols, int dispLines)
    {
        // A negative count is stored as 0.
        this.numElements = Math.max(numElements, 0);
        // Columns below 1 become 1, so linesInList and clamp never divide by zero.
        this.dispCols = (dispCols > 0) ? dispCols : 1;
        // Stored as given; a value of 0 or less means all lines fit on one screen.
        this.dispLen = dispLines;
        this.first = 0;
    }

    public int first ()
    {
        return this.first;
    }

    public int dispColumns ()
    {
        return this.dispCols;
    }

    public int dispLines ()
    {
        // With all lines on one screen, lastFirst is 0 and paging cannot move.
        if (this.dispLen <= 0) return this.linesInList();
        return this.dispLen;
    }

    /**
     * Lines the whole list needs, same rule as ANitemListView.linesInList.
     */
    public int linesInList ()
    {
        // Rounds up: 7 elements in 3 columns need 3 lines.
        return (this.numElements + this.dispCols - 1) / this.dispCols;
    }

    // largest first element: start of the last full screen
    private int lastFirst ()
    {
        // Example: 10 elements in 3 columns make 4 lines; at 2 lines per screen, lastFirst =
        // (4-2)*3 = 6. Never below 0.
        return Math.max(0, (this.linesInList() - this.dispLines()) * this.dispCols);
    }

    // first on a line start and within 0..lastFirst
    private void clamp ()
    {
        // Rounds down to a line start: first 7 with 3 columns becomes 6.
        this.first = (this.first / this.dispCols) * this.dispCols;
        if (this.first > this.lastFirst()) this.first = this.lastFirst();
        if (this.first < 0) this.first = 0;
    }

    public void setDispCols (int dispCols)
    {
        this.dispCols = (dispCols > 0) ? dispCols : 1;
        this.clamp();
    }

    public void setDispLen (int dispLines)
    {
        this.dispLen = dispLines;
        this.clamp();
    }

    public void setNumbersOfElements (int numElements)
    {
        this.numElements = Math.max(numElements, 0);
        this.clamp();
    }

    /**
     * Temporary size, e.g. one table per form; resetSize() returns to the normal one.
     */
    public void newSize (int first, int numElements, int dispCols, int dispLines)
    {
        if (!this.tempSize)
        {
            // Saves only on the first call, so repeated newSize calls still restore the normal
            // size.
            this.savedFirst = this.first;
            this.savedNumElements = this.numElements;
            this.savedDispCols = this.dispCols;
            this.savedDispLen = this.dispLen;
            this.tempSize = true;
        }
        this.numElements = Math.max(numElements, 0);
        this.dispCols = (dispCols > 0) ? dispCols : 1;
        this.dispLen = dispLines;
        this.first = first;
        this.clamp();
    }

    public void resetSize ()
    {
        // Without a temporary size this does nothing. The restored values are not clamped again.
        if (!this.tempSize) return;
        this.first = this.savedFirst;
        this.numElements = this.savedNumElements;
        this.dispCols = this.savedDispCols;
        this.dispLen = this.savedDispLen;
        this.tempSize = false;
    }

    // move to newFirst (kept within the list); true if first changed.
    // Moves always work on the normal size (resetSize first).
    private boolean moveTo (int newFirst)
    {
        int old = this.first;
        // Kept within 0..lastFirst; at an edge the result equals the old value and false is
        // returned.
        this.first = Math.min(Math.max(newFirst, 0), this.lastFirst());
        return (this.first != old);
    }

    public boolean prevPage ()
    {
        // Every move first goes back to the normal size, so a step never uses a temporary table's
        // size.
        this.resetSize();
        return this.moveTo(this.first - this.dispLines() * this.dispCols);
    }

    public boolean prevLine ()
    {
        this.resetSize();
        return this.moveTo(this.first - this.dispCols);
    }

    public boolean toStart ()
    {
        this.resetSize();
        return this.moveTo(0);
    }

    public boolean nextPage ()
    {
        this.resetSize();
        return this.moveTo(this.first + this.dispLines() * this.dispCols);
    }

    public boolean nextLine ()
    {
        this.resetSize();
        return this.moveTo(this.first + this.dispCols);
    }

    public boolean toEnd ()
    {
        this.resetSize();
        return this.moveTo(this.lastFirst());
    }
}
