/*
 * Plain Activity subclass that adds no members or behaviour.
 */
package com.zalvidor.shentu.ui.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
