/* Replacement for PdfViewPager (es.voghdev.pdfviewpager.library.util.FileUtil), written from this app's calls:
 * extractFileNameFromURL(String). */
package es.voghdev.pdfviewpager.library.util;

public final class FileUtil {

    /** Used when the URL's last path segment is empty. */
    public static final String DEFAULT_FILE_NAME = "download.pdf";

    private FileUtil() {
    }

    /**
     * The last path segment of the URL, without query ("?...") or fragment ("#...").
     * E.g. "https://host/a/b/file.pdf?x=1" gives "file.pdf"; "https://host/book/pdf?token=t" gives "pdf".
     * Returns DEFAULT_FILE_NAME when that segment is empty or the URL is null.
     */
    public static String extractFileNameFromURL(String url) {
        if (url == null) {
            return DEFAULT_FILE_NAME;
        }
        String s = url;
        int cut = s.indexOf('#');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        cut = s.indexOf('?');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        String name = s.substring(s.lastIndexOf('/') + 1);
        return name.isEmpty() ? DEFAULT_FILE_NAME : name;
    }
}
