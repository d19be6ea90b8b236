/*
 * Section-level score card counts; Title is filled from the section_name key, not from a key of
 * its own name.
 */
package com.velvobex.model;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.modelmapper.ModelMapper;

public class SubjectLevelScoreCard extends ActiveRecordBase
{
	@ModelMapper(JsonKey="total_tests")
	public int total_tests = 0;
	
	@ModelMapper(JsonKey="completed")
	public int completed = 0;
	
	@ModelMapper(JsonKey="section_name")
	public String Title = "";

}
