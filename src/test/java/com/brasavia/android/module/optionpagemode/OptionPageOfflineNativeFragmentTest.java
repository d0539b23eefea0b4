/*
 * Robolectric check that, once the network goes away, the button bar's settings command opens the
 * native offline settings fragment, which shows and saves the stored preferences. The edition
 * limit is stored before anything opens so the spinner's first selection can be checked. The
 * connectivity broadcast and a main-looper idle must both come before the command, so the reader
 * already counts as offline when it picks the page. Tapping Wi-Fi and choosing a spinner entry
 * change the fragment's view, and the OK button persists them, read back through SharedFunctions.
 */
package com.brasavia.android.module.optionpagemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.brasavia.android.BrasaVia;
import com.library.preferences.SPOptionPage;
import com.lorsavan.PSetupKeysAndValues;
import com.lorsavan.SharedFunctions;
import com.maz.usasport.R;
import com.rennotra.ReaderHost;
import com.rennotra.databinding.FragmentOptionPageOfflineNativeBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class OptionPageOfflineNativeFragmentTest {

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void offlineSettingsShowAndStoreNetworkModeAndEditionsToKeep() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            BrasaVia reader = host.reader;
            // The limit is stored as the string "6", and that same string is what the spinner
            // reports as its selected item.
            SPOptionPage.setString(reader, SPOptionPage.LIMIT, "6");

            // The network goes away: the reader hears it from the system's connectivity broadcast.
            Context app = RuntimeEnvironment.getApplication();
            // With no active network info, the device looks disconnected to anything that asks
            // ConnectivityManager.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // sendBroadcast only queues the intent; idling the main looper delivers it to the
            // reader's receiver.
            shadowOf(Looper.getMainLooper()).idle();

            // Offline, the settings button of the button bar opens the native page in place of the web one.
            reader.parseAndCallFunction("openOptionPageSettings");
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = reader.getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            assertTrue(page instanceof OptionPageOfflineNativeFragment);
            FragmentOptionPageOfflineNativeBinding binding = DataBindingUtil.getBinding(page.getView());
            assertEquals("6", binding.numberEditionsToStoreSpinner.getSelectedItem());
            // Before any click, the mode description shows the mobile label.
            assertEquals(reader.getString(R.string.btn_mobile), binding.currentModeDescription.getText().toString());

            binding.wifiSetting.performClick();
            assertEquals(reader.getString(R.string.btn_wifi), binding.currentModeDescription.getText().toString());
            // Spinner position 1 is saved as 2 editions to keep, as the assertion after the OK
            // click confirms.
            binding.numberEditionsToStoreSpinner.setSelection(1);
            binding.optionPageOkButton.performClick();

            assertEquals(2, SharedFunctions.getMaxNumberOfEditionToStore(reader));
            assertEquals(PSetupKeysAndValues.NETWORK_WIFI, SharedFunctions.getSelectedNetwork(reader));
        } finally {
            // The host is stopped even when an assertion fails, so the next test starts a new
            // reader.
            host.stop();
        }
    }
}
