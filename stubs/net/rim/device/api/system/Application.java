// Stand-in for the BlackBerry Application: key listeners are kept, invokeLater runs on a new thread.
package net.rim.device.api.system;

import java.util.Vector;

public class Application {
    private final Vector keyListeners = new Vector();

    public void addKeyListener(KeyListener listener) {
        keyListeners.addElement(listener);
    }

    public void invokeLater(Runnable runnable) {
        new Thread(runnable).start();
    }
}
