/*
 * Home screen that requests runtime permissions, applies a saved interface language, and lets the
 * user pick a flight mode and open the control, help or media screens. Each resume asks again for
 * any denied or rationale-flagged permission until a refusal shows a dialog and stops further
 * checks. onCreate reads the stored language code, saves a normalised code, updates the resource
 * configuration and only then inflates the layout. A two-page pager and a spinner stay in step
 * through their selection callbacks, both recording select_position. The language button cycles
 * zh, ja, en and reapplies the locale in place.
 */
package com.jalnotor.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnotor.app.activity.MainActivity_Control2;
import com.jalnotor.app.activity.MainActivity_Control_Map;
import com.jalnotor.app.activity.MediaTypeSelectActivity;
import com.jalnotor.app.custom.CustomScrollViewPager;
import com.dormenix.other.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,View.OnClickListener, ViewPager.OnPageChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * arriving with any other code are ignored there.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    private static final String TAG = "HomeActivity";
    /**
     * Buttons other than btn_go and btn_help are looked up by resource name and stay null when the
     * layout has no such id.
     */
    private ImageView btn_go,btn_help,btn_photo,btn_quit,btn_help_video,btn_language;
    private TextView chooseDevice,help_version;
    /**
     * Ids resolved at runtime by getIdentifier, where 0 means the view is absent; onClick compares
     * the clicked view's id against these.
     */
    private int btn_photo_id=0,btn_help_video_id,btn_quit_id,btn_language_id;
    private CustomScrollViewPager viewPager;
    private PagerAdapter viewPagerAdapter;
    private List<View> viewPages = new ArrayList<>();
    /**
     * Index of the page currently shown, written by both the pager and the spinner callbacks so it
     * matches the spinner position.
     */
    int select_position=0;
    private Spinner spinner;

    private boolean isPosition=true;

    /**
     * 所需的全部权限
     */
    protected String[] needPermissions = {
            //6.0以上需要动态申请权限
            android.Manifest.permission
                    .ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE,
    };
    /**
     * Cleared once the user refuses a permission, so later resumes of this activity instance stop
     * asking.
     */
    private boolean isNeedCheck = true;
    boolean isZH;

    String language = "zh";
    /**
     * Current language code that drives both the locale and the language button icon; onClick
     * cycles it zh to ja to en and back to zh.
     */
    String isLanguage = "zh";

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // Because the check sits in onResume, it repeats after returning from the app settings
        // screen, as long as no refusal has cleared isNeedCheck.
        if(isNeedCheck){
            /**
             * 6.0以上需要动态申请权限
             */
            checkPermissions(needPermissions);
        }
    }

    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        // Asks only for the missing subset, in one batch; with an empty list nothing is requested
        // and no result callback follows.
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<>();
        for (String perm : permissions) {
            // A permission counts as needing a request when it is not granted, or when the system
            // reports that a rationale should be shown, which holds after an earlier denial.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                //判断是否需要 向用户解释，为什么要申请该权限
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // A single non-granted entry fails the whole set; an empty array passes, since the loop
        // never runs.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 释放途中，权限后，系统回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE){
            // On any refusal the dialog appears and isNeedCheck stops further automatic requests.
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        }
    }

    /**
     * 未授权弹窗提示
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        // 拒绝, 退出应用
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    // Choosing cancel closes this activity.
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        // Not cancellable, so the user must either quit or open the settings page.
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes this activity directly and consumes the event, skipping the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置语言显示
        String nati_languages = SharedPreferenceUtils.getDefaultLanguage(getApplicationContext());
        Log.d(TAG, "nati_languages: "+ nati_languages);

        // Only zh, en and ja are kept; any other stored value, including "null", is saved back as
        // zh, so the preference ends up holding a supported code.
        if (nati_languages.equals("zh")) {
            isLanguage = "zh";
            Locale myLocale = Locale.CHINESE;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "zh");
        } else if (nati_languages.equals("en")) {
            isLanguage = "en";
            Locale myLocale = Locale.ENGLISH;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "en");
        } else if (nati_languages.equals("ja")) {
            isLanguage = "ja";
            Locale myLocale = Locale.JAPAN;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "ja");
        } else {
            isLanguage = "zh";
            Locale myLocale = Locale.CHINESE;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "zh");
        }

        // Combines the chosen language with the device's current country and variant, for example
        // zh with country US gives zh_US.
        Locale myLocale = new Locale(isLanguage, getApplicationContext().getResources().getConfiguration().locale.getCountry(), getApplicationContext().getResources().getConfiguration().locale.getVariant());
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        config.locale = myLocale;
        // Done before setContentView so the layout inflated next picks up strings for the chosen
        // language.
        getResources().updateConfiguration(config, dm);

        setContentView(R.layout.activity_home);
        initView();
        // Page order here sets pager positions 0 and 1, which the spinner index maps onto
        // directly, so the fly_type array order has to match.
        initPageAdapter(new int[]{R.layout.home_page_gps, R.layout.home_page_optical_flow});
        initEvent();

        // Chooses the icon from the value read at start, not the normalised one; "null" shows the
        // Chinese icon, and any other unsupported code keeps the layout's image.
        if (nati_languages.equals("null") ) {
            btn_language.setImageResource(R.mipmap.zh_language);
        }else if (nati_languages.equals("zh")) {
            btn_language.setImageResource(R.mipmap.zh_language);
        } else if (nati_languages.equals("en")) {
            btn_language.setImageResource(R.mipmap.en_language);
        } else if (nati_languages.equals("ja")) {
            btn_language.setImageResource(R.mipmap.ja_language);
        }

        help_version = (TextView)findViewById(R.id.help_version);
        help_version.setText("app ver："+getVersion() );
    }

    private void initView() {

        viewPager = (CustomScrollViewPager) findViewById(R.id.viewPager);
        viewPager.setScrollable(false);
        spinner = (Spinner) findViewById(R.id.spinner);
        chooseDevice = (TextView) findViewById(R.id.choose_device);
        btn_go = (ImageView) findViewById(R.id.btn_go);
        btn_go.setOnClickListener(this);
        btn_help = (ImageView) findViewById(R.id.btn_help);
        btn_help.setOnClickListener(this);

        // getIdentifier returns 0 when the layout has no view with that name, in which case the
        // button is left null and gets no listener.
        btn_photo_id = getResources().getIdentifier("btn_photos", "id", getPackageName());
        if (btn_photo_id != 0) {
            btn_photo = (ImageView) findViewById(btn_photo_id);
            btn_photo.setOnClickListener(this);
        }

        btn_quit_id = getResources().getIdentifier("btn_quit", "id", getPackageName());
        if (btn_quit_id != 0) {
            btn_quit = (ImageView) findViewById(btn_quit_id);
            btn_quit.setOnClickListener(this);
        }

        btn_help_video_id = getResources().getIdentifier("btn_help_video", "id", getPackageName());
        if (btn_help_video_id != 0) {
            btn_help_video = (ImageView) findViewById(btn_help_video_id);
            btn_help_video.setOnClickListener(this);
        }

        btn_language_id = getResources().getIdentifier("language_switch", "id", getPackageName());
        if (btn_language_id != 0) {
            btn_language = (ImageView) findViewById(btn_language_id);
            btn_language.setOnClickListener(this);
        }
    }

    private void initEvent() {
        // The adapter must already exist here, so initPageAdapter has to run before this method.
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // Entries come from the fly_type array; picking one moves the pager through
        // onItemSelected.
        ArrayAdapter<CharSequence> spinner_adapter = ArrayAdapter.createFromResource(this, R.array.fly_type, R.layout.spinner_item);
        spinner_adapter.setDropDownViewResource(R.layout.spinner_dropdown_stytle);
        spinner.setAdapter(spinner_adapter);
        spinner.setOnItemSelectedListener(this);
    }

    private void initPageAdapter(int layout[]) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < layout.length; i ++) {
            // Each page is inflated once with no parent and kept for the activity's lifetime; the
            // adapter adds and removes these same views rather than creating new ones.
            viewPages.add(inflater.inflate(layout[i],null));
        }
        viewPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewPages.size();
            }
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns each page view as its own key, so an identity comparison
                // is enough.
                return view == object;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; it stays in viewPages and is added again when the page
                // is instantiated later.
                container.removeView(viewPages.get(position));
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Log.d("instantiateItem", "isPosition111: " + isPosition);
                View view = viewPages.get(position);
                container.addView(view);

                return view;
            }
        };

    }


    /**
     * Loads the label of this app's package through the package manager, returning null if the
     * lookup throws.
     */
    public String getAppName(Context context) {
        String appName = null;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart: ");
        super.onStart();
    }

    public void onClick(View v) {
        Intent intent;
        Locale myLocale;
        int Id = v.getId();
        if (Id == R.id.btn_go) {
            // The app label chooses the control screen: one label opens the map control screen and
            // another the second control screen, both with extras naming the activity and language
            // en; any other label opens the map control screen without extras.
            if (getAppName(this).equals("X-DRONE")) {
                intent = new Intent(this, MainActivity_Control_Map.class);
                intent.putExtra("activity", "MainActivity_Control1");
                intent.putExtra("language", "en");
                startActivity(intent);
            } else if (getAppName(this).equals("X-DRONE PRO")) {
                intent = new Intent(this, MainActivity_Control2.class);
                intent.putExtra("activity", "MainActivity_Control2");
                intent.putExtra("language", "en");
                startActivity(intent);
            } else {
                startActivity(new Intent(getApplicationContext(), MainActivity_Control_Map.class));
            }
        } else if (Id == R.id.btn_help) {
            startActivity(new Intent(getApplicationContext(), HelpActivity.class));
        } else if (Id == btn_photo_id) {
            intent = new Intent(getApplicationContext(), MediaTypeSelectActivity.class);
            intent.putExtra("activity", "home");
            startActivity(intent);
            // This activity is finished after opening media selection, so leaving that screen does
            // not come back to this instance.
            finish();
        } else if (Id == btn_quit_id) {
            finish();
        } else if (Id == btn_help_video_id) {
            // help video button has no action
        }else if (Id == btn_language_id) {

            // Advances zh to ja to en to zh and updates the icon; an unrecognised current code
            // returns before anything is changed.
            if(isLanguage.equals("zh")){
                isLanguage = "ja";
                myLocale = Locale.JAPAN;
                btn_language.setImageResource(R.mipmap.ja_language);
            }else if(isLanguage.equals("ja")){
                isLanguage = "en";
                myLocale = Locale.ENGLISH;
                btn_language.setImageResource(R.mipmap.en_language);
            }else if(isLanguage.equals("en")){
                isLanguage = "zh";
                myLocale = Locale.CHINESE;
                btn_language.setImageResource(R.mipmap.zh_language);
            }
            else {
                return;
            }

            // Saved so that onCreate applies the same language on the next launch.
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), isLanguage);//设定app语言

            Locale.setDefault(myLocale);
            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = myLocale;
            // Resources are updated in place without recreating the activity, so only the views
            // set again below show the new language.
            getResources().updateConfiguration(config, dm);

            // Re-sets the texts and images whose resources may differ per language.
            chooseDevice.setText(R.string.home_title);
            btn_photo.setImageResource(R.mipmap.btn_photos);
            btn_quit.setImageResource(R.mipmap.btn_quit);
            btn_help.setImageResource(R.mipmap.btn_help);

        }
    }

    /**
     * Relaunches this activity with no transition animation and closes the current instance.
     */
    private void restartAct(){
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d("onPageSelected", "position: " + position);
        // Mirrors the newly shown page into the spinner so both show the same position.
        spinner.setSelection(position);
        select_position = position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        Log.d("onItemSelected", "position: " + position);
        // The spinner index maps one-to-one onto pager pages, e.g. position 1 shows
        // home_page_optical_flow.
        viewPager.setCurrentItem(position);
        select_position = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /*******************************************************
     当前版本
     ********************************************************/

    private String getVersion() {
        PackageManager manager = getApplicationContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package, so a failure is treated as impossible and
            // raised as an error rather than returning a value.
            throw new AssertionError();
        }
    }

}
