/*
 * Answer to order creation: only CartInfo's status and message.
 */
package com.app.gmcollin.ResponseAndInputClasses;

public class OrderResponse extends CartInfo {
}
