package dradanix;

import base.ANlogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/** Enthält eine sortierte Liste von Actions von denen jede einen expliziten Identifier, einen Keyword name der als
 * FORM-Action in einem HTML-POST-Request erkannt werden kann und deren value (String) besitzt. Dabei ist die zuerst
 * eingetragene Aktion am meisten priorisiert. Dies erleichtert die value-Übergabe parametloser statischer Anfragen.
 */
public class ANformActions extends ArrayList
{
  private static final String sectionN = "ANformActions";

  private void debug(String msg)
  {
    ANlogger.debug("ANformActions: " + msg);
  }

  /** Appends a new Action. */
  public void register(String name, int actionId)
  {
    add(new ANformAction(actionId, name, ""));
  }

  /** Looks for parameter name starting with parameter baseName and returns the rest in a buffer.
   * If no parameter was found null is returned.
   */
  private String getValueFromParamName(HttpServletRequest request, String baseName)
  {
    // Returns the first matching parameter in the request's enumeration order; with several
    // matches, which one wins is not defined here.
    Enumeration e = request.getParameterNames();
    while (e.hasMoreElements())
    {
      String name = (String)e.nextElement();
      if (name != null)
        if (name.startsWith(baseName))
        {
          // Example: baseName "del" and parameter "del12.x" give "12.x"; an exact match gives "".
          return name.substring(baseName.length());
        }
    }
    return null;
  }

  /** Durchsucht die request-Parameterliste nach einem Action-Namen der .y (oder .x) enthaelt.
   * Bei Erfolg werden diese Zeichen abgetrennt und der Rest returniert ansonsten wird null zurueck-
   * geliefert
   */
  private String searchForImageInputAction(HttpServletRequest request, boolean quiet)
  {
    Enumeration e = request.getParameterNames();
    while (e.hasMoreElements())
    {
      String name = (String)e.nextElement();
      // Image submit buttons post "name.x" and "name.y"; ".y" is tried first, and either one
      // yields the same base name.
      int pos = name.lastIndexOf(".y");
      if (pos <= -1)
        pos = name.lastIndexOf(".x");
      if (pos > -1)
      {
        String basename = name.substring(0, pos);
        if (!quiet)
          debug("searchForImageInputAction: found baseName=" + basename);
        return basename;
      }
    }
    return null;
  }

  private ANformAction searchName(String name)
  {
    Iterator it = this.iterator();
    while (it.hasNext())
    {
      ANformAction item = (ANformAction)it.next();
      if (item.name().equals(name))
        return item;
    }
    return null;
  }

  private String stripNameFromNameWithValue(String name)
  {
    // Requires a "*" in name; callers check hasValueInNameSpec() first, otherwise substring
    // throws.
    return name.substring(0, name.lastIndexOf("*"));
  }

  private String stripCoordFromName(String name)
  {
    if (name == null)
      return null;
    // Only the first coordinate suffix found is removed, e.g. "12.y" becomes "12".
    if (name.lastIndexOf(".y") > -1)
      return name.substring(0, name.lastIndexOf(".y"));
    if (name.lastIndexOf(".x") > -1)
      return name.substring(0, name.lastIndexOf(".x"));
    return name;
  }

  /** Return a new request action (actioID, actionName, parameterValue) if corresponding action exists
   * within list. If more than one action is contained values are parsed in order of their priority where the first
   * registered action has the highest priority. Otherwise null is returned.
   */
  public ANformAction getAction(HttpServletRequest request, boolean quiet)
  {
  	// Actions are checked in registration order, so the earliest registered match wins.
  	String param = "";
  	Iterator it = this.iterator();
  	while (it.hasNext())
    {
      ANformAction regAction = (ANformAction)it.next();
      if (regAction.hasValueInNameSpec())
      {
      	String basename = stripNameFromNameWithValue(regAction.name());
      	String value = getValueFromParamName(request, basename);
      	value = stripCoordFromName(value); // strip x,y from button press coord.
        // A matching prefix with an empty remainder still returns an action, with value "".
        if (value != null)
        {
          if (!quiet)
            debug("getAction: returning action=" + regAction.name() + ", value=" + value+"...");
          return new ANformAction(regAction.id(), regAction.name(), value);
        }
      }
      else
      {
      	// A plain parameter counts only when present and non-empty.
      	if ((param = request.getParameter(regAction.name())) != null)
      	  if (!param.equals(""))
      	  {
            if (!quiet)
              debug("getAction: returning action=" + regAction.name() + ", value=" + param+"...");
      	    return new ANformAction(regAction.id(), regAction.name(), param);
          }
      }
    }
    //////////////////// ImageInput-Default-Action search ///////////////////////
    param = searchForImageInputAction(request, quiet);
    if (param != null)
    {
      if (!param.equals(""))
      {
        ANformAction regAction = searchName(param);
        if (regAction != null)
        {
          if (!quiet)
            debug("getAction: returning action=" + regAction.name() + ", value=" + param+"...");
          return new ANformAction(regAction.id(), regAction.name(), param);
        }
      }
    }
    return null;
  }

  /** Return a request action (actioID, actionName, parameterValue) for the given request parameter
   * if corresponding action exists within list. If more than one action is contained values are parsed
   * in order of their priority where the first registered action has the highest priority. Otherwise null is returned.
   */
  public ANformAction findAction(HttpServletRequest request, String parameter, boolean quiet)
  {
    String param = null;
    if ((param = request.getParameter(parameter)) != null)
      if (!param.equals(""))
      {
        if (!quiet)
          debug("findAction: found action=" + param+"...");
        ANformAction regAction = null;

        Iterator it = this.iterator();
        while (it.hasNext())
        {
          regAction = (ANformAction)it.next();
          if (regAction.hasValueInNameSpec())
          {
          	String basename = stripNameFromNameWithValue(regAction.name());
          	// The prefix must be at the very start of the parameter value.
          	if (param.indexOf(basename)==0)
          	{
          	  String value = param.substring(basename.length());
              value = stripCoordFromName(value); // strip x,y from button press coord.
          	  if (value != null)
          	  {
          	    if (!quiet)
                  debug("findAction: returning action=" + regAction.name() + ", value=" + value+"...");
          	    return new ANformAction(regAction.id(), regAction.name(), value);
          	  }
          	}
          }
          else
          if (regAction.name().equals(param))
            return regAction;
        }
    }
    return null;
  }

  /** Return a request action (actioID, actionName, parameterValue) for parameter "action"
   * if corresponding action exists within list. If more than one action is contained values are parsed
   * in order of their priority where the first registered action has the highest priority. Otherwise null is returned.
   */
  public ANformAction findAction(HttpServletRequest request, boolean quiet)
  {
    // Uses the fixed request parameter "action", whose value names the action.
    return findAction(request, "action", quiet);
  }
}
