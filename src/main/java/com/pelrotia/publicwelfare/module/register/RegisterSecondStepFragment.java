/*
 * Runs the second registration step: it gathers name, sex, birthday, school address, school, grade
 * and class, validates them, and merges them into the map shared through the activity-scoped
 * RegisterViewModel before moving to step three. The text watchers, the sex action sheet, the date
 * picker and the address bottom dialog each re-run checkParameter(false) to switch the next-step
 * button between its selected and unselected backgrounds. The local map starts as an empty HashMap
 * and is replaced whenever the view model's live data emits, so values from other steps are kept
 * and extended here. Address parts arrive through onAddressSelected and wait in fields until the
 * next-step click copies them into the map.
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

import com.pelrotia.addressselectorlibrary.bean.CityEntity;
import com.pelrotia.addressselectorlibrary.widget.AddressSelector;
import com.pelrotia.addressselectorlibrary.widget.BottomDialog;
import com.pelrotia.addressselectorlibrary.widget.OnAddressSelectedListener;
import com.pelrotia.baselibrary.base.BaseFragment;
import com.pelrotia.baselibrary.utils.ActivityUtils;
import com.pelrotia.baselibrary.widget.DateFullDialogView;
import com.pelrotia.baselibrary.widget.dialog.ActionSheetDialog;
import com.pelrotia.publicwelfare.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click handler and as the listener for the address dialog's selection, close and
 * position callbacks, so every dialog and button reports back to this one instance.
 */
public class RegisterSecondStepFragment extends BaseFragment implements View.OnClickListener, OnAddressSelectedListener, AddressSelector.OnDialogCloseListener, AddressSelector.onSelectorAreaPositionListener {
    private TextView nextStepClickView;
    private BottomDialog dialog;
    private TextView addressView;
    /**
     * Set only by onAddressSelected: null until an address is chosen, and an empty string for any
     * level the dialog left unselected.
     */
    private String provinceName, cityName, countyName;
    /**
     * Starts empty so puts work before the view model emits, and is then replaced by whatever map
     * the live data publishes.
     */
    private Map<String, Object> map = new HashMap<>();
    private RegisterViewModel registerViewModel;
    private TextView nameView, sexView, birthdayView;
    private EditText schoolNameEditText, gradeNameEditText, classNameEditText;

    @Nullable
    @Override
    public View onCreateView(@android.support.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_second_step, container, false);
        initView(view);

        return view;
    }

    public static RegisterSecondStepFragment newInstance() {
        return new RegisterSecondStepFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity rather than the fragment, so every registration step fragment
        // gets the same RegisterViewModel and sees the same map.
        registerViewModel = ViewModelProviders.of(getActivity()).get(RegisterViewModel.class);
        // The observer is tied to this fragment's lifecycle, and onChanged swaps the reference, so
        // later puts write into the map the view model last published.
        registerViewModel.getMapLiveData().observe(this, new Observer<Map<String, Object>>() {
            @Override
            public void onChanged(@Nullable Map<String, Object> value) {
                map = value;
            }
        });
    }

    private void initView(View view) {
        nextStepClickView = view.findViewById(R.id.next_step_click);
        nameView = view.findViewById(R.id.user_name_et);
        sexView = view.findViewById(R.id.sex_tv);
        birthdayView = view.findViewById(R.id.birthday_tv);

        addressView = view.findViewById(R.id.address_tv);

        schoolNameEditText = view.findViewById(R.id.school_name_et);
        gradeNameEditText = view.findViewById(R.id.grade_name_et);
        classNameEditText = view.findViewById(R.id.class_name_et);

        // Sex and birthday get click listeners instead of text watchers below, because they are
        // set from dialogs whose callbacks refresh the button themselves.
        nextStepClickView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        view.findViewById(R.id.back_step_click).setOnClickListener(this);

        schoolNameEditText.addTextChangedListener(textWatcher);
        gradeNameEditText.addTextChangedListener(textWatcher);
        classNameEditText.addTextChangedListener(textWatcher);
        nameView.addTextChangedListener(textWatcher);
        // The address text is only ever set by onAddressSelected, and this watcher runs on that
        // setText before the explicit refresh there.
        addressView.addTextChangedListener(textWatcher);

        sexView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_tv:
                // The bottom dialog is built and configured once on first tap and then reused, so
                // the listener and colour setup runs a single time.
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = new BottomDialog(getActivity());
                    dialog.setOnAddressSelectedListener(this);
                    dialog.setDialogDismisListener(this);
                    dialog.setTextSize(14);
                    dialog.setIndicatorBackgroundColor(R.color.address_select_red);
                    dialog.setTextSelectedColor(R.color.address_select_red);
                    dialog.setTextUnSelectedColor(R.color.black);
                    dialog.setSelectorAreaPositionListener(this);
                    dialog.show();
                }
                break;
            case R.id.back_step_click:
                if (getActivity() != null) {
                    // Hides the soft keyboard before switching steps, using the grade field only
                    // as the view whose window is targeted.
                    ActivityUtils.hideSoftInputFromWindow(getActivity(), gradeNameEditText);
                    ((RegisterActivity) getActivity()).goToTheOneStep();
                }
                break;
            // Values are copied into the map only when non-empty. An empty city or county removes
            // what an earlier address left under that key.
            case R.id.next_step_click:
                if (getActivity() != null) {
                    ActivityUtils.hideSoftInputFromWindow(getActivity(), gradeNameEditText);
                    // With isToast true, a failed check shows a message for the first empty field
                    // in checkParameter's order and leaves the map and the step unchanged.
                    if (checkParameter(true)) {
                        String name = nameView.getText().toString();
                        String sex = sexView.getText().toString();
                        String birthday = birthdayView.getText().toString();
                        String school = schoolNameEditText.getText().toString();
                        String grade = gradeNameEditText.getText().toString();
                        String classes = classNameEditText.getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            map.put("name", name);
                        }
                        if (!TextUtils.isEmpty(sex)) {
                            // true for male, false for female
                            map.put("sex", !"女".equals(sex));
                        }
                        if (!TextUtils.isEmpty(birthday)) {
                            map.put("birthday", birthday);
                        }
                        // Unlike city and county, an empty province leaves any earlier "province"
                        // value in place.
                        if (!TextUtils.isEmpty(provinceName)) {
                            map.put("province", provinceName);
                        }
                        if (!TextUtils.isEmpty(cityName)) {
                            map.put("city", cityName);
                        } else {
                            map.remove("city");
                        }
                        if (!TextUtils.isEmpty(countyName)) {
                            map.put("county", countyName);
                        } else {
                            map.remove("county");
                        }
                        if (!TextUtils.isEmpty(school)) {
                            map.put("school", school);
                        }
                        if (!TextUtils.isEmpty(grade)) {
                            map.put("grade", grade);
                        }
                        if (!TextUtils.isEmpty(classes)) {
                            map.put("classes", classes);
                        }
                        // Publishing the map back also fires this fragment's own observer, which
                        // just sets the field to the same map.
                        registerViewModel.setMapLiveData(map);
                        ((RegisterActivity) getActivity()).goToTheThreeStep(false);
                    }
                }
                break;
            case R.id.sex_tv:
                showGenderSelectionDialog();
                break;
            case R.id.birthday_tv:
                showDatePicker(birthdayView.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogclose() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    @Override
    public void onAddressSelected(CityEntity province, CityEntity city, CityEntity county, CityEntity street) {
        provinceName = null == province ? "" : province.getName();
        cityName = null == city ? "" : city.getName();
        countyName = null == county ? "" : county.getName();
        // The label is the plain join of the three names with no separator, and it is the only
        // thing checkParameter looks at for the address.
        addressView.setText(provinceName + cityName + countyName);
        if (checkParameter(false)) {
            nextStepClickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_select));
        } else {
            nextStepClickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_unselect));
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Shared by the five text fields, and only afterTextChanged does any work.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty edit sets the unselected background at once, since any empty required field
            // fails the check anyway. A non-empty edit sets the selected background only when
            // every field passes, so otherwise the button keeps its last background.
            if (!TextUtils.isEmpty(s)) {
                if (checkParameter(false)) {
                    nextStepClickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_select));
                }
            } else {
                nextStepClickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_unselect));
            }
        }
    };


    /**
     * Checks the fields in a fixed order (name, sex, birthday, address, school, grade, class) and
     * returns false at the first empty one, so at most one toast appears per call. Only emptiness
     * is tested, so whitespace-only text passes.
     */
    public boolean checkParameter(boolean isToast) {
        String name = nameView.getText().toString();
        String sex = sexView.getText().toString();
        String birthday = birthdayView.getText().toString();
        // Validation uses the displayed address text, not the provinceName, cityName and
        // countyName fields.
        String place = addressView.getText().toString();
        String school = schoolNameEditText.getText().toString();
        String grade = gradeNameEditText.getText().toString();
        String classes = classNameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            if (isToast) {
                Toast.makeText(getActivity(), "请填写姓名！", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        if (TextUtils.isEmpty(sex)) {
            if (isToast) {
                Toast.makeText(getActivity(), "请选择性别！", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        if (TextUtils.isEmpty(birthday)) {
            if (isToast) {
                Toast.makeText(getActivity(), "请选择出生日期！", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        if (TextUtils.isEmpty(place)) {
            if (isToast) {
                Toast.makeText(getActivity(), "请选择学校所在地！", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        if (TextUtils.isEmpty(school)) {
            if (isToast) {
                Toast.makeText(getActivity(), "请填写学校名称！", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        if (TextUtils.isEmpty(grade)) {
            if (isToast) {
                Toast.makeText(getActivity(), "请填写年级！", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        if (TextUtils.isEmpty(classes)) {
            if (isToast) {
                Toast.makeText(getActivity(), "请填写班级！", Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        return true;
    }

    private void showGenderSelectionDialog() {
        // The sheet can be cancelled by back press or an outside tap, which leaves the current sex
        // text unchanged.
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true);
        // Each item writes its fixed label into sexView, which the next-step click later turns
        // into a boolean, and then refreshes the button.
        dialog.addSheetItem("男", ActionSheetDialog.SheetItemColor.Black,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        sexView.setText("男");
                        if (checkParameter(false)) {
                            nextStepClickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_select));
                        } else {
                            nextStepClickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_unselect));
                        }
                    }
                });
        dialog.addSheetItem("女", ActionSheetDialog.SheetItemColor.Black,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        sexView.setText("女");
                        if (checkParameter(false)) {
                            nextStepClickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_select));
                        } else {
                            nextStepClickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_unselect));
                        }
                    }
                });
        dialog.show();
    }

    @Override
    public void selectorAreaPosition(int province, int city, int county, int street) {

    }

    /**
     * Pre-selects the date already shown when it parses with the same "yyyy-MM-dd" pattern that
     * dateFormat writes, so a re-opened picker starts on the earlier choice. Empty or unparsable
     * text falls back to the current date.
     */
    private void showDatePicker(String date) {

        Calendar selectedDate = null;
        if (!TextUtils.isEmpty(date)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date parse;
            try {
                parse = format.parse(date);
                selectedDate = Calendar.getInstance();
                selectedDate.setTime(parse);
            } catch (ParseException e) {
                // A parse failure is only logged; selectedDate stays null and is replaced with the
                // current time below.
                e.printStackTrace();
            }
        }
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
        }
        DateFullDialogView dateFullDialogView = new DateFullDialogView(getActivity(), new DateFullDialogView.OnSelectedListener() {
            @Override
            public void onSelected(long timeStamp) {
                // The picked timestamp is formatted with the same pattern the parser above
                // expects, so the value can be read back on the next opening.
                String result = dateFormat(timeStamp, "yyyy-MM-dd");
                birthdayView.setText(result);
                if (checkParameter(false)) {
                    nextStepClickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_select));
                } else {
                    nextStepClickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_unselect));
                }
            }
        }, "YMD", "date", selectedDate, getResources().getColor(R.color.calendar_text_color), selectedDate);
        dateFullDialogView.show(birthdayView);
    }

    /**
     * Formats epoch milliseconds with the given pattern in the default time zone and locale. A
     * timestamp of 0 returns an empty string, which would leave birthday empty and fail the check.
     */
    public static String dateFormat(long timestamp, String mode) {
        if (timestamp == 0) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(mode);
        return sdf.format(timestamp);
    }
}
