/*
 * Builds a theme picker at runtime: for each ThemeData entry it adds a radio button followed by a
 * horizontal RecyclerView of that theme's images into one RadioGroup, with each button's id set to
 * IDS_BEGIN_RADIO plus the entry's list index. Checking a button previews that theme on the main
 * view, and pressing OK maps the checked id back to an index and stores that theme's id through
 * StorageUtil. The strip of the non-built-in theme reports taps back here to open the gallery; the
 * picked image is copied locally, written into that theme's path list at the tapped slot and
 * saved. The customResult flag carries across that gallery round trip, so onResume previews the
 * last theme instead of the stored one.
 */
package com.sylevex.musike.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.sylevex.musike.Adapter.ImageGridAdapter;
import com.sylevex.musike.Adapter.ImageGridAdapterCustom;
import com.sylevex.musike.FileUtils;
import com.sylevex.musike.R;
import com.sylevex.musike.StorageUtil;
import com.sylevex.musike.ThemeData;
import com.sylevex.musike.utils.ThemeUtils;

import java.util.ArrayList;

public class SelectThemeActivity extends AppCompatActivity implements ImageGridAdapterCustom.GallaryCallback{

    public static final int PICK_IMAGE = 1;

    private RadioGroup radioThemeGroup;
    private TextView btnSaveTheme;
    ArrayList<ThemeData> mThemedata;
    ImageGridAdapterCustom customImageAdapter;

    /**
     * Set in onActivityResult and consumed in onResume, which runs after the result is delivered;
     * while true, onResume previews the last theme in mThemedata rather than the stored selection.
     */
    private boolean customResult = false;


    private String TAG = "SelectThemeActivity";

    /**
     * Radio ids are IDS_BEGIN_RADIO plus list index, so the third theme's button is 10002;
     * recycler ids start 1000 higher, which keeps the two ranges apart while there are fewer than
     * 1000 themes.
     */
    final int IDS_BEGIN_RADIO = 10000;
    final int IDS_BEGIN_RECYCLER = 11000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.NormalBaseTheme);
        super.onCreate(savedInstanceState);
        mThemedata = ThemeData.getThemes();
        // Inflated without a parent so the generated buttons and strips can be added to the
        // RadioGroup before the view becomes the content view.
        View view_parent = getLayoutInflater().inflate(R.layout.activity_select_theme, null);
        loadThemesToUI(view_parent);
        setContentView(view_parent);
        findViewById(R.id.layoutClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                onBackPressed();
            }
        });

        btnSaveTheme = findViewById(R.id.layoutOk);

        btnSaveTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioThemeGroup = findViewById(R.id.radioGroup1);

                // Returns -1 when no button is checked; no index then matches, nothing is saved,
                // and the screen still closes.
                int radioButtonID = radioThemeGroup.getCheckedRadioButtonId();

                for(int i = 0; i< mThemedata.size(); i++){
                    if(radioButtonID == (i + IDS_BEGIN_RADIO )){
                        StorageUtil storage = new StorageUtil(getApplicationContext());
                        storage.saveThemeSelected(mThemedata.get(i).mThemeId);
                        break;
                    }
                }
                onBackPressed();
            }
        });
        // Must run after setContentView because it finds the generated buttons through the
        // activity's findViewById.
        selectedCurrentTheme();
    }
    /**
     * Checks the button whose theme id equals the stored one; if none matches, position stays -1
     * and the first button is checked. Checking a button fires the group listener, which also
     * previews that theme.
     */
    private void selectedCurrentTheme(){
        StorageUtil storage = new StorageUtil(getApplicationContext());
        String themeId = storage.loadThemeSelected();
        int position = -1;
        for(int i = 0; i < mThemedata.size(); i++){
            if(mThemedata.get(i).mThemeId.compareTo(themeId) ==0){
                position = i + IDS_BEGIN_RADIO ;
                RadioButton radioButton = findViewById(position);
                radioButton.setChecked(true);
            }
        }
        if(position == -1){
            RadioButton radioButton = findViewById(IDS_BEGIN_RADIO);
            radioButton.setChecked(true);
        }
    }

    /**
     * Checks the last radio button, then opens the image picker using the tapped image slot as the
     * request code, so tapping the third image gives request code 2 and onActivityResult later
     * replaces entry 2.
     */
    @Override
    public void onGalleryClick(int pos) {
        RadioButton radioButton = findViewById(mThemedata.size() + IDS_BEGIN_RADIO - 1);
        radioButton.setChecked(true);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), pos);
    }

    /**
     * Without a gallery result, the no-argument preview is shown; after one, the last theme is
     * shown at image position 0. The flag is reset so later resumes return to the normal preview.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(customResult == false) {
            setThemeActivity();
        }
        else{
            setThemeActivity(mThemedata.get(mThemedata.size()-1).mThemeId,0);
        }
        customResult = false;
    }


    /**
     * The request code doubles as the index into the last theme's image path list. When the copy
     * via ThemeUtils.SaveFileToLocal returns null, a toast is shown and nothing is stored;
     * customResult is set for every result code, including a cancelled pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            ArrayList<String> themeImagePath = mThemedata.get(mThemedata.size()-1).mThemeImagePath;
            StorageUtil storage = new StorageUtil(getApplicationContext());
            String path = FileUtils.getPath(getApplicationContext(), selectedImageUri);
            Log.d("ThemeLoader12", path);
            String file_path = ThemeUtils.SaveFileToLocal(getApplicationContext(), path);
            if(file_path != null) {
                Log.d(TAG, "local Path " + file_path);
                // set replaces an existing slot, so the request code must be below the list's
                // size.
                themeImagePath.set(requestCode, file_path);
                customImageAdapter.notifyItemChanged(requestCode);
                storage.saveCustomTheme(themeImagePath);
            }
            else{
                Toast.makeText(this, "Unable to Use Image as Theme", Toast.LENGTH_SHORT).show();
            }
        }
        customResult = true;
        super.onActivityResult(requestCode, resultCode, data);

    }




    /**
     * Children alternate radio button, then recycler, for every theme; RadioGroup only manages
     * checking among the RadioButton children.
     */
    private void loadThemesToUI(View main_view_parent){
        radioThemeGroup = main_view_parent.findViewById(R.id.radioGroup1);

        for(int i = 0; i< mThemedata.size(); i++){
            ThemeData td = mThemedata.get(i);
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(td.mThemeName);
            radioButton.setTextColor(Color.WHITE);
            radioButton.setId(i + IDS_BEGIN_RADIO );


            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,  // width
                    RecyclerView.LayoutParams.WRAP_CONTENT  // height
            );
            RadioGroup.LayoutParams radioParams =
                    new RadioGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so this is a 10 px top gap above each button.
            radioParams.setMargins(0,10,0,  0);
            radioButton.setLayoutParams(radioParams);
            // Add RadioButton to RadioGroup
            radioThemeGroup.addView(radioButton);
            RecyclerView recyclerView = new RecyclerView(this);
            recyclerView.setId(i + IDS_BEGIN_RECYCLER );
            radioThemeGroup.addView(recyclerView,params );

            // One span laid out horizontally gives a single sideways-scrolling row of images.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL));

            // Built-in themes show drawable resources; other themes use the path-based adapter
            // that calls onGalleryClick, and customImageAdapter ends up pointing at the last such
            // adapter created.
            if(td.mIsInBuilt == true) {
                recyclerView.setAdapter(new ImageGridAdapter(this, td.mThemeImageResources));
            }
            else{
                Log.d("ThemeLoader12", "testing34");
                customImageAdapter = new ImageGridAdapterCustom(this, td.mThemeImagePath, this);
                recyclerView.setAdapter(customImageAdapter);
            }
        }

        // On each change the loop walks every theme: the checked button is previewed at image
        // position 0 and every other generated button is explicitly unchecked.
        radioThemeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for(int i = 0; i< mThemedata.size(); i++){
                    if(checkedId == (i + IDS_BEGIN_RADIO )){
                        RadioButton radioButton = findViewById(checkedId);
                        radioButton.setChecked(true);
                        Log.d("CheckTest", "Checked " + radioButton.getText());
                        setThemeActivity(mThemedata.get(i).mThemeId,0);
                    }
                    else {
                        RadioButton radioButton = findViewById(i + IDS_BEGIN_RADIO );
                        radioButton.setChecked(false);
                        Log.d("CheckTest", "UnChecked " + radioButton.getText());
                    }

                }
            }

        });
    }

    private void setThemeActivity(String theme, int position){
        // Any orientation other than landscape counts as portrait, including an undefined one.
        boolean portrait = (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE); //specifying default orientation as portrait
        ThemeUtils.showTheme(findViewById(R.id.themesMainView),theme, position, portrait, getApplicationContext());
    }

    /**
     * Unlike the overload above, no theme id or position is passed; ThemeUtils.showTheme chooses
     * what to show.
     */
    private void setThemeActivity(){
        boolean portrait = (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE); //specifying default orientation as portrait
        ThemeUtils.showTheme(findViewById(R.id.themesMainView),portrait,getApplicationContext());
    }


    @Override
    public void onDestroy() {
        radioThemeGroup = null;
        btnSaveTheme = null;
        mThemedata = null;
        super.onDestroy();
    }
}
