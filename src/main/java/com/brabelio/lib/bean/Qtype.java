/*
 * Integer codes for question types; QuestionDownloadTask stores the server's typeId unchanged, so
 * these codes must match the server's numbering.
 */
package com.brabelio.lib.bean;

/**
 * Question types, as app_question.typeId stores them.
 */
public class Qtype {
    public static final int SINGLE_SELECT = 1;
    public static final int MULTI_SELECT = 2;
    public static final int JUDGMENT = 3;
    public static final int SHORT_ANSWER = 4;
    public static final int SINGLE_SELECT_SAME_ANSWERS = 5;
    public static final int SINGLE_SELECT_SAME_QUESTION = 6;
    public static final int CASE_ANALYSIS = 7;
}
