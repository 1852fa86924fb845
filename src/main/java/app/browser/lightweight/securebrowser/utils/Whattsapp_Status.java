/*
 * Activity that shows status pages as tabs: a ViewPager fed by Status_FragmentAdapter is linked to
 * a TabLayout, and the back layout closes the activity.
 */
package app.browser.lightweight.securebrowser.utils;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.browser.lightweight.securebrowser.R;

import com.google.android.material.tabs.TabLayout;

public class Whattsapp_Status extends AppCompatActivity {

    TabLayout tablayout;
    ViewPager viewpager;
    LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whattsapp__status);
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tablayout=findViewById(R.id.tablayout);
        viewpager=findViewById(R.id.viewpager);
        viewpager.setAdapter(new Status_FragmentAdapter(getSupportFragmentManager(),this));
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        viewpager.setOffscreenPageLimit(2);
        // Called after the adapter is set, because the tabs are created from the adapter's pages.
        tablayout.setupWithViewPager(viewpager);
        tablayout.setSmoothScrollingEnabled(true);

    }
}
