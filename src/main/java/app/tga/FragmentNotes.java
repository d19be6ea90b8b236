/*
 * Shows a chapter's notes as a paged list and opens a tapped note in WebNoteActivity, finishing
 * the host activity. onCreateView reads chap_id from the arguments. It then either requests the
 * first limit notes through NoteList, with this fragment as delegate, or rebinds notes already
 * held in m_notes to the new ListView. ModelLoaded and ModelLoadFailedWithError end each request:
 * they hide the progress dialog and either append the page through BindData or show a message. A
 * footer more button asks for the page that starts at the current m_notes size. The footer is
 * removed once m_notes holds Const.NOTE_COUNT items or a page comes back empty.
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
import com.velvobex.model.NoteInfo;
import com.velvobex.model.list.NoteList;
import com.telvirix.common.Const;

import java.util.ArrayList;

public class FragmentNotes extends SherlockFragment implements ModelDelegates.ModelDelegate<NoteInfo>
{
	public static final String TAG = FragmentNotes.class.getCanonicalName();
	ListView lstNotes;
	/**
	 * Chapter whose notes are loaded; it stays 0 when the fragment has no arguments.
	 */
	int chap_id=0;
	TextView txtMessage;
	CustomAdapter adapter=null;
	/**
	 * Set by newInstance and again in onCreateView, so a fragment the system restores has the
	 * activity showing it.
	 */
	Activity activity=null;
	/**
	 * Every page loaded so far, in arrival order. As a fragment field it outlives the view, which
	 * is why onCreateView can rebind it instead of requesting again.
	 */
	ArrayList<NoteInfo> m_notes=new ArrayList<NoteInfo>();
	NoteList list=new NoteList();
	ProgressDialog m_pd=null;
	/**
	 * Static, so every instance of this class shares them. Only the first request uses start;
	 * later pages use the current m_notes size as offset.
	 */
	static int start=0;
	static int limit=50;
	/**
	 * The chapter goes into the arguments Bundle so onCreateView can read it back after the system
	 * recreates the fragment.
	 */
	public static Fragment newInstance(int chap_id,Activity act) 
	{    
		FragmentNotes f = new FragmentNotes();    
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
		// The dialog is created per view, so showProgress and hideProgress do nothing before the
		// first onCreateView.
		m_pd = new ProgressDialog(activity);
		m_pd.setMessage("Please wait...");	    
		lstNotes=(ListView) root.findViewById(R.id.lstAnswerBook);
		// The footer is added before any adapter is set, which older ListView versions require. It
		// is only added while fewer than Const.NOTE_COUNT notes are held, so a rebuilt view for a
		// complete list gets no more button.
		if(lstNotes.getFooterViewsCount()==0 && m_notes.size()<Const.NOTE_COUNT)
			AddFooterView(inflater);
		txtMessage=(TextView) root.findViewById(R.id.txtMessage);
		Bundle arguments = getArguments();
		if ( arguments != null ) 
			chap_id=arguments.getInt("chap_id");
		// An empty m_notes means nothing has loaded yet, so the first page is requested. Otherwise
		// the held pages are bound to the freshly inflated ListView without a new request.
		if(m_notes.size()==0)
		{
			try
			{
				showProgress();
				// The first load passes false here, while the more button passes true. The dialog
				// stays up until a delegate callback below hides it, or until this call throws.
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
			// With null nothing is appended; the call only attaches an adapter over the existing
			// m_notes and hides the message.
			BindData(null);
		}
		return root;
	}

	protected void showProgress() 
	{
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
		ArrayList<NoteInfo> m_list=new ArrayList<NoteInfo>();
		Activity activity;
		public CustomAdapter(ArrayList<NoteInfo> list,Activity act)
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
			// A fresh holder is only kept for a newly inflated row; a recycled row swaps it for
			// the holder stored in its tag, so findViewById runs once per row view.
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
			final NoteInfo ninfo=m_list.get(position);
			holder.txtItemName.setText(ninfo.Brief_desc);
			// The listener is replaced on every bind, so a recycled row opens the note now at its
			// position, not the one it showed before.
			holder.rlExpandChapterItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try
					{
						Intent tostart=new Intent(activity,WebNoteActivity.class);
						// A non-empty doc_id sends the document id with its access key, and an
						// empty one sends the note URL instead, so the web screen gets one source
						// or the other.
						if(ninfo.doc_id.length()>0)
						{
							tostart.putExtra("doc_id", ninfo.doc_id);
							tostart.putExtra("accessKey", ninfo.access_key);														
						}
						else
							tostart.putExtra("url", ninfo.NoteUrl);
						startActivity(tostart);
						// The host activity finishes once the web screen starts. Any exception is
						// printed and swallowed, and the list screen stays open.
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
	 * Appends a non-empty page to m_notes. A new list gets an adapter holding the m_notes list
	 * itself; a list that has it is told of the page, so it stays where the student scrolled.
	 */
	public void BindData(ArrayList<NoteInfo> list)
	{
		if(list!=null && list.size()>0)
			m_notes.addAll(list);
		if(lstNotes.getAdapter()==null)
		{
			adapter=new CustomAdapter(m_notes, activity);
			lstNotes.setAdapter(adapter);
		}
		else
			adapter.notifyDataSetChanged();
		txtMessage.setVisibility(View.GONE);
	}

	@Override
	public void ModelLoaded(ArrayList<NoteInfo> list) 
	{
		// Each request ends either here or in ModelLoadFailedWithError, and that is what closes
		// the dialog opened before the load.
		hideProgress();
		if(list!=null && list.size()>0)
		{			
			BindData(list);
			// Example: if Const.NOTE_COUNT were 100, pages of 50 bring m_notes to 50 and then to
			// 100, and the second page removes the footer.
			if(Const.NOTE_COUNT==m_notes.size())
				lstNotes.removeFooterView(footerView);
		}
		else
		{
			// A null or empty page means there is nothing more to load, so the more button goes
			// and the message is shown.
			lstNotes.removeFooterView(footerView);
			txtMessage.setVisibility(View.VISIBLE);
			txtMessage.setText("Sorry. We do not have any notes at this time.");
		}		
	}

	@Override
	public void ModelLoadFailedWithError(String error) 
	{		
		// The footer is left in place, so the more button can retry the failed page.
		hideProgress();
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
					// The offset is the count already held: after two pages of 50 the request
					// starts at 100, so consecutive full pages do not overlap.
					list.load(m_notes.size(), limit, chap_id, true, FragmentNotes.this);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		lstNotes.addFooterView(footerView);
	}
}
