// Stand-in for a BlackBerry service record: a uid and its application data.
package net.rim.device.api.servicebook;

public class ServiceRecord {
    private final String uid;
    private final byte[] data;

    public ServiceRecord(String uid, byte[] data) {
        this.uid = uid;
        this.data = data;
    }

    public boolean isValid() {
        return true;
    }

    public boolean isDisabled() {
        return false;
    }

    public String getUid() {
        return uid;
    }

    public byte[] getApplicationData() {
        return data;
    }
}
