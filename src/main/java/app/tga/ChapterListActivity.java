/*
 * Lists the chapters of one subject, whose id and name arrive as intent extras, loading them
 * through ChapterList with results returned to the model-delegate callbacks. Each row shows the
 * chapter name and its notes and videos counts. Each of the row's three tap areas copies the
 * chapter into static fields of Const and opens TabVideoNoteActivity with the chapter in extras.
 * Only the notes area sets IsFromNote to true. The home button finishes the screen.
 */
package app.tga;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.velvobex.model.ChapterInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.list.ChapterList;
import com.telvirix.common.Const;
import com.telvirix.common.Utils;

import java.util.ArrayList;

public class ChapterListActivity extends BaseActivity implements ModelDelegates.ModelDelegate<ChapterInfo>{
		ListView m_chapterListView;
		ChapterList m_chapterList=null;	
		@Override
		protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			setContentView(R.layout.chapterlist_activity);
			// Without extras the load uses subject id 0 and the title is empty.
			int sub_id=0;
			String subject="";
			Bundle b=getIntent().getExtras();
			if(b!=null){ 
				sub_id=b.getInt("SubjectId"); 
				subject=b.getString("SUB_NAME");
				}	
			action.setTitle(subject);
			action.setHomeButtonEnabled(true);
			action.setDisplayHomeAsUpEnabled(true);
			m_chapterListView=(ListView) findViewById(R.id.lstChapters);
			m_chapterList=new ChapterList();
			try{
				showProgress();
				// Progress is hidden by ModelLoaded or ModelLoadFailedWithError; if load throws,
				// its message is shown in a toast.
				m_chapterList.load(this, sub_id);
			}catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(ChapterListActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
			}
			// Applies the list_layout_controller animation to the rows as they are laid out.
			LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);
			m_chapterListView.setLayoutAnimation(controller);
			Utils.StartTracker(this);
		}
		@Override
		protected void onStop() {
			super.onStop();
			Utils.StopTracker(this);

		}
		@Override
		public void ModelLoaded(ArrayList<ChapterInfo> list) {
			// A null list leaves the list view without an adapter, but the progress is still
			// hidden.
			if(list != null){
				CustomAdapter adapter=new CustomAdapter(list);
				m_chapterListView.setAdapter(adapter);
			}
			hideProgress();
		}
		
		@Override
		public void ModelLoadFailedWithError(String error) {
			// A failed load only hides the progress; the error text is not shown.
			hideProgress();
		}
		
		class CustomAdapter extends BaseAdapter{
			ArrayList<ChapterInfo> m_list=new ArrayList<ChapterInfo>();
						
			public CustomAdapter(ArrayList<ChapterInfo> list) {
				m_list=list;				
			}
			@Override
			public int getCount() {
				return m_list.size();
			}
	
			@Override
			public Object getItem(int position) {
				return m_list.get(position);
			}
	
			@Override
			public long getItemId(int position) {
				return position;
			} 
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View rowView;		
				rowView=convertView;
				ViewHolder holder=new ViewHolder();
								
				// For a new row the holder is set as the tag before its fields are filled. This
				// works because the tag refers to the same object, so recycled rows get the filled
				// holder back.
				if(rowView==null){
					LayoutInflater inflater=getLayoutInflater();
					rowView=inflater.inflate(R.layout.chapter_item, null);
					rowView.setTag(holder);
					holder.txtSubjectName=(TextView) rowView.findViewById(R.id.txtChapterName);
					holder.txtNotes=(TextView) rowView.findViewById(R.id.txtNotes);
					holder.txtVideos=(TextView) rowView.findViewById(R.id.txtVideo);
					holder.rlChapterItem=(RelativeLayout) rowView.findViewById(R.id.rlChapterItem);
					holder.rlNotes=(RelativeLayout) rowView.findViewById(R.id.rlNotes);
					holder.rlVideos=(RelativeLayout) rowView.findViewById(R.id.rlVideos);
				}else{
					holder=(ViewHolder) rowView.getTag();
				}
				// final so that all three listeners capture this row's chapter.
				final ChapterInfo chap=m_list.get(position);
				holder.txtSubjectName.setText(chap.Chapter);
				holder.txtNotes.setText(""+chap.notes_count);
				holder.txtVideos.setText(""+chap.videos_count);
				holder.rlNotes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
						// The chapter id, name and counts are written to shared static fields in
						// Const, and the id and name are also sent as extras.
						Const.CHAPTER_ID=chap.Chap_ID;
						Const.CHAPTER=chap.Chapter;
						Const.VIDEO_COUNT=chap.videos_count;
						Const.NOTE_COUNT=chap.notes_count;
						Intent i=new Intent(ChapterListActivity.this,TabVideoNoteActivity.class);
						i.putExtra("CHAP_ID", chap.Chap_ID);
						// Only the notes area opens the screen with IsFromNote true.
						i.putExtra("IsFromNote",true);
						i.putExtra("CHAPTER", chap.Chapter);
						startActivity(i);
					}
				});
				holder.rlVideos.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Const.CHAPTER_ID=chap.Chap_ID;
						Const.CHAPTER=chap.Chapter;
						Const.VIDEO_COUNT=chap.videos_count;
						Const.NOTE_COUNT=chap.notes_count;	
						Intent i=new Intent(ChapterListActivity.this,TabVideoNoteActivity.class);
						i.putExtra("CHAP_ID",chap.Chap_ID);
						i.putExtra("CHAPTER",chap.Chapter);
						i.putExtra("IsFromNote", false);
						startActivity(i);
					}
				});
				// Tapping the whole row behaves like tapping the videos area.
				holder.rlChapterItem.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Const.CHAPTER_ID=chap.Chap_ID;
						Const.CHAPTER=chap.Chapter;
						Const.VIDEO_COUNT=chap.videos_count;
						Const.NOTE_COUNT=chap.notes_count;
						Intent i=new Intent(ChapterListActivity.this,TabVideoNoteActivity.class);
						i.putExtra("CHAP_ID",chap.Chap_ID);
						i.putExtra("CHAPTER", chap.Chapter);
						i.putExtra("IsFromNote", false);
						startActivity(i);
						
					}
				});
				
				
				return rowView;
			}
			}
		public static class ViewHolder{
			TextView txtSubjectName,txtNotes,txtVideos;
			RelativeLayout rlChapterItem,rlNotes,rlVideos;
			}
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) { 
			// The up button finishes this screen and returns to the previous one.
			case android.R.id.home:
				finish();
				return true;
			default: return super.onOptionsItemSelected(item);
			}
		}
}
