/*
 * Opens the third-party login chooser with type 0 on this activity and finishes immediately, so it
 * serves only as a launch point.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.elsavia.xiaoya.tpl.ThirdPartyLogin;

public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThirdPartyLogin thirdPartyLogin = new ThirdPartyLogin();
        thirdPartyLogin.setType(0);
        thirdPartyLogin.show(this);

        finish();
    }
}
