/*
 * Hosts the bookshelf screen, swapping a pager-style and a grid-style child fragment inside
 * R.id.content_layout, and publishes the shelf list through a BookShelfViewModel shared at
 * activity scope. Local books and pin orders are read from BookShelfTable and BookShelfOrderTable
 * into listDataAll. reloadBookIntoShelf sorts that list by last-modified time, lifts pinned books
 * to the front and hands it to the ViewModel. For a logged-in user, getData fetches the remote
 * list, stores it locally, queues a catalog download per book and reloads. initView must run
 * before onActivityCreated sets mViewModel, and both must run before the first reload in onResume.
 */
package com.pelrotia.publicwelfare.module.bookshelf;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrotia.baselibrary.base.BaseFragment;
import com.pelrotia.baselibrary.db.entity.BookShelfOrder;
import com.pelrotia.baselibrary.db.entity.StateShelfBook;
import com.pelrotia.baselibrary.db.table.BookShelfOrderTable;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.widget.OnDialogClickListener;
import com.pelrotia.baselibrary.widget.dialog.APPromptDialog;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.runnable.DownloadCatalogRunnable;
import com.pelrotia.publicwelfare.runnable.Logic;
import com.pelrotia.readlibrary.utils.APUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookShelfFragment extends BaseFragment {

    /**
     * The child fragment now on screen; switchFragment hides it before showing the next one, so it
     * must point at a fragment already added to the child manager.
     */
    private Fragment currentFragment;
    private BookShelfViewPagerStyleFragment shelfViewPagerStyleFragment;
    private BookShelfGridStyleFragment shelfGridStyleFragment;

    private BookShelfViewModel mViewModel;

    public static final int MSG_CHECK_UPDATE_BOOKS = 7;

    /**
     * Refilled in place on each reload and reordered in place by both sort steps; this is the list
     * passed to the ViewModel.
     */
    private List<StateShelfBook> listDataAll;//书架数据

    public static BookShelfFragment newInstance() {
        BookShelfFragment fragment = new BookShelfFragment();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_shelf, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity rather than this fragment, so other fragments of the same
        // activity asking for BookShelfViewModel get this same instance.
        mViewModel = ViewModelProviders.of(getActivity()).get(BookShelfViewModel.class);
        getBookList();
        getData();
    }

    private BookShelfTable shelfTable;
    private void initView(View view) {
        shelfViewPagerStyleFragment = BookShelfViewPagerStyleFragment.newInstance();
        currentFragment = shelfViewPagerStyleFragment;
        // replace leaves this first child as the only one in the container; later switches go
        // through switchFragment's hide/show instead.
        getChildFragmentManager().beginTransaction().replace(R.id.content_layout, currentFragment).commit();
        shelfTable = BookShelfTable.fromContext(getActivity());

        listDataAll = new ArrayList<>();
    }

    private APPromptDialog promptDialog;
    private void getBookList() {
        // When storage is unavailable, the prompt's allow button opens this app's system details
        // page, while deny only closes the prompt.
        if (!APUtil.isSDCardAvailability()) {
            promptDialog = APPromptDialog.Builder.from(getActivity()).setMsg("需授予文件存储权限才可正常使用书架，是否允许开启该权限？")
                    .setRightButton("拒绝", new OnDialogClickListener() {
                        @Override
                        public void onDialogClick(Dialog dialog) {
                            if (null != dialog) dialog.dismiss();
                        }
                    }).setLeftButton("允许", new OnDialogClickListener() {
                        @Override
                        public void onDialogClick(Dialog dialog) {
                            if (null != dialog) dialog.dismiss();
                            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            startActivity(localIntent);
                        }
                    }).create();
            promptDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The storage prompt goes with the screen it was shown over.
        if (null != promptDialog) promptDialog.dismiss();
    }

    /**
     * 获取本地书列表到列表中
     */
    public void reloadBookIntoShelf() {
        // Needs shelfTable and listDataAll from initView and mViewModel from onActivityCreated;
        // onResume and the getData observer are its callers here.
        listDataAll.clear();
        List<ShelfBookEntity> shelfBooks = shelfTable.queryBooks();
        List<BookShelfOrder> orders = BookShelfOrderTable.fromContext(getActivity()).queryOrderList();
        for (int i = 0; i < shelfBooks.size(); i++) {
            ShelfBookEntity book = shelfBooks.get(i);
            StateShelfBook sbook = new StateShelfBook(book, 1);
            // A null order list leaves every book without an order, so none can be pinned;
            // otherwise the book's numeric id, as a string, is matched against each order's bookId
            // and the first match wins.
            if (orders != null) {
                for (BookShelfOrder order : orders) {
                    if (String.valueOf(book.getId()).equals(order.getBookId())) {
                        sbook.bookOrder = order;
                        break;
                    }
                }
            }
            listDataAll.add(sbook);
        }
        //重新排序
        resortListData();
        //更新ViewModel数据
        mViewModel.setListLiveData(listDataAll);
    }

    /** 重新排序 */
    protected void resortListData() {
        // An empty shelf skips both sort steps.
        if (listDataAll.size() <= 0) {
            return;
        }
        // 先按修改时间排序
        Collections.sort(listDataAll, new BookComparator());
        // 然后挑出置顶的放在数据最前面
        resortListDataOfTop();
    }
    /** 重新排序 */
    protected void resortListDataOfTop() {
        int type;
        List<StateShelfBook> listDataOfTop = new ArrayList<>();
        listDataOfTop.clear();
        int count = 0;
        // count advances only when nothing is removed, because remove() shifts the next entry into
        // the same index. Example: [A, B*, C*, D] with B and C pinned: A stays (count 1), B is
        // removed leaving [A, C*, D] at count 1, C is removed leaving [A, D], D stays, so the
        // pinned list is [B, C].
        while (count < listDataAll.size()) {
            StateShelfBook book = listDataAll.get(count);
            type = book.type;
            if (StateShelfBook.TYPE_BOOK == type) {
                BookShelfOrder order = book.bookOrder;
                if (order != null) {
                    if (order.isOnTop()) {
                        listDataOfTop.add(book);
                        listDataAll.remove(count);
                        continue;
                    }
                }
            }
            count++;
        }

        // Pinned entries go first in their sorted order, followed by the rest; the example becomes
        // [B, C, A, D]. With nothing pinned the list stays as sorted.
        if (listDataOfTop.size() > 0) {
            listDataOfTop.addAll(listDataAll);
            listDataAll.clear();
            listDataAll.addAll(listDataOfTop);
        }
    }

    /**
     * Used by resortListData through Collections.sort, which is stable, so entries that compare
     * equal keep the order they were loaded in.
     */
    static class BookComparator implements Comparator<StateShelfBook> {

        @Override
        public int compare(StateShelfBook book_1, StateShelfBook book_2) {
            // Type 2 entries sort after every other entry; the rest sort newest lastmodify first,
            // and equal times (or two type 2 entries) give 0.
            if (StateShelfBook.TYPE_ADD_BOOK == book_1.type) return StateShelfBook.TYPE_ADD_BOOK == book_2.type ? 0 : 1;
            else if (StateShelfBook.TYPE_ADD_BOOK == book_2.type) return -1;
            // Example: lastmodify 200 against 100 returns -1, so the book with 200 comes first.
            if (book_1.shelfBook.getLastmodify() > book_2.shelfBook.getLastmodify()) return -1;
            return book_1.shelfBook.getLastmodify() < book_2.shelfBook.getLastmodify() ? 1 : 0;
        }

        /**
         * 获取状态书籍的排序级别
         *
         * @param book 状态书籍
         * @return 排序级别
         */
        protected int getBookSortLevel(StateShelfBook book) {
            // Ranks an add-book entry at -1, a plain book at 0, a book flagged as having new
            // content at 1 and a pinned book at 2, with pinning overriding the new-content flag.
            int level = 0;
            if (StateShelfBook.TYPE_BOOK == book.type) {
                level = book.shelfBook.getHasnew()?1:0;
                // 已经置顶的放在最高级别
                BookShelfOrder order = book.bookOrder;
                if (order != null && order.isOnTop()) {
                    level = 2;
                }
            } else if (StateShelfBook.TYPE_ADD_BOOK == book.type) {
                level = -1;
            }
            return level;
        }
    }

    public void getData() {
        // Logged-out users see only the local shelf, and no request is made.
        if (!SharedPreferenceUtils.isLogin(getActivity())) return;
        mViewModel.getBookList(SharedPreferenceUtils.getUserId(getActivity())).observe(this, new Observer<Resource<BaseEntity<List<ShelfBookEntity>>>>() {

            @Override
            public void onChanged(@Nullable Resource<BaseEntity<List<ShelfBookEntity>>> resource) {
                // Only a successful resource whose body code is 1000 changes anything; other
                // results leave the shelf as loaded locally.
                if (resource.isSuccess()) {
                    if (1000 == resource.getResource().getCode()) {
                        List<ShelfBookEntity> list = resource.getResource().getData();
                        // The server list is written to the local table first, so the reload below
                        // reads it back together with the stored pin orders.
                        shelfTable.insertBookList(list);
                        for (ShelfBookEntity sbook : list) {
                            // One catalog download task per returned book is queued on the task
                            // manager obtained from Logic.
                            DownloadCatalogRunnable task = new DownloadCatalogRunnable(getActivity(), sbook);
                            Logic.with(getActivity()).getTaskManager().put(task);
                        }
                        reloadBookIntoShelf();
                        //更新ViewModel数据
                        mViewModel.setListLiveData(listDataAll);
                    }
                }
            }
        });
    }

    private void switchFragment(Fragment to) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();
        // A target not yet added is put into the container above the hidden current one; an added
        // target is only shown, so each style fragment is reused across switches instead of
        // recreated.
        if (!to.isAdded()) {
            // 如果 to fragment 没有被 add 过，先隐藏当前 fragment，然后添加 to fragment
            fragmentTransaction.hide(currentFragment)
                    .add(R.id.content_layout, to).commit();
        } else {
            fragmentTransaction.hide(currentFragment).show(to).commit();
        }
        // Set after committing so the next switch hides the fragment that is now visible.
        currentFragment = to;
    }

    public void goToGridFragment() {
        // The grid fragment is created on its first request and reused afterwards.
        if (shelfGridStyleFragment == null) {
            shelfGridStyleFragment = BookShelfGridStyleFragment.newInstance();
        }
        switchFragment(shelfGridStyleFragment);
    }

    public void goToViewpageFragment() {
        // Already created in initView, so this branch only covers a null field.
        if (shelfViewPagerStyleFragment == null) {
            shelfViewPagerStyleFragment = BookShelfViewPagerStyleFragment.newInstance();
        }
        switchFragment(shelfViewPagerStyleFragment);
    }

    /**
     * Forces the first onResume to reload unconditionally.
     */
    private boolean first = true;
    @Override
    public void onResume() {
        super.onResume();
        // The first resume always loads the local shelf, since mViewModel is ready by then; later
        // resumes reload only when Logic reports a shelf change, then clear that flag so the next
        // resume does not reload again.
        if(first){
            first = false;
            reloadBookIntoShelf();
        }else if(Logic.with(getActivity()).isBookShelfChanged()){
            reloadBookIntoShelf();
            Logic.with(getActivity()).setBookShelfChanged(false);
        }
    }

}
