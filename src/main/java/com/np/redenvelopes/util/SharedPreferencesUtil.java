/*
 * Wraps one named SharedPreferences file, opened once in the constructor, with typed
 * set/get/remove overloads. Java picks the overload from the value's type: set(k, 1) stores an
 * int, 1L a long and 1f a float. Reads must pass a default of the same type.
 */
package com.np.redenvelopes.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

	// 文件的访问权限
	public final static int PRIVATE = Context.MODE_PRIVATE;
	public final static int OTHER_READ = Context.MODE_WORLD_READABLE;
	public final static int OTHER_READ_AND_WRITE = Context.MODE_WORLD_WRITEABLE;

	private SharedPreferences sp;

	public SharedPreferencesUtil(String name, int accessType, Context context) {
		sp = context.getSharedPreferences(name, accessType);
	}

	public void set(String k, boolean v) {
		// Each write opens its own editor, and commit() writes to disk synchronously, blocking the
		// calling thread; its success flag is dropped.
		sp.edit().putBoolean(k, v).commit();
	}

	public void set(String k, float v) {
		sp.edit().putFloat(k, v).commit();
	}

	public void set(String k, int v) {
		sp.edit().putInt(k, v).commit();
	}

	public void set(String k, long v) {
		sp.edit().putLong(k, v).commit();
	}

	public void set(String k, String v) {
		sp.edit().putString(k, v).commit();
	}

	public void remove(String k){
		sp.edit().remove(k).commit();
	}

	public boolean get(String k, boolean defValue) {
		// Returns defValue when the key is absent. A key stored under another type throws
		// ClassCastException.
		return sp.getBoolean(k, defValue);
	}

	public float get(String k, float defValue) {
		return sp.getFloat(k, defValue);
	}

	public int get(String k, int defValue) {
		return sp.getInt(k, defValue);
	}

	public long get(String k, long defValue) {
		return sp.getLong(k, defValue);
	}

	public String get(String k, String defValue) {
		return sp.getString(k, defValue);
	}

}
