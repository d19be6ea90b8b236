package com.telvirix.common;

/**
 * Process-wide values remembered from the last chapter and subject the user opened. Screens read
 * them as a fallback when their intent lacks the value.
 */
public class Const {
	/** Last chapter opened (ChapterListActivity), read by TabVideoNoteActivity. */
	public static int CHAPTER_ID = 0;
	public static String CHAPTER = "";
	/** Total videos and notes of that chapter; they decide the "more" footers. */
	public static int VIDEO_COUNT = 0;
	public static int NOTE_COUNT = 0;
	/** Last subject selected for tests (FLTActivity, MCQSubjectLevelActivity), read by MCQActivity. */
	public static String subject = "";
	public static int subject_id = 0;
}
