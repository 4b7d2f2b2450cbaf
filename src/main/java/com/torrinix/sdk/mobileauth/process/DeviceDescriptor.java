package com.torrinix.sdk.mobileauth.process;

/**
 * What the Start step is told about the device. Immutable: the with* methods return a copy.
 */
public final class DeviceDescriptor {
    private final String ip;
    private final String mno;
    private final String desc;
    private final Throwable error;

    private DeviceDescriptor(String ip, String mno, String desc, Throwable error) {
        this.ip = ip;
        this.mno = mno;
        this.desc = desc;
        this.error = error;
    }

    /**
     * A descriptor carrying the device's IP address on the cellular network.
     */
    public static DeviceDescriptor ip(String ip) {
        return new DeviceDescriptor(ip, null, null, null);
    }

    /**
     * A descriptor carrying the mobile network operator.
     */
    public static DeviceDescriptor mno(String mno) {
        return new DeviceDescriptor(null, mno, null, null);
    }

    public DeviceDescriptor withError(Throwable error) {
        return new DeviceDescriptor(ip, mno, desc, error);
    }

    public DeviceDescriptor withDesc(String desc) {
        return new DeviceDescriptor(ip, mno, desc, error);
    }

    public String getIp() {
        return ip;
    }

    public String getMno() {
        return mno;
    }

    /**
     * The encoded descriptor sent to the back-end.
     */
    public String getDesc() {
        return desc;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public String toString() {
        return "DeviceDescriptor{ip=" + ip + ", mno=" + mno + ", error=" + error + "}";
    }
}
