package com.zalveren.miaolive.third.pay;

/**
 * Exception thrown when something goes wrong with in-app billing.
 * A PayException has an associated {@link IabResult} (an error).
 * To get the result that caused this exception to be thrown, call {@link #getError()}.
 * <p>
 * 在线支付出现的异常。
 * 一个在线支付异常有一个关联的 {@link IabResult}（一个错误）。
 * 调用 {@link #getError()} 获取由本异常引发的在线支付结果。
 */
public class PayException extends Exception {
    IabResult error;


    /**
     * Leaves the cause null.
     */
    public PayException(IabResult r) {
        this(r, null);
    }

    public PayException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * All constructors end here. The exception message comes from r, so r must not be null.
     */
    public PayException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        error = r;
    }

    public PayException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabResult getError() {
        return error;
    }
}
