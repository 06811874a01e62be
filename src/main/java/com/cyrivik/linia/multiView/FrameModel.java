package com.cyrivik.linia.multiView;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.Map;

import org.msgpack.type.Value;
import org.msgpack.type.ValueFactory;
import org.msgpack.unpacker.Converter;

public class FrameModel {
    private Bitmap _bitmap;
    public boolean end = false;
    public long mSecond, def;
    public int[] timestamp;
    public byte[] data;

    public void setBitmap(Bitmap bitmap) {
        _bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }

    public FrameModel(Object message) {
        if (message == null) {
            end = true;
            data = new byte[0];
            return;
        }
        Map frameData = (Map) message;
        Map mapFrame = (Map) frameData.get(ValueFactory.createRawValue("frame"));
        Map info = (Map) mapFrame.get(ValueFactory.createRawValue("info"));
        Value value = (Value) mapFrame.get(ValueFactory.createRawValue("raw_bytes"));
        Value valTimestp = (Value) info.get(ValueFactory.createRawValue("timestamp"));
        try {
            timestamp = new Converter(valTimestp).read(int[].class);
            timestamp[1]--;
            data = new byte[0];
            data = new Converter(value).read(byte[].class);
        } catch (IOException ignore) {
        }
    }

}
