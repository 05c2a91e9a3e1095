/*
 * Settings screen that loads stored preferences into its widgets, edits the quit moment in one
 * Calendar through date and time dialogs, and writes everything back in a single commit on save.
 * Three SkinAdapter grids list drawable, colour and stored-file skins, each marked selected from
 * the skin_source, skin_res_num and skin_file preferences. Each grid calls applyColors back, so
 * the bars follow the chosen skin. A picked image reaches the stored grid through onFileSaved,
 * which inserts it before the final add tile. Saving also clears the sinchronize flag and starts
 * an account sync when credentials exist.
 */
package drarono.nekuru.ui.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.adapter2.SkinAdapter;
import app.loader.AccountSyncLoader;
import app.model.SkinItem;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.QuitData;

/**
 * Quit date and time, smoking habits and the background skin. Saving writes the preferences and
 * finishes with RESULT_OK; going back sets no result.
 */
public class SettingsActivity extends ImageShareActivity {

    public interface UpdateCallback {
        void onUpdate();
    }

    public RecyclerView rvSkinDrawRes;
    public SkinAdapter skinDrawAdapter;
    public SkinAdapter skinColorAdapter;
    public SkinAdapter skinStorageAdapter;

    /**
     * Holds the quit moment being edited; it starts as the current time, seconds included, and
     * only year through minute is saved.
     */
    private final Calendar quitDate = Calendar.getInstance();
    private Toolbar toolbar;
    private Button dateButton, timeButton;
    private EditText cigarettesField, priceField, tarField, nicotineField;
    private Spinner currencySpinner;
    private CheckBox resetBox, dateBox, secondsBox, soundBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();
        setupFields();
        setupSkins();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(v -> finish());
        setTitle(getString(R.string.settings));
        applyColors();
    }

    /** Called again whenever SkinAdapter picks a new skin, whose average colour it stores. */
    private void applyColors() {
        int toolbarColor = App.preferences.getInt("color_averrage_bg", -16445406);
        int statusColor = AppUtils.getLightColor(toolbarColor);
        toolbar.setBackgroundColor(toolbarColor);
        getWindow().setStatusBarColor(statusColor);
        getWindow().setNavigationBarColor(statusColor);
    }

    /** Fields show the stored values; an unset quit date starts as now. */
    private void setupFields() {
        if (AppUtils.isSmokeDateSet()) {
            // Otherwise the Calendar stays at now, so saving without touching the buttons stores
            // the current minute.
            quitDate.setTime(AppUtils.loadLastSmokeDate());
        }
        dateButton = (Button) findViewById(R.id.settings_date);
        timeButton = (Button) findViewById(R.id.settings_time);
        cigarettesField = (EditText) findViewById(R.id.settings_cigarettes);
        priceField = (EditText) findViewById(R.id.settings_price);
        tarField = (EditText) findViewById(R.id.settings_tar);
        nicotineField = (EditText) findViewById(R.id.settings_nicotine);
        currencySpinner = (Spinner) findViewById(R.id.settings_currency);

        dateButton.setOnClickListener(this::pickDate);
        timeButton.setOnClickListener(this::pickTime);
        findViewById(R.id.settings_save).setOnClickListener(this::save);

        // Defaults when nothing is stored: 0 cigarettes, price 0.0, tar 5 and nicotine 0.5.
        cigarettesField.setText(String.valueOf(App.preferences.getInt("kolsigsutki", 0)));
        priceField.setText(String.valueOf(App.preferences.getFloat("cenapachki", 0)));
        tarField.setText(String.valueOf(App.preferences.getInt("smola", 5)));
        nicotineField.setText(String.valueOf(App.preferences.getFloat("nicotin", 0.5f)));

        // Spinner positions follow the QuitData.currencyNames order, and the chosen position
        // itself is stored as valuta, so reordering that array changes what a saved value means.
        String[] currencies = new String[QuitData.currencyNames.length];
        for (int i = 0; i < currencies.length; i++) {
            currencies[i] = getString(QuitData.currencyNames[i]);
        }
        currencySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, currencies));
        currencySpinner.setSelection(App.preferences.getInt("valuta", 0));
        resetBox = (CheckBox) findViewById(R.id.settings_reset_button);
        dateBox = (CheckBox) findViewById(R.id.settings_show_date);
        secondsBox = (CheckBox) findViewById(R.id.settings_seconds);
        soundBox = (CheckBox) findViewById(R.id.settings_sound);
        resetBox.setChecked(App.preferences.getBoolean("checkaddsig", false));
        dateBox.setChecked(App.preferences.getBoolean("check_last_smoke_date_vis", true));
        // The box is checked for counter_mode 0, and save writes 0 back when it is checked and 1
        // otherwise.
        secondsBox.setChecked(App.preferences.getInt("counter_mode", 0) == 0);
        soundBox.setChecked(App.preferences.getBoolean("sound", true));
        showQuitDate();
    }

    private void showQuitDate() {
        // The date and time buttons show dd.MM.yyyy and 24-hour HH:mm views of the same Calendar.
        dateButton.setText(AppUtils.formatDate(quitDate.getTimeInMillis(), "dd.MM.yyyy"));
        timeButton.setText(AppUtils.formatDate(quitDate.getTimeInMillis(), "HH:mm"));
    }

    private void pickDate(View v) {
        new DatePickerDialog(this, (view, year, month, day) -> {
            // Sets only year, month and day and keeps the chosen hour and minute; month is 0-based
            // as in Calendar, e.g. March is 2, and is saved that way.
            quitDate.set(year, month, day);
            showQuitDate();
        }, quitDate.get(Calendar.YEAR), quitDate.get(Calendar.MONTH), quitDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(View v) {
        // true opens a 24-hour picker; the date part is left as it was.
        new TimePickerDialog(this, (view, hour, minute) -> {
            quitDate.set(Calendar.HOUR_OF_DAY, hour);
            quitDate.set(Calendar.MINUTE, minute);
            showQuitDate();
        }, quitDate.get(Calendar.HOUR_OF_DAY), quitDate.get(Calendar.MINUTE), true).show();
    }

    /** Empty or unreadable numbers are saved as 0. A logged-in user's data is sent to the server. */
    private void save(View v) {
        // All values go through the shared App editor, and commit writes them synchronously, so
        // they are stored before the screen finishes.
        App.prefsEditor.putInt("year", quitDate.get(Calendar.YEAR))
                .putInt("month", quitDate.get(Calendar.MONTH))
                .putInt("day", quitDate.get(Calendar.DAY_OF_MONTH))
                .putInt("hour", quitDate.get(Calendar.HOUR_OF_DAY))
                .putInt("minute", quitDate.get(Calendar.MINUTE))
                .putInt("kolsigsutki", (int) readNumber(cigarettesField))
                .putFloat("cenapachki", readNumber(priceField))
                .putInt("valuta", currencySpinner.getSelectedItemPosition())
                .putInt("smola", (int) readNumber(tarField))
                .putFloat("nicotin", readNumber(nicotineField))
                .putBoolean("checkaddsig", resetBox.isChecked())
                .putBoolean("check_last_smoke_date_vis", dateBox.isChecked())
                .putInt("counter_mode", secondsBox.isChecked() ? 0 : 1)
                .putBoolean("sound", soundBox.isChecked())
                .commit();
        if (AppUtils.hasCredentials()) {
            App.prefsEditor.putBoolean("sinchronize", false).commit();
            // loadInBackground is called directly, so the loader's work runs here on the calling
            // thread before setResult.
            new AccountSyncLoader(getApplicationContext(), QuitData.Action.SET_DATAS).loadInBackground();
        }
        setResult(RESULT_OK);
        finish();
    }

    private static float readNumber(EditText field) {
        try {
            // Float.parseFloat expects a dot: "4,50" is unreadable and gives 0, while " 4.5 "
            // works after trim.
            return Float.parseFloat(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Drawable skins show their thumbnails, in QuitData order; stored skins are the thumbnails
     * on disk, followed by the "add" tile.
     */
    private void setupSkins() {
        int source = App.preferences.getInt("skin_source", 0);
        // With nothing stored, source 0 and index 4 mark the fifth drawable skin as selected.
        int resNum = App.preferences.getInt("skin_res_num", 4);
        String skinFile = App.preferences.getString("skin_file", "");
        List<SkinItem> drawSkins = new ArrayList<>();
        List<SkinItem> colorSkins = new ArrayList<>();
        List<SkinItem> storedSkins = new ArrayList<>();
        for (int i = 0; i < QuitData.backgroundImages.length; i++) {
            // resNum indexes both the drawable list and the colour list, and source decides which
            // of them shows the selection.
            drawSkins.add(new SkinItem(0, QuitData.backgroundImages[i][1], null, source == 0 && resNum == i));
        }
        for (int i = 0; i < QuitData.skinColors.length; i++) {
            colorSkins.add(new SkinItem(1, QuitData.skinColors[i], null, source == 1 && resNum == i));
        }
        // listFiles returns null when the folder does not exist yet, e.g. before the first stored
        // skin, which leaves only the add tile.
        File[] files = new File(FileUtils.getSkinsDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                // A stored skin is matched by file name against skin_file, since a thumbnail and
                // its full image share that name.
                storedSkins.add(new SkinItem(2, 0, file.getName(), source == 2 && file.getName().equals(skinFile)));
            }
        }
        storedSkins.add(new SkinItem(3, 0, null, false));

        skinDrawAdapter = new SkinAdapter(this, drawSkins);
        skinColorAdapter = new SkinAdapter(this, colorSkins);
        skinStorageAdapter = new SkinAdapter(this, storedSkins);
        // Only the drawable grid's RecyclerView is kept in a field.
        rvSkinDrawRes = setupSkinList(R.id.rv_skin_draw_res, skinDrawAdapter);
        setupSkinList(R.id.rv_skin_color, skinColorAdapter);
        setupSkinList(R.id.rv_skin_storage, skinStorageAdapter);
    }

    private RecyclerView setupSkinList(int id, SkinAdapter adapter) {
        RecyclerView recyclerView = (RecyclerView) findViewById(id);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        // After each pick the adapter calls applyColors, which re-reads the stored colour for the
        // toolbar and bars.
        adapter.setListener(this::applyColors);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /** The picked image is stored as a background with a thumbnail, then reported to onFileSaved. */
    public void pickSkinImage() {
        pickBackgroundImage();
    }

    @Override
    void onFileSaved(String fileName) {
        List skins = skinStorageAdapter.skins;
        // Inserting at size()-1 keeps the add tile last: with two stored skins the list has 3
        // items, the new one goes in at index 2, and the tile moves to index 3.
        skins.add(skins.size() - 1, new SkinItem(2, 0, fileName, false));
        // Redraws the whole grid rather than only the inserted tile.
        skinStorageAdapter.notifyDataSetChanged();
    }

    /** Only reached through pickEditorImage, which this screen does not use. */
    @Override
    void onBitmapPicked(Bitmap bitmap) {
    }
}
