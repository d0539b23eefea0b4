/*
 * Builds the offline settings screen from stored values and writes the chosen ones back on OK. On
 * tablets each network button gets its network constant as a tag, and the stored network is then
 * marked; on phones the network section is hidden and BrasaVia.changeNetwork is never called. The
 * editions spinner lists 1 to MAX_EDITIONS_CHOICE, plus the stored limit when it falls outside
 * that range, so the current value is always selectable. The OK handler reads the spinner and
 * selectedNetwork at click time, not when the screen was built.
 */
package com.brasavia.android.module.optionpagemode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.brasavia.android.BrasaVia;
import com.library.preferences.SPOptionPage;
import com.lorsavan.PSetupKeysAndValues;
import com.lorsavan.SharedFunctions;
import com.rennotra.MainApplication;
import com.rennotra.databinding.FragmentOptionPageOfflineNativeBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings page shown in place of the web option page while offline: the network used for
 * downloads (tablets only, as SharedFunctions keeps it for tablets only) and the number of editions
 * to keep. OK stores both where the online option page stores them and goes back to browsing.
 */
public class OptionPageOfflineNativeFragment extends Fragment {

    /**
     * Upper end of the numbers listed in the spinner; a stored limit above it is still offered, as
     * an extra last item.
     */
    private static final int MAX_EDITIONS_CHOICE = 10;

    private FragmentOptionPageOfflineNativeBinding binding;
    /**
     * Starts at 0 and is only set by selectNetwork, which phones never reach.
     */
    private int selectedNetwork;

    public static Fragment newInstance() {
        return new OptionPageOfflineNativeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentOptionPageOfflineNativeBinding.inflate(inflater, container, false);

        if (MainApplication.isTablet) {
            bindNetworkButton(binding.wifiSetting, PSetupKeysAndValues.NETWORK_WIFI);
            bindNetworkButton(binding.mobileSetting, PSetupKeysAndValues.NETWORK_3G);
            bindNetworkButton(binding.edgeSetting, PSetupKeysAndValues.NETWORK_GPRS);
            // Runs after all three buttons have their tags, because selectNetwork reads every
            // button's tag.
            selectNetwork(SharedFunctions.getSelectedNetwork(getActivity()));
        } else {
            binding.networkSettingsContainer.setVisibility(View.GONE);
            binding.networkContainerRuleLine.setVisibility(View.GONE);
        }

        List<String> editions = new ArrayList<>();
        for (int i = 1; i <= MAX_EDITIONS_CHOICE; i++) {
            editions.add(String.valueOf(i));
        }
        String limit = String.valueOf(SharedFunctions.getMaxNumberOfEditionToStore(getActivity()));
        // Example: a stored limit of 15 gives items "1" to "10" and then "15", and the selection
        // below lands on index 10, so indexOf never returns -1 here.
        if (!editions.contains(limit)) {
            editions.add(limit);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, editions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.numberEditionsToStoreSpinner.setAdapter(adapter);
        binding.numberEditionsToStoreSpinner.setSelection(editions.indexOf(limit));

        binding.optionPageOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast to String holds because the adapter contains only the strings built
                // above.
                SPOptionPage.setString(getActivity(), SPOptionPage.LIMIT, (String) binding.numberEditionsToStoreSpinner.getSelectedItem());
                if (MainApplication.isTablet) {
                    BrasaVia.changeNetwork(selectedNetwork);
                }
                BrasaVia.getInstance().browseButtonFunction();
            }
        });

        return binding.getRoot();
    }

    private void bindNetworkButton(ImageButton button, final int network) {
        button.setTag(network);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNetwork(network);
            }
        });
    }

    /**
     * Marks the button of the network as selected and shows its description (the button's content
     * description) as the current mode.
     */
    private void selectNetwork(int network) {
        selectedNetwork = network;
        for (ImageButton button : new ImageButton[]{binding.wifiSetting, binding.mobileSetting, binding.edgeSetting}) {
            // The tag holds a boxed Integer, so equals compares it with the boxed network by
            // value. A stored network that matches no button leaves every button unselected and
            // the description unchanged, while selectedNetwork still takes that value.
            boolean selected = button.getTag().equals(network);
            button.setSelected(selected);
            if (selected) {
                binding.currentModeDescription.setText(button.getContentDescription());
            }
        }
    }
}
