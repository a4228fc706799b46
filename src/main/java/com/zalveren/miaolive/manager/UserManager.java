/*
 * Holds the logged-in User for the process and lets the login event handlers update it field by
 * field. setUser and most setters are package-private, so changes come from this package, such as
 * LoginManager2, while getUser hands out a clone. Every setter does nothing while no user is set,
 * and some of them then call the OnRetryListener.
 */
package com.zalveren.miaolive.manager;

import com.zalveren.miaolive.listener.OnRetryListener;
import com.zalveren.miaolive.model.User;

public class UserManager {

    private User user;
    private static UserManager instance;

    /**
     * Only one listener is kept; setListener replaces it and returns the instance so calls can be
     * chained.
     */
    private OnRetryListener listener;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public UserManager setListener(OnRetryListener listener) {
        this.listener = listener;
        return instance;
    }

    public User getUser() {
        // Returns user.clone() instead of the held reference, and null after logout has set the
        // user to null.
        return user != null ? user.clone() : null;
    }

    /**
     * Public, unlike the other setters, and it never calls the listener.
     */
    public void setNewUser(boolean isNewUser) {
        if (user != null) {
            user.setNewUser(isNewUser);
        }
    }

    /**
     * LoginManager2 sets this on login and sets it to null on logout.
     */
    void setUser(User user) {
        this.user = user;
    }

    /**
     * The listener is called only after the value has changed, and only when a user is present.
     */
    void setCash(long cash) {
        if (user != null) {
            user.setCash(cash);
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    public void setIdCard(String idCard) {
        if (user != null) {
            user.setIdCard(idCard);
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    void setRealNameAuth(boolean isRealNameAuth) {
        if (user != null) {
            user.setRealNameAuth(isRealNameAuth);
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    /**
     * setForce, setResidueNum and the level, experience, live and LED setters below change the
     * user without calling the listener.
     */
    void setForce(boolean isForce) {
        if (user != null) {
            user.setForce(isForce);
        }
    }

    void setResidueNum(int residueNum) {
        if (user != null) {
            user.setResidueNum(residueNum);
        }
    }

    //是否绑定手机号
    void setBindPhone(boolean isBindPhone) {
        if (user != null) {
            user.setIsBindPhone(isBindPhone);
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    //是否开播通知
    void setNotifyLive(boolean isNotifyLive) {
        if (user != null) {
            user.setIsNotifyLive(isNotifyLive);
            if (listener != null) {
                listener.onRetry();
            }
        }

    }

    void setOnline(int online) {
        if (user != null) {
            user.setOnline(online);
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    void setNickname(String nickname) {
        if (user != null) {
            user.setNickname(nickname);
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    void setSign(String sign) {
        if (user != null) {
            user.setSign(sign);
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    void setPhoto(String photo) {
        if (user != null) {
            user.setPhoto(photo);
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    /**
     * setPhoto and setBigPic each call the listener, so a single photo edit event triggers it
     * twice.
     */
    void setBigPic(String bigPic) {
        if (user != null) {
            user.setBigPic(bigPic);
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    void setFansNum(int fansNum) {
        if (user != null) {
            user.setFansNum(fansNum);
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    void setFollowNum(int followNum) {
        if (user != null) {
            user.setFollowNum(followNum);
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    void setLed(int led) {
        if (user != null) {
            user.setLed(led);
        }
    }

    void setGradeLevel(int gradeLevel) {
        if (user != null) {
            user.setGradeLevel(gradeLevel);
        }
    }

    void setLiveId(int liveId) {
        if (user != null) {
            user.setLiveId(liveId);
        }
    }

    void setLiveUrl(String liveUrl) {
        if (user != null) {
            user.setLiveUrl(liveUrl);
        }
    }

    void setCurExp(int curExp) {
        if (user != null) {
            user.setCurExp(curExp);
        }
    }

    void setNextExp(int nextExp) {
        if (user != null) {
            user.setNextExp(nextExp);
        }
    }

}
