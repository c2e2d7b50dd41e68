/*
 * Builds an equalizer screen whose vertical seek bars, one per band reported by EqualizerHelper,
 * are created in code and given ids equal to their band index, so every later lookup is
 * findViewById(index). Band levels pass between the helper and the bars through the offset
 * progress = level + upperdb. An EqualizerGraphics view is drawn over the bars after the first
 * layout and refreshed from their positions on each progress change. onCreate restores preset,
 * on/off state, reverb and the two knobs from the helper, while the click handlers and popups
 * write user changes back to it; presetIndex is the shared selection, with 0 meaning Custom.
 */
package com.sylevex.musike.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sylevex.musike.EqualizerGraphics;
import com.sylevex.musike.EqualizerHelper;
import com.sylevex.musike.EqualizerHelper.EqualizerData;
import com.sylevex.musike.R;
import com.sylevex.musike.SeekBarRotator;
import com.sylevex.musike.UtilHelper;
import com.sylevex.musike.VerticalTextView;
import com.sylevex.musike.widget.Knob;

import java.util.ArrayList;

public class EqualizerAcitivity extends BaseActivity {
    private final String TAG = "EqualizerAcitivity";

    /**
     * Band list read from the helper in onCreate; its size fixes how many seek bars exist and
     * which ids (0 to bandCnt - 1) are valid.
     */
    ArrayList<EqualizerData> equalizerDataList;
    private int bandCnt;
    /**
     * Band level bounds from the helper; every bar's max is upperdb - lowerdb, and upperdb is the
     * offset between a level and a bar's progress.
     */
    private int lowerdb;
    private int upperdb;
    /**
     * Mirrors the on/off switch; the click handler flips it first and then applies whichever state
     * results.
     */
    private boolean eqState_on=false;
    /**
     * Index into the preset list shown to the user, where 0 is the "Custom" entry inserted in
     * onCreate, so helper preset n is stored here as n + 1.
     */
    private int presetIndex=0;

    /**
     * Container whose child at index 0 is the EqualizerGraphics view that RedrawEqualizer looks
     * up.
     */
    FrameLayout graphicslayout;
    EqualizerGraphics graphics;

    /**
     * Called once, after the first global layout, because getLocationInWindow gives real positions
     * only once the bars are laid out. For each band it pairs the bar's horizontal point with its
     * progress and the full progress range, then adds a new graphics view to graphicslayout.
     */
    public void DrawEqualizer(View mainlayout)
    {
        ArrayList<EqualizerGraphics.GraphicsData> gdList = new ArrayList<>();

        for (int i = 0; i < bandCnt; i++) {
            SeekBar seekbar = mainlayout.findViewById(i);

            int[] location = new int[2];
            seekbar.getLocationInWindow(location);

            // The horizontal point is the bar's left window coordinate plus half its height.
            int x = location[0] + seekbar.getHeight()/2;
            int y = location[1];

            EqualizerGraphics.GraphicsData gd = new EqualizerGraphics.GraphicsData(x, seekbar.getProgress(), upperdb - lowerdb);

            gdList.add(gd);
        }

        EqualizerGraphics graphics = new EqualizerGraphics(this);
        graphics.setNumRows(10);
        graphics.setNumColumns(10);

        graphics.setGraphicsdata(gdList);

        graphicslayout.addView(graphics);
    }

    /**
     * Same point-and-progress collection as DrawEqualizer, but it updates the existing graphics
     * view in place and calls invalidate so it repaints.
     */
    public void RedrawEqualizer(View mainlayout)
    {
        ArrayList<EqualizerGraphics.GraphicsData> gdList = new ArrayList<>();

        for (int i = 0; i < bandCnt; i++) {
            SeekBar seekbar = mainlayout.findViewById(i);

            int[] location = new int[2];
            seekbar.getLocationInWindow(location);

            int x = location[0] + seekbar.getHeight()/2;
            int y = location[1];

            EqualizerGraphics.GraphicsData gd = new EqualizerGraphics.GraphicsData(x, seekbar.getProgress(), upperdb - lowerdb);

            gdList.add(gd);
        }

        // getChildAt returns null until DrawEqualizer has added the view, for example when
        // loadSeekBarValues moves bars during onCreate.
        EqualizerGraphics graphics = (EqualizerGraphics)graphicslayout.getChildAt(0);

        if(graphics!=null) {
            graphics.setNumRows(10);
            graphics.setNumColumns(10);

            graphics.setGraphicsdata(gdList);

            graphics.invalidate();
        }
        Log.d(TAG,"Invalidate");

    }

    /**
     * Moves bar index to es.get(index)'s level; with upperbound 1500, a level of -300 becomes
     * progress 1200. Each setProgress that changes a value also fires onProgressChanged, which
     * redraws the graphics.
     */
    public void loadSeekBarValues(View mainlayout, ArrayList<EqualizerData> es, int upperbound)
    {
        // Iterates over es, not bandCnt, so es must have no more entries than there are bars, or
        // findViewById returns null.
        for (int index = 0; index < es.size(); index++) {
            SeekBar seekbar = mainlayout.findViewById(index);
            seekbar.setProgress(es.get(index).getBandLevel() + upperbound);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views inflated below.
        setTheme(R.style.NormalBaseTheme);
        super.onCreate(savedInstanceState);

        // The whole screen is inflated here and passed to setContentView only at the end, so every
        // listener below captures this same view.
        View view = getLayoutInflater().inflate(R.layout.activity_equalizer, null);

        LinearLayout seekbarsLayout = view.findViewById(R.id.linearlayout_seekbars);

        final Button eqButton = view.findViewById(R.id.eqbutton);

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        final TextView txtBass = view.findViewById(R.id.bass);

        final Knob knob_bass = view.findViewById(R.id.knob_bass);
        final Knob knob_virt = view.findViewById(R.id.knob_virt);

        final View reverbLayout = view.findViewById(R.id.layout_reverb);
        final TextView txtReverb = view.findViewById(R.id.reverb_value);
        final TextView txtPresets = view.findViewById(R.id.presets_title);
        final View preset_view = view.findViewById(R.id.layout_presets);

        toolbar.setTitle("Equalizer");

        graphicslayout = view.findViewById(R.id.eqaulizegraphics);

        graphics = new EqualizerGraphics(this);

        Log.d(TAG,"On Creared EqualizerAcitivity called");

        equalizerDataList = EqualizerHelper.getEqualizerBandList();
        ArrayList<String> reverbList = EqualizerHelper.getReverbList();

        bandCnt = equalizerDataList.size();

        lowerdb = EqualizerHelper.getLowerBound();
        upperdb = EqualizerHelper.getUpperBound();

        Log.d(TAG,"Upper : "+upperdb);
        Log.d(TAG,"Lower :"+lowerdb);

        final ArrayList<String> presetList = EqualizerHelper.getPresetList();
        // Shifts the helper's presets up by one, which is why presetIndex - 1 is passed wherever a
        // preset is applied.
        presetList.add(0,"Custom");

        // 200dp in pixels, used as each bar's width and, halved, as the label's top margin.
        int width = (int) UtilHelper.convertDpToPixel(this,200.0f);

        // Each band gets a bar wrapped in a SeekBarRotator plus a vertical label, added to
        // seekbarsLayout in that order.
        for (int index = 0; index < bandCnt; index++) {
            SeekBarRotator thisBar = new SeekBarRotator(this);
            SeekBar seekbar = new SeekBar(this);
            VerticalTextView sbtext = new VerticalTextView(this);

            sbtext.setText(equalizerDataList.get(index).getmBandName());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            params.topMargin = width/2;
            params.weight = 1.0f;
            sbtext.setLayoutParams(params);
            sbtext.setTextSize(TypedValue.COMPLEX_UNIT_SP,12.0f);

            // With lowerdb -1500 and upperdb 1500, max is 3000 and a level of 0 sits at progress
            // 1500.
            seekbar.setMax(upperdb - lowerdb);
            seekbar.setProgress(equalizerDataList.get(index).getBandLevel() + upperdb);
            seekbar.setProgressDrawable(this.getDrawable(R.drawable.seekbarprogress));
            seekbar.setThumb(this.getDrawable(R.drawable.eq_lever));
            seekbar.setLayoutParams(new LinearLayout.LayoutParams(width,  LinearLayout.LayoutParams.MATCH_PARENT));
            // The id is the band index; every findViewById(index) in this class and the
            // onStopTrackingTouch band number depend on it.
            seekbar.setId(index);

            LinearLayout.LayoutParams srParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            srParams.weight = 1.0f;

            thisBar.setLayoutParams(srParams);

            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Fires for user drags and for programmatic setProgress calls alike, so the
                    // graphics follow preset loads too.
                    RedrawEqualizer(view);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Log.d(TAG,"onStart Tracking Touch");
                }

                // The helper is only updated when the drag ends, not while dragging. In Custom
                // mode the band is set directly. With a preset selected, the preset is reapplied
                // first, then this band is overwritten, and the levels become the Custom ones.
                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {
                    // Progress - upperdb turns the position back into a band level, the inverse of
                    // the offset used to set it.
                    int Progress = seekbar.getProgress();

                    if(presetIndex==0){
                        EqualizerHelper.setBandLevel(seekbar.getId(),Progress - upperdb);
                    } else {
                        ArrayList<EqualizerData> mEq = new ArrayList<>();
                        // mEq is filled by setPreset and must hold an entry at this bar's id. If
                        // setPreset returns false, neither the helper nor the selection changes.
                        if(EqualizerHelper.setPreset((short)(presetIndex-1),mEq,true)) {
                            EqualizerHelper.setBandLevel(seekbar.getId(),Progress - upperdb);
                            int id = seekbar.getId();
                            mEq.get(id).setBandLevel(Progress - upperdb);
                            txtPresets.setText(presetList.get(0));
                            presetIndex = 0;
                            EqualizerHelper.setPresetCustom();
                        }
                    }
                }
            });

            thisBar.addView(seekbar);
            seekbarsLayout.addView(thisBar);
            seekbarsLayout.addView(sbtext);
        }

        eqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                
                // Toggles the flag before the shared branch below applies the new state.
                if(eqState_on){
                    eqState_on = false;
                    eqButton.setBackground(getDrawable(R.drawable.switch_off));
                } else {
                    eqState_on=true;
                    eqButton.setBackground(getDrawable(R.drawable.switch_on));
                }

                // Turning on re-enables the controls, swaps to the lit lever thumb and pushes
                // levels to the helper after enableEqualizer.
                if(eqState_on==true){
                    preset_view.setEnabled(true);
                    knob_bass.setIndicatorColor(getResources().getColor(R.color.colorAccent));
                    knob_bass.setSelectedStateMarkerColor(getResources().getColor(R.color.colorAccent));
                    knob_virt.setIndicatorColor(getResources().getColor(R.color.colorAccent));
                    knob_virt.setSelectedStateMarkerColor(getResources().getColor(R.color.colorAccent));
                    knob_bass.setEnabled(true);
                    knob_virt.setEnabled(true);
                    preset_view.setBackgroundColor(getResources().getColor(R.color.ColorEqPresetEnabled));
                    reverbLayout.setBackgroundColor(getResources().getColor(R.color.ColorEqPresetEnabled));
                    reverbLayout.setEnabled(true);
                    txtBass.setEnabled(true);
                    for (int index = 0; index < bandCnt; index++) {
                        SeekBar seekbar = view.findViewById(index);
                        seekbar.setEnabled(true);
                        seekbar.setThumb(getDrawable(R.drawable.eq_lever_on));
                    }
                    EqualizerHelper.enableEqualizer();

                    // In Custom mode the bars' current positions are the source of truth and are
                    // written into the helper one band at a time.
                    if(presetIndex==0) {
                        ArrayList<EqualizerData> es = EqualizerHelper.getEqualizerBandList();
                        for (int index = 0; index < bandCnt; index++) {
                            SeekBar seekbar = view.findViewById(index);
                            EqualizerHelper.setBandLevel(index, seekbar.getProgress() - upperdb);
                        }
                    } else {
                        // With a preset selected, the helper reapplies it and fills es, and the
                        // bars are moved to match.
                        ArrayList<EqualizerData> es = new ArrayList<>();
                        EqualizerHelper.setPreset((short)(presetIndex-1),es,false);
                        loadSeekBarValues(view,es,upperdb);
                    }
                } else {
                    preset_view.setEnabled(false);
                    knob_bass.setIndicatorColor(getResources().getColor(R.color.ColorDisabled));
                    knob_bass.setSelectedStateMarkerColor(getResources().getColor(R.color.ColorDisabled));
                    knob_virt.setIndicatorColor(getResources().getColor(R.color.ColorDisabled));
                    knob_virt.setSelectedStateMarkerColor(getResources().getColor(R.color.ColorDisabled));
                    preset_view.setBackgroundColor(getResources().getColor(R.color.ColorEqPresetDisabled));
                    reverbLayout.setBackgroundColor(getResources().getColor(R.color.ColorEqPresetDisabled));
                    knob_bass.setEnabled(false);
                    knob_virt.setEnabled(false);
                    reverbLayout.setEnabled(false);
                    txtBass.setEnabled(false);
                    for (int index = 0; index < bandCnt; index++) {
                        SeekBar seekbar = view.findViewById(index);
                        seekbar.setEnabled(false);
                        seekbar.setThumb(getDrawable(R.drawable.eq_lever));

                    }
                    EqualizerHelper.disableEqualizer();
                }
            }
        });

        // Tapping the reverb row opens a list popup that writes the chosen position back to the
        // helper.
        reverbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                Log.d(TAG,"ReverbClicked");
                showReverbSettings(reverbList,txtReverb);
            }
        });

        // Tapping the presets row opens a list popup that can move the bars and changes
        // presetIndex.
        preset_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                Log.d(TAG,"PresetsClicked");
                showPresetSettings(presetList,txtPresets,view);
            }
        });

        // Bass and virtualizer values move in steps of 5. With an upper limit of 1000 that gives
        // 200 steps, so the knob gets 201 states from 0 to 200.
        int maxbasslimit = EqualizerHelper.getBassUpperLimit();
        int basslimitsteps = maxbasslimit/5;

        int maxvirtlimit = EqualizerHelper.getVirtualizerUpperLimit();
        int virtlimitsteps = maxvirtlimit/5;

        knob_bass.setNumberOfStates(basslimitsteps+1);
        knob_virt.setNumberOfStates(virtlimitsteps+1);

        knob_bass.setOnStateChanged(new Knob.OnStateChanged() {
            @Override
            public void onState(int state) {
                Log.d("EQTEST","maxbasslimit = "+maxbasslimit);
                Log.d("EQTEST","basslimitsteps = "+basslimitsteps);
                Log.d("EQTEST","state = "+state);
                // The knob state maps back to a strength by multiplying by 5; state 40 sends 200
                // to the helper.
                int final_value = state * 5;
                Log.d("EQTEST","final value = "+final_value);
                EqualizerHelper.setBass((short)final_value);
            }
        });

        knob_virt.setOnStateChanged(new Knob.OnStateChanged() {
            @Override
            public void onState(int state) {
                Log.d("EQTEST","maxvirtlimit = "+maxvirtlimit);
                Log.d("EQTEST","virtlimitsteps = "+virtlimitsteps);
                Log.d("EQTEST","state = "+state);
                int final_value = state * 5;
                Log.d("EQTEST","final value = "+final_value);
                EqualizerHelper.setVirtualizer((short)final_value);

            }
        });

        // Drawing has to wait for layout so the bar window positions are known; the listener
        // removes itself after its first call.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Ensure you call it only once :
                DrawEqualizer(view);
                // Remove the listener after firing so that it doesn't fire forever :
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Restoring starts here, after all bars exist, because the branches below look bars up by
        // id.
        presetIndex=EqualizerHelper.getCurrentPresetIndex();
        int eq_state = EqualizerHelper.getCurrentState();
        int preverb = EqualizerHelper.getPreverbByPosition();
        // Integer division maps a stored strength back to a knob state, so 23 becomes state 4,
        // which the knob shows as 20.
        int bass_value = EqualizerHelper.getBass()/5;
        int virt_value = EqualizerHelper.getVirtualizer()/5;

        Log.d("EQTEST","load value = "+bass_value);
        knob_bass.setState(bass_value);
        knob_virt.setState(virt_value);
        // The reverb position indexes reverbList directly, the same position showReverbSettings
        // sends back to the helper.
        txtReverb.setText(reverbList.get(preverb));
        txtPresets.setText(presetList.get(presetIndex));

        // Same two branches as the switch's click handler, applied once to match the helper's
        // stored state without a click.
        if (eq_state==0)
        {
            eqState_on = false;
            eqButton.setBackground(getDrawable(R.drawable.switch_off));
            preset_view.setEnabled(false);
            knob_bass.setIndicatorColor(getResources().getColor(R.color.ColorDisabled));
            knob_bass.setSelectedStateMarkerColor(getResources().getColor(R.color.ColorDisabled));
            knob_virt.setIndicatorColor(getResources().getColor(R.color.ColorDisabled));
            knob_virt.setSelectedStateMarkerColor(getResources().getColor(R.color.ColorDisabled));
            preset_view.setBackgroundColor(getResources().getColor(R.color.ColorEqPresetDisabled));
            reverbLayout.setBackgroundColor(getResources().getColor(R.color.ColorEqPresetDisabled));
            knob_bass.setEnabled(false);
            knob_virt.setEnabled(false);
            reverbLayout.setEnabled(false);
            txtBass.setEnabled(false);
            for (int index = 0; index < bandCnt; index++) {
                SeekBar seekbar = view.findViewById(index);
                seekbar.setEnabled(false);
                seekbar.setThumb(getDrawable(R.drawable.eq_lever));

            }
            EqualizerHelper.disableEqualizer();
        } else {
            eqState_on=true;
            eqButton.setBackground(getDrawable(R.drawable.switch_on));
            preset_view.setEnabled(true);
            knob_bass.setEnabled(true);
            knob_virt.setEnabled(true);
            knob_bass.setIndicatorColor(getResources().getColor(R.color.colorAccent));
            knob_bass.setSelectedStateMarkerColor(getResources().getColor(R.color.colorAccent));
            knob_virt.setIndicatorColor(getResources().getColor(R.color.colorAccent));
            knob_virt.setSelectedStateMarkerColor(getResources().getColor(R.color.colorAccent));
            preset_view.setBackgroundColor(getResources().getColor(R.color.ColorEqPresetEnabled));
            reverbLayout.setBackgroundColor(getResources().getColor(R.color.ColorEqPresetEnabled));
            reverbLayout.setEnabled(true);
            txtBass.setEnabled(true);
            for (int index = 0; index < bandCnt; index++) {
                SeekBar seekbar = view.findViewById(index);
                seekbar.setEnabled(true);
                seekbar.setThumb(getDrawable(R.drawable.eq_lever_on));

            }

            EqualizerHelper.enableEqualizer();

            // With a preset restored, loadSeekBarValues moves the bars here, but the graphics view
            // is not added until after layout, so RedrawEqualizer finds no child and skips.
            if (presetIndex==0)
            {
                ArrayList<EqualizerData> es = EqualizerHelper.getEqualizerBandList();
                for (int index = 0; index < bandCnt; index++) {
                    SeekBar seekbar = view.findViewById(index);
                    EqualizerHelper.setBandLevel(index, seekbar.getProgress() - upperdb);
                }
            } else {
                ArrayList<EqualizerData> mEq = new ArrayList<>();
                EqualizerHelper.setPreset((short)(presetIndex-1),mEq,false);
                loadSeekBarValues(view,mEq,upperdb);
            }

        }

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setContentView(view);
    }

    /**
     * Shows a focusable popup, 75% of the screen width, listing presets; a tap updates the label
     * and presetIndex, applies the choice and dismisses the popup.
     */
    private void showPresetSettings(final ArrayList<String> presetlist, final TextView SelValue, final View MainView)
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.reverbselect, null);
        ListView listView = popupView.findViewById(R.id.listViewreverblist);

        listView.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                presetlist));

        int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        final PopupWindow popupWindow = new PopupWindow(popupView, (int)(width*0.75), ViewGroup.LayoutParams.WRAP_CONTENT,true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                SelValue.setText(presetlist.get(i));

                // presetIndex and the label are updated before the helper call below, whatever
                // that call returns.
                presetIndex = i;

                // Choosing Custom reloads the helper's current band levels into the bars and marks
                // the helper as Custom.
                if(i==0){
                    Log.d(TAG,"Custom Selected");
                    ArrayList<EqualizerData> mEq = EqualizerHelper.getEqualizerBandList();
                    loadSeekBarValues(MainView,mEq,upperdb);
                    EqualizerHelper.setPresetCustom();
                } else {
                    ArrayList<EqualizerData> mEq = new ArrayList<>();
                    // Entry i maps to helper preset i - 1 because of the "Custom" entry inserted
                    // at the front in onCreate.
                    if(EqualizerHelper.setPreset((short)(i-1),mEq,false)){
                        loadSeekBarValues(MainView,mEq,upperdb);
                    }
                }

                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(false);

        popupWindow.showAtLocation(popupView, Gravity.CENTER,0,0);

    }

    /**
     * Same popup pattern as showPresetSettings, reusing the same layout; the tapped position goes
     * straight to the helper and to the label.
     */
    private void showReverbSettings(final ArrayList<String> reverbList, final TextView SelValue)
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.reverbselect, null);
        ListView listView = popupView.findViewById(R.id.listViewreverblist);

        listView.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                reverbList));

        int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        final PopupWindow popupWindow = new PopupWindow(popupView, (int)(width*0.75), ViewGroup.LayoutParams.WRAP_CONTENT,true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                SelValue.setText(reverbList.get(i));

                EqualizerHelper.setPreverbByPosition(i);

                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(false);

        popupWindow.showAtLocation(popupView, Gravity.CENTER,0,0);

    }

    /**
     * Pairs with start: the screen slides out to the left as the previous one fades in.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in,R.anim.slide_out_left);
    }

    /**
     * Launches this screen from any activity, sliding it in from the right while the caller fades
     * out.
     */
    public static void start (Activity activity) {
        Intent intent = new Intent(activity, EqualizerAcitivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }
}
