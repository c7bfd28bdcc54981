package androidx.datastore.preferences.protobuf;

import app.helper.AppHelper;

import java.io.ByteArrayOutputStream;

/** Stand-in for DataStore's protobuf output stream: writes the wire format into memory. */
public class p_2 extends ByteArrayOutputStream {
    public final AppHelper c = new AppHelper(this);

    public void P(int field, int wireType) {
        varint((field << 3) | wireType);
    }

    public void F(int field, int value) {
        P(field, 5);
        for (int i = 0; i < 4; i++) {
            write(value >>> (8 * i));
        }
    }

    public void H(int field, long value) {
        P(field, 1);
        for (int i = 0; i < 8; i++) {
            write((int) (value >>> (8 * i)));
        }
    }

    public void Q(int field, int value) {
        P(field, 0);
        varint(value & 0xFFFFFFFFL);
    }

    public void S(int field, long value) {
        P(field, 0);
        varint(value);
    }

    public void J(int field, int value) {
        S(field, value);
    }

    public void B(int field, boolean value) {
        Q(field, value ? 1 : 0);
    }

    public void D(int field, h_2 value) {
        P(field, 2);
        varint(value.bytes.length);
        write(value.bytes, 0, value.bytes.length);
    }

    public void L(int field, b_2 message, d1 schema) {
        p_2 body = new p_2();
        schema.h(message, body.c);
        P(field, 2);
        varint(body.size());
        write(body.buf, 0, body.size());
    }

    private void varint(long value) {
        while ((value & ~0x7FL) != 0) {
            write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        write((int) value);
    }
}
