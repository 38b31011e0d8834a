/*
 * Shows a full-width sheet with a three-column grid built from listData, used to move the books
 * held in the shared BookShelfFragment.deleteBooks list. Tapping a grid cell moves those books to
 * the folder at that position through DataUtils. The add button instead opens a CreateFolderDialog
 * and moves the books into a folder with the typed name. Both paths then clear deleteBooks, ask
 * HomeNewActivity to refresh and notify its fragments when it is the context, and close the sheet.
 * The Builder itself serves as the grid adapter's item-click listener.
 */
package com.ixneren.microbookroom.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.adapter.BookFolderAdapter;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.fragment.BookFragment;
import com.ixneren.microbookroom.fragment.BookShelfFragment;
import com.ixneren.microbookroom.fragment.ListenFragment;
import com.ixneren.microbookroom.utils.DataUtils;
import com.ixneren.microbookroom.utils.ToastUtils;

import java.util.List;

public class Folder_Classify_Dialog extends Dialog {

    public Folder_Classify_Dialog(@NonNull Context context) {
        super(context);
    }

    public Folder_Classify_Dialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public static class Builder implements BookFolderAdapter.Listener {
        private Context context;
        /**
         * The dialog is created by the first create call and reused by later calls. The click
         * handlers read this field to close the sheet.
         */
        private Folder_Classify_Dialog dialog;
        private View view_classify_dismiss;
        private TextView tv_add_classify;
        private RecyclerView rv_folder_classify;
        private BookFolderAdapter mAdapter;
        /**
         * Passed unchanged to BookFolderAdapter, which fills the grid from it.
         */
        List<List<BookInfoNew>> listData;
        public Builder(Context context, List<List<BookInfoNew>> listData) {
            this.context = context;
            this.listData = listData;
        }

        public Folder_Classify_Dialog create(){

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            if(dialog == null){
                // Reusing the stored dialog means later create calls and all listeners act on the
                // same window. Each call still inflates a fresh layout into it.
                dialog = new Folder_Classify_Dialog(context, R.style.ActionSheetDialogStyle);
            }
            View layout = inflater.inflate(R.layout.folder_classify_dialog, null);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Window window = dialog.getWindow();
            // Adds 100 pixels of padding at the top of the decor view only. Left, right and bottom
            // stay at zero, so the content spans the full width.
            window.getDecorView().setPadding(0,100,0,0);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The height wraps the content, so a short grid gives a short sheet.
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
            view_classify_dismiss = layout.findViewById(R.id.view_classify_dismiss);
            tv_add_classify = (TextView) layout.findViewById(R.id.tv_add_classify);
            rv_folder_classify = (RecyclerView) layout.findViewById(R.id.rv_folder_classify);
            // Lays the grid out with three cells per row.
            GridLayoutManager mylayoutManager = new GridLayoutManager(context, 3);
            rv_folder_classify.setLayoutManager(mylayoutManager);
            MyInnerItemDecoration decoration = new MyInnerItemDecoration(context);
            rv_folder_classify.addItemDecoration(decoration);
            rv_folder_classify.setItemAnimator(new DefaultItemAnimator());
            mAdapter = new BookFolderAdapter(listData, context);
            // Sends grid taps to OnItemClickListener below.
            mAdapter.setListener(this);
            rv_folder_classify.setAdapter(mAdapter);

            view_classify_dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            tv_add_classify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a new name dialog on every tap. The typed name is read back from this
                    // builder inside the positive handler.
                    CreateFolderDialog.Builder builder = new CreateFolderDialog.Builder(context);
                    builder.setTitle("分组名称");
                    builder.setPositiveButton("创建", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty or never-edited name leaves both dialogs open and moves
                            // nothing.
                            if (!TextUtils.isEmpty(builder.getResult())) {
                                // Here dialog is the name dialog passed to the listener, which
                                // shadows the builder's field. The folder sheet is therefore
                                // closed separately through Builder.this.
                                dialog.dismiss();
                                ToastUtils.showToast("" + builder.getResult());
                                DataUtils.getInstance().moveToNewFolder(BookShelfFragment.deleteBooks, builder.getResult());
                                // The list is cleared after the move but before refreshUI, so the
                                // activity receives an empty selection.
                                BookShelfFragment.deleteBooks.clear();
                                if(context instanceof HomeNewActivity){
                                    ((HomeNewActivity) context).refreshUI(BookFragment.bookIsDeleteMode, ListenFragment.listenIsDeleteMode, BookShelfFragment.deleteBooks);
                                    ((HomeNewActivity) context).notifyFragment();
                                }
                                // Closes the folder sheet after the name dialog has been
                                // dismissed.
                                Builder.this.dialog.dismiss();
                            }
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
            return dialog;
        }

        @Override
        public void OnItemClickListener(int position) {
            // Passes the grid position straight through as the folder id. For example, tapping the
            // third cell passes 2.
            DataUtils.getInstance().moveToFolderByFolderId(BookShelfFragment.deleteBooks, position);
            // Uses the same order as the create path: move the books, clear the shared selection,
            // refresh the activity, then close the sheet.
            BookShelfFragment.deleteBooks.clear();
            if(context instanceof HomeNewActivity){
                ((HomeNewActivity) context).refreshUI(BookFragment.bookIsDeleteMode, ListenFragment.listenIsDeleteMode, BookShelfFragment.deleteBooks);
                ((HomeNewActivity) context).notifyFragment();
            }
            dialog.dismiss();
        }
    }
}
