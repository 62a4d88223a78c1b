package com.taltator.ibpct.page.user;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.worker.RegisterWork;

import java.util.UUID;

import retrofit2.Response;

/**
 * Registration and password reset against the vendor cloud.
 */
public class AccountViewModel extends ViewModel {
    private final MutableLiveData<Object> sendEmailCodeLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> resetPasswordLiveData = new MutableLiveData<>();
    private UUID registerUUID;

    /**
     * Checks the new account and has the server mail it a code. Emits TRUE when the code is on its
     * way, or the server's message when the account cannot register (e.g. it already exists).
     */
    public void sendRegisterCode(String account, String password, String country) {
        new Thread(() -> {
            MyResult<String> result = call(() -> Repository.getInstance().getBtvApiService().registerEmailCode(account, password, country).execute());
            sendEmailCodeLiveData.postValue(result.getCode() == 0 ? (Object) Boolean.TRUE : result.getMsg());
        }).start();
    }

    public LiveData<Object> getSendEmailCodeLiveData() {
        return sendEmailCodeLiveData;
    }

    /**
     * Starts the registration with the mailed code; its work is found by getRegisterUUID().
     */
    public void register(Context context, String account, String password, String code, String country) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RegisterWork.class).setInputData(new Data.Builder()
                .putString("account", account).putString("password", password)
                .putString("code", code).putString("country", country).build()).build();
        registerUUID = request.getId();
        WorkManager.getInstance(context).enqueue(request);
    }

    public UUID getRegisterUUID() {
        return registerUUID;
    }

    /**
     * Sets the new password of a reset whose code was checked; emits "" on success, else the
     * server's message.
     */
    public void resetPassword(String account, String password, String token) {
        new Thread(() -> {
            MyResult<String> result = call(() -> Repository.getInstance().getBtvApiService().resetAccountPassword(account, password, token).execute());
            resetPasswordLiveData.postValue(result.getCode() == 0 ? "" : result.getMsg());
        }).start();
    }

    public LiveData<String> getResetPasswordLiveData() {
        return resetPasswordLiveData;
    }

    interface BtvCall<T> {
        Response<MyResult<T>> execute() throws Exception;
    }

    static <T> MyResult<T> call(BtvCall<T> call) {
        MyResult<T> result = new MyResult<>();
        try {
            Response<MyResult<T>> response = call.execute();
            if (response.body() != null) {
                return response.body();
            }
            result.setMsg("HTTP " + response.code());
        } catch (Exception e) {
            result.setMsg(e.getMessage());
        }
        if (result.getMsg() == null) {
            result.setMsg("");
        }
        return result;
    }
}
