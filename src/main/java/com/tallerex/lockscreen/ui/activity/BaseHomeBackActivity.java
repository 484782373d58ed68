/*
 * Base for screens with a back button and a title bar. Subclasses supply the layout and the title
 * string resource. onCreate applies the theme, sets the layout, wires btn_back to myFinish and
 * sets txt_ab_title. Each start is reported to the analytics helper.
 */
package com.tallerex.lockscreen.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.utils.AnalyticUtils;
import com.tallerex.lockscreen.util.ThemeHelper;

public abstract class BaseHomeBackActivity extends BaseTintStatusBarActivity {
    public abstract int getResource();
    public abstract int getTitleResource();

    void initBackButton() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myFinish();
            }
        });
    }

    /**
     * This is the hook that the back button calls; by default it just finishes, and subclasses can
     * override it to change what back does.
     */
    public void myFinish() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        // The layout must be set before initBackButton and the title lookup, because both find
        // views by id and would get null without it.
        setContentView(getResource());
        initBackButton();

        ((TextView) findViewById(R.id.txt_ab_title)).setText(getTitleResource());
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtils.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
