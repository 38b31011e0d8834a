/*
 * Covers registration and the organisation picker it depends on. The picker walks a region tree
 * loaded from the stub server: provinces, cities, districts, then organisations. It also offers a
 * name search and a default organisation, and returns the choice as an OrgInfo extra under
 * OrgListActivity.CHOOSE_ORG. Each activity here is built separately, so the register test opens
 * the picker with the intent the register screen requested a result for. It then delivers the
 * picker's result intent back by hand with receiveResult. Registering also requires ticking the
 * terms and confirming a dialog that names the organisation, and it ends in an automatic login.
 */
package com.ixneren.account;

import static com.ixneren.account.AccountTesting.click;
import static com.ixneren.account.AccountTesting.clickRow;
import static com.ixneren.account.AccountTesting.dialog;
import static com.ixneren.account.AccountTesting.open;
import static com.ixneren.account.AccountTesting.root;
import static com.ixneren.account.AccountTesting.rows;
import static com.ixneren.account.AccountTesting.text;
import static com.ixneren.account.AccountTesting.toastShown;
import static com.ixneren.account.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixneren.login.OrgInfo;
import com.ixneren.login.OrgListActivity;
import com.ixneren.login.RegisterActivity;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;

import stubserver.AccountApiAccess;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() throws Exception {
        AccountTesting.freshState();
    }

    @After
    public void tearDown() throws Exception {
        AccountTesting.dropUserInfoManager();
    }

    @Test
    public void registersWithAnOrganisationPickedFromTheRegionListAndLogsIn() {
        // nothing in the app starts the register screen yet; it is started as its own starter would
        RegisterActivity register = open(RegisterActivity.class, null);
        click(root(register), R.id.tv_choose_org);
        // The organisation button starts the picker for a result; this gives back that intent and
        // its request code.
        ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(OrgListActivity.class.getName(), pick.intent.getComponent().getClassName());

        OrgListActivity orgs = open(OrgListActivity.class, pick.intent);
        RecyclerView list = orgs.findViewById(R.id.listview_data);
        // The provinces load asynchronously; two of them are expected.
        Await.until("the provinces", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("北京市", "浙江省"), rows(list));
        clickRow(list, "浙江省");
        // Choosing a province shows it as the current level in tv_stage.
        assertEquals("浙江省", text(root(orgs), R.id.tv_stage));
        clickRow(list, "杭州市");
        assertEquals(Arrays.asList("上城区", "西湖区"), rows(list));
        clickRow(list, "西湖区");
        clickRow(list, "市图书馆");
        // Four taps go down the tree: province, city, district, organisation. The last one
        // finishes the picker.
        assertTrue(orgs.isFinishing());
        shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(orgs).getResultIntent());
        // Once the result is handed back, the chosen name fills the organisation field.
        assertEquals("市图书馆", text(root(register), R.id.et_org));

        type(root(register), R.id.et_account, "newreader");
        type(root(register), R.id.et_pwd, "newread1");
        type(root(register), R.id.et_check_pwd, "newread1");
        click(root(register), R.id.tv_register);
        // Registering is refused until the terms box is ticked.
        toastShown("请先同意底部条款");
        click(root(register), R.id.ctv_agree_rule);
        click(root(register), R.id.tv_register);
        View confirm = dialog(register, "RegisterConfirmDialog");
        // The confirm dialog's text includes the chosen organisation.
        assertTrue(text(confirm, R.id.tv_register_tip).contains("市图书馆"));
        click(confirm, R.id.tv_confirm);

        Await.until("the automatic login closes the screen", register::isFinishing);
        Map<String, Object> user = AccountApiAccess.user("newreader");
        // The new user record carries the organisation's atiak, org-city-lib for 市图书馆.
        assertEquals("org-city-lib", user.get("atiak"));
        assertEquals("newread1", user.get("password"));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The register screen returns RESULT_OK with LOGIN_SUCCESS set to true.
        assertTrue(shadowOf(register).getResultIntent().getBooleanExtra(RegisterActivity.LOGIN_SUCCESS, false));
        // The automatic login left a token that belongs to the newly created user.
        assertEquals(user.get("userId"), AccountApiAccess.userIdOf(UserInfoManager.get().getUserToken(false)));
        assertEquals("市图书馆", UserInfoManager.get().getUserOrg());
    }

    @Test
    public void findsOrganisationsByNameAndOffersTheDefaultOne() {
        OrgListActivity orgs = open(OrgListActivity.class, null);
        RecyclerView list = orgs.findViewById(R.id.listview_data);
        // The default organisation row fills in asynchronously.
        Await.until("the default organisation", () -> text(root(orgs), R.id.tv_common_org).equals("市图书馆"));
        // the region list comes first, so that it cannot replace the search's result
        Await.until("the provinces", () -> rows(list).equals(Arrays.asList("北京市", "浙江省")));

        // Tapping the search area shows the name field; IME_ACTION_SEND submits it.
        click(root(orgs), R.id.layout_search);
        EditText name = orgs.findViewById(R.id.et_org_name);
        name.setText("没有这个馆");
        name.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A name with no match shows tv_nodata.
        Await.until("the empty result", () -> orgs.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);

        name.setText("大学");
        name.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Await.until("the organisation found", () -> list.getAdapter().getItemCount() == 1);
        clickRow(list, "大学图书馆");
        Intent result = shadowOf(orgs).getResultIntent();
        // The single match returns org-univ-lib as the picked OrgInfo.
        assertEquals("org-univ-lib", ((OrgInfo) result.getSerializableExtra(OrgListActivity.CHOOSE_ORG)).atiak);
    }

    @Test
    public void theCountryLevelShowsTheProvincesAgainAndTheProgressCloses() {
        OrgListActivity orgs = open(OrgListActivity.class, null);
        RecyclerView list = orgs.findViewById(R.id.listview_data);
        clickRow(list, "浙江省");
        // Tapping a province shows its two cities, checked here without waiting.
        assertEquals(Arrays.asList("杭州市", "宁波市"), rows(list));
        click(root(orgs), R.id.tv_country);
        // The country button goes back to the province list.
        Await.until("the provinces", () -> rows(list).equals(Arrays.asList("北京市", "浙江省")));
        // At the top level the stage label is hidden.
        assertEquals(View.GONE, orgs.findViewById(R.id.tv_stage).getVisibility());
        // The loading dialog shown for the reload must close again.
        Await.until("the progress closes", () -> !AccountTesting.showing(orgs, "GlobalLoadingDialog"));
    }

    @Test
    public void theDefaultOrganisationRowPicksIt() {
        OrgListActivity orgs = open(OrgListActivity.class, null);
        Await.until("the default organisation", () -> text(root(orgs), R.id.tv_common_org).equals("市图书馆"));
        orgs.findViewById(R.id.layout_common_org).performClick();
        // Tapping the default row finishes the picker at once, with that organisation as the
        // result.
        assertTrue(orgs.isFinishing());
        OrgInfo org = (OrgInfo) shadowOf(orgs).getResultIntent().getSerializableExtra(OrgListActivity.CHOOSE_ORG);
        assertEquals("org-city-lib", org.atiak);
    }
}
