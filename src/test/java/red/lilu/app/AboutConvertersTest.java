/*
 * Robolectric tests that drive the about screen, the colour picker and the two coordinate
 * converters through their real views, then read back result intents, toasts and field errors.
 * Tests that start the main screen run inside a DnsResponder. It points the dnsjava resolver at a
 * local UDP socket that answers TXT queries with a chosen version string, and it restores the
 * resolver setting on close. Each converter test builds its activity, fills fields with
 * AppTestSupport.fill, presses OK and inspects what the activity set.
 */
package red.lilu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static red.lilu.app.AppTestSupport.app;
import static red.lilu.app.AppTestSupport.fill;
import static red.lilu.app.AppTestSupport.withText;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Message;
import org.xbill.DNS.Record;
import org.xbill.DNS.ResolverConfig;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The about screen with its DNS update check, and the colour picker, DMS and GCJ-02 converters.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutConvertersTest {

    /**
     * The responder answers with the installed version, so the start-up check starts nothing, as
     * the next test shows. The only started screen is then the one the about row in layout_menu_b
     * asks for.
     */
    @Test
    public void aboutRowShowsVersion() throws Exception {
        try (DnsResponder ignored = new DnsResponder(BuildConfig.VERSION_NAME)) {
            ActivityMain main = AppTestSupport.startMain(true).get();
            main.findViewById(R.id.layout_menu).performClick();
            withText(main.findViewById(R.id.layout_menu_b), "关于").performClick();
            ActivityAbout about = AppTestSupport.next(main, ActivityAbout.class);
            assertEquals("版本: " + BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.text_version)).getText().toString());
        }
    }

    /**
     * A differing version makes the start-up check open the about screen. A matching one must open
     * nothing, which can only be asserted after the check has finished.
     */
    @Test
    public void updateCheckOpensAboutOnlyForAnotherVersion() throws Exception {
        try (DnsResponder dns = new DnsResponder("9.9.9")) {
            ActivityMain main = AppTestSupport.startMain(true).get();
            // The check gets its answer off the main thread, so the main looper is pumped until a
            // started activity shows up.
            AppTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            AppTestSupport.next(main, ActivityAbout.class);

            // Switching the answer and zeroing the counter lets the second half wait for its own
            // query and not the first one's.
            dns.version = BuildConfig.VERSION_NAME;
            dns.answered.set(0);
            ActivityMain same = AppTestSupport.startMain(true).get();
            // An answered query is not enough to wait for: the executor may still be handling the
            // reply. So the pool must also be idle before the last looper pass runs anything it
            // posted.
            ThreadPoolExecutor pool = (ThreadPoolExecutor) app().getExecutorService();
            AppTestSupport.waitFor(() -> dns.answered.get() > 0 && pool.getActiveCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so null means the second main
            // screen started nothing.
            assertNull(shadowOf(same).getNextStartedActivity());
        }
    }

    /**
     * The start text fills the sliders in a, r, g, b order. "150,0,0,150" leaves blue at 150, so
     * after setting a=255, r=200 and g=10 the preview is argb(255, 200, 10, 150), and OK returns
     * "255,200,10,150".
     */
    @Test
    public void colorSlidersReturnArgbText() {
        ActivityColor color = Robolectric.buildActivity(ActivityColor.class,
                new Intent(app(), ActivityColor.class).putExtra("colorText", "150,0,0,150")).setup().get();
        ((Slider) color.findViewById(R.id.slider_a)).setValue(255);
        ((Slider) color.findViewById(R.id.slider_r)).setValue(200);
        ((Slider) color.findViewById(R.id.slider_g)).setValue(10);
        assertEquals(Color.argb(255, 200, 10, 150),
                ((ColorDrawable) color.findViewById(R.id.color_preview).getBackground()).getColor());
        withText(color.getWindow().getDecorView(), "确定").performClick();
        assertTrue(color.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(color).getResultCode());
        assertEquals("255,200,10,150", shadowOf(color).getResultIntent().getStringExtra("colorText"));
    }

    /**
     * A full back press, down then up, must not close the picker. Only the cancel button closes
     * it, with RESULT_CANCELED.
     */
    @Test
    public void colorBackIsSwallowedAndCancelReturnsNothing() {
        ActivityColor color = Robolectric.buildActivity(ActivityColor.class,
                new Intent(app(), ActivityColor.class).putExtra("colorText", ActivityColor.DefaultColorText)).setup().get();
        color.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        color.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(color.isFinishing());
        withText(color.getWindow().getDecorView(), "取消").performClick();
        assertTrue(color.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(color).getResultCode());
    }

    /**
     * Worked numbers: 116°23'30" is 116 + 23/60 + 30/3600 = 116.391667, and 39°54'36" is 39 + 0.9
     * + 0.01 = 39.91. Choosing West and South makes both negative.
     */
    @Test
    public void dmsWestSouthGivesNegativeDecimal() {
        ActivityCoordinateDmsForm dms = Robolectric.buildActivity(ActivityCoordinateDmsForm.class,
                new Intent(app(), ActivityCoordinateDmsForm.class)).setup().get();
        fill(dms, R.id.text_lon_d, "116", R.id.text_lon_m, "23", R.id.text_lon_s, "30",
                R.id.text_lat_d, "39", R.id.text_lat_m, "54", R.id.text_lat_s, "36");
        dms.findViewById(R.id.lonWest).performClick();
        dms.findViewById(R.id.latSouth).performClick();
        dms.findViewById(R.id.button_ok).performClick();
        ShadowActivity shadow = shadowOf(dms);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The expected texts carry no trailing zeros: "-39.91", not a padded six-decimal form.
        assertEquals("-116.391667", shadow.getResultIntent().getStringExtra("lon"));
        assertEquals("-39.91", shadow.getResultIntent().getStringExtra("lat"));

        // West and South stay chosen when the screen is rebuilt, as on turning the device.
        ActivityController<ActivityCoordinateDmsForm> controller = Robolectric.buildActivity(ActivityCoordinateDmsForm.class,
                new Intent(app(), ActivityCoordinateDmsForm.class)).setup();
        controller.get().findViewById(R.id.lonWest).performClick();
        controller.get().findViewById(R.id.latSouth).performClick();
        // recreate() goes through saving and restoring instance state. The hemisphere choices made
        // before it must survive, while the fields are refilled after it.
        dms = controller.recreate().get();
        fill(dms, R.id.text_lon_d, "116", R.id.text_lon_m, "0", R.id.text_lon_s, "0",
                R.id.text_lat_d, "39", R.id.text_lat_m, "0", R.id.text_lat_s, "0");
        dms.findViewById(R.id.button_ok).performClick();
        // Whole degrees give a plain "-116", and the minus sign can only come from the restored
        // West choice.
        assertEquals("-116", shadowOf(dms).getResultIntent().getStringExtra("lon"));
        assertEquals("-39", shadowOf(dms).getResultIntent().getStringExtra("lat"));
    }

    /**
     * Converts a GCJ-02 point to WGS-84 and checks it two ways. The shift must fall between 300
     * and 900 metres, and converting back with wgs84ToGcj02 must land within 1e-5 degrees of the
     * input.
     */
    @Test
    public void marsConvertsGcj02ToWgs84() {
        ActivityCoordinateMarsForm mars = Robolectric.buildActivity(ActivityCoordinateMarsForm.class,
                new Intent(app(), ActivityCoordinateMarsForm.class)).setup().get();
        fill(mars, R.id.text_lon, "116.404", R.id.text_lat, "39.915");
        mars.findViewById(R.id.button_ok).performClick();
        ShadowActivity shadow = shadowOf(mars);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        double lon = Double.parseDouble(shadow.getResultIntent().getStringExtra("lon"));
        double lat = Double.parseDouble(shadow.getResultIntent().getStringExtra("lat"));
        // GeoPoint takes latitude first, while the util and the result extras use lon, lat order;
        // back[0] is longitude.
        double offset = new GeoPoint(39.915, 116.404).distanceToAsDouble(new GeoPoint(lat, lon));
        assertTrue("offset " + offset, offset > 300 && offset < 900);
        double[] back = ChinaCoordinateTransformUtil.wgs84ToGcj02(lon, lat);
        assertEquals(116.404, back[0], 1e-5);
        assertEquals(39.915, back[1], 1e-5);
    }

    /**
     * Bad input must leave each converter open with no result intent. Empty DMS fields and a
     * fractional minute value give the same toast; the GCJ-02 form marks its fields with an error
     * instead.
     */
    @Test
    public void converterInputErrorsGiveNoResult() {
        ActivityCoordinateDmsForm dms = Robolectric.buildActivity(ActivityCoordinateDmsForm.class,
                new Intent(app(), ActivityCoordinateDmsForm.class)).setup().get();
        dms.findViewById(R.id.button_ok).performClick();
        assertEquals("转换出错，检查输入是否正确完整！", ShadowToast.getTextOfLatestToast());
        // Clearing the first toast keeps the next assertion from passing on it.
        ShadowToast.reset();
        // Only the minutes are fractional; the other values are the ones the success test
        // converts.
        fill(dms, R.id.text_lon_d, "116", R.id.text_lon_m, "23.5", R.id.text_lon_s, "30",
                R.id.text_lat_d, "39", R.id.text_lat_m, "54", R.id.text_lat_s, "36");
        dms.findViewById(R.id.button_ok).performClick();
        assertEquals("转换出错，检查输入是否正确完整！", ShadowToast.getTextOfLatestToast());
        assertFalse(dms.isFinishing());
        assertNull(shadowOf(dms).getResultIntent());

        ActivityCoordinateMarsForm mars = Robolectric.buildActivity(ActivityCoordinateMarsForm.class,
                new Intent(app(), ActivityCoordinateMarsForm.class)).setup().get();
        mars.findViewById(R.id.button_ok).performClick();
        assertEquals("数值错误", ((EditText) mars.findViewById(R.id.text_lon)).getError().toString());
        assertEquals("数值错误", ((EditText) mars.findViewById(R.id.text_lat)).getError().toString());
        // A lone minus sign or dot must still be refused as a number.
        fill(mars, R.id.text_lon, "-", R.id.text_lat, ".");
        mars.findViewById(R.id.button_ok).performClick();
        assertEquals("数值错误", ((EditText) mars.findViewById(R.id.text_lon)).getError().toString());
        assertFalse(mars.isFinishing());
        assertNull(shadowOf(mars).getResultIntent());
    }

    /**
     * A tiny DNS server on 127.0.0.1 answering each question with one TXT record holding version.
     * It answers at most 20 requests and stops when closed.
     */
    private static final class DnsResponder implements AutoCloseable {
        final DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        /**
         * Counts replies sent, so a test can wait until the app's lookup has been answered.
         */
        final AtomicInteger answered = new AtomicInteger();
        /**
         * Read before the constructor overwrites it, so close can put the earlier setting back.
         */
        final String previousServer = System.getProperty("dns.server");
        /**
         * volatile because a test changes it while the serving thread reads it for each reply.
         */
        volatile String version;

        DnsResponder(String version) throws IOException {
            this.version = version;
            // Daemon, so a thread blocked in receive cannot keep the JVM alive.
            Thread thread = new Thread(this::serve, "dns-responder");
            thread.setDaemon(true);
            thread.start();
            // Both refresh calls come after the property is set, since dnsjava reads dns.server
            // when it builds its configuration and default Lookup resolver.
            System.setProperty("dns.server", "127.0.0.1:" + socket.getLocalPort());
            ResolverConfig.refresh();
            Lookup.refreshDefault();
        }

        /**
         * Each pass reads one query and answers it. The reply keeps the query's id and question,
         * sets QR to mark a response, and adds a TXT answer with a 60-second TTL holding the
         * current version.
         */
        private void serve() {
            // 512 bytes is the classic limit for a DNS message over UDP, used for reading and for
            // toWire alike.
            byte[] buffer = new byte[512];
            try {
                for (int i = 0; i < 20; i++) {
                    DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                    socket.receive(in);
                    // The buffer is reused, so only the received length is copied before parsing.
                    Message query = new Message(Arrays.copyOf(in.getData(), in.getLength()));
                    Record question = query.getQuestion();
                    Message answer = new Message(query.getHeader().getID());
                    answer.getHeader().setFlag(Flags.QR);
                    answer.addRecord(question, Section.QUESTION);
                    answer.addRecord(new TXTRecord(question.getName(), DClass.IN, 60, version), Section.ANSWER);
                    byte[] out = answer.toWire(512);
                    socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                    // Counted after send, so a waiting test only goes on once the reply has been
                    // sent.
                    answered.incrementAndGet();
                }
            } catch (IOException closed) {
                // close() ends the thread.
            }
        }

        /**
         * Closing the socket makes the blocked receive throw, which ends serve. The resolver is
         * then pointed back at the earlier server and refreshed.
         */
        @Override
        public void close() {
            socket.close();
            System.setProperty("dns.server", previousServer);
            ResolverConfig.refresh();
            Lookup.refreshDefault();
        }
    }
}
