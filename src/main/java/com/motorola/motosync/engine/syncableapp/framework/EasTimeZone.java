package com.motorola.motosync.engine.syncableapp.framework;

import android.util.Log;

import com.motorola.motosync.engine.utils.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * The Calendar TimeZone element: the base64 of a 172-byte little-endian
 * TIME_ZONE_INFORMATION (bias in minutes, UTC = local + bias).
 */
public class EasTimeZone {
    private static final int SIZE = 172;
    private static final Charset UTF16LE = Charset.forName("UTF-16LE");

    public int Bias;
    public String StandardName;
    public EasSystemTime StandardDate;
    public int StandardBias;
    public String DaylightName;
    public EasSystemTime DaylightDate;
    public int DaylightBias;

    public EasTimeZone() {
    }

    public EasTimeZone(String base64) {
        byte[] raw = Base64.decode(base64 == null ? "" : base64.trim());
        ByteBuffer b = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN);
        b.put(raw, 0, Math.min(raw.length, SIZE));
        b.rewind();
        Bias = b.getInt(0);
        StandardName = ReadName(b, 4);
        StandardDate = ReadDate(b, 68);
        StandardBias = b.getInt(84);
        DaylightName = ReadName(b, 88);
        DaylightDate = ReadDate(b, 152);
        DaylightBias = b.getInt(168);
    }

    /** @return the base64 form sent to the server */
    @Override
    public String toString() {
        ByteBuffer b = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, Bias);
        WriteName(b, 4, StandardName);
        WriteDate(b, 68, StandardDate);
        b.putInt(84, StandardBias);
        WriteName(b, 88, DaylightName);
        WriteDate(b, 152, DaylightDate);
        b.putInt(168, DaylightBias);
        return Base64.encode(b.array());
    }

    public void LogRecord() {
        Log.i("MOTOSYNC", "TimeZone");
        Log.i("Bias            :", String.valueOf(Bias));
        Log.i("StandardBias    :", String.valueOf(StandardBias));
        Log.i("DaylightBias    :", String.valueOf(DaylightBias));
        if (StandardDate != null)
            Log.i("StandardDate    :", StandardDate.toString(2));
        if (DaylightDate != null)
            Log.i("DaylightDate    :", DaylightDate.toString(2));
    }

    private static String ReadName(ByteBuffer b, int off) {
        byte[] name = new byte[64];
        for (int i = 0; i < 64; i++)
            name[i] = b.get(off + i);
        String s = new String(name, UTF16LE);
        int end = s.indexOf('\0');
        return end < 0 ? s : s.substring(0, end);
    }

    private static void WriteName(ByteBuffer b, int off, String name) {
        if (name == null)
            return;
        byte[] raw = name.getBytes(UTF16LE);
        for (int i = 0; i < raw.length && i < 62; i++)
            b.put(off + i, raw[i]);
    }

    private static EasSystemTime ReadDate(ByteBuffer b, int off) {
        EasSystemTime t = new EasSystemTime();
        t.wYear = b.getShort(off);
        t.wMonth = b.getShort(off + 2);
        t.wDayOfWeek = b.getShort(off + 4);
        t.wDay = b.getShort(off + 6);
        t.wHour = b.getShort(off + 8);
        t.wMinute = b.getShort(off + 10);
        t.wSecond = b.getShort(off + 12);
        t.wMilliseconds = b.getShort(off + 14);
        return t;
    }

    private static void WriteDate(ByteBuffer b, int off, EasSystemTime t) {
        if (t == null)
            return;
        int[] v = { t.wYear, t.wMonth, t.wDayOfWeek, t.wDay, t.wHour, t.wMinute, t.wSecond,
                t.wMilliseconds };
        for (int i = 0; i < v.length; i++)
            b.putShort(off + 2 * i, (short) v[i]);
    }
}
