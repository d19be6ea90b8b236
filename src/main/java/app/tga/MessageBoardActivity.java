/*
 * Loads message board entries and lists them, with each message rendered from HTML and shown with
 * its group name and date. The activity itself is the load delegate: a non-empty result fills the
 * list through MessageBoardListAdapter, while an empty result or a load error shows a toast and
 * closes the screen. When opened with the "isFromOther" flag and no user is logged in, it also
 * opens the login screen.
 */
package app.tga;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.model.MessageBoardInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.list.MessageBoardList;
import com.telvirix.common.LinkifiedTextView;
import com.telvirix.common.Utils;

import java.util.ArrayList;

public class MessageBoardActivity extends BaseActivity implements ModelDelegates.ModelDelegate<MessageBoardInfo>
{
	MessageBoardList m_mbList = null;
	ListView m_mbListView = null;
	boolean isFromOther=false;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_board_list);
		action.setTitle("Message Board");
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		Bundle b = getIntent().getExtras();
		if(b!=null && b.containsKey("isFromOther"))
		{
			isFromOther = b.getBoolean("isFromOther");
		}
		if(isFromOther)
		{
			// The login screen opens on top, but this activity still goes on to load the board.
			if(!isLogin())
			{
				Intent i = new Intent(this,LoginActivity.class);
				i.putExtra("isFromOther", isFromOther);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(i);	
			}
		}
		m_mbListView = (ListView) findViewById(R.id.lstMessageBoard);
		m_mbList = new MessageBoardList();
		
		try 
		{
			// hideProgress is called by both delegate callbacks and by the exception path, so each
			// way out of the load ends the indicator.
			showProgress();
			m_mbList.load(this);
		} catch (Exception e) 
		{
			e.printStackTrace();
			this.hideProgress();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
        Utils.StartTracker(this);
	}

    @Override
    protected void onStop() {
        super.onStop();
        Utils.StopTracker(this);
    }

    @Override
	public void ModelLoaded(ArrayList<MessageBoardInfo> list)
	{
		this.hideProgress();
        // A null or empty list counts as no messages, and the screen closes instead of showing an
        // empty list.
        if(list != null && list.size() > 0)
        {
    	    MessageBoardListAdapter adapter = new MessageBoardListAdapter(list);
    	    m_mbListView.setAdapter(adapter);
        }
        else
        {
        	Toast.makeText(getApplicationContext(), "No Message Available", Toast.LENGTH_LONG).show();;
            finish();
        }
	}
	
	@Override
	public void ModelLoadFailedWithError(String error) 
	{
		this.hideProgress();
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
	    finish();
	}
  
	class MessageBoardListAdapter extends BaseAdapter
	{
		ArrayList<MessageBoardInfo> m_list = new ArrayList<MessageBoardInfo>();

		public MessageBoardListAdapter(ArrayList<MessageBoardInfo> list)
		{
            m_list = list;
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
			// The row position doubles as the item id, because entries have no id of their own
			// here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;
			// A fresh holder is created on every call but is kept only for newly inflated rows; a
			// recycled row swaps it for the holder saved in its tag.
			ViewHolder holder = new ViewHolder();
            if(rowView == null)
            {
            	rowView = getLayoutInflater().inflate(R.layout.message_board_item, null);
            	rowView.setTag(holder);
            	holder.txtMessage = (LinkifiedTextView) rowView.findViewById(R.id.txtMessage);
            	holder.txtGroupname = (TextView)rowView.findViewById(R.id.txtGroupname);
                holder.txtDate = (TextView) rowView.findViewById(R.id.txtDate);
            }
          else
            {
            	holder = (ViewHolder) rowView.getTag();
            }

          MessageBoardInfo message = m_list.get(position);
          // The message text is parsed as HTML so markup in it is rendered rather than shown as
          // raw tags.
          holder.txtMessage.setText(Html.fromHtml(message.Message+""));
          holder.txtDate.setText(message.Add_date+"");
          holder.txtGroupname.setText(message.Groupname);
						
			return rowView;
		}
    }

	   /**
	    * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	    */
	   public static class ViewHolder
	   {
	        RelativeLayout rlfeedItem;
	        LinkifiedTextView txtMessage;
	        TextView txtDate,txtGroupname;
	   }
}
