/*
 * Shows a chapter's videos and notes as two action-bar tabs, titled with the chapter name.
 * onCreate reads the chapter id, chapter name and a flag from the intent. It falls back to values
 * held in Const when the id is 0 or the name is empty, and only then builds the tabs, because both
 * fragments are created with chap_id. The flag picks which tab opens first. Each tab adds its
 * fragment on first selection and later detaches and reattaches it. A progress dialog is prepared
 * up front and driven through showProgress and hideProgress.
 */
package app.tga;

import android.app.ProgressDialog;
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
import com.telvirix.common.Const;
import com.telvirix.common.Utils;
import com.telvirix.tab.TabCompatActivity;

import java.io.File;

public class TabVideoNoteActivity extends TabCompatActivity implements TabListener
{
	
	
	int chap_id = 0;
	String chapter = "";
	
	boolean IsFromNote = false;
	
	ActionBar action = null;
	
	/**
	 * The null checks in showProgress and hideProgress make both calls do nothing until onCreate
	 * has built this dialog.
	 */
	ProgressDialog m_pd = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		m_pd = new ProgressDialog(this);
		m_pd.setMessage("Please wait...");
		
		action = getSupportActionBar();
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		action.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#5BA3E3")));
		
		Bundle b = getIntent().getExtras();
		if(b!=null)
		{
			if(b.containsKey("CHAP_ID"))
				chap_id = b.getInt("CHAP_ID"); 
		
			if(b.containsKey("IsFromNote"))
				IsFromNote = b.getBoolean("IsFromNote");
			
			if(b.containsKey("CHAPTER"))
				chapter = b.getString("CHAPTER");
		}
		
		
		// A missing CHAP_ID and an explicit 0 both end up as Const.CHAPTER_ID.
		if(chap_id == 0 )
			chap_id = Const.CHAPTER_ID;
		
		// The null test comes first so length() is never called on null, and an empty name is
		// replaced by Const.CHAPTER.
		if(chapter!= null && chapter.length() <= 0)
			chapter = Const.CHAPTER;
			
		action.setTitle(chapter);
		action.setIcon(R.drawable.ic_launcher);
		// Runs after the fallbacks so the initial tab's fragment receives the final chap_id.
		setUpTabs();
		
		Utils.StartTracker(this);
	}
	protected void onStop() 
	{
		super.onStop();
		Utils.StopTracker(this);
	}
	
	protected void showProgress()
	{
		if(m_pd != null)
			m_pd.show();
	}
	
	protected void hideProgress()
	{
		if(m_pd != null)
			m_pd.dismiss();
	}
	
	public Drawable getImage()
	{
		File file = new File(Environment.getExternalStorageDirectory() +  "/coursecart.png");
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
		tab.setText("Videos");
		tab.setTag(FragmentVideos.TAG);
		tab.setTabListener(this);
		action.addTab(tab,false);
				
		tab = action.newTab();// add second tab
		tab.setText("Notes");
		tab.setTag(FragmentNotes.TAG);
		tab.setTabListener(this);		
		action.addTab(tab,false);
		
		action.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// IsFromNote true opens on Notes (index 1) and false opens on Videos (index 0), and that
		// selection creates that tab's fragment first.
		if(!IsFromNote)
		action.setSelectedNavigationItem(0);
		else
			action.setSelectedNavigationItem(1);
	}
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) 
	{
		Fragment fragment = null;
		String fragmentTag = tab.getTag().toString();
		 
		fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
		
		if (fragment == null) 
		{
			// Both tabs build their fragment from the same chap_id and differ only in fragment
			// type.
			if(tab.getTag() == FragmentVideos.TAG)
			{
				fragment = new FragmentVideos();
				fragment = FragmentVideos.newInstance(chap_id,this);
			}
			else if(tab.getTag() == FragmentNotes.TAG)
			{
				fragment = new FragmentNotes();
				fragment = FragmentNotes.newInstance(chap_id,this);
			}				
			ft.add(android.R.id.content, fragment, fragmentTag);
		} 
		else
		{
			// A fragment detached by onTabUnselected is reattached here rather than rebuilt.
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
			// Detach keeps the fragment registered under its tag so the next selection can
			// reattach it.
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
	    	// Home finishes the activity instead of navigating to a parent.
	    	finish();
	    	break;
	    default:
	    	result = super.onOptionsItemSelected(item);
	    }
	    return (result);
	}
}
