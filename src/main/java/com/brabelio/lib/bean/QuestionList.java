/*
 * Wraps the downloaded questions passed to onQuestionList; the list is stored as passed, not
 * copied.
 */
package com.brabelio.lib.bean;

import java.util.List;

public class QuestionList {
    private final List<Question> list;

    public QuestionList(List<Question> list) {
        this.list = list;
    }

    public List<Question> getList() {
        return list;
    }
}
