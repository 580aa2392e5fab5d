package dradanix;

import base.BITSET;

import java.io.Serializable;

/** Basisklasse aller Status-Werte (Seite, Datei, Baum, Anno, Booklet).
 * <br>Haelt den Wert (-1 := kein Status) und den zugehoerigen Status-Typ (Singleton),
 * der Farbe, Name, Icon und Menue liefert.
 */
public abstract class ANstatus implements Serializable, Cloneable
//## class ANstatus
{
  private static final String sectionN = "ANstatus";

  private ANstatusType type = null;
  /**
   * -1 means no status. The value is passed to the type unchanged, including -1.
   */
  private int value = -1;

  protected ANstatus(ANstatusType type, int value)
  {
    this.type = type;
    this.value = value;
  }

  public int getValue()
  {
    return value;
  }

  public void setValue(int value)
  {
    this.value = value;
  }

  protected ANstatusType getType()
  {
    return type;
  }

  /** Kopie derselben Klasse; der Status-Typ wird geteilt. */
  public ANstatus copy()
  {
    try
    {
      // Field-wise copy: the int value is independent, and the status type is the same object.
      return (ANstatus) super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // kann nicht auftreten: ANstatus ist Cloneable
      return null;
    }
  }

  /** Fuege neuen Status ein und ermittelt dabei den dominierenden. */
  public abstract void join(ANstatus tojoin);

  public String getDispName(String lang)
  {
    // Display texts depend on both the type and the value; a subclass changes only the value.
    return type.getDispName(lang, value);
  }

  public String getDispColor()
  {
    return type.getDispColor(value);
  }

  public String getDispColor(int v)
  {
    return type.getDispColor(v);
  }

  /** Position des Werts im Typ (Sortierschluessel). */
  public int getCount()
  {
    return type.getCount(value);
  }

  public String getHtmlMenuSegment(String lang, int count, boolean colored, BITSET allowed, boolean withJS)
  {
    return type.getHtmlMenuSegment(lang, count, value, colored, allowed, withJS);
  }

  public String toString()
  {
    return value + ":" + type.getMsgID(value);
  }
}
