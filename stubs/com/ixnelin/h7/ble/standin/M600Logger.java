/*
 * Stand-in for the m600 Bluetooth LE temperature logger (a device that can't be had here). It keeps
 * what such a logger keeps: its number, battery, sensor reading, clock, settings, the six goods-info
 * texts and its log of samples, and it records a sample every record interval while recording. It
 * advertises a scan record (flags, name, then a manufacturer field with number, state, battery,
 * warning, temperature and thresholds), offers the GATT service fff0 (write fff3, notify fff4 with
 * its 2902 descriptor) and answers the 20-byte frames the app writes: AA, length, message, data,
 * padded with FF. Temperatures go out as a whole part (bit 7 the sign, bits 0-6 the magnitude) and
 * a signed hundredths byte. Settings that are written are kept, so a later read shows them.
 * The Robolectric side, which makes it seen by scans and takes the phone's GATT connection, is the
 * test helper com.ixnelin.h7.ble.standin.LoggerInRange in src/test.
 */
package com.ixnelin.h7.ble.standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class M600Logger {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int STATE_WAITING = 0;
    private static final int STATE_RECORDING = 3;
    private static final int STATE_STOPPED = 4;

    private static final int FRAME = 20;
    private static final long MINUTE = 60 * 1000L;
    private static final TimeZone NAIVE = TimeZone.getTimeZone("UTC");
    // gap between two notifications of one answer
    private static final int NOTIFY_GAP = 15;

    private final String mName;
    private final String mAddress;
    private final char mPrefix;
    private final char mCode;
    private final int mId;
    private int mBattery = 86;
    private float mTemperature = 5.25f;

    private int mState = STATE_WAITING;
    private int mLanguage = 1;
    private int mProperty;
    private int mUnit = 1;
    private int mPowerOnDelay;
    private int mInterval = 5;
    private int mRecordDelay;
    private float mWarnMax = 8f;
    private float mWarnMin = 2f;
    private int mStartMode;
    private int mReportZone = 8;
    private int mWarnType = 1;
    private int mButtonShutDown = 1;

    // the clock keeps local wall time as if it were UTC, with the zone byte beside it
    private long mClockBase = 1714550400000L; // 2024-05-01 08:00:00
    private long mElapsedBase = SystemClock.elapsedRealtime();
    private int mZone = 8;

    private final byte[][] mGoods = new byte[6][];
    private final ByteArrayOutputStream[] mGoodsIn = new ByteArrayOutputStream[6];
    private long mRecordStart;
    private final List<Float> mSamples = new ArrayList<>();
    private final List<byte[]> mReceived = new ArrayList<>();

    public M600Logger(String name, String address, char prefix, char code, int id) {
        mName = name;
        mAddress = address;
        mPrefix = prefix;
        mCode = code;
        mId = id;
        for (int i = 0; i < mGoods.length; i++) {
            mGoods[i] = new byte[0];
        }
        mRecordStart = now();
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    /** What its sensor reads now, in degrees Celsius. */
    public synchronized void setTemperature(float celsius) {
        catchUp();
        mTemperature = celsius;
    }

    public synchronized void setGoodsInfo(int field, String text) {
        mGoods[field] = text.getBytes();
    }

    /**
     * Holds a finished log: the given samples, one record interval apart, ending one interval
     * before now; the logger is stopped.
     */
    public synchronized void finishedRecord(float... celsius) {
        mSamples.clear();
        for (float t : celsius) {
            mSamples.add(t);
        }
        mRecordStart = now() - celsius.length * mInterval * MINUTE;
        mState = STATE_STOPPED;
    }

    /** 1 Celsius, 0 Fahrenheit. */
    public synchronized int getUnit() {
        return mUnit;
    }

    public synchronized float getWarnMax() {
        return mWarnMax;
    }

    public synchronized float getWarnMin() {
        return mWarnMin;
    }

    /** 1 single, 2 cumulative, 3 no alarm. */
    public synchronized int getWarnType() {
        return mWarnType;
    }

    public synchronized String getGoodsInfo(int field) {
        return new String(mGoods[field]);
    }

    /** Every frame written to it so far, in order. */
    public synchronized List<byte[]> getReceived() {
        return new ArrayList<>(mReceived);
    }

    /** Its advertising data, 62 bytes as a scan hands them over. */
    public synchronized byte[] scanRecord() {
        catchUp();
        ByteBuffer b = ByteBuffer.allocate(62);
        b.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        byte[] name = mName.getBytes();
        b.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        b.put((byte) 18).put((byte) 0xFF).put((byte) 0x4D).put((byte) 0x36);
        b.put((byte) mPrefix).put((byte) mCode).putInt(mId);
        b.put((byte) mState).put((byte) mBattery);
        b.put((byte) (isWarning() ? 1 : 0));
        putTemperature(b, mTemperature);
        putTemperature(b, mWarnMax);
        putTemperature(b, mWarnMin);
        return b.array();
    }

    /** The GATT service it offers: fff0 with the write characteristic fff3 and notify fff4. */
    public BluetoothGattService gattService() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        return service;
    }

    /**
     * The link to one phone: the callback the phone's Bluetooth stack calls for this connection.
     * It passes every event on to the phone's own callback; a write to fff3 also reaches the
     * logger, whose answers go back as fff4 notifications, one after another on the air handler,
     * once the phone has switched them on through the 2902 descriptor.
     */
    public Link link(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCallback phone, Handler air) {
        return new Link(gatt, service.getCharacteristic(NOTIFY), phone, air);
    }

    public class Link extends BluetoothGattCallback {
        private final BluetoothGatt mGatt;
        private final BluetoothGattCharacteristic mNotify;
        private final BluetoothGattCallback mPhone;
        private final Handler mAir;
        private boolean mNotifying;
        private long mFree;

        Link(BluetoothGatt gatt, BluetoothGattCharacteristic notify, BluetoothGattCallback phone, Handler air) {
            mGatt = gatt;
            mNotify = notify;
            mPhone = phone;
            mAir = air;
        }

        /** The logger takes the connection the phone asked for. */
        public void accept() {
            mAir.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPhone.onConnectionStateChange(mGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
                }
            }, 50);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mPhone.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mPhone.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (CCCD.equals(descriptor.getUuid()) && descriptor.getCharacteristic().getUuid().equals(NOTIFY)) {
                mNotifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            mPhone.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue();
            mPhone.onCharacteristicWrite(gatt, characteristic, status);
            if (!WRITE.equals(characteristic.getUuid()) || frame == null) {
                return;
            }
            List<byte[]> answers = receive(frame);
            if (mNotifying) {
                send(answers);
            }
        }

        private synchronized void send(List<byte[]> answers) {
            long at = Math.max(mFree, SystemClock.uptimeMillis());
            for (final byte[] answer : answers) {
                at += NOTIFY_GAP;
                mAir.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        mNotify.setValue(answer);
                        mPhone.onCharacteristicChanged(mGatt, mNotify);
                    }
                }, at);
            }
            mFree = at;
        }
    }

    /**
     * Takes one frame the phone wrote and returns the frames it answers with, in order.
     */
    private synchronized List<byte[]> receive(byte[] frame) {
        mReceived.add(frame.clone());
        catchUp();
        List<byte[]> out = new ArrayList<>();
        if (frame.length < 3 || (frame[0] & 0xFF) != 0xAA) {
            return out;
        }
        int length = frame[1] & 0xFF;
        int msg = frame[2] & 0xFF;
        byte[] data = Arrays.copyOfRange(frame, 3, Math.min(frame.length, 3 + Math.min(length, FRAME - 3)));
        switch (msg) {
            case 0x00: // start recording, taken only while waiting
                if (mState == STATE_WAITING) {
                    mState = STATE_RECORDING;
                    mSamples.clear();
                    mRecordStart = now();
                    catchUp();
                }
                out.add(ack(msg));
                break;
            case 0x02:
                mWarnMin = temperature(data[0], data[1]);
                out.add(ack(msg));
                break;
            case 0x03:
                mWarnMax = temperature(data[0], data[1]);
                out.add(ack(msg));
                break;
            case 0x04:
                if (data.length > 0 && data[0] == 1) {
                    sendLog(out);
                } else {
                    out.add(frame(0x04, live()));
                }
                break;
            case 0x05:
                if (length >= 7) {
                    setClock(data);
                } else {
                    mReportZone = data[0];
                }
                out.add(ack(msg));
                break;
            case 0x06:
                if (mState == STATE_RECORDING) {
                    mState = STATE_STOPPED;
                }
                out.add(ack(msg));
                break;
            case 0x07:
                mButtonShutDown = data[0];
                out.add(ack(msg));
                break;
            case 0x09:
                mWarnType = data[0];
                out.add(ack(msg));
                break;
            case 0x0B:
                setConfig(data[0], data[1]);
                out.add(ack(msg));
                break;
            case 0x0C:
                takeGoodsChunk(length, data);
                out.add(ack(msg));
                break;
            case 0x0D:
                out.add(frame(0x0D, configPage0()));
                out.add(frame(0x0D, configPage1()));
                break;
            case 0x0E:
                for (int field = 0; field < mGoods.length; field++) {
                    goodsFrames(field, out);
                }
                break;
            case 0x0F:
                detailPages(out);
                break;
            default:
                break;
        }
        return out;
    }

    private void setConfig(int field, byte value) {
        if (field == 0x01) {
            mLanguage = value;
        } else if (field == 0x02) {
            mProperty = value;
        } else if (field == 0x03) {
            mUnit = value;
        } else if (field == 0x04) {
            mRecordDelay = value;
        }
    }

    /**
     * Goods text comes in chunks of at most 16 bytes after the field byte; a length byte above
     * 17 marks a full chunk with more to follow, the last chunk has its own length.
     */
    private void takeGoodsChunk(int length, byte[] data) {
        int field = data[0];
        if (field < 0 || field >= mGoods.length) {
            return;
        }
        if (mGoodsIn[field] == null) {
            mGoodsIn[field] = new ByteArrayOutputStream();
        }
        boolean last = length <= 17;
        int count = last ? length - 1 : 16;
        mGoodsIn[field].write(data, 1, Math.min(count, data.length - 1));
        if (last) {
            mGoods[field] = mGoodsIn[field].toByteArray();
            mGoodsIn[field] = null;
        }
    }

    /** Sends one goods text the way the app writes one: chunks of 16 bytes after the field byte. */
    private void goodsFrames(int field, List<byte[]> out) {
        byte[] text = mGoods[field];
        int packs = Math.max(1, (text.length + 15) / 16);
        for (int i = 0; i < packs; i++) {
            int remaining = text.length - i * 16;
            boolean last = i == packs - 1;
            byte[] data = new byte[1 + (last ? remaining : 16)];
            data[0] = (byte) field;
            System.arraycopy(text, i * 16, data, 1, data.length - 1);
            byte[] f = frame(0x0E, data);
            f[1] = (byte) (last ? remaining + 1 : remaining + packs - i);
            out.add(f);
        }
    }

    private byte[] configPage0() {
        ByteBuffer b = ByteBuffer.allocate(16);
        b.put((byte) 0).putInt(mId);
        b.put((byte) mLanguage).put((byte) mProperty).put((byte) mUnit).put((byte) mPowerOnDelay);
        b.put((byte) mState).putShort((short) mInterval).put((byte) mRecordDelay);
        b.put((byte) 1).put((byte) 0).put((byte) 3);
        return b.array();
    }

    private byte[] configPage1() {
        ByteBuffer b = ByteBuffer.allocate(16);
        b.put((byte) 1);
        putTemperature(b, mWarnMax);
        putTemperature(b, mWarnMin);
        b.put((byte) mStartMode).put((byte) mReportZone).put((byte) mWarnType).put((byte) mButtonShutDown);
        putTime(b, now());
        b.put((byte) mZone);
        return b.array();
    }

    private byte[] live() {
        ByteBuffer b = ByteBuffer.allocate(8);
        putTime(b, now());
        putTemperature(b, mTemperature);
        return b.array();
    }

    /** The log, eight samples a frame, then the end frame. */
    private void sendLog(List<byte[]> out) {
        for (int i = 0; i < mSamples.size(); i += 8) {
            int n = Math.min(8, mSamples.size() - i);
            ByteBuffer b = ByteBuffer.allocate(n * 2);
            for (int k = 0; k < n; k++) {
                putTemperature(b, mSamples.get(i + k));
            }
            out.add(frame(0x04, b.array()));
        }
        out.add(frame(0x88, new byte[0]));
    }

    /** Summary pages 0..3 of the log. */
    private void detailPages(List<byte[]> out) {
        long interval = mInterval * MINUTE;
        int n = mSamples.size();
        long end = mState == STATE_RECORDING || n == 0 ? now() : mRecordStart + (n - 1) * interval;
        ByteBuffer p0 = ByteBuffer.allocate(15);
        p0.put((byte) 0);
        putTime(p0, mRecordStart);
        p0.put((byte) mZone);
        putTime(p0, end);
        p0.put((byte) mZone);
        out.add(frame(0x0F, p0.array()));

        double sum = 0;
        double kinetic = 0;
        int above = 0;
        int below = 0;
        int maxAt = 0;
        int minAt = 0;
        for (int i = 0; i < n; i++) {
            float t = mSamples.get(i);
            sum += t;
            kinetic += Math.exp(-10000.0 / (t + 273.15));
            if (t > mWarnMax) {
                above++;
            }
            if (t < mWarnMin) {
                below++;
            }
            if (t > mSamples.get(maxAt)) {
                maxAt = i;
            }
            if (t < mSamples.get(minAt)) {
                minAt = i;
            }
        }
        // mean kinetic temperature with an activation energy of 83.144 kJ/mol (dH/R = 10000 K)
        float mkt = n == 0 ? 0 : (float) (10000.0 / -Math.log(kinetic / n) - 273.15);
        ByteBuffer p1 = ByteBuffer.allocate(12);
        p1.put((byte) 1);
        putDuration(p1, end - mRecordStart);
        p1.putShort((short) n);
        putTemperature(p1, n == 0 ? 0 : (float) (sum / n));
        putTemperature(p1, mkt);
        out.add(frame(0x0F, p1.array()));

        ByteBuffer p2 = ByteBuffer.allocate(11);
        p2.put((byte) 2);
        putDuration(p2, above * interval);
        putDuration(p2, below * interval);
        out.add(frame(0x0F, p2.array()));

        ByteBuffer p3 = ByteBuffer.allocate(17);
        p3.put((byte) 3);
        putTime(p3, mRecordStart + maxAt * interval);
        putTemperature(p3, n == 0 ? 0 : mSamples.get(maxAt));
        putTime(p3, mRecordStart + minAt * interval);
        putTemperature(p3, n == 0 ? 0 : mSamples.get(minAt));
        out.add(frame(0x0F, p3.array()));
    }

    private boolean isWarning() {
        return mWarnMax != mWarnMin && (mTemperature > mWarnMax || mTemperature < mWarnMin);
    }

    /** While recording, one sample of the sensor's reading for each record interval passed. */
    private void catchUp() {
        if (mState != STATE_RECORDING) {
            return;
        }
        long interval = mInterval * MINUTE;
        while (mRecordStart + mSamples.size() * interval <= now()) {
            mSamples.add(mTemperature);
        }
    }

    private long now() {
        return mClockBase + SystemClock.elapsedRealtime() - mElapsedBase;
    }

    /** Sets the clock from seconds, minutes, hour, day, month (1-12), year - 2000 and the zone. */
    private void setClock(byte[] d) {
        Calendar c = Calendar.getInstance(NAIVE);
        c.clear();
        c.set(2000 + d[5], d[4] - 1, d[3], d[2], d[1], d[0]);
        long shift = c.getTimeInMillis() - now();
        mClockBase += shift;
        mRecordStart += shift;
        mZone = d[6];
    }

    private static void putTime(ByteBuffer b, long time) {
        Calendar c = Calendar.getInstance(NAIVE);
        c.setTimeInMillis(time);
        b.put((byte) c.get(Calendar.SECOND)).put((byte) c.get(Calendar.MINUTE)).put((byte) c.get(Calendar.HOUR_OF_DAY));
        b.put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) (c.get(Calendar.MONTH) + 1)).put((byte) (c.get(Calendar.YEAR) - 2000));
    }

    /** Days (two bytes), hours, minutes, seconds. */
    private static void putDuration(ByteBuffer b, long millis) {
        long s = millis / 1000;
        b.putShort((short) (s / 86400)).put((byte) (s / 3600 % 24)).put((byte) (s / 60 % 60)).put((byte) (s % 60));
    }

    private static void putTemperature(ByteBuffer b, float celsius) {
        int hundredths = Math.round(celsius * 100);
        int whole = hundredths / 100;
        b.put((byte) (whole < 0 ? 0x80 | -whole : whole)).put((byte) (hundredths % 100));
    }

    private static float temperature(byte whole, byte hundredths) {
        int w = (whole & 0x80) != 0 ? -(whole & 0x7F) : whole;
        return Math.round((w + hundredths * 0.01f) * 100) / 100f;
    }

    private static byte[] ack(int msg) {
        return frame(0x82, new byte[]{(byte) msg});
    }

    private static byte[] frame(int msg, byte[] data) {
        byte[] f = new byte[FRAME];
        Arrays.fill(f, (byte) 0xFF);
        f[0] = (byte) 0xAA;
        f[1] = (byte) data.length;
        f[2] = (byte) msg;
        System.arraycopy(data, 0, f, 3, data.length);
        return f;
    }
}
