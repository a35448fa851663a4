/*
 * Lets the user shape playback sound by attaching an Equalizer, a BassBoost and a Virtualizer to
 * the shared player's audio session. Five band sliders, a preset spinner, an on/off switch and two
 * circular dials drive these effects. onCreate reads the saved state from DBHandler, restores the
 * dial strengths and then wires the listeners. The switch routes to setPreset when on or
 * basePreset when off, and setPreset either applies a built-in preset or restores the custom band
 * offsets through setSeekBar. The String fields hold the current values and are written back to
 * DBHandler when the switch changes, when setPreset runs and in onDestroy.
 */
package com.my.project.simplayer;

import android.content.res.Configuration;
import android.graphics.Color;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Band slider values are kept as offsets from the lowest band level rather than as millibels, and
 * the dial strengths are kept in the range 0 to 999.
 */
public class EqualizeActivity extends AppCompatActivity {

    //SeekBar
    private SeekBar seekBar1, seekBar2, seekBar3, seekBar4, seekBar5;
    //Spinner
    private Spinner spinner;
    //Switch
    private Switch switchButton;
    //イコライザー
    private Equalizer mEqualizer;
    //ベース
    private BassBoost bassBoost;
    //バーチャルライザー
    private Virtualizer virtualizer;
    //スイッチの状態
    private boolean switch_check;
    //Spinnerのポジション
    private int preset_position;
    //一番下のレベル
    private short minEQLevel;
    //一番上のレベル
    private short maxEQLevel;
    //Bassの値を取得
    short bassStrength = -1;
    //Virtualizerの値を取得
    short virtualStrength = -1;
    /**
     * getEqualize supplies the switch state and the band offsets, getEqualizeData supplies the
     * preset index and the two strengths, and setEqualize writes all of them in one call.
     */
    private DBHandler dbHandler;
    //スイッチの状態(on or off)
    private String button;
    //seekBarの値(一番左)
    private String one;
    //seekBarの値(左から二番目)
    private String two;
    //seekBarの値(左から三番目)
    private String three;
    //seekBarの値(左から四番目)
    private String four;
    //seekBarの値(一番右)
    private String five;
    //プリセット
    private String preset;
    //ベース
    private String base;
    //バーチャライザー
    private String virtual;
    //ベースGUI
    private CircularSeekBar base_control;
    //バーチャライザーGUI
    private CircularSeekBar virtual_control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equalizer);

        seekBar1 = findViewById(R.id.seekBar1);
        seekBar2 = findViewById(R.id.seekBar2);
        seekBar3 = findViewById(R.id.seekBar3);
        seekBar4 = findViewById(R.id.seekBar4);
        seekBar5 = findViewById(R.id.seekBar5);
        base_control = findViewById(R.id.base);
        virtual_control = findViewById(R.id.virtual);
        spinner = findViewById(R.id.spinner);
        switchButton = findViewById(R.id.switchButton);

        dbHandler = new DBHandler(this, null);

        // All three effects are bound to this session id, so they act on whatever the service's
        // player is playing; each constructor is given priority 0.
        int audioSessionId = SongData.getInstance().getService().getPlayer().getAudioSessionId();
        mEqualizer = new Equalizer(0, audioSessionId);
        mEqualizer.setEnabled(true);
        bassBoost = new BassBoost(0, audioSessionId);
        bassBoost.setEnabled(true);
        virtualizer = new Virtualizer(0, audioSessionId);
        virtualizer.setEnabled(true);

        // The bass boost and virtualizer settings are read, rebuilt from their string form and set
        // back, so the applied properties match what each effect already reports.
        final BassBoost.Settings BBsettings = bassBoost.getProperties();
        final BassBoost.Settings bbSettings = new BassBoost.Settings(BBsettings.toString());
        bassBoost.setProperties(bbSettings);

        final Virtualizer.Settings vSettings = virtualizer.getProperties();
        final Virtualizer.Settings settings = new Virtualizer.Settings(vSettings.toString());
        virtualizer.setProperties(settings);

        // The band level range is in millibels, and sliders run from 0 to max minus min, so
        // progress p means level min + p. With a range of -1500 to 1500, for example, the slider
        // max is 3000 and progress 1500 gives 0 mB.
        minEQLevel = mEqualizer.getBandLevelRange()[0];
        maxEQLevel = mEqualizer.getBandLevelRange()[1];

        // The stored switch value must be present; a null "button" entry would throw at the equals
        // call below.
        HashMap<String, String> value = dbHandler.getEqualize();
        button = value.get("button");
        one = value.get("one");
        two = value.get("two");
        three = value.get("three");
        four = value.get("four");
        five = value.get("five");

        if (button.equals("true")) {
            switch_check = true;
            switchButton.setChecked(true);
        } else {
            switch_check = false;
            switchButton.setChecked(false);
        }

        // Must run before the spinner is set up, because it fills preset, which setSelection
        // parses below; it also restores both dial strengths.
        setEqualizerData();

        final List<String> list = new ArrayList<>();

        // On large or extra-large screens each drop-down row is made 150 px tall with 25 sp text;
        // on smaller screens the default row is kept.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View finalView = super.getDropDownView(position, convertView, parent);

                if (isTablet()) {
                    finalView.getLayoutParams().height = 150;
                    TextView textView = (TextView)finalView;
                    textView.setTextSize(25.0f);
                }

                return finalView;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Index 0 is the custom entry, so a spinner position p above 0 corresponds to equalizer
        // preset p - 1. With three presets, for example, positions 1, 2 and 3 map to presets 0, 1
        // and 2.
        list.add("Custom");
        for (short i = 0; i < mEqualizer.getNumberOfPresets(); i++)
            list.add(mEqualizer.getPresetName(i));
        spinner.setAdapter(adapter);
        // preset must hold a numeric string here, or parseInt throws.
        spinner.setSelection(Integer.parseInt(preset));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is kept as text for saving and as an int that setPreset reads. With
                // the switch off, the choice is only recorded and the bands are flattened instead.
                preset = String.valueOf(position);
                preset_position = position;
                ((TextView)view).setTextColor(Color.WHITE);
                try {
                    if (switch_check) {
                        setPreset();
                    } else {
                        basePreset();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switch_check = true;
                    setPreset();
                }else {
                    switch_check = false;
                    basePreset();
                }
                // Every toggle persists the full state, including the band offsets and strengths
                // as last recorded.
                dbHandler.setEqualize(String.valueOf(switch_check), preset, base, virtual, one, two, three,
                        four, five);
            }
        });

        base_control.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
                // The dial runs from 0 to 1000. The float is truncated to a short and capped, so
                // 1000.0 becomes 999 and 512.7 becomes 512.
                bassStrength = (short) progress;
                if (bassStrength > 999) {
                    bassStrength = 999;
                }
                try {
                    bassBoost.setStrength(bassStrength);
                    // base changes only after setStrength succeeds, so a rejected value is never
                    // saved.
                    base = String.valueOf(bassStrength);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }
        });

        virtual_control.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
                // Uses the same truncation and 999 cap as the bass dial; virtual is updated only
                // when the virtualizer accepts the strength.
                virtualStrength = (short) progress;
                if (virtualStrength > 999) {
                    virtualStrength = 999;
                }
                try {
                    virtualizer.setStrength(virtualStrength);
                    virtual = String.valueOf(virtualStrength);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }
        });
    }

    /**
     * Used when the switch is off: every control is disabled, including the spinner and both
     * dials. The bass boost and virtualizer keep their current strengths here.
     */
    private void basePreset() {
        seekBar1.setEnabled(false);
        seekBar2.setEnabled(false);
        seekBar3.setEnabled(false);
        seekBar4.setEnabled(false);
        seekBar5.setEnabled(false);
        base_control.setEnabled(false);
        virtual_control.setEnabled(false);
        spinner.setEnabled(false);

        // With the switch off, all five controls are locked and bands 0 to 4 are set flat (0 mB).
        mEqualizer.setBandLevel((short) 0, (short) 0);
        mEqualizer.setBandLevel((short) 1, (short) 0);
        mEqualizer.setBandLevel((short) 2, (short) 0);
        mEqualizer.setBandLevel((short) 3, (short) 0);
        mEqualizer.setBandLevel((short) 4, (short) 0);
    }

    /**
     * Enables all controls, then branches on the spinner. A built-in preset locks the band sliders
     * and shows the preset's levels, while Custom restores and edits the saved offsets. The state
     * is saved before either branch changes the bands, so the saved offsets are those recorded
     * before this call.
     */
    private void setPreset() {
        seekBar1.setEnabled(true);
        seekBar2.setEnabled(true);
        seekBar3.setEnabled(true);
        seekBar4.setEnabled(true);
        seekBar5.setEnabled(true);
        base_control.setEnabled(true);
        virtual_control.setEnabled(true);
        spinner.setEnabled(true);
        if (preset_position != 0) {
            dbHandler.setEqualize(String.valueOf(switch_check), preset, base, virtual, one, two, three,
                    four, five);
            seekBar1.setEnabled(false);
            seekBar2.setEnabled(false);
            seekBar3.setEnabled(false);
            seekBar4.setEnabled(false);
            seekBar5.setEnabled(false);
            try {
                // Position 1 maps to preset 0 because of the leading Custom entry.
                mEqualizer.usePreset((short) (preset_position - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            final short numberOfFreqBands = mEqualizer.getNumberOfBands();
            final short lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];
            // Only bands 0 to 4 have sliders, so any further band the equalizer reports is skipped
            // by the switch. Each listener is detached before setProgress, so the preset's levels
            // are not written back into the band or into the fields one to five.
            for (short i = 0; i < numberOfFreqBands; i++) {
                switch (i) {
                    case 0:
                        seekBar1.setOnSeekBarChangeListener(null);
                        // For example, with a lowest level of -1500 and a band at 300 mB, the
                        // slider shows 1800.
                        seekBar1.setProgress(mEqualizer.getBandLevel(i) - lowerEqualizerBandLevel);
                        break;
                    case 1:
                        seekBar2.setOnSeekBarChangeListener(null);
                        seekBar2.setProgress(mEqualizer.getBandLevel(i) - lowerEqualizerBandLevel);
                        break;
                    case 2:
                        seekBar3.setOnSeekBarChangeListener(null);
                        seekBar3.setProgress(mEqualizer.getBandLevel(i) - lowerEqualizerBandLevel);
                        break;
                    case 3:
                        seekBar4.setOnSeekBarChangeListener(null);
                        seekBar4.setProgress(mEqualizer.getBandLevel(i) - lowerEqualizerBandLevel);
                        break;
                    case 4:
                        seekBar5.setOnSeekBarChangeListener(null);
                        seekBar5.setProgress(mEqualizer.getBandLevel(i) - lowerEqualizerBandLevel);
                        break;
                }
            }
        } else {
            dbHandler.setEqualize(String.valueOf(switch_check), preset, base, virtual, one, two, three,
                    four, five);
            if (switch_check) {
                seekBar1.setEnabled(true);
                seekBar2.setEnabled(true);
                seekBar3.setEnabled(true);
                seekBar4.setEnabled(true);
                seekBar5.setEnabled(true);
            }
            // Loads the saved offsets and applies them to the bands before the new listeners are
            // attached.
            setSeekBar();
            seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Turns progress back into millibels, so progress 0 gives minEQLevel. The
                    // offset is saved, not the level.
                    mEqualizer.setBandLevel((short) 0, (short) (minEQLevel + progress));
                    one = String.valueOf(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEqualizer.setBandLevel((short) 1, (short) (minEQLevel + progress));
                    two = String.valueOf(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEqualizer.setBandLevel((short) 2, (short) (minEQLevel + progress));
                    three = String.valueOf(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEqualizer.setBandLevel((short) 3, (short) (minEQLevel + progress));
                    four = String.valueOf(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            seekBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEqualizer.setBandLevel((short) 4, (short) (minEQLevel + progress));
                    five = String.valueOf(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    /**
     * Reads the saved offsets again, sets each slider's range to maxEQLevel - minEQLevel and
     * applies minEQLevel + offset to bands 0 to 4. Every stored value must parse as an int; a
     * missing or non-numeric entry throws.
     */
    private void setSeekBar() {
        HashMap<String, String> value = dbHandler.getEqualize();
        one = value.get("one");
        two = value.get("two");
        three = value.get("three");
        four = value.get("four");
        five = value.get("five");
        seekBar1.setMax(maxEQLevel - minEQLevel);
        seekBar1.setProgress(Integer.parseInt(one));
        mEqualizer.setBandLevel((short) 0, (short) (minEQLevel + Integer.parseInt(one)));
        seekBar2.setMax(maxEQLevel - minEQLevel);
        seekBar2.setProgress(Integer.parseInt(two));
        mEqualizer.setBandLevel((short) 1, (short) (minEQLevel + Integer.parseInt(two)));
        seekBar3.setMax(maxEQLevel - minEQLevel);
        seekBar3.setProgress(Integer.parseInt(three));
        mEqualizer.setBandLevel((short) 2, (short) (minEQLevel + Integer.parseInt(three)));
        seekBar4.setMax(maxEQLevel - minEQLevel);
        seekBar4.setProgress(Integer.parseInt(four));
        mEqualizer.setBandLevel((short) 3, (short) (minEQLevel + Integer.parseInt(four)));
        seekBar5.setMax(maxEQLevel - minEQLevel);
        seekBar5.setProgress(Integer.parseInt(five));
        mEqualizer.setBandLevel((short) 4, (short) (minEQLevel + Integer.parseInt(five)));
    }

    /**
     * Loads the preset index and both strengths, applies the strengths to the effects and shows
     * them on dials scaled 0 to 1000. base and virtual must parse as shorts, or a
     * NumberFormatException is thrown before any effect is changed.
     */
    private void setEqualizerData() {
        HashMap<String, String> value = dbHandler.getEqualizeData();
        preset = value.get("preset");
        base = value.get("base");
        virtual = value.get("virtual");
        bassBoost.setStrength(Short.parseShort(base));
        base_control.setMax(1000.0f);
        base_control.setProgress(Short.parseShort(base));
        virtualizer.setStrength(Short.parseShort(virtual));
        virtual_control.setMax(1000.0f);
        virtual_control.setProgress(Short.parseShort(virtual));
    }

    /**
     * Masks out the screen size bucket and returns true for large and extra-large screens.
     */
    private boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The state is saved on every destroy, while the effects are released only when all three
        // exist.
        dbHandler.setEqualize(String.valueOf(switch_check), preset, base, virtual, one, two, three,
                four, five);
        if (mEqualizer != null && bassBoost != null && virtualizer != null) {
            mEqualizer.release();
            bassBoost.release();
            virtualizer.release();
        }
    }
}
