/*
 * Unpacks one msgpack frame message into a timestamp array and raw bytes, with a slot for a
 * decoded bitmap. A null message marks the end of the stream and gets empty data.
 */
package com.cyrivik.linia.multiView;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.Map;

import org.msgpack.type.Value;
import org.msgpack.type.ValueFactory;
import org.msgpack.unpacker.Converter;

public class FrameModel {
    private Bitmap bitmap;
    public boolean end = false;
    public long mSecond, def;
    public int[] timestamp;
    public byte[] data;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public FrameModel(Object message) {
        if (message == null) {
            end = true;
            data = new byte[0];
            return;
        }
        // Expects a map whose "frame" entry holds "info" (with "timestamp") and "raw_bytes"; a
        // missing key throws NullPointerException, which is not caught.
        Map frameData = (Map) message;
        Map mapFrame = (Map) frameData.get(ValueFactory.createRawValue("frame"));
        Map info = (Map) mapFrame.get(ValueFactory.createRawValue("info"));
        Value rawBytes = (Value) mapFrame.get(ValueFactory.createRawValue("raw_bytes"));
        Value timestampValue = (Value) info.get(ValueFactory.createRawValue("timestamp"));
        try {
            timestamp = new Converter(timestampValue).read(int[].class);
            // The second timestamp element is decreased by one.
            timestamp[1]--;
            // If reading the timestamp throws, this line is never reached and data stays null; if
            // only the raw bytes fail, data is left empty.
            data = new byte[0];
            data = new Converter(rawBytes).read(byte[].class);
        } catch (IOException ignore) {
        }
    }

}
