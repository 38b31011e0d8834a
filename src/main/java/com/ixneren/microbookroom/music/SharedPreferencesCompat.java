package com.ixneren.microbookroom.music;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat {
	/**
	 * Looked up once at class load; stays null when Editor has no apply().
	 */
	private static final Method sApplyMethod = findApplyMethod();

	private static Method findApplyMethod() {
		Method m = null;
		try {
			Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
			m = cls.getMethod("apply");
		} catch (NoSuchMethodException x) {
			// fall through
		}
		return m;
	}

	// Uses apply() when it is available, otherwise falls back to commit().
	public static void apply(SharedPreferences.Editor editor) {
		if ((sApplyMethod != null)) {
			try {
				sApplyMethod.invoke(editor);
				return;
			} catch (InvocationTargetException x) {
				// fall through
			} catch (IllegalAccessException x) {
				// fall through
			}
		}
		// Reached when apply() is absent or invoking it threw; commit() then writes synchronously
		// instead.
		editor.commit();
	}
}
