package dradanix;

import java.io.Serializable;

//#################################################################
//     ANcommentObj(String line)
//        ist Konstruktor fuer einen Administrationseintrag, welcher nur aus einer
//        Kommentarzeile besteht; toString() liefert die Zeile mit vorangestelltem "#".
public class ANcommentObj extends ANserverConfObj implements Serializable
//## class ANcommentObj
{
  private String comment = "";

  public ANcommentObj(String line)
  //## operation  ANcommentObj(String)
  {
    // Fixes the entry type to TYPE_COMMENT so callers can tell comment lines apart from server
    // entries by getType().
    super(ANserverConfObj.TYPE_COMMENT);
    this.comment = line;
  }

  public String getComment()
  //## operation getComment()
  {
    return comment;
  }

  public String toString()
  //## operation toString()
  {
  	// The stored line is kept without its leading marker, so the "#" is added back here when the
  	// entry is written out again.
  	return "#" + comment;
  }
}
