/*
 * Wraps one untyped target object and implements many unrelated callback and codec interfaces,
 * each method casting that target to the kind it expects. Each constructor decides what target is:
 * a list of runnables, a memory snapshot, a process-tagged log prefix, or a shared-preferences
 * store; other methods assume a class loader, a protobuf output stream, a connectivity manager, a
 * URI, a codec, a repository or a window delegate set elsewhere. Calling a method on an instance
 * whose target holds a different kind fails with a ClassCastException. The protobuf write methods
 * forward each field to the output stream, encoding signed, floating and group values first.
 */
package app.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import androidx.datastore.preferences.protobuf.ByteString;
import androidx.datastore.preferences.protobuf.CodedOutputStream;
import androidx.datastore.preferences.protobuf.MessageLite;
import androidx.datastore.preferences.protobuf.Schema;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import appcheck.TokenResult;
import bridge.MessageReceiver;
import callbacks.ValueCallback;
import codec.CodecWrapper;
import compat.ContextCompatHelper;
import connection.PersistentConnection;
import core.AppContextHolder;
import core.Codec;
import core.CodecFactory;
import core.ElementCodec;
import core.MemorySnapshot;
import core.SystemInfo;
import core.TaskThread;
import crypto.EngineProvider;
import crypto.ProviderEngine;
import database.AppCheckTokenListener;
import database.Repository;
import errors.TokenError;
import layout.ConsumerHandler;
import layout.ListenerRegistration;
import menu.MenuCallback;
import menu.MenuImpl;
import messaging.BinaryHandler;
import messaging.MessageCodec;
import reply.Reply;
import state.StateListener;
import streams.Streams;
import tasks.TaskLauncher;
import types.TypeReference;
import util.Checks;

public class AppHelper implements MenuCallback, androidx.appcompat.widget.v0_2, CodecFactory, Codec, StateListener,
        ProviderEngine, Continuation, AppCheckTokenListener, TaskLauncher, BinaryHandler {

    /**
     * Shared by every method and never reassigned after construction here; its runtime type must
     * match the method called.
     */
    public Object target;

    public AppHelper(Object x) {
        target = x;
    }

    public AppHelper() {
        // Delegates to the int constructor, whose value 24 selects the list branch, so the
        // no-argument form starts with an empty runnable list.
        this(24);
    }

    public static String formatLog(final String tag, final String message, final Object... args) {
        String processedMessage = message;
        // Formatting is skipped when no arguments are given, so a message containing a literal
        // percent sign is returned unchanged in that case.
        if (args.length > 0) {
            try {
                processedMessage = String.format(Locale.US, message, args);
            } catch (IllegalFormatException exception) {
                Log.e("PlayCore", "Unable to format " + message, exception);
                // On a bad pattern the raw message is kept and the arguments appended, e.g.
                // message "%d items" with args "a","b" becomes "%d items [a, b]".
                processedMessage = message + " [" + TextUtils.join(", ", args) + "]";
            }
        }
        return tag + " : " + processedMessage;
    }

    /**
     * Generic erasure makes the cast unchecked, so any Throwable, including checked exceptions,
     * escapes without being declared or wrapped; the return type lets callers write throw
     * rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    public AppHelper(String s) {
        // Prefixes the string with this process's uid and pid, giving a tag of the form "UID:
        // [10123] PID: [4567] msg".
        target = ("UID: [" + Process.myUid() + "] PID: [" + Process.myPid() + "] ") + s;
    }

    public AppHelper(Context context) {
        target = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        File noBackupFilesDir = ContextCompatHelper.getNoBackupFilesDir(context);
        // The no-backup directory is excluded from backups, so a missing marker file alongside
        // non-empty preferences means the preferences were restored without it.
        File file = new File(noBackupFilesDir, "com.google.android.gms.appid-no-backup");
        if (!file.exists()) {
            try {
                // State is cleared only when this call created the marker; later constructions see
                // it exists and keep the stored preferences.
                if (file.createNewFile()) {
                    boolean empty;
                    // Reads under the instance lock, the same lock clear() takes.
                    synchronized (this) {
                        empty = ((SharedPreferences) target).getAll().isEmpty();
                    }
                    if (!empty) {
                        Log.i("FirebaseMessaging", "App restored, clearing state");
                        clear();
                    }
                }
            } catch (IOException e) {
                // A failure here is only logged, and the next construction
                // tries again because the file still does not exist.
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.getMessage());
                }
            }
        }
    }

    // 24 holds a list of pending runnables; any other value records a memory snapshot.
    public AppHelper(int i) {
        if (i != 24) {
            // Must run before getMemoryInfo is used below.
            SystemInfo.ensureInitialized();
            MemorySnapshot snapshot = new MemorySnapshot();
            snapshot.timestampNanos = System.nanoTime();
            Runtime runtime = Runtime.getRuntime();
            // Java heap currently in use: total reserved heap minus its free part.
            snapshot.usedMemory = runtime.totalMemory() - runtime.freeMemory();
            Context context = AppContextHolder.context;
            // Without an application context only the heap figures are filled and usedSystemMemory
            // keeps its default.
            if (context != null) {
                ActivityManager.MemoryInfo info = SystemInfo.getMemoryInfo(context);
                snapshot.usedSystemMemory = info.totalMem - info.availMem;
            }
            target = snapshot;
            return;
        }
        target = new ArrayList<>();
    }

    /**
     * Leaves target null, so any method that casts and dereferences it throws.
     */
    public AppHelper(int i, int i1) {}

    public final void writeFixed32(int fieldNumber, int value) {
        ((CodedOutputStream) target).writeFixed32(fieldNumber, value);
    }

    public final void writeFixed64(int fieldNumber, long value) {
        ((CodedOutputStream) target).writeFixed64(fieldNumber, value);
    }

    /**
     * Zigzag encoding maps small magnitudes to small varints: 0 to 0, -1 to 1, 1 to 2, -2 to 3;
     * for -1, (-2) XOR (-1) is 1.
     */
    public final void writeSInt32(int fieldNumber, int value) {
        ((CodedOutputStream) target).writeUInt32(fieldNumber, (value << 1) ^ (value >> 31));
    }

    /**
     * Same zigzag mapping over 64 bits, the arithmetic shift by 63 giving all ones for negatives
     * and zero otherwise.
     */
    public final void writeSInt64(int fieldNumber, long value) {
        ((CodedOutputStream) target).writeUInt64(fieldNumber, (value << 1) ^ (value >> 63));
    }

    public final void writeInt32(int fieldNumber, int value) {
        ((CodedOutputStream) target).writeInt32(fieldNumber, value);
    }

    /**
     * A signed 64-bit value has the same varint bytes whether written as int64 or uint64, so the
     * unsigned writer is used.
     */
    public final void writeInt64(int fieldNumber, long value) {
        ((CodedOutputStream) target).writeUInt64(fieldNumber, value);
    }

    public final void logInfo(String message, Object... args) {
        // Here target must be the tag String.
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", formatLog((String) target, message, args));
        }
    }

    @Override
    public final void onAppCheckTokenChanged(String token) {
        ((Repository) this.target).logger.debug(null, "App check token changed, triggering app check token refresh");
        PersistentConnection client = ((Repository) this.target).connection;
        client.logger.debug(null, "App check token refreshed.");
        // The token is stored before the connection check, so a disconnected client keeps it for
        // later use without sending anything now.
        client.appCheckToken = token;
        if (client.isConnected()) {
            if (token != null) {
                client.sendAppCheckToken(false);
            } else {
                Checks.check("Must be connected to send unauth.", client.isConnected());
                Checks.check("App check token must not be set.", client.appCheckToken == null);
                client.sendAction("unappcheck", false, Collections.emptyMap(), null);
            }
        }
    }

    @Override
    public final void onMenuClosed(MenuImpl menu, boolean b) {
        WindowDelegate delegate = (WindowDelegate) target;
        delegate.closeMenu(menu);
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onErrorCode(int errorCode) {
    }

    /**
     * Synchronized because the backing ArrayList is not thread-safe.
     */
    public final synchronized void add(Runnable runnable) {
        ((List<Runnable>) target).add(runnable);
    }

    @Override
    public final Object findProvider(final String algorithm) throws GeneralSecurityException {
        // Providers are tried in this order and the first one whose engine lookup succeeds wins.
        final String[] providerNames = {
                "GmsCore_OpenSSL",
                "AndroidOpenSSL",
                "Conscrypt",
        };
        ArrayList<Provider> providers = new ArrayList<>();
        for (final String name : providerNames) {
            final Provider provider = Security.getProvider(name);
            // Providers not installed on the device are skipped silently.
            if (provider != null) {
                providers.add(provider);
            }
        }
        Exception exception = null;
        for (Provider p : providers) {
            try {
                return ((EngineProvider) target).getInstance(algorithm, p);
            } catch (Exception e) {
                // Only the first failure is kept, as the cause of the final exception; if no
                // listed provider is installed the cause is null.
                if (exception == null) {
                    exception = e;
                }
            }
        }
        throw new GeneralSecurityException("No good Provider found.", exception);
    }

    public final ListenerRegistration accept(final Object obj, final TypeReference type, final Activity activity, final ValueCallback callback) {
        try {
            ConsumerHandler handler = new ConsumerHandler(type, callback);
            // The listener is a dynamic proxy of the Consumer interface loaded through target, the
            // class loader, and calls are routed to a handler that adapts values for the callback.
            Object listener = Proxy.newProxyInstance((ClassLoader) target, new Class[]{loadConsumerClass()}, handler);
            // Methods are looked up by name on the object's runtime class, so reflection failures
            // surface through rethrow unchanged.
            obj.getClass().getMethod("addWindowLayoutInfoListener", Activity.class, loadConsumerClass()).invoke(obj, activity, listener);
            Method removeMethod = obj.getClass().getMethod("removeWindowLayoutInfoListener", loadConsumerClass());
            // Keeps the remove method, object and proxy together so the same listener instance can
            // be unregistered later.
            return new ListenerRegistration(removeMethod, obj, listener);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * commit writes synchronously, so the preferences are empty when this returns.
     */
    public final synchronized void clear() {
        ((SharedPreferences) target).edit().clear().commit();
    }

    public final String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) target;
        Network activeNetwork = manager.getActiveNetwork();
        NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(activeNetwork);
        // No capabilities means no usable active network.
        if (networkCapabilities == null) {
            return "none";
        }
        // The first matching transport in this order wins, so a network reporting both wifi and
        // cellular yields "wifi".
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return "vpn";
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "mobile";
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return "bluetooth";
        }
        // Fall back to the legacy network type when no known transport is reported
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return "none";
        }
        // Legacy types are grouped: the three mobile variants map to "mobile" and WiMAX maps to
        // "wifi"; anything unlisted is "none".
        switch (activeNetworkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return "mobile";
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                return "wifi";
            case ConnectivityManager.TYPE_BLUETOOTH:
                return "bluetooth";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_VPN:
                return "vpn";
            default:
                return "none";
        }
    }

    public final Class loadConsumerClass() throws ClassNotFoundException {
        // Loaded through target rather than this class's loader so the proxy interface matches the
        // one the reflected API expects.
        return ((ClassLoader) this.target).loadClass("java.util.function.Consumer");
    }

    @Override
    public final boolean onMenuOpened(MenuImpl menu) {
        Window.Callback callback = ((WindowDelegate) target).window.getCallback();
        if (callback != null) {
            // 108 is the support action bar window feature
            callback.onMenuOpened(108, menu);
        }
        // Returning true reports the open as handled even when the window has no callback.
        return true;
    }

    @Override
    public final void write(OutputStream stream, Object o) throws IOException {
        GZIPOutputStream out = null;
        try {
            // The gzip header is written here, so even a null codec or value produces a valid
            // empty gzip stream once closed.
            out = new GZIPOutputStream(stream);
            Codec codec = (Codec) target;
            if (codec != null && o != null) {
                codec.write(out, o);
            }
        } finally {
            // Closing finishes the gzip trailer and also closes the caller's stream.
            Streams.closeQuietly(out);
        }
    }

    @Override
    public final Object read(InputStream inputStream) throws IOException {
        GZIPInputStream in = null;
        try {
            in = new GZIPInputStream(inputStream);
            Object object = null;
            Codec codec = (Codec) target;
            if (codec != null) {
                // A null codec makes this return null without reading past the gzip header.
                object = codec.read(in);
            }
            return object;
        } finally {
            Streams.closeQuietly(in);
        }
    }

    @Override
    public final Object then(Task task) {
        Uri originalUrl = (Uri) target;
        Uri.Builder urlWithAppCheckToken = originalUrl.buildUpon();
        if (task.isSuccessful()) {
            TokenResult appCheckTokenResult = (TokenResult) task.getResult();
            TokenError error = appCheckTokenResult.error;
            if (error != null) {
                // A result carrying an error still has its token used below, so the URL always
                // gets a fragment on success.
                Log.w("RecaptchaActivity", "Error getting App Check token; using placeholder token instead. Error: " + error);
            }
            // Replaces any existing fragment of the URL with the token, e.g. "fac=abc".
            String fragment = "fac=" + appCheckTokenResult.token;
            urlWithAppCheckToken.fragment(fragment);
        } else {
            // On failure the URL is returned unchanged with no token fragment.
            Log.e("RecaptchaActivity", "Unexpected error getting App Check token: " + task.getException().getMessage());
        }
        return urlWithAppCheckToken.build();
    }

    @Override
    public final boolean launch(String s) {
        // The thread runs asynchronously; true is returned once it has started, not when its work
        // finishes.
        new TaskThread(s).start();
        return true;
    }

    @Override
    public final void decodeFromBuffer(ByteBuffer byteBuffer, Reply reply) {
        MessageReceiver receiver = (MessageReceiver) this.target;
        // The decoded message is assigned before the signal is counted down.
        receiver.message = MessageCodec.decodeMessage(byteBuffer);
        // A thread waiting on the latch reads the message after await returns, which the latch
        // orders after this assignment.
        receiver.signal.countDown();
    }

    public final void writeBool(int fieldNumber, boolean value) {
        ((CodedOutputStream) target).writeBool(fieldNumber, value);
    }

    @Override
    public final Codec newCodec(int i) {
        // Returns a new wrapper on each call regardless of the requested value.
        return new CodecWrapper(new ElementCodec(3), 11);
    }

    public final void writeBytes(int fieldNumber, ByteString value) {
        ((CodedOutputStream) target).writeBytes(fieldNumber, value);
    }

    public final void writeDouble(int fieldNumber, double value) {
        CodedOutputStream p = (CodedOutputStream) this.target;
        // Raw bits keep the exact NaN payload, written as eight little-endian bytes.
        p.writeFixed64(fieldNumber, Double.doubleToRawLongBits(value));
    }

    public final void writeEnum(int fieldNumber, int value) {
        ((CodedOutputStream) target).writeInt32(fieldNumber, value);
    }

    public final void writeUInt32(int fieldNumber, int value) {
        ((CodedOutputStream) target).writeUInt32(fieldNumber, value);
    }

    public final void writeUInt64(int fieldNumber, long value) {
        ((CodedOutputStream) target).writeUInt64(fieldNumber, value);
    }

    /**
     * Takes the value before the field number, unlike the other writers.
     */
    public final void writeFloat(float value, int fieldNumber) {
        CodedOutputStream p = (CodedOutputStream) this.target;
        p.writeFixed32(fieldNumber, Float.floatToRawIntBits(value));
    }

    public final void writeGroup(int fieldNumber, Schema schema, Object value) {
        CodedOutputStream p = (CodedOutputStream) this.target;
        MessageLite message = (MessageLite) value;
        // Groups are framed by a start tag (wire type 3) and an end tag (wire type 4)
        p.writeTag(fieldNumber, 3);
        // The nested fields are written between the tags with no length prefix, unlike
        // writeMessage.
        schema.writeTo(message, p.wrapper);
        p.writeTag(fieldNumber, 4);
    }

    public final void writeSFixed32(int fieldNumber, int value) {
        ((CodedOutputStream) target).writeFixed32(fieldNumber, value);
    }

    public final void writeSFixed64(int fieldNumber, long value) {
        ((CodedOutputStream) target).writeFixed64(fieldNumber, value);
    }

    public final void writeMessage(int fieldNumber, Schema schema, Object value) {
        ((CodedOutputStream) target).writeMessage(fieldNumber, (MessageLite) value, schema);
    }
}
