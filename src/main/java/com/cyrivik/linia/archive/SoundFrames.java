/*
 * Turns one seek_frames reply into playable audio. It builds a Frame for each entry under frames
 * and joins all their samples into one array, which SoundArchive writes to the AudioTrack. The
 * codec is read only from the first frame's info. A null reply, a codec other than pcm, or an
 * unreadable codec sets end and leaves no frames, which tells SoundArchive to stop.
 */
package com.cyrivik.linia.archive;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.msgpack.type.RawValue;
import org.msgpack.type.Value;
import org.msgpack.type.ValueFactory;
import org.msgpack.unpacker.Converter;

public class SoundFrames {
    private List<Frame> _frames;
    private short[] allData = new short[0];
    public boolean end = false;

    public SoundFrames(Object input) {
        _frames = new ArrayList<Frame>();

        if (input == null) {
            end = true;
            return;
        }
        Map<RawValue, Value> data = (Map<RawValue, Value>) input;

        List<Map> frames = (List<Map>) data.get(ValueFactory.createRawValue("frames"));

        Map<RawValue, Value> info = (Map<RawValue, Value>) frames.get(0).get(ValueFactory.createRawValue("info"));


        Value codec = info.get(ValueFactory.createRawValue("codec"));
        try {
            Converter converter_codec = new Converter(codec);
            String codecName = converter_codec.read(String.class);
            if (!codecName.equals("pcm")) {
                end = true;
                return;
            }
        } catch (IOException e) {
            end = true;
            return;
        }

        for (Map frame : frames) {
            _frames.add(new Frame(frame));
        }
        // Each join copies everything gathered so far into a new array.
        for (Frame f : _frames) {
            allData = concatenate(allData, f.data);
        }
    }

    public short[] getAllData() {
        return allData;
    }

    public List<Frame> getFrames() {
        return _frames;
    }


    public short[] concatenate(short[] a, short[] b) {
        int aLen = a.length;
        int bLen = b.length;
        // The result holds a then b: lengths 3 and 2 give 5 samples, with b at indices 3 and 4.
        short[] c = (short[]) Array.newInstance(a.getClass().getComponentType(), aLen + bLen);
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;

    }
}
