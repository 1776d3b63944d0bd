/*
 * Builds the settings screen from the preference XML and wires five of its entries. Four are
 * clickable items that open the Drive backup screen, this app's store page, a store search for the
 * publisher's apps, and a license dialog. The fifth is a version item whose summary is filled from
 * the package info. Each click handler hands off to a private method and returns true, so the
 * click counts as handled. After the framework creates the root view, it is painted white.
 */
package jp.sn.alonesoft.simplenotepad.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import jp.sn.alonesoft.simplenotepad.R;
import jp.sn.alonesoft.simplenotepad.activity.BackupGoogleDriveActivity;
import jp.sn.alonesoft.simplenotepad.constant.MyConst;

public class MyPreferenceFragment extends PreferenceFragment {

    public static final String FRAGMENT_NAME = MyPreferenceFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the findPreference calls below, and every key must exist in that XML,
        // because each lookup result is used without a null check.
        addPreferencesFromResource(R.xml.preference);

        //Google Driveへのバックアップ機能ボタンの設定
        Preference buttonGoogleDriveBackup = findPreference(getString(R.string.common_preference_key_google_drive_backup));
        buttonGoogleDriveBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                intentGoogleDriveBackupActivity();
                return true;
            }
        });

        //Google Playの起動ボタンの設定
        Preference buttonGooglePlay = findPreference(getString(R.string.common_preference_key_rate));
        buttonGooglePlay.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showGooglePlay();
                return true;
            }
        });

        //おすすめアプリ一覧ボタンの設定
        Preference buttonRecommended = findPreference(getString(R.string.common_preference_key_recommended_apps));
        buttonRecommended.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showRecommended();
                return true;
            }
        });

        //ライセンス表示ボタンの設定
        Preference buttonLicense = findPreference(getString(R.string.common_preference_key_license));
        buttonLicense.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showLicense();
                return true;
            }
        });

        //バージョン情報項目の設定(バージョン番号取得)
        Preference buttonAppVersion = findPreference(getString(R.string.common_preference_key_app_version));
        // Looks up this app's own package with no extra flags; if the lookup throws, versionName
        // keeps the empty-string default and the summary shows blank.
        PackageManager pm = getActivity().getPackageManager();
        String versionName = MyConst.NULL_STRING;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged, and the method carries on with the empty default.
            e.printStackTrace();
        }
        buttonAppVersion.setSummary(versionName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Changes only the background of the view returned by super.onCreateView, so the
        // preference list keeps its default layout.
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    /**
     * Google Driveバックアップ画面を起動
     */
    private void intentGoogleDriveBackupActivity() {
        // Explicit intent to BackupGoogleDriveActivity, with no extras passed.
        Intent intent = new Intent(getActivity(), BackupGoogleDriveActivity.class);
        startActivity(intent);
    }

    /**
     * Google Playを表示
     */
    private void showGooglePlay() {
        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
        // The market: scheme asks the system to open the store app's detail page for this package
        // name.
        googlePlayIntent.setData(Uri.parse(MyConst.APP_URL));
        startActivity(googlePlayIntent);
    }

    /**
     * ライセンスを表示
     */
    private void showLicense() {

        //AlertDialogの生成
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        //xmlからContents部分のviewをinflate
        LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_license, null);

        //ダイアログにviewを設定
        alert.setView(ll);

        //ライセンスhtmlの設定
        WebView webView = ll.findViewById(R.id.license_web);
        webView.loadUrl("file:///android_asset/license.html");

        //ライセンスダイアログ閉じるボタン設定
        alert.setPositiveButton(getString(R.string.dialog_button_close), null);

        //ライセンスダイアログ表示
        alert.show();
    }

    /**
     * おすすめアプリ一覧のGoogle Play検索を表示
     */
    private void showRecommended() {
        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
        // Store search limited by the pub: prefix to a publisher name; the space in the name is
        // left unencoded in the URI string.
        googlePlayIntent.setData(Uri.parse("market://search?q=pub:Sample Apps"));
        startActivity(googlePlayIntent);
    }
}
