/*
 * Shows a test's score summary: header totals of correct, wrong, missed and all questions, with
 * one row per subject or chapter below. newInstance stores the test id and three source flags in
 * the arguments, and onCreateView reads them back. The output depends on isFromFLTS alone. When it
 * is set, totals come from FltScoreCardTestDetails and rows from FltScoreCardSubjectDetails
 * through FLTAdapter. Otherwise totals come from ScoreCardTestDetails and rows from
 * GraphChapterDetails through SubjectAdapter. Every lookup is a static call keyed by test_id, and
 * both adapters inflate the same row layout through the activity field.
 */
package app.tga;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.velvobex.model.FltScoreCardSubjectDetails;
import com.velvobex.model.FltScoreCardTestDetails;
import com.velvobex.model.GraphChapterDetails;
import com.velvobex.model.ScoreCardTestDetails;

import java.util.ArrayList;

public class FragmentQuestionSummary extends SherlockFragment
{
	public static final String TAG = FragmentQuestionSummary.class.getCanonicalName();
	ListView lstSummary;
	TextView txtType,txtCorrectTotal,txtWrongTotal,txtMissedTotal,txtAllTotal;
	/**
	 * Set by newInstance and again in onCreateView, for a fragment the system restores; both
	 * adapters inflate their rows through it.
	 */
	Activity activity=null;
	/**
	 * These defaults apply when a key is missing from the arguments.
	 */
	boolean isFromTestWise=false;
	boolean isFromOverAll=false;
	boolean isFromFLTS=false;
	/**
	 * Key for every totals and rows lookup; it stays 0 if the arguments lack it.
	 */
	int test_id=0;	
	/**
	 * Only the arguments survive the system recreating the fragment, which is why every value is
	 * put in the Bundle rather than only in fields.
	 */
	public static Fragment newInstance(int test,boolean isFromOverAll,boolean isFromFLTS,boolean isFromTestWise,Activity act)
	{    
		FragmentQuestionSummary f = new FragmentQuestionSummary();    
		Bundle args = new Bundle();    
		args.putBoolean("isFromTestWise", isFromTestWise);  
		args.putBoolean("isFromOverAll", isFromOverAll);
		args.putBoolean("isFromFLTS", isFromFLTS);  
		args.putInt("test_id", test);
		f.setArguments(args);
		f.activity=act;	        
		return f;
	}
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle b) 
	{    
		ViewGroup root = (ViewGroup)inflater.inflate( R.layout.summary, null);
		activity=getActivity();
		Bundle arguments = getArguments();
		if ( arguments != null ) 
		{
			// Each key is read only when present, so an absent key keeps the field's default.
			if(arguments.containsKey("isFromTestWise"))
				isFromTestWise=arguments.getBoolean("isFromTestWise");
			if(arguments.containsKey("isFromOverAll"))
				isFromOverAll=arguments.getBoolean("isFromOverAll");
			if(arguments.containsKey("isFromFLTS"))
				isFromFLTS=arguments.getBoolean("isFromFLTS");
			if(arguments.containsKey("test_id"))
				test_id=arguments.getInt("test_id");
		}
		lstSummary= (ListView) root.findViewById(R.id.lstScoreBoard);
		txtType = (TextView) root.findViewById(R.id.txtType);
		txtCorrectTotal = (TextView) root.findViewById(R.id.txtCorrectTotal);
		txtWrongTotal = (TextView) root.findViewById(R.id.txtWrongTotal);
		txtMissedTotal = (TextView) root.findViewById(R.id.txtMissedTotal);
		txtAllTotal = (TextView) root.findViewById(R.id.txtAllTotal);
		// The header label and totals are set before the rows are bound. Each number is joined to
		// an empty string so setText receives a String.
		if(isFromFLTS)
		{
			txtType.setText("Subjects");
			txtCorrectTotal.setText(""+FltScoreCardTestDetails.getTotalCorrect(test_id));
			txtWrongTotal.setText(""+FltScoreCardTestDetails.getTotalWrong(test_id));
			txtMissedTotal.setText(""+FltScoreCardTestDetails.getTotalMissed(test_id));
			txtAllTotal.setText(""+FltScoreCardTestDetails.getAllTotal(test_id));
			BindSubjects();
		}
		else
		{
			txtType.setText("Chapters");			
			txtCorrectTotal.setText(""+ScoreCardTestDetails.getTotalCorrect(test_id));
			txtWrongTotal.setText(""+ScoreCardTestDetails.getTotalWrong(test_id));
			txtMissedTotal.setText(""+ScoreCardTestDetails.getTotalMissed(test_id));
			txtAllTotal.setText(""+ScoreCardTestDetails.getAllTotal(test_id));
			BindChapters();
		}
		return root;
	}
	public void BindChapters()
	{
		// A null or empty result sets no adapter, which leaves the list empty under the totals.
		ArrayList<GraphChapterDetails> m_list=GraphChapterDetails.getAllChaptersByTestId(test_id);
		if(m_list!=null && m_list.size()>0)
		{
			SubjectAdapter adp=new SubjectAdapter(m_list);
			lstSummary.setAdapter(adp);
		}
	}	
	public void BindSubjects()
	{
		// The same empty-result rule as BindChapters applies, with FLTAdapter as the adapter.
		ArrayList<FltScoreCardSubjectDetails> m_list=FltScoreCardSubjectDetails.getAllChaptersByTestId(test_id);
		if(m_list!=null && m_list.size()>0)
		{
			FLTAdapter adp=new FLTAdapter(m_list);
			lstSummary.setAdapter(adp);
		}
	}
	/**
	 * Holds the list it is given rather than a copy. Each row shows a position label and the four
	 * counts of one entry.
	 */
	class FLTAdapter extends BaseAdapter					 
	{
		ArrayList<FltScoreCardSubjectDetails> m_list=new ArrayList<FltScoreCardSubjectDetails>();
		
		public FLTAdapter(ArrayList<FltScoreCardSubjectDetails> list)
		{		
			m_list=list;					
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
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View rowView=convertView;
			// A fresh holder is only kept for a newly inflated row; a recycled row takes the
			// holder from its tag, so the view lookups run once per row view.
			ViewHolder holder=new ViewHolder();
			if(rowView==null)
			{
				rowView=activity.getLayoutInflater().inflate(R.layout.summary_item,null);
				rowView.setTag(holder);
				holder.txtTitle = (TextView) rowView.findViewById(R.id.txtChap_Subject);
				holder.txtCorrect = (TextView) rowView.findViewById(R.id.txtCorrect);
				holder.txtWrong = (TextView) rowView.findViewById(R.id.txtWrong);
				holder.txtMissed = (TextView) rowView.findViewById(R.id.txtMissed);
				holder.txtTotal = (TextView) rowView.findViewById(R.id.txtTotal);				
				holder.rl_item = (RelativeLayout) rowView.findViewById(R.id.rlSummary_item);
			}
			else
				holder=(ViewHolder) rowView.getTag();
			FltScoreCardSubjectDetails chapter=m_list.get(position);
			// Even positions take one shade and odd positions another, so rows alternate; position
			// 0 gets #A0A0A0.
			if (position%2==0)
				holder.rl_item.setBackgroundColor(Color.parseColor("#A0A0A0"));
			else
				holder.rl_item.setBackgroundColor(Color.parseColor("#F0F0F0"));
			// Labels count from 1: position 0 shows S1 and position 4 shows S5.
			holder.txtTitle.setText("S"+(position+1));
			holder.txtCorrect.setText(""+chapter.correct);
			holder.txtWrong.setText(""+chapter.wrong);		
			holder.txtMissed.setText(""+chapter.missed);
			// The total column shows the entry's subject_questions.
			holder.txtTotal.setText(""+chapter.subject_questions);
			return rowView;
		}
	}
	/**
	 * Same row layout and flow as FLTAdapter, but over GraphChapterDetails, with its own even-row
	 * shade and CH labels.
	 */
	class SubjectAdapter extends BaseAdapter					 
	{
		ArrayList<GraphChapterDetails> m_list=new ArrayList<GraphChapterDetails>();
		
		public SubjectAdapter(ArrayList<GraphChapterDetails> list)
		{		
			m_list=list;					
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
			// Rows are recycled the same way as in FLTAdapter: only a newly inflated row keeps
			// this holder.
			ViewHolder holder=new ViewHolder();
			if(rowView==null)
			{
				rowView=activity.getLayoutInflater().inflate(R.layout.summary_item,null);
				rowView.setTag(holder);
				holder.txtTitle = (TextView) rowView.findViewById(R.id.txtChap_Subject);
				holder.txtCorrect = (TextView) rowView.findViewById(R.id.txtCorrect);
				holder.txtWrong = (TextView) rowView.findViewById(R.id.txtWrong);
				holder.txtMissed = (TextView) rowView.findViewById(R.id.txtMissed);
				holder.txtTotal = (TextView) rowView.findViewById(R.id.txtTotal);				
				holder.rl_item = (RelativeLayout) rowView.findViewById(R.id.rlSummary_item);
			}
			else
				holder=(ViewHolder) rowView.getTag();
			GraphChapterDetails chapter=m_list.get(position);
			if (position%2==0)
				holder.rl_item.setBackgroundColor(Color.parseColor("#D1D1D2"));
			else
				holder.rl_item.setBackgroundColor(Color.parseColor("#F0F0F0"));
			// Position 0 shows CH1; the total column below shows chapter_questions.
			holder.txtTitle.setText("CH"+(position+1));
			holder.txtCorrect.setText(""+chapter.correct);
			holder.txtWrong.setText(""+chapter.wrong);		
			holder.txtMissed.setText(""+chapter.missed);
			holder.txtTotal.setText(""+chapter.chapter_questions);
			return rowView;
		}
	}
	/**
	 * Views of one summary row, stored in the row's tag so recycled rows skip the lookups; both
	 * adapters share it.
	 */
	public static class ViewHolder
	{
		TextView txtTitle,txtCorrect,txtWrong,txtMissed,txtTotal;
		RelativeLayout rl_item;
	}
}
