/*
 * Shows the settings screen by placing MyPreferenceFragment in the root content view, with the
 * saved theme applied first.
 */
package jp.sn.alonesoft.simplenotepad.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import jp.sn.alonesoft.simplenotepad.fragment.MyPreferenceFragment;
import jp.sn.alonesoft.simplenotepad.util.MyThemeUtil;

/**
 * 設定画面を表示するActivity.
 *
 * @see MyPreferenceFragment
 */
public class MyPreferenceActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(MyThemeUtil.getThemeResource(this));

		FragmentTransaction transaction  = getFragmentManager().beginTransaction();

		// replace, not add, leaves only one settings fragment in the content view, even when the
		// Activity is recreated with its old fragment restored.
		transaction.replace(android.R.id.content, new MyPreferenceFragment());
		transaction.commit();
	}
}
