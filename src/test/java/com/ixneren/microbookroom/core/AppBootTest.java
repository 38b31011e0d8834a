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
            c.moveToFirst();
            assertEquals(3, c.getInt(0));
        }
    }
}
