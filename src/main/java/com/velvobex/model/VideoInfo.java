/*
 * Record for a video, with Video_id marked unique. Equality and hashing both use Video_id alone,
 * so two instances with the same id count as one video in sets and maps. getLocalFileName derives
 * a local file name from the id and the URL's extension.
 */
package com.velvobex.model;

import android.webkit.MimeTypeMap;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.modelmapper.ModelMapper;

public class VideoInfo extends ActiveRecordBase
{
	@ModelMapper(IsUnique=true, JsonKey="id")
	public int Video_id=0;
	
	@ModelMapper(JsonKey="tutor_id")
	public int Tutor_id=0;
	
	@ModelMapper(JsonKey="chapter_id")
	public int Chapter_id=0;
	
	@ModelMapper(JsonKey="topic_id")
	public int Topic_id=0;
	
	@ModelMapper(JsonKey="class_id")
	public int Class_id=0;
	
	@ModelMapper(JsonKey="standard_id")
	public int Standard_id=0;
	
	@ModelMapper(JsonKey="brief_desc")
	public String Brief_desc="";
	
	@ModelMapper(JsonKey="description")
	public String Description="";
	
	@ModelMapper(JsonKey="video_type")
	public int Video_type=0;
	
	@ModelMapper(JsonKey="standard")
	public int Standard=0;
	
	@ModelMapper(JsonKey="chapter")
	public String Chapter="";
	
	@ModelMapper(JsonKey="subject")
	public String Subject="";
	
	@ModelMapper(JsonKey="video_url")
	public String Videourl="";
	
	@ModelMapper(JsonKey="doc_url")
	public String Docurl="";
	
	public String getLocalFileName()
	{
		// MimeTypeMap takes the extension from Videourl; id 7 with a URL ending in clip.mp4 gives
		// "v_7_.mp4", and appending ".ck" makes "v_7_.mp4.ck".
		String filename = "v_" +Video_id+ "_." + MimeTypeMap.getFileExtensionFromUrl(Videourl);
		filename += ".ck";
		return filename;
	}
	
	@Override
	public boolean equals(Object o) 
	{
		VideoInfo temp = (VideoInfo)o;
		
		return (this.Video_id == temp.Video_id);
	}

	/**
	 * Matches equals: equal Video_ids give equal hashes.
	 */
	@Override
	public int hashCode()
	{
		return Video_id;
	}

}
