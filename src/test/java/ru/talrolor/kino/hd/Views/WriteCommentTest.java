package ru.talrolor.kino.hd.Views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.Comments;
import ru.talrolor.kino.hd.ProfileTest;
import ru.talrolor.kino.hd.R;
import ru.talrolor.kino.hd.SiteTest;

import standin.Catalogue;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WriteCommentTest extends SiteTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static void write(WriteComment w, String text, String code) throws Exception {
        ((EditText) w.findViewById(R.id.comment_text)).setText(text);
        ((EditText) w.findViewById(R.id.comment_sec_code)).setText(code);
        StandIn.catalogue.state.remove("lists.captcha.last");
        w.on_comment_write(null);
        waitFor(() -> StandIn.catalogue.state.get("lists.captcha.last") != null);
    }

    /** A logged-in user comments a film from its comments page: a wrong code and a short text are refused, then it is
     *  posted and the comments page, handed the result, reloads with it. */
    @Test
    public void wrongCodeShortTextThenPostedAndShown() throws Exception {
        Settings.Account.SetHasAccount(ctx, true);
        Settings.Account.SetName(ctx, "tester");
        Settings.Account.SetUserID(ctx, "7");
        Settings.Account.SetPass(ctx, Catalogue.passwordHash("secret1"));
        Comments c = Robolectric.buildActivity(Comments.class, new Intent(ctx, Comments.class)
                .putExtra("uri", "http://kinokong.cc/106-planeta-zemlya.html")).setup().get();
        ListView list = (ListView) c.findViewById(R.id.comment_list);
        waitFor(() -> list.getAdapter() != null);
        int before = list.getAdapter().getCount();
        assertTrue(ProfileTest.offersWriting(c));
        StandIn.catalogue.state.remove("lists.captcha.last");
        c.onOptionsItemSelected(new RoboMenuItem(R.id.action_comment_write));
        ShadowActivity.IntentForResult asked = shadowOf(c).getNextStartedActivityForResult();
        WriteComment w = Robolectric.buildActivity(WriteComment.class, asked.intent).setup().get();
        waitFor(() -> ((ImageView) w.findViewById(R.id.comment_captcha)).getDrawable() != null);
        String code = (String) StandIn.catalogue.state.get("lists.captcha.last");

        write(w, "Красивые съёмки природы", code.equals("12345") ? "54321" : "12345");
        assertEquals(w.getString(R.string.err_captcha), ShadowToast.getTextOfLatestToast());
        code = (String) StandIn.catalogue.state.get("lists.captcha.last");
        write(w, "Ок", code);
        assertEquals(w.getString(R.string.short_text_for_comment), ShadowToast.getTextOfLatestToast());
        code = (String) StandIn.catalogue.state.get("lists.captcha.last");
        write(w, "Красивые съёмки природы", code);
        waitFor(w::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        Catalogue.Comment last = StandIn.catalogue.comments.get(StandIn.catalogue.comments.size() - 1);
        assertEquals(106, last.film);
        assertEquals("tester", last.user);
        assertTrue(last.text.contains("природы"));
        shadowOf(c).receiveResult(asked.intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
        waitFor(() -> list.getAdapter().getCount() == before + 1);
        ProfileTest.assertRow(list, before, last);
        assertEquals(View.GONE, c.findViewById(R.id.comment_empty).getVisibility());
    }
}
