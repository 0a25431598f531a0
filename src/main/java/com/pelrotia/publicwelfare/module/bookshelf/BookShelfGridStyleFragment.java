/*
 * Shows the shelf as a grid with two modes. In normal mode a tap opens the reader and a long press
 * opens a menu for that book. In edit mode taps toggle selection, and a popup offers delete and
 * pin. reloadBook feeds the adapter from the shared view model's LiveData, so mViewModel must be
 * set in onActivityCreated before any reload or sync. Delete and pin follow the same order: tell
 * the server through syncBookShelf, change the local tables, then ask the parent BookShelfFragment
 * to reload. The edit flag lives in the adapter, and the leftView label and the popup are kept in
 * step with it by hand.
 */
package com.pelrotia.publicwelfare.module.bookshelf;

import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotia.baselibrary.base.BaseFragment;
import com.pelrotia.baselibrary.db.entity.StateShelfBook;
import com.pelrotia.baselibrary.db.table.BookShelfOrderTable;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.share.ShareUtils;
import com.pelrotia.baselibrary.utils.LogUtils;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.widget.OnDialogClickListener;
import com.pelrotia.baselibrary.widget.dialog.APPromptDialog;
import com.pelrotia.baselibrary.widget.dialog.BookOperationsDialog;
import com.pelrotia.baselibrary.widget.dialog.ShareDialog;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.adapter.BookShelfGridViewAdapter;
import com.pelrotia.publicwelfare.bookloader.BookHelper;
import com.pelrotia.publicwelfare.module.MainActivity;
import com.pelrotia.publicwelfare.module.book.BookDetailActivity;
import com.pelrotia.publicwelfare.module.bookread.BookReaderActivity;
import com.pelrotia.publicwelfare.runnable.Logic;
import com.pelrotia.readlibrary.reader.db.DBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid-style bookshelf. Its list comes from the activity-scoped BookShelfViewModel, so it shows
 * the same shelf data as other fragments of that activity. In normal mode it ends with an extra
 * entry that leads to the book shop; in edit mode that entry is left out, so it can never be
 * selected.
 */
public class BookShelfGridStyleFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private GridView gridView;
    private ImageView closeView;
    /**
     * Holds the grid's current list and the edit-mode flag. Selection itself is the isSelected
     * flag on each StateShelfBook in that list, not state of the adapter.
     */
    private BookShelfGridViewAdapter adapter;
    private TextView leftView;
    /**
     * Anchor view that the edit popup drops down from.
     */
    private View rootview;
    /**
     * Null until the edit button is first pressed. Later code checks for null, so close and the
     * menu handlers work before the popup exists.
     */
    private PopupWindow popupWindow;
    /**
     * Set in onActivityCreated, so it is null before then. reloadBook and both sync methods
     * dereference it.
     */
    private BookShelfViewModel mViewModel;

    /**
     * Takes no arguments, because everything the grid shows comes from the activity's view model.
     */
    public static BookShelfGridStyleFragment newInstance() {
        return new BookShelfGridStyleFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_book_shelf_gride_style, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        gridView = view.findViewById(R.id.book_grid);
        closeView = view.findViewById(R.id.close_click);
        leftView = view.findViewById(R.id.left_tv);
        // Starts empty. The first LiveData emission after reloadBook fills it.
        adapter = new BookShelfGridViewAdapter(getActivity(), new ArrayList<StateShelfBook>());
        gridView.setAdapter(adapter);
        closeView.setOnClickListener(this);
        leftView.setOnClickListener(this);
        rootview = view.findViewById(R.id.base);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, not this fragment, so the shelf list set elsewhere in the
        // activity reaches this grid.
        mViewModel = ViewModelProviders.of(getActivity()).get(BookShelfViewModel.class);
        // Must come after the view model lookup, since reloadBook reads mViewModel at once.
        reloadBook();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Delete and top buttons live in the edit popup, whose views route clicks back here.
            // Both do nothing beyond a toast unless at least one book is selected.
            case R.id.delete_click:
                final List<StateShelfBook> list = getStateShelfBookSelected();
                if (list != null && list.size() > 0) {
                    // The left button confirms and the right button cancels. Both dismiss the
                    // dialog themselves before doing anything else.
                    APPromptDialog.Builder.from(getActivity())
                            .setTitle("删除书籍")
                            .setMsg("您确定要删除这" + list.size() + "本书籍？")
                            .setLeftButton("确定",
                                    new OnDialogClickListener() {
                                        @Override
                                        public void onDialogClick(Dialog dialog) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                            // Runs after the dismiss, so the prompt is gone before
                                            // the popup and grid change.
                                            handleBottomMenuDelete();
                                        }
                                    })
                            .setRightButton(
                                    "取消",
                                    new OnDialogClickListener() {
                                        @Override
                                        public void onDialogClick(Dialog dialog) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }).create().show();
                } else {
                    Toast.makeText(getActivity(), "请选择一本书籍!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.top_click:
                List<StateShelfBook> topList = getStateShelfBookSelected();
                if (topList != null && topList.size() > 0) {
                    // Unlike delete, pin goes ahead without a confirmation prompt.
                    handleBottomMenuTop();
                } else {
                    Toast.makeText(getActivity(), "请选择一本书籍!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.left_tv:
                // The popup is built once, on first use, and reused. Its button listeners are this
                // fragment.
                if (popupWindow == null) {
                    popupWindow = new PopupWindow(getActivity());
                    // Inflated without a parent because the popup supplies its own window. Its
                    // size comes from setWidth and setHeight below.
                    View popView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_book_edit, null);
                    popView.findViewById(R.id.delete_click).setOnClickListener(this);
                    popView.findViewById(R.id.top_click).setOnClickListener(this);
                    popupWindow.setContentView(popView);
                    popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A color of 0 is fully transparent, so only the inflated layout is visible.
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
                }
                // This toggles edit mode. The reload after each switch adds or removes the
                // trailing shop entry, because reloadBook checks edit mode.
                if (adapter.isInEditMode()) {
                    popupWindow.dismiss();
                    leftView.setText("整理");
                    adapter.setInEditMode(false);
                    reloadBook();
                } else {
                    // The guard keeps a second show call from being made while the popup is
                    // already up.
                    if (!popupWindow.isShowing()) {
                        PopupWindowCompat.showAsDropDown(popupWindow, rootview, 0, 0, Gravity.BOTTOM);
                    }
                    leftView.setText("取消");
                    adapter.setInEditMode(true);
                    reloadBook();
                }
                break;
            case R.id.close_click:
                // While editing, close only leaves edit mode. Otherwise the parent fragment
                // switches back to its other view.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    leftView.setText("整理");
                    adapter.setInEditMode(false);
                    reloadBook();
                } else {
                    // The cast assumes the parent is a BookShelfFragment. With no parent, the
                    // press does nothing.
                    BookShelfFragment parentFragment = (BookShelfFragment) getParentFragment();
                    if (parentFragment != null) {
                        parentFragment.goToViewpageFragment();
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter list, which in normal mode ends with the shop entry. For
        // example, three books use positions 0 to 2 and the shop entry is position 3.
        StateShelfBook book = adapter.getDataList().get(position);
        // Type 2 entries open the shop and can't be selected or read.
        if (book.type == StateShelfBook.TYPE_ADD_BOOK) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).goToBookShop();
            }
        } else {
            if (adapter.isInEditMode()) {
                // The flag is flipped on the list object itself, so getStateShelfBookSelected sees
                // it without any copy.
                book.isSelected = !book.isSelected;
                adapter.notifyDataSetChanged();
            } else {
                Intent intent = new Intent(getActivity(), BookReaderActivity.class);
                intent.putExtra("from", "from_book_shelf");
                // The reader gets the book as JSON under "shelf_book", the same format goToRead
                // uses.
                intent.putExtra("shelf_book", new Gson().toJson(book.shelfBook));
                startActivity(intent);
            }
        }
    }

    /**
     * Never null; empty when nothing is selected. Order follows the adapter's list.
     */
    private List<StateShelfBook> getStateShelfBookSelected() {
        List<StateShelfBook> selectedList = new ArrayList<>();
        List<StateShelfBook> totalList = adapter.getDataList();
        // For example, [A selected, B, C selected] gives [A, C].
        for (int i = 0; i < totalList.size(); i++) {
            if (totalList.get(i).isSelected) {
                selectedList.add(totalList.get(i));
            }
        }
        return selectedList;
    }


    /**
     * 处理删除
     */
    private void handleBottomMenuDelete() {
        // Selection is read from each book's isSelected flag, so leaving edit mode first does not
        // lose it.
        adapter.setInEditMode(false);
        List<StateShelfBook> list = getStateShelfBookSelected();
        if (list != null && list.size() > 0) {
            // The server is told first with operation 1 (delete). Local rows go whether or not
            // that call succeeds, and whether or not the user is logged in.
            syncBookShelf(list, 1);
            for (int i = 0; i < list.size(); i++) {
                // false keeps the files of local books on disk. Only the shelf row goes.
                handleDeleteBook(list.get(i), false);
            }
            // The cast assumes the parent is a BookShelfFragment. It reloads the shelf after the
            // local rows are gone.
            if (getParentFragment() != null) {
                ((BookShelfFragment) getParentFragment()).reloadBookIntoShelf();
            }
        }
        // Leaves edit mode in the UI as well. This path redraws with notifyDataSetChanged rather
        // than reloadBook, so the list itself is not rebuilt here.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            leftView.setText("整理");
            adapter.setInEditMode(false);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 处理置顶
     */
    private void handleBottomMenuTop() {
        adapter.setInEditMode(false);
        // Read after edit mode is switched off, which works because selection lives on the items,
        // not on the mode.
        List<StateShelfBook> list = getStateShelfBookSelected();
        if (list != null && list.size() > 0) {
            // Operation 2 marks the books as pinned on the server.
            syncBookShelf(list, 2);
            for (int i = 0; i < list.size(); i++) {
                // Pins each selected book locally, in the adapter's order.
                handleSetBookOnTop(list.get(i).shelfBook);
            }
            // Same parent reload as after a batch delete.
            if (getParentFragment() != null) {
                ((BookShelfFragment) getParentFragment()).reloadBookIntoShelf();
            }
        }
        // Same popup, label and edit-flag reset as after a batch delete.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            leftView.setText("整理");
            adapter.setInEditMode(false);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Only type 1 entries are shelf books. Others, and null, are ignored. Local books lose their
     * file only when deleteFile is true. Downloaded books always lose their download, its
     * DBManager record and its "-journal" file, and the shelf is flagged as changed. Failures in
     * that cleanup are only logged, so the shelf row is already gone by then.
     */
    public void handleDeleteBook(StateShelfBook shelfBookEntity, boolean deleteFile) {
        if (shelfBookEntity == null)
            return;
        // Only TYPE_BOOK entries have shelf rows, so every other type falls through untouched.
        if (StateShelfBook.TYPE_BOOK == shelfBookEntity.type) {
            BookShelfTable bookShelfTable = BookShelfTable.fromContext(getActivity());
            if (shelfBookEntity.shelfBook.getIsnative()) {
                if (deleteFile) {
                    new File(shelfBookEntity.shelfBook.getPath()).delete();
                }
                // The row is keyed by id plus servertag, the same pair used to build the download
                // name below.
                bookShelfTable.deleteBook(shelfBookEntity.shelfBook.getId(), shelfBookEntity.shelfBook.getServertag());
            } else {
                bookShelfTable.deleteBook(shelfBookEntity.shelfBook.getId(), shelfBookEntity.shelfBook.getServertag());
                // Set right after the row goes and before the cleanup that may throw, so the
                // changed flag is kept even when cleanup fails.
                Logic.with(getActivity()).setBookShelfChanged(true);
                try {
                    // For example, the download dir joined with File.separator and the name
                    // derived from this book's id and servertag.
                    String downloadPath = BookHelper.getBookDownloadDir(getActivity()) + File.separator + BookHelper
                            .getBookDownloadName(shelfBookEntity.shelfBook.getId(), shelfBookEntity.shelfBook.getServertag());
                    // The DBManager record is keyed by the full download path, not by book id.
                    DBManager.with(getActivity()).remove(downloadPath);
                    new File(downloadPath).delete();
                    new File(downloadPath + "-journal").delete();
                } catch (Exception e) {
                    LogUtils.x(e);
                }
            }
        }
    }


    /**
     * Skipped entirely when logged out. Ids are joined with commas, e.g. books 12 and 34 give
     * "12,34". The trailing comma is cut, so callers must pass a non-empty list. The reply is not
     * read.
     */
    public void syncBookShelf(List<StateShelfBook> list, int action) {
        if (!SharedPreferenceUtils.isLogin(getActivity())) {
            return;
        }
        StringBuffer bookIdStr = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            bookIdStr.append(list.get(i).shelfBook.getId() + ",");
        }
        // With an empty list the length is 0, and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        String bookIds = bookIdStr.substring(0, bookIdStr.length() - 1);
        Map<String, Object> parameters = new HashMap<>();
        // userId and operation go with the ids. In this fragment's callers, operation is 1 for
        // delete and 2 for pin.
        parameters.put("userId", SharedPreferenceUtils.getUserId(getActivity()));
        parameters.put("bookIds", bookIds);
        parameters.put("operation", action);

        LiveData<Resource<BaseEntity<String>>> liveData = mViewModel.setTopOrDelete(parameters);
        // The observer is empty. It is tied to this fragment's lifecycle, so it is removed when
        // the fragment is destroyed.
        liveData.observe(this, new Observer<Resource<BaseEntity<String>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<String>> baseEntityResource) {

            }
        });
    }

    /**
     * 将book置顶
     */
    public void handleSetBookOnTop(ShelfBookEntity bookEntity) {
        if (bookEntity == null) {
            return;
        }
        // Both tables are keyed by id and servertag.
        BookShelfTable shelfTable = BookShelfTable.fromContext(getActivity());
        BookShelfOrderTable orderTable = BookShelfOrderTable.fromContext(getActivity());
        // Pinning sets the flag in the order table and also refreshes the book's last-modified
        // time in the shelf table.
        orderTable.setOnTop(bookEntity.getId(), bookEntity.getServertag(), true);
        shelfTable.updateLastModify(bookEntity.getId(), bookEntity.getServertag());
    }

    /**
     * Launches the reader with the same two extras that onItemClick sends.
     */
    private void goToRead(ShelfBookEntity shelfBook) {
        Intent intent = new Intent(getActivity(), BookReaderActivity.class);
        intent.putExtra("from", "from_book_shelf");
        intent.putExtra("shelf_book", new Gson().toJson(shelfBook));
        startActivity(intent);
    }

    private void goToBookDetail(String bookId) {
        Intent intent = new Intent(getActivity(), BookDetailActivity.class);
        // The detail screen receives the book id under the key id.
        intent.putExtra("id", bookId);
        startActivity(intent);
    }


    /**
     * Single-book form of syncBookShelf. The id is sent as-is, without joining.
     */
    public void syncBookShelfOne(StateShelfBook book, int action) {
        if (!SharedPreferenceUtils.isLogin(getActivity())) {
            return;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("userId", SharedPreferenceUtils.getUserId(getActivity()));
        // For one book this matches syncBookShelf. For example, id 12 gives bookIds 12 either way,
        // since the joined form trims its only comma.
        parameters.put("bookIds", book.shelfBook.getId());
        parameters.put("operation", action);
        LiveData<Resource<BaseEntity<String>>> liveData = mViewModel.setTopOrDelete(parameters);
        // Like the batch form, the reply is ignored.
        liveData.observe(this, new Observer<Resource<BaseEntity<String>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<String>> baseEntityResource) {

            }
        });
    }

    public void showShareDialog(final ShelfBookEntity shelfBookEntity) {
        // Each callback uses the book captured when the long-press menu was opened.
        ShareDialog dialog = new ShareDialog(getActivity());
        dialog.setListener(new ShareDialog.ShareListener() {
            @Override
            public void shareToWechat() {
                // WeChat and WeChat Moments only show a "not available" toast.
                Toast.makeText(getActivity(), "暂未开通！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void shareToFriends() {
                Toast.makeText(getActivity(), "暂未开通！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void shareToWeibo() {
                // Weibo gets the app logo as a bitmap. QQ and Qzone get the book's cover URL
                // instead.
                new ShareUtils().shareToWeiBo(getActivity(), "http://web.example/html/download.html", shelfBookEntity.getName(), shelfBookEntity.getIntro(), BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo));
            }

            @Override
            public void shareToQQ() {
                new ShareUtils().shareToQQ(getActivity(), "http://web.example/html/download.html", shelfBookEntity.getName(), shelfBookEntity.getIntro(), shelfBookEntity.getCoverUrl());
            }

            @Override
            public void shareToQzone() {
                new ShareUtils().shareToQzone(getActivity(), "http://web.example/html/download.html", shelfBookEntity.getName(), shelfBookEntity.getIntro(), shelfBookEntity.getCoverUrl());
            }
        });
        dialog.show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // In normal mode this list includes the trailing shop entry.
        List<StateShelfBook> list = adapter.getDataList();
        // Returning true consumes the long press in every case, so no item click follows it.
        if (list.size() <= 0)
            return true;
        final StateShelfBook dataBean = list.get(position);
        // Null entries, and entries without a shelfBook, get no menu.
        if (dataBean == null)
            return true;
        final ShelfBookEntity shelfBookEntity = dataBean.shelfBook;
        if (shelfBookEntity == null) {
            return true;
        }

        // Long press does nothing in edit mode, where taps toggle selection instead.
        if (adapter.isInEditMode()) {
            return true;
        }
        // The menu offers details, share and delete for this one book.
        BookOperationsDialog dialog = new BookOperationsDialog(getActivity());
        dialog.setListener(new BookOperationsDialog.ClickListener() {
            @Override
            public void onDetailsClick() {
                // The detail screen is opened by id alone.
                goToBookDetail(shelfBookEntity.getId());
            }

            @Override
            public void onShareClick() {
                showShareDialog(shelfBookEntity);
            }

            @Override
            public void onDeleteClick() {
                // Deletes a single book the same way the batch delete does: server first, then
                // local, files kept.
                syncBookShelfOne(dataBean, 1);
                handleDeleteBook(dataBean, false);
                // Same parent reload as the batch delete.
                if (getParentFragment() != null) {
                    ((BookShelfFragment) getParentFragment()).reloadBookIntoShelf();
                }
            }
        });
        dialog.show();
        return true;
    }


    /**
     * Each call registers another observer on the same shared LiveData, tied to this fragment's
     * lifecycle. The list is copied so the shop entry is never added to the ViewModel's own list.
     */
    public void reloadBook() {
        LiveData<List<StateShelfBook>> liveData = mViewModel.getListLiveData();
        liveData.observe(this, new Observer<List<StateShelfBook>>() {
            @Override
            public void onChanged(@Nullable List<StateShelfBook> shelfBookEntities) {
                List<StateShelfBook> list = new ArrayList<>();
                // Assumes the ViewModel never posts null.
                list.addAll(shelfBookEntities);
                if (!adapter.isInEditMode()) {
                    // Appended last. For example, three books give four cells, with the shop entry
                    // at position 3.
                    list.add(StateShelfBook.fromAddBook());
                }
                // Hands the rebuilt list to the adapter, which redraws the grid.
                adapter.doNotifyDataSetChanged(list);
            }
        });
    }
}
