/*
 * Declares the Retrofit calls for the login module, each returned as an RxJava Observable that
 * performs the request when subscribed. Every call passes host as a query value, and most add
 * token, security or atiak; the POST and PUT calls declare JSON content and accept headers, and
 * those with a body take a RequestBody built by the caller. Responses come back either as typed
 * result classes or as a raw String that the caller parses.
 */
package com.ixneren.login;

import com.ixneren.onlinebookstore.bean.JsonResult;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface LoginApi {

    /**
     * Interface fields are implicitly public static final, so these three keys are shared
     * constants reachable as LoginApi.ACCOUNT_BIND and so on.
     */
    String ACCOUNT_BIND = "account_bind";
    String TOKEN_BIND = "token_bind";
    String REVISE_BIND = "revise_bind";

    /**
     * Retrofit drops any query parameter whose value is null, so a caller can leave out token or
     * security by passing null.
     */
    @GET("app/default")
    Observable<OrgDefaultResult> getDefaultOrg(@Query("host") String host,
                                               @Query("token") String token,
                                               @Query("security") String security);

    @GET("app/search")
    Observable<OrgListResult> getOrgListByName(@Query("host") String host,
                                               @Query("token") String token,
                                               @Query("name") String searchKey);

    /**
     * Declared with a String result, so the caller parses the region list itself.
     */
    @GET("app/area/list")
    Observable<String>
    getRegionList(@Query("host") String host,
                  @Query("token") String token,
                  @Query("security") String security);

    /**
     * The areaId value is substituted into the path: areaId 12 requests app/list/12 with the three
     * query values appended.
     */
    @GET("app/list/{areaId}")
    Observable<OrgListResult>
    getOrgListByRegion(@Path("areaId") int areaId,
                       @Query("host") String host,
                       @Query("token") String token,
                       @Query("security") String security);

    /**
     * getAppVersion and checkUpdate post to the same version endpoint; the first yields the body
     * as a String, the second as an UpdateResult.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("app/cmpt/version/mobileandroidcurrent")
    Observable<String> getAppVersion(@Query("host") String host,
                                     @Query("token") String token);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("app/cmpt/version/mobileandroidcurrent")
    Observable<UpdateResult> checkUpdate(@Query("host") String host,
                                     @Query("token") String token);


    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("caccount/token")
    Observable<LoginResult> touristLogin(@Query("host") String host);

    /**
     * The mobile number fills the path segment of a PUT, and check is sent as an integer query
     * value.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @PUT("user/code/sms/{mobile}")
    Observable<JsonResult>
    getCode(@Path("mobile") String mobile,
            @Query("host") String host,
            @Query("security") String security,
            @Query("token") String token,
            @Query("check") int check);

    /**
     * accountVerify and mobileVerify share one shape: host, security and token as query values and
     * a JSON body, answered with a JsonResult.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("user/loginName/check")
    Observable<JsonResult>
    accountVerify(@Query("host") String host,
                  @Query("security") String security,
                  @Query("token") String token,
                  @Body RequestBody body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("user/mobile/check")
    Observable<JsonResult>
    mobileVerify(@Query("host") String host,
                 @Query("security") String security,
                 @Query("token") String token,
                 @Body RequestBody body);

    /**
     * register, login and loginQuick send atiak rather than token or security alongside host.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("caccount/register")
    Observable<RegisterResult>
    register(@Query("host") String host,
             @Query("atiak") String atiak,
             @Body RequestBody body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("caccount/login")
    Observable<LoginResult> login(@Query("host") String host,
                                  @Query("atiak") String atiak,
                                  @Body RequestBody requestBody);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("caccount/quick/login")
    Observable<LoginResult> loginQuick(@Query("host") String host,
                                       @Query("atiak") String atiak,
                                       @Body RequestBody requestBody);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("user/edit")
    Observable<LoginResult> editInfo(@Query("host") String host,
                                     @Query("token") String token,
                                     @Query("security") String security,
                                     @Body RequestBody body);


    /**
     * forgetPwd uses the same query and body layout as the verify calls.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("user/password")
    Observable<JsonResult> forgetPwd(@Query("host") String host,
                                     @Query("security") String security,
                                     @Query("token") String token,
                                     @Body RequestBody body);

    /**
     * DELETE without a body; the parameter named thirdApp is sent under the query key atiak.
     */
    @DELETE("caccount/logout")
    Observable<LoginResult> logout(@Query("host") String host,
                                   @Query("atiak") String thirdApp, @Query("token") String token);

    /**
     * tokenBindMobile and reviseBindMobile take a JSON body built by the caller and report only a
     * generic JsonResult.
     */
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("auth/binding")
    Observable<JsonResult> tokenBindMobile(@Query("host") String host,
                                           @Query("security") String security,
                                           @Query("token") String token,
                                           @Body RequestBody body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("user/mobile/edit")
    Observable<JsonResult> reviseBindMobile(@Query("host") String host,
                                            @Query("security") String security,
                                            @Query("token") String token,
                                            @Body RequestBody body);

    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    @POST("thirdparty/pwd")
    Observable<JsonResult> reviseThirdPwd(@Query("host") String host,
                                            @Query("security") String security,
                                            @Query("token") String token,
                                            @Body RequestBody body);
}
