/*
 * Maps each app action to one backend call. It fills the matching request model and passes it,
 * with an endpoint path, to the ApiClient singleton, which stamps, serialises and sends it. Paths
 * are relative to the API host, except that the payment calls route by PayChannel and postForm
 * picks a host from the path. verifyGooglePay and postBase skip the stamping and encryption and
 * post a prebuilt string to a full URL.
 */
package com.zalveren.miaolive.net;

import android.util.Log;

import com.google.gson.Gson;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.model.BindQuestionRequest;
import com.zalveren.miaolive.model.BindRequest;
import com.zalveren.miaolive.model.CheckCodeRequest;
import com.zalveren.miaolive.model.CheckRoomRequest;
import com.zalveren.miaolive.model.CodeRequest;
import com.zalveren.miaolive.model.FansFollowRequest;
import com.zalveren.miaolive.model.GetGoogleKey;
import com.zalveren.miaolive.model.GoogleVerifyRequest;
import com.zalveren.miaolive.model.IdxRequest;
import com.zalveren.miaolive.model.OrderRequest;
import com.zalveren.miaolive.model.PlayVerify;
import com.zalveren.miaolive.model.PostBase;
import com.zalveren.miaolive.model.RankUserRequest;
import com.zalveren.miaolive.model.RegisterRequest;
import com.zalveren.miaolive.model.SearchRequest;
import com.zalveren.miaolive.model.UpdateFollowRequest;
import com.zalveren.miaolive.model.ZhimaRequest;
import com.zalveren.miaolive.third.pay.PayChannel;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.DisplayUtils;

import java.io.File;
import java.util.Map;

public class ApiService {
    /**
     * Created lazily by the first getInstance call; the class has no other fields, so every caller
     * shares one stateless instance.
     */
    private static ApiService instance;

    private ApiService() {
    }

    public static ApiService getInstance() {
        if (instance == null)
            synchronized (ApiService.class) {
                if (instance == null)
                    instance = new ApiService();
            }
        return instance;
    }

    /**
     * CodeRequest is one of the account types for which ApiClient ignores the web token and uses
     * its default key, so this request is keyed the same way whether or not a web token is set.
     */
    public void checkMobile(String tel, String challenge, String validate, String code,
                            int sendType, String userNormalCode, String userId,
                            int userIdx, ParsedCallback callback) {
        CodeRequest codeRequest = new CodeRequest();
        codeRequest.setTel(tel);
        codeRequest.setValidate(validate);
        codeRequest.setChallenge(challenge);
        codeRequest.setCode(code);
        codeRequest.setSendType(sendType);
        codeRequest.setNormalCode(userNormalCode);
        codeRequest.setUserId(userId);
        codeRequest.setUserIdx(userIdx);
        ApiClient.getInstance().sendRequest(codeRequest, "/Account/CheckMobile", callback);
    }

    /**
     * CheckCodeRequest also gets ApiClient's default key, regardless of the web token.
     */
    public void verifySmsCode(String tel, String smsCode, ParsedCallback callback) {
        CheckCodeRequest codeRequest = new CheckCodeRequest();
        codeRequest.setTel(tel);
        codeRequest.setSmsCode(smsCode);
        ApiClient.getInstance().sendRequest(codeRequest, "/Account/VerifySmsCode", callback);
    }

    /**
     * RegisterRequest is the third type keyed with ApiClient's default key; the password is placed
     * in the JSON body as given.
     */
    public void registerPhone(String tel, String smsCode, String pwd, String nickname,
                              int gender, ParsedCallback callback) {
        RegisterRequest registerRequest = new RegisterRequest();
        registerRequest.setTel(tel);
        registerRequest.setSmsCode(smsCode);
        registerRequest.setPwd(pwd);
        registerRequest.setNickName(nickname);
        registerRequest.setGender(gender);
        ApiClient.getInstance().sendRequest(registerRequest, "/Account/RegisterPhone", callback);
    }

    public void zhimaAuth(int userIdx, String realName, String userId, ParsedCallback callback) {
        ZhimaRequest zhimaRequest = new ZhimaRequest(userIdx, realName, userId);
        ApiClient.getInstance().sendRequest(zhimaRequest, "/Passport/ZhimaAuth", callback);
    }

    /**
     * Reuses ZhimaRequest with certifyId and bizNo added to the same user index, name and id.
     */
    public void zhimaVerifySign(int userIdx, String realName, String userId, String certifyId, String bizNo, ParsedCallback callback) {
        ZhimaRequest zhimaRequest = new ZhimaRequest(userIdx, realName, userId, certifyId, bizNo);
        ApiClient.getInstance().sendRequest(zhimaRequest, "/Passport/ZhimaVerifySign", callback);
    }

    public void bindMobile(String userId, int userIdx, String phone, int level, String verify, ParsedCallback callback) {
        BindRequest bindRequest = new BindRequest();
        bindRequest.setUserIdx(userIdx);
        bindRequest.setUserId(userId);
        bindRequest.setPhone(phone);
        bindRequest.setLevel(level);
        bindRequest.setVerify(verify);
        ApiClient.getInstance().sendRequest(bindRequest, "/Account/BindMobile", callback);
    }

    /**
     * All three question and answer pairs are sent in one request, together with the phone number
     * being bound.
     */
    public void bindMobileCheckQuestion(String userId, int userIdx, String phone, String question1,
                                        String answer1, String question2, String answer2, String question3,
                                        String answer3, ParsedCallback callback) {
        BindQuestionRequest bindQuestionRequest = new BindQuestionRequest();
        bindQuestionRequest.setUserId(userId);
        bindQuestionRequest.setUserIdx(userIdx);
        bindQuestionRequest.setPhone(phone);
        bindQuestionRequest.setQuestion1(question1);
        bindQuestionRequest.setAnswer1(answer1);
        bindQuestionRequest.setQuestion2(question2);
        bindQuestionRequest.setAnswer2(answer2);
        bindQuestionRequest.setQuestion3(question3);
        bindQuestionRequest.setAnswer3(answer3);
        ApiClient.getInstance().sendRequest(bindQuestionRequest, "/Account/BindMobileCheckQuestion", callback);
    }

    /**
     * userIdx is a String here, unlike the int indexes in the other calls.
     */
    public void getOnlineFriends(String userIdx, ParsedCallback callback) {
        IdxRequest mIdxRequest = new IdxRequest();
        mIdxRequest.setUserIdx(userIdx);
        ApiClient.getInstance().sendRequest(mIdxRequest, "/Fans/GetMyOnlineFriendsList", callback);
    }

    /**
     * Despite the name, this issues a GET with param as the query string. Only the
     * "/getGooglePublicKey.aspx" path goes to the billing host; every other path goes to the API
     * host.
     */
    public void postForm(Map<String, String> param, String url, ParsedCallback callback) {
        if (url.equals("/getGooglePublicKey.aspx")) {
            ApiClient.getInstance().sendGet(param, "https://billing.example", url, callback);
        } else {
            ApiClient.getInstance().sendGet(param, "https://api.example", url, callback);
        }
    }

    /**
     * baseUrl comes from the caller, so no host is chosen here.
     */
    public void sendGet(Map<String, String> param, String baseUrl, String url, ParsedCallback callback) {
        ApiClient.getInstance().sendGet(param, baseUrl, url, callback);
    }

    public void uploadFile(Map<String, String> map, String url, File file, ParsedCallback response) {
        ApiClient.getInstance().uploadFile(map, url, file, response);
    }

    public void getUrl(String url, ParsedCallback callback) {
        ApiClient.getInstance().sendGetUrl(url, callback);
    }

    /**
     * Both idx and userIdx carry currentIdx, and page is passed through unchanged.
     */
    public void getMyFansList(int currentIdx, int page, ParsedCallback callback) {
        FansFollowRequest fansFollowRequest = new FansFollowRequest();
        fansFollowRequest.setIdx(currentIdx);
        fansFollowRequest.setUserIdx(currentIdx);
        fansFollowRequest.setPage(page);
        ApiClient.getInstance().sendRequest(fansFollowRequest, "/Fans/getMyFansList", callback);
    }

    public void getMyAllFriendsList(int currentIdx, int page, ParsedCallback callback) {
        FansFollowRequest fansFollowRequest = new FansFollowRequest();
        fansFollowRequest.setIdx(currentIdx);
        fansFollowRequest.setUserIdx(currentIdx);
        fansFollowRequest.setPage(page);
        ApiClient.getInstance().sendRequest(fansFollowRequest, "/Fans/getMyAllFriendsList", callback);
    }

    public void setFollowing(int selfIdx, int friendIdx, int type, ParsedCallback callback) {
        UpdateFollowRequest updateFollowRequest = new UpdateFollowRequest();
        updateFollowRequest.setMyselfIdx(selfIdx);
        updateFollowRequest.setFriendIdx(friendIdx);
        updateFollowRequest.setType(type);
        ApiClient.getInstance().sendRequest(updateFollowRequest, "/Fans/SetFollowing", callback);
    }

    public void searchUser(String search, int page, ParsedCallback callback) {
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.setCondition(search);
        searchRequest.setPage(page);
        ApiClient.getInstance().sendRequest(searchRequest, "/UserInfo/SearchUser", callback);
    }

    /**
     * The city name is sent as the search condition to the position-based room search, sharing
     * SearchRequest with searchUser.
     */
    public void searchRoom(String cityName, int page, ParsedCallback callback) {
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.setCondition(cityName);
        searchRequest.setPage(page);
        ApiClient.getInstance().sendRequest(searchRequest, "/Room/SearchByPosition", callback);
    }

    /**
     * The user index is sent as the room id.
     */
    public void getRoomSaleList(int userIdx, int page, ParsedCallback callback) {
        RankUserRequest request = new RankUserRequest();
        request.setRoomid(userIdx);
        request.setPage(page);
        ApiClient.getInstance().sendRequest(request, "/Fans/getRoomSaleList", callback);
    }

    /**
     * type is fixed at 1, and introducer is the package name plus a fixed suffix. Each of the four
     * known channels picks its own order path; any other channel leaves address empty, so the
     * request goes to the payment host with no path. Only the GOOGLE branch adds goods id 10, the
     * price a second time and code as content, and sendPayRequest sends that branch to the billing
     * host.
     */
    public void createOrder(int idx, int price, PayChannel channel, String code, ParsedCallback callback) {
        OrderRequest request = new OrderRequest();
        request.setUserIdx(idx);
        request.setMoneys(price);
        request.setType(1);
        request.setIntroducer(AppHolder.getInstance().getPackageName() + "_TW.android");

        String address = "";
        if (channel == PayChannel.ALIPAY) {
            address = "/Pay/CreateOrderByZFBAndroid";
        } else if (channel == PayChannel.WEIXIN) {
            address = "/Pay/CreateOrderbyWxNew";
        } else if (channel == PayChannel.HEEPAY) {
            address = "/Pay/CreateWxOrderByHeePayMobile";
        } else if (channel == PayChannel.GOOGLE) {
            address = "/Pay/CreateOrderByGooglePayNew.aspx";
            request.setGoodsId(10);
            request.setPrice(price);
            request.setContent(code);
        }
        ApiClient.getInstance().sendPayRequest(request, address, callback, channel);
    }

    /**
     * url is a path on the billing host because the call is forced to the GOOGLE channel; the body
     * carries only the package name plus the fields ApiClient stamps.
     */
    public void postGooglePublicKey(String url, ParsedCallback callback) {
        Log.e("doPostGooglePublicKey", "package:" + AppHolder.getInstance().getPackageName());
        GetGoogleKey request = new GetGoogleKey();
        request.setPackagename(AppHolder.getInstance().getPackageName());
        ApiClient.getInstance().sendPayRequest(request, url, callback, PayChannel.GOOGLE);
    }

    /**
     * Goes through the normal stamped and encrypted POST path on the API host.
     */
    public void checkRoomExist(int userIdx, ParsedCallback callback) {
        CheckRoomRequest request = new CheckRoomRequest();
        request.setUserIdx(userIdx);
        ApiClient.getInstance().sendRequest(request, "/living/CheckRoomExist", callback);
    }

    /**
     * Copies the purchase fields from playVerify, sending chksum as mykey, and adds version and
     * device data by hand. It goes through postBase rather than buildPostRequest, so the JSON is
     * posted as plain bytes to a full billing URL with no token, time or encryption.
     */
    public void verifyGooglePay(PlayVerify playVerify, ParsedCallback callback) {
        GoogleVerifyRequest verifyRequest = new GoogleVerifyRequest();
        verifyRequest.setAcc_code(playVerify.getAcc_code());
        verifyRequest.setGg_data(playVerify.getGg_data());
        verifyRequest.setOrderid(playVerify.getOrderid());
        verifyRequest.setGg_sign(playVerify.getGg_sign());
        verifyRequest.setTid(playVerify.getTid());
        verifyRequest.setMykey(playVerify.getChksum());
        verifyRequest.setCurVersion(AppUtils.getVersionName(AppHolder.getInstance()));
        verifyRequest.setDeviceId(DisplayUtils.getDeviceId(AppHolder.getInstance()));
        verifyRequest.setDeviceType("android");
        String content = new Gson().toJson(verifyRequest);
        postBase(content, "https://billing.example/Pay/GooglePaynotifyNew.aspx", callback);
    }

    /**
     * url must be absolute because no host is added, and content is sent as given.
     */
    public void postBase(String content, String url, ParsedCallback callback) {
        PostBase postBase = new PostBase();
        postBase.setUrl(url);
        postBase.setContent(content);
        ApiClient.getInstance().sendPostBase(postBase, callback);
    }

    /**
     * Passes straight through; ApiClient adds the API host to url and does not check connectivity.
     */
    public void uploadIdPhotos(Map<String, String> map, String url, File file1,
                               File file2, File faceFile, ParsedCallback response) {
        ApiClient.getInstance().uploadIdPhotos(map, url,
                file1, file2, faceFile, response);
    }

}
