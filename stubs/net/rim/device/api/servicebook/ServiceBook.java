// Stand-in for the BlackBerry service book: the emulated phone has no service records.
package net.rim.device.api.servicebook;

public class ServiceBook {
    private static final ServiceBook book = new ServiceBook();

    public static ServiceBook getSB() {
        return book;
    }

    public ServiceRecord[] findRecordsByCid(String cid) {
        return new ServiceRecord[0];
    }
}
