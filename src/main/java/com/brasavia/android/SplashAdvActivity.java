/*
 * The timeout and the tap are the two ways out, and both call finish. onDestroy cancels the
 * pending timeout, so it cannot fire after the activity is gone.
 */
package com.brasavia.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Full-screen image ad: shows the image of the extra "IMAGETOLOAD" and closes itself after "DURATION"
 * milliseconds; a tap opens the link of "URLTOLOAD" and closes the ad.
 */
public class SplashAdvActivity extends Activity {

    /**
     * In milliseconds; used when the intent has no "DURATION" extra.
     */
    private static final int DEFAULT_DURATION = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable close = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String urlToLoad = getIntent().getStringExtra("URLTOLOAD");

        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        // FIT_CENTER shows the whole image, with the black background wherever its shape differs
        // from the screen.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(image);
        // Glide.with(this) ties the load to this activity's lifecycle.
        Glide.with(this).load(getIntent().getStringExtra("IMAGETOLOAD")).into(image);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no link, a tap does nothing and the ad stays until the timeout.
                if (!TextUtils.isEmpty(urlToLoad)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLoad)));
                    } catch (ActivityNotFoundException e) {
                        // With no app for the link, the error is only printed and the ad still
                        // closes.
                        e.printStackTrace();
                    }
                    finish();
                }
            }
        });

        handler.postDelayed(close, getIntent().getIntExtra("DURATION", DEFAULT_DURATION));
    }

    @Override
    protected void onDestroy() {
        // Back or a tap can end the activity early; without this line the runnable would call
        // finish again later.
        handler.removeCallbacks(close);
        super.onDestroy();
    }
}
