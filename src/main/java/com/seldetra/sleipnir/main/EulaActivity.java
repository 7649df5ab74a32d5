/*
 * Creates the two page fragments, gives both the same host holding this activity, and hands them
 * to a ViewPager in a fixed order. The start page comes from the intent, then the intent's
 * read-only flag decides whether the button bar is hidden or its agree and decline buttons get
 * listeners. The nested adapter only serves the fragments it was given.
 */
package com.seldetra.sleipnir.main;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.http.ValueHolder;
import app.main.listeners.EulaButtonListener;
import app.main.listeners.LicensePage;
import app.main.listeners.PrivacyPolicyPage;
import app.main.listeners.WebPageFragment;
import app.media.BaseActivity;

import com.seldetra.sleipnir.R;

/**
 * The terms of use (page 0) and the privacy policy (page 1) in a pager. Agree returns RESULT_OK,
 * decline returns cancelled (EulaButtonListener). Opened from the settings with
 * KEY_EXTRA_IS_READONLY it only shows the page given by KEY_EXTRA_PAGE_INDEX, without the buttons.
 */
public final class EulaActivity extends BaseActivity {
    public ViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula_activity);

        // Links in the pages reach this activity through pageHost (PrivacyWebViewClient).
        ValueHolder host = new ValueHolder(this);
        LicensePage license = new LicensePage();
        license.pageHost = host;
        PrivacyPolicyPage privacy = new PrivacyPolicyPage();
        privacy.pageHost = host;

        viewPager = (ViewPager) findViewById(R.id.eula_pager);
        // The array order fixes the page indices: 0 is the license page, 1 the privacy policy,
        // which KEY_EXTRA_PAGE_INDEX refers to.
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), new WebPageFragment[] {license, privacy}));
        // Without the extra the pager opens on page 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("KEY_EXTRA_PAGE_INDEX", 0));

        if (getIntent().getBooleanExtra("KEY_EXTRA_IS_READONLY", false)) {
            findViewById(R.id.eula_buttons).setVisibility(View.GONE);
        } else {
            // The second argument selects the listener's action: 0 for agree, 1 for decline.
            findViewById(R.id.eula_agree).setOnClickListener(new EulaButtonListener(this, 0));
            findViewById(R.id.eula_decline).setOnClickListener(new EulaButtonListener(this, 1));
        }
    }

    /**
     * Serves the prebuilt fragment instances by position instead of creating new ones; with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed.
     */
    public static final class PageAdapter extends FragmentPagerAdapter {
        public final WebPageFragment[] pages;

        public PageAdapter(FragmentManager manager, WebPageFragment[] pages) {
            super(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.pages = pages;
        }

        @Override
        public final Fragment getItem(int position) {
            // position ranges from 0 to pages.length - 1, as getCount reports.
            return pages[position];
        }

        @Override
        public final int getCount() {
            return pages.length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // The tab title is whatever the page fragment reports for itself.
            return pages[position].getTitle();
        }
    }
}
