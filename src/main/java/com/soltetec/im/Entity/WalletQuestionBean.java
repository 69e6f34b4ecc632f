/*
 * Response body holding a list of questions, each a single string.
 */
package com.soltetec.im.Entity;

import java.util.List;

import com.netease.nim.uikit.rest.entity.BaseBean;

public class WalletQuestionBean extends BaseBean {
    public List<Question> data;

    public static class Question {
        public String question;
    }
}
