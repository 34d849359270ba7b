/*
 * Immutable question as the download parses it and app_question stores it. subject, answers and
 * questionAnswer are kept as raw strings, with no parsing done here. Fields missing from the
 * server's JSON, apart from typeId and subject, arrive as empty strings.
 */
package com.brabelio.lib.bean;

/**
 * One row of app_question. answers holds the options as "@A.xxx@B.xxx", questionAnswer their
 * letters, such as "AC".
 */
public class Question {
    private final int typeId;
    private final String subject;
    private final String answers;
    private final String questionAnswer;
    private final String analysis;

    public Question(int typeId, String subject, String answers, String questionAnswer, String analysis) {
        this.typeId = typeId;
        this.subject = subject;
        this.answers = answers;
        this.questionAnswer = questionAnswer;
        this.analysis = analysis;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getSubject() {
        return subject;
    }

    public String getAnswers() {
        return answers;
    }

    public String getQuestionAnswer() {
        return questionAnswer;
    }

    public String getAnalysis() {
        return analysis;
    }
}
