package com.taltator.ibpct.model.remote.own.api.btv;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A feedback message with the addresses of its uploaded pictures.
 */
public class FeedbackBody {
    @SerializedName("content")
    public String content;
    @SerializedName("pics")
    public List<String> pics;
}
