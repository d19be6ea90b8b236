/*
 * Shows a chapter's videos as a paged list and opens a tapped video's URL in WebVideoActivity,
 * finishing the host activity. onCreateView reads chap_id and either requests the first limit
 * videos through VideoList, with this fragment as delegate, or rebinds videos already in m_videos
 * to the new ListView. The delegate callbacks close the progress dialog and either append the page
 * through BindData or show a message. A footer more button requests the page that starts at the
 * current m_videos size. The footer is removed once m_videos holds Const.VIDEO_COUNT items or a
 * page comes back empty.
 */
package app.tga;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.VideoInfo;
import com.velvobex.model.list.VideoList;
import com.telvirix.common.Const;

import java.util.ArrayList;

public class FragmentVideos extends SherlockFragment implements ModelDelegates.ModelDelegate<VideoInfo>
{
	public static final String TAG = FragmentVideos.class.getCanonicalName();
	ListView lstVideos;
	int chap_id=0;
	TextView txtMessage;
	CustomAdapter adapter=null;
	/**
	 * Set by newInstance and again in onCreateView, so a fragment the system restores has the
	 * activity showing it; both the progress dialog and the adapter use it.
	 */
	Activity activity=null;
	/**
	 * Pages loaded so far, in order. They outlive the view, so a recreated view is rebound rather
	 * than reloaded.
	 */
	ArrayList<VideoInfo> m_videos=new ArrayList<VideoInfo>();
	VideoList list=new VideoList();
	ProgressDialog m_pd=null;
	/**
	 * Static, so every instance shares them; only the first request uses start.
	 */
	static int start=0;
	static int limit=50;
	/**
	 * chap_id travels in the arguments so a recreated fragment can read it back in onCreateView.
	 */
	public static Fragment newInstance(int chap_id,Activity act) 
	{    
		FragmentVideos f = new FragmentVideos();    
		Bundle args = new Bundle();    
		args.putInt("chap_id", chap_id);  
		f.setArguments(args);
		f.activity=act;	        
		return f;
	}
	View footerView;
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle b) 
	{    
		ViewGroup root = (ViewGroup)inflater.inflate( R.layout.answerbook, null);
		activity=getActivity();
		m_pd = new ProgressDialog(activity);
		m_pd.setMessage("Please wait...");	    
		lstVideos=(ListView) root.findViewById(R.id.lstAnswerBook);
		// Added before any adapter is set, as older ListView versions require, and skipped once
		// Const.VIDEO_COUNT videos are held.
		if(lstVideos.getFooterViewsCount()==0 && m_videos.size()<Const.VIDEO_COUNT)
			AddFooterView(inflater);
		txtMessage=(TextView) root.findViewById(R.id.txtMessage);
		Bundle arguments = getArguments();
		if ( arguments != null ) 
			chap_id=arguments.getInt("chap_id");
		if(m_videos.size()==0)
		{
			try
			{
				showProgress();
				// The dialog stays up until ModelLoaded or ModelLoadFailedWithError hides it, or
				// until this call throws.
				list.load(start, limit, chap_id, false, this);
			}
			catch(Exception e)
			{
				hideProgress();
				e.printStackTrace();
			}
		}
		else
		{			
			// Null appends nothing; this only attaches an adapter over the videos already held.
			BindData(null);
		}
		return root;
	}

	protected void showProgress() 
	{
		// m_pd is null until onCreateView builds it, so this does nothing before then.
		if(m_pd!=null)
			m_pd.show();
	}

	protected void hideProgress() 
	{
		if(m_pd!=null)
			m_pd.dismiss();
	}

	class CustomAdapter extends BaseAdapter					 
	{
		ArrayList<VideoInfo> m_list=new ArrayList<VideoInfo>();
		Activity activity;
		public CustomAdapter(ArrayList<VideoInfo> list,Activity act)
		{		
			m_list=list;
			activity=act;			
		}

		@Override
		public int getCount() 
		{			
			return m_list.size();
		}

		@Override
		public Object getItem(int position) 
		{			
			return m_list.get(position);
		}

		@Override
		public long getItemId(int position) 
		{			
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View rowView=convertView;
			// Only a newly inflated row keeps this holder; a recycled row reuses the one in its
			// tag.
			ViewHolder holder=new ViewHolder();
			if(rowView==null)
			{
				rowView=activity.getLayoutInflater().inflate(R.layout.chapter_expanded_item,null);
				rowView.setTag(holder);
				holder.rlExpandChapterItem = (RelativeLayout) rowView.findViewById(R.id.rlExpandChapterItem);
				holder.txtItemName = (TextView) rowView.findViewById(R.id.txtItemName);
				rowView.setTag(holder);
			}
			else
				holder=(ViewHolder) rowView.getTag();
			final VideoInfo vinfo=m_list.get(position);
			holder.txtItemName.setText(vinfo.Brief_desc);
			// The listener is replaced on each bind, so a recycled row opens the video now at its
			// position.
			holder.rlExpandChapterItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try
					{
						Intent tostart=new Intent(activity,WebVideoActivity.class);
						// The web screen receives only the video URL.
						tostart.putExtra("url", vinfo.Videourl);
						startActivity(tostart);
						// The host activity finishes after the web screen starts. An exception is
						// printed, and the list screen stays.
						activity.finish();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			return rowView;
		}
	}
	public static class ViewHolder
	{
		RelativeLayout rlExpandChapterItem;
		TextView txtItemName;
	}

	/**
	 * Appends a non-empty page to m_videos. A new list gets an adapter holding m_videos itself; a
	 * list that has it is told of the page, so it stays where the student scrolled.
	 */
	public void BindData(ArrayList<VideoInfo> list)
	{
		if(list!=null && list.size()>0)
			m_videos.addAll(list);
		if(lstVideos.getAdapter()==null)
		{
			adapter=new CustomAdapter(m_videos, activity);
			lstVideos.setAdapter(adapter);
		}
		else
			adapter.notifyDataSetChanged();
		txtMessage.setVisibility(View.GONE);
	}

	@Override
	public void ModelLoaded(ArrayList<VideoInfo> list) 
	{
		hideProgress();
		if(list!=null && list.size()>0)
		{			
			BindData(list);
			// Example: if Const.VIDEO_COUNT were 50, the first full page of 50 fills m_videos to
			// 50 and removes the more button.
			if(Const.VIDEO_COUNT==m_videos.size())
				lstVideos.removeFooterView(footerView);
		}
		else
		{			
			// A null or empty page ends paging: the footer is removed and the no-videos message is
			// shown.
			lstVideos.removeFooterView(footerView);
			txtMessage.setVisibility(View.VISIBLE);
			txtMessage.setText("Sorry. We do not have any videos at this time.");
		}		
	}

	@Override
	public void ModelLoadFailedWithError(String error) 
	{		
		hideProgress();
		// The footer remains, so the more button can retry.
		txtMessage.setVisibility(View.VISIBLE);
		txtMessage.setText(error);	
	}
	public void AddFooterView(LayoutInflater inflater)
	{
		footerView = inflater.inflate(R.layout.listview_bottombar, null, false);
		Button more = (Button) footerView.findViewById(R.id.moreButton);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
					showProgress();
					// The offset is the count already held, for example 50 after one full page, so
					// the next request continues where the last one stopped.
					list.load(m_videos.size(), limit, chap_id, true, FragmentVideos.this);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		lstVideos.addFooterView(footerView);
	}
}
