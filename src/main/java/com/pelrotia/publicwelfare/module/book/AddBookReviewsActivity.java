/*
 * Collects a star rating and a text review for one book and posts them through
 * BookDetailViewModel. The book id arrives as a string extra and is parsed once in onCreate. The
 * two listeners in initView only recolor the submit button, while addBookReview checks the inputs,
 * doubles the star score and sends it with the stored user id. On a success code the screen
 * returns RESULT_OK, which BookDetailActivity uses to reload its comments.
 */
package com.pelrotia.publicwelfare.module.book;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.readlibrary.utils.APUtil;

/**
 * Registers itself as the submit button's click listener, so onClick is reached only through that
 * button.
 */
public class AddBookReviewsActivity extends BaseActivity implements View.OnClickListener {

    private EditText editorView;
    private TextView btnSubmit;
    private RatingBar ratingBar;
    private long bookID;
    private BookDetailViewModel bookDetailViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book_reviews);
        setStatusBar(getResources().getColor(R.color.white));

        bookDetailViewModel = ViewModelProviders.of(this).get(BookDetailViewModel.class);
        String bookId = getIntent().getStringExtra("id");
        // An absent or empty id closes the screen before any view is bound; a non-numeric id would
        // make Long.valueOf throw a NumberFormatException here.
        if(TextUtils.isEmpty(bookId)){
            finish();
            return;
        }
        bookID = Long.valueOf(bookId);

        initView();
    }

    public void initView(){
        editorView = findViewById(R.id.editor_view);
        btnSubmit = findViewById(R.id.btn_submit);
        ratingBar = findViewById(R.id.book_score);

        editorView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)){
                    if (ratingBar.getRating() > 0){
                        btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.submit_button_red_bg));
                    }
                }else {
                    btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.submit_button_gray_bg));
                }
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {
                // Does the same from the rating side, so the red state is reached whichever of the
                // two inputs is filled last.
                if (rating > 0){
                    if (!TextUtils.isEmpty(editorView.getText().toString())){
                        btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.submit_button_red_bg));
                    }
                }else {
                    btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.submit_button_gray_bg));
                }
            }
        });
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                addBookReview();
                break;
        }
    }

    public void onBackClick(View view){
        onBackPressed();
    }

    /**
     * Set just before the request is sent and cleared on every response, so repeated taps while a
     * review is in flight are ignored.
     */
    private boolean inRequest;
    private void addBookReview(){
        if (inRequest){
            return;
        }

        String comment = editorView.getText().toString();
        if (TextUtils.isEmpty(comment)){
            APUtil.toast(this,"请输入评论内容",Toast.LENGTH_SHORT);
            return;
        }

        float score = ratingBar.getRating();
        // The button color is only a hint and the button stays clickable, so both inputs are
        // checked again here before anything is sent.
        if (score <= 0){
            APUtil.toast(this,"请打分",Toast.LENGTH_SHORT);
            return;
        }

        showLoadingDialog("请求中...");
        inRequest = true;
        btnSubmit.setClickable(false);
        // The star value is doubled and sent as text, e.g. 3.5 stars becomes "7.0"; the detail
        // screen halves the server grade for its own rating bar.
        bookDetailViewModel.addBookReview(bookID, SharedPreferenceUtils.getUserId(this), ""+score*2, comment).observe(this, new Observer<Resource<BaseEntity<String>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<String>> baseEntityResource) {
                dismissLoadingDialog();
                inRequest = false;
                if (baseEntityResource.isSuccess()){
                    // Code 1000 is the only value treated as success; the button is re-enabled
                    // only on failure because success closes the screen.
                    if (1000 == baseEntityResource.getResource().getCode()){
                        APUtil.toast(AddBookReviewsActivity.this,"成功发表书评",Toast.LENGTH_SHORT);
                        setResult(RESULT_OK);
                        finish();
                    }else {

                        // A non-empty server message replaces this generic text in the toast.
                        String message = "网络异常！";
                        if(!TextUtils.isEmpty(baseEntityResource.getResource().getMessage())){
                            message = baseEntityResource.getResource().getMessage();
                        }

                        btnSubmit.setClickable(true);
                        APUtil.toast(AddBookReviewsActivity.this,message, Toast.LENGTH_SHORT);
                    }
                }else {
                    btnSubmit.setClickable(true);
                    APUtil.toast(AddBookReviewsActivity.this,"网络异常！",Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
