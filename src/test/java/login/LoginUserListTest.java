package login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Login attempt limit: three failures lock the user (in any session), a success resets the count;
 *  the entry lives as long as one of its sessions. */
public class LoginUserListTest {

	@Test
	public void threeFailuresThenNoMoreAttempts() {
		// The registry is static, so a unique name keeps runs and other tests from sharing an
		// entry.
		String user = "junit-" + System.nanoTime();
		LoginUserObject obj = LoginUserList.register("s1", user, "");
		obj.attempted();
		obj.attempted();
		assertTrue(obj.hasMoreAttempts());
		obj.setLoggedIn();                       // success resets the count
		obj.attempted();
		obj.attempted();
		assertTrue(obj.hasMoreAttempts());
		obj.attempted();
		assertFalse(obj.hasMoreAttempts());

		// Names are matched without regard to case.
		LoginUserObject again = LoginUserList.register("s2", user.toUpperCase(), "");
		assertSame(obj, again);                  // same user from another session stays locked
		LoginUserList.invalidateSession("s1");
		// Ending s1 does not drop the entry while s2 still holds it.
		assertFalse(LoginUserList.register("s2", user, "").hasMoreAttempts());
		LoginUserList.invalidateSession("s2");   // last session gone: entry dropped
		assertTrue(LoginUserList.register("s3", user, "").hasMoreAttempts());
		// Ends the last session so the static list keeps no entry from this test.
		LoginUserList.invalidateSession("s3");
	}
}
