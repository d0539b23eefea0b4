/*
 * Opens an email composer for a mailto link: the scheme prefix is removed to leave the recipient,
 * fixed subject and body text are attached, and the send intent is started from the app instance.
 */
package com.brasavia.android.extra;

import android.content.Intent;

import com.brasavia.android.BrasaVia;

public class Email extends ExtraHandler {
    @Override
    public void handle(String url) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL takes an array of recipients. Every occurrence of "mailto:" is removed, so
        // "mailto:name" becomes the single entry "name".
        emailIntent.putExtra(
                Intent.EXTRA_EMAIL,
                new
                        String[]{url.replace("mailto:", "")}
        );
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "My subject");
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "My message body.");
        BrasaVia.getInstance().startActivity(emailIntent);
    }
}
