/*
 * Builds Dialogs around a given content view, using theme_dialog or a style the caller passes, and
 * sets whether back or outside touches can cancel them. buildWaitDialog inflates dialog_wait and
 * passes it to the default-style create. Dialogs are returned without being shown.
 */
package com.np.redenvelopes.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.np.redenvelopes.R;

public class DialogAssistUtil {

    public static Dialog create(Context context,View view,boolean cancelable){
        Dialog dialog = new Dialog(context,R.style.theme_dialog);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * style is a theme resource id, used in place of theme_dialog.
     */
    public static Dialog create(Context context,int style,View view,boolean cancelable){
        Dialog dialog = new Dialog(context,style);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static Dialog buildWaitDialog(Context context,boolean cancelable){
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent because setContentView places it in the dialog's
        // own window.
        View view = inflater.inflate(R.layout.dialog_wait,null);
        return create(context,view,cancelable);
    }
}
