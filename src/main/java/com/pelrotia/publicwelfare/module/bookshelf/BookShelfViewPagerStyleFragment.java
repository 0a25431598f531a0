/*
 * Shows the user's shelf as a paged carousel of book covers, with a header for today's reading
 * minutes and sign-in state. Shelf contents come from the list LiveData of an activity-scoped
 * BookShelfViewModel, observed in onActivityCreated, which switches between an empty "add book"
 * panel and the pager. Sign-in, the sign-in calendar and shelf sync also go through that view
 * model and report back as Resource results. A cover tap opens the reader; a long press offers
 * details, sharing or deletion, and deletion syncs the server, removes local records and asks the
 * parent BookShelfFragment to reload.
 */
package com.pelrotia.publicwelfare.module.bookshelf;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotia.baselibrary.base.BaseFragment;
import com.pelrotia.baselibrary.db.entity.StateShelfBook;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.BookReadSigninEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.entity.SignEntity;
import com.pelrotia.baselibrary.entity.SignListEntity;
import com.pelrotia.baselibrary.entity.SignTotalEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.share.ShareUtils;
import com.pelrotia.baselibrary.utils.ActivityUtils;
import com.pelrotia.baselibrary.utils.DateTimeUtil;
import com.pelrotia.baselibrary.utils.LogUtils;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.utils.ToastUtils;
import com.pelrotia.baselibrary.widget.ViewPagerIndicator;
import com.pelrotia.baselibrary.widget.dialog.BookOperationsDialog;
import com.pelrotia.baselibrary.widget.dialog.ShareDialog;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.adapter.BookShelfViewPagerAdapter;
import com.pelrotia.publicwelfare.bookloader.BookHelper;
import com.pelrotia.publicwelfare.module.MainActivity;
import com.pelrotia.publicwelfare.module.book.BookDetailActivity;
import com.pelrotia.publicwelfare.module.bookread.BookReaderActivity;
import com.pelrotia.publicwelfare.runnable.Logic;
import com.pelrotia.publicwelfare.view.SignCalendarDialog;
import com.pelrotia.readlibrary.reader.db.DBManager;
import com.pelrotia.readlibrary.utils.APUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as page listener, click listener and cover listener, so pager movement, header
 * taps and cover gestures all land in this one instance.
 */
public class BookShelfViewPagerStyleFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, BookShelfViewPagerAdapter.OnCoverClickListener {

    /**
     * Takes no arguments and sets no bundle; all state is built in initView and from the shared
     * view model.
     */
    public static BookShelfViewPagerStyleFragment newInstance() {
        return new BookShelfViewPagerStyleFragment();
    }

    private ViewPager viewPager;
    /**
     * Starts with an empty list in initView and is refilled only by the view model observer; the
     * cover handlers read positions back from its data list.
     */
    private BookShelfViewPagerAdapter adapter;
    private ViewPagerIndicator viewPagerIndicator;

    private TextView readTimeView;//阅读时长
    private TextView singDaysView;//签到天数
    private TextView unSingClickView;//没签到
    private RelativeLayout singClickView;//已签到
    private FrameLayout addBookLayout;//添加图书
    private BookShelfViewModel mViewModel;
    /**
     * Blocks a second sign-in request while one is pending; it is set before the call and cleared
     * when any result arrives, success or failure.
     */
    private boolean request = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_shelf_viewpager_style, container, false);
        // Views and the adapter must exist before onActivityCreated, because the list observer and
        // showTime write to them.
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the host activity, so any other fragment in that activity asking for
        // BookShelfViewModel gets the same instance and the same shelf list.
        mViewModel = ViewModelProviders.of(getActivity()).get(BookShelfViewModel.class);

        // Bound to this fragment's lifecycle, so updates stop when the fragment is destroyed.
        mViewModel.getListLiveData().observe(this, new Observer<List<StateShelfBook>>() {
            @Override
            public void onChanged(@Nullable List<StateShelfBook> stateShelfBooks) {
                // An empty shelf hands the adapter a fresh empty list so old covers are cleared,
                // then hides the pager and indicator and shows the add-book panel.
                if (stateShelfBooks.size() == 0) {
                    addBookLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                    adapter.doNotifyDataSetChanged(new ArrayList<StateShelfBook>());
                    viewPagerIndicator.setVisibility(View.GONE);
                } else {
                    addBookLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    viewPagerIndicator.setVisibility(View.VISIBLE);
                    adapter.doNotifyDataSetChanged(stateShelfBooks);
                    // Read after doNotifyDataSetChanged so the indicator's page total matches the
                    // list just loaded.
                    viewPagerIndicator.setTotalPages(adapter.getCount());
                }

            }
        });

        // First header fill; onResume calls showTime again on each return to the fragment.
        showTime();
    }

    /**
     * Fills the reading-time view from locally stored totals keyed by today's date string; used
     * when offline or logged out.
     */
    public void setCacheReadTime() {
        Map<String, Long> timeList = SharedPreferenceUtils.getBookReadTime(getActivity());
        String currenttime = DateTimeUtil.getCurrentString_YMd();
        if (timeList.size() > 0 && timeList.containsKey(currenttime)) {
            // The stored value is treated as milliseconds and cut down to whole minutes, e.g.
            // 185000 gives 185 seconds, then 3 minutes; anything under a minute shows 0.
            long readTime = timeList.get(currenttime) / 1000 / 60;
            readTimeView.setText(readTime + "");
        } else {
            // No entry for today, or no stored entries at all, shows zero minutes.
            readTimeView.setText("0");
        }
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.view_page);
        readTimeView = view.findViewById(R.id.read_time_tv);
        unSingClickView = view.findViewById(R.id.un_sing_click);
        singClickView = view.findViewById(R.id.sing_click);
        singDaysView = view.findViewById(R.id.sing_days_tv);
        addBookLayout = view.findViewById(R.id.add_book_click);
        viewPagerIndicator = view.findViewById(R.id.indicator);

        // Created with an empty list so the pager has an adapter before the first LiveData value
        // arrives.
        adapter = new BookShelfViewPagerAdapter(getActivity(), new ArrayList<StateShelfBook>());
        adapter.setListener(this);
        viewPager.setAdapter(adapter);

        // Pager events are forwarded to the indicator by the three page callbacks below.
        viewPager.addOnPageChangeListener(this);
        view.findViewById(R.id.title_click).setOnClickListener(this);
        view.findViewById(R.id.change_click).setOnClickListener(this);
        unSingClickView.setOnClickListener(this);
        singClickView.setOnClickListener(this);
        addBookLayout.setOnClickListener(this);

        viewPagerIndicator.setRadius(8);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passes drag progress through so the indicator moves with the finger rather than only on
        // page change.
        viewPagerIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        viewPagerIndicator.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Dispatches the header and panel taps registered in initView.
        switch (v.getId()){
            case R.id.add_book_click:
                // Casts the host to MainActivity, so this fragment assumes that activity hosts it.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).goToBookShop();
                }
                break;
            case R.id.change_click:
                // Switching to grid layout is handled by the parent fragment; without a parent the
                // tap does nothing.
                BookShelfFragment fragment=(BookShelfFragment) getParentFragment();
                if (fragment != null) {
                    fragment.goToGridFragment();
                }
                break;
            case R.id.title_click://签到日历
                // The calendar is offered only to logged-in users; otherwise the tap is ignored.
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    showLoadingDialog(getString(R.string.loading));
                    // Every tap starts a new request and attaches a new observer to its result.
                    mViewModel.getSigninList(SharedPreferenceUtils.getUserId(getActivity())).observe(this, new Observer<Resource<BaseEntity<SignListEntity>>>() {
                        @Override
                        public void onChanged(@Nullable Resource<BaseEntity<SignListEntity>> resource) {
                            dismissLoadingDialog();
                            String errMsg = getString(R.string.error);
                            // Success needs both a successful Resource and result code 1000;
                            // otherwise the server's message is shown if present, else the generic
                            // error string.
                            if (resource.isSuccess() && resource.getResource().getCode() == 1000) {
                                SignCalendarDialog dialog = new SignCalendarDialog(getActivity(), resource.getResource().getData());
                                // The calendar's sign-in button goes through doSignin, so it
                                // shares the same login check and in-flight guard.
                                dialog.setSigninClick(new SignCalendarDialog.onSigninClick() {
                                    @Override
                                    public void signinClick() {
                                        doSignin();
                                    }
                                });
                                dialog.show();
                            } else {
                                if (resource.getResource() != null && !TextUtils.isEmpty(resource.getResource().getMessage())) {
                                    errMsg = resource.getResource().getMessage();
                                }
                                ToastUtils.showToastShort(getActivity(), errMsg);
                            }
                        }
                    });
                }

                break;
            case R.id.un_sing_click:
                doSignin();
                break;
            default:
                break;
        }

    }

    //点击签到
    private void doSignin(){
        // Only runs when no sign-in request is pending and the user is logged in.
        if (!request && SharedPreferenceUtils.isLogin(getActivity())) {
            request = true;
            showLoadingDialog(getString(R.string.requesting));
            mViewModel.doSignin(SharedPreferenceUtils.getUserId(getActivity())).observe(this, new Observer<Resource<BaseEntity<String>>>() {
                @Override
                public void onChanged(@Nullable Resource<BaseEntity<String>> resource) {
                    // Cleared first so a later tap can retry whether this attempt succeeded or
                    // failed.
                    request = false;
                    dismissLoadingDialog();
                    String errMsg = getString(R.string.error);
                    if (resource.isSuccess() && resource.getResource().getCode() == 1000) {
                        ToastUtils.showToastShort(getActivity(), "签到成功！");
                        unSingClickView.setVisibility(View.GONE);
                        singClickView.setVisibility(View.VISIBLE);
                        // Bumps the displayed day count locally instead of refetching; empty text
                        // counts as 0, so "6" becomes "7" and "" becomes "1".
                        int singCount = TextUtils.isEmpty(singDaysView.getText().toString()) ? 0 : Integer.valueOf(singDaysView.getText().toString());
                        singDaysView.setText(++singCount + "");
                    } else {
                        if (resource.getResource() != null && !TextUtils.isEmpty(resource.getResource().getMessage())) {
                            errMsg = resource.getResource().getMessage();
                        }
                        ToastUtils.showToastShort(getActivity(), errMsg);
                    }
                }
            });
        }
    }

    /**
     * Cover tap: opens the reader only when the entry at that position carries a shelf book.
     */
    @Override
    public void onClick(int position) {
        List<StateShelfBook> books = adapter.getDatas();
        if (books.size() > 0 && books.get(position).shelfBook != null) {
            goToRead(books.get(position).shelfBook);
        }
    }

    @Override
    public void onLongClick(final int position) {
        final List<StateShelfBook> books = adapter.getDatas();
        // Each guard drops out early, so an empty list, null entry or entry without a shelf book
        // shows no dialog.
        if (books.size() <= 0) return;
        final StateShelfBook book = books.get(position);
        if (book == null) return;
        final ShelfBookEntity shelfBookEntity = book.shelfBook;
        if (shelfBookEntity == null) return;
        BookOperationsDialog dialog = new BookOperationsDialog(getActivity());
        dialog.setListener(new BookOperationsDialog.ClickListener() {
            @Override
            public void onDetailsClick() {
                goToBookDetail(shelfBookEntity.getId());
            }

            @Override
            public void onShareClick() {
                showShareDialog(shelfBookEntity);
            }

            @Override
            public void onDeleteClick() {
                // The server sync is sent with operation 1 and its result is ignored, so local
                // deletion goes ahead whatever the server answers.
                syncBookShelf(book, 1);
                // Passes false, so for local books the file on disk is kept and only the shelf
                // record is removed.
                handleDeleteBook(books.get(position),false);
                // Asks the parent to reload the shelf so the pager reflects the removal.
                if (getParentFragment() != null) {
                    ((BookShelfFragment) getParentFragment()).reloadBookIntoShelf();
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the whole entity as Gson JSON plus a source marker; the reader has to parse the same
     * extra keys.
     */
    private void goToRead(ShelfBookEntity shelfBookEntity) {
        Intent intent = new Intent(getActivity(), BookReaderActivity.class);
        intent.putExtra("from", "from_book_shelf");
        intent.putExtra("shelf_book", new Gson().toJson(shelfBookEntity));
        startActivity(intent);
    }

    /**
     * 书籍详情
     */
    private void goToBookDetail(String bookId) {
        Intent intent = new Intent(getActivity(), BookDetailActivity.class);
        intent.putExtra("id", bookId);
        startActivity(intent);
    }

    /**
     * 删除书籍删除数据库记录
     */
    public void handleDeleteBook(StateShelfBook shelfBook, boolean deleteFile) {
        // Only entries of type TYPE_BOOK are deleted; other entry types are left as they are.
        if (shelfBook == null) return;
        if (StateShelfBook.TYPE_BOOK != shelfBook.type)  return;

        BookShelfTable bookTable = BookShelfTable.fromContext(getActivity());
        // For remote books the shelf row goes first and the shelf is flagged as changed, then the
        // downloaded copy is cleaned up.
        if (!shelfBook.shelfBook.getIsnative()) { //远程图书
            bookTable.deleteBook(shelfBook.shelfBook.getId(), shelfBook.shelfBook.getServertag());
            Logic.with(getActivity()).setBookShelfChanged(true);
            try{
                // The download path is built from the book id and server tag, the same pair used
                // to delete the shelf row.
                String downPath = BookHelper.getBookDownloadDir(getActivity())
                        + File.separator
                        + BookHelper.getBookDownloadName(shelfBook.shelfBook.getId(),
                        shelfBook.shelfBook.getServertag());
                // Removes the reader database record keyed by that path, then the file and its
                // "-journal" companion.
                DBManager.with(getActivity()).remove(downPath);
                new File(downPath).delete();
                new File(downPath + "-journal").delete();
            }catch (Exception e){
                // Any failure in the cleanup is only logged; the shelf row and changed flag set
                // above stay in effect.
                LogUtils.x(e);
            }

        } else {//本地图书
            // Local books lose their file only when deleteFile is true; the record is deleted
            // either way.
            if (deleteFile) new File(shelfBook.shelfBook.getPath()).delete();
            bookTable.deleteBook(shelfBook.shelfBook.getId(),shelfBook.shelfBook.getServertag());
        }
    }

    /**
     * 置顶或删除图书时更新
     */
    public void syncBookShelf(StateShelfBook shelfBook, int operation) {
        // Logged-out users skip the server sync completely.
        if (!SharedPreferenceUtils.isLogin(getActivity())) return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", SharedPreferenceUtils.getUserId(getActivity()));
        // Sends a single book id under bookIds, together with the user id and operation code.
        params.put("bookIds", shelfBook.shelfBook.getId());
        params.put("operation", operation);
        // The result is observed but not handled, so sync failures are not reported to the user.
        mViewModel.setTopOrDelete(params).observe(this, new Observer<Resource<BaseEntity<String>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<String>> resource) {
            }
        });
    }

    /**
     * 分享
     *
     * @param shelfBookEntity
     */
    public void showShareDialog(final ShelfBookEntity shelfBookEntity) {
        // Both WeChat targets only show a toast; Weibo, QQ and Qzone share the book's name and
        // intro with the app's download page.
        ShareDialog dialog = new ShareDialog(getActivity());
        dialog.setListener(new ShareDialog.ShareListener() {
            @Override
            public void shareToWechat() {
                Toast.makeText(getActivity(), "暂未开通！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void shareToFriends() {
                Toast.makeText(getActivity(), "暂未开通！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void shareToWeibo() {
                ShareUtils shareUtils = new ShareUtils();
                // Weibo gets a bitmap decoded from the app logo resource, whereas QQ and Qzone
                // below get the book's cover URL.
                shareUtils.shareToWeiBo(getActivity(),
                        "http://app.example/html/download.html",
                        shelfBookEntity.getName(),
                        shelfBookEntity.getIntro(),
                        BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo));
            }

            @Override
            public void shareToQQ() {
                ShareUtils shareUtils = new ShareUtils();
                shareUtils.shareToQQ(getActivity(),
                        "http://app.example/html/download.html",
                        shelfBookEntity.getName(),
                        shelfBookEntity.getIntro(),
                        shelfBookEntity.getCoverUrl());
            }

            @Override
            public void shareToQzone() {
                ShareUtils shareUtils = new ShareUtils();
                shareUtils.shareToQzone(getActivity(),
                        "http://app.example/html/download.html",
                        shelfBookEntity.getName(),
                        shelfBookEntity.getIntro(),
                        shelfBookEntity.getCoverUrl());
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes reading time and sign-in state each time the fragment comes back to the
        // foreground.
        showTime();
    }

    /**
     * Without a network, or when logged out, falls back to cached reading time; only a logged-in
     * user with a network asks the server.
     */
    public void showTime() {
        if (!APUtil.isNetConnected(getActivity())) {
            setCacheReadTime();
            return;
        }
        if (SharedPreferenceUtils.isLogin(getActivity())) {
            mViewModel.querySigninStatus(SharedPreferenceUtils.getUserId(getActivity())).observe(this, new Observer<Resource<BaseEntity<SignEntity>>>() {
                @Override
                public void onChanged(@Nullable Resource<BaseEntity<SignEntity>> resource) {
                    // Needs a successful Resource with code 1000; any other result leaves the
                    // header views unchanged.
                    if (resource.isSuccess() && resource.getResource().getCode() == 1000) {
                        // Both parts of the response are optional, and each one updates only the
                        // views it owns.
                        SignTotalEntity signTotalEntity = resource.getResource().getData().getTotal();
                        BookReadSigninEntity bookReadSigninEntity = resource.getResource().getData().getBookReadSignin();

                        if (signTotalEntity != null) {
                            ActivityUtils.setDataToView(singDaysView, signTotalEntity.getSignCount() + "");
                        }
                        if (bookReadSigninEntity != null) {
                            // Exactly one of the two sign-in views stays visible, chosen by the
                            // server's sign flag.
                            unSingClickView.setVisibility(bookReadSigninEntity.isSign() ? View.GONE : View.VISIBLE);
                            singClickView.setVisibility(bookReadSigninEntity.isSign() ? View.VISIBLE : View.GONE);

                            // The server duration is converted like the cached value: milliseconds
                            // divided down to whole minutes, e.g. 600000 becomes 10.
                            long readTime = bookReadSigninEntity.getReadDuration() / 1000 / 60;
                            readTimeView.setText(readTime + "");
                        }
                    }
                }
            });
        } else {
            setCacheReadTime();
        }
    }
}
