/*
 * Shows one discussion, chosen by the DISC_ID extra, with its title, description and comments.
 * Each onResume starts a DiscussionList load with this activity as the delegate. ModelLoaded then
 * fetches the discussion by id, decides whether to show the "More" link, and fills the list with a
 * CommentsAdapter over DiscussionInfo.loadComments. The menu's add-comment item opens an
 * AddCommentActivity dialog, and dismissing it reloads the comments the same way. When opened with
 * isFromOther and no login, the activity also starts LoginActivity.
 */
package app.tga;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvobex.model.CommentInfo;
import com.velvobex.model.DiscussionInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.list.DiscussionList;
import com.telvirix.common.Utils;
import com.telvirix.urlimageview.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseActivity implements View.OnClickListener, ModelDelegates.ModelDelegate<DiscussionInfo> {
	
	private ListView lstComments = null;
	CommentsAdapter m_adapter;
	List<CommentInfo> m_comments = null;
	int dis_id = 0;
	private TextView txtTitle,txtDescription;
	TextView txtMore;
	DiscussionList disc = null;
	/**
	 * Set from the optional isFromOther extra. When true, resuming without a login starts
	 * LoginActivity and passes the flag on.
	 */
	boolean isFromOther = false;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_list);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	dis_id=extras.getInt("DISC_ID");
        	if(extras.containsKey("isFromOther")){
        		isFromOther = extras.getBoolean("isFromOther");
        	}
        }
        
        action.setTitle("Comments");
        action.setHomeButtonEnabled(true);
        action.setDisplayHomeAsUpEnabled(true);
        
        lstComments = (ListView)findViewById(R.id.lstComments);
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtMore = (TextView)findViewById(R.id.txtMore);
        txtDescription = (TextView)findViewById(R.id.txtDescription);
        
        // Created once, but loaded on every onResume, so the discussion and its comments refresh
        // each time the screen returns, including after login.
        disc= new DiscussionList();
        
        txtMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OpenDescription();
				
			}
		});
        
        Utils.StartTracker(this);
    }

    @Override
    protected void onStop()
    {
      super.onStop();
      Utils.StopTracker(this);
    }
    @Override
	public void onResume()
	{
		super.onResume();
		// The load below still runs after LoginActivity is started.
		if(isFromOther==true && isLogin()==false)
		{
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("isFromOther", isFromOther);  
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
            startActivity(i);
		}
	  
		
		try{
			showProgress();
			disc.load(this);
		}catch(Exception e) {
			e.printStackTrace();				
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	@Override
	public void onClick(View v) {
			
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 super.onCreateOptionsMenu(menu);
		 getSupportMenuInflater().inflate(R.menu.add_comment_menu, menu);
		 return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean _return = false;    
	    switch (item.getItemId()) {	    		    
	    case R.id.btnAddComment:
	         OpenDialog();
	         _return = true;
	         break;
	    default:
	        _return = super.onOptionsItemSelected(item);
	        break;
	    }
	   
	    return _return;
	}
    
	/**
	 * On dismiss, the comments are re-read and a new adapter is installed, so a newly added
	 * comment appears. This happens whether or not anything was saved.
	 */
	void OpenDialog() {
		AddCommentActivity addCommentDialog = new AddCommentActivity(this,
				dis_id,this);

		addCommentDialog.show();

		addCommentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				m_comments = DiscussionInfo.loadComments(dis_id);
				m_adapter= new CommentsAdapter(m_comments);
				lstComments.setAdapter(m_adapter);				
			}

		});

      }
	
	/**
	 * Holds one row's views so that a recycled row needs no findViewById calls.
	 */
	public static class ViewHolder {

		 ImageView imgComment;
		 TextView txtComments;		 
		 TextView txtCommentName;
		 TextView txtCommentDate;
		 RelativeLayout rlDiscItem;

	}
	
	/**
	 * Wraps the given list without copying it; each row's position doubles as its id.
	 */
	class CommentsAdapter extends BaseAdapter {
		
		List<CommentInfo> m_list = new ArrayList<CommentInfo>();

		public CommentsAdapter(List<CommentInfo> list) {
			m_list   = list;
		}

		@Override
		public int getCount() {			
			return(m_list.size());
		}

		@Override
		public Object getItem(int position) {			
			return(m_list.get(position));
		}

		@Override
		public long getItemId(int position) {			
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// A new holder is built on every call but used only when inflating. A recycled row
			// switches to the holder stored in its tag.
			ViewHolder holder = new ViewHolder();

			if (rowView == null) {
				
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.comment_list_item, null);
				// Tagging before the fields are set works because the tag holds this same holder
				// object, so the assignments below still reach it.
				rowView.setTag(holder);
				holder.txtComments = (TextView)rowView.findViewById(R.id.txtCommentTitle);
				holder.txtCommentName = (TextView)rowView.findViewById(R.id.txtCommentName);
				holder.txtCommentDate = (TextView)rowView.findViewById(R.id.txtCommentDate);
				holder.imgComment = (ImageView)rowView.findViewById(R.id.imgComment);
				holder.rlDiscItem = (RelativeLayout)rowView.findViewById(R.id.rlCommentItem);
				
				
			} else {
				holder = (ViewHolder) rowView.getTag();
				
			}
			final CommentInfo comment_info = m_list.get(position);

			holder.txtComments.setText(comment_info.Comment);
			
			holder.txtCommentDate.setText(Utils.Instance().getFormatedDate(comment_info.addDate));
			
				// A recycled row is cleared when the comment has no name or picture of its own.
				if(comment_info.Sname.length()>0){
					 holder.txtCommentName.setText(comment_info.Sname);
				 } else {
					 holder.txtCommentName.setText("");
				 }
				if(comment_info.picture_url!=null && comment_info.picture_url.length()>0){
					
					   UrlImageViewHelper.setUrlDrawable(holder.imgComment, comment_info.picture_url,
								getResources().getDrawable(R.drawable.profile_placeholder), Integer.MAX_VALUE,null);
				} else {
					holder.imgComment.setImageResource(R.drawable.profile_placeholder);
				}
				// Each row gets a listener with an empty body, so taps on a row do nothing.
				holder.rlDiscItem.setOnClickListener(new  View.OnClickListener() {				
					@Override
					public void onClick(View v) {
					}
				});
			 return rowView;
		}
		
	}

	@Override
	public void ModelLoaded(ArrayList<DiscussionInfo> list) {
		hideProgress();
		// Looks the discussion up by dis_id through the loader instead of searching the delivered
		// list.
		DiscussionInfo info = disc.getDiscussionFromDB(dis_id);
		if(info!=null)
		{
			txtTitle.setText(info.Title);
			txtDescription.setText(info.Description);
			// count is the description's width in screen widths. The text is measured on a new
			// Paint at text size 14 and divided by the display width minus 5. For example, 1500 px
			// of text on a 720 px display gives 1500 / 715 ≈ 2.1.
			double count = 0;
			if(info.Description!=null && info.Description.length()>0){
				Rect bounds = new Rect();
				Paint paint = new Paint();
	            paint.setTextSize(14);
	            paint.getTextBounds(info.Description, 0, info.Description.length(), bounds);
				double text_width = Math.ceil(bounds.width());
				DisplayMetrics displaymetrics = new DisplayMetrics();
			    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				double view_width = displaymetrics.widthPixels  - 5;
				count = text_width/view_width;
			}
			
			// Above roughly two screen widths of text, the "More" link appears.
			if(count>2){
				txtMore.setVisibility(View.VISIBLE);
			} else{
				txtMore.setVisibility(View.GONE);
			}
			
		}
		
		// Comments load even when the discussion itself isn't found.
		m_comments = DiscussionInfo.loadComments(dis_id);
		m_adapter= new CommentsAdapter(m_comments);
		lstComments.setAdapter(m_adapter);	
		
	}

	@Override
	public void ModelLoadFailedWithError(String error) {
		
		// A failure only clears the progress indicator; the texts and list already shown stay.
		hideProgress();
	}
	
	/**
	 * Shows the full description in a dialog that can't be cancelled and closes only through Ok.
	 * It fetches the discussion again by dis_id.
	 */
	public void OpenDescription(){
		
		DiscussionInfo info = disc.getDiscussionFromDB(dis_id);
		String message = info.Description;
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(message).setCancelable(
            false).setPositiveButton("Ok",
            new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            
            }
        });
        AlertDialog alert = alt_bld.create();
        alert.setTitle("Discussion");
        alert.show();
	}
}
