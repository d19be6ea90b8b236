/*
 * Describes one message-board entry as a stored record whose fields are filled from the response
 * keys named in each ModelMapper annotation; the id key is marked unique.
 */
package com.velvobex.model;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.modelmapper.ModelMapper;

public class MessageBoardInfo extends ActiveRecordBase{

	/**
	 * Add_date has no initializer, so it stays null until set, unlike the other string fields.
	 */
	@ModelMapper(JsonKey = "add_date")
	public String Add_date;
	
	@ModelMapper(JsonKey = "id", IsUnique = true)
	public int Mb_ID=0;
	
	@ModelMapper(JsonKey = "message")
	public String Message="";
	
	@ModelMapper(JsonKey = "class_id")
	public int Class_id=0;
	
	@ModelMapper(JsonKey = "enable")
	public int Enable=0;
	
	@ModelMapper(JsonKey = "slug")
	public int Slug=0;
	
	@ModelMapper(JsonKey = "message_id")
	public int Message_id=0;
	
	@ModelMapper(JsonKey = "group_id")
	public int Group_id=0;
	
	@ModelMapper(JsonKey = "student_id")
	public int Student_id=0;
	
	@ModelMapper(JsonKey = "groupname")
	public String Groupname="";

}
