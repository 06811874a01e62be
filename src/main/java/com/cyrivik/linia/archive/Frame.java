/*
 * Decodes one archive frame from a MessagePack map. The timestamp under info becomes a seven-field
 * array with a zero-based month, and raw_bytes become 16-bit little-endian samples. If conversion
 * throws IOException, the error is printed and data stays empty.
 */
package com.cyrivik.linia.archive;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

import org.msgpack.type.RawValue;
import org.msgpack.type.Value;
import org.msgpack.type.ValueFactory;
import org.msgpack.unpacker.Converter;

public class Frame {
    public short[] data = new short[0];
    public int[] timeStamp;

    public Frame(Map<RawValue, Value> frame) {
        Map<RawValue, Value> info = (Map<RawValue, Value>) frame.get(ValueFactory.createRawValue("info"));
        Value raw_bytes = frame.get(ValueFactory.createRawValue("raw_bytes"));
        Value timestamp = info.get(ValueFactory.createRawValue("timestamp"));
        try {
            Converter converter = new Converter(timestamp);
            timeStamp = converter.read(int[].class);
            // The server sends a one-based month, and DateWork.initDateInArray expects Calendar's
            // zero-based one.
            timeStamp[1] -= 1;
            converter = new Converter(raw_bytes);
            byte[] bytearr = converter.read(byte[].class);

            // There are two bytes per sample, so an odd trailing byte is dropped; bytes 01 00 FF
            // FF give samples 1 and -1.
            data = new short[bytearr.length / 2];
            ByteBuffer.wrap(bytearr)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer().get(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
