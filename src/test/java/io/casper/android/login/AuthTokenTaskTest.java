package io.casper.android.login;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.casper.android.StandInSession;
import io.casper.android.google.auth.exception.GoogleAuthException;
import io.casper.android.manager.GoogleAuthManager;
import io.casper.standin.GoogleAuthService;
import io.casper.standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthTokenTaskTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // No app accounts are needed here, only the sign-in account whose password is "right".
        mServer = StandInSession.start();
        mServer.service(GoogleAuthService.class).addAccount("me@example.com", "right");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void storedCredentialsGiveATokenThatIsReusedWrongOnesAreRefused() {
        GoogleAuthManager googleAuthManager = new GoogleAuthManager(mContext);
        googleAuthManager.setEmail("me@example.com");
        googleAuthManager.setPassword("wrong");

        // Null arguments mean the stored credentials are used. A refusal comes back as the result
        // rather than being thrown, so the result is typed Object.
        Object refused = new AuthTokenTask(mContext, null, null, null).fetchAuthToken();
        assertEquals(GoogleAuthException.ErrorType.BAD_AUTHENTICATION, ((GoogleAuthException) refused).getErrorType());

        googleAuthManager.setPassword("right");
        String token = (String) new AuthTokenTask(mContext, null, null, null).fetchAuthToken();
        // The server issued this token, so it accepts it as valid.
        assertTrue(mServer.service(GoogleAuthService.class).isValidToken(token));

        // While unexpired, the stored token is given again without a new sign-in.
        assertEquals(token, new AuthTokenTask(mContext, null, null, null).fetchAuthToken());
    }

    @Test
    public void aTokenForOtherCredentialsIsNotReusedForTheStoredOnes() {
        mServer.service(GoogleAuthService.class).addAccount("other@example.com", "other");
        GoogleAuthManager googleAuthManager = new GoogleAuthManager(mContext);
        googleAuthManager.setEmail("me@example.com");
        googleAuthManager.setPassword("right");

        // Credentials passed in directly are not stored.
        Object other = new AuthTokenTask(mContext, "other@example.com", "other", null).fetchAuthToken();
        // A token cached for the credentials passed in must not be handed out for the stored ones.
        assertNotEquals(other, new AuthTokenTask(mContext, null, null, null).fetchAuthToken());
    }
}
