package com.telrolio.app;

import static org.junit.Assert.assertTrue;

import com.telrolio.app.fragment.FragmentMainScreen;
import com.telrolio.app.util.LocalDatabase;

import org.junit.Test;

/** Sign-in: the seeded user logs in against the back-office stand-in and the salon's data loads. */
public class LoginTest extends AppTestBase {

    @Test
    public void loginOpensTheMainScreenWithTheSalonsData() {
        logIn();
        assertTrue(current() instanceof FragmentMainScreen);
        assertTrue(!LocalDatabase.getInstance().getTechModel().getAllTechs().isEmpty());
    }
}
