/*
 * Side menu page with a back button and three entries; back and the first two entries switch the
 * shared fragment container to another page, and the third opens the About screen. Each switching
 * branch hides this fragment, reuses the target page stored on the HomeNewActivity host or creates
 * and adds it on first use, commits, and clears the host's menuFragment reference. The
 * unread-message dot is refreshed from GloableParams.notReadMessageCount on each resume.
 */
package com.ixneren.microbookroom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.AboutActivity;
import com.ixneren.microbookroom.activity.HomeNewActivity;

public class MenuFragment extends Fragment implements View.OnClickListener {

	private ImageView tv_message_num;
	private Button mBackBtn;
	private LinearLayout mLinearLayouMenu1;
	private LinearLayout mLinearLayouMenu2;
	private LinearLayout mLinearLayouMenu3;
	private FragmentTransaction transaction;
	/**
	 * The string is stored in the arguments under "context"; the code shown never reads it back.
	 */
	public static MenuFragment newInstance(String context) {
        MenuFragment fragment = new MenuFragment();
        Bundle bundle = new Bundle();
        bundle.putString( "context", context);
        fragment.setArguments(bundle);
        return fragment;
    }

	@Nullable
    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.e("MenuFragment", "onCreateView");
        View view = inflater.inflate(R.layout.activity_menu, container, false);
		initView(view);
		return view;
    }

	@Override
	public void onResume() {
		Log.e("MenuFragment", "onResume");
		super.onResume();
		// Refreshing on every resume, not just once in initView, makes the dot show the count at
		// the moment the page becomes visible again.
		notifyMessage();
	}

	private void initView(View view){

        mBackBtn = (Button) view.findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		tv_message_num = (ImageView) view.findViewById(R.id.tv_msg_num);

        mLinearLayouMenu1 = (LinearLayout) view.findViewById(R.id.linear_menu1);
		mLinearLayouMenu2 = (LinearLayout) view.findViewById(R.id.linear_menu2);
		mLinearLayouMenu3 = (LinearLayout) view.findViewById(R.id.linear_menu3);
        mLinearLayouMenu3.setOnClickListener(this);
		mLinearLayouMenu2.setOnClickListener(this);
		mLinearLayouMenu1.setOnClickListener(this);
    }

	@Override
	public void onStop() {
		Log.e("MenuFragment", "onStop");
		super.onStop();

	}

	@Override
	public void onClick(View v) {
        // Every branch but the About one casts the host to HomeNewActivity, so this fragment must
        // be hosted there.
        switch (v.getId()) {
            case R.id.back_btn:
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.hide(MenuFragment.this);
				// The target page is created once and kept on the host, so later visits show the
				// existing instance instead of adding a second copy to fragment_container.
				if (((HomeNewActivity)getActivity()).userFragment == null){
					((HomeNewActivity)getActivity()).userFragment = MineFragment.newInstance("个人中心");
					transaction.add(R.id.fragment_container, ((HomeNewActivity)getActivity()).userFragment).show(((HomeNewActivity)getActivity()).userFragment);
				} else {
					transaction.show(((HomeNewActivity)getActivity()).userFragment);
				}
                // After the commit the host's menuFragment is cleared, so the host keeps no
                // reference to this hidden menu.
                transaction.commit();
                ((HomeNewActivity)getActivity()).menuFragment = null;
                break;
            case R.id.linear_menu1:
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.hide(MenuFragment.this);
				if (((HomeNewActivity)getActivity()).recommendFragment == null){
					((HomeNewActivity)getActivity()).recommendFragment = RecommendFragment.newInstance("好书推荐");
					transaction.add(R.id.fragment_container, ((HomeNewActivity)getActivity()).recommendFragment).show(((HomeNewActivity)getActivity()).recommendFragment);
				} else {
					transaction.show(((HomeNewActivity)getActivity()).recommendFragment);
				}
				transaction.commit();
                ((HomeNewActivity)getActivity()).menuFragment = null;
                break;
            case R.id.linear_menu2:
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.hide(MenuFragment.this);
				if (((HomeNewActivity)getActivity()).bookHisShelfFragment == null){
					((HomeNewActivity)getActivity()).bookHisShelfFragment = BookHisShelfFragment.newInstance("书架记录恢复");
					transaction.add(R.id.fragment_container, ((HomeNewActivity)getActivity()).bookHisShelfFragment).show(((HomeNewActivity)getActivity()).bookHisShelfFragment);
				} else {
					transaction.show(((HomeNewActivity)getActivity()).bookHisShelfFragment);
				}
				transaction.commit();
                // Beyond showing the page, the host is told through intoBookHisShelfFragment that
                // the history shelf was entered, after the commit call.
                if(getActivity() instanceof HomeNewActivity){
					((HomeNewActivity)getActivity()).intoBookHisShelfFragment();
				}
                ((HomeNewActivity)getActivity()).menuFragment = null;
                break;
			case R.id.linear_menu3:
				// Only this entry leaves the menu showing, opening a separate activity instead of
				// switching fragments.
				getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
				break;
        }
    }

    /**
     * 根据未读消息数显示或隐藏消息提示
     */
    public void notifyMessage(){
        // Must run only after initView has set tv_message_num; a positive count shows the dot,
        // zero or less hides it.
        if(GloableParams.notReadMessageCount>0){
            tv_message_num.setVisibility(View.VISIBLE);
        }else{
            tv_message_num.setVisibility(View.GONE);
        }
    }
}
