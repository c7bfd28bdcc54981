/*
 * Checks each role AppHelper plays under Robolectric by watching its effects: log output,
 * preference files, memory figures, protobuf bytes, lines sent over a loopback socket, window
 * callback events, provider choice, listener registration, network type, codec bytes and URLs.
 * Most results are read back through ShadowLog or Robolectric shadows rather than from return
 * values. Tests that touch process-wide state, such as the security provider list, restore it in
 * finally.
 */
package app.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.util.Base64;
import android.view.Menu;

import androidx.datastore.preferences.protobuf.ByteString;
import androidx.datastore.preferences.protobuf.CodedOutputStream;
import androidx.datastore.preferences.protobuf.MessageLite;
import androidx.datastore.preferences.protobuf.Schema;

import com.google.android.gms.tasks.Tasks;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import appcheck.TokenResult;
import bridge.MessageReceiver;
import connection.PersistentConnection;
import core.AppContextHolder;
import core.Codec;
import core.ElementCodec;
import core.MemorySnapshot;
import database.Repository;
import device.WindowLayoutComponent;
import layout.ListenerRegistration;
import menu.MenuImpl;
import server.DatabaseServer;
import types.TypeReference;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    /**
     * Robolectric builds a fresh application for each test, so preferences and files do not carry
     * over between tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the newest message logged under the tag; if nothing was logged, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void logLine() {
        AppHelper helper = new AppHelper("Tag");
        // Building from a string sets target to the UID and PID prefix followed by the tag.
        assertEquals("UID: [" + Process.myUid() + "] PID: [" + Process.myPid() + "] Tag", helper.target);
        // Resetting target to the bare tag makes the expected log prefix "Tag : ".
        helper.target = "Tag";
        // %% is an escaped percent, so the args fill %d and %s and give "50% of disk".
        helper.logInfo("%d%% of %s", 50, "disk");
        assertEquals("Tag : 50% of disk", lastLog("PlayCore"));
        // With no args the message stays literal, so "5%" survives as written.
        assertEquals("T : 5%", AppHelper.formatLog("T", "5%"));
        // %d cannot take the string x, so formatting fails: the raw format is kept with the args
        // appended in brackets, and the failure is logged.
        assertEquals("T : %d [x, 1]", AppHelper.formatLog("T", "%d", "x", 1));
        assertEquals("Unable to format %d", lastLog("PlayCore"));
    }

    @Test
    public void preferencesStoreClearsRestoredStateOnce() {
        // Simulates a value restored from backup into the preferences store before the helper
        // first runs.
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.appid", 0);
        prefs.edit().putString("token", "restored").commit();
        // The first construction finds no marker file in the no-backup directory, so it wipes the
        // store.
        new AppHelper(context);
        assertTrue(prefs.getAll().isEmpty());
        prefs.edit().putString("token", "kept").commit();
        // The marker now exists, so a second construction leaves the newer value in place.
        AppHelper helper = new AppHelper(context);
        assertEquals("kept", prefs.getString("token", null));
        assertTrue(new File(context.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").exists());
        // clear empties the store on request, whatever the marker says.
        helper.clear();
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void memorySnapshot() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 1000;
        info.availMem = 400;
        // The shadowed service returns this MemoryInfo, so system use is 1000 - 400 = 600.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // Clearing the holder checks that the snapshot still works when the application has to be
        // found again.
        AppContextHolder.context = null;
        MemorySnapshot snapshot = (MemorySnapshot) new AppHelper(0).target;
        // Only nonzero values are checked here, because timing and heap use vary between runs.
        assertTrue(snapshot.timestampNanos != 0 && snapshot.usedMemory > 0);
        assertEquals(600, snapshot.usedSystemMemory);
    }

    @Test
    public void runnableList() {
        // With no arguments, the helper's add appends to a list held in target.
        AppHelper helper = new AppHelper();
        Runnable runnable = () -> { };
        helper.add(runnable);
        assertEquals(List.of(runnable), helper.target);
    }

    /**
     * Runs one write through the stream's AppHelper wrapper and compares the output as upper-case
     * hex.
     */
    private static void assertWrites(String expected, Consumer<AppHelper> write) {
        CodedOutputStream out = new CodedOutputStream();
        write.accept(out.wrapper);
        assertEquals(expected, HexFormat.of().withUpperCase().formatHex(out.toByteArray()));
    }

    @Test
    public void protobufFieldWriters() {
        // Tag 08 is field 1 with wire type 0; 150 becomes varint 96 01, that is its low seven bits
        // 0x16 with the continuation bit set, then 1.
        assertWrites("089601", w -> w.writeUInt32(1, 150));
        assertWrites("089601", w -> w.writeUInt64(1, 150));
        // 0D is field 1 with wire type 5; -2 follows as FE FF FF FF, least significant byte first.
        assertWrites("0DFEFFFFFF", w -> w.writeSFixed32(1, -2));
        // 09 is field 1 with wire type 1, followed by eight little-endian bytes.
        assertWrites("09FEFFFFFFFFFFFFFF", w -> w.writeSFixed64(1, -2));
        // Negative int32, int64 and enum values are all sign-extended to 64 bits, so each takes
        // ten bytes.
        assertWrites("08FFFFFFFFFFFFFFFFFF01", w -> w.writeInt32(1, -1));
        assertWrites("08FFFFFFFFFFFFFFFFFF01", w -> w.writeInt64(1, -1));
        assertWrites("08FFFFFFFFFFFFFFFFFF01", w -> w.writeEnum(1, -1));
        // Zigzag encoding maps -2 to 3, so small negative sint values stay at one byte.
        assertWrites("0803", w -> w.writeSInt32(1, -2));
        assertWrites("0803", w -> w.writeSInt64(1, -2));
        assertWrites("0D96000000", w -> w.writeFixed32(1, 150));
        assertWrites("099600000000000000", w -> w.writeFixed64(1, 150));
        assertWrites("0801", w -> w.writeBool(1, true));
        // 0A is field 1 with wire type 2, followed by length 02 and the two bytes of the string.
        assertWrites("0A026869", w -> w.writeBytes(1, new ByteString("hi".getBytes(StandardCharsets.UTF_8))));
        // writeFloat takes the value before the field number; 1.5f has bits 3FC00000, written
        // little-endian.
        assertWrites("0D0000C03F", w -> w.writeFloat(1.5f, 1));
        assertWrites("09000000000000F83F", w -> w.writeDouble(1, 1.5));
        // The schema writes a single field, so every nested body is the three bytes 08 96 01.
        Schema schema = (message, writer) -> writer.writeUInt32(1, 150);
        // Tag 12 is field 2 with wire type 2, followed by body length 03 and the body; on the
        // wrapper, the schema comes before the message.
        assertWrites("1203089601", w -> w.writeMessage(2, schema, new MessageLite() { }));
        // A group carries no length: start tag 1B (field 3, type 3), then the body, then end tag
        // 1C (type 4).
        assertWrites("1B0896011C", w -> w.writeGroup(3, schema, new MessageLite() { }));
    }

    @Test
    public void appCheckTokenChangeIsPushedOnTheConnection() throws Exception {
        // The server hands back each line the connection writes over loopback and closes at the
        // end of the block.
        try (DatabaseServer server = new DatabaseServer()) {
            PersistentConnection connection = new PersistentConnection(server.connect());
            AppHelper helper = new AppHelper(new Repository(connection));
            // A new token is sent at once as an appcheck action with the token in its data.
            helper.onAppCheckTokenChanged("abc");
            JSONObject sent = new JSONObject(server.nextLine());
            assertEquals("appcheck", sent.getString("a"));
            assertEquals("abc", sent.getJSONObject("b").getString("token"));
            // A null token sends unappcheck with an empty data object.
            helper.onAppCheckTokenChanged(null);
            sent = new JSONObject(server.nextLine());
            assertEquals("unappcheck", sent.getString("a"));
            assertEquals(0, sent.getJSONObject("b").length());
        }
    }

    @Test
    public void disconnectedConnectionOnlyRecordsTheToken() {
        // An unconnected Socket reports isConnected as false, so nothing can be sent.
        PersistentConnection connection = new PersistentConnection(new Socket());
        // Cleared so that the last PersistentConnection message comes from this call alone.
        ShadowLog.clear();
        new AppHelper(new Repository(connection)).onAppCheckTokenChanged("abc");
        // The token is still stored for later use, and only the refresh is logged.
        assertEquals("abc", connection.appCheckToken);
        assertEquals("App check token refreshed.", lastLog("PersistentConnection"));
    }

    /**
     * Records the feature id of every menu open and close event that the window reports.
     */
    public static class MenuActivity extends Activity {
        final List<String> events = new ArrayList<>();

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            events.add("opened " + featureId);
            return true;
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            events.add("closed " + featureId);
        }
    }

    @Test
    public void menuEventsReachTheWindowCallback() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Menu events go through the delegate, and the test expects feature 108 for both the open
        // and the close.
        AppHelper helper = new AppHelper(new WindowDelegate(activity.getWindow()));
        MenuImpl menu = new MenuImpl(activity);
        // onMenuOpened must pass the activity's true result straight through.
        assertTrue(helper.onMenuOpened(menu));
        helper.onMenuClosed(menu, true);
        assertEquals(List.of("opened 108", "closed 108"), activity.events);
    }

    @Test
    public void cryptoProviderPick() throws Exception {
        // A provider registered under this name is the one findProvider is expected to choose.
        Provider provider = new Provider("GmsCore_OpenSSL", "1", "test") { };
        Security.addProvider(provider);
        try {
            assertEquals("AES@GmsCore_OpenSSL",
                    new AppHelper((crypto.EngineProvider) (a, p) -> a + "@" + p.getName()).findProvider("AES"));
            GeneralSecurityException refused = new GeneralSecurityException("refused");
            try {
                // When every provider refuses, the error must carry the fixed message and keep the
                // refusal as its cause.
                new AppHelper((crypto.EngineProvider) (a, p) -> { throw refused; }).findProvider("AES");
                fail();
            } catch (GeneralSecurityException e) {
                assertEquals("No good Provider found.", e.getMessage());
                assertSame(refused, e.getCause());
            }
        } finally {
            // Security is process-wide, so the provider is removed even if an assertion fails.
            Security.removeProvider("GmsCore_OpenSSL");
        }
    }

    @Test
    public void windowLayoutListener() throws Exception {
        // The component reports folded to each listener at the moment it is added.
        WindowLayoutComponent component = new WindowLayoutComponent("folded");
        List<Object> values = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Returns a registration for the added listener; values::add receives each cast value.
        ListenerRegistration registration = new AppHelper(getClass().getClassLoader())
                .accept(component, new TypeReference(String.class), activity, values::add);
        // The value arrives synchronously, through the proxy's accept during registration.
        assertEquals(List.of("folded"), values);
        registration.remove();
        // Removal looks the listener up in a HashSet, so it only works because the same proxy is
        // passed back and equals itself.
        assertTrue(component.consumers.isEmpty());
    }

    /**
     * Installs one active network with the given legacy info and transports, then returns the type
     * that AppHelper reports for it.
     */
    private String networkType(NetworkInfo legacy, int... transports) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) {
            shadowOf(capabilities).addTransportType(transport);
        }
        shadowOf(manager).setActiveNetworkInfo(legacy);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        return new AppHelper(manager).getNetworkType();
    }

    @Test
    public void networkTypeByTransportPriorityThenLegacyType() {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, true);
        // WiFi wins when cellular, VPN and WiFi transports are all present.
        assertEquals("wifi", networkType(mobile, NetworkCapabilities.TRANSPORT_CELLULAR,
                NetworkCapabilities.TRANSPORT_VPN, NetworkCapabilities.TRANSPORT_WIFI));
        // Without WiFi, VPN wins over cellular.
        assertEquals("vpn", networkType(mobile, NetworkCapabilities.TRANSPORT_CELLULAR,
                NetworkCapabilities.TRANSPORT_VPN));
        NetworkInfo wimax = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIMAX, 0, true, true);
        // A USB transport alone decides nothing, so the legacy WiMAX type is used, and it counts
        // as wifi.
        assertEquals("wifi", networkType(wimax, NetworkCapabilities.TRANSPORT_USB));
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, false);
        // A disconnected legacy network gives none.
        assertEquals("none", networkType(down, NetworkCapabilities.TRANSPORT_USB));
    }

    @Test
    public void gzipCodecRoundTripAndVersionMismatch() throws Exception {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("a", 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The first output byte is 0x1f, the first byte of a gzip header, so the wrapped codec's
        // output is compressed.
        new AppHelper(new ElementCodec(1)).write(bytes, map);
        assertEquals((byte) 0x1f, bytes.toByteArray()[0]);
        assertEquals(map, new AppHelper(new ElementCodec(1)).read(new ByteArrayInputStream(bytes.toByteArray())));
        // A codec of version 2 rejects data that was written with version 1.
        assertThrows(IOException.class,
                () -> new AppHelper(new ElementCodec(2)).read(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    public void codecFactoryWritesUrlSafeBase64() throws Exception {
        Codec codec = new AppHelper().newCodec(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        codec.write(bytes, "a>b?");
        String text = bytes.toString("US-ASCII");
        // The pattern admits only the URL-safe alphabet, so any +, /, = or line break fails the
        // test.
        assertTrue(text, text.matches("[A-Za-z0-9_-]+"));
        // The text is decoded and then encoded again with plain URL_SAFE flags, so read must also
        // accept that encoding.
        assertEquals("a>b?", codec.read(new ByteArrayInputStream(
                Base64.encode(Base64.decode(text, Base64.URL_SAFE), Base64.URL_SAFE))));
    }

    @Test
    public void appCheckTokenInRecaptchaUrl() throws Exception {
        // A token result adds fac=token as the URL fragment.
        AppHelper helper = new AppHelper(Uri.parse("https://example.com/recaptcha"));
        assertEquals("fac=abc", ((Uri) helper.then(Tasks.forResult(new TokenResult("abc", null)))).getFragment());
        // A failed task leaves the URL unchanged and logs the error under RecaptchaActivity.
        assertEquals("https://example.com/recaptcha",
                helper.then(Tasks.forException(new Exception("offline"))).toString());
        assertEquals("Unexpected error getting App Check token: offline", lastLog("RecaptchaActivity"));
    }

    @Test
    public void urlLaunch() throws Exception {
        // Port 0 lets the system pick a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        CountDownLatch requested = new CountDownLatch(1);
        server.createContext("/", exchange -> {
            requested.countDown();
            // A length of -1 sends the 204 with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            // launch must return true, and the latch below must show that the request reached the
            // server within five seconds.
            assertTrue(new AppHelper().launch("http://127.0.0.1:" + server.getAddress().getPort() + "/ping"));
            assertTrue(requested.await(5, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void binaryMessageDecode() {
        MessageReceiver receiver = new MessageReceiver();
        // The é takes two bytes in UTF-8, so the test checks that decoding is not done byte by
        // byte.
        new AppHelper(receiver).decodeFromBuffer(ByteBuffer.wrap("hé".getBytes(StandardCharsets.UTF_8)), null);
        assertEquals("hé", receiver.message);
        // The latch must be released once the message has been stored.
        assertEquals(0, receiver.signal.getCount());
    }
}
