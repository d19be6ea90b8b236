/*
 * Presents a test summary as a Questions tab and a Marks tab on the action bar. onCreate copies
 * the test id and three origin flags from the intent extras, then builds the tabs. The id and
 * flags are passed unchanged to whichever summary fragment a tab creates. The first selection of a
 * tab adds its fragment into the activity's content view under the tab's tag, and later selections
 * reattach it. Unselection detaches the fragment, so each one keeps its instance across tab
 * switches. The home button finishes the activity.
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
import com.telvirix.common.Utils;
import com.telvirix.tab.TabCompatActivity;

import java.io.File;

public class TabSummaryActivity extends TabCompatActivity implements TabListener
{
	
	/**
	 * Origin flags, false unless the intent sets them, forwarded as-is to both summary fragments.
	 */
	boolean isFromTestWise = false, isFromOverAll = false, isFromFLTS = false;
	
	ActionBar action = null;
	int test_id = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		action = getSupportActionBar();
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		action.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#5BA3E3")));
	
		String header = "Test Summary";
		Bundle b = getIntent().getExtras();
		if(b!=null)
		{
			// Each key is checked on its own, so any subset of the four extras may be supplied and
			// the rest keep their defaults.
			if(b.containsKey("isFromTestWise"))
				isFromTestWise = b.getBoolean("isFromTestWise");
			if(b.containsKey("isFromOverAll"))
				isFromOverAll = b.getBoolean("isFromOverAll");
			if(b.containsKey("isFromFLTS"))
				isFromFLTS = b.getBoolean("isFromFLTS");
			if(b.containsKey("test_id"))
				test_id = b.getInt("test_id");
		}
		action.setTitle(header);
		action.setIcon(R.drawable.ic_launcher);
		// Runs after the extras are read because selecting the first tab creates its fragment from
		// test_id and the flags.
		setUpTabs();
		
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
		// A null bitmap means the file was missing or unreadable, and the method then returns
		// null.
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
		tab.setText("Questions");
		tab.setTag(FragmentQuestionSummary.TAG);
		tab.setTabListener(this);
		action.addTab(tab,false);
				
		tab = action.newTab();// add second tab
		tab.setText("Marks");
		// The Marks tab carries FragmentWrong's tag, and onTabSelected sends every tag other than
		// the question-summary one to its else branch, so this tab gets a FragmentMarksSummary.
		tab.setTag(FragmentWrong.TAG);
		tab.setTabListener(this);		
		action.addTab(tab,false);
		
		action.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Index 0 is the Questions tab, and this call is what first runs onTabSelected.
		action.setSelectedNavigationItem(0);
	}
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) 
	{
		Fragment fragment = null;
		String fragmentTag = tab.getTag().toString();
		 
		fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
		
		if (fragment == null) 
		{
			// Any tag that is not the question-summary tag falls to the marks branch.
			if(tab.getTag() == FragmentQuestionSummary.TAG)
			{
				fragment = new FragmentQuestionSummary();
				fragment = FragmentQuestionSummary.newInstance(test_id,isFromOverAll, isFromFLTS, isFromTestWise,this);
			}
			else
			{
				fragment = new FragmentMarksSummary();
				fragment = FragmentMarksSummary.newInstance(test_id,isFromOverAll, isFromFLTS, isFromTestWise,this);
			}
				
			// The fragment's tag is the tab's tag, so the lookup above finds it on later
			// selections.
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
			// Detaching keeps the fragment in the manager without its view, so the next selection
			// reattaches this same instance.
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
	    	// Home finishes the activity instead of navigating up to a parent.
	    	finish();
	    	break;
	    default:
	    	result = super.onOptionsItemSelected(item);
	    }
	    return (result);
	}
}
