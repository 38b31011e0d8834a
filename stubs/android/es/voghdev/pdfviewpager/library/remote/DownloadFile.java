/* Replacement for PdfViewPager (es.voghdev.pdfviewpager.library.remote.DownloadFile), written from this app's calls:
 * the nested Listener interface PdfViewActivity implements (onSuccess, onFailure, onProgressUpdate). */
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {

    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
