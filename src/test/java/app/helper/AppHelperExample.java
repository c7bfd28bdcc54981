/*
 * Prints sample results from AppHelper in several roles instead of asserting them: a codec round
 * trip with its size, the network type under Robolectric, the bytes of one protobuf field and the
 * text built from a log tag.
 */
package app.helper;

import android.content.Context;

import androidx.datastore.preferences.protobuf.CodedOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HexFormat;
import java.util.Map;

import core.Codec;

/** Prints what a few roles give: run with mvn -B test -Dtest=AppHelperExample. */
@RunWith(RobolectricTestRunner.class)
public class AppHelperExample {
    @Test
    public void run() throws Exception {
        // The inner AppHelper acts as a codec factory, and the outer one wraps the codec that
        // newCodec(0) returns.
        AppHelper gzip = new AppHelper(new AppHelper().newCodec(0));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        gzip.write(bytes, new java.util.HashMap<>(Map.of("user", "ada", "visits", 3)));
        System.out.println("gzip+Base64 codec: " + bytes.size() + " bytes, read back "
                + gzip.read(new ByteArrayInputStream(bytes.toByteArray())));
        // The printed type depends on the connectivity state Robolectric sets up for its
        // application.
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("network type: "
                + new AppHelper(context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkType());
        CodedOutputStream out = new CodedOutputStream();
        // An int32 of -1 is sign-extended to 64 bits, so after the tag byte the field takes ten
        // varint bytes: 08 FF FF FF FF FF FF FF FF FF 01.
        out.wrapper.writeInt32(1, -1);
        System.out.println("writeInt32(1, -1): " + HexFormat.of().formatHex(out.toByteArray()));
        // target holds the text built from the tag, which the tests expect to be UID and PID
        // followed by the tag.
        System.out.println(new AppHelper("log line").target);
    }
}
