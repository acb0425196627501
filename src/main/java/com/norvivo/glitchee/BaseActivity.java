/*
 * Gives activities a generic $ shortcut for findViewById that casts to whatever View subtype the
 * caller assigns, so a wrong type fails at that assignment.
 */
package com.norvivo.glitchee;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BaseActivity extends AppCompatActivity {

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int resID) {
        return (T) findViewById(resID);
    }


    @SuppressWarnings("unchecked")
    public <T extends View> T $(View convertView, int resID) {
        return (T) convertView.findViewById(resID);
    }

}
