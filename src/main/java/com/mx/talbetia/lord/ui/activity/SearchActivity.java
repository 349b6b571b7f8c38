/*
 * Runs a search screen where the user types or speaks a query. The search history is kept as a
 * JSON string list under the "search" preference and mirrored in the static Database.SEARCH_VAULE.
 * A query can come from the search button, a tapped history row or a speech result from the Baidu
 * recognition dialog. Each path ends by starting CommonGoodsListActivity with the query as "wd"
 * and a numeric "from" code. That code depends on the spinner selection and on the "from" string
 * this activity was started with. onCreate calls initview first, which builds the recognition
 * listener before any dialog can use it, and onStart reloads the history every time the screen
 * becomes visible.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.adapter.SearchAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.share.Config;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also the click listener for the search button, the voice button and the
 * clear-text icon, and onClick tells them apart by view id.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private RelativeLayout search_lay, voice_lay;
    private Button voice_search;
    private EditText search_editext;
    private ImageView clean_word;
    private TextView search_btn, clean;
    private Spinner spinner_type;
    private List<String> list;
    private ListView search_listview;
    private BaiduASRDigitalDialog mDialog = null;
    private DialogRecognitionListener mRecognitionListener;
    private int mCurrentTheme = Config.DIALOG_THEME;
    /**
     * Filled only when the activity is started with "from" equal to "D"; both values are then
     * forwarded with the result screen's "from" code 4.
     */
    private String product_id, level;
    /**
     * The last query, either trimmed from the text box or cut from a speech result; onClick and
     * the recognition listener both write it before building the intent.
     */
    private String search_wrod;
    /**
     * The "from" extra read in onCreate; it picks the start-up behaviour and later the "from" code
     * sent to the result list.
     */
    private String intentType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        // Must come before the "B" branch, because initview is where mRecognitionListener is
        // created for the dialog built below.
        initview();
        // The caller is expected to supply a "from" extra, since equals is called on this value
        // directly.
        intentType = getIntent().getStringExtra("from");
        // "B" opens the voice dialog as soon as the screen is created, with the same settings the
        // voice button uses.
        if (intentType.equals("B")) {
            search_btn.setFocusableInTouchMode(true);
            mCurrentTheme = Config.DIALOG_THEME;
            // Any existing dialog is closed before a new one is made, so two recognition dialogs
            // are never shown together.
            if (null != mDialog) {
                mDialog.dismiss();
            }
            Bundle params = new Bundle();
            params.putString("open_api_key", API_KEY); // 需要改为自己申请的apikey。
            params.putString("open_secret_key", SECRET_KEY); // 需要改为自己申请的secretkey。
            params.putInt("BaiduASRDigitalDialog_theme", Config.DIALOG_THEME);
            mDialog = new BaiduASRDigitalDialog(this, params);
            mDialog.setDialogRecognitionListener(mRecognitionListener);
            // These options are added to the dialog's own parameter bundle after it is built, and
            // take their values from Config.
            mDialog.getParams().putInt("prop", Config.CURRENT_PROP);
            mDialog.getParams().putString("language", Config.getCurrentLanguage());
            mDialog.getParams().putBoolean("start_tone_enable", Config.PLAY_START_SOUND);
            mDialog.getParams().putBoolean("end_tone_enable", Config.PLAY_END_SOUND);
            mDialog.getParams().putBoolean("tips_tone_enable", Config.DIALOG_TIPS_SOUND);
            mDialog.show();
        } else if (intentType.equals("C")) {
            // "C" and "D" lock the spinner, so the search type stays on whatever entry it already
            // shows.
            spinner_type.setEnabled(false);
        } else if (intentType.equals("D")) {
            product_id = getIntent().getStringExtra("product_id");
            level = getIntent().getStringExtra("level");
            spinner_type.setEnabled(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The history is a JSON string list; an empty string means no history and is what the
        // clear footer writes.
        String search = PreferenceHelper.getMyPreference().getSetting().getString("search", "");
        if (search.length() != 0) {
            clean.setVisibility(View.VISIBLE);
            search_listview.setVisibility(View.VISIBLE);
            // The parsed list becomes both the adapter data and the shared SEARCH_VAULE, so later
            // searches add to the same history.
            list = JsonHelper.fromJson(search, new TypeToken<List<String>>() {
            });
            Database.SEARCH_VAULE = list;
            String search_array[] = new String[list.size()];
            list.toArray(search_array);
            // The adapter is rebuilt on every onStart, so coming back from the result screen shows
            // the history as it is now.
            SearchAdapter mAdapter = new SearchAdapter(list, 1);
            search_listview.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        // The recognition dialog is closed before the activity itself is torn down.
        if (null != mDialog) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initview() {

        search_lay = (RelativeLayout) findViewById(R.id.search_layout);
        voice_lay = (RelativeLayout) findViewById(R.id.voice_lay);
        voice_search = (Button) findViewById(R.id.voice_search);
        search_editext = (EditText) findViewById(R.id.search_edit);
        clean_word = (ImageView) findViewById(R.id.clean_word);
        search_btn = (TextView) findViewById(R.id.search_btn);
        spinner_type = (Spinner) findViewById(R.id.spinner_type);
        spinner_type.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
        search_listview = (ListView) findViewById(R.id.search_listview);
        // The voice section is hidden only when Database.LANGUAGE is exactly "TW"; the null and
        // empty checks just guard that comparison.
        if (null != Database.LANGUAGE && !Database.LANGUAGE.equals("") && Database.LANGUAGE.equals("TW")) {
            voice_lay.setVisibility(View.GONE);
        }
        search_btn.setOnClickListener(this);
        voice_search.setOnClickListener(this);
        clean_word.setOnClickListener(this);
        // The "clear history" row is built in code and attached as a list footer, so it scrolls
        // below the last history entry and starts hidden.
        clean = new TextView(this);
        AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clean.setLayoutParams(mParams);
        clean.setText(getResources().getString(R.string.click_remove_search_history));
        clean.setTextColor(getResources().getColor(R.color.font_color));
        clean.setTextSize(12);
        clean.setPadding(0, 25, 0, 30);
        clean.setGravity(Gravity.CENTER);
        clean.setVisibility(View.GONE);
        clean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writing an empty string makes onStart treat the history as absent, and nulling
                // SEARCH_VAULE makes the next search start a new list.
                PreferenceHelper.getMyPreference().getEditor().putString("search", "").commit();
                Database.SEARCH_VAULE = null;
                clean.setVisibility(View.GONE);
                search_listview.setVisibility(View.GONE);
            }
        });
        search_listview.addFooterView(clean);
        search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index into the list field loaded in onStart, which is also the
                // adapter's data.
                search_editext.setText(list.get(position));
                Intent mIntent = new Intent(SearchActivity.this, CommonGoodsListActivity.class);
                mIntent.putExtra("wd", list.get(position));
                // Store search wins over the C and D modes; otherwise C sends 3, D sends 4 with
                // level and product_id, and anything else sends 1.
                if (spinner_type.getSelectedItem().toString().equals(getResources().getString(R.string.type_store))) {
                    mIntent.putExtra("from", 2);// 店铺
                } else if (intentType.equals("C")) {
                    mIntent.putExtra("from", 3);
                } else if (intentType.equals("D")) {
                    mIntent.putExtra("level", level);
                    mIntent.putExtra("product_id", product_id);
                    mIntent.putExtra("from", 4);
                } else {
                    mIntent.putExtra("from", 1);// 商品
                }
                startActivity(mIntent);
            }
        });
        search_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard is hidden only when the user starts dragging the list, not on
                // flings or idle changes.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    InputMethodManager mInputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
            }
        });
        search_lay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {

                int heightDiff = search_lay.getRootView().getHeight() - search_lay.getHeight();

            }
        });

        search_editext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Created once here and attached to every dialog built later in onCreate or by the voice
        // button.
        mRecognitionListener = new DialogRecognitionListener() {

            @Override
            public void onResults(Bundle results) {
                // Only the first candidate in "results_recognition" is used; a null bundle or an
                // empty list does nothing.
                ArrayList<String> rs = results != null ? results
                        .getStringArrayList("results_recognition") : null;
                if (rs != null && rs.size() > 0) {
                    String wd = rs.get(0);
                    // drop the last character of the recognized text
                    search_wrod = wd.substring(0, wd.length() - 1);
                    // A one-character result such as "a" becomes empty after the cut and only
                    // shows the toast; "abc" would be searched as "ab".
                    if (search_wrod.length() == 0) {
                        Toast.makeText(SearchActivity.this, getResources().getString(R.string.declare_search_commodity_name), Toast.LENGTH_SHORT).show();
                    } else {
                        // This history update works the same way as the one in onClick: a word not
                        // in the list is put at the front, and a word already in it leaves the
                        // list unchanged.
                        if (null != Database.SEARCH_VAULE) {
                            int count = Database.SEARCH_VAULE.size();
                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                if (!Database.SEARCH_VAULE.get(i).equals(search_wrod)) {
                                    if (i == count - 1) {
                                        for (int j = 0; j < count + 1; j++) {
                                            if (j == 0) {
                                                list.add(search_wrod);
                                            } else {
                                                list.add(Database.SEARCH_VAULE.get(j - 1));
                                            }
                                        }
                                        Database.SEARCH_VAULE = list;
                                        String searchVaule = JsonHelper.toJson(Database.SEARCH_VAULE);
                                        PreferenceHelper.getMyPreference().getEditor().putString(
                                                "search", searchVaule).commit();
                                    }
                                } else {
                                    break;
                                }
                            }

                        } else {
                            // With no history yet, the word becomes the only entry and is saved at
                            // once.
                            Database.SEARCH_VAULE = new ArrayList<>();
                            Database.SEARCH_VAULE.add(search_wrod);
                            String searchVaule = JsonHelper.toJson(Database.SEARCH_VAULE);
                            PreferenceHelper.getMyPreference().getEditor().putString("search", searchVaule)
                                    .commit();
                        }
                        // The result screen gets the same "from" choice as a typed or tapped
                        // search.
                        Intent mIntent = new Intent(SearchActivity.this, CommonGoodsListActivity.class);
                        mIntent.putExtra("wd", search_wrod);
                        if (spinner_type.getSelectedItem().toString().equals(getResources().getString(R.string.type_store))) {
                            mIntent.putExtra("from", 2);// 店铺
                        } else if (intentType.equals("C")) {
                            mIntent.putExtra("from", 3);
                        } else if (intentType.equals("D")) {
                            mIntent.putExtra("level", level);
                            mIntent.putExtra("product_id", product_id);
                            mIntent.putExtra("from", 4);
                        } else {
                            mIntent.putExtra("from", 1);// 商品
                        }
                        startActivity(mIntent);
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                ServiceDialog.ButtonClickZoomInAnimation(search_btn, 0.75f);
                // Leading and trailing spaces are trimmed, so a box holding only spaces counts as
                // empty and shows the prompt toast.
                search_wrod = search_editext.getText().toString().trim();
                if (search_wrod.length() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.please_enter_text), Toast.LENGTH_SHORT).show();
                } else {
                    // For example, with history [a, b] and query c, i=0 differs but is not last,
                    // and i=1 differs and is last, so the list becomes [c, a, b] and is saved.
                    // With query b, i=1 matches and the loop breaks with nothing changed. With an
                    // empty list, count is 0, the loop never runs and nothing is saved.
                    if (null != Database.SEARCH_VAULE) {
                        int count = Database.SEARCH_VAULE.size();
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            if (!Database.SEARCH_VAULE.get(i).equals(search_wrod)) {
                                if (i == count - 1) {
                                    for (int j = 0; j < count + 1; j++) {
                                        if (j == 0) {
                                            list.add(search_wrod);
                                        } else {
                                            list.add(Database.SEARCH_VAULE.get(j - 1));
                                        }
                                    }
                                    // The new list replaces SEARCH_VAULE and is written back as
                                    // JSON, so memory and preferences hold the same order.
                                    Database.SEARCH_VAULE = list;
                                    String searchVaule = JsonHelper.toJson(Database.SEARCH_VAULE);
                                    PreferenceHelper.getMyPreference().getEditor().putString("search", searchVaule)
                                            .commit();
                                }
                            } else {
                                break;
                            }
                        }

                    } else {
                        Database.SEARCH_VAULE = new ArrayList<>();
                        Database.SEARCH_VAULE.add(search_wrod);
                        String searchVaule = JsonHelper.toJson(Database.SEARCH_VAULE);
                        PreferenceHelper.getMyPreference().getEditor().putString("search", searchVaule)
                                .commit();
                    }
                    // The search is launched even when the word was already in history; only the
                    // history write is skipped.
                    Intent mIntent = new Intent(this, CommonGoodsListActivity.class);
                    mIntent.putExtra("wd", search_wrod);
                    if (spinner_type.getSelectedItem().toString().equals(getResources().getString(R.string.type_store))) {
                        mIntent.putExtra("from", 2);// 店铺
                    } else if (intentType.equals("C")) {
                        mIntent.putExtra("from", 3);
                    } else if (intentType.equals("D")) {
                        mIntent.putExtra("level", level);
                        mIntent.putExtra("product_id", product_id);
                        mIntent.putExtra("from", 4);
                    } else {
                        mIntent.putExtra("from", 1);// 商品
                    }
                    startActivity(mIntent);
                }
                break;
            case R.id.clean_word:
                // Clears only the text box; the history and the spinner are left as they are.
                search_editext.setText("");
                break;
            case R.id.voice_search:
                // Each press builds a new dialog with fresh parameters, closing any earlier one
                // first.
                mCurrentTheme = Config.DIALOG_THEME;
                if (null != mDialog) {
                    mDialog.dismiss();
                }
                Bundle params = new Bundle();
                params.putString("open_api_key", API_KEY); // 需要改为自己申请的apikey。
                params.putString("open_secret_key", SECRET_KEY); // 需要改为自己申请的secretkey。
                params.putInt("BaiduASRDigitalDialog_theme", Config.DIALOG_THEME);
                mDialog = new BaiduASRDigitalDialog(this, params);
                mDialog.setDialogRecognitionListener(mRecognitionListener);
                mDialog.getParams().putInt("prop", Config.CURRENT_PROP);
                mDialog.getParams().putString("language", Config.getCurrentLanguage());
                mDialog.getParams().putBoolean("start_tone_enable", Config.PLAY_START_SOUND);
                mDialog.getParams().putBoolean("end_tone_enable", Config.PLAY_END_SOUND);
                mDialog.getParams().putBoolean("tips_tone_enable", Config.DIALOG_TIPS_SOUND);
                mDialog.show();
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back case has no return, so it falls through and every key, back included, is
        // handled by the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                event.getAction();
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Changes only the input hint to match the chosen search type; the type itself is read from
     * the spinner again when a search is launched.
     */
    private class OnItemSelectedListenerImpl implements
            AdapterView.OnItemSelectedListener {
        /**
         * Entries are compared with string resources, so the match follows the localized spinner
         * labels; an entry matching neither label keeps the current hint.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selItem = parent.getItemAtPosition(position).toString();
            if (selItem.equals(getResources().getString(R.string.type_goods))) {
                search_editext.setHint(getResources().getString(R.string.enter_goods_type1));
            } else if (selItem.equals(getResources().getString(R.string.type_store))) {
                search_editext.setHint(getResources().getString(R.string.enter_goods_type2));
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
