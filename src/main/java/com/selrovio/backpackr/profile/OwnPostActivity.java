/*
 * Hosts a WorldWideFragment and publishes the user being shown through static fields. Because
 * those fields are shared, onResume writes them again, so returning to an older instance restores
 * its own user over one set by a newer instance. sOpenCount counts live instances, and
 * IsOwnProfile is cleared only when the last one is destroyed.
 */
package com.selrovio.backpackr.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.commonroom.WorldWideFragment;

/**
 * Lists one user's common-room posts. While it is alive the common-room tabs read IsOwnProfile and
 * userId and ask for that user's own posts.
 */
public class OwnPostActivity extends AppCompatActivity {

    public static boolean IsOwnProfile = false;
    public static String userId;
    /**
     * Instances created and not yet destroyed. For example, with two stacked screens, destroying
     * one leaves 1 and IsOwnProfile stays true.
     */
    private static int sOpenCount = 0;
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserId = getIntent().getStringExtra("userID");
        userId = mUserId;
        sOpenCount++;
        IsOwnProfile = true;

        setContentView(R.layout.activity_own_post);

        String userName = getIntent().getStringExtra("userName");
        // A missing "userName" extra gives the title "My Posts".
        setTitle(userName != null ? userName : "My Posts");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.own_post_container, new WorldWideFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        userId = mUserId;
        IsOwnProfile = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (--sOpenCount == 0) {
            IsOwnProfile = false;
        }
    }
}
