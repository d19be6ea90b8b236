/*
 * Shows a test's analytics as two action-bar tabs, one for areas of strength and one for areas of
 * improvement. onCreate reads the test id and type from the launching intent before setUpTabs
 * runs, because the tab listener hands those fields to the fragment factories. Selecting a tab
 * either adds a new fragment under the tab's tag or reattaches the one the fragment manager
 * already holds. Unselecting detaches it, so each fragment is built once and then reused. The home
 * button closes the activity.
 */
package app.tga;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.view.MenuItem;
import com.velvobex.model.GraphChapterDetails;
import com.telvirix.common.Utils;
import com.telvirix.tab.TabCompatActivity;

import java.io.File;
import java.util.ArrayList;

public class TabAreaOfStudent extends TabCompatActivity implements TabListener
{
	/**
	 * Filled from the intent extras in onCreate and passed to whichever fragment a tab creates.
	 */
	int testid = 0;
	ArrayList<GraphChapterDetails> m_list = null;
	ActionBar action = null;
	String type = "";
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		action = getSupportActionBar();
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		action.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#5BA3E3")));
		
		Bundle b = getIntent().getExtras();
		if(b!=null)
		{
			// getString yields null when "Type" is absent, so a bundle without that key replaces
			// the empty default with null.
			testid = b.getInt("test_id");
			type = b.getString("Type");
		}
		action.setTitle("Test Analytics");
		action.setIcon(R.drawable.ic_launcher);
		// Must follow the extras read, since selecting the first tab inside setUpTabs already
		// builds its fragment with testid and type.
		setUpTabs();	
		
		// Paired with Utils.StopTracker in onStop.
		Utils.StartTracker(this);

	}
	protected void onStop() 
	{
		super.onStop();
		Utils.StopTracker(this);
	}
	public Drawable getImage()
	{
		File file = new File(Environment.getExternalStorageDirectory() +  "/coursecart.png");
			
		// decodeFile returns null when the file is missing or undecodable, and in that case the
		// method returns null rather than an empty drawable.
		Bitmap b =BitmapFactory.decodeFile(file.getAbsolutePath());
		Drawable d = null;
		d = new BitmapDrawable(getResources(), b);
		if(b == null)
		{
			d = null;
		}
				
		return d;
	}
	
	private void setUpTabs() 
	{
		Tab tab = action.newTab();// add first tab
		tab.setText("Strength");
		tab.setTag(FragmentAreaofStrength.TAG);
		tab.setTabListener(this);
		// Passing false keeps the tab unselected when added, so the single selection at the end of
		// setUpTabs is what first fires onTabSelected.
		action.addTab(tab,false);
				
		tab = action.newTab();// add second tab
		tab.setText("Improvements");
		tab.setTag(FragmentAreaOfImrovements.TAG);
		tab.setTabListener(this);		
		action.addTab(tab,false);
		
		action.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		action.setSelectedNavigationItem(0);
	}
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) 
	{
		Fragment fragment = null;
		// The tag doubles as the fragment manager key, so a fragment detached earlier is found
		// again here.
		String fragmentTag = tab.getTag().toString();
		 
		fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
		
		if (fragment == null) 
		{
			if(tab.getTag() == FragmentAreaOfImrovements.TAG)
			{
				fragment = new FragmentAreaOfImrovements();
				fragment = FragmentAreaOfImrovements.newInstance(type,testid, "Areas of Improvement", this);
			}
			else
			{
				fragment = new FragmentAreaofStrength();
				fragment = FragmentAreaofStrength.newInstance(type,testid, "Areas of Strength", this);
			}
				
			// The fragment goes straight into the activity's root content area, so the activity
			// needs no layout of its own.
			ft.add(android.R.id.content, fragment, fragmentTag);
		} 
		else
		{
			ft.attach(fragment);
		}		
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft)
	{
		String fragmentTag = (String) tab.getTag();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
		if (fragment != null) 
		{
			ft.detach(fragment);
		}		
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    boolean result = true;
	    switch (item.getItemId()) 
	    {
	    case android.R.id.home:
	    	// Home closes this screen instead of navigating to a parent activity.
	    	finish();
	    	break;
	    default:
	    	result = super.onOptionsItemSelected(item);
	    }
	    return (result);
	}

}
