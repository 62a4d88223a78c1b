package com.taltator.ibpct.model.remote.own.api.btv;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user names whose pictures are asked for.
 */
public class UserNameArrayRequestBody {
    @SerializedName("user_names")
    public List<String> userNames;
}
