package com.valrovan.sdk.dto;

/**
 * An answer whose only content is the shared code and message.
 */
public class PicPopupBehaviorResponse extends BaseResponse {
}
