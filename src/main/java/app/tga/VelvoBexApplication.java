/*
 * Process-wide application object that owns the local database: the constructor stores the
 * instance statically for getContext, and onCreate registers each model class with a
 * DatabaseBuilder for "velvobex.db", hands the builder to Database, and then opens the connection
 * that Connection returns. Connection returns null before onCreate has run, and it stays null if
 * opening fails, since those exceptions are only logged.
 */
package app.tga;

import android.app.Application;
import android.content.Context;

import com.velvobex.model.AnswerBookInfo;
import com.velvobex.model.AnswerInfo;
import com.velvobex.model.CalendarInfo;
import com.velvobex.model.ChapterInfo;
import com.velvobex.model.ChatInfo;
import com.velvobex.model.ClassSettingInfo;
import com.velvobex.model.CommentInfo;
import com.velvobex.model.DiscussionInfo;
import com.velvobex.model.DownloadedData;
import com.velvobex.model.FltScoreCardInfo;
import com.velvobex.model.FltScoreCardSubjectDetails;
import com.velvobex.model.FltScoreCardTestDetails;
import com.velvobex.model.GraphChapterDetails;
import com.velvobex.model.LatestFeedInfo;
import com.velvobex.model.LoadedData;
import com.velvobex.model.LogBookInfo;
import com.velvobex.model.MessageBoardInfo;
import com.velvobex.model.NoteInfo;
import com.velvobex.model.ProfileInfo;
import com.velvobex.model.QuestionBankInfo;
import com.velvobex.model.QuestionOfTheDay;
import com.velvobex.model.QuizInfo;
import com.velvobex.model.ScoreCardInfo;
import com.velvobex.model.ScoreCardTestDetails;
import com.velvobex.model.StandardsClassInfo;
import com.velvobex.model.SubjectInfo;
import com.velvobex.model.SubjectLevelScoreCard;
import com.velvobex.model.SubjectLevelScoreCardData;
import com.velvobex.model.SyncData;
import com.velvobex.model.TestPaperInfo;
import com.velvobex.model.UserInfo;
import com.velvobex.model.VideoInfo;
import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.activerecords.Database;
import com.telvirix.activerecords.DatabaseBuilder;
import com.telvirix.common.Utils;

public class VelvoBexApplication extends Application {

	private static VelvoBexApplication _intance = null;
	private static ActiveRecordBase mDatabase;

	@Override
	public void onCreate() {
		super.onCreate();

		// Each model class has to be added before the builder is handed to Database and the
		// database is opened.
		DatabaseBuilder wb = new DatabaseBuilder("velvobex.db");
		wb.addClass(UserInfo.class);
		wb.addClass(ChapterInfo.class);
		wb.addClass(NoteInfo.class);
		wb.addClass(QuestionBankInfo.class);
		wb.addClass(StandardsClassInfo.class);
		wb.addClass(SubjectInfo.class);
		wb.addClass(TestPaperInfo.class);
		wb.addClass(VideoInfo.class);
		wb.addClass(LatestFeedInfo.class);
		wb.addClass(DiscussionInfo.class);
		wb.addClass(CommentInfo.class);
		wb.addClass(ChatInfo.class);
		wb.addClass(LoadedData.class);
		wb.addClass(DownloadedData.class);
		wb.addClass(SyncData.class);
		wb.addClass(QuizInfo.class);
		wb.addClass(QuestionOfTheDay.class);
		wb.addClass(AnswerInfo.class);
		wb.addClass(ProfileInfo.class);
		wb.addClass(MessageBoardInfo.class);
		wb.addClass(CalendarInfo.class);
		wb.addClass(ScoreCardInfo.class);
		wb.addClass(ScoreCardTestDetails.class);
		wb.addClass(AnswerBookInfo.class);
		wb.addClass(LogBookInfo.class);
		wb.addClass(GraphChapterDetails.class);
		wb.addClass(FltScoreCardInfo.class);
		wb.addClass(FltScoreCardTestDetails.class);
		wb.addClass(FltScoreCardSubjectDetails.class);
		wb.addClass(ClassSettingInfo.class);
		wb.addClass(SubjectLevelScoreCard.class);
		wb.addClass(SubjectLevelScoreCardData.class);
		// The builder must be set before open is called below.
		Database.setBuilder(wb);
		try {
			// The third argument is passed as the database version; on failure mDatabase keeps its
			// previous value, null at startup.
			mDatabase = ActiveRecordBase.open(getApplicationContext(), "velvobex.db", 2);
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	/**
	 * The constructor runs before onCreate, so getContext works earlier than Connection does.
	 */
	public VelvoBexApplication() {
		super();
		_intance = this;
	}

	/**
	 * Shared by all callers; returns null until open in onCreate has succeeded.
	 */
	public static ActiveRecordBase Connection() {
		return mDatabase;
	}

	public static Context getContext() {
		return _intance;
	}
}
