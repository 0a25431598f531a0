/*
 * Shows a book-shop home screen with a carousel banner, a three-slot new-arrivals block and a
 * hot-books grid. It fills them first from JSON cached in shared preferences, then from a network
 * request through BookShopViewModel. onCreateView binds views and listeners through initView.
 * onActivityCreated gets the view model, paints any cache and calls requestData(true), and
 * pull-to-refresh calls requestData(false). Each successful response repaints all three sections
 * through initCycleView, setNewBookViewData and setHotBookViewData, then overwrites the cache.
 * Banner clicks open a web view, book clicks open a detail screen, and "more" clicks open
 * BookShopListActivity with the section name and category read from view tags.
 */
package com.pelrotia.publicwelfare.module.bookshop;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelrotia.baselibrary.base.BaseFragment;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.BookCityEntity;
import com.pelrotia.baselibrary.entity.CarouselEntity;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.baselibrary.entity.ShopBookRootEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.utils.NetUtils;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.widget.ContentWidget;
import com.pelrotia.baselibrary.widget.noscroll.NoScrollGridview;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.adapter.HotBookAdapter;
import com.pelrotia.publicwelfare.module.WebViewActivity;
import com.pelrotia.publicwelfare.module.book.BookDetailActivity;
import com.pelrotia.publicwelfare.view.cycle.BaseViewPager;
import com.pelrotia.publicwelfare.view.cycle.CycleViewPager;
import com.pelrotia.publicwelfare.view.cycle.ViewFactory;
import com.pelrotia.readlibrary.utils.APUtil;

import java.util.ArrayList;
import java.util.List;

public class BookShopFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, ContentWidget.OnContentListener {
    private BookShopViewModel mViewModel;

    private SwipeRefreshLayout refreshLayout;
    private ContentWidget baseLayout;
    private BaseViewPager bannerPage;
    private RelativeLayout bannerLayout;
    private LinearLayout bannerBottomIndicator;
    /**
     * Page views handed to cycleViewPager; every call to initCycleView(list) clears and rebuilds
     * them.
     */
    private List<View> views = new ArrayList<>();
    private CycleViewPager cycleViewPager;
    /**
     * Carousel list most recently passed to initCycleView(list), also given to the pager with the
     * page views.
     */
    private List<CarouselEntity> bannerInfos;
    private View newBookArrivalsLayout;
    private TextView arrivalsBookMoreClickView;
    private TextView arrivalsBookTitleOneView;
    private ImageView arrivalsBookImageOneView;
    private TextView arrivalsBookAuthorOneView;
    private TextView arrivalsBookCategorynameOneView;
    private TextView arrivalsBookWordsOneView;
    private TextView arrivalsBookInfoOneView;
    private TextView arrivalsBookTitleTwoView;
    private ImageView arrivalsBookImageTwoView;
    private TextView arrivalsBookAuthorTwoView;
    private TextView arrivalsBookInfoTwoView;
    private TextView arrivalsBookTitleThreeView;
    private ImageView arrivalsBookImageThreeView;
    private TextView arrivalsBookAuthorThreeView;
    private TextView arrivalsBookInfoThreeView;
    private RelativeLayout arrivalsBookClickOneView;
    private RelativeLayout arrivalsBookClickTwoView;
    private RelativeLayout arrivalsBookClickThreeView;
    private View hotBookLayout;
    private TextView hotBookMoreClickView;
    private NoScrollGridview hotBookGridView;
    private HotBookAdapter hotBookAdapter;


    public BookShopFragment() {
        // Required empty public constructor
    }

    /**
     * Shared by every banner slide; gets the CarouselEntity of the clicked slide.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(CarouselEntity carouseEntity, int position, View imageView) {
            // A slide without an href ignores clicks instead of opening an empty page.
            if (TextUtils.isEmpty(carouseEntity.getHref())) {
                return;
            }
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", carouseEntity.getTitle());
            // The href goes through APUtil.formatUrl before WebViewActivity receives it under the
            // "url" extra.
            intent.putExtra("url", APUtil.formatUrl(carouseEntity.getHref()));
            startActivity(intent);

        }
    };

    /**
     * Takes no arguments; the fragment loads all its data itself once the activity exists.
     */
    public static BookShopFragment newInstance() {
        BookShopFragment fragment = new BookShopFragment();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Not attached to container here, because the view is returned and the fragment manager
        // adds it.
        View mView = inflater.inflate(R.layout.fragment_book_shop, container, false);
        initView(mView);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the same view model instance comes back after a
        // configuration change.
        mViewModel = ViewModelProviders.of(this).get(BookShopViewModel.class);
        baseLayout.showLoading();
        // The same key that requestData writes after every successful response; "" means nothing
        // cached yet.
        String data = (String) SharedPreferenceUtils.getParam(getActivity(), "book_shop_cache", "");
        // With a cache the loading state is replaced at once. Without one it stays until
        // requestData(true) switches to content or empty, or at once shows empty with no network.
        if (!TextUtils.isEmpty(data)) {
            baseLayout.showContent();
            // Parsed back into BookCityEntity, the same type whose data requestData serialises, so
            // one Gson round trip restores the whole screen.
            BookCityEntity cache = new Gson().fromJson(data, BookCityEntity.class);
            initCycleView(cache.getCarouses());
            // true is passed so a section with too few cached books keeps its current visibility
            // instead of being hidden.
            setNewBookViewData(cache.getNewBooks(), true);
            setHotBookViewData(cache.getHotBooks(), true);
        }
        if (NetUtils.isConnected(getActivity())) {
            requestData(true);
        } else if (TextUtils.isEmpty(data)) {
            baseLayout.showEmpty();
        }

    }

    private void initView(View v) {
        baseLayout = v.findViewById(R.id.base_layout);
        refreshLayout = v.findViewById(R.id.refresh_layout);
        bannerLayout = v.findViewById(R.id.banner_layout);
        bannerPage = v.findViewById(R.id.banner_view);
        bannerBottomIndicator = v.findViewById(R.id.bottom_indicator);
        refreshLayout.setOnRefreshListener(this);
        // Creates the pager inside bannerLayout. It must run before initCycleView(list), which
        // uses cycleViewPager, and onCreateView runs before onActivityCreated, which calls it.
        initCycleView();
        initNewBookView(v);
        initHotBookView(v);
    }

    private void initCycleView() {
        cycleViewPager = new CycleViewPager(bannerLayout, getActivity());
    }

    /**
     * Builds the banner pages so that sliding past either end wraps around. With more than one
     * item, a copy of the last item goes in front and a copy of the first goes at the end. For A,
     * B, C the pages are C, A, B, C, A. A single item gives one page with no cycling, auto-play or
     * interval. An empty list hides the banner, but setData still gets an empty page list.
     */
    private void initCycleView(List<CarouselEntity> cycles) {
        if (!cycles.isEmpty()) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        bannerInfos = cycles;
        // Cleared so a refresh replaces the earlier pages instead of adding to them.
        views.clear();
        if (bannerInfos.size() > 1) {
            views.add(ViewFactory.generateItemView(getActivity(), bannerInfos.get(bannerInfos.size() - 1), cycleViewPager));
        }
        for (int i = 0; i < bannerInfos.size(); i++) {
            views.add(ViewFactory.generateItemView(getActivity(), bannerInfos.get(i), cycleViewPager));
        }
        if (bannerInfos.size() > 1) {
            views.add(ViewFactory.generateItemView(getActivity(), bannerInfos.get(0), cycleViewPager));
        }

        /**
         * 是否循环播放
         */
        if (cycles.size() > 1) {
            // Cycling, auto-play and the interval below are set only for two or more slides, so a
            // single slide stays still.
            cycleViewPager.setCycle(true);
        }
        cycleViewPager.setData(views, bannerInfos, mAdCycleViewListener);
        /**
         * 是否自动播放
         */
        if (cycles.size() > 1) {
            cycleViewPager.setWheel(true);
        }
        /**
         * 设置播放时间间隔
         */
        if (cycles.size() > 1) {
            // The value 2000 is passed to the pager unchanged.
            cycleViewPager.setTime(2000);
        }
        /**
         * 设置圆点指示图标组居中显示
         */
        cycleViewPager.setIndicatorCenter();

    }

    /**
     * Only slot one has category and word-count views; slots two and three show just the title,
     * cover, author and intro.
     */
    private void initNewBookView(View v) {
        newBookArrivalsLayout = v.findViewById(R.id.newbook_arrivals_layout);
        newBookArrivalsLayout.setFocusable(false);
        arrivalsBookMoreClickView = v.findViewById(R.id.arrivals_book_more_click);
        arrivalsBookImageOneView = v.findViewById(R.id.arrivals_book_image_01);
        arrivalsBookTitleOneView = v.findViewById(R.id.arrivals_book_title_01);
        arrivalsBookAuthorOneView = v.findViewById(R.id.arrivals_book_author_01);
        arrivalsBookCategorynameOneView = v.findViewById(R.id.arrivals_book_categoryname_01);
        arrivalsBookWordsOneView = v.findViewById(R.id.arrivals_book_words_01);
        arrivalsBookInfoOneView = v.findViewById(R.id.arrivals_book_info_01);

        arrivalsBookTitleTwoView = v.findViewById(R.id.arrivals_book_title_02);
        arrivalsBookImageTwoView = v.findViewById(R.id.arrivals_book_image_02);
        arrivalsBookAuthorTwoView = v.findViewById(R.id.arrivals_book_author_02);
        arrivalsBookInfoTwoView = v.findViewById(R.id.arrivals_book_info_02);

        arrivalsBookTitleThreeView = v.findViewById(R.id.arrivals_book_title_03);
        arrivalsBookImageThreeView = v.findViewById(R.id.arrivals_book_image_03);
        arrivalsBookAuthorThreeView = v.findViewById(R.id.arrivals_book_author_03);
        arrivalsBookInfoThreeView = v.findViewById(R.id.arrivals_book_info_03);

        arrivalsBookClickOneView = v.findViewById(R.id.arrivals_book_click_01);
        arrivalsBookClickTwoView = v.findViewById(R.id.arrivals_book_click_02);
        arrivalsBookClickThreeView = v.findViewById(R.id.arrivals_book_click_03);
        // All four click targets go to onClick, which switches on the view id.
        arrivalsBookMoreClickView.setOnClickListener(this);
        arrivalsBookClickOneView.setOnClickListener(this);
        arrivalsBookClickTwoView.setOnClickListener(this);
        arrivalsBookClickThreeView.setOnClickListener(this);
    }

    /**
     * Needs at least three books and shows only the first three; extra books are ignored. A null
     * root, a null book list or fewer than three books counts as no data. The section is then
     * hidden when isUpDateView is false, and left as it was when isUpDateView is true. This is why
     * a first load never hides a block that the cache already filled.
     */
    private void setNewBookViewData(ShopBookRootEntity bookRootEntity, boolean isUpDateView) {
        List<ShopBookEntity> datas = new ArrayList<>();
        if (bookRootEntity != null && bookRootEntity.getBooks() != null) {
            datas = bookRootEntity.getBooks();
        }
        if (datas.size() > 0 && datas.size() >= 3) {
            final ShopBookEntity book1 = datas.get(0);
            final ShopBookEntity book2 = datas.get(1);
            final ShopBookEntity book3 = datas.get(2);
            // Covers are cleared first, pending loads cancelled, so that a book without a cover URL
            // does not keep or later get the previous book's image.
            Glide.with(getActivity()).clear(arrivalsBookImageOneView);
            Glide.with(getActivity()).clear(arrivalsBookImageTwoView);
            Glide.with(getActivity()).clear(arrivalsBookImageThreeView);
            arrivalsBookImageOneView.setImageBitmap(null);
            arrivalsBookImageTwoView.setImageBitmap(null);
            arrivalsBookImageThreeView.setImageBitmap(null);
            if (!TextUtils.isEmpty(book1.getCoverUrl())) {
                Glide.with(getActivity()).load(book1.getCoverUrl()).into(arrivalsBookImageOneView);
            }
            if (!TextUtils.isEmpty(book2.getCoverUrl())) {
                Glide.with(getActivity()).load(book2.getCoverUrl()).into(arrivalsBookImageTwoView);
            }
            if (!TextUtils.isEmpty(book3.getCoverUrl())) {
                Glide.with(getActivity()).load(book3.getCoverUrl()).into(arrivalsBookImageThreeView);
            }


            arrivalsBookTitleOneView.setText(book1.getName());
            arrivalsBookAuthorOneView.setText(book1.getAuthor());
            arrivalsBookCategorynameOneView.setText(book1.getCategory());
            // The word count is formatted by APUtil.formatNum and put into the book_words string
            // resource.
            arrivalsBookWordsOneView.setText(getString(R.string.book_words, APUtil.formatNum(book1.getWords())));
            arrivalsBookInfoOneView.setText(book1.getIntro());

            arrivalsBookTitleTwoView.setText(book2.getName());
            arrivalsBookAuthorTwoView.setText(book2.getAuthor());
            arrivalsBookInfoTwoView.setText(book2.getIntro());

            arrivalsBookTitleThreeView.setText(book3.getName());
            arrivalsBookAuthorThreeView.setText(book3.getAuthor());
            arrivalsBookInfoThreeView.setText(book3.getIntro());
            // Each slot's tag holds its whole book; onClick casts it back to read the id.
            arrivalsBookClickOneView.setTag(book1);
            arrivalsBookClickTwoView.setTag(book2);
            arrivalsBookClickThreeView.setTag(book3);
            // Keyed tags carry the section name and category for the "more" click. onClick needs
            // both to be non-null, so "more" does nothing until a section has been filled.
            arrivalsBookMoreClickView.setTag(R.id.title, bookRootEntity.getName());
            arrivalsBookMoreClickView.setTag(R.id.type, bookRootEntity.getCategory());
            newBookArrivalsLayout.setVisibility(View.VISIBLE);
        } else {
            if (!isUpDateView) {
                newBookArrivalsLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initHotBookView(View v) {
        hotBookLayout = v.findViewById(R.id.hotbook_boutique_layout);
        hotBookMoreClickView = v.findViewById(R.id.hotbook_more_click);
        hotBookGridView = v.findViewById(R.id.hotbook_gridview);
        hotBookGridView.setFocusable(false);
        // Starts with an empty list; setHotBookViewData later swaps data in through
        // myNotifyDataSetChanged.
        hotBookAdapter = new HotBookAdapter(hotBookGridView, getActivity(), new ArrayList<ShopBookEntity>());
        hotBookGridView.setAdapter(hotBookAdapter);
        hotBookGridView.setItemClick(true);
        hotBookGridView.setOnItemClickListener(this);
        hotBookMoreClickView.setOnClickListener(this);
    }

    /**
     * Any non-empty list replaces the grid's data, with no minimum count. An empty or missing list
     * hides the block only when isUpDateView is false, following the same rule as
     * setNewBookViewData.
     */
    private void setHotBookViewData(ShopBookRootEntity bookRootEntity, boolean isUpDateView) {
        List<ShopBookEntity> datas = new ArrayList<>();
        if (bookRootEntity != null && bookRootEntity.getBooks() != null) {
            datas = bookRootEntity.getBooks();
        }
        if (datas.size() > 0) {
            hotBookAdapter.myNotifyDataSetChanged(datas);
            hotBookLayout.setVisibility(View.VISIBLE);
            // The same keyed-tag scheme as the new-arrivals "more" button, read by the shared case
            // in onClick.
            hotBookMoreClickView.setTag(R.id.title, bookRootEntity.getName());
            hotBookMoreClickView.setTag(R.id.type, bookRootEntity.getCategory());
        } else {
            if (!isUpDateView) {
                hotBookLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sums row heights by taking the tallest attached child in each row and adding it when
     * position i + 1 is a multiple of columns. Positions with no attached child view are skipped.
     * A final row with fewer than columns children is not added. Example, columns 3 with child
     * heights 100, 120, 110, 90: i = 2 adds 120, the fourth child never completes a row, so
     * totalHeight is 120 and the new height is 120 plus 39dp in pixels. If columns is 0 and a
     * child exists, the modulo throws ArithmeticException.
     */
    public void calGridViewWidthAndHeigh(final int columns, final GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int rowHeigh = 0;
        int lastChildHeigh = 0;
        final int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View childView = gridView.getChildAt(i);
            if (childView != null) {
                int chileViewHeigh = childView.getHeight();
                if (chileViewHeigh > rowHeigh) {
                    rowHeigh = chileViewHeigh;
                }
                if ((i + 1) % columns == 0) {
                    totalHeight += rowHeigh;
                    lastChildHeigh = 0;
                    rowHeigh = 0;
                } else {
                    lastChildHeigh = chileViewHeigh;
                }
            }
        }
        // If no full row was measured, the layout params stay untouched.
        if (totalHeight > 0) {
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // A fixed 39dp, converted to pixels for this device, is added to the summed row
            // heights.
            params.height = totalHeight + APUtil.dp2px(getActivity(), 39);
            gridView.setLayoutParams(params);
        }
    }

    @Override
    public void onRefresh() {
        // false makes requestData stop the spinner when the response arrives and leave the screen
        // as it is on failure.
        requestData(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrivals_book_more_click:
            case R.id.hotbook_more_click:
                // Both tags are set only by setNewBookViewData or setHotBookViewData, so before
                // any data arrives the click does nothing.
                if (v.getTag(R.id.title) != null && v.getTag(R.id.type) != null) {
                    String title = (String) v.getTag(R.id.title);
                    String type = (String) v.getTag(R.id.type);
                    Intent intent = new Intent(getActivity(), BookShopListActivity.class);
                    intent.putExtra(BookShopListActivity.TITLE, title);
                    intent.putExtra(BookShopListActivity.TYPE, type);
                    startActivity(intent);
                }
                break;
            case R.id.arrivals_book_click_01:
            case R.id.arrivals_book_click_02:
            case R.id.arrivals_book_click_03:
                // The tag is null until three new books have been shown, so an early tap is
                // ignored.
                if (v.getTag() != null) {
                    ShopBookEntity book = (ShopBookEntity) v.getTag();
                    goToBookDetail(book.getId());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<ShopBookEntity> datas = hotBookAdapter.getDatas();
        // Guards against a position beyond the adapter's list, e.g. a list that shrank after a
        // refresh.
        if (datas.size() <= position) {
            return;
        }
        ShopBookEntity book = datas.get(position);
        goToBookDetail(book.getId());
    }

    private void goToBookDetail(String id) {
        Intent detailIntent = new Intent(getActivity(), BookDetailActivity.class);
        detailIntent.putExtra("id", id);
        startActivity(detailIntent);
    }

    @Override
    public void onContentReload() {

    }

    /**
     * Code 1000 in the response body counts as success; anything else, or a failed call, is a
     * failure. isFirstLoad true switches the content widget to content, or to empty unless the cache
     * is shown. false only stops the refresh spinner and leaves the screen as it is on failure. A
     * successful response is stored as JSON under "book_shop_cache" for the next start.
     */
    public void requestData(boolean isFirstLoad) {
        // The anonymous observer below reads this copy of the flag.
        final boolean isUpDateView = isFirstLoad;
        // Each call observes the LiveData returned by getBookShopInfo with this fragment as
        // lifecycle owner, so results are delivered only while the fragment is active.
        mViewModel.getBookShopInfo().observe(this, new Observer<Resource<BaseEntity<BookCityEntity>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<BookCityEntity>> baseEntityResource) {
                // On a refresh the spinner stops whether or not the request succeeded.
                if (!isUpDateView) {
                    refreshLayout.setRefreshing(false);
                }
                if (baseEntityResource.isSuccess() && 1000 == baseEntityResource.getResource().getCode()) {
                    if (isUpDateView) {
                        baseLayout.showContent();
                    }
                    // Banner, new arrivals and hot books are repainted in that order from one
                    // response.
                    initCycleView(baseEntityResource.getResource().getData().getCarouses());
                    setNewBookViewData(baseEntityResource.getResource().getData().getNewBooks(), isUpDateView);
                    setHotBookViewData(baseEntityResource.getResource().getData().getHotBooks(), isUpDateView);
                    // Only the data part is stored, which is exactly the type onActivityCreated
                    // parses back.
                    SharedPreferenceUtils.setParam(getActivity(), "book_shop_cache", new Gson().toJson(baseEntityResource.getResource().getData()));
                } else {
                    // The cache is read again here, so a failed first load keeps the cached screen
                    // that onActivityCreated already showed.
                    if (isUpDateView && TextUtils.isEmpty((String) SharedPreferenceUtils.getParam(getActivity(), "book_shop_cache", ""))) {
                        baseLayout.showEmpty();
                    }
                }
            }
        });
    }

}
