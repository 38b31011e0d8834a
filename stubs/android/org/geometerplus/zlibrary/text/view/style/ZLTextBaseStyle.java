/* Stand-in for FBReader's ZLTextBaseStyle (org.geometerplus.zlibrary.text.view.style), written from this app's
 * calls (ChangeLineSpaceAction): getLineSpacePercent() and setLineSpaceOption(int). The option is kept in
 * tenths (12 = 120 %), as the caller sets percent / 10 + delta. Nothing is laid out with it. */
package org.geometerplus.zlibrary.text.view.style;

public class ZLTextBaseStyle {
    private int myLineSpaceOption = 12;

    public int getLineSpacePercent() {
        return myLineSpaceOption * 10;
    }

    public void setLineSpaceOption(int value) {
        myLineSpaceOption = value;
    }
}
