/*
 * Builds the user tab of the home screen. It inflates the layout, wires each menu row to an
 * activity or web page, and keeps the header and sign-out button in step with the stored login
 * state. Each runtime-data change seen in onStart first detaches the shared user observer, then
 * either shows the logged-out header or re-attaches that observer to the current user's row. Click
 * handlers read login status synchronously through isLogin and send logged-out users to the login
 * screen. Logout is confirmed in a dialog and passed to the activity-scoped LoginViewModel fetched
 * in onViewCreated.
 */
package com.taltator.ibpct.page.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.WarningDialogFragment;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.remote.own.api.btv.BtvWebApi;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.AppRuntimeData;
import com.taltator.ibpct.model.room.entity.UserInfo;
import com.taltator.ibpct.page.AboutActivity;
import com.taltator.ibpct.page.WebActivity;
import com.taltator.ibpct.page.base.BaseFragment;
import com.taltator.ibpct.page.cloud.CloudDeviceListActivity;
import com.taltator.ibpct.page.home.setting.AppSettingActivity;
import com.taltator.ibpct.page.home.setting.FeedbackActivity;
import com.taltator.ibpct.page.home.setting.GeneralSettingsUnbindingApplicationActivity;
import com.taltator.ibpct.page.home.setting.LanguageSettingActivity;
import com.taltator.ibpct.page.home.setting.ResetDevicePasswordActivity;
import com.taltator.ibpct.page.user.LoginActivity;
import com.taltator.ibpct.page.user.LoginViewModel;
import com.taltator.ibpct.page.user.SwitchAccountActivity;
import com.taltator.ibpct.page.user.UserActivity;
import com.taltator.ibpct.tools.LanguageManager;

import java.util.Locale;

public class HomeUserFragment extends BaseFragment {

    private ImageView userIconImageView;
    private TextView userNickNameTextView;
    private TextView userAccountEmailTextView;

    private View appLanguageSettingView;
    private View appRestDevicePasswordView;
    private View appUnbindApplyView;
    private View appSwitchAccountView;
    private View appCloudView;
    private View appCommonProblemView;
    private View appFunctionIntroductionView;
    private View appNoviceBootVideoView;
    private View appFeedbackView;
    private View appCustomerServiceView;
    private View appAboutView;
    private TextView appSignOutView;

    /**
     * Created lazily on the first sign-out tap and reused for later taps, so its listener is set
     * only once.
     */
    private WarningDialogFragment logoutWarningDialogFragment;
    /**
     * Replaced on every logged-in runtime-data emission; the reference is kept so the shared
     * observer can be detached from the old source before a new one is attached.
     */
    private LiveData<UserInfo> userInfoLiveData;
    private LiveData<AppRuntimeData> appRuntimeDataLiveData;
    private LoginViewModel loginViewModel;

    /**
     * One shared instance, so removeObserver(observer) in onStart can detach it from whichever
     * user source it was last attached to.
     */
    private final Observer<UserInfo> observer = new Observer<UserInfo>() {
        @Override
        public void onChanged(UserInfo userInfo) {
            if (userInfo == null) {
                userIconImageView.setImageResource(R.mipmap.command_user_default);
                userNickNameTextView.setText(R.string.please_login);
                userAccountEmailTextView.setVisibility(View.GONE);
            } else {
                // Glide shows the default avatar if the image fails to load; requireContext throws
                // if the fragment is no longer attached when the update arrives.
                Glide.with(requireContext()).load(userInfo.getUserImgUrl()).error(R.mipmap.command_user_default).into(userIconImageView);
                String nickName = userInfo.getNickName();
                String userName = TextUtils.isEmpty(nickName) ? userInfo.getEmailAddr() : nickName;
                userNickNameTextView.setText(userName);
                userAccountEmailTextView.setVisibility(View.VISIBLE);
                userAccountEmailTextView.setText(userInfo.getEmailAddr());
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a null parent, the layout root's own layout_* attributes are not applied; the
        // container decides how the view is placed.
        View view = inflater.inflate(R.layout.hs_fragment_home_user, null);
        userIconImageView = view.findViewById(R.id.user_img);
        userNickNameTextView = view.findViewById(R.id.user_name);
        userAccountEmailTextView = view.findViewById(R.id.home_user_account);

        appLanguageSettingView = view.findViewById(R.id.language);
        appRestDevicePasswordView = view.findViewById(R.id.reset_device_password);
        appUnbindApplyView = view.findViewById(R.id.unbind_apply);
        appSwitchAccountView = view.findViewById(R.id.switch_account);
        appCloudView = view.findViewById(R.id.cloud_service);
        appCommonProblemView = view.findViewById(R.id.common_problem_layout);
        appFunctionIntroductionView = view.findViewById(R.id.function_introduction_layout);
        appNoviceBootVideoView = view.findViewById(R.id.novice_boot_video_layout);
        appFeedbackView = view.findViewById(R.id.feedback_layout);
        appCustomerServiceView = view.findViewById(R.id.customer_service_layout);
        appAboutView = view.findViewById(R.id.about_layout);
        appSignOutView = view.findViewById(R.id.sign_out);

        // GONE removes the unbind row and menu2 from the layout, while INVISIBLE keeps the video
        // row's space. The video row's click only shows a placeholder message.
        appUnbindApplyView.setVisibility(View.GONE);
        appNoviceBootVideoView.setVisibility(View.INVISIBLE);
        view.findViewById(R.id.menu2).setVisibility(View.GONE);
        // isChina picks the Chinese or English page under the same API base URL; only this page's
        // URL carries the client_id query.
        appFunctionIntroductionView.setOnClickListener(v -> {
            if (isChina()) {
                WebActivity.start(requireContext(), BtvWebApi.getInstance().getBaseUrl() + "common/agreement/function-introduction-cn?client_id=553", getString(R.string.function_introduction));
            } else {
                WebActivity.start(requireContext(), BtvWebApi.getInstance().getBaseUrl() + "common/agreement/function-introduction-en?client_id=553", getString(R.string.function_introduction));
            }
        });
        appNoviceBootVideoView.setOnClickListener(v -> showMessage(R.string.fun_should_waiting));
        appCustomerServiceView.setOnClickListener(v -> CustomerServiceActivity.start(requireContext()));
        appCommonProblemView.setOnClickListener(v -> {
            if (isChina()) {
                WebActivity.start(requireActivity(), BtvWebApi.getInstance().getBaseUrl() + "common/agreement/frequently-asked-question-cn", getString(R.string.common_problem));
            } else {
                WebActivity.start(requireActivity(), BtvWebApi.getInstance().getBaseUrl() + "common/agreement/frequently-asked-question-en", getString(R.string.common_problem));
            }
        });
        appAboutView.setOnClickListener(v -> AboutActivity.start(requireContext()));
        appCloudView.setOnClickListener(v -> {
            // Cloud, unbind, feedback, switch-account and the three profile header views all
            // follow this rule: logged-in users reach the target screen, everyone else gets
            // LoginActivity.
            if (isLogin()) {
                CloudDeviceListActivity.start(requireContext());
            } else {
                LoginActivity.start(requireContext());
            }
        });
        appUnbindApplyView.setOnClickListener(v -> {
            if (isLogin()) {
                GeneralSettingsUnbindingApplicationActivity.start(requireContext());
            } else {
                LoginActivity.start(requireContext());
            }
        });
        appRestDevicePasswordView.setOnClickListener(v -> ResetDevicePasswordActivity.start(requireContext()));

        appFeedbackView.setOnClickListener(v -> {
            if (isLogin()) {
                FeedbackActivity.start(requireContext());
            } else {
                LoginActivity.start(requireContext());
            }
        });
        view.findViewById(R.id.user_setting).setOnClickListener(v -> AppSettingActivity.start(requireContext()));
        userIconImageView.setOnClickListener(v -> {
            if (isLogin()) {
                UserActivity.start(requireContext());
            } else {
                LoginActivity.start(requireContext());
            }
        });
        userNickNameTextView.setOnClickListener(v -> {
            if (isLogin()) {
                UserActivity.start(requireContext());
            } else {
                LoginActivity.start(requireContext());
            }
        });
        userAccountEmailTextView.setOnClickListener(v -> {
            if (isLogin()) {
                UserActivity.start(requireContext());
            } else {
                LoginActivity.start(requireContext());
            }
        });
        appLanguageSettingView.setOnClickListener(v -> LanguageSettingActivity.start(requireContext()));
        appSwitchAccountView.setOnClickListener(v -> {
            if (isLogin()) {
                SwitchAccountActivity.start(requireContext());
            } else {
                LoginActivity.start(requireContext());
            }
        });
        // The sign-out view is enabled only while logged in, as set in onStart's observer; the
        // dialog is shown under a fixed tag on the child fragment manager.
        appSignOutView.setOnClickListener(v -> {
            if (logoutWarningDialogFragment == null) {
                logoutWarningDialogFragment = new WarningDialogFragment("", getString(R.string.logout));
                logoutWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                    @Override
                    public void onWarningDialogSure() {
                        // Login is checked again at confirmation time, since the status can change
                        // between opening the dialog and tapping confirm. The loading indicator
                        // shown here is dismissed by the next runtime-data emission in onStart's
                        // observer.
                        if (isLogin()) {
                            showLoading();
                            loginViewModel.logout();
                        } else {
                            showMessage(R.string.no_login);
                        }
                    }
                });
            }
            logoutWarningDialogFragment.show(getChildFragmentManager(), "log_out_warning");
        });
        return view;
    }

    /**
     * Queries the runtime-data DAO synchronously on the calling thread, which is the main thread
     * for click handlers. A missing row counts as logged out.
     */
    private boolean isLogin() {
        AppRuntimeData data = AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDataDao().queryData();
        if (data != null) {
            return data.isLoginStatus();
        } else {
            return false;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so this fragment shares the same LoginViewModel instance with
        // the host activity and its other fragments. loginViewModel stays null until this runs,
        // and the sign-out confirmation relies on it.
        loginViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Captured here so the observer below can load the user row on each logged-in emission.
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        // onStart runs each time the fragment becomes visible again. Removing the previous
        // observers stops them from stacking, which would otherwise fire every update several
        // times, because the fragment itself rather than its view is the lifecycle owner.
        if (appRuntimeDataLiveData != null) {
            appRuntimeDataLiveData.removeObservers(HomeUserFragment.this);
        }
        appRuntimeDataLiveData = AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDataDao().query();
        appRuntimeDataLiveData.observe(HomeUserFragment.this, new Observer<AppRuntimeData>() {
            @Override
            public void onChanged(AppRuntimeData appRuntimeData) {
                // Runs on every emission, which ends any loading indicator started by a logout
                // confirmation.
                dismissLoading();
                // Detaching before branching keeps at most one user source observed. After an
                // account switch or logout, the old user's row can no longer overwrite the header.
                if (userInfoLiveData != null) {
                    userInfoLiveData.removeObserver(observer);
                }
                // A missing row or a false login flag both show the logged-out header, clear the
                // email, and disable sign-out with the hint color.
                if (appRuntimeData == null || !appRuntimeData.isLoginStatus()) {
                    userIconImageView.setImageResource(R.mipmap.command_user_default);
                    userNickNameTextView.setText(R.string.please_login);
                    userAccountEmailTextView.setText("");
                    userAccountEmailTextView.setVisibility(View.GONE);
                    appSignOutView.setTextColor(getColorIntByRes(R.color.textColorHint));
                    appSignOutView.setEnabled(false);
                } else {
                    appSignOutView.setTextColor(getColorIntByRes(R.color.red));
                    appSignOutView.setEnabled(true);
                    // The user id is read from Repository at the moment of each emission, so a
                    // switched account loads the new user's row.
                    userInfoLiveData = appDatabase.userDao().loadUserById(Repository.getInstance().getCurrentLoginUserId());
                    userInfoLiveData.observe(HomeUserFragment.this, observer);
                }
            }
        });
    }

    /**
     * Both country and language must match Locale.CHINA (zh, CN). For example, zh_TW fails on the
     * country and en_CN fails on the language, so both get the English pages.
     */
    private boolean isChina() {
        Locale appLocal = LanguageManager.getAppLocal();
        return TextUtils.equals(Locale.CHINA.getCountry(), appLocal.getCountry()) && TextUtils.equals(Locale.CHINA.getLanguage(), appLocal.getLanguage());
    }
}
