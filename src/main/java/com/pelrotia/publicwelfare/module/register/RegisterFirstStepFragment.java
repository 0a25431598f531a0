/*
 * Collects an account name and a password typed twice, validates them, puts them into the shared
 * RegisterViewModel, and asks the activity to show step two. Text watchers update the next-step
 * button drawable and hide error hints while the user types. Losing focus triggers the checks: for
 * the username this is an async availability query whose answer sets checkName and haveCheckName.
 * checkParameter relies on those flags, and while a query is still pending it sets
 * nextStepAfterCheck so the observer runs checkParameter again once the answer arrives.
 * registerViewModel is only set in onActivityCreated, so focus changes and clicks depend on that
 * having run.
 */
package com.pelrotia.publicwelfare.module.register;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.baselibrary.base.BaseFragment;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.utils.ActivityUtils;
import com.pelrotia.baselibrary.utils.MD5;
import com.pelrotia.publicwelfare.R;

import java.util.HashMap;
import java.util.Map;

public class RegisterFirstStepFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {
    private EditText usenameEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private TextView nextStepClickView;
    private TextView sameHitView;
    private TextView passwordHintView;
    private TextView confirmPasswordHintView;
    private RegisterViewModel registerViewModel;
    /**
     * The last username that got a successful answer, or null after any edit.
     */
    private String checkName;
    /**
     * True only when the answer for checkName carried code 1000.
     */
    private boolean haveCheckName = false;
    /**
     * Marks a next-step click made while the name query was pending, to be replayed by the
     * observer.
     */
    private boolean nextStepAfterCheck = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_first_step, container, false);
        initView(view);
        return view;
    }

    public static RegisterFirstStepFragment newInstance() {
        RegisterFirstStepFragment fragment = new RegisterFirstStepFragment();
        return fragment;
    }

    private void initView(View view) {
        usenameEditText = view.findViewById(R.id.username_et);
        passwordEditText = view.findViewById(R.id.password_et);
        confirmPasswordEditText = view.findViewById(R.id.confirm_password_et);
        sameHitView = view.findViewById(R.id.same_hint);
        nextStepClickView = view.findViewById(R.id.next_step_click);
        passwordHintView = view.findViewById(R.id.password_hint);
        confirmPasswordHintView = view.findViewById(R.id.confirm_password_hint);
        usenameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                sameHitView.setVisibility(View.INVISIBLE);
                // Any edit invalidates the earlier answer, so the next focus loss has to query
                // again.
                haveCheckName = false;
                checkName = null;
                // The selected drawable appears only when all three fields are non-empty, and
                // clearing a field shows the unselected one. Only the look changes: the click
                // listener stays active, and checkParameter enforces the rules.
                if (!TextUtils.isEmpty(s)) {
                    if (!TextUtils.isEmpty(passwordEditText.getText().toString()) && !TextUtils.isEmpty(confirmPasswordEditText.getText().toString())) {
                        nextStepClickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_select));
                    }
                } else {
                    nextStepClickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_unselect));
                }
            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The short-password hint is hidden as soon as the user types and is shown again
                // only on focus loss.
                passwordHintView.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(s)) {
                    if (!TextUtils.isEmpty(usenameEditText.getText().toString()) && !TextUtils.isEmpty(confirmPasswordEditText.getText().toString())) {
                        nextStepClickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_select));
                    }
                } else {
                    nextStepClickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_unselect));
                }
            }
        });
        confirmPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                confirmPasswordHintView.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(s)) {
                    if (!TextUtils.isEmpty(usenameEditText.getText().toString()) && !TextUtils.isEmpty(passwordEditText.getText().toString())) {
                        nextStepClickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_select));
                    }
                } else {
                    nextStepClickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_unselect));
                }
            }
        });
        usenameEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);
        confirmPasswordEditText.setOnFocusChangeListener(this);
        nextStepClickView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Activity scope returns the same instance RegisterActivity holds, so the map set in
        // checkParameter is visible to the later steps.
        registerViewModel = ViewModelProviders.of(getActivity()).get(RegisterViewModel.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_click:
                checkParameter();
                break;
            default:
                break;
        }
    }

    public void checkParameter() {
        // If the username had focus, clearing it fires onFocusChange right away, which starts the
        // name query before the flag checks below. A click made straight from the username field
        // therefore reaches the pending branch.
        usenameEditText.clearFocus();
        ActivityUtils.hideSoftInputFromWindow(getActivity(), usenameEditText);
        String username = usenameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(getActivity(), "请输入帐号！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Accepted lengths are 4 to 63 characters. For example, "abc" (3) is rejected as too
        // short, and "abcd" passes.
        if (username.length() <= 3) {
            Toast.makeText(getActivity(), "帐号太短！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (username.length() >= 64) {
            Toast.makeText(getActivity(), "帐号太长！", Toast.LENGTH_SHORT).show();
            return;
        }
        // If the name differs from checkName and no replay is queued, the query is treated as
        // pending. Otherwise the taken toast shows. For example, with checkName "alice",
        // haveCheckName false and username "alice", the answer is already known, so the toast
        // appears.
        if (!haveCheckName) {
            if (!username.equals(checkName) && !nextStepAfterCheck) {
                // The name check is on its way: go on when it answers.
                nextStepAfterCheck = true;
                return;
            }
            Toast.makeText(getActivity(), "帐号已存在！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), "请输入密码！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same 6-character minimum as the focus-loss hint on the password field.
        if (password.length() < 6) {
            Toast.makeText(getActivity(), "密码小于6位！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(getActivity(), "请输入确认密码！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(confirmPassword)) {
            confirmPasswordHintView.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), "两次密码不一致！", Toast.LENGTH_SHORT).show();
            return;
        }
        // getActivity is null once the fragment is detached; in that case nothing is stored and no
        // step change happens.
        if (getActivity() != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("username", username);
            // The password is hashed with MD5 and that result is hashed again. Only this value
            // goes into the map, not the typed text.
            map.put("password", MD5.getMD5(MD5.getMD5(password)));
            // Passing false to goToTheSecondStep builds a fresh second-step fragment on every
            // successful submit.
            registerViewModel.setMapLiveData(map);
            ((RegisterActivity) getActivity()).goToTheSecondStep(false);
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.username_et:
                if (!hasFocus) {
                    final String name = usenameEditText.getText().toString();
                    // An empty name or one differing from the last answered name is sent to the
                    // server. The same name reuses the stored answer and only redraws the hint.
                    if (TextUtils.isEmpty(name) || !name.equals(checkName)) {
                        haveCheckName = false;
                        // Each query returns a new LiveData with its own observer, which is tied
                        // to this fragment's lifecycle. The final name is captured so the answer
                        // is stored against the text that was sent.
                        registerViewModel.verifyUserName(name).observe(this, new Observer<Resource<BaseEntity<String>>>() {
                            @Override
                            public void onChanged(@Nullable Resource<BaseEntity<String>> baseEntityResource) {
                                // Only successful resources change state. A failure leaves
                                // haveCheckName false and any queued replay waiting for a later
                                // successful answer.
                                if (baseEntityResource.isSuccess()) {
                                    // Any code other than 1000 marks the name as taken: the hint
                                    // is shown and the next step stays blocked.
                                    if (baseEntityResource.getResource().getCode() != 1000) {
                                        sameHitView.setVisibility(View.VISIBLE);
                                        checkName = name;
                                        haveCheckName = false;
                                    } else {
                                        sameHitView.setVisibility(View.INVISIBLE);
                                        checkName = name;
                                        haveCheckName = true;
                                    }
                                    // checkParameter runs before the flag is cleared. With the
                                    // flag still true, the pending branch cannot queue again, so a
                                    // taken name gives the toast instead of looping.
                                    if (nextStepAfterCheck) {
                                        checkParameter();
                                        nextStepAfterCheck = false;
                                    }
                                }
                            }
                        });
                    } else {
                        // The name is unchanged since its answer, so the stored result decides the
                        // hint without a new query.
                        if (haveCheckName) {
                            sameHitView.setVisibility(View.INVISIBLE);
                        } else {
                            sameHitView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case R.id.password_et:
                if (!hasFocus) {
                    String ps = passwordEditText.getText().toString();
                    if (ps.length() < 6) {
                        passwordHintView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.confirm_password_et:
                // Both values are read on every focus change but used only on loss. The mismatch
                // hint shows only when both fields are non-empty and differ, and typing in the
                // confirm field hides it again.
                String ps = passwordEditText.getText().toString();
                String confirmPs = confirmPasswordEditText.getText().toString();
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(confirmPs) && !TextUtils.isEmpty(ps)) {
                        if (!ps.equals(confirmPs)) {
                            confirmPasswordHintView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }
    }

}
