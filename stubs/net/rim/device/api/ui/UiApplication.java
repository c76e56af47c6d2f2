// Stand-in for the BlackBerry UiApplication: one application object for the process.
package net.rim.device.api.ui;

import net.rim.device.api.system.Application;

public class UiApplication extends Application {
    private static final UiApplication app = new UiApplication();

    public static UiApplication getUiApplication() {
        return app;
    }
}
