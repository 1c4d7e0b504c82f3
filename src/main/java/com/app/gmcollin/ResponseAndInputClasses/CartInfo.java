package com.app.gmcollin.ResponseAndInputClasses;

/** The shop's plain answer: "Yes" or "No" and a message to show. */
public class CartInfo {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
