/*
 * Runs login on its own thread and reports through a LiveData of messages that LoginActivity and
 * SwitchAccountActivity both observe. A successful login is saved to Repository with its
 * credentials as an e-mail login. A group refresh followed by a device list refresh is then queued
 * in WorkManager. Sign-out is queued as work and returns at once.
 */
package com.taltator.ibpct.page.user;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.entity.LoginAccount;
import com.taltator.ibpct.model.room.entity.UserInfo;
import com.taltator.ibpct.worker.LogoutWork;
import com.taltator.ibpct.worker.RefreshDeviceListWork;
import com.taltator.ibpct.worker.RefreshGroupWork;

/**
 * Logs in with e-mail and password, and signs out.
 */
public class LoginViewModel extends ViewModel {
    private final MutableLiveData<String> loginLiveData = new MutableLiveData<>();

    /**
     * Emits "" once the login is saved (and the user's groups and devices are being fetched),
     * else the server's message.
     */
    public void login(String account, String password) {
        // A plain thread keeps the blocking execute() off the main thread, and for the same reason
        // results go out with postValue, not setValue.
        new Thread(() -> {
            MyResult<UserInfo> result = AccountViewModel.call(() -> Repository.getInstance().getBtvApiService().login(account, password, 0, 0).execute());
            if (result.getCode() == 0 && result.getData() != null) {
                LoginAccount loginAccount = new LoginAccount();
                // Type 1 is the one SwitchAccountActivity lists, and the password stored here is
                // what it logs in with later.
                loginAccount.loginType = 1;
                loginAccount.account = account;
                loginAccount.password = password;
                Repository.getInstance().saveLogin(result.getData(), loginAccount);
                // RefreshDeviceListWork starts only after RefreshGroupWork succeeds. The empty
                // message is posted right after queueing, without waiting for either.
                WorkManager.getInstance(Repository.getInstance().getContext())
                        .beginWith(new OneTimeWorkRequest.Builder(RefreshGroupWork.class).build())
                        .then(new OneTimeWorkRequest.Builder(RefreshDeviceListWork.class).build())
                        .enqueue();
                loginLiveData.postValue("");
            } else {
                loginLiveData.postValue(result.getMsg());
            }
        }).start();
    }

    public LiveData<String> getLoginLiveData() {
        return loginLiveData;
    }

    /**
     * Signs out through LogoutWork; the pages follow the runtime login flag it clears.
     */
    public void logout() {
        WorkManager.getInstance(Repository.getInstance().getContext()).enqueue(new OneTimeWorkRequest.Builder(LogoutWork.class).build());
    }
}
