/*
 * Checks the app's start-up under Robolectric, and its manifest. The first test asserts that the
 * application is the FBReaderApplication that EnvConfig exposes, that a NetProvider and a positive
 * main thread id exist, and that LitePal created three tables. The second test parses the manifest
 * from src/main and requires android:exported on every component that has an intent filter.
 */
package com.ixneren.microbookroom.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ixneren.microbookroom.foundation.EnvConfig;
import com.ixneren.microbookroom.foundation.network.NetProvider;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class AppBootTest {

    @Test
    public void applicationBootsInTheMainProcessAndInitialisesItsParts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FBReaderApplication);
        assertEquals(RuntimeEnvironment.getApplication(), EnvConfig.application);
        assertEquals(EnvConfig.application, FBReaderApplication.getApplication());
        assertNotNull(NetProvider.get());
        assertTrue(FBReaderApplication.getMainThreadId() > 0);
        // the tables that assets/litepal.xml maps
        try (Cursor c = LitePal.getDatabase().rawQuery(
                "select count(*) from sqlite_master where type='table' and name in ('bookinfonew','bookhistory','searchhisbean')", null)) {
            // count(*) yields a single row, so the cursor must be moved onto it before reading; 3
            // means all three named tables exist.
            c.moveToFirst();
            assertEquals(3, c.getInt(0));
        }
    }

    /** Android 12 and later refuse to install a manifest whose components have intent filters but no android:exported. */
    @Test
    public void everyComponentWithAnIntentFilterSaysWhetherItIsExported() throws Exception {
        // The path is relative to the working directory, which must be the module folder for the
        // file to be found.
        Document manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/AndroidManifest.xml"));
        NodeList filters = manifest.getElementsByTagName("intent-filter");
        // Fails on a manifest with no filters, where the loop would otherwise pass without
        // checking anything.
        assertTrue(filters.getLength() > 0);
        for (int i = 0; i < filters.getLength(); i++) {
            // The filter's parent is the component that declares it; its android:name becomes the
            // failure message.
            Element component = (Element) filters.item(i).getParentNode();
            assertTrue(component.getAttribute("android:name"), component.hasAttribute("android:exported"));
        }
    }
}
