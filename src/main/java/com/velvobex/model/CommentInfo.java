/*
 * Describes one comment on a forum question, mapped from JSON and kept in the local store.
 * DiscussionInfo.loadComments finds these rows by the column derived from the Forum_que_id field
 * name.
 */
package com.velvobex.model;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.modelmapper.ModelMapper;

public class CommentInfo extends ActiveRecordBase {
    @ModelMapper(JsonKey = "id", IsUnique = true)
    public int id = 0;
    /**
     * Maps the JSON key "forum_question_id". Renaming this field changes the column name that
     * DiscussionInfo.loadComments builds from the literal "Forum_que_id".
     */
    @ModelMapper(JsonKey = "forum_question_id")
    public int Forum_que_id = 0;
    @ModelMapper(JsonKey = "comment")
    public String Comment = "";
    /**
     * Stored as a string here, while DiscussionInfo keeps its own Authorise as an int.
     */
    @ModelMapper(JsonKey = "authorise")
    public String Authorise = "";
    @ModelMapper(JsonKey = "login_id")
    public int Login_id = 0;
    @ModelMapper(JsonKey = "class_id")
    public int Class_id = 0;
    @ModelMapper(JsonKey = "standard_id")
    public int Standard_id = 0;
    @ModelMapper(JsonKey = "subject_id")
    public int Subject_id = 0;
    @ModelMapper(JsonKey = "add_date")
    public String addDate = "";
    @ModelMapper(JsonKey = "sname")
    public String Sname = "";
    @ModelMapper(JsonKey = "simgurl")
    public String Simgurl = "";
    @ModelMapper(JsonKey = "cname")
    public String Cname = "";
    @ModelMapper(JsonKey = "cimgurl")
    public String Cimgurl = "";
    @ModelMapper(JsonKey = "picture_url")
    public String picture_url="";
}
