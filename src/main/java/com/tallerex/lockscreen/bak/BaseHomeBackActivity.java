/*
 * Base screen with a back button and a title: subclasses give the layout through getResource and
 * the title string through getTitleResource. onCreate sets the locale, inflates that layout, wires
 * btn_back to myFinish and fills txt_ab_title. The layout must contain both views, or the lookups
 * return null and onCreate fails.
 */
package com.tallerex.lockscreen.bak;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.utils.AnalyticUtils;
import com.tallerex.lockscreen.utils.LocaleUtil;

public abstract class BaseHomeBackActivity  extends BaseTintStatusBarActivity{

    public BaseHomeBackActivity() {
        super();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        LocaleUtil.setLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(getResource());
        initBackButton();
        TextView tv = ((TextView) findViewById(R.id.txt_ab_title));
        tv.setText(getTitleResource());

    }

    void initBackButton(){
        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myFinish();
            }
        });
    }

    public abstract int getResource();

    public abstract int getTitleResource();

    /**
     * The back button always goes through this method, so a subclass can override it to add work
     * before the screen closes.
     */
    public void myFinish(){
        finish();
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
