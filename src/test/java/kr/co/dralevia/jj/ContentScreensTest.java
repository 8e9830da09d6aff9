/*
 * Robolectric tests for the item detail screens, the video player, the PDF and photo players and
 * the web viewer. Detail screens are opened through detail, which fills the extras of one fixed
 * item and hands them to ListScreensTest.open. describe reduces each started intent to a short
 * string, so one table row can state what every button must launch. The player tests call the
 * VideoView's prepared and error listeners by hand with MediaPlayer objects. The web viewer test
 * drives its WebChromeClient with results built by jsResult. Dialogs, toasts and started
 * activities are all read back through Robolectric's shadows.
 */
package kr.co.dralevia.jj;

import static kr.co.dralevia.jj.ListScreensTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;


public class ContentScreensTest extends AppTest {
    /**
     * LINK is the playable video of the detail item and LINK2 its shop page. detail passes both as
     * extras, and the tests look for them in the intents the buttons start.
     */
    static final String LINK = SERVER + "/video/item1.mp4", LINK2 = SERVER + "/shop/item1.php";

    /**
     * Opens the given screen with the same item, so every detail screen can be checked against one
     * title, date, image, pair of links and tab 2. The unchecked cast lets the helper take screen
     * classes read from an Object table.
     */
    static Activity detail(Class<?> screen) {
        @SuppressWarnings("unchecked")
        Activity a = open((Class<Activity>) screen, "strNo", "1", "strTitle", "Java 기초 1강", "strDate", "2026-11-01",
                "strImage", SERVER + "/img/item1.png", "strLink", LINK, "strLink2", LINK2, "strTab", "2");
        return a;
    }

    /**
     * An explicit intent becomes its short class name plus the strLink extra, for example
     * "ContentVideoViewPlayer " followed by LINK. An implicit intent becomes its action and data,
     * such as the view action on LINK2. getShortClassName starts with a dot when the class lies in
     * the app's package, and substring(1) drops that dot.
     */
    static String describe(Intent i) {
        return i.getComponent() == null ? i.getAction() + " " + i.getData()
                : i.getComponent().getShortClassName().substring(1) + " " + i.getStringExtra("strLink");
    }

    @Test
    public void contentScreensShowTheItemAndPlayIt() throws Exception {
        // Each row holds the screen class, what its first button must start and what its second
        // must start. A null means that button is absent from the layout. The PDF and photo
        // players receive the item number as strLink, which is why they show as
        // "ContentPdfViewPlayer 1".
        Object[][] screens = {
                {ContentVideoView.class, "ContentVideoViewPlayer " + LINK, null},
                {ContentVideoProductView.class, "ContentVideoViewPlayer " + LINK, Intent.ACTION_VIEW + " " + LINK2},
                {ContentPdfView.class, "ContentPdfViewPlayer 1", null},
                {ContentPdfProductView.class, "ContentPdfViewPlayer 1", Intent.ACTION_VIEW + " " + LINK2},
                {ContentPhotoView.class, "ContentPhotoViewPlayer 1", null},
                {ContentPhotoProductView.class, "ContentPhotoViewPlayer 1", Intent.ACTION_VIEW + " " + LINK2},
                {ContentMediaView.class, null, null},
                {ContentMediaProductView.class, "ContentVideoViewPlayer " + LINK, null}};
        for (Object[] s : screens) {
            Activity screen = detail((Class<?>) s[0]);
            assertEquals("Java 기초 1강", ((TextView) screen.findViewById(R.id.media_title)).getText());
            assertEquals("2026-11-01", ((TextView) screen.findViewById(R.id.media_date)).getText());
            // The item body is a page on SERVER addressed by strNo, so item 1 loads
            // content.php?no=1.
            assertEquals(SERVER + "/content.php?no=1", shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
            // The image is fetched from SERVER, so its drawable is polled rather than checked
            // once.
            waitFor(() -> ((ImageView) screen.findViewById(R.id.media_image)).getDrawable() != null);
            int[] buttons = {R.id.media_button, R.id.media_button2};
            for (int b = 0; b < 2; b++) {
                // A null entry means the layout has no such button, so findViewById must return
                // null.
                if (s[b + 1] == null) {
                    assertNull(screen.findViewById(buttons[b]));
                    continue;
                }
                screen.findViewById(buttons[b]).performClick();
                // The screen's simple name is the assertion message, so a failure names its row.
                assertEquals(((Class<?>) s[0]).getSimpleName(), s[b + 1], describe(nextStarted(screen)));
            }
        }
    }

    @Test
    public void onMobileDataVideoPlayAsksFirstWhileTheLteSettingIsOn() throws Exception {
        // Simulates a mobile data connection, the case in which the video buttons consult the LTE
        // setting of GlobalApplication.
        network(ConnectivityManager.TYPE_MOBILE);
        GlobalApplication app = (GlobalApplication) org.robolectric.RuntimeEnvironment.getApplication();
        for (Class<?> s : new Class<?>[]{ContentVideoProductView.class, ContentMediaProductView.class}) {
            // The setting is turned back on for each screen because the second half of the loop
            // turns it off.
            app.setIsLte(true);
            Activity screen = detail(s);
            screen.findViewById(R.id.media_button).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(screen.getString(R.string.lte_message), shadowOf(ask).getMessage().toString());
            // No player may start before the question is answered.
            assertNull(shadowOf(screen).getNextStartedActivity());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("ContentVideoViewPlayer " + LINK, describe(nextStarted(screen)));

            // With the setting off, the same click starts the player at once, with no dialog in
            // between.
            app.setIsLte(false);
            screen.findViewById(R.id.media_button).performClick();
            assertEquals("ContentVideoViewPlayer " + LINK, describe(shadowOf(screen).getNextStartedActivity()));
        }
    }

    /** The host's media player, prepared with the link the player plays. */
    static MediaPlayer prepared(String link) throws Exception {
        // ShadowMediaPlayer only prepares data sources it has media info for. This registers the
        // link with a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(link);
        mp.prepare();
        return mp;
    }

    @Test
    public void thePlayerPlaysOnDemandAndRelaunchesLiveWithTheFirstLink() throws Exception {
        // In on-demand mode (strNo "v", strRtsp "false") the player plays strLink2, so LINK2 must
        // be the VideoView's URI.
        ContentVideoViewPlayer vod = open(ContentVideoViewPlayer.class, "strLink", LINK, "strLink2", LINK2,
                "strNo", "v", "strRtsp", "false");
        ShadowVideoView video = shadowOf((VideoView) vod.findViewById(R.id.videoView));
        assertEquals(LINK2, video.getVideoURIString());
        // Calling the registered prepared listener by hand stands in for the video becoming ready.
        // The player must then start and stay open.
        video.getOnPreparedListener().onPrepared(prepared(LINK2));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(vod.isFinishing());

        String live = SERVER + "/live/41.mp4", hd = SERVER + "/live/41_hd.mp4";
        // Live mode uses strNo "l" and strRtsp "true". Once prepared, the player starts a new
        // player that has the first link, live, as strLink2 and strRtsp "false", and then finishes
        // itself.
        ContentVideoViewPlayer first = open(ContentVideoViewPlayer.class, "strLink", live, "strLink2", hd,
                "strNo", "l", "strRtsp", "true");
        shadowOf((VideoView) first.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(prepared(hd));
        Intent again = nextStarted(first);
        assertEquals(live, again.getStringExtra("strLink2"));
        assertEquals("false", again.getStringExtra("strRtsp"));
        assertTrue(first.isFinishing());
    }

    @Test
    public void aPlayerErrorShowsTheMessageOfItsModeAndCloses() throws Exception {
        // Each row pairs a strNo mode, "l" for live or "v" for on demand, with the toast text its
        // error must show.
        String[][] modes = {{"l", "생방송 중이 아닙니다."}, {"v", "영상을 재생할 수 없습니다."}};
        for (String[] mode : modes) {
            ContentVideoViewPlayer player = open(ContentVideoViewPlayer.class, "strLink", LINK, "strLink2", LINK,
                    "strNo", mode[0], "strRtsp", "false");
            // A bare MediaPlayer with MEDIA_ERROR_UNKNOWN is enough, since only the mode picks the
            // message and the player must finish in either case.
            shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnErrorListener()
                    .onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            assertEquals(mode[1], ShadowToast.getTextOfLatestToast());
            assertTrue(player.isFinishing());
        }
    }

    @Test
    public void pdfAndPhotoPlayersLoadTheItemsPages() {
        // These players take the item number in strLink, so strLink 2 loads content_pdf.php?no=2
        // and strLink 3 loads content_photo.php?no=3.
        Activity pdf = open(ContentPdfViewPlayer.class, "strLink", "2", "strTab", "2");
        assertEquals(SERVER + "/content_pdf.php?no=2", shadowOf((WebView) pdf.findViewById(R.id.webView)).getLastLoadedUrl());
        Activity photo = open(ContentPhotoViewPlayer.class, "strLink", "3", "strTab", "2");
        assertEquals(SERVER + "/content_photo.php?no=3", shadowOf((WebView) photo.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Builds a JsPromptResult through the shadow and gives its mReceiver field a receiver that
     * ignores the outcome, so confirm and cancel can complete inside the test. The outcome is then
     * read through getResult, getStringResult and the shadow's wasCancelled.
     */
    static JsPromptResult jsResult() {
        JsPromptResult result = ShadowJsPromptResult.newInstance();
        ReflectionHelpers.setField(JsResult.class, result, "mReceiver", (JsResult.ResultReceiver) r -> { });
        return result;
    }

    @Test
    public void webViewerAnswersJavaScriptDialogsAndStepsBackThroughHistory() throws Exception {
        // The viewer loads strUrl on SERVER and shows strTitle in the title bar.
        WebViewer viewer = open(WebViewer.class, "strUrl", "/notice.php", "strTitle", "공지사항", "strTab", "1");
        WebView web = viewer.findViewById(R.id.webView);
        assertEquals(SERVER + "/notice.php", shadowOf(web).getLastLoadedUrl());
        assertEquals("공지사항", ((TextView) viewer.findViewById(R.id.text_center)).getText());

        // Each dialog gets its own result, so every outcome is checked separately.
        JsPromptResult alert = jsResult(), confirm = jsResult(), prompt = jsResult(), leftAlert = jsResult();
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "확인했습니다", alert);
        assertEquals("확인했습니다", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming the alert must confirm its result, which is checked later through
        // alert.getResult().
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // an alert closed with back lets the page go on too
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "확인했습니다", leftAlert);
        // Back cancels the dialog, and the viewer must then cancel the page's result as well.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        waitFor(() -> shadowOf(leftAlert).wasCancelled());
        shadowOf(web).getWebChromeClient().onJsConfirm(web, "", "계속할까요?", confirm);
        // The negative button of a confirm dialog must cancel its result, which wasCancelled
        // reports below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "", "이름을 입력하세요", "", prompt);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(" 홍길동 ");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The prompt's result is set only when the click is handled, so it is polled before the
        // three results are checked.
        waitFor(() -> prompt.getResult());
        assertTrue(alert.getResult());
        assertTrue(shadowOf(confirm).wasCancelled());
        assertEquals("홍길동", prompt.getStringResult());

        // With history, the back key steps back one page and the viewer stays open. Without
        // history, the same key closes the viewer.
        shadowOf(web).setCanGoBack(true);
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(viewer.isFinishing());
        shadowOf(web).setCanGoBack(false);
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(viewer.isFinishing());
    }
}
