// Stand-in for the BlackBerry browser API (not served by any registry): one session per uid.
package net.rim.blackberry.api.browser;

public class Browser {
    public static BrowserSession getSession(String uid) {
        return new BrowserSession(uid);
    }
}
