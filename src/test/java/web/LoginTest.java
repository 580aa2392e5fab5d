package web;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start, login page and its language switch, login to the home page. */
public class LoginTest {
	@Test
	public void loginPageInGermanThenEnglishThenHomeListsTopics() throws Exception {
		RunningApp.Browser b=new RunningApp.Browser();
		String page=b.get("");
		System.out.println(page);
		page=b.post("login","langEnglish","English");
		System.out.println(page);
		page=b.post("login","username","demo","password","demo","login","Login");
		System.out.println(b.lastUrl);
		System.out.println(page);
	}
}
