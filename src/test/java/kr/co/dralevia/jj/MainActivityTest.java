/*
 * Robolectric tests for MainActivity, started as the launcher starts it, against the stub
 * ContentServer, which answers from a data file. version rewrites a copy of that file so a test
 * can change the version row, and the @After method points the server back at the shared file.
 * launch and start build the activity from the package's launch intent. idle runs the main looper
 * for a stretch of time, and page finds a ViewPager page's image by the tag format
 * FragmentPagerAdapter uses. The tests cover start content, device registration, page dots, banner
 * actions, update and notice dialogs, menus, search and the drawer.
 */
package kr.co.dralevia.jj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.ContentServer;

public class MainActivityTest extends AppTest {
    /**
     * ContentServer.dataFile is static and shared by all tests, so it is reset after each one,
     * whether or not that test called version.
     */
    @After
    public void data() {
        ContentServer.dataFile = Paths.get("stubs", "content.tsv");
    }

    /** The server answers from a copy of the data whose version row has these changes. */
    static void version(String... replacements) throws Exception {
        // The file is read as UTF-8 and each pair is applied in turn with String.replace, so every
        // occurrence of the first string becomes the second. A pattern that is not found leaves
        // the data unchanged without any error.
        String data = new String(Files.readAllBytes(Paths.get("stubs", "content.tsv")), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) data = data.replace(replacements[i], replacements[i + 1]);
        // Only the temporary copy holds the changes; the file under stubs is never written.
        Path copy = Files.createTempFile("content", ".tsv");
        Files.write(copy, data.getBytes(StandardCharsets.UTF_8));
        ContentServer.dataFile = copy;
    }

    /** Started as the launcher starts it, from the manifest. */
    static MainActivity start() {
        return launch().get();
    }

    static ActivityController<MainActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Checking the launch intent's class confirms the manifest makes MainActivity the launcher
        // entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Runs the main looper for about this many ms. */
    static void idle(long ms) throws InterruptedException {
        // Idles the main looper every 20 ms until the time is up, so tasks posted from background
        // threads during that window run on the main thread.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static ImageView page(MainActivity main, int i) {
        // The fragment or its view is null for a page the pager has not created yet, so callers
        // poll until this returns an image.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
        return f == null || f.getView() == null ? null : (ImageView) f.getView().findViewById(R.id.imageView);
    }

    @Test
    public void startShowsTheServersContentAndRegisters() throws Exception {
        // Registrations are counted from before because the list also holds entries from earlier
        // tests.
        int before = ContentServer.registrations.size();
        MainActivity main = start();
        assertEquals("오늘의 생방송: 저녁 8시 Android 세미나", ((TextView) main.findViewById(R.id.text_flow)).getText().toString());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("서버 점검 안내: 매주 월요일 새벽 2시", shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !notice.isShowing());
        // A start leads to at least two registrations, and the second one carries the device
        // token.
        waitFor(() -> ContentServer.registrations.size() >= before + 2);
        assertTrue(ContentServer.registrations.get(before + 1).get("devicetoken").startsWith("local-100000000001"));

        waitFor(() -> page(main, 0) != null && page(main, 0).getDrawable() != null);
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.viewpager);
        // Five pages. Selecting page 2 lights the third dot with circle3_1 and leaves circle1 on
        // the first.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        waitFor(() -> page(main, 2) != null);
        assertEquals(R.drawable.circle3_1, shadowOf(((ImageView) main.findViewById(R.id.circle3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.circle1, shadowOf(((ImageView) main.findViewById(R.id.circle1)).getDrawable()).getCreatedFromResId());
        // Tapping a page starts the player with that page's video and its HD version.
        page(main, 2).performClick();
        Intent play = nextStarted(main);
        assertEquals(ContentVideoViewPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(SERVER + "/video/main3.mp4", play.getStringExtra("strLink"));
        assertEquals(SERVER + "/video/main3_hd.mp4", play.getStringExtra("strLink2"));

        main.findViewById(R.id.image_banner).performClick();
        Intent mail = nextStarted(main);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@localhost"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aSlowRegistrationHoldsUpNeitherTheStartNorTheScreen() throws Exception {
        int before = ContentServer.registrations.size();
        // The first registration request is held, and the start must still finish while it is
        // pending.
        CountDownLatch first = hold("/push/apns.php");
        start();
        // the screen is up while the registration still waits
        assertEquals(before, ContentServer.registrations.size());
        first.countDown();
        // Waits up to about ten seconds, 500 steps of 20 ms, for the released registration to
        // arrive.
        for (int i = 0; i < 500 && ContentServer.registrations.size() == before; i++) Thread.sleep(20);
        CountDownLatch second = hold("/push/apns.php");
        long started = System.nanoTime();
        // The looper runs for 500 ms while the second request is still held. idle must return well
        // within five seconds, which it could not do if the main thread waited on that request.
        idle(500);
        // sending the new token leaves the main thread free
        assertTrue(System.nanoTime() - started < 5_000_000_000L);
        second.countDown();
        waitFor(() -> ContentServer.registrations.size() >= before + 2);
    }

    @Test
    public void aRefusedRegistrationIsTriedAFewTimesThenLeft() throws Exception {
        // From here the stub server refuses every registration.
        ContentServer.registrationDown = true;
        int before = ContentServer.refusedRegistrations.get();
        MainActivity main = start();
        // After at least five refusals, the count must not change across a further second of
        // idling, so the retries have stopped.
        waitFor(() -> ContentServer.refusedRegistrations.get() >= before + 5);
        idle(1000);
        int tries = ContentServer.refusedRegistrations.get();
        idle(1000);
        assertEquals(tries, ContentServer.refusedRegistrations.get());
        // No progress dialog is left showing, and the screen stays open after the retries.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertFalse(main.isFinishing());
    }

    @Test
    public void pagesWithoutAMainListEntryStayEmpty() throws Exception {
        // Each main row is prefixed with #, so none of the pages has a main list entry.
        version("\nmain\t", "\n#main\t");
        MainActivity main = start();
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.viewpager);
        // Each page is selected and waited for, so all five exist even without entries.
        for (int i = 0; i < 5; i++) {
            int p = i;
            pager.setCurrentItem(p);
            waitFor(() -> page(main, p) != null);
        }
        // The last page has no video, so tapping it must start nothing.
        page(main, 4).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aRecreatedPageStillShowsAndPlaysItsVideo() throws Exception {
        // recreate destroys and rebuilds the activity, and the restored page fragments must still
        // show their image and play their video.
        MainActivity main = launch().recreate().get();
        waitFor(() -> page(main, 0) != null && page(main, 0).getDrawable() != null);
        page(main, 0).performClick();
        assertEquals(SERVER + "/video/main1.mp4", nextStarted(main).getStringExtra("strLink"));
    }

    /**
     * Native graphics mode measures real text, so the layout widths checked below are meaningful.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongTickerScrollsInFull() throws Exception {
        String flow = "오늘의 생방송: 저녁 8시 Android 세미나, 토요일 오후 2시에는 주말 특강 생방송이 이어집니다. 많은 참여 바랍니다.";
        // The version row's ticker text is replaced with a longer one.
        version("flow=오늘의 생방송: 저녁 8시 Android 세미나", "flow=" + flow);
        TextView ticker = start().findViewById(R.id.text_flow);
        assertEquals(flow, ticker.getText().toString());
        waitFor(() -> ticker.getWidth() > 0);
        // The ticker holds focus, which a marquee TextView needs in order to scroll.
        assertTrue(ticker.isFocused());
        // the whole text is laid out on one line wider than the view, to scroll through it
        assertEquals(0, ticker.getLayout().getEllipsisCount(0));
        assertTrue(ticker.getLayout().getLineWidth(0) > ticker.getWidth());
    }

    @Test
    public void bannerActionFollowsTheServer() throws Exception {
        // Each case holds a banner function and the URI its click must open. The server row stores
        // the number without the scheme, or the page URL as is.
        String[][] cases = {{"call", "tel:0212345678"}, {"sms", "sms:0212345678"}, {"page", SERVER + "/home.php"}};
        for (String[] c : cases) {
            // Replaces the email function and its data in the version row. replaceFirst drops a
            // leading tel: or sms:, so the row carries only the bare number.
            version("function=email\tdata=help@localhost", "function=" + c[0] + "\tdata=" + c[1].replaceFirst("^(tel|sms):", ""));
            MainActivity main = start();
            main.findViewById(R.id.image_banner).performClick();
            assertEquals(c[1], nextStarted(main).getData().toString());
        }
    }

    @Test
    public void newerServerVersionAsksToUpdateAndNoticeModeZeroEnds() throws Exception {
        // The server version is raised above the app's, and the notice mode is set to 0.
        version("android=1.0", "android=2.0", "ok=1", "ok=0");
        start();
        List<String> messages = new ArrayList<>();
        // Messages are gathered from all shown dialogs because both the update and the notice
        // dialogs appear and only one can be the latest.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null) {
                messages.add(shadowOf((AlertDialog) d).getMessage().toString());
            }
        }
        assertTrue(messages.toString(), messages.contains("새 버전이 나왔습니다. 업데이트 해주세요."));
        assertTrue(messages.toString(), messages.contains("서버 점검 안내: 매주 월요일 새벽 2시"));
        // The last dialog shown must not be cancellable.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }

    @Test
    public void withoutNetworkAsksToCheckIt() {
        // With no active network the main content is not laid out, so text_flow is missing and a
        // dialog asks the user to check the network.
        network(null);
        MainActivity main = start();
        assertNull(main.findViewById(R.id.text_flow));
        assertEquals("네트워크 상태를 확인하세요", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void menuButtonsOpenTheirScreens() throws Exception {
        MainActivity main = start();
        int[] buttons = {R.id.main_menu1, R.id.main_menu2, R.id.main_menu3, R.id.main_menu4, R.id.main_menu5,
                R.id.main_menu6, R.id.sub_menu1, R.id.sub_menu2, R.id.sub_menu3};
        // Each expectation is the short class name, strUrl or else strNo, and strTab. An intent
        // without a component gives its data, or its action when there is no data, so main_menu6
        // opens a page on SERVER and sub_menu3 a chooser.
        String[] expected = {"LiveListView /live.php 1", "CateListView /cate.php?menu=2 2", "CateListView /cate.php?menu=3 3",
                "MediaListView2 4 4", "CateListView /cate.php?menu=5 5", SERVER + "/home.php", "WebViewer /notice.php 1",
                "SettingView null 1", Intent.ACTION_CHOOSER};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent next = nextStarted(main);
            // Mirrors the format of expected: the class name's leading dot is dropped, and strUrl
            // is preferred to strNo.
            String seen = next.getComponent() == null ? (next.getData() != null ? next.getData().toString() : next.getAction())
                    : next.getComponent().getShortClassName().substring(1) + " "
                    + (next.hasExtra("strUrl") ? next.getStringExtra("strUrl") : next.getStringExtra("strNo"))
                    + " " + next.getStringExtra("strTab");
            assertEquals(expected[i], seen);
        }
    }

    @Test
    public void searchOpensAKeywordListAndIgnoresABlankOne() throws Exception {
        MainActivity main = start();
        // A blank keyword is tried first and must start nothing, so the only started intent comes
        // from the second keyword.
        String[] keywords = {"   ", "Java"};
        for (String keyword : keywords) {
            main.findViewById(R.id.text_right_menu).performClick();
            AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(search).getView()).setText(keyword);
            search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Intent list = nextStarted(main);
        assertEquals(MediaListView2.class.getName(), list.getComponent().getClassName());
        assertEquals("Java", list.getStringExtra("strKeyword"));
        // A keyword list is opened with an empty strNo.
        assertEquals("", list.getStringExtra("strNo"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void drawerItemsOpenTheSlidePagesAndBackAsksFirst() throws Exception {
        MainActivity main = start();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The drawer item slide_4 opens its page's URL as the intent data.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.slide_4));
        assertEquals(SERVER + "/slide4.php", nextStarted(main).getData().toString());

        // other keys keep their own action
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // The volume key returns false and must not raise the exit question.
        assertNotEquals("종료하시겠습니까?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Back asks the exit question instead of closing, and the screen stays open while the
        // question is unanswered.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("종료하시겠습니까?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(main.isFinishing());
    }
}
