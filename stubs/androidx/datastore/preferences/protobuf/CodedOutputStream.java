/*
 * The real CodedOutputStream is abstract and is obtained from its newInstance factories; this stub
 * is a ByteArrayOutputStream with a public constructor.
 */
package androidx.datastore.preferences.protobuf;

import app.helper.AppHelper;

import java.io.ByteArrayOutputStream;

/** Stand-in for DataStore's protobuf output stream: writes the wire format into memory. */
public class CodedOutputStream extends ByteArrayOutputStream {
    public final AppHelper wrapper = new AppHelper(this);

    public void writeTag(int field, int wireType) {
        varint((field << 3) | wireType);
    }

    public void writeFixed32(int field, int value) {
        writeTag(field, 5);
        for (int i = 0; i < 4; i++) {
            write(value >>> (8 * i));
        }
    }

    public void writeFixed64(int field, long value) {
        writeTag(field, 1);
        for (int i = 0; i < 8; i++) {
            write((int) (value >>> (8 * i)));
        }
    }

    public void writeUInt32(int field, int value) {
        writeTag(field, 0);
        varint(value & 0xFFFFFFFFL);
    }

    public void writeUInt64(int field, long value) {
        writeTag(field, 0);
        varint(value);
    }

    public void writeInt32(int field, int value) {
        writeUInt64(field, value);
    }

    public void writeBool(int field, boolean value) {
        writeUInt32(field, value ? 1 : 0);
    }

    public void writeBytes(int field, ByteString value) {
        writeTag(field, 2);
        varint(value.bytes.length);
        write(value.bytes, 0, value.bytes.length);
    }

    public void writeMessage(int field, MessageLite message, Schema schema) {
        CodedOutputStream body = new CodedOutputStream();
        schema.writeTo(message, body.wrapper);
        writeTag(field, 2);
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
