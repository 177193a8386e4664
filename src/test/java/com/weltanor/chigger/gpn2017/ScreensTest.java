/*
 * Drives the app's screens under Robolectric against the local conference server. It binds every
 * row of Navigation's menu and checks the activity each row starts, then loads the HTML_2 asset
 * page and checks its title span, its link handling in the WebViewClient and its two menu
 * variants. Finally it opens the speakers list filled by the first sync, and the presentations of
 * one speaker.
 */
package com.weltanor.chigger.gpn2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.weltanor.chigger.gpn2017.Activities.HTML_2;
import com.weltanor.chigger.gpn2017.Activities.Navigation;
import com.weltanor.chigger.gpn2017.Activities.Networking.messages;
import com.weltanor.chigger.gpn2017.Activities.Programme.PresentationsActivity;
import com.weltanor.chigger.gpn2017.Activities.Programme.SpeakersActivity;
import com.weltanor.chigger.gpn2017.Activities.SendFeedback;
import com.weltanor.chigger.gpn2017.Library.CustomTypefaceSpan;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {


    /**
     * Each screen here runs a sync on launch, so the server must be up first.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Throws if the id is missing or is not a TextView, so a wrong row layout fails loudly.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * "back" true marks a page opened from a link inside another page; it decides which menu item
     * HTML_2 offers.
     */
    private static HTML_2 page(boolean back) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("name", "index.html");
        extras.putString("title", "Info");
        extras.putBoolean("zoom", false);
        extras.putBoolean("back", back);
        return StandIn.launch(HTML_2.class,
                new Intent(RuntimeEnvironment.getApplication(), HTML_2.class).putExtras(extras)).get();
    }

    @Test
    public void launcherMenuBindsEachRowTypeAndStartsItsScreen() throws Exception {
        Navigation navigation = StandIn.launch(Navigation.class, null).get();
        RecyclerView menu = (RecyclerView) navigation.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = menu.getAdapter();
        // Each position gets a holder of its own view type and is bound, giving one row view per
        // menu entry; rows 0 to 3 use different text ids, so they are different row types.
        View[] rows = new View[adapter.getItemCount()];
        for (int i = 0; i < rows.length; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(menu, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows[i] = holder.itemView;
        }
        assertEquals("GPN 2017", text(rows[0], R.id.titleTextView));
        assertEquals("Info", text(rows[1], R.id.textDay));
        assertEquals("Speakers", text(rows[2], R.id.textTV));
        assertEquals("Who speaks and on what", text(rows[2], R.id.timeTV));
        assertEquals("Feedback", text(rows[3], R.id.nameTV));
        assertEquals("Tell us what you think", text(rows[3], R.id.speakerTV));

        // screens[i - 1] is the activity that row i starts; row 0 is the title and starts nothing,
        // so with five rows row 4 opens messages.
        Class<?>[] screens = {HTML_2.class, SpeakersActivity.class, SendFeedback.class, messages.class};
        for (int i = 1; i < rows.length; i++) {
            rows[i].performClick();
            assertEquals(screens[i - 1].getName(),
                    shadowOf(navigation).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void infoPageLoadsAndItsLinksOpenTheirPages() throws Exception {
        HTML_2 page = page(false);
        WebView web = (WebView) page.findViewById(R.id.webView);
        // Pages come from the app's assets under web/.
        assertEquals("file:///android_asset/web/index.html", shadowOf(web).getLastLoadedUrl());
        Spanned title = (Spanned) page.getTitle();
        assertEquals("Info", title.toString());
        // The action bar title carries exactly one CustomTypefaceSpan over its text.
        assertEquals(1, title.getSpans(0, title.length(), CustomTypefaceSpan.class).length);

        // The "\A" delimiter makes Scanner return the whole asset as a single token.
        String html = new Scanner(page.getAssets().open("web/index.html"), "UTF-8").useDelimiter("\\A").next();
        WebViewClient client = shadowOf(web).getWebViewClient();
        String[] links = {"planek", "Planek", "planek2", "Planek2", "planek3", "Planek3",
                "first", "first", "second", "second", "third", "third"};
        for (int i = 0; i < links.length; i += 2) {
            String url = "zoom://" + links[i] + "/";
            // Each link must really occur in index.html, so the test follows the page's content.
            assertTrue(url, html.contains(url));
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(links[i + 1] + ".html", next.getStringExtra("name"));
            assertTrue(next.getBooleanExtra("back", false));
            // Opening and closing the target asset throws IOException if that page does not exist.
            page.getAssets().open("web/" + links[i + 1] + ".html").close();
        }
        // A link that is not a zoom link is handed off to an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(web, "https://www.conference-api.example/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void pageMenuReturnsToNavigationOrGoesBack() throws Exception {
        // Opened without "back", the page offers showMenu but not goBack, and showMenu starts
        // Navigation and finishes the page.
        HTML_2 page = page(false);
        Menu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.goBack));
        page.onOptionsItemSelected(menu.findItem(R.id.showMenu));
        assertEquals(Navigation.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());

        // Opened with "back", only goBack is offered, and it finishes the page without starting
        // anything.
        HTML_2 back = page(true);
        menu = new RoboMenu(back);
        back.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.showMenu));
        back.onOptionsItemSelected(menu.findItem(R.id.goBack));
        assertTrue(back.isFinishing());
        assertNull(shadowOf(back).getNextStartedActivity());
    }

    @Test
    public void speakersListTheSyncedParticipantsAndTheirPresentations() throws Exception {
        // Launching Navigation first runs the sync that fills the participant tables
        // SpeakersActivity reads.
        StandIn.launch(Navigation.class, null);
        SpeakersActivity speakers = Robolectric.buildActivity(SpeakersActivity.class).setup().get();
        ListView list = (ListView) speakers.findViewById(R.id.listView);
        // Three participants, the same count SyncTest finds after the first sync.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Jana Novak", text(row, R.id.tv));

        // Clicking a speaker row starts PresentationsActivity, which is then built from that same
        // intent.
        row.performClick();
        Intent next = shadowOf(speakers).getNextStartedActivity();
        assertEquals(PresentationsActivity.class.getName(), next.getComponent().getClassName());
        ListView presentations = (ListView) Robolectric.buildActivity(PresentationsActivity.class, next)
                .setup().get().findViewById(R.id.listView);
        assertEquals(2, presentations.getAdapter().getCount());
        assertEquals("Welcome to GPN 2017", presentations.getAdapter().getItem(0));

        // Built with no intent extras, the screen still sets an adapter, just an empty one.
        ListView none = (ListView) Robolectric.buildActivity(PresentationsActivity.class).setup().get()
                .findViewById(R.id.listView);
        assertNotNull(none.getAdapter());
        assertEquals(0, none.getAdapter().getCount());
    }
}
