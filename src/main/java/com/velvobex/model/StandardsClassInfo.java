/*
 * Record for a class standard: Standard_ID is marked unique, and each field names its JSON key
 * through @ModelMapper. Add_date alone has no default, so it stays null until set.
 */
package com.velvobex.model;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.modelmapper.ModelMapper;

public class StandardsClassInfo extends ActiveRecordBase
{
	@ModelMapper(IsUnique = true , JsonKey="id")
	public int Standard_ID = 0;
	
	@ModelMapper(JsonKey="standard") public int Standard = 0;
	@ModelMapper(JsonKey="authorise") public int Authorise=0;
	
	@ModelMapper(JsonKey="enable") public int Enable=0;
	
	@ModelMapper(JsonKey="class_id") public int Class_id=0;
	
	@ModelMapper(JsonKey="add_date") public String Add_date;
	@ModelMapper(JsonKey="subjects") public int Subjects=0;
}
