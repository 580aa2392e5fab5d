/*
 * Both getMsg forms only return a not-found text built from their arguments, e.g. ("menu", 3)
 * gives "menu: Message 3 not found!".
 */
package base;

public class Messages {

    private boolean init = false;

    public Messages(String catalog) {
        if (!init) {
        }
    }

    public static String getMsg(String sectionN, int msgNum) {
        String msg = sectionN + ": " + "Message " + msgNum + " not found!";
        return msg;
    }

    public static String getMsg(String sectionN, String msgID) {
        String msg = sectionN + ": " + "Message " + msgID + " not found!";
        return msg;
    }
}
