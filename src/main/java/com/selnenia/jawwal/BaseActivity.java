package com.selnenia.jawwal;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities (all but PopupActivity). It is an AppCompatActivity, which gives
 * them the support action bar, supportInvalidateOptionsMenu and the support fragment manager.
 */
public class BaseActivity extends AppCompatActivity {

}
