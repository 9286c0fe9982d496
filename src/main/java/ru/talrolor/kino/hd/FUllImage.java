package ru.talrolor.kino.hd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.fedorvlasov.lazylist.ImageLoader;

import ru.talrolor.kino.hd.Helpers.Settings.Theme;

/**
 * Shows the image at the "uri" extra full-screen.
 */
public class FUllImage extends AppCompatActivity {

    ImageView img;
    ImageLoader iml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(Theme.GetTheme(this).contains("White")){
            setTheme(R.style.AppTheme);
        }else if(Theme.GetTheme(this).contains("Dark")){
            setTheme(R.style.AppDarkTheme_actionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        iml = new ImageLoader(this);

        img = (ImageView) findViewById(R.id.imageView);

        String url = getIntent().getExtras().getString("uri");

        // Every "thumbs/" is removed before loading, e.g. ".../thumbs/a.jpg" becomes ".../a.jpg".
        url = url.replace("thumbs/", "");

        iml.DisplayImage(url, img);

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

}
