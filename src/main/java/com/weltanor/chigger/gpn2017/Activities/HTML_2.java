package com.weltanor.chigger.gpn2017.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltanor.chigger.gpn2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.gpn2017.Library.UpdateActivity;
import com.weltanor.chigger.gpn2017.R;

public class HTML_2 extends UpdateActivity {

    /**
     * Set in onCreate and read later in onCreateOptionsMenu, which the framework calls after
     * onCreate.
     */
    Boolean back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing boolean extra reads as false, so a caller that omits zoom or back gets no zoom
        // controls and the non-back menu.
        Bundle b = getIntent().getExtras();
        String name = b.getString("name");
        String title1 = b.getString("title");
        boolean zoom=b.getBoolean("zoom");
        back = b.getBoolean("back");

        Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title=new SpannableStringBuilder(title1);
        // The span runs from 0 to the full length, so the ubuntu typeface covers every character
        // of the title.
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        WebView html=(WebView)findViewById(R.id.webView);
        html.loadUrl("file:///android_asset/web/" + name);
        html.getSettings().setBuiltInZoomControls(zoom);
        // The client intercepts every link tap, so this WebView never navigates away from its
        // initial page.
        html.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equals("zoom://planek/")) {
                    Bundle b= new Bundle();
                    b.putString("title", "Get to the Congress");
                    b.putString("name", "Planek.html");
                    b.putBoolean("zoom",true);
                    b.putBoolean("back",true);
                    Intent intent=new Intent(HTML_2.this,HTML_2.class);
                    intent.putExtras(b);
                    HTML_2.this.startActivity(intent);

                }else
                if (url.equals("zoom://planek2/")) {
                    Bundle b= new Bundle();
                    b.putString("title", "Map");
                    b.putString("name", "Planek2.html");
                    b.putBoolean("zoom",true);
                    b.putBoolean("back",true);
                    Intent intent=new Intent(HTML_2.this,HTML_2.class);
                    intent.putExtras(b);
                    HTML_2.this.startActivity(intent);

                }else
                if (url.equals("zoom://planek3/")) {
                    Bundle b= new Bundle();
                    b.putString("title", "Map");
                    b.putString("name", "Planek3.html");
                    b.putBoolean("zoom",true);
                    b.putBoolean("back",true);
                    Intent intent=new Intent(HTML_2.this,HTML_2.class);
                    intent.putExtras(b);
                    HTML_2.this.startActivity(intent);

                }
                else if (url.equals("zoom://first/")) {
                    Bundle b= new Bundle();
                    b.putString("title", "First Floor");
                    b.putString("name", "first.html");
                    b.putBoolean("zoom",true);
                    b.putBoolean("back",true);
                    Intent intent=new Intent(HTML_2.this,HTML_2.class);
                    intent.putExtras(b);
                    HTML_2.this.startActivity(intent);

                }else
                if (url.equals("zoom://second/")) {
                    Bundle b= new Bundle();
                    b.putString("title", "Second Floor");
                    b.putString("name", "second.html");
                    b.putBoolean("zoom",true);
                    b.putBoolean("back",true);
                    Intent intent=new Intent(HTML_2.this,HTML_2.class);
                    intent.putExtras(b);
                    HTML_2.this.startActivity(intent);

                }else
                if (url.equals("zoom://third/")) {
                    Bundle b= new Bundle();
                    b.putString("title", "Exhibition Area");
                    b.putString("name", "third.html");
                    b.putBoolean("zoom",true);
                    b.putBoolean("back",true);
                    Intent intent=new Intent(HTML_2.this,HTML_2.class);
                    intent.putExtras(b);
                    HTML_2.this.startActivity(intent);

                }
                else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    HTML_2.this.startActivity(browserIntent);
                }
                // Returning true in every branch tells the WebView not to load the tapped URL
                // itself.
                return true;
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A page opened from another page (back true) gets the menu containing goBack, and an
        // entry page gets the other menu.
        if (back)
            getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
        else
            getMenuInflater().inflate(R.menu.menu_cohlear, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.showMenu) {
            Intent intent=new Intent(this,Navigation.class);
            // CLEAR_TOP closes the activities stacked above an existing Navigation instance, and
            // finish also ends this page.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true; }
        else  if (id == R.id.goBack) {
            // Closing this instance returns to the page that opened it.
            finish();
            return true; }
        return super.onOptionsItemSelected(item);
    }
}
