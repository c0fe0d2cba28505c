/*
 * Main screen with two tabs that swap a StoryFragment and a GoodFragment inside the mainBody
 * container, a user image that leaves for the user screen, and a double-press exit on back. Both
 * fragments are built once in init and reused on every tab switch, and a line view under each tab
 * marks which one is selected.
 */
package com.elnerel.jinxiang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnerel.jinxiang.util.ToastUtil;

public class MainActivity extends FragmentActivity implements View.OnClickListener{
    Context context;
    TextView mainLeftTab, mainRightTab;
    View mainLeftLine, mainRightLine;
    FrameLayout mainBody;
    ImageView mainUserImg;
    StoryFragment storyFragment;
    GoodFragment goodFragment;

    /**
     * Window in milliseconds within which a second back press exits.
     */
    final static int TIME_INTERVAL = 1500;
    /**
     * Time of the last back press; it starts at 0, so the first press only shows the toast.
     */
    long mBackPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = MainActivity.this;
        setContentView(R.layout.activity_main);
        findViews();
        setListener();
        init();
    }

    void findViews(){
        mainUserImg = (ImageView) findViewById(R.id.mainUserImg);
        mainLeftTab = (TextView) findViewById(R.id.mainLeftTab);
        mainLeftLine = findViewById(R.id.mainLeftLine);
        mainRightTab = (TextView) findViewById(R.id.mainRightTab);
        mainRightLine = findViewById(R.id.mainRightLine);
        mainBody = (FrameLayout) findViewById(R.id.mainBody);
    }

    void setListener(){
        mainUserImg.setOnClickListener(this);
        mainLeftTab.setOnClickListener(this);
        mainRightTab.setOnClickListener(this);
    }

    void init(){
        storyFragment = new StoryFragment();
        goodFragment = new GoodFragment();
        // The starting fragment goes on the back stack too; onBackPressed does not call super, so
        // back presses never pop these transactions.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainBody, storyFragment).addToBackStack(null).commit();
    }

    void switchFragment(Fragment fragment){
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainBody, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mainUserImg:
                startActivity(new Intent(context, UserActivity.class));
                overridePendingTransition(R.anim.slide_in_from_left_fast
                        , R.anim.slide_out_to_right_fast);
                // Finishing here means this screen is not kept under the user screen.
                finish();
                break;
            case R.id.mainLeftTab:
                switchFragment(storyFragment);
                // Only the selected tab's line is visible; the other is GONE.
                mainLeftLine.setVisibility(View.VISIBLE);
                mainRightLine.setVisibility(View.GONE);
                break;
            case R.id.mainRightTab:
                switchFragment(goodFragment);
                mainLeftLine.setVisibility(View.GONE);
                mainRightLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms after one at 9000 ms passes the test, because 9000 + 1500
        // >= 10000, and finishes; a press at 11000 ms fails it and only shows the toast. The time
        // is stored after either branch, so every press restarts the window.
        if (mBackPressed + TIME_INTERVAL >= System.currentTimeMillis()){
            finish();
        }else{
            ToastUtil.showShort(context, getResources().getString(R.string.press_an_exit));
        }
        mBackPressed = System.currentTimeMillis();
    }
}
