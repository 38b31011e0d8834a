/*
 * Declares a classification View that receives ClassifyBean items or a stop-refresh call, and a
 * Presenter that asks for audio or book classifications by page.
 */
package com.ixneren.onlinebookstore.contract;

import com.ixneren.onlinebookstore.bean.ClassifyBean;

import java.util.ArrayList;

public interface ClassifyContract {
    interface View {
        void showClassify(ArrayList<ClassifyBean> classifyBeans);
        void stopRefresh();
    }

    interface Presenter {
        void getAudioClassify(int page);

        void getBookClassify(int page);
    }
}
