/*
 * Lists the user's favorites: it sets the item list layout, titles the banner, wires the back
 * button and places the favorites list fragment into the content container.
 */
package com.allanor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.allanor.R;
import com.allanor.fragments.ItemListFragment;

public class FavoriteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);
        TextView topBannerTitle = (TextView) this.findViewById(R.id.top_banner_title);
        topBannerTitle.setText("我的收藏");
        setupTopBannerLeftButton(R.drawable.btn_back, new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        
        FragmentManager fm = getSupportFragmentManager();  
        FragmentTransaction ft = fm.beginTransaction();            
        // replace, not add, so after recreation the fragment restored into R.id.content is swapped
        // out rather than a second one stacked on it.
        ft.replace(R.id.content,  ItemListFragment.newFavoriteInstance()); 
        ft.commit();
    }

	@Override
	public void onActivityFinish() {
		// The screen underneath holds still while this one slides out to the right.
		overridePendingTransition(R.anim.hold, R.anim.push_right_out_highspeed);
	}
}
