/*
 * Shows three switches seeded from static fields and reports each flip at once to the listener
 * given at construction. The fields are static, so a choice made in one dialog shows in the next
 * for as long as the process lives. In a new process vibration starts off and the other two start
 * on. Cancel only notifies the listener and dismisses; flips already reported stay in effect.
 */
package animation.volumebooster.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import animation.volumebooster.R;

/**
 * The settings dialog: switches for touch vibration, the visualizer and album-art rotation.
 */
public class Dialog_Settings extends DialogFragment {

    public interface dialogSettingsClickListener {
        void onVibrationButtonClick(Boolean check);

        void onVisualizerButtonClick(Boolean check);

        void onAlbumSwitchClick(Boolean check);

        void onDialogCancel();
    }

    // The states last chosen in this run, shown again when the dialog reopens.
    private static boolean vibration = false;
    private static boolean visualizer = true;
    private static boolean albumRotation = true;

    private final dialogSettingsClickListener listener;

    public Dialog_Settings(dialogSettingsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_settings, container, false);
        SwitchListener switchListener = new SwitchListener();
        Switch vibrationSwitch = (Switch) view.findViewById(R.id.switch_vibration);
        // Each switch is checked before its listener is attached, so restoring the saved state
        // does not fire a callback.
        vibrationSwitch.setChecked(vibration);
        vibrationSwitch.setOnCheckedChangeListener(switchListener);
        Switch visualizerSwitch = (Switch) view.findViewById(R.id.switch_visualizer);
        visualizerSwitch.setChecked(visualizer);
        visualizerSwitch.setOnCheckedChangeListener(switchListener);
        Switch albumSwitch = (Switch) view.findViewById(R.id.switch_album);
        albumSwitch.setChecked(albumRotation);
        albumSwitch.setOnCheckedChangeListener(switchListener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDialogCancel runs before dismiss, so the listener hears of the cancel while
                // the dialog is still showing.
                listener.onDialogCancel();
                dismiss();
            }
        });
        return view;
    }

    class SwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // One listener serves all three switches and tells them apart by view id. Each case
            // writes the static field before the callback, so the next dialog shows the same state
            // that was reported.
            switch (button.getId()) {
                case R.id.switch_vibration:
                    vibration = isChecked;
                    listener.onVibrationButtonClick(isChecked);
                    break;
                case R.id.switch_visualizer:
                    visualizer = isChecked;
                    listener.onVisualizerButtonClick(isChecked);
                    break;
                case R.id.switch_album:
                    albumRotation = isChecked;
                    listener.onAlbumSwitchClick(isChecked);
                    break;
            }
        }
    }
}
