/*
 * Record for a subject, with Subject_ID marked unique and each field tied to a JSON key through
 * @ModelMapper. loadChapters hands this subject's id to a ChapterList load and only logs once the
 * chapters arrive. It does not keep the loaded ChapterInfo items on this object.
 */
package com.velvobex.model;

import com.velvobex.model.list.ChapterList;
import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.common.Utils;
import com.telvirix.modelmapper.ModelMapper;

import java.util.ArrayList;

public class SubjectInfo extends ActiveRecordBase
{
	@ModelMapper(IsUnique = true , JsonKey="id")
	public int Subject_ID = 0;
	
	@ModelMapper(JsonKey="subject") public String Subject = "";
	@ModelMapper(JsonKey="authorise") public int Authorise=0;
	@ModelMapper(JsonKey="added_by") public int Added_by=0;
	@ModelMapper(JsonKey="updated_by") public int Updated_by=0;
	@ModelMapper(JsonKey="deleted") public int Deleted=0;
	@ModelMapper(JsonKey="enable") public int Enable=0;
	@ModelMapper(JsonKey="slug") public int Slug=0;
	@ModelMapper(JsonKey="standard_id") public int Standard_id=0;
	
	@ModelMapper(JsonKey="add_date") public String Add_date;
	@ModelMapper(JsonKey="update_date") public String Update_date;
	
	public void loadChapters()
	{
		// An id of zero or below skips the load entirely.
		if(this.Subject_ID > 0)
		{
			ChapterList chps = new ChapterList();
			
			try 
			{
				// The anonymous delegate is the callback that ChapterList invokes;
				// SubjectInfo.this reaches the outer subject's id from inside it.
				chps.load(new ModelDelegates.ModelDelegate<ChapterInfo>() {
					
					@Override
					public void ModelLoaded(ArrayList<ChapterInfo> i_Items) 
					{
						Utils.LogInfo("CHAPTERS LOADEDD FOR SUBJECT : "+SubjectInfo.this.Subject_ID);
					}
					
					@Override
					public void ModelLoadFailedWithError(String error) 
					{
						
					}
				}, this.Subject_ID);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
}
