/*
 * Answer to a cart removal: only CartInfo's status and message.
 */
package com.app.gmcollin.ResponseAndInputClasses;

public class DeleteResponse extends CartInfo {
}
