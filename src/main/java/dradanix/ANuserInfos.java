/*
 * Holds one user's profile: permissions, contact data, logo, a bit set of viewable topics,
 * annotation rights, user type and color measure setting. Setters ignore negative numbers and null
 * or empty strings, so the initial -1, "" or null marks a field as unset, and the getters turn
 * unset numbers into defaults. differsTo compares two instances field by field and reports the
 * first difference as one of the DIFF codes, which printDiffersResult turns into text. merge
 * copies data from another instance into this one.
 */
package dradanix;

import base.ANlogger;
import base.BITSET;

import java.io.Serializable;

/**
 * Class for user infos
 */
public class ANuserInfos implements Serializable {

   private final static String sectionN = "ANuserInfos";

   /**
    * Value the constructor puts into the allowed-topics bit set for every new user.
    */
   public static final int ALLOWED_TOPICS_DEFAULT = 1;
   
   // DiffResults of diff-function
   public static final int
      NO_DIFF = 0,
      DIFF_IN_PERMISSIONS = 1,
      DIFF_IN_EMAIL = 2,
      DIFF_IN_COMPANY = 3,
      DIFF_IN_ALLOWEDTOPICS = 4,
      DIFF_IN_USERTYPE = 5,
      DIFF_IN_ANNO = 6,
      DIFF_IN_COLORMEASURE = 7;

   private String userID = null;
   private int permissions = -1;
   private String email = "";
   private String company = "";
   private String logo = "";
   /**
    * Bit 0 allows orders, bit 1 workflows and bit 2 tree folders, as read by the allow methods
    * below.
    */
   private BITSET allowedTopics = new BITSET();
   private boolean
      readanno = true,
      deleteanno = true;
   /**
    * Only set through setAnno, which, unlike the other setters, also accepts null.
    */
   private String annoperms = null;
   private int usertype = -1;
   private int colorM = -1;

   public ANuserInfos(String userID) {
      this.userID = userID;
      allowedTopics.setValue(ALLOWED_TOPICS_DEFAULT);
   }

   private void debug(String msg) {
      ANlogger.debug("ANuserInfos: " + msg);
   }

   public void setPermissions(int permissions) {
      if (permissions > -1)
         this.permissions = permissions;
   }

   public void setEMail(String email) {
      if (email != null && !email.equals(""))
         this.email = email;
   }

   public void setCompany(String company) {
      if (company != null && !company.equals(""))
         this.company = company;
   }

   public void setLogo(String logo) {
      if (logo != null && !logo.equals(""))
         this.logo = logo;
   }

   public void setAllowedTopics(int allowedTopics) {
      this.allowedTopics.setValue(allowedTopics);
   }

   public void setAnno(boolean read, boolean delete, String perms) {
      readanno = read;
      deleteanno = delete;
      annoperms = perms;
   }

   public void setUserType(int usertype) {
      if (usertype > -1)
         this.usertype = usertype;
   }

   public void setColorMeasure(int colorM) {
      if (colorM > -1)
         this.colorM = colorM;
   }

   public String getUsername() {
      return userID;
   }

   /**
    * Unset permissions read as 0.
    */
   public int getPermissions() {
      if (permissions < 0)
         return 0;
      return permissions;
   }

   public String getEMail() {
      return email;
   }

   public String getCompany() {
      return company;
   }

   public String getLogo() {
      return logo;
   }

   public boolean getReadAnno() {
      return readanno;
   }

   public boolean getDeleteAnno() {
      return deleteanno;
   }

   public String getAnnoPerms() {
      return annoperms;
   }

   public int getUserType() {
      if (usertype < 0) {
         return 0;
      }
      return usertype;
   }

   /**
    * An unset color measure reads as 1, while unset permissions and user type read as 0.
    */
   public int getColorMeasure() {
      debug("");
      if (colorM < 0) {
         return 1;
      }
      return colorM;
   }

   // functions for user allowed topics
   //-----------------------------------
   public boolean allowViewOrder() {
      return allowedTopics.hasBitSet(0);
   }

   public boolean allowViewWorkflow() {
      return allowedTopics.hasBitSet(1);
   }
   
   public boolean allowViewTreeFolder() {
   	return allowedTopics.hasBitSet(2);
   }

   /**
    * Each allowed topic appends a " + " segment, so a non-empty result starts with a space.
    */
   public String printAllowedTopics() {
      String s = "";
      if (allowedTopics.isEmpty())
         s += "darf Nichts sehen";
      else {
         if (allowViewOrder())
            s += " + I2K-Auftraege";
         if (allowViewWorkflow())
            s += " + Workflows";
         if (allowViewTreeFolder())
         	s += " + TreeFolder";
      }
      return s;
   }

   /**
    * Any code outside the DIFF constants also yields the no-differences text.
    */
   public static String printDiffersResult(int diff) {
      if (diff == NO_DIFF) {
         return "Okay, no differences";
      }
      if (diff == DIFF_IN_PERMISSIONS) {
         return "permissions (only view, edit) are different";
      }
      if (diff == DIFF_IN_EMAIL) {
         return "EMail addresses are different";
      }
      if (diff == DIFF_IN_COMPANY) {
         return "Companies are different";
      }
      if (diff == DIFF_IN_ALLOWEDTOPICS) {
         return "Allowed topics are differrent";
      }
      if (diff == DIFF_IN_USERTYPE) {
         return "User type differs";
      }
      if (diff == DIFF_IN_ANNO) {
         return "Annotation properties are different";
      }
      if (diff == DIFF_IN_COLORMEASURE) {
         return "Color measurement properties are different";
      }
      return "Okay, no differences";
   }

   /**
    * Checks run in a fixed order and stop at the first hit, so DIFF_IN_ANNO is reported before
    * DIFF_IN_USERTYPE despite its higher code. Permissions count only when this side has them set,
    * e-mail only when both sides are non-empty and then case-insensitively, and color measure only
    * when both are set. Logo and annoperms are never compared, and ui must not be null.
    */
   public int differsTo(ANuserInfos ui) {
      if (permissions > -1 && permissions != ui.permissions) {
         return DIFF_IN_PERMISSIONS;
      }
      if ((email != null && !email.equals("")) && (ui.email != null && !ui.email.equals(""))
            && !email.equalsIgnoreCase(ui.email)) {
         return DIFF_IN_EMAIL;
      }
      if (!company.equals(ui.company)) {
         return DIFF_IN_COMPANY;
      }
      if (allowedTopics.intValue() != ui.allowedTopics.intValue()) {
         return DIFF_IN_ALLOWEDTOPICS;
      }
      if (readanno != ui.readanno || deleteanno != ui.deleteanno) {
         return DIFF_IN_ANNO;
      }
      // Raw values are compared, so an unset -1 differs from an explicit 0 even though both read
      // as 0 through getUserType.
      if (usertype != ui.usertype) {
         return DIFF_IN_USERTYPE;
      }
      if (colorM > -1 && ui.colorM > -1 && colorM != ui.colorM) {
         return DIFF_IN_COLORMEASURE;
      }
      return NO_DIFF;
   }

   /**
    * Permissions are taken from ui when ui has them, unless this side holds exactly 0. E-mail,
    * company and logo only fill empty fields. Allowed topics and both annotation flags are always
    * replaced, annoperms only by a non-null value, user type when ui has one, and color measure
    * when ui has one and this side is not 0. Example: with colorM 0 here and 2 in ui, 0 is kept;
    * with -1 here, 2 is taken.
    */
   public void merge(ANuserInfos ui) {
      if (permissions != 0 && ui.permissions > -1) {
         permissions = ui.permissions;
      }
      if (email.equals("")) {
         if (!ui.getEMail().equals("")) {
            email = ui.email;
         }
      }
      if (company.equals("")) {
         if (!ui.getCompany().equals("")) {
            company = ui.company;
         }
      }
      if (logo.equals("")) {
         if (!ui.getLogo().equals("")) {
            logo = ui.logo;
         }
      }
      allowedTopics = ui.allowedTopics.copy();
      readanno = ui.readanno;
      deleteanno = ui.deleteanno;
      if (ui.annoperms != null) {
         annoperms = ui.annoperms;
      }
      if (ui.usertype > -1) {
         usertype = ui.usertype;
      }
      if (ui.colorM > -1 && colorM != 0) {
         colorM = ui.colorM;
      }
   }

   @Override
   public String toString() {
      // User type is not included.
      return userID + ": perm=" + permissions + ", email=" + email
            + ", company=" + company + ", logo=" + logo
            + ", allowedTopics=" + printAllowedTopics()
            + ", readanno=" + readanno + ", deleteanno=" + deleteanno
            + ", annoperms=" + annoperms
            + ", colorMeasure=" + colorM;
   }
}
