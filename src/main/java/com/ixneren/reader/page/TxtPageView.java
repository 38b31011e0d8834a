/*
 * Renders a paged plain-text chapter reader into an off-screen bitmap and turns pages on a
 * horizontal fling. loadPageList parses a chapter string made of an h3 title followed by body
 * paragraphs. It wraps the text to the view width with the shared paints, splits the lines into
 * pages, appends the chapter and draws its first page. drawContent paints the title and one page
 * into mCurBitmap, which onDraw only copies to the screen. The fling handler moves through pages
 * and chapters via lastPage and nextPage, and the listener hears of size changes and of reaching
 * the end of the last loaded chapter. onSizeChanged must run before any loading or drawing, since
 * the wrapping, page height and bitmap all use the view size.
 */
package com.ixneren.reader.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class TxtPageView extends View {

    private static final String TAG = "TxtPageView";

    /**
     * 当前View宽度和高度
     */
    private int mViewWidth = 0, mViewHeight = 0;
    /**
     * 当前章节的标题、正文字体大小
     */
    private float mTitleFontSize = sp2px(28F), mTextFontSize = sp2px(17F);
    /**
     * 两边的 padding
     */
    private int mPaddingLeft = DensityUtil.dp2px(21), mPaddingRight = DensityUtil.dp2px(21);
    /**
     * 当前章节的标题、正文画笔对象
     */
    private TextPaint mTitlePaint, mTextPaint;
    /**
     * 标题、正文行高
     */
    private float mTitleLineHeight, mTextLineHeight;
    /**
     * 缩进符号
     */
    private String mIndentSign;
    /**
     * 段间距
     */
    private float mParagraphSpace;
    /**
     * 段落分隔符
     */
    private String mParagraphSeparator;
    private OnTxtPageListener mPageTxtListener;
    private List<TxtChapter> mChapterList;
    /**
     * The chapter is 1-based (list index plus one) and the page is a 0-based index into that
     * chapter's page list; both stay -1 until the first drawContent.
     */
    private int mCurChapter = -1, mCurPage = -1;

    private GestureDetector mGestureDetector;
    /**
     * onDown returns true so the detector keeps tracking the gesture; without it no fling would be
     * reported.
     */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LogUtils.d("audioseekbar", "单击：" + e.getX());
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LogUtils.d("GestureDemoView", "onScroll() distanceX = " + distanceX);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Before anything is drawn mCurChapter is -1, so flings are passed on instead of
            // indexing the chapter list.
            if (mCurChapter < 1) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }
            // Only horizontal travel counts: moving more than 200 px to the right goes back a
            // page, and more than 200 px to the left goes forward; velocity is not checked.
            if (e2.getRawX() - e1.getRawX() > 200) {//页面——上一页

                lastPage();
                return true;
            }

            if (e1.getRawX() - e2.getRawX() > 200) { //页面——下一页

                nextPage();
                return true;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    /**
     * onChange reports the new view size; onLoadNextChapter reports the current chapter number
     * when paging past the last page of the last loaded chapter.
     */
    public interface OnTxtPageListener {


        void onChange(int width, int height);


        void onLoadNextChapter(int mCurChapter);
    }

    public TxtPageView(Context context) {
        this(context, null);
    }

    public TxtPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TxtPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * 初始化方法
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        mChapterList = new ArrayList<>();
        mGestureDetector = new GestureDetector(context, mGestureListener);

        Typeface typeface;
        // Loads a font from a fixed file on external storage; if that throws, it falls back to the
        // system sans-serif face.
        try {
            typeface = Typeface.createFromFile(Environment.getExternalStorageDirectory()
                    + "/MicrobookRoom/Fonts/SourceHanSerifCN-Light.otf");
        } catch (Exception e) {
            typeface = Typeface.SANS_SERIF;
        }
        // 标题
        mTitlePaint = new TextPaint();
        mTitlePaint.setColor(Color.parseColor("#3F3737"));
        mTitlePaint.setTextSize(mTitleFontSize);
        // setLetterSpacing exists only from API 21, so older devices draw with no extra spacing;
        // the value is in ems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTitlePaint.setLetterSpacing(0.2F);
        }
        mTitlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTitlePaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTitlePaint.setAntiAlias(true);

        // ascent is negative, so descent minus ascent is the full line height; loadPageList uses
        // it to reserve room for the title on each page.
        mTitleLineHeight = mTitlePaint.descent() - mTitlePaint.ascent();

        // 正文
        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.parseColor("#3F3737"));
        mTextPaint.setTextSize(mTextFontSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTextPaint.setLetterSpacing(0.1F);
        }
        mTextPaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        mTextPaint.setAntiAlias(true);

        mTextLineHeight = mTextPaint.descent() - mTextPaint.ascent();
        // Two ideographic spaces (U+3000), because halfToFull maps the ASCII space to that
        // character.
        mIndentSign = repeat(halfToFull(" "), 2);
        mParagraphSpace = 2f;
        mParagraphSeparator = "<br><br>";
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;

        // The bitmap matches the view size, so drawContent and the page sizing in loadPageList
        // depend on this running first.
        mCurBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
        mCurBitmap.eraseColor(Color.parseColor("#ffffff"));
        if (mPageTxtListener != null) {
            mPageTxtListener.onChange(w, h);
        }
        LogUtils.d("onSizeChanged", String.valueOf(w) + " " + String.valueOf(h));
    }

    private Bitmap mCurBitmap;

    public synchronized void drawContent(int curChapter, int curPage) {
        // The old bitmap is freed before a new white one is made; drawing before onSizeChanged has
        // created the first one fails here.
        mCurBitmap.recycle();
        mCurBitmap = null;
        mCurBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
        mCurBitmap.eraseColor(Color.parseColor("#ffffff"));
        Canvas canvas = new Canvas(mCurBitmap);

        // Placing the first baseline at minus the ascent puts the top of the title glyphs at y =
        // 0.
        float top = -mTitlePaint.getFontMetrics().ascent;
        TxtChapter txtChapter = mChapterList.get(curChapter - 1);
        List<String> wordList = txtChapter.titleLines;
        float height = mTitlePaint.descent() - mTitlePaint.ascent();
        int wordSize = wordList.size();
        for (int j = 0; j < wordSize; j++) {
            String word = wordList.get(j);
            // The title paint is center-aligned, so x is the view's midpoint; the title is redrawn
            // on every page, matching the room loadPageList reserves for it.
            canvas.drawText(word, mViewWidth / 2, top, mTitlePaint);
            // top is not advanced after the last line, so the following gap is measured from the
            // last baseline.
            if (j != wordSize - 1) {
                top += height;
            }
        }

        height = mTextPaint.descent() - mTextPaint.ascent();
        float textNum = 2;

        // Leaves two body line heights between the last title baseline and the first body
        // baseline, the same two lines loadPageList subtracts.
        top += height * textNum;

        wordList = txtChapter.txtPageList.get(curPage).lines;
        wordSize = wordList.size();
        for (int j = 0; j < wordSize; j++) {
            String word = wordList.get(j);
            canvas.drawText(word, mPaddingLeft, top, mTextPaint);
            if (j != wordSize - 1) {
                top += height;
            }
        }
        // Recording the position here lets lastPage and nextPage step from the page actually
        // shown.
        mCurChapter = curChapter;
        mCurPage = curPage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mCurBitmap, 0, 0, null);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returning true keeps this view receiving the rest of each gesture, while the
        // detector picks out flings.
        boolean isUpAction = event.getAction() == MotionEvent.ACTION_UP;

        if (!mGestureDetector.onTouchEvent(event)) {
            if (isUpAction) {
                LogUtils.d(TAG, "手指移开");
            }
        }
        return true;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * 上一页
     */
    private void lastPage() {
        // Chapter 1, page 0 is the first page of all.
        if (mCurChapter == 1 && mCurPage == 0) {
            ToastUtils.showToast("已经到头啦");
        } else {

            //到上个章节的最后一页
            if (mCurPage == 0) {
                // Java evaluates arguments left to right, so the chapter is decremented before its
                // page count is read; from chapter 3 page 0, this shows chapter 2 at index size
                // minus one.
                drawContent(--mCurChapter, mChapterList.get(mCurChapter - 1).txtPageList.size() - 1);
            } else {//当前章节
                drawContent(mCurChapter, --mCurPage);
            }

        }
    }

    /**
     * 下一页
     */
    private void nextPage() {
        int total = mChapterList.size();
        // Page count of the current chapter, with pages indexed 0 to maxPage - 1.
        int maxPage = mChapterList.get(mCurChapter - 1).txtPageList.size();
        //最后一章的最后一页时通知加载下个章节
        if (mCurPage == maxPage - 1 && mCurChapter == total) {

            //去下个章节

            if (mPageTxtListener != null) {
                // Only the last page of the last loaded chapter asks the host for more;
                // loadPageList draws whatever chapter it appends, so appending chapter total + 1
                // shows its first page.
                mPageTxtListener.onLoadNextChapter(mCurChapter);
            }

        } else {
            if (mCurPage == maxPage - 1) {  //该章节最后一页则跳到下章的第一页
                // Moving to the next chapter needs it to be in mChapterList already at index
                // mCurChapter.
                drawContent(++mCurChapter, 0);
            } else {
                drawContent(mCurChapter, ++mCurPage);
            }

        }
    }

    /**
     * Expects a title wrapped in h3, then "</h3><br>", then the body with paragraphs split by
     * "<br><br>"; the body part must exist. position must equal the list size after adding, with
     * chapters appended in order from 1, because drawContent reads index position - 1.
     */
    public void loadPageList(int position, String bodyString) {
        TxtChapter curChapter = new TxtChapter(position);
        String[] bookTemps = bodyString.split("</h3><br>");
        curChapter.title = bookTemps[0].replace("<h3>", "");
        List<String> titleLinelList = getWordLines(curChapter.title, mTitlePaint);
        int titleLineCount = titleLinelList.size();
        curChapter.titleLines = titleLinelList;

        bodyString = bookTemps[1];
        String[] paragraphs = bodyString.split("<br><br>");
        List<TxtPage> txtPageList = new ArrayList<>();
        // Usable page height is the view height minus the wrapped title and the two-line gap,
        // floored to whole body lines; height 1800, one 100 px title line and 60 px text lines
        // give (1800 - 100 - 120) / 60 = 26 lines.
        float visibleHeight = (mViewHeight - titleLineCount * mTitleLineHeight);
        visibleHeight -= (mTextLineHeight * 2);
        int visibleLineCount = (int) (visibleHeight / mTextLineHeight);
        // 用于存储一页的文字
        List<String> pageLines = new ArrayList<>();
        int pageNum = 0;
        // 该页剩余行数
        int remainingLineCount = visibleLineCount;
        for (int i = 0; i < paragraphs.length; i++) {
            String word = paragraphs[i];
            List<String> wordList = getWordLines(word, mTextPaint);
            int size = wordList.size();
            LogUtils.d("loadPageList", "第" + i + "段: 分成" + String.valueOf(size) + "行");
            LogUtils.d("loadPageList", "该页剩余行数：" + String.valueOf(remainingLineCount));
            // Fills the open page while the paragraph has at least as many lines as are left: with
            // 26 lines per page, 5 left and a 12-line paragraph, 5 lines close the page and the
            // other 7 start the next, leaving 19.
            while (size >= remainingLineCount) {

                pageLines.addAll(wordList.subList(0, remainingLineCount));
                wordList = wordList.subList(remainingLineCount, wordList.size());
                TxtPage txtPage = new TxtPage();
                pageNum++;
                txtPage.position = pageNum;
                // A copy is stored because pageLines is cleared and reused for the next page.
                List<String> list = new ArrayList<>();
                list.addAll(pageLines);
                txtPage.lines = list;
                txtPageList.add(txtPage);
                LogUtils.d("loadPageList", "创建页");
                size = wordList.size();
                pageLines.clear();
                remainingLineCount = visibleLineCount;
            }
            // The paragraph's leftover lines, possibly none, stay on the open page and reduce its
            // remaining count; paragraphs follow one another with no gap.
            pageLines.addAll(wordList);
            remainingLineCount -= size;
        }
        // Closes the partly filled last page, storing pageLines directly since it is not reused;
        // lines that exactly fill the pages add no empty page.
        if (pageLines.size() > 0) {
            TxtPage txtPage = new TxtPage();
            txtPage.position = pageNum + 1;
            txtPage.lines = pageLines;
            txtPageList.add(txtPage);
        }
        curChapter.txtPageList = txtPageList;
        mChapterList.add(curChapter);
        // Shows the new chapter's first page at once.
        drawContent(position, 0);
    }

    /**
     * 将一段文字按长度拆分成行
     *
     * @param wordStr 文字段落
     * @param p       画笔
     * @return 拆分后的行
     */
    private List<String> getWordLines(String wordStr, TextPaint p) {
        List<String> wordList = new ArrayList<>();
        // Lays out the remaining text at the padded content width and keeps only the first line
        // each time, so each entry is one wrapped line; null or empty input gives an empty list.
        while (!TextUtils.isEmpty(wordStr)) {
            StaticLayout layout = new StaticLayout(wordStr, p, mViewWidth - mPaddingLeft - mPaddingRight, Layout.Alignment.ALIGN_NORMAL, 0, 0, false);
            int end = layout.getLineEnd(0);
            wordList.add(wordStr.substring(0, end));
            // Stops once the first line reaches the end, which also covers text that fits on one
            // line.
            if (end >= wordStr.length()) {
                break;
            }
            wordStr = wordStr.substring(end);
        }
        return wordList;
    }

    private String repeat(String s, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(s);
        }
        return builder.toString();
    }

    /**
     * 半角字符转换为全角
     *
     * @param string 待转换文字
     * @return 转换后的文字
     */
    private String halfToFull(String string) {
        char[] charArray = string.toCharArray();
        for (int i = 0; i < charArray.length; i++) {

            // The space becomes the ideographic space U+3000, and printable ASCII from '!' to '~'
            // is shifted by 65248 (0xFEE0) into the full-width forms, so 'A' (65) becomes U+FF21;
            // other characters are kept.
            if (charArray[i] == ' ') {//半角空格处理
                charArray[i] = '\u3000';
            } else if (charArray[i] > ' ' && charArray[i] < 127) {
                charArray[i] += 65248;
            }
        }
        return new String(charArray);
    }

    /**
     * Holds one listener; a later call replaces it.
     */
    public void setSizeListener(OnTxtPageListener listener) {
        mPageTxtListener = listener;
    }

    private int sp2px(float spValue) {
        // Multiplies by the system font scale and adds 0.5 before truncating, which rounds: 17 sp
        // at scale 2.75 gives 47.25, stored as 47.
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
