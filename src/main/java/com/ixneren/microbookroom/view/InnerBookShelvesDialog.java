/*
 * Shows the books of one shelf folder in a three-column grid inside a full-width dialog, and lets
 * the user rename the folder, select books for deletion, or open a book. The nested Builder
 * inflates the layout and wires the listeners. It also serves as the grid adapter's item listener,
 * so create() must run before any method that touches its views. State is shared through static
 * fields of other fragments: BookFragment.bookIsDeleteMode switches selection mode, and
 * BookShelfFragment.deleteBooks holds the selected books. After each change, refresh() redraws the
 * header and toolbar from that state, and the IDeleteBookRefreshUI callback lets the host screen
 * update as well.
 */
package com.ixneren.microbookroom.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.adapter.BookInnerRecyclerAdapter;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.Folder;
import com.ixneren.microbookroom.fragment.BookFragment;
import com.ixneren.microbookroom.fragment.BookShelfFragment;
import com.ixneren.microbookroom.fragment.ListenFragment;
import com.ixneren.microbookroom.listener.IDeleteBookRefreshUI;
import com.ixneren.microbookroom.listener.IInnerBookListener;
import com.ixneren.microbookroom.mupdf.MuPDFActivity;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.utils.UIUtils;

import java.util.List;

import okserver.download.DownloadManager;

import org.geometerplus.android.fbreader.FBReader;

/**
 * Holds only the two constructors; all layout, listeners and behaviour are set up by Builder.
 */
public class InnerBookShelvesDialog extends Dialog {


    public InnerBookShelvesDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Builder.create() uses this constructor with the action-sheet style.
     */
    public InnerBookShelvesDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }


    /**
     * Acts as click listener for the header and toolbar views and as the adapter's item callback;
     * its view fields stay null until create() has run.
     */
    public static class Builder implements View.OnClickListener, IInnerBookListener {
        private Context context;

        private EditText et_inner_folder_name;

        private TextView txt_inner_deleteBook;

        private TextView txt_inner_move;

        private TextView tv_selected_all_inner;

        private ImageView iv_inner_cancle;

        private InnerBookShelvesDialog dialog;

        /**
         * The same list instance is handed to the adapter, so selection flags set here appear in
         * the grid after notifyDataSetChanged; the folder id is always read from the first
         * element.
         */
        private List<BookInfoNew> listFolderBook;

        private RecyclerView rv_inner_view;

        private BookInnerRecyclerAdapter mAdapter;

        private IDeleteBookRefreshUI refreshUI;

        private LinearLayout ll_inner_delete_book;

        private BookView mBookView;

        /**
         * Singleton queried by book id to learn whether a file has finished downloading.
         */
        private DownloadManager downloadManager = DownloadManager.getInstance();

        private int MIN_CLICK_DELAY_TIME = 1000;      //避免重复点击时间

        private long lastClickTime = 0;             //避免重复点击时间

        private TextView tv_inner_folder_name;

        private TextView tv_inner_book_num;         //与删除图标角标


        /**
         * Recomputed by refresh() only while delete mode is on; selectedAll() reads it to decide
         * whether to select or clear every book.
         */
        private boolean isSelectedAllMode = false;

        private View view_top_dismiss;              //点击该控件取消键盘并取消弹窗


        /**
         * Optional host callback; every call site checks it for null, so the dialog still works
         * without one, but the host is then never told about changes.
         */
        public void setRefreshUI(IDeleteBookRefreshUI refreshUI) {
            this.refreshUI = refreshUI;
        }

        /**
         * The list is kept by reference, not copied; later changes by the caller are seen here.
         */
        public Builder(Context context, List<BookInfoNew> listFolderBook) {
            this.context = context;
            this.listFolderBook = listFolderBook;
        }

        /**
         * Inflates the layout, finds the views, attaches listeners and the grid adapter, then
         * calls refresh() so the initial state matches the shared delete mode and selection.
         */
        public InnerBookShelvesDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The dialog object is built only on the first call; later calls reuse it.
            if (dialog == null) {
                // 实例化dialog
                dialog = new InnerBookShelvesDialog(context, R.style.ActionSheetDialogStyle);

            }
            //加载布局
            View view = inflater.inflate(R.layout.inner_shelves_dialog, null);

            //将布局添加
            dialog.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));

            Window window = dialog.getWindow();
            // Leaves a 100-pixel gap above the content; with the width and height set below, the
            // window fills the screen horizontally and wraps its height.
            window.getDecorView().setPadding(0, 100, 0, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            //设置窗口宽度为充满全屏
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            //设置窗口高度为包裹内容
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            //将属性设置给窗体
            window.setAttributes(wl);

            tv_selected_all_inner = view.findViewById(R.id.tv_selected_all_inner);
            tv_inner_folder_name = view.findViewById(R.id.tv_inner_folder_name);
            iv_inner_cancle = view.findViewById(R.id.iv_inner_cancle);
            et_inner_folder_name = view.findViewById(R.id.et_inner_folder_name);
            rv_inner_view = view.findViewById(R.id.rv_inner_view);
            ll_inner_delete_book = view.findViewById(R.id.ll_inner_delete_book);
            txt_inner_deleteBook = view.findViewById(R.id.txt_inner_deleteBook);
            tv_inner_book_num = view.findViewById(R.id.tv_inner_book_num);
            txt_inner_move = view.findViewById(R.id.txt_inner_move);

            txt_inner_deleteBook.setOnClickListener(this);
            txt_inner_move.setOnClickListener(this);
            tv_selected_all_inner.setOnClickListener(this);
            tv_inner_folder_name.setOnClickListener(this);
            iv_inner_cancle.setOnClickListener(this);
            // Confirms a folder rename from the keyboard: saves the name, hides the keyboard,
            // returns to the label view and refreshes both this dialog and the host.
            et_inner_folder_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Reacts to either the listed editor action or a key event with the listed key
                    // code; any other action returns false so the default handling still runs.
                    if (actionId == 4 || (event != null) && (event.getKeyCode() == 66)) {
                        // A hardware key sends both a down and an up event; the down event is
                        // consumed here so the rename runs once, on release.
                        if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
                            return true;
                        }
                        String folderName = v.getText().toString().trim();
                        // A name that is blank after trimming is not saved, and an empty list has
                        // no folder id to save under; the edit mode is still closed in both cases.
                        if (!TextUtils.isEmpty(folderName)) {
                            if (listFolderBook != null && listFolderBook.size() > 0) {
                                DBUtils.getInstance()
                                        .updateFolderNameById(folderName, listFolderBook.get(0).getFolderId());
                            }
                        }

                        //隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // refresh() below reloads the name from the database, so after a blank or
                        // unsaved edit the label shows the stored name again.
                        tv_inner_folder_name.setVisibility(View.VISIBLE);
                        iv_inner_cancle.setVisibility(View.GONE);
                        et_inner_folder_name.setVisibility(View.GONE);
                        refresh();
                        if (refreshUI != null) {
                            refreshUI.refreshUI(BookFragment.bookIsDeleteMode, ListenFragment.listenIsDeleteMode, null);
                        }
                        return true;
                    }
                    return false;
                }
            });

            // Three covers per row; the decoration adds the spacing between grid cells.
            final GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            rv_inner_view.setLayoutManager(layoutManager);
            final MyInnerItemDecoration decoration = new MyInnerItemDecoration(context);
            rv_inner_view.addItemDecoration(decoration);
            rv_inner_view.setItemAnimator(new DefaultItemAnimator());
            mAdapter = new BookInnerRecyclerAdapter(context, listFolderBook);
            mAdapter.setiInnerBookListener(this);
            rv_inner_view.setAdapter(mAdapter);

            view_top_dismiss = view.findViewById(R.id.view_top_dismiss);
            // Tapping the area above the sheet hides the keyboard first, then dismisses the
            // dialog.
            view_top_dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_inner_folder_name.getWindowToken(), 0);
                    dialog.dismiss();
                }
            });

            refresh();

            return dialog;
        }

        /**
         * Rebuilds the header and toolbar from the static delete-mode flag, the shared deleteBooks
         * list and the database; it is called after every rename, selection or mode change.
         */
        private void refresh() {
            if (BookFragment.bookIsDeleteMode) {
                tv_selected_all_inner.setVisibility(View.VISIBLE);
                ll_inner_delete_book.setVisibility(View.VISIBLE);
                tv_inner_folder_name.setBackgroundResource(R.drawable.inner_folder_name_bg);
            } else {
                tv_selected_all_inner.setVisibility(View.GONE);
                ll_inner_delete_book.setVisibility(View.GONE);
                tv_inner_folder_name.setBackgroundDrawable(null);
            }

            if (null != listFolderBook && listFolderBook.size() > 0) {
                // The folder name is loaded from the database using the first book's folder id and
                // placed in both the label and the edit field, so editing starts from the stored
                // name.
                Folder folderByFolderId = DBUtils.getInstance().getFolderByFolderId(listFolderBook.get(0).getFolderId());
                if (null != folderByFolderId) {
                    tv_inner_folder_name.setText(folderByFolderId.getFolderName());
                    et_inner_folder_name.setText(folderByFolderId.getFolderName());
                }
            }

            // The badge and toolbar colours follow the size of the shared deleteBooks list, which
            // can include books outside this folder; with 3 selected books, the badge shows "3"
            // and both icons use their selected images.
            if (BookShelfFragment.deleteBooks.size() == 0) {
                tv_inner_book_num.setVisibility(View.INVISIBLE);

                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.delete_book_noselected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_inner_deleteBook.setCompoundDrawables(null, drawable, null, null);
                txt_inner_deleteBook.setTextColor(Color.parseColor("#dddddd"));

                Drawable move_drawable = ContextCompat.getDrawable(context, R.drawable.move_noselected);
                move_drawable.setBounds(0, 0, move_drawable.getMinimumWidth(), move_drawable.getMinimumHeight());
                txt_inner_move.setCompoundDrawables(null, move_drawable, null, null);
                txt_inner_move.setTextColor(Color.parseColor("#dddddd"));
            } else {
                tv_inner_book_num.setVisibility(View.VISIBLE);

                tv_inner_book_num.setText(BookShelfFragment.deleteBooks.size() + "");
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.delete_book_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_inner_deleteBook.setCompoundDrawables(null, drawable, null, null);
                txt_inner_deleteBook.setTextColor(Color.parseColor("#4a4a4a"));

                Drawable move_drawable = ContextCompat.getDrawable(context, R.drawable.move_selected);
                move_drawable.setBounds(0, 0, move_drawable.getMinimumWidth(), move_drawable.getMinimumHeight());
                txt_inner_move.setCompoundDrawables(null, move_drawable, null, null);
                txt_inner_move.setTextColor(Color.parseColor("#4a4a4a"));
            }

            // Sets the flag to true only when the last index is reached without meeting an
            // unselected book; for selections [true, true, false] the loop stops at j = 2 with
            // false. An empty list skips the loop and keeps the previous value.
            if (BookFragment.bookIsDeleteMode) {
                for (int j = 0; j < listFolderBook.size(); j++) {
                    if (!listFolderBook.get(j).isSelected()) {
                        isSelectedAllMode = false;
                        break;
                    } else {
                        if (j == (listFolderBook.size() - 1)) {
                            isSelectedAllMode = true;
                        }
                    }
                }

                // The first label appears when every book is selected, meaning the next tap clears
                // them all; otherwise the select-all label is shown.
                if (isSelectedAllMode) {
                    tv_selected_all_inner.setText("取消");
                } else {
                    tv_selected_all_inner.setText("全选");
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only clears the edit field; nothing is saved until the rename is confirmed from
                // the keyboard.
                case R.id.iv_inner_cancle:
                    et_inner_folder_name.setText("");
                    break;
                case R.id.tv_inner_folder_name:
                    // Enters rename mode: hides the label and select-all button, shows the field
                    // and its clear button, puts the cursor at the end and forces the keyboard
                    // open.
                    tv_inner_folder_name.setVisibility(View.GONE);
                    tv_selected_all_inner.setVisibility(View.GONE);
                    iv_inner_cancle.setVisibility(View.VISIBLE);
                    et_inner_folder_name.setVisibility(View.VISIBLE);

                    et_inner_folder_name.setSelection(et_inner_folder_name.getText().length());
                    et_inner_folder_name.setFocusable(true);
                    et_inner_folder_name.setFocusableInTouchMode(true);
                    et_inner_folder_name.requestFocus();
                    et_inner_folder_name.findFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_inner_folder_name, InputMethodManager.SHOW_FORCED);
                    break;
                case R.id.tv_selected_all_inner:
                    selectedAll();
                    break;
                case R.id.txt_inner_deleteBook:
                    // The dialog closes first, then the host performs the deletion of the selected
                    // books; without a host, the tap only closes the dialog.
                    dialog.dismiss();

                    if (refreshUI != null) {
                        refreshUI.deleteDialogBooks();
                    }

                    break;
                default:
                    break;
            }
        }

        /**
         * Opens the tapped book unless the last accepted tap was 1000 ms or less ago; nothing
         * opens in delete mode or for books whose type is not 0.
         */
        @Override
        public void onItemClickListener(View view, int position) {
            //设置点击延时，防止重复点击打开多个阅读器
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                int[] location = new int[2];
                // The cover of the grid's first child is the target position for the opening
                // animation, while the tapped cover records its own window position first.
                BookView bookView_common = rv_inner_view.getChildAt(0).findViewById(R.id.shelves_bookcover_img);
                mBookView = view.findViewById(R.id.shelves_bookcover_img);
                mBookView.getLocationInWindow(location);
                mBookView.setLocation(location);
                BookInfoNew bin = listFolderBook.get(position);
                if (!BookFragment.bookIsDeleteMode) {
                    if (bin != null) {
                        if (bin.getBookType() == 0) {  //文件
                            // 状态 4：下载完成，2：下载中
                            if (bin.getBookId().equalsIgnoreCase("134827")) {
                                openLocalBook(bin, mBookView, bookView_common);
                            } else if (null != downloadManager.getDownloadInfo(bin.getBookId())) {
                                if (bin.getBookState() == 4 || downloadManager.getDownloadInfo(bin.getBookId()).getState() == 4) {
                                    openLocalBook(bin, mBookView, bookView_common);
                                } else if (downloadManager.getDownloadInfo(bin.getBookId()).getState() == 2) {
                                    ToastUtils.showToast("正在下载文件，请稍后！");
                                }
                            } else if (null != downloadManager.getDownloadInfo(bin.getBookShId())) {
                                if (bin.getBookState() == 4 || downloadManager.getDownloadInfo(bin.getBookShId()).getState() == 4) {
                                    openLocalBook(bin, mBookView, bookView_common);
                                } else if (downloadManager.getDownloadInfo(bin.getBookShId()).getState() == 2) {
                                    ToastUtils.showToast("正在下载文件，请稍后！");
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onLongClickListener(View view, int position) {
            // Each long press flips the global delete mode and passes the pressed book to the
            // host, then redraws the grid and header to show or hide the selection controls.
            BookInfoNew bin = listFolderBook.get(position);
            BookFragment.bookIsDeleteMode = !BookFragment.bookIsDeleteMode;
            if (refreshUI != null) {
                refreshUI.refreshUI(BookFragment.bookIsDeleteMode, ListenFragment.listenIsDeleteMode, bin);
            }
            mAdapter.notifyDataSetChanged();
            refresh();
        }

        @Override
        public void isSelected(int isSelected, BookInfoNew bin) {
            if (refreshUI != null) {
                refreshUI.getSelectedBookInfo(bin);
                refreshUI.refreshUI(BookFragment.bookIsDeleteMode, ListenFragment.listenIsDeleteMode, null);
            }
            refresh();
        }

        /**
         * Clears every book and removes each from deleteBooks when all are selected; otherwise
         * selects all, and the contains check keeps books already in deleteBooks from being added
         * twice.
         */
        private void selectedAll() {
            if (isSelectedAllMode) {
                for (int j = 0; j < listFolderBook.size(); j++) {
                    listFolderBook.get(j).setSelected(false);
                    BookShelfFragment.deleteBooks.remove(listFolderBook.get(j));
                }
            } else {
                for (int j = 0; j < listFolderBook.size(); j++) {
                    listFolderBook.get(j).setSelected(true);
                    if (!BookShelfFragment.deleteBooks.contains(listFolderBook.get(j))) {
                        BookShelfFragment.deleteBooks.add(listFolderBook.get(j));
                    }
                }
            }
            if (null != refreshUI) {
                refreshUI.refreshUI(BookFragment.bookIsDeleteMode, ListenFragment.listenIsDeleteMode, null);
            }
            mAdapter.notifyDataSetChanged();
            refresh();
        }

        /**
         * 打开本地文件
         */
        private void openLocalBook(final BookInfoNew bookInfo, final BookView bookView, final BookView common_bookView) {
            // Starts the cover's opening animation, moves its target to the first cover's
            // position, and launches the reader 800 ms later so the animation can play first.
            bookView.openBook();
            int[] location = new int[2];
            common_bookView.getLocationInWindow(location);
            bookView.setLocation(location);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final String bookDecPath = bookInfo.getBookDecPath(context);
                    // With no path, no reader starts; the dialog has already been dismissed by
                    // then.
                    if (bookDecPath == null) {
                        return;
                    }
                    // Only the exact endings ".pdf" and ".PDF" go to the PDF viewer; any other
                    // case, such as ".Pdf", goes to FBReader.
                    if (bookDecPath.endsWith(".pdf") || bookDecPath.endsWith(".PDF")) {
                        //PDF格式的文件
                        Uri fileUri = Uri.parse(bookDecPath);
                        if (fileUri != null) {
                            Intent intent = new Intent(UIUtils.getContext(), MuPDFActivity.class);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(fileUri);
                            intent.putExtra("mBookInfo", bookInfo);
                            // The new-task flag lets startActivity work even if the context from
                            // UIUtils is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UIUtils.getContext().startActivity(intent);
                        }
                    } else {
                        Uri fileUri = Uri.parse(bookDecPath);
                        try {
                            // If opening fails, the error is caught and a toast is shown instead
                            // of the app crashing.
                            FBReader.openBookActivity(UIUtils.getContext(), null, null, fileUri, bookInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast("文件打开失败！");
                        }
                    }
                }
            }, 800);
            // Runs right away, before the delayed Runnable, which still launches the reader after
            // the dialog has closed.
            dialog.dismiss();
        }
    }
}
