// Stand-in for the Facebook SDK (a sign-in service, not reached here): shares through Android's own share
// sheet, started for a result from the fragment, whose result comes back through the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static final int REQUEST_CODE = 0xface;
    private final Fragment fragment;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, callback);
    }

    /**
     * The activity argument is ignored here, unlike the Facebook SDK; the sheet starts from the
     * fragment.
     */
    public void show(Activity activity, ShareLinkContent content) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.getQuote() + " " + content.getContentUrl());
        fragment.startActivityForResult(Intent.createChooser(send, null), REQUEST_CODE);
    }
}
