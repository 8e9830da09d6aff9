package kr.co.dralevia.jj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import host.HostRunner;
import stubs.ContentServer;

@RunWith(HostRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        ContentServer.start();
    }

    @Test
    public void startsWithTicker() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextView flow = c.get().findViewById(R.id.text_flow);
        assertEquals("오늘의 생방송: 저녁 8시 Android 세미나", flow.getText().toString());
    }
}
