/* Stand-in for FBReader's ZLibrary (org.geometerplus.zlibrary.core.library), written from this app's calls
 * (PdfWebViewActivity): ZLibrary.Instance().getOrientationOption().getValue() / setValue(String), values
 * "portrait" / "landscape" (default "system"). The option lives in memory only, for the life of the process. */
package org.geometerplus.zlibrary.core.library;

public final class ZLibrary {
    private static ZLibrary ourInstance;

    private final Option myOrientationOption = new Option("system");

    public static synchronized ZLibrary Instance() {
        if (ourInstance == null) {
            ourInstance = new ZLibrary();
        }
        return ourInstance;
    }

    private ZLibrary() {
    }

    public Option getOrientationOption() {
        return myOrientationOption;
    }

    /** A string setting. */
    public static final class Option {
        private volatile String myValue;

        Option(String defaultValue) {
            myValue = defaultValue;
        }

        public String getValue() {
            return myValue;
        }

        public void setValue(String value) {
            myValue = value;
        }
    }
}
