/*
 * Stores one logbook question with the learner's answer and the correct answer, keyed uniquely by
 * question_id through the JSON mapping.
 */
package com.velvobex.model;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.modelmapper.ModelMapper;

public class LogBookInfo extends ActiveRecordBase {
    @ModelMapper(JsonKey = "question_id", IsUnique = true)
    public int question_id = 0;

    @ModelMapper(JsonKey = "question")
    public String question = "";

    @ModelMapper(JsonKey = "your_answer")
    public String your_answer = "";

    @ModelMapper(JsonKey = "correct_answer")
    public String correct_answer = "";
}
