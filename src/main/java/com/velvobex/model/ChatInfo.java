/*
 * Holds a chat contact's name, image URL, email and phone, mapped from JSON keys with no unique
 * key declared.
 */
package com.velvobex.model;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.modelmapper.ModelMapper;

public class ChatInfo extends ActiveRecordBase {

    @ModelMapper(JsonKey = "imgurl")
    public String ImageUrl = "";
    @ModelMapper(JsonKey = "name")
    public String Name = "";
    @ModelMapper(JsonKey = "emailid")
    public String Email_Id = "";
    @ModelMapper(JsonKey = "phone_number")
    public String Phone_number = "";

}
