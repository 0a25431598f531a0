/*
 * Read-only profile with id, login and display names, signature, portrait, a birthday string and
 * sex kept as a boolean.
 */
package com.pelrotia.baselibrary.entity;

public class UserEntity {

    private long id;
    private String username;
    private String name;
    private String nickname;
    private String signature;
    private String portrait;
    private String birthday;
    /**
     * This class does not define which sex true and false stand for.
     */
    private boolean sex;

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSignature() {
        return signature;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getBirthday() {
        return birthday;
    }

    public boolean isSex() {
        return sex;
    }
}
