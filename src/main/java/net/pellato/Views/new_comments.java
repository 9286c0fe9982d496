/*
 * Downloads a page of comments for the address passed in the "uri" extra and shows them in a list,
 * or shows an empty notice when the page has no comment list. onCreate applies the theme, builds a
 * progress dialog and starts an Ion request. The request's callback either closes the screen with
 * a toast on failure or hands the page text to Parse. Parse slices the html string by fixed
 * markers into four parallel lists (avatar, login, date, body) and binds them to the Comments
 * adapter.
 */
package net.pellato.Views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fedorvlasov.lazylist.MemoryCache;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;

import ru.talrolor.kino.hd.Adapters.Comments;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

public class new_comments extends AppCompatActivity {


    MaterialDialog dialog;

    /**
     * Static, so every instance shares it, and each onCreate overwrites it with the latest "uri"
     * extra.
     */
    protected static String _URI="";
    private boolean hasWrite = false;

    /**
     * Each step cuts html past the field it just read, so the four reads must stay in this order:
     * avatar, login, date, body. The login, date and body are read only up to the next comment's
     * avatar, and each of them adds an empty entry when it throws, so the four lists stay
     * parallel; an avatar that cannot be read ends the list.
     */
    private void Parse(String html){

        ArrayList<String> AVATARS = new ArrayList<>();
        ArrayList<String> COMMENTS = new ArrayList<>();
        ArrayList<String> LOGINS = new ArrayList<>();
        ArrayList<String> DATES = new ArrayList<>();

        // The empty notice depends only on the list marker, not on how many comments the loop
        // below finds.
        TextView txtComments = (TextView) findViewById(R.id.new_comment_empty);
        //Проверка наличия комментариев
        if (html.contains("dle-comments-list")){
            txtComments.setVisibility(View.GONE);
        }else {
            //Не хватает комментариев
            txtComments.setVisibility(View.VISIBLE);
        }
        while (html.contains("class=\"ava\"><img src=\"")){
            //Получение аватар пользователя
            try {
                // 22 is the length of the avatar marker, so start begins at the avatar's address
                // and end is the quote that closes it. With no closing quote, end is -1, substring
                // throws and the loop breaks.
                String start = html.substring(html.indexOf("class=\"ava\"><img src=\"") + 22);
                int end = start.indexOf("\"");
                String rest = start.substring(end);
                String avatar = start.substring(0, end);
                html = rest;
                AVATARS.add(avatar);
            }catch (Exception ignored){break;}
            // The rest of this comment ends where the next one's avatar starts.
            String others = html.contains("class=\"ava\"><img src=\"") ? html.substring(html.indexOf("class=\"ava\"><img src=\"")) : "";
            html = html.substring(0, html.length() - others.length());

            //Получение имени логина пользователя
            try{
                // When a marker or "<" is missing, indexOf gives -1 and substring throws. html is
                // then left unchanged, so the date and body steps search from the same point.
                String start = html.substring(html.indexOf("data-user-id="));
                String name = start.substring(start.indexOf(">")+1);
                int end = name.indexOf("<");
                String rest = name.substring(end);
                String login = name.substring(0,end);
                html = rest;
                LOGINS.add(login);
            }catch (Exception ignored){LOGINS.add("");}

            //Получение даты отправки комментариев
            try {
                // 13 is the length of the date marker, so date is the text between it and the next
                // "<".
                String start = html.substring(html.indexOf("class=\"date\">")).substring(13);
                int end = start.indexOf("<");
                String rest = start.substring(end);
                String date = start.substring(0,end);
                html = rest;
                DATES.add(date);
            }catch (Exception ignored){DATES.add("");}

            //Получение непосредственно комментариев
            try {
                // The body is the text after the comment div's opening tag up to the first
                // "</div>". Line breaks become newlines, other tags are removed and &quot; becomes
                // a quote, so "Hi<br /><b>you</b>" becomes "Hi", a newline, then "you".
                String start = html.substring(html.indexOf("<div id='comm-id-"));
                String body = start.substring(start.indexOf(">")+1);
                int end = body.indexOf("</div>");
                String rest = body.substring(end);
                String comment = body.substring(0, end).replace("<br />","\n");
                comment = comment.replaceAll("<[^>]*>","").replace("&quot;","\"");
                html = rest;
                COMMENTS.add(comment);
            }catch (Exception ignored){COMMENTS.add("");}
            // others is empty after the last comment, which ends the loop.
            html = others;

            // A new adapter is built after every comment with all entries read so far, so once the
            // loop ends the list shows every comment.
            String[] str_LOGINS= LOGINS.toArray(new String[LOGINS.size()]);
            String[] str_AVATAR= AVATARS.toArray(new String[AVATARS.size()]);
            String[] str_COMMENT= COMMENTS.toArray(new String[COMMENTS.size()]);
            String[] str_DATES= DATES.toArray(new String[DATES.size()]);

            Comments adapter = new Comments(this,str_AVATAR, str_LOGINS, str_DATES,str_COMMENT);
            ListView lst = (ListView) findViewById(R.id.new_comment_list);
            lst.setAdapter(adapter);

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it. A theme setting that contains neither word keeps the activity's default theme.
        if (Settings.Theme.GetTheme(this).contains("White")) {
            this.setTheme(R.style.AppTheme);
        } else if (Settings.Theme.GetTheme(this).contains("Dark")) {
            this.setTheme(R.style.AppDarkTheme_actionBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comments);
        setTitle(R.string.comments_title);
        dialog = new MaterialDialog.Builder(this)
                .progress(true,0)
                .progressIndeterminateStyle(true)
                .content(R.string.comments_is_loading)
                .build();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The launching intent must carry extras with a "uri" string, since getExtras() is read
        // without a null check.
        _URI = getIntent().getExtras().getString("uri");

        // noCache makes each opening fetch the page again rather than reuse a cached copy.
        // withResponse wraps the body, and result.getResult() gives the page text.
        Ion.with(this)
                .load(_URI)
                .noCache()
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        // On failure the screen closes after a short toast, so no empty list is
                        // left open.
                        if (e != null){
                            Toast.makeText(new_comments.this, R.string.comments_not_loaded, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            finish();
                        }else {
                            Parse(result.getResult());
                        }
                    }
                });


    }

    @Override
    public void onStart() {
        super.onStart();
        MemoryCache.checkCache(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

}
