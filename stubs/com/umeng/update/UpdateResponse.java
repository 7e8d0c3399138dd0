/*
 * Stand-in for com.umeng.update.UpdateResponse of the Umeng update SDK (not served): the app only
 * passes it on.
 */
package com.umeng.update;

public class UpdateResponse {
}
