/*
 * Robolectric tests for the list screens: categories, media lists, keyword searches, live lists
 * and the tab bar every sub screen shares. open builds a screen from an explicit intent with
 * string extras and is also used by the other test classes. loaded waits until a list's adapter
 * holds the expected number of rows, since rows arrive from SERVER after the screen is up. tap
 * clicks a row and returns the intent it started. The tests check started intents' class names and
 * extras, and the dialogs and toasts recorded by Robolectric's shadows.
 */
package kr.co.dralevia.jj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ListScreensTest extends AppTest {
    /**
     * Extras come as name and value pairs, so index 0 names the value at index 1 and so on. An odd
     * count throws ArrayIndexOutOfBoundsException on the last name. setup runs the activity
     * through create, start, resume and visible before it is returned.
     */
    static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static ListView loaded(Activity screen, int listId, int rows) throws Exception {
        ListView list = screen.findViewById(listId);
        // The row count is compared exactly, so a list holding more rows than expected keeps
        // waitFor waiting. A count of 0 still needs the adapter to be set.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    static Intent tap(Activity screen, ListView list, int position) throws Exception {
        // The row view is null, and the position is passed as both position and id.
        list.performItemClick(null, position, position);
        return nextStarted(screen);
    }

    @Test
    public void categoriesOpenTheirListsAndLockedOnesAskForThePassword() throws Exception {
        // Category menu 2 has three rows. Row 0 opens MediaListView2 with category number 21, and
        // row 2 asks for a password.
        CateListView cate = open(CateListView.class, "strUrl", "/cate.php?menu=2", "strTitle", "강의", "strTab", "2");
        ListView list = loaded(cate, R.id.listview_cate, 3);
        assertEquals("기초 강의", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.cate_title)).getText());
        Intent open = tap(cate, list, 0);
        assertEquals(MediaListView2.class.getName(), open.getComponent().getClassName());
        assertEquals("21", open.getStringExtra("strNo"));

        // A wrong password comes first, then the right one. Only the second may start a list,
        // which carries category 23.
        String[] tries = {"0000", "1234"};
        for (String password : tries) {
            list.performItemClick(null, 2, 2);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(ask).getView()).setText(password);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertEquals("23", nextStarted(cate).getStringExtra("strNo"));
        // The wrong try must have shown the mismatch message. All shown dialogs are searched
        // because the later password dialog replaces the latest one.
        assertNotNull(ShadowAlertDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "비밀번호가 일치하지 않습니다.".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).findFirst().orElse(null));
        // The list start was the only started activity, so the wrong password opened nothing.
        assertNull(shadowOf(cate).getNextStartedActivity());
    }

    @Test
    public void anEmptyListSaysSo() throws Exception {
        // Menu 9 has no rows, so the adapter is set with zero rows and a toast reports the empty
        // list.
        CateListView cate = open(CateListView.class, "strUrl", "/cate.php?menu=9", "strTitle", "-", "strTab", "2");
        loaded(cate, R.id.listview_cate, 0);
        assertEquals("등록된 컨텐츠가 없습니다.", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts ensures the next check sees the live list's own toast and not the
        // one left over.
        ShadowToast.reset();
        // a live list opened without its address loads nothing
        LiveListView live = open(LiveListView.class, "strNo", "", "strTitle", "-", "strTab", "1");
        loaded(live, R.id.listview_media, 0);
        assertEquals("등록된 컨텐츠가 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScreenLeftWhileItLoadsTakesItsDialogAlong() throws Exception {
        // The latch is counted down only after every screen has been destroyed, so the loads for
        // these paths are still pending while the screens close.
        CountDownLatch loads = hold("/media.php", "/live.php", "/cate.php");
        List<ListView> lists = new ArrayList<>();
        Class<?>[] screens = {MediaListView1.class, MediaListView2.class, MediaListView3.class, MediaListView4.class,
                LiveListView.class, CateListView.class};
        for (Class<?> s : screens) {
            // One intent carries every extra any of the six screens reads, so the same loop can
            // open them all.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), s).putExtra("strNo", "100")
                    .putExtra("strUrl", "/cate.php?menu=2").putExtra("strKeyword", "").putExtra("strTab", "2");
            @SuppressWarnings("unchecked")
            ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) s, intent).setup();
            // Right after setup the latest dialog is the loading dialog, and destroying the screen
            // must dismiss it.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(s.getName(), loading.isShowing());
            screen.destroy();
            assertFalse(s.getName(), loading.isShowing());
            // The list is kept so the late answer can be checked against a destroyed screen.
            lists.add(screen.get().findViewById(s == CateListView.class ? R.id.listview_cate : R.id.listview_media));
        }
        // the loads end later without harm
        loads.countDown();
        // Each list must still receive its adapter after its screen has been destroyed.
        for (ListView list : lists) waitFor(() -> list.getAdapter() != null);
    }

    @Test
    public void categoryListRowsShowTheItemAndOpenTheProductScreensOnTabFive() throws Exception {
        // Category 21 on tab 5 has four rows, one for each product screen type.
        MediaListView2 media = open(MediaListView2.class, "strNo", "21", "strKeyword", "", "strTitle", "-", "strTab", "5");
        ListView list = loaded(media, R.id.listview_media, 4);
        // Rows become child views only after the adapter arrives, and images load separately, so
        // both are polled before any child view is read.
        waitFor(() -> list.getChildCount() == 4
                && ((ImageView) list.getChildAt(0).findViewById(R.id.media_image)).getDrawable() != null);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("Java 기초 1강", ((TextView) first.findViewById(R.id.media_title)).getText());
        assertEquals("2026-11-01", ((TextView) first.findViewById(R.id.media_date)).getText());
        // The new marker is shown on the first row and hidden with INVISIBLE, rather than GONE, on
        // the second.
        assertEquals(View.VISIBLE, first.findViewById(R.id.media_new).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.media_new).getVisibility());

        // The order matches the rows: row i starts screens[i] with strNo i + 1.
        Class<?>[] screens = {ContentVideoProductView.class, ContentPdfProductView.class,
                ContentPhotoProductView.class, ContentMediaProductView.class};
        for (int i = 0; i < 4; i++) {
            Intent detail = tap(media, list, i);
            assertEquals(screens[i].getName(), detail.getComponent().getClassName());
            assertEquals(String.valueOf(i + 1), detail.getStringExtra("strNo"));
            // the media product row (type a) carries a video to play, the other rows their shop page
            assertEquals(SERVER + (i == 3 ? "/video/item4_hd.mp4" : "/shop/item" + (i + 1) + ".php"),
                    detail.getStringExtra("strLink2"));
        }
    }

    @Test
    public void keywordListsHoldTheMatchingTitles() throws Exception {
        // the search keyword reaches the server whole, Korean letters and spaces included
        MediaListView2 korean = open(MediaListView2.class, "strNo", "", "strKeyword", "특강", "strTitle", "검색", "strTab", "1");
        // The Korean keyword must match two titles and the two-word keyword three.
        loaded(korean, R.id.listview_media, 2);
        MediaListView2 twoWords = open(MediaListView2.class, "strNo", "", "strKeyword", "Java 기초", "strTitle", "검색", "strTab", "1");
        loaded(twoWords, R.id.listview_media, 3);
        // MediaListView1, 3 and 4 must find the same three titles for the two-word keyword as
        // MediaListView2 does.
        Class<?>[] others = {MediaListView1.class, MediaListView3.class, MediaListView4.class};
        for (Class<?> other : others) {
            @SuppressWarnings("unchecked")
            Activity list = open((Class<Activity>) other, "strNo", "", "strKeyword", "Java 기초", "strTitle", "검색", "strTab", "1");
            loaded(list, R.id.listview_media, 3);
        }
    }

    @Test
    public void codeListsLoadTheirSubMenusAndOpenThePlainScreens() throws Exception {
        // Each row holds a list screen, its strNo code, a sub menu button, the code that button
        // must pass, and the plain detail screen its single row opens. For example, MediaListView4
        // with code 9 has one row that opens ContentPhotoView, and its m_menu3_1 button reopens
        // MediaListView4 with code 5.
        Object[][] screens = {{MediaListView1.class, "100", R.id.m_menu1_2, "101", ContentVideoView.class},
                {MediaListView3.class, "201", R.id.m_menu2_4, "203", ContentPdfView.class},
                {MediaListView4.class, "9", R.id.m_menu3_1, "5", ContentPhotoView.class}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<Activity>) s[0], "strNo", (String) s[1], "strKeyword", "", "strTitle", "-", "strTab", "2");
            ListView list = loaded(screen, R.id.listview_media, 1);
            assertEquals(((Class<?>) s[4]).getName(), tap(screen, list, 0).getComponent().getClassName());
            // The sub menu reopens the same list class with another code, so the started intent
            // must name s[0].
            screen.findViewById((Integer) s[2]).performClick();
            Intent sub = nextStarted(screen);
            assertEquals(((Class<?>) s[0]).getName(), sub.getComponent().getClassName());
            assertEquals(s[3], sub.getStringExtra("strNo"));
        }
    }

    @Test
    public void liveRowsOpenThePlayerInLiveMode() throws Exception {
        // For this screen strNo holds the address of the live list, not a number.
        LiveListView live = open(LiveListView.class, "strNo", "/live.php", "strTitle", "생방송", "strTab", "1");
        // Row 1, the second channel, starts the player in live mode with its stream and its HD
        // stream.
        Intent play = tap(live, loaded(live, R.id.listview_media, 2), 1);
        assertEquals(ContentVideoViewPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("l", play.getStringExtra("strNo"));
        assertEquals("true", play.getStringExtra("strRtsp"));
        assertEquals(SERVER + "/live/42.mp4", play.getStringExtra("strLink"));
        assertEquals(SERVER + "/live/42_hd.mp4", play.getStringExtra("strLink2"));
    }

    @Test
    public void everySubScreensTabBarLeadsToItsTab() throws Exception {
        // Every screen that carries the tab bar, each opened on tab 3 so the lit tab can be
        // checked.
        Class<?>[] screens = {LiveListView.class, CateListView.class, MediaListView1.class, MediaListView2.class,
                MediaListView3.class, MediaListView4.class, ContentMediaView.class, ContentMediaProductView.class,
                ContentPdfView.class, ContentPdfProductView.class, ContentPhotoView.class, ContentPhotoProductView.class,
                ContentVideoView.class, ContentVideoProductView.class, ContentPdfViewPlayer.class,
                ContentPhotoViewPlayer.class, WebViewer.class, SettingView.class};
        int[] tabs = {R.id.tab_menu1, R.id.tab_menu2, R.id.tab_menu3, R.id.tab_menu4, R.id.tab_menu5};
        // Tab 1 goes to MainActivity and is handled by the t == 0 branch, so index 0 is never
        // read.
        int[] urls = {0, R.string.tab2_url, R.string.tab3_url, R.string.tab4_url, R.string.tab5_url};
        for (Class<?> s : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<Activity>) s, "strNo", "1", "strUrl", "/cate.php?menu=2", "strKeyword", "",
                    "strTitle", "-", "strTab", "3", "strLink", "1", "strImage", SERVER + "/img/item1.png");
            // the settings screen lights no tab
            if (s != SettingView.class) assertEquals(s.getName(), R.drawable.tab3_on, shadowOf(((ImageView) screen.findViewById(R.id.tab_menu3))
                    .getDrawable()).getCreatedFromResId());
            // All five tabs are clicked on the same screen, and each click must start its own
            // intent.
            for (int t = 0; t < 5; t++) {
                screen.findViewById(tabs[t]).performClick();
                Intent next = nextStarted(screen);
                if (t == 0) {
                    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
                    continue;
                }
                // Tabs 2 to 5 open with strTab equal to the tab number and with the URL from that
                // tab's string resource. The URL is carried as strUrl, or as strNo when strUrl is
                // absent.
                assertEquals(s.getName(), String.valueOf(t + 1), next.getStringExtra("strTab"));
                assertEquals(s.getName(), screen.getString(urls[t]),
                        next.hasExtra("strUrl") ? next.getStringExtra("strUrl") : next.getStringExtra("strNo"));
            }
            // Leaving by the tab bar finishes the screen.
            assertTrue(screen.isFinishing());
        }
    }
}
