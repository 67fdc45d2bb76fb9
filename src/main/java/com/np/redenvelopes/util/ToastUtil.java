/*
 * Shows short or long toasts from a string resource id or from plain text. Every public overload
 * funnels into one of two private showToast methods, which call Toast.makeText and show.
 */
package com.np.redenvelopes.util;

import android.content.Context;
import android.widget.Toast;

import com.np.redenvelopes.interf.NApplication;

public class ToastUtil {

	public static void showLongToast(int textId) {
		// Overloads without a context use NApplication.context. Like all toasts, these must be shown
		// from a thread with a Looper.
		showToast(NApplication.context, textId, Toast.LENGTH_LONG);
	}

	public static void showLongToast(Context ctx, int textId) {
		showToast(ctx, textId, Toast.LENGTH_LONG);
	}

	public static void showShortToast(int textId) {
		showToast(NApplication.context, textId, Toast.LENGTH_SHORT);
	}

	public static void showShortToast(Context ctx, int textId) {
		showToast(ctx, textId, Toast.LENGTH_SHORT);
	}

	public static void showShortToast(Context ctx, String text) {
		showToast(ctx, text, Toast.LENGTH_SHORT);
	}

	/**
	 * textId must be a string resource id; Toast.makeText throws Resources.NotFoundException for
	 * an unknown one.
	 */
	private static void showToast(Context ctx, int textId, int duration) {
		Toast.makeText(ctx, textId, duration).show();
	}

	private static void showToast(Context ctx, String text, int duration) {
		Toast.makeText(ctx, text, duration).show();
	}
}
