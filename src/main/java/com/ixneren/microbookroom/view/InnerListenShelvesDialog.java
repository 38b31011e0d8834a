/*
 * Shows the books of one folder in a three-column grid inside a dialog, where the user can rename
 * the folder, open a book in MediaPlayerActivity, or mark books for deletion. Builder owns every
 * view and acts as both the click listener and the adapter callback, so create() must run before
 * its other methods. Each action ends in refresh(), which redraws the header and bottom bar from
 * static state kept elsewhere: ListenFragment.listenIsDeleteMode switches selection mode,
 * BookShelfFragment.deleteBooks holds the chosen books, and GloableParams.currentPlayBookID marks
 * the book that cannot be selected. The folder is found through the first book's folder id, and
 * the host hears of changes through the optional IDeleteBookRefreshUI.
 */
package com.ixneren.microbookroom.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.MediaPlayerActivity;
import com.ixneren.microbookroom.adapter.ListenInnerRecyclerAdapter;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.bean.Folder;
import com.ixneren.microbookroom.download.IAddNewListenTask;
import com.ixneren.microbookroom.fragment.BookFragment;
import com.ixneren.microbookroom.fragment.BookShelfFragment;
import com.ixneren.microbookroom.fragment.ListenFragment;
import com.ixneren.microbookroom.listener.IDeleteBookRefreshUI;
import com.ixneren.microbookroom.listener.IInnerBookListener;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.SingleToast;
import com.ixneren.microbookroom.utils.UIUtils;

import java.util.List;

/**
 * Only forwards its constructors; the content view and window setup are done by Builder.create().
 */
public class InnerListenShelvesDialog extends Dialog {

    public InnerListenShelvesDialog(@NonNull Context context) {
        super(context);
    }

    public InnerListenShelvesDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Holds the dialog and its views between calls, so one Builder keeps answering the clicks of
     * the dialog it built; a second create() reuses the same dialog object.
     */
    public static class Builder implements View.OnClickListener, IInnerBookListener{


        private  Context context;
        private List<BookInfoNew> listFolderBook;
        private InnerListenShelvesDialog dialog;
        private RecyclerView rv_inner_view;
        private ListenInnerRecyclerAdapter mAdapter;

        private TextView tv_selected_all_inner,tv_inner_folder_name;
        private ImageView iv_inner_cancle;
        private EditText et_inner_folder_name;
        private IDeleteBookRefreshUI refreshUI;

        private LinearLayout ll_inner_delete_book;
        private TextView txt_inner_deleteBook;
        private TextView tv_inner_book_num;
        private TextView txt_inner_move;

        /**
         * True when every selectable book is selected; refresh() computes it and selectedAll()
         * reads it to decide whether the button selects or clears.
         */
        private boolean isSelectedAllMode = false;
        private IAddNewListenTask iAddNewListenTask;

        /**
         * Debounce for item taps: a tap counts only if more than 1000 ms have passed since the
         * last counted tap, and with lastClickTime at 0 the first tap always passes.
         */
        private int MIN_CLICK_DELAY_TIME = 1000;
        private long lastClickTime = 0;

        private View view_top_dismiss;

        /**
         * Keeps a reference to the caller's list, and the adapter gets the same list, so selection
         * flags set here show up both in the grid and in the caller.
         */
        public Builder(Context context, List<BookInfoNew> listFolderBook, IAddNewListenTask iAddNewListenTask){
            this.context = context;
            this.listFolderBook = listFolderBook;
            this.iAddNewListenTask = iAddNewListenTask;

        }


        public void setRefreshUI(IDeleteBookRefreshUI refreshUI) {
            this.refreshUI = refreshUI;
        }

        /**
         * Builds the dialog, inflates its layout, finds and wires every view, then runs refresh()
         * so the header and bottom bar match the current mode before the dialog is returned; the
         * caller still has to show it.
         */
        public InnerListenShelvesDialog create(){
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
            if(dialog == null)
                dialog = new InnerListenShelvesDialog(context, R.style.ActionSheetDialogStyle);
            View view = layoutInflater.inflate(R.layout.inner_shelves_dialog, null);
            dialog.addContentView(view,new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));

            // Full-width window whose height fits its content; the decor view's 100 px top padding
            // leaves a gap above the content.
            Window window3 = dialog.getWindow();
            window3.getDecorView().setPadding(0, 100, 0, 0);
            WindowManager.LayoutParams lp3 = window3.getAttributes();
            lp3.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp3.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window3.setAttributes(lp3);

            tv_selected_all_inner = (TextView) view.findViewById(R.id.tv_selected_all_inner);
            tv_inner_folder_name = (TextView) view.findViewById(R.id.tv_inner_folder_name);
            iv_inner_cancle = (ImageView) view.findViewById(R.id.iv_inner_cancle);
            et_inner_folder_name = (EditText) view.findViewById(R.id.et_inner_folder_name);

            rv_inner_view = (RecyclerView) view.findViewById(R.id.rv_inner_view);
            ll_inner_delete_book = (LinearLayout) view.findViewById(R.id.ll_inner_delete_book);
            txt_inner_deleteBook = (TextView) view.findViewById(R.id.txt_inner_deleteBook);
            tv_inner_book_num = (TextView) view.findViewById(R.id.tv_inner_book_num);
            txt_inner_move = (TextView) view.findViewById(R.id.txt_inner_move);

            txt_inner_deleteBook.setOnClickListener(this);
            txt_inner_move.setOnClickListener(this);

            tv_selected_all_inner.setOnClickListener(this);
            tv_inner_folder_name.setOnClickListener(this);
            iv_inner_cancle.setOnClickListener(this);
            et_inner_folder_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // Acts on the keyboard's send action or on Enter; for the Enter key only the
                    // key-up event passes the next check, so one press is not handled twice.
                    if (actionId == EditorInfo.IME_ACTION_SEND || (event!=null&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        // IME actions arrive without a key event
                        if(event==null||event.getAction()==KeyEvent.ACTION_UP){
                            // A blank or whitespace-only name leaves the stored name unchanged,
                            // but the editor is still closed below; the rename needs at least one
                            // book, because the folder id comes from the first book.
                            String folderName = view.getText().toString().trim();
                            if(!TextUtils.isEmpty(folderName)){
                                if (listFolderBook!=null && listFolderBook.size()>0){
                                    DBUtils.getInstance().updateFolderNameById(folderName,listFolderBook.get(0).getFolderId());
                                }
                            }

                            // Swaps back from the editor to the label; refresh() then reloads the
                            // label text from the database, so it shows the saved name, or the old
                            // one if nothing was saved.
                            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            tv_inner_folder_name.setVisibility(View.VISIBLE);
                            iv_inner_cancle.setVisibility(View.GONE);
                            et_inner_folder_name.setVisibility(View.GONE);
                            refresh();
                            if (refreshUI!=null){
                                refreshUI.refreshUI(BookFragment.bookIsDeleteMode,
                                        ListenFragment.listenIsDeleteMode,null);
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
            // Three columns, matching the position % 3 column logic in MyInnerItemDecoration.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context,3);
            rv_inner_view.setLayoutManager(gridLayoutManager);
            MyInnerItemDecoration divider = new MyInnerItemDecoration(context);
            rv_inner_view.addItemDecoration(divider);
            rv_inner_view.setItemAnimator(new DefaultItemAnimator());
            mAdapter = new ListenInnerRecyclerAdapter(context,listFolderBook);
            // The adapter reports taps, long presses and selections back to this Builder through
            // IInnerBookListener.
            mAdapter.setiInnerBookListener(this);
            mAdapter.setAddNewListenTask(iAddNewListenTask);
            rv_inner_view.setAdapter(mAdapter);

            // Tapping the area above the panel hides the keyboard first, so the keyboard does not
            // stay open after the dialog goes away.
            view_top_dismiss = view.findViewById(R.id.view_top_dismiss);
            view_top_dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_inner_folder_name.getWindowToken(), 0);
                    dialog.dismiss();
                }
            });


            refresh();
            return dialog;
        }


        /**
         * Redraws the grid after the caller changes the shared list; valid only after create(),
         * since mAdapter is set there.
         */
        public void notifyData(){
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Brings the header, folder name, select-all label and bottom bar in line with the shared
         * static state; call it after any change to the mode, the selection or the folder name.
         */
        private void refresh(){

            // The select-all button and the delete bar appear only in delete mode, where the
            // folder name also gets a background.
            if (ListenFragment.listenIsDeleteMode){
                tv_selected_all_inner.setVisibility(View.VISIBLE);
                ll_inner_delete_book.setVisibility(View.VISIBLE);

                tv_inner_folder_name.setBackgroundResource(R.drawable.inner_folder_name_bg);
            }else {
                tv_selected_all_inner.setVisibility(View.GONE);
                ll_inner_delete_book.setVisibility(View.GONE);

                tv_inner_folder_name.setBackgroundDrawable(null);
            }

            // The name shown in both the label and the editor comes from the database, not from
            // the books, so a rename appears here once it has been saved.
            if (listFolderBook!=null && listFolderBook.size()>0){
                Folder folder = DBUtils.getInstance().getFolderByFolderId(listFolderBook.get(0).getFolderId());

                if (folder!=null){
                    tv_inner_folder_name.setText(folder.getFolderName());
                    et_inner_folder_name.setText(folder.getFolderName());
                }
            }

            // With nothing selected, the count is hidden and both actions use the unselected icon
            // and light gray text; otherwise the count shows the selection size, e.g. "3" for
            // three books, and the icons and text switch to the selected look. The count is the
            // size of the whole static BookShelfFragment.deleteBooks list.
            if (BookShelfFragment.deleteBooks.size()==0){
                tv_inner_book_num.setVisibility(View.INVISIBLE);
                Drawable top2 = ContextCompat.getDrawable(context, R.drawable.delete_book_noselected);
                top2.setBounds(0, 0, top2.getMinimumWidth(), top2.getMinimumHeight());
                txt_inner_deleteBook.setCompoundDrawables(null, top2, null, null);
                txt_inner_deleteBook.setTextColor(Color.parseColor("#dddddd"));

                Drawable top3 = ContextCompat.getDrawable(context, R.drawable.move_noselected);
                top3.setBounds(0, 0, top3.getMinimumWidth(), top3.getMinimumHeight());
                txt_inner_move.setCompoundDrawables(null, top3, null, null);
                txt_inner_move.setTextColor(Color.parseColor("#dddddd"));
            }else {
                tv_inner_book_num.setVisibility(View.VISIBLE);
                tv_inner_book_num.setText(BookShelfFragment.deleteBooks.size()+"");
                Drawable top2 = ContextCompat.getDrawable(context, R.drawable.delete_book_selected);
                top2.setBounds(0, 0, top2.getMinimumWidth(), top2.getMinimumHeight());
                txt_inner_deleteBook.setCompoundDrawables(null, top2, null, null);
                txt_inner_deleteBook.setTextColor(Color.parseColor("#4a4a4a"));

                Drawable top3 = ContextCompat.getDrawable(context, R.drawable.move_selected);
                top3.setBounds(0, 0, top3.getMinimumWidth(), top3.getMinimumHeight());
                txt_inner_move.setCompoundDrawables(null, top3, null, null);
                txt_inner_move.setTextColor(Color.parseColor("#4a4a4a"));
            }

            if (ListenFragment.listenIsDeleteMode){

                // The currently playing book is ignored. The flag starts set and is cleared at
                // the first other unselected book.
                isSelectedAllMode = true;
                for(int i=0; i<listFolderBook.size(); i++){

                    BookInfoNew bookInfo = listFolderBook.get(i);
                    if(bookInfo.getBookId().equals(GloableParams.currentPlayBookID)){
                        continue;
                    }
                    if(!bookInfo.isSelected()){
                        isSelectedAllMode = false;
                        break;
                    }
                    if(i==listFolderBook.size()-1){
                        isSelectedAllMode = true;
                    }
                }
                // For books A (playing), B selected and C unselected, the loop stops at C and the
                // label reads "全选"; with B and C both selected it reads "取消". An empty list leaves
                // the flag set.
                if(isSelectedAllMode){
                    tv_selected_all_inner.setText("取消");
                } else {
                    tv_selected_all_inner.setText("全选");
                }
            }

        }

        /**
         * Toggles selection for the whole folder at once, keeping each book's selected flag and
         * BookShelfFragment.deleteBooks in step, then tells the host, redraws the grid and lets
         * refresh() recompute isSelectedAllMode.
         */
        private void selectedAll() {


            // Clearing applies to every book in the folder, the playing one included; remove() on
            // a book that is not in the list leaves the list unchanged.
            if(isSelectedAllMode){
                for(int i=0; i<listFolderBook.size(); i++){
                    listFolderBook.get(i).setSelected(false);
                    BookShelfFragment.deleteBooks.remove(listFolderBook.get(i));
                }
            }else{
                // Selecting skips the playing book and checks contains() first, so pressing
                // select-all twice adds no duplicates.
                for(int i=0; i<listFolderBook.size(); i++){
                    if(listFolderBook.get(i).getBookId().equals(GloableParams.currentPlayBookID)){
                        continue;
                    }
                    listFolderBook.get(i).setSelected(true);
                    if(!BookShelfFragment.deleteBooks.contains(listFolderBook.get(i))){
                        BookShelfFragment.deleteBooks.add(listFolderBook.get(i));
                    }
                }
            }

            if (refreshUI!=null)
                refreshUI.refreshUI(BookFragment.bookIsDeleteMode,
                        ListenFragment.listenIsDeleteMode,null);
            mAdapter.notifyDataSetChanged();
            refresh();
        }


        @Override
        public void onClick(View view) {
           switch (view.getId()){
               // The dialog closes before the host deletes anything, and the deletion itself is
               // left to the host's deleteDialogBooks(); without a host callback nothing is
               // deleted here.
               case R.id.txt_inner_deleteBook:
                   dialog.dismiss();
                   if (refreshUI!=null){
                       refreshUI.deleteDialogBooks();
                   }
                   break;
               case R.id.tv_inner_folder_name:
                   // Switches to edit mode: the label and select-all button hide, the editor and
                   // its clear button show, and the cursor moves to the end of the current name
                   // with the keyboard forced open.
                   tv_inner_folder_name.setVisibility(View.GONE);
                   tv_selected_all_inner.setVisibility(View.GONE);
                   iv_inner_cancle.setVisibility(View.VISIBLE);
                   et_inner_folder_name.setVisibility(View.VISIBLE);
                   et_inner_folder_name.setSelection(et_inner_folder_name.getText().length());
                   et_inner_folder_name.setFocusable(true);
                   et_inner_folder_name.setFocusableInTouchMode(true);
                   et_inner_folder_name.requestFocus();
                   et_inner_folder_name.findFocus();
                   InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                   imm.showSoftInput(et_inner_folder_name,InputMethodManager.SHOW_FORCED);

                   break;
               // Empties the editor only; nothing is saved until the editor action fires.
               case R.id.iv_inner_cancle:
                   et_inner_folder_name.setText("");
                   break;
               case R.id.tv_selected_all_inner:
                   selectedAll();
                   break;
           }
        }

        /**
         * In normal mode a tap opens the book in the player; in delete mode taps do nothing here,
         * since selection goes through isSelected().
         */
        @Override
        public void onItemClickListener(View view, int position) {

            BookInfoNew mBookInfo = listFolderBook.get(position);

            long currentClickTime = System.currentTimeMillis();
            long elapsedTime = currentClickTime - lastClickTime;

            // Taps within 1000 ms of the last counted tap are dropped, and the timestamp updates
            // even in delete mode.
            if (elapsedTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentClickTime;   //重置上次点击的时间戳

                if (!ListenFragment.listenIsDeleteMode) {
                    List<ChapterInfoNew> chapterInfoList = DBUtils.getInstance().getChaptersByBookId(mBookInfo.getBookId(),4);
                    // If the database returns no chapters for this book, a toast asks the user to
                    // wait for the download and the dialog stays open.
                    if (mBookInfo==null || chapterInfoList.isEmpty()){
                        Toast.makeText(UIUtils.getContext(),"下载中，请稍后。",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Computed before currentPlayBookID is overwritten, so it tells the player
                    // whether the chosen book matches the one that was playing before this tap.
                    boolean isTheSameBook = GloableParams.currentPlayBookID!=null&&GloableParams.currentPlayBookID.equals(mBookInfo.getBookId());

                    // Playback starts from chapter 0, and these globals are set before the
                    // activity starts so that it reads the new book.
                    GloableParams.currentPlayChapter = 0;
                    GloableParams.currentBookName = mBookInfo.getBookName();
                    GloableParams.currentPlayBookID = mBookInfo.getBookId();
                    Intent intent = new Intent(UIUtils.getContext(), MediaPlayerActivity.class);
                    intent.putExtra("mBookInfo", mBookInfo);
                    intent.putExtra("isTheSameBook", isTheSameBook);
                    UIUtils.startActivity(intent);

                    dialog.dismiss();
                }

            }


        }

        /**
         * A long press on any book toggles delete mode for the listen shelf, passes that book to
         * the host, then redraws the grid and header.
         */
        @Override
        public void onLongClickListener(View view, int position) {
            BookInfoNew mBookInfo = listFolderBook.get(position);
            ListenFragment.listenIsDeleteMode = !ListenFragment.listenIsDeleteMode;

            if (refreshUI!=null)
                refreshUI.refreshUI(BookFragment.bookIsDeleteMode,
                        ListenFragment.listenIsDeleteMode,mBookInfo);

            mAdapter.notifyDataSetChanged();
            refresh();
        }

        /**
         * Called when the adapter marks a book. The playing book is rejected with a toast and
         * nothing changes; any other book is handed to the host through getSelectedBookInfo, and
         * refresh() then updates the count and icons.
         */
        @Override
        public void isSelected(int position, BookInfoNew mBookInfo) {

            if(mBookInfo.getBookId().equals(GloableParams.currentPlayBookID)){
                SingleToast.showToast("文件正在播放，无法删除！",context);
                return;
            }

            if (refreshUI!=null){
                refreshUI.getSelectedBookInfo(mBookInfo);
                refreshUI.refreshUI(BookFragment.bookIsDeleteMode,
                        ListenFragment.listenIsDeleteMode,null);
            }
            refresh();
        }

    }
}
