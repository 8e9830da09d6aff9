/*
 * The start command's host (README, "Start the app"): starts the stand-in servers, launches
 * MainActivity under Robolectric as the launcher would, waits for its loads, prints what the main
 * screen shows and saves a screenshot to target/main-screen.png. No app logic lives here.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

import kr.co.dralevia.jj.MainActivity;
import kr.co.dralevia.jj.R;
import kr.co.dralevia.jj.socket.SocketClient;
import stubs.ChatServer;
import stubs.ContentServer;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        ContentServer.start();
        ChatServer.start();
        SocketClient.getInstance().ip = "127.0.0.1";
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            ImageView image = settle(activity, pager);
            System.out.println("pager page " + (i + 1) + ": " + (image != null && image.getDrawable() != null
                    ? "image " + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight()
                    : "no image"));
        }
        pager.setCurrentItem(0, false);
        settle(activity, pager);
        System.out.println("ticker: " + ((TextView) activity.findViewById(R.id.text_flow)).getText());

        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            if (dialog instanceof AlertDialog) {
                System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / "
                        + shadowOf((AlertDialog) dialog).getMessage());
            }
            View d = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((shot.getWidth() - d.getWidth()) / 2f, (shot.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /** Runs the main looper until the background loads are in and the current page has its image. */
    private static ImageView settle(Activity activity, ViewPager pager) throws InterruptedException {
        ImageView image = null;
        for (int tries = 0; tries < 100 && (image == null || image.getDrawable() == null); tries++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = ((FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pager.getCurrentItem());
            image = page == null || page.getView() == null ? null : (ImageView) page.getView().findViewById(R.id.imageView);
        }
        return image;
    }
}
