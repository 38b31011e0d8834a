/* Stand-in for FBReader's FBAction (org.geometerplus.fbreader.fbreader), written from the repo's actions that
 * extend it: constructor (FBReaderApp), protected field Reader, protected abstract run(Object...).
 * FBReaderApp.runAction(id, params) runs an action registered under id (none is registered in this stand-in). */
package org.geometerplus.fbreader.fbreader;

public abstract class FBAction {
    protected final FBReaderApp Reader;

    public FBAction(FBReaderApp fbreader) {
        Reader = fbreader;
    }

    protected abstract void run(Object... params);
}
