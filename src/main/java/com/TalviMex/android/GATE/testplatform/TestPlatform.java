/*
 * Activity that runs a test screen: a toolbar, a container holding TestViewFragment and a drawer
 * holding the ScribblePad. On first creation it builds TestViewFragment from the launching
 * intent's extras and adds it under the tag "TestView". After recreation it reuses the fragment
 * found under that tag. Back presses go to that fragment instead of closing the activity, and
 * toggleScribblePad opens or closes the left drawer.
 */
package com.TalviMex.android.GATE.testplatform;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.TalviMex.android.GATE.R;

public class TestPlatform extends AppCompatActivity {
    Toolbar actionbar;
    TestViewFragment testFrag;
    FrameLayout frame;
    DrawerLayout mDrawerLayout;
    ScribblePad scribble;
    int testMode  = 1; //test in normal mode
    @Override
    protected void onCreate(Bundle savedInstanceStae){
        super.onCreate(savedInstanceStae);
        setContentView(R.layout.test_platform);
        actionbar = (Toolbar)findViewById(R.id.test_actionbar);
        setSupportActionBar(actionbar);
        // The tag lookup happens only when there is saved state; a fresh start always builds a new
        // fragment.
        testFrag = savedInstanceStae == null ? null : (TestViewFragment) getSupportFragmentManager().findFragmentByTag("TestView");
        boolean restored = testFrag != null;
        // If saved state exists but no fragment carries the tag, a new one is built and added as
        // on a fresh start.
        if (!restored) {
        testFrag = new TestViewFragment();
        testFrag.setArguments(getIntent().getExtras());
        }
        actionbar.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));
        frame = (FrameLayout)findViewById(R.id.test_container);
        mDrawerLayout = (DrawerLayout)findViewById(R.id.test_scribble_drawer_layout);
        // The scribble pad comes from the layout by id, not from a transaction here.
        scribble = (ScribblePad) getSupportFragmentManager().findFragmentById(R.id.test_scribble_drawer);
        // testFrag is the instance added here (or restored) under tag "TestView", and onBackPressed
        // calls into it.
        if (!restored) {
            // Skipped on restore because the fragment manager re-attaches the saved fragment
            // itself; replacing it would create a second instance.
            getSupportFragmentManager().beginTransaction().replace(R.id.test_container, testFrag, "TestView").commit();
        }


    }
    @Override
    protected void onResume(){
        super.onResume();
    }
    @Override
    protected  void onPostCreate(Bundle savedInstance){
        super.onPostCreate(savedInstance);
    }
    /**
     * The default back handling is never called, so back never finishes the activity here; with
     * any testMode other than 1 the press does nothing.
     */
    @Override
    public void onBackPressed(){
        if(testMode == 1){
            testFrag.backButtonPressed();
        }
    }
    /**
     * Checks the current state each time, so one call opens a closed drawer and the next closes
     * it.
     */
    public void toggleScribblePad(){
        if(mDrawerLayout.isDrawerOpen(Gravity.LEFT)){
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }else{
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }
}
