/*
 * Record for a test paper, with TestPaper_id marked unique and each field tied to its JSON key
 * through @ModelMapper. The file location is held in Fileurl, and the tags key fills the singular
 * field tag.
 */
package com.velvobex.model;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.modelmapper.ModelMapper;

public class TestPaperInfo extends ActiveRecordBase
{
	@ModelMapper(IsUnique=true, JsonKey="id")
	public int TestPaper_id=0;
	
	
	@ModelMapper(JsonKey="tutor_id")
	public int Tutor_id=0;
	
	@ModelMapper(JsonKey="standard_id")
	public int Standard_id=0;
	
	@ModelMapper(JsonKey="subject_id")
	public int Subject_id=0;
	
	@ModelMapper(JsonKey="class_id")
	public int Class_id=0;
	
	@ModelMapper(JsonKey="brief_desc")
	public String Brief_desc="";
	
	@ModelMapper(JsonKey="description")
	public String Description="";
	
	@ModelMapper(JsonKey="fileurl")
	public String Fileurl="";
	
	@ModelMapper(JsonKey="tags")
	public String tag="";
	
	@ModelMapper(JsonKey="standard")
	public int Standard=0;
	
	@ModelMapper(JsonKey="subject")
	public String Subject="";

}
