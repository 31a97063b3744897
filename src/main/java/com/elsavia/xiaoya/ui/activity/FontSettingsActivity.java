/*
 * Shows a full-window picker for the font size and returns the choice to the caller. The incoming
 * "fontsize" extra (3 if absent) decides which button is drawn as selected. Every exit, whether a
 * size button, cancel or a touch outside the panel, goes through myfinish. myfinish writes
 * "fontsize" into the received intent and finishes with result code 17: 4 for big, 3 for middle, 2
 * for small and 0 otherwise.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elsavia.xiaoya.R;

public class FontSettingsActivity extends Activity implements View.OnClickListener {
    protected LinearLayout font_settings;
    protected Button btn_font_big;
    protected Button btn_font_middle;
    protected Button btn_font_small;
    protected Button btn_font_cancel;
    protected Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_settings);
        // The full-size window lets touches beside the panel reach onTouchEvent, which closes the
        // picker.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        font_settings = (LinearLayout) findViewById(R.id.font_settings);
        btn_font_big = (Button) findViewById(R.id.btn_font_big);
        btn_font_middle = (Button) findViewById(R.id.btn_font_middle);
        btn_font_small = (Button) findViewById(R.id.btn_font_small);
        btn_font_cancel = (Button) findViewById(R.id.btn_font_cancel);
        btn_font_big.setOnClickListener(this);
        btn_font_middle.setOnClickListener(this);
        btn_font_small.setOnClickListener(this);
        btn_font_cancel.setOnClickListener(this);

        // consume clicks on the panel so they don't reach onTouchEvent and close the activity
        font_settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });

        // The received intent is kept because myfinish sends that same intent back as the result.
        intent = getIntent();
        // font sizes: 2 small, 3 middle (default), 4 big
        switch (intent.getIntExtra("fontsize", 3)) {
            // A value other than 2, 3 or 4, for example 0 passed back in from an earlier cancel,
            // leaves every button unselected.
            case 4:
                btn_font_big.setTextColor(this.getResources().getColor(R.color.whitecolor));
                btn_font_big.setBackgroundResource(R.drawable.select_button_selected);
                break;
            case 3:
                btn_font_middle.setTextColor(this.getResources().getColor(R.color.whitecolor));
                btn_font_middle.setBackgroundResource(R.drawable.select_button_selected);
                break;
            case 2:
                btn_font_small.setTextColor(this.getResources().getColor(R.color.whitecolor));
                btn_font_small.setBackgroundResource(R.drawable.select_button_selected);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An outside touch returns fontsize 0, so the caller gets no new size.
        myfinish(0);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Starting at 0 makes the cancel button, which has no case, return 0, the same as an
        // outside touch.
        int font_size = 0;
        switch (v.getId()) {
            case R.id.btn_font_big:
                font_size = 4;
                break;
            case R.id.btn_font_middle:
                font_size = 3;
                break;
            case R.id.btn_font_small:
                font_size = 2;
                break;
        }
        myfinish(font_size);
    }

    private void myfinish(int font_size) {
        Bundle data = new Bundle();
        data.putInt("fontsize", font_size);
        Log.d("XIAOYA_LOG", "activity fontsize:" + font_size);
        // putExtras overwrites the "fontsize" key in the caller's intent. Opened with fontsize 3,
        // a tap on big returns that same intent with fontsize 4.
        intent.putExtras(data);
        // Result code 17 is the same on every exit, so a caller can tell a cancel only by fontsize
        // 0, not by the code.
        setResult(17, intent);
        finish();
    }

}
