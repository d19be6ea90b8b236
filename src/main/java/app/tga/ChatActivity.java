/*
 * Shows chats as a list grouped into 26 letter sections, A to Z, next to a vertical strip of
 * letter buttons that jumps the list to a section. onCreate builds the views and the letter strip,
 * then asks ChatList to load with this activity as the delegate. ModelLoaded keeps the list,
 * groups it by upper-cased first character into m_hashSetContacts, and installs a
 * SectionListAdapter. That adapter calls back into sectionCount, rowsInSection,
 * viewForHeaderInSection and viewForRowAtIndexPath, and all four key the map by section plus 65,
 * the code of 'A'. Tapping a row opens ChatDetailActivity for that chat.
 */
package app.tga;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.model.ChatInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.list.ChatList;
import com.telvirix.common.SectionListAdapter;
import com.telvirix.common.Utils;
import com.telvirix.urlimageview.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatActivity extends BaseActivity implements ModelDelegates.ModelDelegate<ChatInfo>, SectionListAdapter.SectionListAdapterAdapterDelegate, View.OnClickListener  {
	
	ChatList m_chatList = null;
	ListView lstchat = null;
	ArrayList<ChatInfo> m_chat = null;
	/**
	 * Maps a character code (65 for 'A') to the chats whose names start with that letter.
	 * generateHashList rebuilds it; rowsInSection and getContactBySectionAndRow read it. Names
	 * starting with a non-letter get keys outside 65..90, so they fall in no section.
	 */
	HashMap<Integer,ArrayList<ChatInfo>> m_hashSetContacts = new HashMap<Integer,ArrayList<ChatInfo>>();
	
	LayoutInflater inflater;	
	private TextView txtsectionmain;
	LinearLayout llAlphabet;
	/**
	 * Adapter position of the header for the last tapped letter; recomputed from zero on each tap.
	 */
	int selectedCharCount =0;
	String chr = "";
	String[] abc = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z"};
	SectionListAdapter adapter;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.chat_list);
        action.setTitle("Chat");
        action.setHomeButtonEnabled(true);
        action.setDisplayHomeAsUpEnabled(true);
        
        lstchat = (ListView)findViewById(R.id.lstchat);
        txtsectionmain = (TextView)findViewById(R.id.txtsectionmain);
        inflater = LayoutInflater.from(this);
        llAlphabet = (LinearLayout)findViewById(R.id.llalphabet);
        
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        // Makes the letter strip at least as tall as the display so the 26 weighted letters can
        // share the full screen height.
        llAlphabet.setMinimumHeight(height);
        
        
  		 m_chatList= new ChatList();
  		 
   		 // showProgress comes first so that ModelLoaded or ModelLoadFailedWithError can hide it
   		 // when the load reports back. An exception thrown by load itself is shown as a toast.
   		 try{
				showProgress();
				m_chatList.load(this);
			}catch(Exception e) {
				e.printStackTrace();				
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
        
        // Builds one tappable letter for each of the 26 entries of abc, indexes 0 to 25. Each
        // letter has weight 1, so they split the strip evenly.
        for(int i=0;i<=25;i++)
        {
        	final TextView txtChar = new TextView(this);
        	LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1);
            txtChar.setLayoutParams(lparams);
        	txtChar.setText(abc[i]);
        	txtChar.setTextColor(Color.WHITE);
        	txtChar.setGravity(Gravity.CENTER_HORIZONTAL);
        	txtChar.setBackgroundResource(R.drawable.alphabet_selector);
        	llAlphabet.addView(txtChar);
        	txtChar.setOnClickListener(new View.OnClickListener(){
        		
				@Override
				public void onClick(View v) {
					chr = txtChar.getText().toString();
				    txtsectionmain.setText(chr);
				    // Before the list has loaded there is nothing to scroll to.
				    if (m_chat == null)
				    	return;
				    // The scan only checks whether some chat starts with the tapped letter. A
				    // letter with no chats updates the section label and nothing more.
				    for (ChatInfo c: m_chat){ 
				    	if(c.Name!=null && c.Name.length()>0)
						{
							 String firstLetter = String.valueOf(c.Name.charAt(0));
							 if(chr.equalsIgnoreCase(firstLetter.toUpperCase()))
							 {
								 for(int i=0;i<abc.length;i++)
								 {
									 if(chr.equalsIgnoreCase(abc[i]))
									 {
									 // The scroll target is the letter's section header: each
									 // section before it takes its header plus its rows. For
									 // example, 'C' after 2 A rows and 1 B row gives position 5.
									 selectedCharCount = 0;
									 for(int s=0;s<i;s++)
										 selectedCharCount += 1 + rowsInSection(s);
									 // smoothScrollToPosition starts an animated scroll, and
									 // setSelection then puts the position in place directly.
									 lstchat.smoothScrollToPosition(selectedCharCount);
									 lstchat.setSelection(selectedCharCount);
									 break;
									 }
								 }
								 break;
							 }
						}
			
				    }
					
				}
        	});
        	
        }
        Utils.StartTracker(this);
        
	}
	
	 @Override
	  protected void onStop()
	  {
	    // Stops the tracker that onCreate started.
	    super.onStop();
	    Utils.StopTracker(this);
	  }
	
	@Override
	public void onClick(View v) {
			
				
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Resets the section label to A each time the screen comes back.
		txtsectionmain.setText("A");
		
	}

	@Override
	public void ModelLoadFailedWithError(String error) {
		hideProgress();
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}

	@Override
	public void ModelLoaded(ArrayList<ChatInfo> list) {
		 // Only the first non-null list is kept in m_chat. Later calls rebuild the sections and
		 // the adapter from that kept list, not from the new one. A null list only hides the
		 // progress indicator.
		 if(list!=null){
			 if(m_chat==null)
			 {
				 m_chat = list;
			 }
			 generateHashList();
		 		 
			 adapter = new SectionListAdapter();
		     adapter.delegate = this;
		     lstchat.setAdapter(adapter);
		     
		 }
		 hideProgress();
	}

	@Override
	public int sectionCount() {
		// Fixed at 26, one section per letter, matching abc and the 65-based map keys.
		return 26;
	}

	@Override
	public int rowsInSection(int section) {
		int cnt = 0;
		// Section index plus 65 gives the character code; for example, section 2 gives 67, which
		// is 'C'. A letter with no chats yields 0 rows.
		if(m_hashSetContacts.containsKey(section+65))
		{
			cnt = m_hashSetContacts.get(section+65).size();
		}
		Utils.LogInfo("Section : " + String.valueOf(section) + " -- Count : " + String.valueOf(cnt));
		return cnt;
	}

	@Override
	public View viewForRowAtIndexPath(final SectionListAdapter.IndexPath path) {
		 // Inflates a new row on every call, with no view reuse. The ChatInfo is stored as the
		 // view's tag so the top visible row can be read back below.
		 View view = inflater.inflate(R.layout.chat_list_item, null);
		 final ChatInfo info = getContactBySectionAndRow(path.section,path.row);

			TextView textname = (TextView)view.findViewById(R.id.txtChatName);
			ImageView imgChat = (ImageView) view.findViewById(R.id.imgChat);
			RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.llChatItem);
			view.setTag(info);
			
			if(info.Name!=null && info.Name.length()>0){
				textname.setText(info.Name);
			}
			if(info.ImageUrl!=null && info.ImageUrl.length()>0){					
				UrlImageViewHelper.setUrlDrawable(imgChat, info.ImageUrl,
						getResources().getDrawable(R.drawable.profile_placeholder), Integer.MAX_VALUE,null);
			}
			rl.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent i = new Intent(ChatActivity.this, ChatDetailActivity.class);
					// ChatDetailActivity reads CHAT_ID as an int, hence the cast of the id.
					i.putExtra("CHAT_ID", (int) info.getID());
					startActivity(i);
					
				}
				
			});
		 
		 // Sets the section label to the first letter of the chat in the list's topmost visible
		 // child, so the label follows scrolling as rows are built. Header views carry no tag, so
		 // con is null when a header is on top.
		 View v=lstchat.getChildAt(0);
		 if(v!=null)
		 {
			 ChatInfo con = (ChatInfo)v.getTag();
			 if(con!=null)
			 {
			 txtsectionmain.setText(String.valueOf(con.Name.charAt(0)).toUpperCase());
			 }
		 }
		 
		 return(view);
	}

	@Override
	public View viewForHeaderInSection(int section) {
		View view = inflater.inflate(R.layout.section_header, null);
		TextView textsection = (TextView)view.findViewById(R.id.txtsection);
		 // Section 0's header is hidden, so A's chats appear without a header. Every other section
		 // shows the character at code 65 plus the section, e.g. section 3 shows 'D'.
		 if(section==0)
		 {
			 textsection.setText("A");
			 textsection.setVisibility(View.GONE);
		 }else{
			 int j = 65+section;
			 char ch = (char) j;
			 textsection.setText(String.valueOf(ch));
		 }
		 
		 return(view);
	}

	@Override
	public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath indexPath) {
		
		
	}
	
	/**
	 * The adapter calls this only for sections where rowsInSection reported rows, so the list
	 * exists and row is in range.
	 */
	private ChatInfo getContactBySectionAndRow(int section, int row) {
		int charval = 65+section;
		ArrayList<ChatInfo> list = m_hashSetContacts.get(charval);
		ChatInfo c = list.get(row);
		return c;
	}
	
	private void generateHashList()
	{
		// A fresh map on each call keeps a reload from adding every chat a second time.
		m_hashSetContacts = new HashMap<Integer,ArrayList<ChatInfo>>();
		
		for (ChatInfo c: m_chat){ 
			 if(c.Name!=null && c.Name.length()>0)
			{
				// Upper-casing makes "bob" and "Bob" share key 66. Chats with a null or empty name
				// are left out of every section.
				int charval = (int) c.Name.toUpperCase().charAt(0);
				if(m_hashSetContacts.containsKey(charval))
				{
					ArrayList<ChatInfo> list = m_hashSetContacts.get(charval);
					list.add(c);
					
				} else
				{
					ArrayList<ChatInfo> temp = new ArrayList<ChatInfo>();
					temp.add(c);
					m_hashSetContacts.put(charval, temp);
				}
			}			
		}
	}

}
