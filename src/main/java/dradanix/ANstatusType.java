/*
 * Keeps an ordered list of status entries keyed by integer id, each carrying a color, message id,
 * selectable flag, icon name and optional menu position, and renders them as an HTML select menu.
 * register adds or updates entries. The per-id getters all go through lookup and fall back to
 * fixed defaults when an id is unknown. getHtmlMenuSegment walks the list, either in list order or
 * by menu position when any entry has one, and emits one option per used entry through
 * emitStatusChangeMenuOption.
 */
package dradanix;

import base.ANlogger;
import base.BITSET;
import base.LanguageBundle;

import java.io.Serializable;
import java.util.ArrayList;

import objects.ANstatusObject;

public class ANstatusType extends ArrayList implements Serializable {
   private final static String sectionN = "ANstatusType";

   public final static String
      DEFAULT_COLOR  = "rgb(255, 255, 255)",
      DISABLED_COLOR = "rgb(196, 196, 196)",
      GREEN = "rgb(175, 215, 175)",
      RED =   "rgb(215, 175, 175)",
      BLUE =  "rgb(175, 175, 215)",
      YELLOW ="rgb(215, 215, 155)",
      WHITE = "rgb(255, 255, 155)";

   /**
    * Passed as the menu position to mean "no position", because every position check here accepts
    * only values above -1.
    */
   public static final int    ALL = -1;

   public static final boolean
      SELECTABLE    = true,
      NOT_SELECTABLE    = false;

   /**
    * counter counts the entries added by register and is handed to each new object; the
    * constructor starts it at 0.
    */
   private int counter = -1, tmpindex = -1;

   public ANstatusType() {
      super();
      counter = 0;
   }

   private String getMsg(String lang, String msgID) {
      return LanguageBundle.getMsg(lang, "", msgID);
   }

   private static void debug(String msg) {
      ANlogger.debug("ANstatusType: " + msg);
   }

   /**
    * Returns the index of the last entry, so -1 for an empty list.
    */
   public int maxValue() {
      return size() - 1;
   }

   /**
    * Linear scan by id where the first match wins. Null means the id is unknown, and every getter
    * below turns that into a default.
    */
   public ANstatusObject lookup(int value) {
      for (int i = 0; i < size(); i++) {
         ANstatusObject sObj = (ANstatusObject) get(i);
         if (sObj.getId() == value)  {
            return sObj;
         }
      }
      return null;
   }

   /**
    * Registering an existing id updates it in place instead of adding a duplicate, and msgID and
    * selectable are then ignored. On update a null or empty color keeps the old one, an empty icon
    * name clears the icon while null keeps it, and the menu position is always overwritten.
    */
   public void register(int valueid, String color, String msgID, boolean selectable, String iconname, int posInMenu) {
      ANstatusObject obj = lookup(valueid);
      if (obj == null) {
         obj = new ANstatusObject(valueid, color, msgID, selectable, counter, iconname);
         obj.setPosInMenu(posInMenu);
         add(obj);
         // Only grows on insert, so it stays equal to the number of entries.
         counter++;
      }
      else {
         if (color != null && !color.equals(""))
            obj.setColor(color);
         if (iconname != null && !iconname.equals(""))
            obj.setIconname(iconname);
         else
            if (iconname != null && iconname.equals("")) {
               obj.setIconname("");
            }
         obj.setPosInMenu(posInMenu);
      }
   }

   /**
    * Unknown ids are silently ignored here and in setUnused.
    */
   public void setDescription(int value, String description) {
      ANstatusObject so = lookup(value);
      if (so != null)
         so.setDispName(description);
   }

   public void setUnused(int value) {
      ANstatusObject so = lookup(value);
      if (so != null)
         so.setUnused();
   }

   public int getCount(int value) {
      ANstatusObject so = lookup(value);
      if (so == null)
         return -1;
      return so.getCount();
   }

   public String getDispColor(int value) {
      ANstatusObject so = lookup(value);
      if (so == null)
         return DEFAULT_COLOR;
      return so.getColor();
   }

   public String getIconname(int value) {
      ANstatusObject so = lookup(value);
      if (so == null)
         return "";
      return so.getIconname();
   }

   public String getMsgID(int value) {
      ANstatusObject so = lookup(value);
      if (so == null)
         return "???";
      return so.getMsgID();
   }

   /**
    * A non-empty description set through setDescription overrides the language-bundle text for the
    * message id.
    */
   public String getDispName(String lang, int value) {
      ANstatusObject so = lookup(value);
      if (so == null)
         return "???";

      if (so.getDispName() != null && !so.getDispName().equals(""))
         return  so.getDispName();
      else
         return getMsg(lang, so.getMsgID());
   }

   public boolean getSelectable(int value) {
      ANstatusObject so = lookup(value);
      if (so == null)
         return SELECTABLE;
      return so.getSelectable();
   }

   /**
    * True as soon as one entry has a position of 0 or more; entries registered with ALL never
    * count.
    */
   public boolean hasPositions() {
      ANstatusObject sobj = null;
      for (int v = 0; v < size(); v++) {
         sobj = (ANstatusObject) get(v);
         if (sobj != null && sobj.getPosInMenu() > -1)
            return true;
      }
      return false;
   }

   /**
    * Returns the used entry whose menu position equals value, or null. A position held only by an
    * unused entry therefore yields no option.
    */
   public ANstatusObject searchStatObj(int value) {
      for (int v = 0; v < size(); v++) {
         ANstatusObject sobj = (ANstatusObject) get(v);
         if (sobj != null  && !sobj.unused() && sobj.getPosInMenu() > -1 && sobj.getPosInMenu() == value)
            return sobj;
      }
      return null;
   }

   private String emitStatusChangeMenuOption(ANstatusObject sObj, String lang,
         int currvalue, boolean colored, BITSET allowedStatus, boolean withJS, int count) {
      if (sObj == null)
         return "";

      String
         s = "",
         js = "";

      int actualstatus = sObj.getId();
      String color = getDispColor(actualstatus);
      String
         sel = "", style = "", classid = "", val = "", disabled = "";

      if (actualstatus == currvalue)
         sel = " selected ";
      else sel = "";

      if (colored)
         style = " style=\"background-color: " + color + "; border-width: 0;\" ";
      else
         style = " style=\"border-width: 0;\" ";

      // A non-selectable entry stays enabled when it is the current value, so the menu can still
      // show it; otherwise its value is emptied and it is disabled. For example, with currvalue 0
      // and allowedStatus lacking bit 0, entry 0 keeps value "0" and is selected, but the bit
      // check still disables it.
      if (sObj.getSelectable() == NOT_SELECTABLE && actualstatus != currvalue) {
         val = "";
         disabled = " disabled";
      }
      else {
         val = "" + actualstatus;
         if (allowedStatus.hasBitSet(actualstatus))
            disabled = "";
         else
            disabled = " disabled";
      }
      if (!disabled.equals(""))
         classid = " class=\"option-disabled\"";
      else classid = "";

      // Builds "itemN=value" with the same name scheme as the select element, so the posted pair
      // matches the menu's parameter name.
      if (withJS)
         js = " onclick=\"dradanix_xmlhttp.selectOption('item" + count + "=" + val + "');\"";

      s += "<OPTION " + disabled + classid + style + sel + " value=\"" + val + "\"" + js + ">" + getDispName(lang, actualstatus) + "</OPTION>\n";

      return s;
   }

   public String getHtmlMenuSegment(String lang, int count, int currvalue, boolean colored, BITSET allowedStatus, boolean withJS) {
      String
         s = "",
         name = " name=\"item" + count + "\"",
         style = "";

      // The select itself takes the color of the current value, or DEFAULT_COLOR when that value
      // is unknown.
      if (colored)
         style = "style=\"background-color: " + getDispColor(currvalue) + "; \"";
      else
         style = "";


      String js = "";
      if (withJS)
         js = " onchange=\"dradanix_xmlhttp.selectOptionOnchange(this.name+'='+this.value);\"";

      s = "<SELECT class=\"status-menu\" " + style + name + js + ">\n";

      ANstatusObject sObj = null;
      // With positions, iteration i asks for the entry at position i, so positions at or above
      // size() are never shown and gaps are skipped. Without positions, entries appear in
      // registration order.
      for (int i = 0; i < size(); i++) {

         if (hasPositions())
            sObj = searchStatObj(i);
         else
            sObj = (ANstatusObject) super.get(i);
    
         if (sObj != null && !sObj.unused()) {
            s += emitStatusChangeMenuOption(sObj, lang, currvalue, colored, allowedStatus, withJS, count);
         }
      }
      s += "</SELECT>\n";
      return s;
   }

   public String toString() {
      String s = "[";

      for (int i = 0; i < size(); i++) {
         ANstatusObject sObj = (ANstatusObject) super.get(i);
         // Entries with an empty display name print as "<leer>".
         if (sObj.getDispName().equals(""))
            s += sObj.getId() + ":" + "<leer>" + " ";
         else
            s += sObj.getId() + ":" + sObj.getDispName() + " ";
      }
      return s + "]";
   }
}
