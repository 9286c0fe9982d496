package ru.talrolor.kino.hd.Views;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.ListsHelp;
import ru.talrolor.kino.hd.R;
import ru.talrolor.kino.hd.SiteTest;

import standin.Catalogue;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends SiteTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The registration screen as the login dialog opens it, once its captcha is on screen. */
    private Registration start() throws Exception {
        StandIn.catalogue.state.remove("lists.captcha.last");
        Registration r = Robolectric.buildActivity(Registration.class, new Intent(ctx, Registration.class)).setup().get();
        waitFor(() -> ((ImageView) r.findViewById(R.id.antibot)).getDrawable() != null);
        return r;
    }

    private static void fill(Registration r, String name, String code) {
        ((EditText) r.findViewById(R.id.r_login_form)).setText(name);
        ((EditText) r.findViewById(R.id.r_password_form)).setText("secret9");
        ((EditText) r.findViewById(R.id.r_email_form)).setText(name + "@example.com");
        ((EditText) r.findViewById(R.id.r_code_form)).setText(code);
        shadowOf(r).clickMenuItem(R.id.register_user_action);
    }

    private static String code() { return (String) StandIn.catalogue.state.get("lists.captcha.last"); }

    @Test
    public void registersAndStoresTheAccount() throws Exception {
        Registration r = start();
        String name = "user" + System.nanoTime() % 100000;
        fill(r, name, code());
        waitFor(() -> Settings.Account.GetHasAccount(ctx));
        assertEquals(name, Settings.Account.GetName(ctx));
        assertEquals(String.valueOf(StandIn.catalogue.user(name).id), Settings.Account.GetUserID(ctx));
        assertEquals(Catalogue.passwordHash("secret9"), Settings.Account.GetPass(ctx));
    }

    /** The screen leaves the volume keys to the system, and the back key leaves the screen. */
    @Test
    public void volumeAndBackKeys() throws Exception {
        Registration r = start();
        assertFalse(r.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(r.isFinishing());
    }

    /** A taken name is refused by the name check; a wrong code by the registration itself. */
    @Test
    public void takenNameAndWrongCode() throws Exception {
        Registration r = start();
        fill(r, "tester", code());
        waitFor(() -> ListsHelp.snack(r).equals(r.getString(R.string.r_login_error_3)));
        String wrong = code().equals("12345") ? "54321" : "12345";
        fill(r, "user" + System.nanoTime() % 100000, wrong);
        waitFor(() -> ListsHelp.snack(r).equals(r.getString(R.string.r_error_1)));
        assertEquals(false, Settings.Account.GetHasAccount(ctx));
    }
}
