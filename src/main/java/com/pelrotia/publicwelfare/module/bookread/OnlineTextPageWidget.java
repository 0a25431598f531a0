/*
 * Paints a reader page: the background, a centred loading message, a chapter-title block at the
 * top of each page, a header strip and a footer. The background comes from a resource bitmap, an
 * image file, one colour, or a text and background colour pair, and night mode overrides all of
 * them. The header strip holds the book or chapter title, an optional declaration badge, a clock,
 * a battery gauge and "page x/y". The colour, size and typeface setters push values into the
 * paints of the base page and of both areas. Painting also records results that getters return:
 * pageNumber and pageTotalNumber from the header, and chapterString from the footer, so these
 * reflect the last page painted.
 */
package com.pelrotia.publicwelfare.module.bookread;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.utils.BitmapUtil;
import com.pelrotia.baselibrary.utils.LogUtils;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.bookread.book.ChapterBook;
import com.pelrotia.publicwelfare.module.bookread.book.MixBook;
import com.pelrotia.publicwelfare.module.bookread.provider.OfflineBookBaseProvider;
import com.pelrotia.publicwelfare.utils.ReadMiscUtil;
import com.pelrotia.readlibrary.reader.PaintContext;
import com.pelrotia.readlibrary.reader.book.Book;
import com.pelrotia.readlibrary.reader.text.model.TextPage;
import com.pelrotia.readlibrary.reader.text.model.TextPageNum;
import com.pelrotia.readlibrary.reader.view.ITextPageArea;
import com.pelrotia.readlibrary.reader.view.TextPageWidget;
import com.pelrotia.readlibrary.reader.view.ZLAndroidColorUtil;
import com.pelrotia.readlibrary.utils.PixelUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OnlineTextPageWidget extends TextPageWidget {
    protected Context context;
    public HeaderArea headerArea;
    public FooterArea footerArea;
    /**
     * Pen position for the loading text, set by onSizeChanged; it stays 0,0 until the first size
     * change.
     */
    private int leftOfLoading;
    private int topOfLoading;
    private int colorTextNormal;
    private int colorTextNight;
    private int colorBgNight;
    /**
     * When true, paintWallpaper ignores every wallpaper source and fills with colorBgNight.
     */
    private boolean isInNightMode;
    private Bitmap wallPaperBitmap;
    /**
     * -1 means no resource is chosen, and then setWallpaperFromResource decodes nothing.
     */
    private int wallPaperResId;
    private Paint bitmapPaint;
    /**
     * Reused for each wallpaper draw, so painting does not allocate new rectangles.
     */
    private Rect tmpRectSrc;
    private Rect tmpRectDst;
    private String stringLoading;
    /**
     * -1 means no level is known yet, and HeaderArea then skips the battery gauge.
     */
    private int batteryLevel;
    protected static final int ID_VIEW_TEXT = 1;
    /**
     * When true, the header draws the declaration label and icon, and setTextColor recolours the
     * icon.
     */
    public boolean hasDeclare;

    /**
     * Returns the footer text written by FooterArea.paintRight on the last paint, either a
     * progress percentage or an unread-chapter count. It is empty when that calculation returned
     * -1.
     */
    public String getChapterString() {
        return chapterString;
    }

    private String chapterString;
    public OnlineTextPageWidget(Context context) {
        super(context);
        // This must be set before the areas are built, because the HeaderArea and FooterArea
        // constructors read context for display metrics.
        this.context = context;
        this.headerArea = new HeaderArea();
        this.footerArea = new FooterArea();

        colorTextNormal = Color.parseColor("#000000");
        colorTextNight = Color.parseColor("#454545");
        colorBgNight = Color.parseColor("#000000");
        isInNightMode = false;
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        wallPaperBitmap = null;
        wallPaperResId = -1;
        tmpRectSrc = new Rect();
        tmpRectDst = new Rect();
        stringLoading = "加载中...";
        batteryLevel = -1;
        hasDeclare = false;
    }

    /**
     * Clamps to 0..100, so 130 is stored as 100 and -5 as 0. Passing -1 stores 0, so this method
     * cannot bring back the "unknown" state that hides the gauge.
     */
    public void setBatteryLevel(int level) {
        level = Math.max(0, level);
        level = Math.min(100, level);
        batteryLevel = level;
    }

    /**
     * Only the text colour changes here. The black background is chosen later by paintWallpaper,
     * which reads isInNightMode on the next paint.
     */
    public void setInNightMode(boolean nightMode) {
        isInNightMode = nightMode;
        if (!isInNightMode) {
            setTextColor(colorTextNormal);
        } else {
            setTextColor(colorTextNight);
        }
    }

    /**
     * Sets one colour on the page paint and on every header and footer paint, including the
     * battery paints, then repaints. The header's titlePaint is not set here; HeaderArea.paint
     * copies it from textPaint each time.
     */
    public void setTextColor(int color) {
        pageContext.paintContext.textPaint.setColor(color);
        headerArea.textPaint.setColor(color);
        headerArea.paint.setColor(color);
        headerArea.textPaintBattery.setColor(color);
        footerArea.textPaint.setColor(color);
        footerArea.textPaintBattery.setColor(color);
        footerArea.paint.setColor(color);
        pageContext.getITextView().repaint();

        // The declaration icon is decoded on first use and tinted to match the text. A decode
        // failure is swallowed and leaves the icon null, so no tinting takes place.
        if (hasDeclare) {
            if (headerArea.bitmapDeclare == null) {
                try {
                    headerArea.bitmapDeclare = BitmapFactory.decodeResource(context.getResources(), R.drawable.tips_declare);
                } catch (Exception e) {

                }
            }
            if (headerArea.bitmapDeclare != null) {
                headerArea.bitmapDeclare = ReadMiscUtil.rebuildBitmapWithColor(headerArea.bitmapDeclare, color);
            }
        }
    }

    /**
     * Converts the size to pixels once and applies it to header text, footer text and the footer
     * battery paint. The page body, the header battery paint and titlePaint keep their sizes.
     * Example: 14 in COMPLEX_UNIT_SP with a scaledDensity of 2 gives 28 px.
     */
    public void setTextSize(int unit, float textSize) {
        DisplayMetrics metrics = pageContext.context.getResources().getDisplayMetrics();
        float pxSize = TypedValue.applyDimension(unit, textSize, metrics);
        headerArea.textPaint.setTextSize(pxSize);
        footerArea.textPaint.setTextSize(pxSize);
        footerArea.textPaintBattery.setTextSize(pxSize);
    }

    /**
     * Picks the setter that matches the reader's source; a source value other than these four
     * changes nothing.
     */
    public void setWallpaperAutoMatch(WallpaperReader wallpaperReader) {
        if (wallpaperReader.from == WallpaperReader.FROM_RESOURCE) {
            setWallpaperFromResource(wallpaperReader.resId);
        } else if (wallpaperReader.from == WallpaperReader.FROM_COLOR) {
            setWallpaperFromColor(wallpaperReader.colorText);
        } else if (wallpaperReader.from == WallpaperReader.FROM_DOUBLE_COLOR) {
            setWallpaperFromDoubleColor(wallpaperReader.colorText, wallpaperReader.colorBg);
        } else if (wallpaperReader.from == WallpaperReader.FROM_FILE) {
            setWallpaperFromFile(wallpaperReader.path);
        }
    }

    /**
     * Recycles the previous bitmap before replacing it. RGB_565 drops alpha and uses two bytes per
     * pixel. The average colour becomes pc.bgColor whenever the bitmap is drawn. Setting
     * isWallPaperPortrait to true marks the new bitmap as unrotated, so paintWallpaper rotates it
     * when the screen is landscape.
     */
    public void setWallpaperFromResource(int resId) {
        if (wallPaperBitmap != null) {
            wallPaperBitmap.recycle();
            wallPaperBitmap = null;
        }
        wallpaperFrom = WallpaperReader.FROM_RESOURCE;
        wallPaperResId = resId;
        // With -1 no bitmap is loaded, so paintWallpaper falls back to white for this source.
        if (wallPaperResId != -1) {
            Resources resources = pageContext.context.getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            wallPaperBitmap =
                    BitmapFactory.decodeResource(resources, wallPaperResId, options);
            wallPaperBitmapColor = ZLAndroidColorUtil.rgb(ZLAndroidColorUtil.getAverageColor(wallPaperBitmap));
            isWallPaperPortrait = true;
        }
        setTextColor(colorTextNormal);
        pageContext.getITextView().repaint();
    }

    /**
     * Only the colour is stored; paintWallpaper fills the canvas with it, and text goes back to
     * the normal colour.
     */
    public void setWallpaperFromColor(int color) {
        if (wallPaperBitmap != null) {
            wallPaperBitmap.recycle();
            wallPaperBitmap = null;
        }
        wallpaperFrom = WallpaperReader.FROM_COLOR;
        wallPaperColor = color;
        setTextColor(colorTextNormal);
        pageContext.getITextView().repaint();
    }

    /**
     * Same as the single-colour mode, except that the caller's text colour replaces
     * colorTextNormal.
     */
    public void setWallpaperFromDoubleColor(int textColor, int bgColor) {
        if (wallPaperBitmap != null) {
            wallPaperBitmap.recycle();
            wallPaperBitmap = null;
        }

        wallpaperFrom = WallpaperReader.FROM_DOUBLE_COLOR;
        wallPaperColor = bgColor;
        setTextColor(textColor);
        pageContext.getITextView().repaint();
    }

    /**
     * An empty path leaves no bitmap, so paintWallpaper paints white. As with resources, the
     * average colour and the portrait flag are reset for the new image.
     */
    public void setWallpaperFromFile(String filepath) {
        if (wallPaperBitmap != null) {
            wallPaperBitmap.recycle();
            wallPaperBitmap = null;
        }
        wallpaperFrom = WallpaperReader.FROM_FILE;
        if (!TextUtils.isEmpty(filepath)) {
            wallPaperBitmap = BitmapUtil.decodeImage(filepath);
            wallPaperBitmapColor = ZLAndroidColorUtil.rgb(ZLAndroidColorUtil.getAverageColor(wallPaperBitmap));
            isWallPaperPortrait = true;
        }
        setTextColor(colorTextNormal);
        pageContext.getITextView().repaint();
    }

    /**
     * A null typeface falls back to the default normal style. Only header textPaint and the two
     * footer paints change; the page body and the header title keep their typefaces.
     */
    public void setTypeface(Typeface typeface) {
        if (typeface == null) {
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        }
        if (headerArea != null) {
            headerArea.textPaint.setTypeface(typeface);
        }
        if (footerArea != null) {
            footerArea.textPaint.setTypeface(typeface);
            footerArea.textPaintBattery.setTypeface(typeface);
        }
    }

    public boolean isInNightMode() {
        return isInNightMode;
    }

    /**
     * Chooses the title width budget in HeaderArea.paint and, in the footer, a percentage versus
     * an unread-chapter count.
     */
    public void setIsNativeBook(boolean isNativeBook) {
        this.isNativeBook = isNativeBook;
    }

    private boolean isNativeBook;

    /**
     * Frees the wallpaper bitmap. Afterwards, resource and file sources paint the white fallback
     * until a setter loads a new image.
     */
    public void close() {
        if (wallPaperBitmap != null) {
            wallPaperBitmap.recycle();
            wallPaperBitmap = null;
        }
    }

    /**
     * Draws with the position computed in onSizeChanged; before that the text sits at 0,0.
     */
    public void paintStateLoadingPage(TextPage page) {
        TextPaint textPaint = paintContext.textPaint;
        paintContext.drawText(stringLoading, leftOfLoading, topOfLoading, textPaint);
    }

    private boolean isWallPaperPortrait;
    private int wallPaperColor;
    private int wallPaperBitmapColor;
    private int wallpaperFrom;

    @Override
    protected void paintWallpaper(PaintContext pc) {
        Canvas canvas = pc.canvas();
        // This default is set first, and every branch below overwrites it with the colour actually
        // painted.
        pc.bgColor = wallPaperColor;
        if (!isInNightMode) {
            boolean bDrawn = false;
            // Bitmap sources are used only while the bitmap exists and is not recycled; otherwise
            // control falls through to the white fill.
            if ((wallpaperFrom == WallpaperReader.FROM_RESOURCE || wallpaperFrom == WallpaperReader.FROM_FILE) && wallPaperBitmap != null && !wallPaperBitmap.isRecycled()) {
                // Example: a 720x1280 portrait image turns 270 degrees into 1280x720 in landscape.
                // Back in portrait it turns 90 degrees, completing a full turn. The flag stops the
                // image from being rotated again on every paint.
                int ori = context.getResources().getConfiguration().orientation;
                // rotate the wallpaper bitmap to match the current orientation
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    if (isWallPaperPortrait) {
                        wallPaperBitmap = BitmapUtil.rotate(wallPaperBitmap, 270);
                        isWallPaperPortrait = false;
                    }
                } else {
                    if (!isWallPaperPortrait) {
                        wallPaperBitmap = BitmapUtil.rotate(wallPaperBitmap, 90);
                        isWallPaperPortrait = true;
                    }
                }

                // Maps the whole bitmap onto the whole canvas, so the image is stretched to fit
                // without keeping its aspect ratio.
                tmpRectSrc.set(0, 0, wallPaperBitmap.getWidth(), wallPaperBitmap.getHeight());
                tmpRectDst.set(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.drawBitmap(wallPaperBitmap, tmpRectSrc, tmpRectDst, bitmapPaint);
                pc.bgColor = wallPaperBitmapColor;
                bDrawn = true;
            } else if (wallpaperFrom == WallpaperReader.FROM_COLOR || wallpaperFrom == WallpaperReader.FROM_DOUBLE_COLOR) {
                canvas.drawColor(wallPaperColor);
                pc.bgColor = wallPaperColor;
                bDrawn = true;
            }
            if (!bDrawn) {
                canvas.drawColor(Color.WHITE);
                pc.bgColor = Color.WHITE;
            }
        } else {
            // Night mode ignores the wallpaper completely.
            canvas.drawColor(colorBgNight);
            pc.bgColor = colorBgNight;
        }
    }

    @Override
    public void paintStatePage(TextPage page, int state) {
        // Only the other-loading state draws anything, the loading text; every other state paints
        // nothing here.
        if (MixBook.STATE_OTHER_LOADING == state) {
            paintStateLoadingPage(page);
        }
    }

    /**
     * Centres the loading text, which uses the text size as its height. Example: view 1080x1920,
     * text width 240, size 40 gives left (1080-240)/2 = 420 and top (1920-40)/2 = 940. Because top
     * is used as the baseline, the glyphs sit just above the vertical centre.
     */
    @Override
    public void onSizeChanged() {
        int widthView = getWidth();
        int hightView = getHeight();
        TextPaint textPaint = paintContext.textPaint;
        int width = (int) textPaint.measureText(stringLoading);
        int height = (int) textPaint.getTextSize();
        leftOfLoading = (widthView - width) / 2;
        topOfLoading = (hightView - height) / 2;
    }

    @Override
    public ITextPageArea getHeaderArea() {
        return headerArea;
    }

    @Override
    public ITextPageArea getFooterArea() {
        return footerArea;
    }

    /**
     * A new header is built for each call. Its line breaks are computed at that moment from the
     * current view width.
     */
    @Override
    public ITextPageArea getPageHeader(TextPage page) {
        return new PageHeader(page);
    }

    /**
     * The chapter title block drawn under the header strip, wrapped to at most two lines.
     */
    class PageHeader implements ITextPageArea {
        private TextPage page;
        private int height;
        public TextPaint textPaint;
        private int textSize;
        private int descent;
        private List<String> lineInfoList;

        public PageHeader(TextPage page) {
            this.page = page;
            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            // Uses the saved font size in dp plus 4, rounded to the nearest pixel. Example: 18 dp
            // at density 3 gives 22 * 3 = 66 px.
            textSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SharedPreferenceUtils.getFontSizeDp(context)+4, context.getResources().getDisplayMetrics()) + 0.5F); // dp => px
            textPaint.setTextSize(textSize);
            // The descent lifts each baseline so descenders stay inside their line slot.
            descent = (int) textPaint.getFontMetrics().descent;
            lineInfoList = new ArrayList<String>();
            fill();
        }

        /**
         * Only a ChapterBook supplies a title. With an empty title the list stays empty and the
         * height stays 0, so this block takes no space and paints nothing.
         */
        private void fill() {
            lineInfoList.clear();
            height = 0;
            Book book = null;
            if (page.model != null) {
                book = page.model.book;
            }
            String chapterName = null;
            if (book != null) {
                if (book instanceof ChapterBook) {
                    chapterName = ((ChapterBook)book).getChapterTitle();
                }
            }
            if (TextUtils.isEmpty(chapterName)) return;
            int stringIndex = 0;
            int widthText = getWidth() - getLeftPadding() - getRightPadding();
            // split the chapter title into at most two lines
            while (chapterName.length() > 0) {
                // breakText returns how many leading characters fit in widthText. If none fit, the
                // loop stops. After the second line the rest of the title is dropped without an
                // ellipsis.
                stringIndex = textPaint.breakText(chapterName, true, widthText, null);
                if (stringIndex <= 0) break;
                String s = chapterName.substring(0, stringIndex);
                lineInfoList.add(s);
                if (lineInfoList.size() >= 2) break;
                chapterName = chapterName.substring(stringIndex);
            }
            // Height is n lines, plus half a line per gap, plus one and a half lines of padding.
            // Example with 66 px text: two lines give 132 + 33 + 99 = 264, and one line gives 66 +
            // 0 + 99 = 165.
            height = textSize * lineInfoList.size();
            height += (textSize * (lineInfoList.size() - 1) / 2);
            height += textSize * 3 / 2;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void paint(PaintContext pc, TextPage page) {
            if (lineInfoList.size() <= 0) return;
            // Colour and typeface are copied from the page paint each time, so the title follows
            // night mode and font changes.
            textPaint.setColor(pc.textPaint.getColor());
            try {
                Typeface typeface = pc.textPaint.getTypeface();
                if (typeface != null)
                    textPaint.setTypeface(pc.textPaint.getTypeface());
            } catch (Exception e) {

            }
            // The block starts below the header strip, or at 0 when there is no header area.
            int top = getHeaderArea() != null ? getHeaderArea().getHeight() : 0;
            int widthView = pc.getWidth();
            int paddingLeft = getLeftPadding();
            // The first line starts half a line down. Each baseline sits at slot top + size -
            // descent, and the slots step by 1.5 lines. Example: header 108, size 66 gives the
            // first slot at 141 and the second at 240.
            int topOfTitle = top + textSize / 2;
            for (int i = 0; i < lineInfoList.size(); i++) {
                pc.drawText(lineInfoList.get(i), getLeftPadding(), topOfTitle + textSize - descent, textPaint);
                topOfTitle += textSize * 3 / 2;
            }
            Canvas canvas = pc.canvas();
            // After the loop, topOfTitle is one step past the last line, so the divider sits below
            // the title in the text colour.
            canvas.drawLine(paddingLeft, topOfTitle, widthView - paddingLeft, topOfTitle, textPaint);
        }

        @Override
        public String getText() {
            // Joins the wrapped lines with no separator, giving back the title as shown, up to two
            // lines long.
            StringBuilder text = new StringBuilder();
            for (String s : lineInfoList) {
                text.append(s);
            }
            return text.toString();
        }
    }

    // ////////////////////////////////////////////////////// //
    // ///////////////  Header Area //////////////// //
    // ////////////////////////////////////////////////////// //
    public class HeaderArea implements ITextPageArea {
        /**
         * Formats the clock as 24-hour hours and minutes. Each area keeps its own formatter.
         */
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        private Paint paint = new Paint();
        public TextPaint textPaint;
        private int textHeight;
        public TextPaint textPaintBattery;
        private int height;
        private int descent;
        public Bitmap bitmapDeclare;
        public TextPaint titlePaint;

        private Rect tmpRect;

        public HeaderArea() {
            paint.setAntiAlias(true);

            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            // 12 dp rounded to whole pixels; for example, 36 px at density 3.
            textHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics()) + 0.5F); // dp
            // => px
            textPaint.setTextSize(textHeight);

            textPaintBattery = new TextPaint();
            textPaintBattery.setAntiAlias(true);
            int iSmallSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()) + 0.5F); // dp
            // => px
            textPaintBattery.setTextSize(iSmallSize);

            // The strip is one text line with 12 dp above and below; for example, 36 + 2 * 36 =
            // 108 px at density 3.
            height = textHeight + PixelUtil.dpToPx(context, 12) * 2;
            descent = (int) textPaint.getFontMetrics().descent;

            bitmapDeclare = null;
            titlePaint = new TextPaint();
            titlePaint.setAntiAlias(true);
            titlePaint.setTextSize(textHeight);
            tmpRect = new Rect();
        }

        /**
         * x is the right limit for the title and width is the full title's measured width. If the
         * title fits, it comes back unchanged. Otherwise it tries the longest prefix plus "..."
         * first and shortens one character at a time. If even a single character plus "..." does
         * not fit, the loop ends and the full title is returned.
         */
        public String ellipsizeTitle(String title, int x, int width) {
            if (width + getLeftPadding() > x) {
                for (int a = title.length() - 1; a > 0; a--) {
                    if ((int) titlePaint.measureText(title.substring(0, a) + "...") + getLeftPadding() <= x)
                        return title.substring(0, a) + "...";
                }
            }
            return title;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void paint(PaintContext pc, TextPage page) {
            //paint chapter title
            Book book = null;
            if (page.model != null) {
                book = page.model.book;
            }
            if (book != null) {
                // A ChapterBook shows the chapter title in place of the book title.
                String title = book.getTitle();
                if( book instanceof ChapterBook ) {
                    title = ((ChapterBook)book).getChapterTitle();
                }
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                // The width comes from the default display, not from this view.
                int screenWidth = display.getWidth();

                int width = (int) (titlePaint.measureText(title) + 0.5F);
                // For online books the title must end 40 px plus the left padding before the
                // screen's middle, where paintMiddlePageNum draws. Native books may run to 100 dp
                // short of the right side of the screen.
                int right = screenWidth / 2 - 40 - getLeftPadding();

                Canvas canvas = pc.canvas();
                titlePaint.setColor(textPaint.getColor());
                if (!isNativeBook)
                    canvas.drawText(ellipsizeTitle(title, right, width), getLeftPadding(), height - descent - PixelUtil.dpToPx(context, 12), titlePaint);
                else
                    canvas.drawText(ellipsizeTitle(title, screenWidth - getLeftPadding() - PixelUtil.dpToPx(context, 100), width), getLeftPadding(), height - descent - PixelUtil.dpToPx(context, 12), titlePaint);
            }

            // X of the right edge for the clock; 0 means no badge was drawn.
            int of = 0;
            if (hasDeclare) {
                if (bitmapDeclare == null) {
                    try {
                        bitmapDeclare = BitmapFactory.decodeResource(context.getResources(), R.drawable.tips_declare);
                    } catch (Exception e) {

                    }
                }
                if (bitmapDeclare != null) {
                    int x = getWidth() - getRightPadding();
                    String text = "声明";
                    int offsetText = (int) (textPaint.measureText(text));
                    // The label is right-aligned to the padding, and the icon sits 2 dp to its
                    // left, roughly centred on the text line.
                    pc.drawText(text, x - offsetText, height - descent - PixelUtil.dpToPx(context, 12), textPaint);
                    of = x - (offsetText + PixelUtil.dpToPx(context, 2) + bitmapDeclare.getWidth());
                    int y = height - textHeight - PixelUtil.dpToPx(context, 12) + ((textHeight - bitmapDeclare.getHeight()) / 2 - descent / 2);
                    pc.drawBitmap(bitmapDeclare, of, y);
                }
            }

            // With no badge, the clock is right-aligned to the padding; otherwise it ends 6 dp
            // left of the icon.
            if (of == 0) {
                //整个屏幕宽度
                of = getWidth() - getRightPadding();
            } else {
                of = of - PixelUtil.dpToPx(context, 6);
            }

            Canvas canvas = pc.canvas();
            String time;
            // Reads the current time on each paint, so the clock only advances when the page is
            // repainted.
            Date date = Calendar.getInstance().getTime();
            time = timeFormat.format(date);
            int offsetHour = (int) (textPaint.measureText(time));
            int xHour = of - offsetHour;
            canvas.drawText(time, xHour, height - descent - PixelUtil.dpToPx(context, 12), textPaint);

            // A full-width divider 3 dp above the bottom of the strip, in the text colour.
            canvas.drawLine(0, height - PixelUtil.dpToPx(context, 3), getWidth(), height - PixelUtil.dpToPx(context, 3), textPaint);

            // Reused here as a vertical reference, 12 dp above the bottom of the strip.
            of = height - PixelUtil.dpToPx(context, 12);
            if (batteryLevel != -1) {
                int w_battery = PixelUtil.dpToPx(context, 24);
                int h_battery = PixelUtil.dpToPx(context, 12);
                // The body is 24 dp wide, twice its 12 dp height, so subtracting 2 * h_battery
                // plus 10 dp ends the body 10 dp left of the clock.
                int x_battery = xHour - h_battery * 2 - PixelUtil.dpToPx(context, 10);
                // Example at density 3: height 108 gives of = 72 and y_battery = 72 - 36 - 3 = 33.
                int y_battery = of - PixelUtil.dpToPx(context, 12) - PixelUtil.dpToPx(context, 1);

                // When the body is shorter than the text above its descent, it is pushed down so
                // its bottom lines up with the text baseline.
                if (h_battery < textHeight - descent)
                    y_battery += textHeight - descent - h_battery;

                tmpRect.set(
                        x_battery,
                        y_battery,
                        x_battery + w_battery,
                        y_battery + h_battery);
                int lineWidth = PixelUtil.dpToPx(context, 1);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(lineWidth);
                canvas.drawRect(tmpRect, paint);
                // The inner top just inside the stroke; it positions the terminal nub below.
                int yTop = y_battery + lineWidth + 1;
                int levelWidth = (int) (textPaintBattery.measureText(Integer.toString(batteryLevel)) + 0.5F);
                int yBase = (int) textPaintBattery.getFontMetrics().descent;
                int xLevel = x_battery + (w_battery - levelWidth) / 2;
                // Centres the level number vertically in the body, taking half the battery font's
                // descent into account.
                int yLevel = y_battery + h_battery - ((h_battery - (int)textPaintBattery.getTextSize())/2+yBase/2);

                canvas.drawText(Integer.toString(batteryLevel), xLevel, yLevel, textPaintBattery);
                // battery terminal
                tmpRect.set(
                        x_battery + w_battery,
                        yTop + 1 + PixelUtil.dpToPx(context, 1),
                        x_battery + w_battery + lineWidth * 5 / 2,
                        yTop + h_battery - (lineWidth + 1) * 2 -1 - PixelUtil.dpToPx(context, 1));
                canvas.drawRect(tmpRect, paint);
            }
            paintMiddlePageNum(pc, page);
        }

        /**
         * Needs both the page and the page index to be ready. The last page reports the total, and
         * the first page reports 1. Any other page adds one to its zero-based index. Example: 10
         * regions and an index of 3 give "第4/10页". A negative index skips drawing and leaves the
         * stored numbers unchanged.
         */
        protected void paintMiddlePageNum(PaintContext pc, TextPage page) {
            if (page.state != TextPage.STATE_READY) {
                return;
            }
            TextPageNum textPageNum = page.model.textPageNum;
            if (textPageNum.state != TextPageNum.STATE_READY) return;
            int totalPage = textPageNum.regionList.size();
            int curPage;
            if (page.endCursor.isLast()) {
                curPage = totalPage;
            } else if (page.startCursor.isFirst()) {
                curPage = 1;
            } else {
                curPage = textPageNum.getPageNum(page.startCursor);
                if( curPage >= 0 )
                    curPage++;
            }
            if (totalPage > 0 && curPage > 0) {
                // These are written as a side effect of painting and read through getPageNumber
                // and getPageTotalNumber.
                pageNumber = curPage;
                pageTotalNumber = totalPage;
                String text = "第" + curPage + "/" + totalPage + "页";
                LogUtils.e("eeee","saaaaaaaaa----"+text);
                int textWidth = (int) (textPaint.measureText(text) + 0.5F);
                // Centres the text between the left and right padding.
                int x = getLeftPadding() + (getWidth() - getLeftPadding() - getRightPadding()) / 2 - textWidth / 2;
                Canvas canvas = pc.canvas();
                canvas.drawText(text, x, height - descent - PixelUtil.dpToPx(context, 12), textPaint);
            }
        }

        @Override
        public String getText() {
            return null;
        }
    }

    // ////////////////////////////////////////////////////// //
    // ///////////////  Footer Area //////////////// //
    // ////////////////////////////////////////////////////// //
    public class FooterArea implements ITextPageArea {
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        private Paint paint = new Paint();
        private TextPaint textPaint;
        private int textSize;
        private TextPaint textPaintBattery;
        private int descent;
        private int height;
        private Rect tmpRect;

        public FooterArea() {
            paint.setAntiAlias(true);

            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics()) + 0.5F); // dp => px
            textPaint.setTextSize(textSize);

            textPaintBattery = new TextPaint();
            textPaintBattery.setAntiAlias(true);
            int iSmallSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()) + 0.5F); // dp => px
            textPaintBattery.setTextSize(iSmallSize);

            // The descent keeps the baseline at the same offset used in paintLeft and
            // paintMiddlePagePercent.
            descent = (int) textPaint.getFontMetrics().descent;
            height = textSize + PixelUtil.dpToPx(context, 12) - descent;
            height = PixelUtil.dpToPx(context, 0);
            tmpRect = new Rect();
        }

        @Override
        public int getHeight() {
            return height;
        }

        /**
         * Only the left and right parts are painted; nothing in paint calls
         * paintMiddlePagePercent.
         */
        @Override
        public void paint(PaintContext pc, TextPage page) {
            paintLeft(pc, page);
            paintRight(pc, page);
        }

        private void paintLeft(PaintContext pc, TextPage page) {
            Canvas canvas = pc.canvas();
            int x = getLeftPadding();
            // The footer's top edge, measured from the bottom of the whole widget.
            int y = OnlineTextPageWidget.this.getHeight() - getHeight();
            String time;
            Date date = Calendar.getInstance().getTime();
            time = timeFormat.format(date);
            time = "";
            canvas.drawText(time, x, y + textSize - descent, textPaint);
        }


        /**
         * Returns early unless the page is ready. If the byte span is not positive, or an
         * exception is logged, the text shows 0%. Otherwise the first page shows 0 and the last
         * shows 100. A middle page shows the start byte of the end cursor's paragraph over the
         * span, times 100, clamped to 0..100.
         */
        protected void paintMiddlePagePercent(PaintContext pc, TextPage page) {
            int percent = 0;
            if (page.state != TextPage.STATE_READY) {
                return;
            }
            try {
                int length = page.model.endByteIndex - page.model.startByteIndex;
                if (length > 0) {
                    if (page.endCursor.isLast()) {
                        percent = 100;
                    } else {
                        if (!page.startCursor.isFirst()) {
                            percent = (int) ((float) page.endCursor.paragraph.startByteIndex / length * 100);
                            percent = Math.max(percent, 0);
                            percent = Math.min(percent, 100);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.x(e);
            }
            String text = "" + percent + "" + "%";

            int textWidth = (int) (textPaint.measureText(text) + 0.5F);
            int x = getLeftPadding() + (getWidth() - getLeftPadding() - getRightPadding()) / 2 - textWidth / 2;
            int y = OnlineTextPageWidget.this.getHeight() - getHeight();
            Canvas canvas = pc.canvas();
            canvas.drawText(text, x, y + textSize - descent, textPaint);
        }

        /**
         * Native books store a percentage; other books store how many chapters remain.
         */
        private void paintRight(PaintContext pc, TextPage page) {
            if (!isNativeBook)
                paintRightOfChapterRemain(pc, page);
            else
                paintRightOfProgress(pc, page);
        }

        /**
         * Clears chapterString first, so a -1 result leaves it empty. Nothing is drawn here; the
         * text is only stored.
         */
        private void paintRightOfProgress(PaintContext pc, TextPage page) {
            int percent = 0;
            chapterString = "";
            percent = calculateProgress(page);
            if (-1 == percent) {
                return;
            }
            String text = "" + percent + "" + "%";
            chapterString = text;
        }

        /**
         * Returns -1 for a page that is not ready or for an empty byte span. The last page returns
         * 100, and that check runs before the first-page check, which returns 0. Otherwise the
         * result is the start paragraph's offset times 100 over the span, clamped. Example: span
         * 1000..5000 with the paragraph at 2000 gives 1000 * 100 / 4000 = 25. An exception is
         * logged and returns -1.
         */
        public int calculateProgress(TextPage page) {
            int percent = -1;
            try {
                if (page.state != TextPage.STATE_READY) {
                    return percent;
                }

                int length = page.model.endByteIndex - page.model.startByteIndex;
                if (length == 0) {
                    return -1;
                }

                if (page.endCursor.isLast()) {
                    return 100;
                }

                if (page.startCursor.isFirst()) {
                    return 0;
                }

                if (!page.startCursor.isFirst()) {
                    percent = (int) ((float)((page.startCursor.paragraph.startByteIndex - page.model.startByteIndex) * 100) / (float)length);
                    percent = Math.max(percent, 0);
                    percent = Math.min(percent, 100);
                    return percent;
                }
            } catch (Exception e) {
                LogUtils.x(e);
            }
            return percent;
        }

        /**
         * On success, stores the count followed by "章未读"; otherwise leaves chapterString empty.
         */
        private void paintRightOfChapterRemain(PaintContext pc, TextPage page) {
            int percent = 0;
            chapterString = "";
            percent = calculateChapterRemain(page);
            if (-1 == percent) {
                return;
            }
            String text = "" + percent + "" + "章未读";
            chapterString = text;
        }

        /**
         * Returns -1 unless the book is a ChapterBook with a chapter id and the provider is an
         * OfflineBookBaseProvider whose list contains that id. Ids are compared as strings. The
         * result counts the chapters after the match: with 50 chapters and a match at index 10, it
         * returns 50 - 10 - 1 = 39.
         */
        private int calculateChapterRemain(TextPage page) {
            Book book = null;
            if (page.model != null) {
                book = page.model.book;
            }
            String chapterId = null;
            if (book != null) {
                if (book instanceof ChapterBook) {
                    chapterId = ((ChapterBook)book).getChapterId();
                }
            }
            if (TextUtils.isEmpty(chapterId)) return -1;

            List<BookChapterEntity> chapterList = null;
            if (bookProvider != null && bookProvider instanceof OfflineBookBaseProvider) {
                chapterList = ((OfflineBookBaseProvider) bookProvider).offlineBook.getChapterList();
            }
            if (chapterList != null && chapterList.size() > 0) {
                for(int i = 0; i < chapterList.size(); i++) {
                    if (chapterId.equals(chapterList.get(i).getId() + "")) {
                        return chapterList.size()-i-1;
                    }
                }
            }
            return -1;
        }

        @Override
        public String getText() {
            return null;
        }
    }

    /**
     * The number stored by the last ready header paint; 0 before any page number has been drawn.
     */
    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageTotalNumber() {
        return pageTotalNumber;
    }

    private int pageNumber;
    private int pageTotalNumber;
}
