/*
 * Bottom-anchored dialog that offers details, delete and share options for a book and forwards the
 * chosen one to a ClickListener. It uses the themed base constructor, so it spans the full width,
 * and a back press or an outside tap closes it.
 */
package com.pelrotia.baselibrary.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.baselibrary.R;

public class BookOperationsDialog extends APDialog implements View.OnClickListener{
    private TextView detailsClick,deleteClick,shareClick;
    private Context context;
    private ClickListener listener;

    public BookOperationsDialog(Context context) {
        super(context, R.layout.dialog_book_operations,  R.style.ActionSheetDialogStyle);
        this.context=context;
        // Set in the constructor, before any show, because the base class applies gravity only in
        // onCreate.
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initView();
    }
    public void initView(){
        detailsClick = (TextView) findViewById(R.id.details_onclick);
        deleteClick = (TextView) findViewById(R.id.delete_onclick);
        shareClick = (TextView) findViewById(R.id.share_onclick);

        detailsClick.setOnClickListener(this);
        deleteClick.setOnClickListener(this);
        shareClick.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback runs, and on every click even when no
        // listener is set.
        dismiss();
        // Views are matched by identity against the three stored text views.
        if(detailsClick==v){
            if(listener!=null){
                listener.onDetailsClick();
            }

        }else if(deleteClick==v){
            if(listener!=null){
                listener.onDeleteClick();
            }
        }else if(shareClick==v){
            if(listener!=null){
                listener.onShareClick();
            }
        }
    }

    public interface ClickListener{
        void  onDetailsClick();
        void  onDeleteClick();
        void  onShareClick();
    }

    public ClickListener getListener() {
        return listener;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }
}
