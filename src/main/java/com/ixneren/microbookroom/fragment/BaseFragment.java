/*
 * An empty implementation of IAddNewBookTask as a Fragment, so that subclasses override only the
 * callbacks they need.
 */
package com.ixneren.microbookroom.fragment;

import android.support.v4.app.Fragment;

import com.ixneren.microbookroom.download.IAddNewBookTask;

public class BaseFragment extends Fragment implements IAddNewBookTask {
    @Override
    public void addNewBookTask() {
    }

    @Override
    public void deleteNewBookTask() {
    }
}
