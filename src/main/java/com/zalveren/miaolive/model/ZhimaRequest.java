package com.zalveren.miaolive.model;

/**
 * A real-name check by Zhima credit: first for userIdx, realName and userId
 * (/Passport/ZhimaAuth), then with the certifyId and bizNo that the check gave
 * (/Passport/ZhimaVerifySign).
 */
public class ZhimaRequest extends Request {
    private int userIdx;
    private String realName;
    private String userId;
    private String certifyId;
    private String bizNo;

    public ZhimaRequest(int userIdx, String realName, String userId) {
        this.userIdx = userIdx;
        this.realName = realName;
        this.userId = userId;
    }

    public ZhimaRequest(int userIdx, String realName, String userId, String certifyId, String bizNo) {
        this(userIdx, realName, userId);
        this.certifyId = certifyId;
        this.bizNo = bizNo;
    }
}
