package org.geometerplus.android.fbreader;

import stubserver.StubServer;

/**
 * The app's Application as the tests run it: the server stand-in is started first, and the native library folder,
 * which a device sets and Robolectric leaves empty (Fresco's loader reads it), is filled in.
 */
public class TestFBReaderApplication extends FBReaderApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
