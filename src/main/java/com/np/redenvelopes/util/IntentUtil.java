/*
 * Static helpers that build an explicit Intent for a target Activity class and start it,
 * optionally with a Bundle of extras, a task flag, a request code or a caller-supplied Intent. The
 * go2ActivityAndFinish* variants also close the calling screen, so they require the Context to be
 * an Activity; otherwise the cast throws ClassCastException.
 */
package com.np.redenvelopes.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtil {


    /**
     * Starts the target first, then finishes the caller, so Back from the new screen does not
     * return to the caller.
     */
    public static void go2ActivityAndFinish(Context cxt, Class<?> cls) {
        Intent intent = new Intent(cxt, cls);
        Activity activity = (Activity) cxt;
        activity.startActivity(intent);
        activity.finish();
    }

    public static void go2ActivityAndFinish(Context cxt, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(cxt, cls);
        intent.putExtras(bundle);
        Activity activity = (Activity) cxt;
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP: if the target already runs in the task, the activities above it are
     * closed instead of a second copy being stacked.
     */
    public static void go2ActivityAndFinish2Top(Context cxt, Class<?> cls) {
        Intent intent = new Intent(cxt, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity activity = (Activity) cxt;
        activity.startActivity(intent);
        activity.finish();
    }

    public static void go2ActivityAndFinish2Top(Context cxt, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(cxt, cls);
        intent.putExtras(bundle);
        // setFlags replaces every flag on the Intent rather than adding one, so this is the only
        // flag it carries.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity activity = (Activity) cxt;
        activity.startActivity(intent);
        activity.finish();
    }

    public static void go2ActivityAndFinishSingleTop(Context cxt, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(cxt, cls);
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_SINGLE_TOP: when an instance of the target is already at the top of the
        // stack, that instance gets the Intent through onNewIntent and no new one is created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Activity activity = (Activity) cxt;
        activity.startActivity(intent);
        activity.finish();
    }

    public static void go2ActivityAndFinishSingleTop(Context cxt, Class<?> cls) {
        Intent intent = new Intent(cxt, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Activity activity = (Activity) cxt;
        activity.startActivity(intent);
        activity.finish();
    }

    public static void go2Activity(Context cxt, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(cxt, cls);
        cxt.startActivity(intent);
    }

    public static void go2Activity(Context cxt, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(cxt, cls);
        cxt.startActivity(intent);
    }

    /**
     * The caller's Intent is changed in place: its component is set to cls, and any extras, action
     * or flags it already has are kept.
     */
    public static void go2Activity(Context cxt, Class<?> cls, Intent intent) {
        intent.setClass(cxt, cls);
        cxt.startActivity(intent);
    }

    /**
     * The result comes back to the calling Activity's onActivityResult under the same requestCode.
     */
    public static void go2Activity4Result(Context cxt, Class<?> cls, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(cxt, cls);
        ((Activity) cxt).startActivityForResult(intent, requestCode);
    }

    public static void go2Activity4Result(Context cxt, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(cxt, cls);
        ((Activity) cxt).startActivityForResult(intent, requestCode);
    }

}
