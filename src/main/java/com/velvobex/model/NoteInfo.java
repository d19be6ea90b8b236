/*
 * Describes a study note as a stored record mapped from response keys, and derives a local cache
 * file name for the note's document.
 */
package com.velvobex.model;

import android.webkit.MimeTypeMap;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.modelmapper.ModelMapper;

public class NoteInfo extends ActiveRecordBase {

	@ModelMapper(JsonKey = "id", IsUnique = true)
	public int Note_id=0;
	
	@ModelMapper(JsonKey = "tutor_id")
	public int Tutor_id=0;
	
	@ModelMapper(JsonKey = "chapter_id")
	public int Chapter_id=0;
	
	@ModelMapper(JsonKey = "topic_id")
	public int Topic_id=0;
	
	@ModelMapper(JsonKey = "class_id")
	public int Class_id=0;
	
	@ModelMapper(JsonKey = "standard_id")
	public int Standard_id=0;
	
	@ModelMapper(JsonKey = "brief_desc")
	public String Brief_desc="";
	
	@ModelMapper(JsonKey = "description")
	public String Description="";
	
	@ModelMapper(JsonKey = "fileurl")
	public String Fileurl="";
	
	@ModelMapper(JsonKey = "standard")
	public int Standard=0;
	
	@ModelMapper(JsonKey = "chapter")
	public String Chapter="";
	
	@ModelMapper(JsonKey = "subject")
	public String Subject="";
	
	@ModelMapper(JsonKey = "absolute_url")
	public String NoteUrl="";
	
	@ModelMapper(JsonKey = "doc_id")
	public String doc_id="";
	
	@ModelMapper(JsonKey = "access_key")
	public String access_key="";
	
	
	
	

	/**
	 * Builds the name from Note_id and the extension Android finds in NoteUrl, placing the
	 * extension inside the name before a fixed .ck suffix; for example Note_id 42 and a NoteUrl
	 * ending in notes.pdf give v_42_pdf.ck.
	 */
	public String getLocalFileName(){
		String ext =MimeTypeMap.getFileExtensionFromUrl(NoteUrl);
		return "v_"+Note_id+"_"+ext+".ck";
	}
	
	
}
